package com.evmerel.bbk_appbrower.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evmerel.bbk_appbrower.bbk_appbrower.R;

import java.util.List;
import java.util.Map;

/**
 * 通讯录列表的适配器：每行显示姓名、电话（有则显示邮箱、地址）和选中框
 */
public class MyAdater extends BaseAdapter {
    public String mNameField;
    public String mPhoneField;
    public String memailField;
    public String maddressField;
    protected List list;
    protected List selectData;
    private Context context;

    public MyAdater(List list, List selectData, Context context) {
        this.list = list;
        this.selectData = selectData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check, parent, false);
        }
        final Map item = (Map) list.get(position);
        ((TextView) convertView.findViewById(R.id.textView)).setText(getText(item));
        CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox);
        box.setOnCheckedChangeListener(null);
        box.setChecked(selectData.contains(item));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheck(item, isChecked);
            }
        });
        return convertView;
    }

    // 一行显示的文字
    protected String getText(Map item) {
        return item.get(mNameField) + "  " + item.get(mPhoneField) + line(item.get(memailField)) + line(item.get(maddressField));
    }

    protected static String line(Object value) {
        return value == null || "".equals(value) ? "" : "\n" + value;
    }

    // 选中时加入一次，取消时移除
    protected void onCheck(Map item, boolean isChecked) {
        if (!isChecked) {
            selectData.remove(item);
        } else if (!selectData.contains(item)) {
            selectData.add(item);
        }
    }
}
