// Stand-in for the phone's SMS service ("isms"), which Robolectric lacks: SmsManager.divideMessage
// asks it for the SMS subscription and whether SMS goes over IMS, and this one answers as a plain
// phone with one subscription. Sending is left to Robolectric's
// SmsManager shadow, which records what is sent.
package devicestub;

import android.os.Binder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

public final class SmsService {
    private static final int SUBSCRIPTION = 1;

    private SmsService() {
    }

    public static void register() {
        Binder binder = new Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPreferredSmsSubscription":
                            return SUBSCRIPTION;
                        case "isImsSmsSupportedForSubscriber":
                            return false; // a plain phone: no SMS over IMS
                        case "asBinder":
                            return binder;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }
}
