/*
 * Checks the offline side of MainActivity. Pages finished online fill local TotalDao tables, and
 * the PinUtils JavaScript bridge on the static MainActivity.webview serves those tables to the
 * bundled pages. Each test logs in online, then calls pageFinished for the jump page, a contact
 * list page or a detail page, which is what fills the cache. Connectivity broadcasts switch the
 * WebView between the jump page and Menu.html. OtherActivity uploads records saved offline, and
 * the service's database is queried directly to confirm the upload.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.JUMP_URL;
import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.loginAndOpenMain;
import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.pageFinished;
import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evmerel.bbk_appbrower.db.TotalDao;
import com.evmerel.bbk_appbrower.utils.PinUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.ResultSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends ServiceTestBase {
    /**
     * The contact list page, whose table crm_lxr is cached when it finishes.
     */
    private static final String LIST_URL = "http://cn01.crm-service.example/mobile/mlist.jsp?mtab=crm_lxr&mszid=1";

    /**
     * The bridge is looked up again on every call, so it follows MainActivity.webview when a later
     * MainActivity replaces it.
     */
    private static PinUtils pin() {
        return (PinUtils) shadowOf(MainActivity.webview).getJavascriptInterface("PinUtils");
    }

    @Test
    public void browsingOnlineCachesMenuModuleAndRecord() throws Exception {
        MainActivity main = loginAndOpenMain();
        assertEquals(JUMP_URL, shadowOf(MainActivity.webview).getLastLoadedUrl());
        TotalDao dao = new TotalDao(main);

        // Finishing the jump page caches the menu, its modules and notices: 3 menu rows here.
        pageFinished(JUMP_URL);
        assertEquals(3, dao.find("mMSetList").size());
        assertEquals("客户管理", dao.find("mMSWSetList").get(0).get("crm_name"));
        assertEquals("2014-08-21 16:00:00", dao.find("tongzhi").get(0).get("create_time"));
        assertNotNull(dao.find("crm_event"));

        pageFinished(LIST_URL);
        assertEquals(3, dao.find("crm_lxr").size());
        assertEquals("姓名", dao.find("crm_lxr_view").get(0).get("crm_showfieldname1"));
        assertEquals("相关日程", dao.find("childata").get(0).get("crm_tablename"));
        // With a column and value, find returns only matching rows: the detail fields whose
        // tabname is crm_lxr.
        assertEquals(2, dao.find("xq_field", "tabname", "crm_lxr").size());

        // Finishing a detail page for id 2 caches that record into tongzhi2 and tongzhi3.
        pageFinished("http://cn01.crm-service.example/mobile/mdetail.jsp?mfs=crm_lxr&mid=2");
        assertEquals(3, dao.find("tongzhi2").size());
        assertEquals("李四", dao.find("tongzhi3").get(0).get("crm_surname"));
        // getApprovalInfo renders the cached record as h2 label and p value pairs.
        assertTrue(pin().getApprovalInfo("2").contains("<h2>手机</h2><p>13900000002</p>"));
    }

    @Test
    public void offlineMenuShowsTheCachedUserAndMenu() throws Exception {
        loginAndOpenMain();
        pageFinished(JUMP_URL);

        // Built without an intent, and so without an mUrl extra, this MainActivity loads the
        // bundled Menu.html.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/Menu.html", shadowOf(MainActivity.webview).getLastLoadedUrl());
        // Opening the asset fails if Menu.html is not packaged.
        offline.getAssets().open("Menu.html").close();
        // sayHello returns the cached userFullName from mUserInfo.
        assertEquals("王经理", pin().sayHello());
        String menu = pin().getMenuData();
        assertTrue(menu.contains("DataList.html?mtab=crm_lxr&mszid=11"));
        assertTrue(menu.contains("<span class=\"side_m_title\">最近</span>"));
        assertTrue(pin().getTongZhi().contains("联系人审批"));
    }

    @Test
    public void aRecordSavedOfflineIsShownAndEdited() throws Exception {
        loginAndOpenMain();
        pageFinished(JUMP_URL);
        pageFinished(LIST_URL);

        // The id "-1" asks for a blank form for a new record.
        assertTrue(pin().getxinjianData("crm_lxr", "-1").contains("<input name=crm_surname"));
        // baocun takes comma-separated name,value pairs. With "-1" it inserts and returns the new
        // id: 3 contacts were cached, so the new one is 4.
        int id = pin().baocun("crm_surname,赵六,crm_mobile,13900000009", "crm_lxr", "-1");
        assertEquals(4, id);
        assertTrue(pin().getxqData("4", "crm_lxr").contains("<h2>姓名</h2><p>赵六</p>"));
        assertTrue(pin().getxinjianData("crm_lxr", "4").contains("value=\"13900000009\""));

        // An existing id updates that row in place.
        pin().baocun("crm_surname,赵小六,crm_mobile,13900000009", "crm_lxr", "4");
        assertTrue(pin().getxqData("4", "crm_lxr").contains("<h2>姓名</h2><p>赵小六</p>"));

        // DataEdit.html encodes each name and value: a comma, quotes and markup are kept, and escaped when shown
        id = pin().baocun("crm_surname," + Uri.encode("\"赵\",<b>") + ",crm_mobile,13900000008", "crm_lxr", "-1");
        assertTrue(pin().getxqData(String.valueOf(id), "crm_lxr").contains("<p>&quot;赵&quot;,&lt;b&gt;</p>"));
        assertTrue(pin().getxinjianData("crm_lxr", String.valueOf(id)).contains("value=\"&quot;赵&quot;,&lt;b&gt;\""));
        assertTrue(pin().getxinjianData("crm_lxr", String.valueOf(id)).contains("value=\"13900000008\""));

        // the page calls delete on the WebView's bridge thread
        PinUtils bridge = pin();
        // Called off the main thread, the bridge posts its confirm dialog to the main looper.
        // Joining and then idling makes the dialog appear.
        Thread page = new Thread(() -> bridge.delete("crm_lxr", "4"));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否删除此条数据？", shadowOf(ask).getMessage().toString());
        // Confirming removes row 4, checked with a new TotalDao on MainActivity.mContext.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new TotalDao(MainActivity.mContext).find("crm_lxr", "id", "4").isEmpty());
    }

    @Test
    public void valuesWithTAndBlankValuesAreCachedAsTheyAre() throws Exception {
        // The row is added to the service's database before login: a name "Tom" and a mobile of a
        // single space.
        service.db().createStatement().execute("insert into crm_lxr (id, org_id, crm_surname, crm_mobile) values (4, 1, 'Tom', ' ')");
        MainActivity main = loginAndOpenMain();
        pageFinished(JUMP_URL);
        pageFinished(LIST_URL);
        Map<String, Object> tom = new TotalDao(main).find("crm_lxr", "id", "4").get(0);
        assertEquals("Tom", tom.get("crm_surname"));
        // The one-space mobile is cached as an empty string.
        assertEquals("", tom.get("crm_mobile"));

        pageFinished("http://cn01.crm-service.example/mobile/mdetail.jsp?mfs=crm_lxr&mid=4");
        assertEquals("Tom", new TotalDao(main).find("tongzhi3").get(0).get("crm_surname"));
    }

    @Test
    public void losingAndRegainingTheConnectionSwitchesPages() throws Exception {
        MainActivity main = loginAndOpenMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast reaches MainActivity's connectivity receiver once the looper is idled.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/Menu.html", shadowOf(MainActivity.webview).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(connected);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Back online, the jump page is loaded again.
        assertEquals(JUMP_URL, shadowOf(MainActivity.webview).getLastLoadedUrl());

        // reconnecting before any user info is stored keeps the page
        new TotalDao(main).deleteData("mUserInfo");
        MainActivity.webview.loadUrl("file:///android_asset/Menu.html");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/Menu.html", shadowOf(MainActivity.webview).getLastLoadedUrl());
    }

    @Test
    public void nothingToUploadShowsTheDialog() throws Exception {
        loginAndOpenMain();
        // With nothing saved offline, OtherActivity shows this dialog during setup.
        Robolectric.buildActivity(OtherActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("暂无其他数据同步", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theSelectedOfflineRecordIsUploadedOnceEvenAfterSelectAll() throws Exception {
        loginAndOpenMain();
        pageFinished(JUMP_URL);
        pageFinished(LIST_URL);
        pin().baocun("crm_surname,赵六,crm_mobile,13900000009", "crm_lxr", "-1");

        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        // Syncing with no row selected only shows a toast.
        other.findViewById(R.id.btnSync).performClick();
        waitForToast("还没有选中任何数据奥~");

        ListView list = (ListView) other.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // Selecting the row and then ticking select-all must still upload the record only once.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((CheckBox) other.findViewById(R.id.checkBox)).setChecked(true);
        other.findViewById(R.id.btnSync).performClick();
        waitForToast("同步成功~");
        Thread.sleep(300);

        try (ResultSet rs = service.db().createStatement().executeQuery(
                "select count(*), max(org_id) from crm_lxr where crm_surname = '赵六' and crm_mobile = '13900000009'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
            // The uploaded row is given org_id 1, the sample organisation's id, as on the row
            // inserted in the test above.
            assertEquals(1, rs.getInt(2));
        }
    }
}
