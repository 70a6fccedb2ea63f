/*
 * Handles runtime permissions for an Activity. addPermissByPermissionList requests whichever
 * listed permissions are not yet granted. dealwithPermiss is called from the activity's result
 * callback and sends the user to the app's settings page when shouldShowRequestPermissionRationale
 * is false, as it is after a denial with don't-ask-again.
 */
package com.evmerel.bbk_appbrower.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：权限管理
 * 1、先决条件在Androidmainfest.xml里面添加相关权限
 * 2、在必要权限的页面调用addPermissByPermissionList
 * 3、在onRequestPermissionsResult方法中添加处理相关权限授权的问题
 */
public class PermissioHelper {
    //权限
    private static final String TAG = "PermissioHelper";


    /**
     * 注意在AndroidManifest.xml里面添加所有的权限
     *
     * @return true addpermission ok
     */
    public boolean addPermissByPermissionList(Activity context, String[] PermissionList, int PERMISSIONStr_REQUEST_CODE) {
        // Before API 23, permissions are granted at install, so true is returned at once.
        // Otherwise only the missing permissions are requested under the given request code and
        // false is returned. The answer arrives later in the activity's
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mRequestPermissions = new ArrayList<>();
            for (int i = 0; i < PermissionList.length; i++) {
                if (ContextCompat.checkSelfPermission(context, PermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    mRequestPermissions.add(PermissionList[i]);
                }
            }
            if (mRequestPermissions.isEmpty()) {
                return true;
            } else {
                ActivityCompat.requestPermissions(context, mRequestPermissions.toArray(new String[mRequestPermissions.size()]), PERMISSIONStr_REQUEST_CODE);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * onRequestPermissionsResult方法中添加处理相关权限授权的问题
     */
    public void dealwithPermiss(final Activity context, final String curPermissionStr) {
        // Nothing is shown when the rationale flag is true, which leaves any renewed request to
        // the caller.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, curPermissionStr)) {
            new AlertDialog.Builder(context)
                    .setTitle("操作提示")
                    .setMessage("注意：当前缺少必要权限！\n请点击“设置”-“权限”-打开所需权限\n最后点击两次后退按钮，即可返回")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI makes the settings screen open on this app's own
                            // details page.
                            Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "取消操作", Toast.LENGTH_SHORT).show();
                        }
                    }).show();
        }
    }
}
