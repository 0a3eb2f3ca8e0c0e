/*
 * Shows a dialog holding a password keyboard field: the view is inflated and the field looked up
 * when the view is created, the window is widened and the field focused on each resume, and the
 * field's keyboard is reset when the configuration changes.
 */
package com.talvavel.skjclient.bank.Fragment;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.cmbc.passguard.PassGuardEdit;

import com.talvavel.skjclient.R;

import javax.annotation.Nullable;

public class DemoDialogFragment extends DialogFragment {
    private PassGuardEdit sip;//密码键盘实例

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去除弹框的title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        sip = (PassGuardEdit) rootView.findViewById(R.id.sip);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, once the dialog window exists, so the dialog spans the full width
        // and is only as tall as its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        sip.requestFocus();//使密码键盘获得焦点，才会弹出
    }

    //屏幕旋转时，重置密码键盘
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sip.resetKeyboardIfConfigurationChanged();
    }
}
