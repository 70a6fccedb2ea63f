package com.evmerel.bbk_appbrower.bbk_appbrower;

import static com.evmerel.bbk_appbrower.bbk_appbrower.TestSupport.loginAndOpenMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Environment;
import android.os.Looper;

import com.evmerel.bbk_appbrower.utils.GeoHelper;

import devicestub.GeocoderShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class DownloadScanGeoTest extends ServiceTestBase {

    private static void download(String url) {
        shadowOf(MainActivity.webview).getDownloadListener().onDownloadStart(url, "", "", "image/png", 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedImageIsOpenedAndAnotherFileShownWhereItIs() throws Exception {
        MainActivity main = loginAndOpenMain();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        download("http://cn01.crm-service.example/mobile/download.jsp?file=/upload/a.png");

        assertArrayEquals(Files.readAllBytes(new File("stubs/service/files/upload/a.png").toPath()),
                Files.readAllBytes(new File(downloads, "a.png").toPath()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("下载成功，是否打开？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertEquals(new File(downloads, "a.png").getPath(), open.getData().getPath());

        download("http://cn01.crm-service.example/mobile/download.jsp?file=/upload/contract.txt");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该文件不是图片文件，请去往" + downloads + "打开", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFileTheServiceLacksEndsWithoutSuccess() throws Exception {
        loginAndOpenMain();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        download("http://cn01.crm-service.example/mobile/download.jsp?file=/upload/none.png");

        assertFalse(new File(downloads, "none.png").exists());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedCodeReachesTheService() throws Exception {
        MainActivity main = loginAndOpenMain();
        shadowOf(main).clickMenuItem(4);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-20261218"));
        shadowOf(Looper.getMainLooper()).idle();

        try (ResultSet rs = service.db().createStatement().executeQuery("select user_name, org_id from crm_scancode"
                + " where code = 'qr-20261218'")) {
            assertTrue(rs.next());
            assertEquals("admin", rs.getString(1));
            assertEquals(1, rs.getInt(2));
        }
    }

    @Test
    public void anAddressIsLookedUpOnTheDevicesGeocoder() throws Exception {
        Address address = GeoHelper.getGeoPointBystr(RuntimeEnvironment.getApplication(), "天安门");
        assertEquals(39.9087, address.getLatitude(), 1e-6);
        assertEquals(116.3975, address.getLongitude(), 1e-6);
        assertNull(GeoHelper.getGeoPointBystr(RuntimeEnvironment.getApplication(), "火星基地"));
    }
}
