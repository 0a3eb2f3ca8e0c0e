/*
 * Provides a static logging facade in which every operation forwards to a matching static method
 * on MLogJni, so no log state is held on the Java side. Overloads that take a Class send only
 * clazz.getName() with the message or bytes, so a null class throws NullPointerException before
 * anything is forwarded. getAllLog also looks up static getVersion and getLogPath methods on the
 * given class by reflection, and saveLogToFile writes the resulting text to a file.
 */
package com.lorvatix.mobile.cmbc.log;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

public class MLog {

    /**
     * These four codes (3 to 6) are the only values setStrategy lets through, and they reach the
     * native side unchanged.
     */
    public static final int CFCALOG_STRATEGY_ANY = 5;

    public static final int CFCALOG_STRATEGY_DEFAULT = 4;

    public static final int CFCALOG_STRATEGY_PRINT = 3;

    public static final int CFCALOG_STRATEGY_DISABLE = 6;

    public static void loadMLogLibrary(){
        MLogJni.loadMLogLibrary();
    }

    /**
     * Unlike setStrategy, init does not check strategy, so any int reaches the native call.
     */
    public static void init(String logServer, int strategy) {
        MLogJni.e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(logServer, strategy);
    }
    public static void fini() {
        MLogJni.f680e964714ada5458d39d4de1a7c4a52e41da5ba15fbd07ed602755630c7e23();
    }

    public static void init(String logServer, int strategy, Class<?> clazz) {
        MLogJni._02eb6a1970946c97f3b0a3a869badbc5d3b73da4bce1b438fcb2c1bcc127ff3a(logServer, strategy, clazz.getName());
    }

    public static void fini(Class<?> clazz) {
        MLogJni._998787642f601af60e688ef2514bd7e458cd8986aa05c26288bf7645ea9f873d(clazz.getName());
    }

    public static void traceInfo(String info) {
        MLogJni._6ebbd8a391e16bf817175fe8e429a969902425a5b0f31f22cb625f6c0c1158ba(info);
    }

    public static void traceInfo(byte[] data) {
        MLogJni.b8633575f027404fc805bba9b694e1ca2ec70996d878a542d70b22f34bbccc24(data);
    }

    public static void traceInfo(String info, Class<?> clazz) {
        MLogJni._0bfc24a346f9110bcbe2e7831541b8feae412451c0d138a86fbd58528e3d4050(info, clazz.getName());
    }

    public static void traceInfo(byte[] data, Class<?> clazz) {
        MLogJni._45f372e9834c83a78d4d5c37349a075e0cc32d0d25ef790168dc9608f1da7bf3(data, clazz.getName());
    }

    public static void traceError(String info) {
        MLogJni._834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236(info);
    }

    public static void traceError(byte[] data) {
        MLogJni.bb8b10ee8f4b63c8093f9bc2f6e293742cdb81e9ce47744c6333e2f54ea882d1(data);
    }

    public static void traceError(String info, Class<?> clazz) {
        MLogJni._99c8c977a2e286c55e964450db7137620bd566d0308c2a52fcd8aa58f79e8d60(info, clazz.getName());
    }

    public static void traceError(byte[] data, Class<?> clazz) {
        MLogJni.be60ef867c122c126d19fe6cf35d1bfa2e87fc0fa9b0cd795786a1f89b2fc0cf(data, clazz.getName());
    }

    public static void setMLogClose(boolean disable) {
        MLogJni.a91e30a4c9f8cc17dcdfd5162102cab9a2d47e7f7092c70c48711118778c51c6(disable);
    }

    public static void setEnabled(boolean enabled) {
        MLogJni._1fc7641e8a626e7c57e769ed34ce393e24137dac115c0deb015a7b283a4939ee(enabled);
    }

    public static void traceCrash(String info,byte[] data){
        MLogJni.c894c768d2800dd67e155b9de4fcc82f8e7b245ad863746e1d947c861484369a(info, data);
    }

    /**
     * Any other value is dropped silently with no error or log: setStrategy(7) or setStrategy(0)
     * returns without calling MLogJni.
     */
    public static void setStrategy(int strategy) {
        if (strategy != CFCALOG_STRATEGY_PRINT
                && strategy != CFCALOG_STRATEGY_ANY
                && strategy != CFCALOG_STRATEGY_DEFAULT
                && strategy != CFCALOG_STRATEGY_DISABLE) {
            return;
        }
        MLogJni._8e4d51abed1390aef99918606c2a24e410462249dcd5f16425a057e14bb59cf8(strategy);
    }

    /**
     * Sends three values to the native call and returns its result: the class name, the version
     * (or "unknown"), and the log path (or null when the class has none).
     */
    public static String getAllLog(Class<?> clazz) {
        return MLogJni.fa42f15b9c544c8d9d86189f89f7074ebcc9cde2de05c05ad96c5a59195d4cd3(clazz.getName(), readVersion(clazz), readLogPath(clazz));
    }

    /**
     * Creates or truncates the file at saveTo and writes in the platform default charset. The
     * finally block closes the writer even when getAllLog or write throws, and the exception still
     * reaches the caller. A null result from getAllLog makes write throw NullPointerException.
     */
    public static void saveLogToFile(String saveTo, Class<?> clazz) throws IOException {
        FileWriter fileWriter = new FileWriter(saveTo);
        try {
            fileWriter.write(getAllLog(clazz));
        } finally {
            fileWriter.close();
        }
    }

    private static final String UNKNOWN_VERSION = "unknown";
    /**
     * getMethod finds only public methods, inherited ones included, and invoke(null) succeeds only
     * for a static method. A missing method, an access or invocation failure, or a non-String
     * result all end in "unknown", but a method that returns null makes this return null.
     */
    private static String readVersion(Class<?> clazz) {
        try {
            Method method = clazz.getMethod("getVersion");
            return (String) method.invoke(null);
        } catch (Exception e) {
            return UNKNOWN_VERSION;
        }
    }

    /**
     * Uses the same reflective lookup as readVersion, but every failure becomes null, which
     * getAllLog passes on unchanged.
     */
    private static String readLogPath(Class<?> clazz) {
        try {
            Method method = clazz.getMethod("getLogPath");
            return (String) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Allows MLog.class to be passed to getAllLog, where readVersion finds this method and reports
     * "3.0"; MLog has no getLogPath, so the path is null.
     */
    public static String getVersion() {
        return "3.0";
    }
}
