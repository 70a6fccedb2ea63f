/*
 * Drives LoginActivity under Robolectric against a fresh CRM service that ServiceTestBase starts
 * for each test. It checks the form, online and refused logins, offline login from remembered
 * credentials, and the register page. Logins go through TestSupport, which fills the fields, taps
 * the login button and idles the main looper until that button is enabled again. Tests then read
 * the next started activity, the SharedPreferences file mLoginInfo, the TotalDao table mUserInfo
 * and the static DiaoInterface.mCustId.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmerel.bbk_appbrower.db.TotalDao;
import com.evmerel.bbk_appbrower.utils.DiaoInterface;

import crmservice.CrmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServiceTestBase {

    @Before
    public void setUp() {
        // mSuccess is static and outlives each activity, so it is cleared before every test to
        // keep one login's result out of the next.
        LoginActivity.mSuccess = null;
    }

    @Test
    public void launcherScreenShowsTheLoginForm() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("组织名", ((EditText) activity.findViewById(R.id.edtOrg)).getHint().toString());
        assertEquals("用户名", ((EditText) activity.findViewById(R.id.edtCust)).getHint().toString());
        assertEquals("密码", ((EditText) activity.findViewById(R.id.edtPwd)).getHint().toString());
        assertEquals("记住密码", ((CheckBox) activity.findViewById(R.id.logincheckbox)).getText().toString());
        assertEquals("登录", ((Button) activity.findViewById(R.id.btnlogin)).getText().toString());
    }

    @Test
    public void onlineLoginKeepsTheUserAndOpensTheJumpUrl() throws Exception {
        // Passing true for remember is what makes the login store flag "true" and the password in
        // mLoginInfo, as checked below.
        LoginActivity activity = login("示例机构", "admin", "secret123", true);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The mUrl extra carries the jump page the service answered with; the offline login
        // further down starts MainActivity without it.
        assertEquals("http://cn01.crm-service.example/mobile/mindex.jsp?menu=1&mszid=1&f=1", next.getStringExtra("mUrl"));
        assertEquals("7", DiaoInterface.mCustId);
        // The user's details are cached in the local table mUserInfo; OfflineTest reads the same
        // full name back through the offline menu.
        assertEquals("王经理", new TotalDao(activity).find("mUserInfo").get(0).get("userFullName"));
        SharedPreferences sp = activity.getSharedPreferences("mLoginInfo", Context.MODE_PRIVATE);
        assertEquals("true", sp.getString("flag", ""));
        assertEquals("secret123", sp.getString("mPass", ""));
    }

    @Test
    public void theScreenIsNotHeldWhileTheServiceAnswers() throws Exception {
        // Nothing has idled the main looper yet, so the button is still disabled and no activity
        // has started: the tap returns before the answer is handled.
        LoginActivity activity = TestSupport.tapLogin("示例机构", "admin", "secret123", false);
        assertFalse(activity.findViewById(R.id.btnlogin).isEnabled());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // waitForLogin idles the looper every 50 ms, for at most 200 rounds, until the button is
        // enabled again.
        TestSupport.waitForLogin(activity);
        assertTrue(activity.findViewById(R.id.btnlogin).isEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrganisationOfTheLoginDirectoryIsFoundThere() throws Exception {
        // The second organisation logs in with remember off, and the flag is then stored as the
        // string "false".
        LoginActivity activity = login("北方分部", "north", "secret456", false);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", activity.getSharedPreferences("mLoginInfo", Context.MODE_PRIVATE).getString("flag", ""));
    }

    @Test
    public void wrongPasswordAndShortFieldsAreRefused() throws Exception {
        LoginActivity activity = login("示例机构", "admin", "wrong-pass", false);
        assertEquals("用户名或密码错误~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The message requires more than 5 characters, so "12345" (exactly 5) is refused locally.
        activity = login("示例机构", "admin", "12345", false);
        assertEquals("密码长度必须大于5！", ShadowToast.getTextOfLatestToast());
        // A one-character organisation is refused by the same kind of check.
        activity = login("示", "admin", "secret123", false);
        assertEquals("组织名长度必须大于1！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutTheServiceRememberedCredentialsLogInOffline() throws Exception {
        login("示例机构", "admin", "secret123", true);
        // The stopped service and the fresh one stopped at once leave nothing answering, so the
        // next login cannot reach the service.
        service.stop();
        service = CrmService.start();
        service.stop();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No fields are typed: the login depends on what the first, remembered login stored.
        activity.findViewById(R.id.btnlogin).performClick();
        TestSupport.waitForLogin(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // An offline login starts MainActivity without an mUrl extra.
        assertNull(next.getStringExtra("mUrl"));
        // A running service is put back so that ServiceTestBase's @After has one to stop.
        service = CrmService.start();
    }

    @Test
    public void registerPageNeedsAConnectionShowsAlertsAndGoesBack() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be restored after the no-network case.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.zhuce).performClick();
        assertEquals("网络连接错误~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.findViewById(R.id.zhuce).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        ZhuCeActivity zhuce = Robolectric.buildActivity(ZhuCeActivity.class, page).setup().get();
        WebView webview = (WebView) zhuce.findViewById(R.id.webview);
        assertEquals(page.getStringExtra("mUrl"), shadowOf(webview).getLastLoadedUrl());

        // A one-element array lets the lambda record the confirm.
        boolean[] confirmed = {false};
        // The alert is passed to the chrome client directly, as the WebView would. The JsResult's
        // listener only sets the flag.
        shadowOf(webview).getWebChromeClient().onJsAlert(webview, page.getStringExtra("mUrl"), "用户名已存在",
                new JsResult(result -> confirmed[0] = true));
        // The result is confirmed before the dialog's button is pressed.
        assertTrue(confirmed[0]);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("用户名已存在", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the reload that the button posts. Exactly one reload is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webview).getReloadInvocations());

        // The back button finishes the register screen and starts LoginActivity again.
        zhuce.findViewById(R.id.fanhui).performClick();
        assertTrue(zhuce.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(zhuce).getNextStartedActivity().getComponent().getClassName());
    }
}
