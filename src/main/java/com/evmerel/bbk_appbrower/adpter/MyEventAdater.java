package com.evmerel.bbk_appbrower.adpter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 事件列表的适配器：每行显示主题、日期时间和内容
 */
public class MyEventAdater extends MyAdater {

    public MyEventAdater(List list, List selectData, Context context, String type) {
        super(list, selectData, context);
    }

    @Override
    protected String getText(Map item) {
        return item.get("crm_subject") + line(item.get("crm_date") + " " + item.get("crm_time")) + line(item.get("crm_description"));
    }

    // EventActivity 点击时自己加入选中的事件，这里只在取消时移除
    @Override
    protected void onCheck(Map item, boolean isChecked) {
        if (!isChecked) {
            selectData.remove(item);
        }
    }
}
