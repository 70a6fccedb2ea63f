// Stand-in for the phone's geocoder: Robolectric's own Geocoder shadow can't answer the synchronous
// getFromLocationName(String, int) (the call goes past it), so this shadow answers it from a small
// table of places, each name that holds the asked words being a match. Registered with
// @Config(shadows = GeocoderShadow.class).
package devicestub;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderShadow {
    private static final Object[][] PLACES = {
            {"北京市东城区天安门", 39.9087, 116.3975},
            {"上海市黄浦区外滩", 31.2400, 121.4900},
            {"广州市海珠区广州塔", 23.1066, 113.3245},
    };

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Object[] place : PLACES) {
            if (found.size() < maxResults && ((String) place[0]).contains(locationName)) {
                Address address = new Address(Locale.CHINA);
                address.setAddressLine(0, (String) place[0]);
                address.setLatitude((Double) place[1]);
                address.setLongitude((Double) place[2]);
                found.add(address);
            }
        }
        return found;
    }
}
