package com.lorvatix.mobile.cmbc.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A Handler that holds its binding weakly and hands it each message while it lives. */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Object> binding;

    protected WeakHandler(Object binding, Looper looper) {
        super(looper);
        this.binding = new WeakReference<>(binding);
    }

    @Override
    public final void handleMessage(Message msg) {
        Object target = binding.get();
        if (target != null) {
            onMessage(msg, target);
        }
    }

    public abstract void onMessage(Message msg, Object binding);
}
