/*
 * Launches MainActivity and prints its visible widgets depth first as plain text. Check boxes and
 * radio buttons get a mark, edit fields show their text in brackets followed by their hint, and
 * other non-empty text views print as they are.
 */
package com.talvavel.skjclient.bank;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity on Robolectric, the Android host here, and prints what its screen shows.
 * Run it with: mvn -B -q test -Dtest=MainActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {

    @Test
    public void launch() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
    }

    public static void print(View view) {
        // A hidden view returns at once, so none of its children print either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton and EditText are tested before TextView because both extend it and would
        // otherwise print as plain text.
        if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println("[" + edit.getText() + "] " + (edit.getHint() == null ? "" : edit.getHint()));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
