package com.evmerel.bbk_appbrower.bbk_appbrower;

import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.openFromMenu;
import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evmerel.bbk_appbrower.utils.ContactHelper;
import com.evmerel.bbk_appbrower.utils.PhoneBookEntity;

import crmservice.CrmService;

import devicestub.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ServiceTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE};

    @Before
    public void setUp() {
        ContactsProvider.register();
    }

    private static void phoneHas(String name, String number, String email, String address) {
        HashMap<String, String> contact = new HashMap<String, String>();
        contact.put("n", name);
        contact.put("p", number);
        contact.put("e", email);
        contact.put("a", address);
        ContactHelper.getInstance().AddContact(RuntimeEnvironment.getApplication(), contact, "n", "p", "a", "e");
    }

    private static ContacatsActivity open(int position) throws Exception {
        return (ContacatsActivity) openFromMenu(1, position);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteContactsAreFilteredSearchedAndCopiedToThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        phoneHas("张三", "13900000001", "", "");
        ContacatsActivity activity = open(1);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).startsWith("王五  13900000003"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("李", true);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四  13900000002\nli@crm.example\n上海路2号", rowText(list, 0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        List<PhoneBookEntity> copied = ContactHelper.getInstance().getContactByNameOrNumber(activity, "李四");
        assertEquals(1, copied.size());
        assertEquals("13900000002", copied.get(0).mobileNo);
        assertEquals("li@crm.example", copied.get(0).Email);
        assertEquals("上海路2号", copied.get(0).Address);
    }

    @Test
    public void localContactsTheServiceLacksAreUploadedWithEmailAndAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        phoneHas("张三", "13900000001", "zhang@crm.example", "北京路1号");
        phoneHas("赵六", "13900000009", "zhao@crm.example", "广州路9号");
        ContacatsActivity activity = open(0);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        try (ResultSet rs = service.db().createStatement().executeQuery(
                "select crm_mobile, crm_email, crm_street from crm_lxr where crm_surname = '赵六'")) {
            assertTrue(rs.next());
            assertEquals("13900000009", rs.getString(1));
            assertEquals("zhao@crm.example", rs.getString(2));
            assertEquals("广州路9号", rs.getString(3));
        }
    }

    @Test
    public void afterPermissionIsGrantedRowsCanBeTickedAndMessagedOrMailed() throws Exception {
        ContacatsActivity activity = open(1);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(0, list.getCount());
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_message);
        assertEquals("还没有选中任何联系人", ShadowToast.getTextOfLatestToast());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(activity).clickMenuItem(R.id.action_message);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendsmsActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("13900000002", sms.getStringExtra("number"));
        shadowOf(activity).clickMenuItem(R.id.action_mail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendemailActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("li@crm.example", mail.getStringExtra("toAddress"));

        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox)).isChecked());
        }
    }

    @Test
    public void withoutTheServiceBothListsStillOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        phoneHas("赵六", "13900000009", "", "");
        MainActivity main = TestSupport.loginAndOpenMain();
        shadowOf(main).clickMenuItem(1);
        Activity select = TestSupport.startNext(main);
        ListView rows = (ListView) select.findViewById(R.id.listview);
        service.stop();

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ListView list = (ListView) TestSupport.startNext(select).findViewById(R.id.listview);
        assertEquals("赵六  13900000009", rowText(list, 0));

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ContacatsActivity download = (ContacatsActivity) TestSupport.startNext(select);
        ((CheckBox) download.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals(0, ((ListView) download.findViewById(R.id.listview)).getCount());
        service = CrmService.start();
    }

    @Test
    public void aDeniedPermissionShowsTheHelpersDialog() throws Exception {
        ContacatsActivity activity = open(1);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("当前缺少必要权限"));
    }
}
