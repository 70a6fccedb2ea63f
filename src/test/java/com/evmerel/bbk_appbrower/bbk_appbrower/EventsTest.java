package com.evmerel.bbk_appbrower.bbk_appbrower;

import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.openFromMenu;
import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evmerel.bbk_appbrower.utils.EventHelper;

import crmservice.CrmService;

import devicestub.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends ServiceTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    @Before
    public void setUp() {
        CalendarProvider.register();
    }

    private static EventActivity open(int position) throws Exception {
        return (EventActivity) openFromMenu(2, position);
    }

    private static void tick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void serviceEventsAreSearchedAndEachTickedOneAddedToThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        EventActivity activity = open(1);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("还没有选中任何数据哦~", ShadowToast.getTextOfLatestToast());

        tick(list, 0);
        tick(list, 1);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("同步成功~", ShadowToast.getTextOfLatestToast());
        List<HashMap<String, String>> phone = EventHelper.getInstance().GetEvents(activity, "");
        assertEquals(2, phone.size());
        HashMap<String, String> visit = phone.get(0).get("crm_subject").equals("拜访客户") ? phone.get(0) : phone.get(1);
        assertEquals("2026-12-21", visit.get("crm_date"));
        assertEquals("09:30:00", visit.get("crm_time"));
        assertEquals("01:30:00", visit.get("crm_xsqijian"));
        try (Cursor reminders = activity.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"),
                null, "minutes = 10", null, null)) {
            assertEquals(2, reminders.getCount());
        }
        try (Cursor calendars = activity.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                null, null, null, null)) {
            assertEquals(1, calendars.getCount());
        }

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("合同", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("拜访客户\n2026-12-21 00:00:00 09:30:00\n带上合同", rowText(list, 0));
    }

    @Test
    public void phoneEventsAreSearchedAndUploadedToTheService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        HashMap<String, String> event = new HashMap<String, String>();
        event.put("crm_subject", "客户回访");
        event.put("crm_description", "电话回访");
        event.put("crm_position", "办公室");
        event.put("crm_date", "2026-12-25");
        event.put("crm_time", "10:00:00");
        event.put("crm_xsqijian", "25:30:00");
        EventHelper.getInstance().AddEvent(RuntimeEnvironment.getApplication(), event);
        // a recurring event keeps a duration and no end, and this one has no description
        ContentValues weekly = new ContentValues();
        weekly.put("title", "周例会");
        weekly.put("calendar_id", 1);
        weekly.put("dtstart", new GregorianCalendar(2026, Calendar.DECEMBER, 28, 9, 0).getTimeInMillis());
        weekly.put("duration", "PT1H30M");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), weekly);
        EventActivity activity = open(0);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        List<HashMap<String, String>> phone = EventHelper.getInstance().GetEvents(activity, "");
        assertEquals("01:30:00", (phone.get(0).get("crm_subject").equals("周例会") ? phone.get(0) : phone.get(1)).get("crm_xsqijian"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("回访", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        tick(list, 0);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        TestSupport.waitForToast("同步成功~");
        try (ResultSet rs = service.db().createStatement().executeQuery("select crm_description, crm_position,"
                + " crm_date, crm_time, crm_xsqijian from crm_event where crm_subject = '客户回访'")) {
            assertTrue(rs.next());
            assertEquals("电话回访", rs.getString(1));
            assertEquals("办公室", rs.getString(2));
            assertEquals("2026-12-25 00:00:00", rs.getString(3));
            assertEquals("10:00:00", rs.getString(4));
            assertEquals("25:30:00", rs.getString(5));
        }

        service.stop();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        TestSupport.waitForToast("同步失败~");
        service = CrmService.start();
    }

    @Test
    public void afterPermissionIsGrantedTheToolbarIsThere() throws Exception {
        EventActivity activity = open(1);
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("还没有选中任何数据哦~", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("事件管理", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
