/*
 * Sends a scanned code to the server on a background thread. The code is prefixed with
 * scancodelogin| and passed to DiaoInterface.Qurreyother together with LoginActivity's static URL,
 * organisation, user and password, which are read when the task runs. The reply is discarded.
 */
package com.evmerel.bbk_appbrower.utils;

import android.os.AsyncTask;

import com.evmerel.bbk_appbrower.bbk_appbrower.LoginActivity;

/**
 * @Description：扫码信息上传服务器
 */
public class ScanCodeLogin {
    private static final String TAG = "ScanCodeLogin";

    private ScanCodeLogin() {

    }

    private static class InstanceHolder {
        private static final ScanCodeLogin INSTANCE = new ScanCodeLogin();
    }

    public static ScanCodeLogin getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void mScanUplaod(final String qrcode) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                DiaoInterface.Qurreyother(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass, "scancodelogin|" + qrcode);
                return null;
            }
        }.execute();
    }
}
