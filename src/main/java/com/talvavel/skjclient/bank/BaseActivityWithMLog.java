package com.talvavel.skjclient.bank;

import android.app.Activity;
import android.os.Bundle;

import com.lorvatix.mobile.cmbc.log.MLog;

/** An Activity with its own MLog log, started when it is created and finished when destroyed. */
public class BaseActivityWithMLog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.loadMLogLibrary();
        // No log server is named, so none is called.
        MLog.init(null, MLog.CFCALOG_STRATEGY_DEFAULT, getClass());
    }

    @Override
    protected void onDestroy() {
        MLog.fini(getClass());
        super.onDestroy();
    }
}
