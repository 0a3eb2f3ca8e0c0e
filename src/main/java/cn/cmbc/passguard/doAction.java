package cn.cmbc.passguard;

/** An action a screen runs when the password keyboard shows or hides. */
public interface doAction {
    void doActionFunction();
}
