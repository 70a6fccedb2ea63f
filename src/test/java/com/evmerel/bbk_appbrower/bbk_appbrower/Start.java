package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crmservice.CrmService;
import devicestub.CalendarProvider;
import devicestub.ContactsProvider;
import devicestub.GeocoderShadow;
import devicestub.SmsService;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start here, with Robolectric as its host: `mvn -q test -Dtest=Start`.
 * Starts the CRM service stand-in (and points the HTTP proxy at it), registers the device
 * stand-ins, starts the SMTP server on 127.0.0.1:3025, then launches the manifest's
 * launcher activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class Start {

    @Test
    public void start() throws Exception {
        CrmService.start();
        ContactsProvider.register();
        CalendarProvider.register();
        SmsService.register();
        new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = TestSupport.start(launch);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
