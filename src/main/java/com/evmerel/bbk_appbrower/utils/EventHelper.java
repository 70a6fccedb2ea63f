/*
 * Moves string maps keyed crm_subject, crm_description, crm_position, crm_date, crm_time and
 * crm_xsqijian to and from the Android calendar provider. AddEvent turns such a map into an event
 * with a start, an end and a reminder, inside a calendar named yy that initCalendars creates on
 * first use. GetEvents reads every event back into maps with the same keys, rebuilding date, time
 * and an HH:mm:ss length through the string helpers. Dates travel as yyyy-MM-dd HH:mm:ss text in
 * the device's default time zone, and the single instance holds no state.
 */
package com.evmerel.bbk_appbrower.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class EventHelper {
    private static final String TAG = "EventHelper";
    /**
     * Content URIs of the provider's calendars, events and reminders tables, used by AddEvent.
     */
    private static String calanderURL = "content://com.android.calendar/calendars";
    private static String calanderEventURL = "content://com.android.calendar/events";
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";


    private EventHelper() {
    }

    private static class InstanceHolder {
        private static final EventHelper INSTANCE = new EventHelper();
    }

    public static EventHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Drops a literal " 00:00:00" so that both a date-time value and a bare date combine with
     * timestr. A crm_date of yyyy-MM-dd 00:00:00 and a crm_time of 14:30:00 parse as 14:30 on that
     * day. An empty date gives the current moment, and an unparseable result gives null.
     */
    private java.util.Date mGetDate(final String Datestr, final String timestr) {
        if (Datestr.length() > 0) {
            String DateTimestr = Datestr.replace(" 00:00:00", "");
            return stringToDate(DateTimestr + " " + timestr, "yyyy-MM-dd HH:mm:ss");
        } else {
            return new Date();
        }
    }

    /**
     * Returns the text before the first space, which is the date half of yyyy-MM-dd HH:mm:ss.
     */
    private String mGetDateStr(final String datestr) {
        if (datestr.length() > 0) {
            return datestr.split(" ")[0];
        } else {
            return "";
        }
    }

    /**
     * Returns the text after the first space, or an empty string when there is none.
     */
    private String mGetTimeStr(final String timestr) {
        if (timestr.length() > 0) {
            String[] timestrs = timestr.split(" ");
            if (timestrs.length > 1) {
                return timestrs[1];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Zero-pads single digits only, so 7 gives 07 and 125 stays 125.
     */
    private String mpadlef(long value) {
        if (value > 9) {
            return Long.toString(value);
        } else {
            return "0" + Long.toString(value);
        }
    }

    /**
     * Formats end minus star as hours:minutes:seconds with the hours uncapped. A gap of 90,061,000
     * ms gives 25 h, 1 min and 1 s, so the result is 25:01:01. If either string fails to parse,
     * the result is 01:00:00.
     */
    private String mGetDiff(final String end, final String star) {
        long hours = 1, minutes = 0, seconds = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date begin = sdf.parse(star);
            java.util.Date date = sdf.parse(end);
            long time1 = begin.getTime();
            long time2 = date.getTime();

            long diff = time2 - time1;//这样得到的差值是毫秒级别

            hours = diff / (1000 * 60 * 60);//整天也算进小时里，如 25:00:00
            minutes = (diff / (1000 * 60)) - hours * 60;
            long l1 = diff / 1000;
            seconds = l1 - (hours * 60 * 60) - (minutes * 60);
            String rehourstr = mpadlef(hours);
            String reminstr = mpadlef(minutes);
            String resecstr = mpadlef(seconds);
            return rehourstr + ":" + reminstr + ":" + resecstr;
        } catch (Exception ex) {
            return "01:00:00";
        }
    }

    /**
     * Returns any value with at least three colon-separated parts unchanged. An empty value, or
     * one like 1:30, falls back to one hour.
     */
    private String mGetDur(final String crm_xsqijian) {
        if (crm_xsqijian.length() == 0) {
            return "01:00:00";
        } else {
            String[] xsqijians = crm_xsqijian.split(":");
            if (xsqijians.length < 3) {
                return "01:00:00";
            }
        }
        return crm_xsqijian;
    }

    /**
     * Builds one event from netdatas. The start comes from crm_date and crm_time, the end is the
     * start plus crm_xsqijian, and a reminder row is added for it.
     */
    public void AddEvent(final Context context, final HashMap<String, String> netdatas) {
        String _Duration = mGetDur(netdatas.get("crm_xsqijian"));

        Date _date = mGetDate(netdatas.get("crm_date"), netdatas.get("crm_time"));
        String[] duration = _Duration.split(":");
        ContentResolver cr = context.getContentResolver();
        //本应用的日历只建一次，以后的事件都加到这个日历里
        String[] calendarName = new String[]{"yy"};
        // Looks up the calendar with NAME = yy. When none exists, the cursor is closed, the
        // calendar is created and the query runs again so that its _id can be read.
        Cursor caleder = cr.query(Uri.parse(calanderURL), null, CalendarContract.Calendars.NAME + "=?", calendarName, null);
        if (caleder.getCount() == 0) {
            caleder.close();
            initCalendars(context, netdatas);
            caleder = cr.query(Uri.parse(calanderURL), null, CalendarContract.Calendars.NAME + "=?", calendarName, null);
        }
        if (caleder.getCount() > 0) {
            // If several yy calendars exist, the last row returned is used.
            caleder.moveToLast();
            String calendarId = caleder.getString(caleder.getColumnIndex("_id"));
            ContentValues event = new ContentValues();
            event.put("title", netdatas.get("crm_subject"));
            event.put("description", netdatas.get("crm_description"));
            event.put("calendar_id", calendarId); //插入账户的id
            event.put("eventLocation", netdatas.get("crm_position"));
            //计算开始和结束的毫秒


            Calendar c = Calendar.getInstance();
            c.setTime(_date);
            //得到毫秒数
            long starttime = c.getTime().getTime();
            // Each part of the duration is added as its own field, so 01:30:00 puts the end
            // 5,400,000 ms after the start.
            c.add(Calendar.HOUR, Integer.parseInt(duration[0]));
            c.add(Calendar.MINUTE, Integer.parseInt(duration[1]));
            c.add(Calendar.SECOND, Integer.parseInt(duration[2]));
            long endtime = c.getTime().getTime();
            event.put("dtstart", starttime);
            event.put("dtend", endtime);
            event.put("hasAlarm", 1);
            event.put("eventTimezone", "Asia/Shanghai");
            // The provider returns the new row's URI, whose last segment is the event id that the
            // reminder row must reference.
            Uri newEvent = cr.insert(Uri.parse(calanderEventURL), event);
            long id = Long.parseLong(newEvent.getLastPathSegment());

            // 提前10分钟提醒
            ContentValues values = new ContentValues();
            values.put("event_id", id);
            values.put("minutes", 10);
            cr.insert(Uri.parse(calanderRemiderURL), values);
        }
        caleder.close();
    }

    /**
     * Creates the yy calendar for the account named in crm_subject. The provider only accepts
     * inserted calendars from sync adapters, so the URI carries CALLER_IS_SYNCADAPTER along with
     * the same account name and type as the values.
     */
    private void initCalendars(Context context, HashMap<String, String> netdatas) {

        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "yy");
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, netdatas.get("crm_subject"));
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "mytt");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, netdatas.get("crm_subject"));
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);


        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, netdatas.get("crm_subject"))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                .build();
        context.getContentResolver().insert(calendarUri, value);
    }

    /**
     * Returns every event when findName is empty. Otherwise it keeps only events whose title or
     * description contains findName, case-sensitively. Each map's calendar_id holds the event
     * row's own _id.
     */
    public List<HashMap<String, String>> GetEvents(final Context context, final String findName) {
        boolean isfind = false;
        if (findName.length() > 0) {
            isfind = true;
        }
        final String calanderEventURLs;
        // API level 8 and above use the com.android.calendar authority, while older releases use
        // calendar.
        int build_sdk = Integer.parseInt(Build.VERSION.SDK);
        if (build_sdk >= Build.VERSION_CODES.FROYO) {
            calanderEventURLs = "content://com.android.calendar/events";

        } else {
            calanderEventURLs = "content://calendar/events";

        }
        List<HashMap<String, String>> datas = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor caleder = cr.query(Uri.parse(calanderEventURLs), null, null, null, null);

        if (caleder.moveToFirst()) {
            do {
                HashMap<String, String> tdatas = new HashMap<>();
                String calendarId = caleder.getString(caleder.getColumnIndex("_id")); //获取日程ID
                String description = caleder.getString(caleder.getColumnIndex("description"));//获取日程内容
                String title = caleder.getString(caleder.getColumnIndex("title"));//获取标题
                String position = caleder.getString(caleder.getColumnIndex("eventLocation"));//获取地点
                String sdate = caleder.getString(caleder.getColumnIndex("dtstart"));
                String edate = caleder.getString(caleder.getColumnIndex("dtend"));
                long fsdate = Long.parseLong(sdate);
                //重复的日程没有结束时间，只有时长
                long dfsdate = edate != null ? Long.parseLong(edate)
                        : fsdate + durationMillis(caleder.getString(caleder.getColumnIndex("duration")));
                String CalDateStr = timeStamp2Date(fsdate);
                String CalNowStr = timeStamp2Date(dfsdate);
                // The length is rebuilt from the formatted start and end, giving the HH:mm:ss form
                // that AddEvent accepts back.
                String duration = mGetDiff(CalNowStr, CalDateStr);

                tdatas.put("calendar_id", calendarId);
                tdatas.put("crm_subject", title);
                tdatas.put("crm_description", description);
                tdatas.put("crm_position", position);
                tdatas.put("crm_date", mGetDateStr(CalDateStr));
                tdatas.put("crm_time", mGetTimeStr(CalDateStr));
                tdatas.put("crm_xsqijian", duration);
                if (isfind == false) {
                    datas.add(tdatas);
                } else if (isfind && ((title != null && title.contains(findName))
                        || (description != null && description.contains(findName)))) {
                    datas.add(tdatas);
                }

            } while (caleder.moveToNext());

        }
        caleder.close();
        return datas;
    }

    //日历的时长（RFC 5545），如 P3600S、PT1H30M、P1D、P1W，换算成毫秒
    private static long durationMillis(final String duration) {
        // Sums number-unit pairs, reading S, M, H, D and W as seconds, minutes, hours, days and
        // weeks and skipping P and T. P1DT2H gives 86,400 + 7,200 = 93,600 s, returned as
        // 93,600,000 ms. A null duration is read as the text null and gives 0.
        long total = 0, number = 0;
        for (char ch : String.valueOf(duration).toCharArray()) {
            int unit = "SMHDW".indexOf(ch);
            if (Character.isDigit(ch)) {
                number = number * 10 + (ch - '0');
            } else if (unit >= 0) {
                total += number * new long[]{1, 60, 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60}[unit];
                number = 0;
            }
        }
        return total * 1000;
    }

    /**
     * Returns null instead of throwing when dateStr does not match formatStr.
     */
    public static java.util.Date stringToDate(final String dateStr, final String formatStr) {
        java.util.Date res = null;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
            res = sdf.parse(dateStr);
        } catch (final Exception e) {
        }
        return res;
    }

    /**
     * Formats in the device's default time zone.
     */
    private static String timeStamp2Date(final long date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(date));
    }
}
