package com.evmerel.bbk_appbrower.bbk_appbrower;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherScreenShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("组织名", ((EditText) activity.findViewById(R.id.edtOrg)).getHint().toString());
        assertEquals("用户名", ((EditText) activity.findViewById(R.id.edtCust)).getHint().toString());
        assertEquals("密码", ((EditText) activity.findViewById(R.id.edtPwd)).getHint().toString());
        assertEquals("记住密码", ((CheckBox) activity.findViewById(R.id.logincheckbox)).getText().toString());
        assertEquals("登录", ((Button) activity.findViewById(R.id.btnlogin)).getText().toString());
    }
}
