/*
 * Lists calendar events and copies the ones the user checks between the phone calendar and a
 * remote server, with the direction set by the "flag" intent extra. Once both calendar permissions
 * are granted, initView starts a MyTask. On a worker thread the task either reads phone events
 * through EventHelper or runs a SQL query through DiaoInterface, then builds the row list, a new
 * empty selection list and the adapter. onPostExecute attaches that adapter on the UI thread. The
 * header checkbox, row clicks and the adapter all share selectData, and the sync menu item sends
 * those rows using the static login fields of LoginActivity.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.Manifest;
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
import android.widget.Toast;

import com.evmerel.bbk_appbrower.adpter.MyEventAdater;
import com.evmerel.bbk_appbrower.utils.DiaoInterface;
import com.evmerel.bbk_appbrower.utils.EventHelper;
import com.evmerel.bbk_appbrower.utils.PermissioHelper;
import com.evmerel.bbk_appbrower.utils.ScrollFloatinigButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EventActivity extends AppCompatActivity{

    /**
     * Request code passed to the permission helper together with the two calendar permissions.
     */
    private static final int PERMISS_CALENDAR = 0x01;
    private ListView listView;//事件列表框
    private List<HashMap<String, String>> list;//事件列表数据
    /**
     * Rows chosen for sync. Each MyTask run replaces it with a new empty list and passes that same
     * instance to the adapter, so checks made here and in the adapter land in one list. It is null
     * until the first task has run doInBackground.
     */
    private List<HashMap<String, String>> selectData;//要操作的数据
    private MyEventAdater adater;//自定义的事件适配器
    private Context context = this;//本页的上下文对象,方便Task调用
    private ProgressBar LoadConact;//加载进度条
    private CheckBox box;//ListView 顶部统一选中按钮
    private TextView textView;//已选中的文字框
    private CheckBox ckIsfliter;//是否过滤选项
    private SearchView mSearchView;//搜索框
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private String QueryString;//查询的基础参数
    /**
     * QueryString plus the optional keyword filter and the ordering, built by mGetSql just before
     * a remote query.
     */
    private String RealWhere;//真正的查询条件
    private MyTask mTask;//异步任务对象
    private EventHelper mc;//手机事件的帮助类
    private boolean IsGranted=false;//是否获得权限
    /**
     * Trimmed text from the last submitted search. Empty means no keyword filter; clickBack resets
     * it to empty.
     */
    private String keywhere="";//The entered query terms
    private PermissioHelper ph;
    private Toolbar toolbar;//工具栏
    private ScrollFloatinigButton floatingActionButton;
    private String eventUri;
    /**
     * True only when flag is "2": the list then shows local phone events and sync pushes them to
     * the server. Otherwise the list comes from the server.
     */
    private boolean isUpload = false;

    /**
     * Copied from ckIsfliter's checked state in onCreate and again before each search.
     */
    private boolean isFilter = true;//是否过滤老的
    private String flag ;

    /**
     * True from onPreExecute until onPostExecute or onCancelled; mSearchData returns at once while
     * it is set.
     */
    private boolean isSearching = false;//防止频繁搜索

    //返回按钮的点击事件
    View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickBack();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ph = new PermissioHelper();
        mc= EventHelper.getInstance();

        //初始化控件
        ckIsfliter = (CheckBox) findViewById(R.id.ckIsfliter);
        listView = (ListView) findViewById(R.id.listview);
        textView = (TextView) findViewById(R.id.textView);
        LoadConact = (ProgressBar) findViewById(R.id.LoadConact);
        box = (CheckBox) findViewById(R.id.checkBox);
        //判断权限
        String str[] = new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        // When this does not report the permissions as granted, loading waits for
        // onRequestPermissionsResult to call initView.
        IsGranted = ph.addPermissByPermissionList(EventActivity.this,str,PERMISS_CALENDAR);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");

        if (ckIsfliter.isChecked()) {
            isFilter = true;
        } else {
            isFilter = false;
        }

        // Must be set before initToolBar and initView run, because the subtitle, the menu icon and
        // the task's data source all read isUpload.
        if ( "2".equals(flag)) {//手机行事历同步到远程服务器
            textView.setText("");
            isUpload = true;
        }

        //顶部全选按钮的点击事件
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // adater is only set at the end of a task's doInBackground. The check also
                // guarantees selectData is non-null, since it is assigned just before the adapter.
                if (adater == null) {
                    return;//列表还没有加载
                }
                if (isChecked){
                    //获取ListView所有的数据,添加到要选择的对象上
                    selectData.clear();
                    if (list != null) {//远程查询失败时没有数据
                        selectData.addAll(list);
                    }
                }else {
                    //清空所有数据
                    selectData.clear();
                }
                // Redraws the rows so their checkboxes follow the new contents of selectData.
                adater.notifyDataSetChanged();//数据发生了改变
            }
        });

        //列表的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox box = (CheckBox)view.findViewById(R.id.checkBox);//一行中的 checkBox
                if (box.isChecked()){//如果被选中,取消选中
                    box.setChecked(false);
                }else {//否则把当前项添加到 要操作的列表中
                    box.setChecked(true);
                    // Uses list.get(position), so the adapter's rows must be in the same order as
                    // list.
                    selectData.add(list.get(position));
                }
            }
        });


        //初始化工具栏
        initToolBar();
        if (IsGranted){
            //初始化控件
            initView();
        }
    }

    //初始化工具栏
    private void initToolBar() {
        toolbar.setTitle("");
        // Makes the toolbar the action bar, so the menu from onCreateOptionsMenu appears on it.
        setSupportActionBar(toolbar);//将Toolbar显示到界面
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setLogo(R.mipmap.ic_smalllauncher);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.more_white));
        toolbar.setTitle("事件管理");//设置主标题
        // The subtitle names where the listed events come from: the phone when uploading, the
        // server otherwise.
        if (isUpload) {
            toolbar.setSubtitle("本地手机");
        } else {
            toolbar.setSubtitle("远程服务器");
        }
        toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);
    }

    //创建菜单
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        // clickBack reads mSearchView and mSearchAutoComplete, so both are only available after
        // the menu has been created.
        mSearchView  = (SearchView) (menu.findItem(R.id.action_search).getActionView());

        MenuItem item = menu.findItem(R.id.action_settings);

        // The sync item's icon shows the direction: upload when sending phone events, download
        // otherwise.
        if (isUpload) {
            item.setIcon(R.drawable.cloud_whiteupload);
        } else {
            item.setIcon(R.drawable.cloud_whitdown);

        }

        // search_src_text, search_button and search_close_btn are the internal view ids of the
        // appcompat SearchView. They are looked up here only to restyle its text and icons.
        mSearchAutoComplete = (SearchView.SearchAutoComplete)mSearchView.findViewById(R.id.search_src_text);//得到输入插件
        int searchTextColor = getResources().getColor(R.color.white);//得到颜色
        mSearchAutoComplete.setTextColor(searchTextColor);//设置输入框的颜色

        ImageView searchButton = (ImageView)mSearchView.findViewById(R.id.search_button);//得到 原类的小放大按钮
        searchButton.setImageResource(R.drawable.search);//替换颜色

        ImageView closeButton=(ImageView)mSearchView.findViewById(R.id.search_close_btn);//得到关闭按钮
        closeButton.setImageResource(R.drawable.close_white);

        mSearchView.setQueryHint("输入查询的关键词");

        mSearchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
        mSearchAutoComplete.setTextColor(getResources().getColor(android.R.color.background_light));
        mSearchAutoComplete.setTextSize(14);

        //搜索框 搜索插件改变事件
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query starts a search; typing is consumed without action.
                // Trimming makes "  meeting " search for "meeting".
                keywhere = query.trim();
                mSearchData();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return true;
    }

    /**
     * 标题栏返回按钮方法
     */
    public void clickBack(){
        // While the search field is visible, clears the keyword and closes the SearchView by
        // calling its private onCloseClicked through reflection. The list is not reloaded here.
        // Any reflection exception is printed and ignored, so the activity stays open.
        if (mSearchAutoComplete.isShown()) {
            //通过反射调用 SearchView 的关闭方法
            try {
                mSearchAutoComplete.setText("");
                keywhere = "";
                Method method = mSearchView.getClass().getDeclaredMethod(
                        "onCloseClicked");
                method.setAccessible(true);
                method.invoke(mSearchView);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } else {
            finish();
        }
    }

    //Menu 状态改变
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings runs the sync; action_refresh reruns the query with the current keyword.
        if (id == R.id.action_settings) {
            mSyn();//同步
            return true;
        }else if (id == R.id.action_refresh){
            mSearchData();//搜索

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //重新拼接 查询字符串
    private void GetQuerString(){

        // Only the remote source needs SQL; in phone mode keywhere goes straight to EventHelper.
        // The query returns at most 100 rows, all with a non-empty subject.
        if (!isUpload) {
            this.QueryString = "select top 100 crm_subject,crm_description,crm_date,crm_time," + "crm_xsqijian,crm_position from crm_event";
            //只查询有主题的事件
            this.QueryString +=" where crm_subject <>'' ";
        }
    }

    //初始化控件
    private void initView() {
        GetQuerString();//重新拼接 查询字符串
        mTask = new MyTask("getdata",this);//实例化一个任务对象
        mTask.execute();//开启异步
    }

    //同步事件
    private void mSyn() {
        // Empty or not-yet-created selection only shows a hint. Nothing is sent.
        if (selectData == null || selectData.size() == 0){
            showToast("还没有选中任何数据哦~");
        }else{
            if ("1".equals(flag)) {//远程服务器同步到手机
                // Adds the selected events to the phone one by one on the UI thread, then shows
                // one success toast for the whole batch.
                for (int i = 0 ; i < selectData.size() ; i++){
                    addEvent(selectData.get(i));//向手机添加每一条选中的事件
                }
                showToast("同步成功~");
            }else if ("2".equals(flag)){//手机同步到远程服务器，在工作线程上联网
                // The worker loops over this copy, so a new MyTask replacing selectData or a row
                // click during upload does not change the rows being sent.
                final List<HashMap<String, String>> rows = new ArrayList<>(selectData);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0 ; i < rows.size() ; i++)
                        {//循环远程服务器 添加事件
                            // One network call per row, off the UI thread. Each call gives its own
                            // toast, which reports success only when the returned string is
                            // "true", so three rows give three toasts.
                            String success = DiaoInterface.DiaoCreateOrUpdate(LoginActivity.mTotalUrl, rows.get(i),
                                    LoginActivity.mOrg,LoginActivity.mUser,LoginActivity.mPass);
                            showToast("true".equals(success) ? "同步成功~" : "同步失败~");
                        }
                    }
                }).start();
            }
        }
    }

    //悬浮按钮的Clikc
    public void fabClick(View view) {
        clickBack();//关闭
    }
    //=================================================================手机操作事件方法

    //向手机 添加事件
    public void addEvent(HashMap<String,String> event) {
        mc.AddEvent(this,event);
    }

    //吐丝
    private void showToast(final String title){
        // Posted to the UI thread because the upload worker in mSyn also calls showToast, and a
        // Toast must be shown from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,title,Toast.LENGTH_SHORT).show();
            }
        });
    }


    //进行查询操作
    private void mSearchData() {
        // A search requested while a task is running is dropped, not queued.
        if (isSearching) {
            return;
        }
        if (this.ckIsfliter.isChecked()){//查询过滤事件
            isFilter = true;
        } else {
            isFilter = false;
        }

        // A new MyTask is created every time because an AsyncTask instance can only be executed
        // once.
        mTask = new MyTask("getdata",this);//实例化一个任务对象
        mTask.execute();//开启异步
    }

    //改变 filter 详情状态
    public void ChangeFilter(View view) {
        //搜索数据

        mSearchData();
    }

    //异步任务
    private class MyTask extends AsyncTask<String,Integer,String> {

        private String action;
        private Context context;
        private int mstep;

        public MyTask (String action,Context context) {
            this.action = action;
            this.context = context;
        }

        //搜索框是否可点击
        private void mEnableButton(Boolean isb){

            // isb means the controls are usable again, so the searching flag is its opposite.
            isSearching = !isb;//isB 是可用,现在是不是在搜索,肯定是相反的

            if (isb){
                LoadConact.setVisibility(View.GONE);
                // After a reload selectData is a new empty list, so the header box is unchecked to
                // match. Its listener then clears that empty list and refreshes the adapter.
                box.setChecked(false);
            }else {
                LoadConact.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            mEnableButton(false);
        }

        //拼接真正的 查询条件
        private void mGetSql() {
            // Example: the keyword O'Neil becomes O''Neil, which gives base query + " and
            // (crm_subject like '%O''Neil%'  or crm_description like '%O''Neil%') order by id
            // desc". An empty keyword adds only the ordering.
            RealWhere = QueryString;
            //如果 查询的关键字长度>0
            if (keywhere.length() > 0) {
                String key = keywhere.replace("'", "''");//转义单引号
                RealWhere+= " and (crm_subject like '%" + key+"%'";
                RealWhere+= "  or crm_description like '%" + key + "%')";
            }
            // Rows with the highest id come first, and this ordering decides which 100 rows "top
            // 100" keeps.
            RealWhere += " order by id desc";
        }

        //读取手机事件
        private void mUpload() {
            // Runs on the worker thread. Phone events are filtered by the raw keyword, with no SQL
            // built.
            list = mc.GetEvents(context,keywhere);
        }

        //从网络获取数据
        private void mDownData() {

            // Uses the server URL and credentials that LoginActivity stored in its static fields
            // at login.
            SoapObject nSoapObject = DiaoInterface.DiaoGetQurrey(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass, RealWhere);

            //把返回的集合 给list变量进行赋值
            list = DiaoInterface.QurreyContact(nSoapObject);
        }

        //后台线程执行
        @Override
        protected String doInBackground(String... params) {
            // Progress goes 5, 25, then 100. publishProgress hands each value to onProgressUpdate,
            // which updates the bar on the UI thread.
            mstep = 5;
            publishProgress(mstep);
            mstep += 20;
            publishProgress(mstep);

            if (!isUpload) {//如果 当前是远程同步到手机
                mGetSql();//重新拼接 真正的SQL 语句
                mDownData();// 获取查询到的事件数据
            }else {
                mUpload();
            }

            //实例化 要操作的数据
            selectData = new ArrayList<>();
            //实例化自定义的事件适配器,参数为 事件数据和要操作的数据
            adater = new MyEventAdater(list,selectData,context,"event");
            publishProgress(100);
            return null;
        }

        //更新进度
        @Override
        protected void onProgressUpdate(Integer... values) {
            LoadConact.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            //为列表控件设置适配器
            listView.setAdapter(adater);
            mEnableButton(true);//开启查询按钮
        }

        @Override
        protected void onCancelled() {
            // Cancelling resets the bar and releases the searching flag, just as a normal finish
            // does.
            LoadConact.setProgress(0);
            mEnableButton(true);//开启查询按钮
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request returns no results, so neither the grant path nor the denial path
        // runs.
        if (grantResults.length == 0) {
            return;//请求被打断，什么也没授予
        }

        //判断是否已经赋予权限
        int i = 0;
        // A single denied entry is enough to mark the request as failed.
        for (int item : grantResults) {

            if (item == PackageManager.PERMISSION_DENIED) {
                i = 1;
                break;
            }
        }
        if (i == 0) {
            //所有权限都已授予
            IsGranted = true;
            //初始化控件
            initView();

        }else {
            //处理权限
            ph.dealwithPermiss(EventActivity.this, permissions[0]);
        }
    }
}
