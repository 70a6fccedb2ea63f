/*
 * Shows a two-row menu for choosing the remote or local contact list and opens ContacatsActivity
 * with a flag that names the choice. pic and data are parallel arrays: initListView turns each
 * index into a map for SimpleAdapter, and the item click reads the label back from that map to
 * pick the flag.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listview;
    private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    private SimpleAdapter simpleAdapter=null;
    /**
     * Icon i belongs to label i in data, so both arrays must keep the same length and order.
     */
    private int[] pic=new int[]{R.drawable.addresslist,R.drawable.icon_cspace};
    private String[] data=new String[]{"本地通讯录","远程通讯录"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        listview=(ListView)findViewById(R.id.listview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initListView();
        initToolBar();
    }

    /**
     * The visible title and subtitle are set after setSupportActionBar attaches the toolbar. The
     * navigation icon closes the screen through the listener below.
     */
    private void initToolBar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setLogo(R.mipmap.ic_smalllauncher);
        toolbar.setTitle("通讯录管理");
        toolbar.setSubtitle("远程本地");
        toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);
    }
    View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private void initListView(){
        for (int i = 0; i < data.length; i++) {
            Map<String,Object> listmap=new HashMap<String, Object>();
            // The drawable id goes in as a string because SimpleAdapter treats a numeric string
            // bound to an ImageView as an image resource id.
            listmap.put("pic", String.valueOf(pic[i]));
            listmap.put("caozuo",data[i]);
            list.add(listmap);
        }
        simpleAdapter=new SimpleAdapter(this,list,R.layout.select, new String[]{"pic","caozuo"}, new int[]{R.id.imageView,R.id.textView});
        listview.setAdapter(simpleAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map is the one built for this row in initListView, so its "caozuo" entry is
                // the row's label.
                Map<String,Object> map=(Map<String,Object>)simpleAdapter.getItem(position);
                String cao= (String) map.get("caozuo");
                Intent intent=new Intent(SelectContactActivity.this,ContacatsActivity.class);
                // Example: tapping row 0 reads "本地通讯录" and sends flag "2"; row 1 sends "1". A
                // label matching neither starts the activity with no flag.
                if (cao=="远程通讯录") {
                    intent.putExtra("flag","1");
                }else if (cao=="本地通讯录"){
                    intent.putExtra("flag","2");
                }
                SelectContactActivity.this.startActivity(intent);
            }
        });
    }
    public void click(View view) {


    }
    public void click1(View view) {
        finish();
    }
}
