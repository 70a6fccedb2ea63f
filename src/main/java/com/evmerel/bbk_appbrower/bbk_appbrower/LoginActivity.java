/*
 * Takes an organization, user name and password, checks their lengths, then resolves the service
 * URL and calls the login service on a worker thread. The result is handled back on the UI thread.
 * The public static fields act as the session that other screens read; EventActivity uses
 * mTotalUrl, mOrg, mUser and mPass. loginflag and mSuccess are read after DiaoGetLogin returns but
 * are not assigned in this class. A successful login stores the URL, optionally the credentials,
 * and the user id in SharedPreferences, then opens MainActivity.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.bbk_appbrower.db.TotalDao;
import com.evmerel.bbk_appbrower.utils.DiaoInterface;
import com.evmerel.bbk_appbrower.utils.StringHelper;
import com.evmerel.bbk_appbrower.utils.Tools;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    public static String mTotalUrl;
    public static String mUser;
    public static String mOrg;
    public static String mPass;
    public static String mid;
    public static String mUrl;
    public static String mSuccess;
    public static String mTableName;
    /**
     * When false, the login reply is treated as not understood, and the typed values are compared
     * with the remembered credentials instead.
     */
    public static boolean loginflag;

    public static boolean isStart = true;
    /**
     * Replaced in initView by the intent's "flag" extra, which is null when the extra is absent.
     */
    private String flag = "1";
    private EditText edtOrg;
    private EditText edtCust;
    private EditText edtPwd;
    private Button btnlogin;
    private TextView zhuce;
    /**
     * Org, Name and Password hold the remembered credentials, loaded only when "mLoginInfo" has
     * flag "true". Otherwise they stay null and the fallback comparison in mLogin cannot match.
     */
    private String Org;
    private String Name;
    private String Password;
    private StringHelper sh;
    private CheckBox logincheckbox;

    private ArrayList<Map<String, Object>> maps;

    private String orgName;
    private String userName;
    private String passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sh = StringHelper.getInstance();
        initView();
        initClickListener();
    }

    private void initView() {
        edtOrg = (EditText) findViewById(R.id.edtOrg);
        edtCust = (EditText) findViewById(R.id.edtCust);
        edtPwd = (EditText) findViewById(R.id.edtPwd);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        logincheckbox= (CheckBox) findViewById(R.id.logincheckbox);
        zhuce = (TextView) findViewById(R.id.zhuce);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        SharedPreferences sp = getSharedPreferences("mLoginInfo", MODE_PRIVATE);
        // The stored flag is "true" only after a successful login with the remember box checked.
        // Any other value leaves the fields empty.
        if ("true".equals(sp.getString("flag", "flase"))) {
            Org = sp.getString("mOrg", "");
            Name = sp.getString("mUser", "");
            Password = sp.getString("mPass", "");
            edtOrg.setText(Org);
            edtCust.setText(Name);
            edtPwd.setText(Password);
            logincheckbox.setChecked(true);
        }
    }

    private void initClickListener() {
        //注册按钮点击事件
        zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration page only while a network connection is reported.
                if (Tools.isConnected(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), ZhuCeActivity.class);
                    intent.putExtra("mUrl", "https://portal.example/Default.jsp?mfs=newpass1&mtype=0&depid=-1");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "网络连接错误~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //登录按钮点击事件
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second login thread while one is running. The button is enabled again
                // either on a validation failure or when the result reaches the UI thread.
                btnlogin.setEnabled(false);//登录结果回来后再启用
                mLogin();
            }
        });
    }

    //登录验证
    private void mLogin() {
        //获取组织名
        orgName = edtOrg.getText().toString();
        //获取用户名
        userName = edtCust.getText().toString();
        //获取密码
        passWord = edtPwd.getText().toString();

        // Trimmed lengths must be at least 2 for the organization and user name and at least 6 for
        // the password. The password is checked first, so "ab", "cd", "123" shows the password
        // message.
        if (sh.mTrimStr(orgName).length() < 2 || sh.mTrimStr(userName).length() < 2 || sh.mTrimStr(passWord).length() < 6) {
            if (sh.mTrimStr(passWord).length() < 6) {
                Toast.makeText(this, "密码长度必须大于5！", Toast.LENGTH_SHORT).show();
            } else if (sh.mTrimStr(orgName).length() < 2) {
                Toast.makeText(this, "组织名长度必须大于1！", Toast.LENGTH_SHORT).show();
            } else if (sh.mTrimStr(userName).length() < 2) {
                Toast.makeText(this, "用户名长度必须大于1！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请将登录信息填写完整！", Toast.LENGTH_SHORT).show();
            }
            btnlogin.setEnabled(true);
            return;

        }else {
            //线程用来获取返回结果，结果交回主线程处理，主线程不等待网络
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both network calls run on this worker thread. The address from DiaoGetIP for
                    // the organization and "cn01" is turned into the full service URL.
                    mTotalUrl = DiaoInterface.getTotalUrl(DiaoInterface.DiaoGetIP(orgName, "cn01"));
                    maps = DiaoInterface.DiaoGetLogin(mTotalUrl, orgName, userName, passWord);
                    // Every widget change and activity start is posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnlogin.setEnabled(true);
                            //如果解析是错误的 那么做如下判断
                            if (!loginflag) {
                                // Offline fallback: opens MainActivity only when the untrimmed
                                // typed values exactly match the remembered ones. In both cases it
                                // then restores DiaoInterface.mCustId from the "userId"
                                // preferences.
                                if (orgName.equals(Org) && userName.equals(Name) && passWord.equals(Password)) {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "用户名或密码错误~", Toast.LENGTH_SHORT).show();
                                }
                                SharedPreferences spLogin = getSharedPreferences("userId", MODE_PRIVATE);
                                DiaoInterface.mCustId = spLogin.getString("userid", "");
                            } else {//如果解析是成功的
                                //把 mTotalUrl 存入共享参数
                                SharedPreferences spReferences = getSharedPreferences("mTotalUrl", MODE_PRIVATE);
                                SharedPreferences.Editor editor = spReferences.edit();
                                // commit writes synchronously, so the URL is saved before
                                // MainActivity starts.
                                editor.putString("mUrl", mTotalUrl).commit();

                                //登录成功 ，跳转到主页面
                                if (mSuccess.equals("true")) {
                                    // 没有网络时，获取本地的用户信息集合
                                    if (maps == null && !DiaoInterface.flagNet) {
                                        // With no reply data and no network, the user information
                                        // is read from the local "mUserInfo" table instead.
                                        maps = new TotalDao(LoginActivity.this).find("mUserInfo");
                                    }
                                    // With a reply and a network, the local table is cleared and
                                    // refilled with the returned rows.
                                    if (maps != null && DiaoInterface.flagNet) { // 有网络时，用网络返回的用户信息更新本地数据库
                                        TotalDao mtoDao = new TotalDao(LoginActivity.this);
                                        mtoDao.deleteData("mUserInfo");
                                        for (int i = 0; i < maps.size(); i++) {
                                            mtoDao.insertData(maps.get(i), "mUserInfo");
                                        }
                                    }

                                    if (logincheckbox.isChecked()) {
                                        SharedPreferences sp = getSharedPreferences("mLoginInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = sp.edit();
                                        // Saves the static mOrg, mUser and mPass values, not the
                                        // text fields. initView later reads these back into the
                                        // inputs.
                                        editor1.putString("mOrg", mOrg);
                                        editor1.putString("mUser", mUser);
                                        editor1.putString("mPass", mPass);
                                        editor1.putString("flag", "true");
                                        editor1.commit();
                                    } else {
                                        SharedPreferences sp = getSharedPreferences("mLoginInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = sp.edit();
                                        // Only the flag is rewritten, so the old values stay
                                        // stored, but initView no longer loads them.
                                        editor1.putString("flag", "false");
                                        editor1.commit();
                                    }

                                    SharedPreferences spLogin = getSharedPreferences("userId", MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = spLogin.edit();
                                    // Saved so the offline fallback can restore mCustId on a later
                                    // login.
                                    editor2.putString("userid", DiaoInterface.mCustId).commit();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // Passes the static mUrl on to MainActivity.
                                    intent.putExtra("mUrl", mUrl);
                                    startActivity(intent);
                                } else {
                                    //弹出提示 用户名或 密码错误
                                    Toast.makeText(getApplicationContext(), "用户名或密码错误~", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });

            //启动线程
            t.start();
        }
    }
}
