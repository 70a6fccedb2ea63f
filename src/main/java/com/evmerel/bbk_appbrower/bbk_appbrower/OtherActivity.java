/*
 * Collects the rows of every table named in the module list into one list, shows them with a
 * checkbox per row, and uploads the ticked rows to the server. onCreate reads the module list from
 * TotalDao, queries each named table and appends the results to allTab. If nothing came back, a
 * dialog closes the screen; otherwise the adapter, the select-all box and the row taps are wired
 * up. selectData holds the ticked rows and is read by click, which sends each row on a worker
 * thread with the login details kept in LoginActivity.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.evmerel.bbk_appbrower.adpter.OtherAdapter;
import com.evmerel.bbk_appbrower.db.TotalDao;
import com.evmerel.bbk_appbrower.utils.DiaoInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherActivity extends AppCompatActivity {
    private ListView listView;
    private CheckBox box;
    private List<Map<String, Object>> selectData;
    private List<Map<String, Object>> allTab;
    private TotalDao dao;
    private OtherAdapter adater;
    private Context context;
    /**
     * Becomes true as soon as any table query returns a non-null list, even an empty one, so an
     * empty table still opens the list instead of the closing dialog.
     */
    private boolean isData = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        // Must run first: it sets context, the two views and both lists, which the loop and the
        // dialog below use.
        initView();
        dao = new TotalDao(getApplicationContext());

        // 动态表数据同步
        ArrayList<Map<String, Object>> moduleList = dao.find("mMSetList");
        // Each module entry must hold a "crm_table" value naming the table to query. Example: two
        // modules whose queries give 3 rows and null leave allTab with 3 rows and isData true.
        for (int s = 0; s < moduleList.size(); s++) {
            String tb = moduleList.get(s).get("crm_table").toString();
            ArrayList<Map<String, Object>> tableList = dao.find(tb, "xin", "1");
            if (tableList != null) {
                for (int i = 0; i < tableList.size(); i++) {
                    allTab.add(tableList.get(i));
                }
                isData = true;
            }
        }

        if (!isData) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("暂无其他数据同步")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            // The adapter is given the selection list and the full row list. The listeners below
            // edit selectData in place and then call notifyDataSetChanged so the rows redraw.
            adater = new OtherAdapter(selectData, this);
            adater.setList(allTab);
            listView.setAdapter(adater);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Ticked makes the selection equal every loaded row; unticked empties it,
                    // whatever single rows were ticked before.
                    if (isChecked) {
                        // Clears first, so rows ticked before are selected once.
                        selectData.clear();
                        selectData.addAll(allTab);
                    } else {
                        selectData.clear();
                    }
                    adater.notifyDataSetChanged();
                }
            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks up the checkbox inside the tapped row, not the select-all box held in
                    // the field of the same name, and flips it, so a tap anywhere on the row
                    // toggles that row.
                    CheckBox box = (CheckBox) view.findViewById(R.id.checkBox);
                    box.setChecked(!box.isChecked());
                }
            });
        }
    }
    private void initView() {
        context = this;
        box = (CheckBox) findViewById(R.id.checkBox);
        listView = (ListView) findViewById(R.id.listview);
        selectData = new ArrayList<>();
        allTab = new ArrayList<>();
    }

    public void click1(View view) {
        finish();
    }

    /**
     * Uploads each row selected at the tap on a worker thread and shows one toast per row. The
     * toasts go through runOnUiThread because the loop runs off the main thread.
     */
    public void click(View view) {

        // Copies the selection at tap time, so rows ticked or unticked during the upload do not
        // change the list the worker is walking.
        final List<Map<String, Object>> rows = new ArrayList<>(selectData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty selection makes no upload calls and only shows the prompt toast.
                    if (rows.size() != 0) {
                    for (int i = 0; i < rows.size(); i++) {

                        // Uploads one row with the server URL and credentials held statically in
                        // LoginActivity. Only the exact string "true" counts as success, so null
                        // or any other reply shows the failure toast.
                        String result = DiaoInterface.DiaoNoNetData(LoginActivity.mTotalUrl, rows.get(i), LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);

                        if ("true".equals(result)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OtherActivity.this, "同步成功~", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OtherActivity.this, "同步失败~", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "还没有选中任何数据奥~", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {

                }
            }

        }).start();
    }

}
