/*
 * Shows a web page in a WebView with JavaScript on; the address comes from the "mUrl" extra. The
 * page's JavaScript alerts are replaced with a native dialog. The back button closes this screen
 * and opens LoginActivity.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

public class ZhuCeActivity extends AppCompatActivity {
    private WebView webview;
    private Button fanhui;
    private String urlString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhu_ce);
        // Must run before the settings below: it finds the WebView and reads urlString from the
        // intent.
        initView();
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setFocusable(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.loadUrl(urlString);

        // 网页的 alert 改用原生对话框显示
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        new AlertDialog.Builder(ZhuCeActivity.this).setTitle("提示").setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing OK reloads the page; Cancel only closes the
                                        // dialog.
                                        webview.reload();
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
                // The alert is confirmed at once, so the page's script goes on without waiting for
                // the user to answer the native dialog.
                result.confirm();
                return true;
            }
        });
    }

    private void initView() {


        fanhui=(Button)findViewById(R.id.fanhui);
        webview = (WebView) findViewById(R.id.webview);

        Intent intent = getIntent();
        urlString = intent.getStringExtra("mUrl");


        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen before starting LoginActivity, so going back from the login
                // screen does not return to this page.
                ZhuCeActivity.this.finish();

                Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);

            }
        });
    }

}
