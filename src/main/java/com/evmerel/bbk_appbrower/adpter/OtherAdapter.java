package com.evmerel.bbk_appbrower.adpter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 离线数据列表的适配器：每行显示记录所在的表和它的其他值
 */
public class OtherAdapter extends MyAdater {

    public OtherAdapter(List selectData, Context context) {
        super(null, selectData, context);
    }

    public void setList(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    protected String getText(Map item) {
        String text = String.valueOf(item.get("crm_table"));
        for (Object key : item.keySet()) {
            if (!"crm_table".equals(key)) {
                text += line(item.get(key));
            }
        }
        return text;
    }
}
