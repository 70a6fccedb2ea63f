package com.evmerel.bbk_appbrower.bbk_appbrower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.evmerel.bbk_appbrower.utils.MailSenderInfo;
import com.evmerel.bbk_appbrower.utils.SimpleMailSender;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import devicestub.SmsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailAndSmsTest extends ServiceTestBase {
    private GreenMail smtp;

    @Before
    public void setUp() {
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    @Test
    public void mailGoesOutThroughTheChosenAccountWithWhatWasTyped() throws Exception {
        // The sample organisation has a mail account, so the spinner has an entry and sending is
        // enabled.
        TestSupport.loginAndOpenMain();
        // The toAddress extra becomes the recipient checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendemailActivity.class).putExtra("toAddress", "li@crm.example");
        SendemailActivity activity = Robolectric.buildActivity(SendemailActivity.class, intent).setup().get();
        assertEquals("公司邮箱", ((Spinner) activity.findViewById(R.id.emailsettingfield)).getSelectedItem());
        assertTrue(activity.findViewById(R.id.submitbt).isEnabled());

        ((EditText) activity.findViewById(R.id.subjectfield)).setText("报价单");
        ((EditText) activity.findViewById(R.id.contentfield)).setText("请查收本月报价");
        activity.findViewById(R.id.submitbt).performClick();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("报价单", mail.getSubject());
        assertEquals("请查收本月报价", mail.getContent());
        // The sender comes from the selected account, not from anything typed.
        assertEquals("sales@crm.example", mail.getFrom()[0].toString());
        assertEquals("li@crm.example", mail.getAllRecipients()[0].toString());

        // With the server stopped, the second send is reported by a failure toast rather than an
        // exception.
        smtp.stop();
        activity.findViewById(R.id.submitbt).performClick();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrganisationWithoutMailAccountsGetsTheScreenWithSendingOff() throws Exception {
        // This organisation has no mail accounts, so the spinner is empty and the submit button
        // stays disabled.
        TestSupport.login("北方分部", "north", "secret456", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendemailActivity.class).putExtra("toAddress", "li@crm.example");
        SendemailActivity activity = Robolectric.buildActivity(SendemailActivity.class, intent).setup().get();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.emailsettingfield)).getCount());
        assertFalse(activity.findViewById(R.id.submitbt).isEnabled());
    }

    @Test
    public void htmlMailAndMailWithAnAttachmentArriveAsSuch() throws Exception {
        // Built by hand with no login or activity; sendHtmlMail is static while
        // sendTextAndFileMail needs an instance.
        MailSenderInfo info = new MailSenderInfo();
        info.setMailServerHost("127.0.0.1");
        info.setMailServerPort("3025");
        info.setFromAddress("sales@crm.example");
        info.setToAddress("li@crm.example");
        info.setSubject("月报");
        info.setContent("<b>本月</b>销售");
        assertTrue(SimpleMailSender.sendHtmlMail(info));
        File file = File.createTempFile("report", ".txt");
        Files.write(file.toPath(), "合计 100".getBytes("UTF-8"));
        assertTrue(new SimpleMailSender().sendTextAndFileMail(info, new String[]{file.getPath()}));

        MimeMessage[] received = smtp.getReceivedMessages();
        // The HTML mail arrives as a multipart whose first part is text/html.
        Multipart html = (Multipart) received[0].getContent();
        assertTrue(html.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("<b>本月</b>销售", html.getBodyPart(0).getContent());
        Multipart withFile = (Multipart) received[1].getContent();
        // The first part is the text body and the second is the file, named after the temp file.
        assertEquals(2, withFile.getCount());
        assertEquals(file.getName(), withFile.getBodyPart(1).getFileName());
        assertEquals("合计 100", withFile.getBodyPart(1).getContent());
    }

    @Test
    public void smsIsSentToTheNumberOnceGrantedAndNotWhenEmpty() throws Exception {
        // The device SMS service is registered before the activity is built.
        SmsService.register();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendsmsActivity.class).putExtra("number", "13900000002");
        SendsmsActivity activity = Robolectric.buildActivity(SendsmsActivity.class, intent).setup().get();
        // Sending stays disabled until both permissions are granted.
        assertFalse(activity.findViewById(R.id.submitbt).isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        // The permissions are granted on the shadow first and then reported with request code 1,
        // as the system would after the user accepts.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.findViewById(R.id.submitbt).isEnabled());

        ((EditText) activity.findViewById(R.id.contentfield)).setText("  ");
        // Content of only spaces counts as empty.
        activity.findViewById(R.id.submitbt).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.contentfield)).setText("明天上午拜访");
        activity.findViewById(R.id.submitbt).performClick();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The shadow keeps the last sent text's number and body.
        assertEquals("13900000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("明天上午拜访", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }
}
