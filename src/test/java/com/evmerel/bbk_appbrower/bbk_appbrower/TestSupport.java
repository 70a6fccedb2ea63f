package com.evmerel.bbk_appbrower.bbk_appbrower;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Logs in through LoginActivity as a user would, and waits for what worker threads post. */
final class TestSupport {
    static final String JUMP_URL = "http://cn01.crm-service.example/mobile/mindex.jsp?menu=1&mszid=1&f=1";

    private TestSupport() {
    }

    /** Fills in the login screen, taps 登录 and waits for the answer. */
    static LoginActivity login(String org, String user, String pass, boolean remember) throws InterruptedException {
        LoginActivity activity = tapLogin(org, user, pass, remember);
        waitForLogin(activity);
        return activity;
    }

    /** Fills in the login screen and taps 登录; the service's answer comes back later. */
    static LoginActivity tapLogin(String org, String user, String pass, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtOrg)).setText(org);
        ((EditText) activity.findViewById(R.id.edtCust)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPwd)).setText(pass);
        ((CheckBox) activity.findViewById(R.id.logincheckbox)).setChecked(remember);
        activity.findViewById(R.id.btnlogin).performClick();
        return activity;
    }

    /** Waits until the login is answered: 登录 can be tapped again. */
    static void waitForLogin(LoginActivity activity) throws InterruptedException {
        View button = activity.findViewById(R.id.btnlogin);
        waitUntil(button::isEnabled);
    }

    static MainActivity loginAndOpenMain() throws Exception {
        return (MainActivity) startNext(login("示例机构", "admin", "secret123", false));
    }

    /** Builds and starts the activity that `intent` names, as the host does. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Builds the activity that `from` started last, with its intent. */
    static Activity startNext(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Opens row `position` of the select screen that MainActivity's menu item `menuId` opens. */
    static Activity openFromMenu(int menuId, int position) throws Exception {
        MainActivity main = loginAndOpenMain();
        shadowOf(main).clickMenuItem(menuId);
        Activity select = startNext(main);
        ListView list = (ListView) select.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return startNext(select);
    }

    static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
    }

    /** The page the WebView finished, as it tells its client. */
    static void pageFinished(String url) {
        WebView webview = MainActivity.webview;
        shadowOf(webview).getWebViewClient().onPageFinished(webview, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        if (!waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()))) {
            fail("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs what worker threads posted to the main looper until `done` holds, for up to 10 s. */
    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
