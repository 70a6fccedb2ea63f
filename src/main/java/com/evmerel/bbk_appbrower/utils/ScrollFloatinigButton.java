package com.evmerel.bbk_appbrower.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

// 通讯录页面的悬浮按钮
public class ScrollFloatinigButton extends ImageButton {

    public ScrollFloatinigButton(Context context) {
        super(context);
    }

    public ScrollFloatinigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFloatinigButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
