/*
 * Reacts to a connectivity broadcast. When Tools.isConnected reports a connection, it shows a
 * toast and, if mUserInfo holds a row for the current useid, loads that row's jumpURL into
 * MainActivity's shared WebView. Otherwise it shows an error toast and loads the bundled Menu.html
 * page.
 */
package com.evmerel.bbk_appbrower.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evmerel.bbk_appbrower.bbk_appbrower.MainActivity;
import com.evmerel.bbk_appbrower.db.TotalDao;

import java.util.List;
import java.util.Map;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnect = Tools.isConnected(context);
        if(isConnect){
            Toast.makeText(
                    context,
                    "成功连接网络~",
                    Toast.LENGTH_SHORT).show();

            TotalDao dao = new TotalDao(context);
            List<Map<String, Object>> userInfo = dao.find("mUserInfo");
            // 还没有存下用户信息时没有跳转地址，留在当前页面
            if (userInfo != null && !userInfo.isEmpty()) {
                Map<String,Object> map = userInfo.get(0);
                String jumpURL = map.get("jumpURL").toString();
                MainActivity.webview.loadUrl(jumpURL);
            }

        }else{
            Toast.makeText(
                    context,
                    "网络连接错误,请重新登录~",
                    Toast.LENGTH_SHORT).show();
            MainActivity.webview.loadUrl("file:///android_asset/Menu.html");

        }
    }

}
