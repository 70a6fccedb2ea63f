/*
 * Shows a contact list that comes either from a remote server through a SOAP query or, when
 * started with the extra "flag" equal to "2", from the phone book, and lets the user check rows to
 * copy to the phone or send to the server. Every load and sync runs through the inner AsyncTask:
 * on the background thread it fetches column and table names once, builds SQL from them, the
 * search keyword and the local phone numbers, fills the row lists, and builds a fresh adapter that
 * the UI thread attaches when the task ends. The task and the UI listeners share the list,
 * selection and query fields, and isSearching keeps a new search from starting while a load runs.
 * Loading starts only once permissions are granted, either in onCreate or in the permission
 * callback.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerel.bbk_appbrower.adpter.MyAdater;
import com.evmerel.bbk_appbrower.utils.ContactHelper;
import com.evmerel.bbk_appbrower.utils.DiaoInterface;
import com.evmerel.bbk_appbrower.utils.PermissioHelper;
import com.evmerel.bbk_appbrower.utils.PhoneBookEntity;
import com.evmerel.bbk_appbrower.utils.ScrollFloatinigButton;
import com.evmerel.bbk_appbrower.utils.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ContacatsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ProgressBar LoadConact;
    private CheckBox box;
    private CheckBox ckIsfliter;
    private ListView listView;
    private MyTask mTask;
    private ScrollFloatinigButton floatingActionButton;
    private SearchView mSearchView;
    private SearchView.SearchAutoComplete mSearchAutoComplete;

    /**
     * Phone-book entries read by the task: every contact in remote mode, only those matching
     * keywhere in local mode; their numbers also feed the IN / NOT IN filter.
     */
    private List<PhoneBookEntity> ml;
    /**
     * Rows shown in the list: the server result in remote mode, or the local contacts left after
     * filtering in local mode.
     */
    private List<HashMap<String, String>> list;
    /**
     * Server rows used only in local mode, to drop local contacts whose phone number already
     * exists remotely.
     */
    private List<HashMap<String, String>> list2;

    private ContactHelper mc;
    /**
     * Rows the user has checked; it is handed to each new adapter and replaced with an empty list
     * on every load.
     */
    private List<HashMap<String, String>> selectData;
    private MyAdater adater;
    /**
     * Trimmed search text; when empty, no keyword condition is added to the SQL.
     */
    private String keywhere = "";
    private PermissioHelper ph;
    private boolean IsGranted = false;
    private static final int PERMISS_CONTACT = 1;
    /**
     * Base SQL; while empty, the task fetches the column names first, and after that the same
     * string is reused.
     */
    private String QueryString = "";
    /**
     * Default column and table names, replaced by server-supplied values in GetQuerString.
     */
    private String mNameField = "crm_surname";
    private String mPhoneField = "crm_mobile";
    private String mEmailField = "crm_email";
    private String mAddressField = "crm_street";
    private String mTableField = "crm_lxr";
    private String RealWhere;
    private boolean isUpload = false;
    private boolean isFilter = true;
    private ProgressDialog progressDialog;
    private String flag;
    /**
     * True from onPreExecute until the task finishes or is cancelled.
     */
    private boolean isSearching = false;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacats);
        // The value "2" switches the screen to local mode, where local contacts are uploaded.
        flag = getIntent().getStringExtra("flag");//判断下传递过来的是否是上传过来
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ph = new PermissioHelper();
        mc = ContactHelper.getInstance();
        box = (CheckBox) findViewById(R.id.checkBox);
        ckIsfliter = (CheckBox) findViewById(R.id.ckIsfliter);
        listView = (ListView) findViewById(R.id.listview);
        textView = (TextView) findViewById(R.id.textView);
        LoadConact = (ProgressBar) findViewById(R.id.LoadConact);
        floatingActionButton = (ScrollFloatinigButton) findViewById(R.id.floatingActionButton);

        //判断是否选择了过滤复选框
        if (ckIsfliter.isChecked()) {
            isFilter = true;
        } else {
            isFilter = false;
        }

        String[] permisslist = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE};//联系人权限组

        // isUpload must be set before initToolBar and before any load, because the subtitle, menu
        // icon and SQL all depend on it.
        if ("2".equals(flag)) {
            isUpload = true;//判断是否是upload页面
            textView.setText("");
        }


        // When this is false, loading waits for onRequestPermissionsResult.
        IsGranted = ph.addPermissByPermissionList(this, permisslist, PERMISS_CONTACT);

       initToolBar();//标题、菜单图标显示
        //上述流程都没有问题，开始界面
        if (IsGranted) {
            initView();//数据初始化
        }
            //checkChanged事件
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // adater stays null until the first load finishes.
                    if (adater == null) {
                        return;//列表还没有加载
                    }
                    if (isChecked) {
                        selectData.clear();
                        if (list != null) {//远程查询失败时没有数据
                            selectData.addAll(list);
                        }
                    } else {
                        selectData.clear();
                    }
                    adater.notifyDataSetChanged();
                }
            });

            //listview的 itemclick事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // Tapping a row toggles that row's own checkbox view.
                    CheckBox box = (CheckBox) view.findViewById(R.id.checkBox);
                    box.setChecked(!box.isChecked());
                }
            });
    }


    private void initToolBar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setLogo(R.mipmap.ic_smalllauncher);
        toolbar.setOverflowIcon(this.getResources().getDrawable(R.drawable.more_white));
        toolbar.setTitle("通讯录管理");
        if (isUpload) {
            toolbar.setSubtitle("本地通讯录");
        } else {
            toolbar.setSubtitle("远程服务器");
        }
        toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);
    }

    View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickBack();
        }
    };

    //菜单显示ICON
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Calls the support MenuBuilder's non-public setOptionalIconsVisible so overflow items
        // show their icons; any failure only prints a stack trace and the menu opens without
        // icons.
        if (menu != null) {
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) menuItem.getActionView();
        MenuItem menuItem1 = menu.findItem(R.id.action_settings);
        // The sync item shows a download icon in remote mode and an upload icon in local mode.
        if (!isUpload) {
            menuItem1.setIcon(R.drawable.cloud_whitdown);//进行上传的菜单修改
        } else {
            menuItem1.setIcon(R.drawable.cloud_whiteupload);//进行上传的菜单修改
        }

        //SearchView样式修改
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        int textColor = this.getResources().getColor(R.color.white);
        mSearchAutoComplete.setTextColor(textColor);
        ImageView searchImage = (ImageView) mSearchView.findViewById(R.id.search_button);
        searchImage.setImageResource(R.drawable.search);
        ImageView closeImage = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeImage.setImageResource(R.drawable.close_white);
        mSearchView.setQueryHint("输入查询的关键词");
        mSearchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
        mSearchAutoComplete.setTextColor(getResources().getColor(android.R.color.background_light));
        mSearchAutoComplete.setTextSize(14);

        // Only a submitted query triggers a search; text changes are consumed without reloading.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                keywhere = query.trim();
                mSearchData();//执行查询动作
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return true;
    }

    /***
     * 检查是否可以返回
     */
    //手机的返回监听事件和界面返回按钮捕捉事件
    public void clickBack() {
        // Relies on the options menu having been created, since mSearchAutoComplete is set in
        // onCreateOptionsMenu. An open search field is cleared and closed through SearchView's
        // non-public onCloseClicked instead of leaving the screen; the list keeps its last results
        // until the next load.
        if (mSearchAutoComplete.isShown()) {
            try {
                mSearchAutoComplete.setText("");//把之前的查询赋值为空
                keywhere = "";
                Method method = mSearchView.getClass().getDeclaredMethod("onCloseClicked");
                method.setAccessible(true);
                method.invoke(mSearchView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();//关闭掉本Activity
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            mSyn();
            return true;
        }
        if (id == R.id.action_refresh) {
            mSearchData();//执行查询动作
            return true;
        } else if (id == R.id.action_message) {
            mSend(SendsmsActivity.class, "number", mPhoneField);
            return true;
        } else if (id == R.id.action_mail) {
            mSend(SendemailActivity.class, "toAddress", mEmailField);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //给第一个选中的联系人发短信或邮件
    private void mSend(Class<?> activity, String key, String field) {
        // selectData is null until the first load has finished.
        if (selectData == null || selectData.size() == 0) {
            Tools.showToast(this, "还没有选中任何联系人");
            return;
        }
        Intent intent = new Intent(this, activity);
        // Only the first checked row is used, and its value is read under the current column name,
        // for example mPhoneField "crm_mobile".
        intent.putExtra(key, selectData.get(0).get(field));
        startActivity(intent);
    }

    //通过动态接口获取查询语句
    private void GetQuerString() {
        // Runs on the task's background thread because it calls the server. If several maps come
        // back, the last one's values win; if the call returns null, the defaults stay.
        List<HashMap<String, String>> hashMapList = DiaoInterface.DiaoGetMibile(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
        if (hashMapList != null) {
            HashMap<String, String> map;
            for (int i = 0; i < hashMapList.size(); i++) {
                map = hashMapList.get(i);
                mNameField = map.get("crm_name");
                mPhoneField = map.get("crm_phone");
                mTableField = map.get("crm_table");
                mAddressField = map.get("crm_address");
                mEmailField = map.get("crm_email");
            }
        }

        // With the defaults, remote mode gives "select top 100
        // id,crm_surname,crm_mobile,crm_email,crm_street from crm_lxr where crm_surname <>'' and
        // crm_mobile <>''"; local mode selects only id, name and phone, since server rows are only
        // compared by phone.
        if (!isUpload) {//远程查询
            QueryString = "select top 100 id," + mNameField + ",";
            QueryString += mPhoneField;
            QueryString += "," + mEmailField;
            QueryString += "," + mAddressField + " from " + mTableField;
            QueryString += " where " + mNameField + " <>'' and " + mPhoneField + " <>''";
        } else {//本地查询
            QueryString = "select id," + mNameField + ",";
            QueryString += mPhoneField;
            QueryString += " from " + mTableField;
            QueryString += " where " + mNameField + " <>'' and " + mPhoneField + " <>''";
        }
    }

    private void initView() {
        mTask = new MyTask("getdata", this);//查询语句在任务的后台线程里获取
        mTask.execute();
    }

    /**
     * 通过TASK的下载取值
     */
    private void mSearchData() {
        // Prevents a second task from writing the shared list fields while one is running.
        if (isSearching) {//执行查询 就跳出
            return;
        }

        if (ckIsfliter.isChecked()) {
            isFilter = true;
        } else {
            isFilter = false;
        }

        // A new task is created each time because an AsyncTask instance can execute only once.
        mTask = new MyTask("getdata", this);
        mTask.execute();
    }

    /**
     * Reloads the list so the current state of the filter box takes effect.
     */
    public void ChangeFilter(View view) {
        //切换 复选框测试
        mSearchData();
    }

    //同步选中的联系人
    private void mSyn() {
        if (!IsGranted) {
            Tools.showToast(this, "用户没有授权");
            return;
        }

        if (selectData == null || selectData.size() == 0) {
            Tools.showToast(this, "还没有选中任何联系人");
            return;
        }

        // "getdata2" runs the copy or upload step first and then reloads the list.
        mTask = new MyTask("getdata2", this);
        mTask.execute();
        Tools.showToast(this, "同步成功");
    }

    /**
     * Behaves like the back button.
     */
    public void fabClick(View view) {
        clickBack();//关闭本Activity
    }


    //TASK通用类 下载、上传
    private class MyTask extends AsyncTask<String, Integer, String> {
        private String action;
        private Context context;
        /**
         * A plain load publishes 5, 5, 25, 100, and a sync publishes 5, 50, 70, 100.
         */
        private int progressStep;

        //TASK的构造函数
        public MyTask(String action, Context context) {
            this.action = action;
            this.context = context;
        }

        /**
         * Each checked row is written to the server using the current column and table names.
         */
        private void mUpload() {
            HashMap<String, String> item;
            if (list != null) {
                for (int i = 0; i < selectData.size(); i++) {
                    item = selectData.get(i);
                    DiaoInterface.DiaoCreateOrUpdate2(LoginActivity.mTotalUrl, item, mNameField, mPhoneField, mAddressField, mEmailField, mTableField, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
                }
            }
        }

        /**
         * false shows the progress bar and blocks searches; true hides it and unchecks select-all,
         * which clears selectData through the box's listener if the box was checked.
         */
        private void mEnableButton(Boolean IsAble) {
            isSearching = !IsAble;
            if (IsAble) {
                LoadConact.setVisibility(View.GONE);//进度条可见性
                ContacatsActivity.this.box.setChecked(false);//用listview checkbox数据初始化
            } else {
                LoadConact.setVisibility(View.VISIBLE);
            }

        }

        //执行之前
        @Override
        protected void onPreExecute() {
            mEnableButton(false);
        }


        //下载 上传
        private void mGetSql() {
            // Example: keywhere "O'Neil" becomes "O''Neil", and " and (crm_surname like
            // '%O''Neil%'  or crm_mobile like '%O''Neil%')" is appended.
            RealWhere = QueryString;

            //查询条件,单引号转义后拼入SQL
            if (keywhere.length() > 0) {
                String safeKey = keywhere.replace("'", "''");
                RealWhere += " and (" + mNameField + " like " + "'%" + safeKey + "%'"; //模糊查询
                RealWhere += "  or " + mPhoneField + " like " + "'%" + safeKey + "%')"; //模糊查询
            }

            //按本地通讯录过滤
            if (ml.size() > 0 && isFilter) {

                if (!isUpload) {
                    RealWhere += "  and  " + mPhoneField + " not in ("; //本地联系人过滤掉服务器中有的
                } else {
                    RealWhere += "  and  " + mPhoneField + "  in ("; //服务器联系人过滤掉本地没有的
                }

                //组成IN 型的过滤条件
                PhoneBookEntity pb;
                // Numbers 123 and 456 yield "'123','456')". A null number is appended as the text
                // 'null'.
                for (int i = 0; i < ml.size(); i++) {
                    pb = ml.get(i);
                    String safeNo = pb.mobileNo == null ? null : pb.mobileNo.replace("'", "''");
                    if (i == 0) {
                        RealWhere = RealWhere + "'" + safeNo + "'";
                    } else {
                        RealWhere = RealWhere + "," + "'" + safeNo + "'";
                    }
                }
                RealWhere = RealWhere + ")";
            }

            // Newest server rows come first.
            RealWhere += "  order by id desc";
        }

        //下载数据数据
        private void mDownData() {
            mGetSql();
            SoapObject sob = DiaoInterface.DiaoGetQurrey(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass, RealWhere);
            if (sob != null) {
                if (isUpload) {
                    list2 = DiaoInterface.QurreyContact(sob);
                } else {
                    list = DiaoInterface.QurreyContact(sob);
                }
            }
        }

        //真正的 TASK执行体

        protected String doInBackground(String... params) {
            // The query depends only on isUpload, which is fixed in onCreate, so building it once
            // is enough.
            if (QueryString.length() == 0) {
                GetQuerString();//通过动态接口获取查询语句，需要联网
            }
            progressStep = 5;
            this.publishProgress(progressStep);
            // Sync runs before the phone book is read, so contacts just added are already in ml
            // for filtering.
            if (action == "getdata2")//同步数据
            {
                //如果是上传界面
                if (isUpload) {
                    mUpload();
                } else {
                    //将远程联系人复制到 本地
                    for (int i = 0; i < selectData.size(); i++) {
                        mc.AddContact(context, selectData.get(i), mNameField, mPhoneField, mAddressField, mEmailField);
                    }
                }
                progressStep += 45;//50%
            }
            this.publishProgress(progressStep);


            //查找本地通讯录 如果是上传的话 按关键词查找
            if (!isUpload) {
                ml = mc.getContacts(context);
            } else {
                ml = mc.getContactByNameOrNumber(context, keywhere);
            }
            progressStep += 20;
            this.publishProgress(progressStep);

            //获取远程通讯录
            if (!isUpload) {
                mDownData();
            } else if (isFilter) {
                mDownData();
            }

            //如果是上传的话把本地结果导入到list
            if (isUpload) {
                // Local contacts are turned into maps keyed by the current column names, so the
                // adapter and mUpload treat them like server rows.
                list = new ArrayList<HashMap<String, String>>();
                if (ml.size() > 0) {
                    for (int i = 0; i < ml.size(); i++) {
                        PhoneBookEntity pb = ml.get(i);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put(mNameField, pb.displayName);
                        hashMap.put(mPhoneField, pb.mobileNo);
                        hashMap.put(mEmailField, pb.Email);
                        hashMap.put(mAddressField, pb.Address);

                        boolean Isfind = false;
                        if (isFilter)//进行过滤判断,过滤本地不用上传的
                        {
                            // When list2 is null or empty, every local contact is kept.
                            if (list2 != null && list2.size() > 0) {//远程查询失败时不过滤
                                for (int j = 0; j < list2.size(); j++) {
                                    HashMap<String, String> item = list2.get(j);
                                    // Phone numbers are compared as exact strings: a local "123"
                                    // is dropped if a server row has "123".
                                    if (item.get(mPhoneField).equals(pb.mobileNo)) {
                                        Isfind = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!Isfind) {
                            list.add(hashMap);
                        }

                    }
                }
            }

            // The adapter is built here on the background thread, but it is attached only in
            // onPostExecute on the UI thread.
            selectData = new ArrayList<HashMap<String, String>>();
            adater = new MyAdater(list, selectData, context);
            adater.mNameField = mNameField;
            adater.mPhoneField = mPhoneField;
            adater.memailField = mEmailField;
            adater.maddressField = mAddressField;

            progressStep = 100;
            this.publishProgress(progressStep);
            return null;
        }

        /**
         * Runs on the UI thread for each publishProgress call.
         */
        protected void onProgressUpdate(Integer... values) {
            LoadConact.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            listView.setAdapter(adater);
            mEnableButton(true);
        }

        /**
         * Resets the progress and re-enables searching when the task is cancelled.
         */
        protected void onCancelled() {
            LoadConact.setProgress(0);
            mEnableButton(true);
        }
    }

    //权限变更的  回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results, so nothing changes.
        if (grantResults.length == 0) {
            return;//请求被打断，什么也没授予
        }
        // Loading starts only if every requested permission was granted; requestCode is not
        // checked.
        boolean isGranted = true;
        for (int s : grantResults) {
            if (s == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                break;
            }
        }

        //最简单的单一权限处理
        if (isGranted) {
            IsGranted = true;
            initView();
        } else {
            // Only the first permission name is passed to the helper.
            ph.dealwithPermiss(this, permissions[0]);
        }
    }
}
