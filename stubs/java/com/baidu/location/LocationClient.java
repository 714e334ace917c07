// Stand-in for the Baidu location SDK's LocationClient. Baidu's location server is not here:
// requestLocation hands on to Android's LocationManager. The last known GPS fix (type 61, only
// when the option opens GPS) or else network fix (type 161) becomes a BDLocation, with city and
// address from Android's Geocoder where it answers and the option asks for them ("all"); no fix
// gives type 62. The result reaches the listeners on the main thread, only while the client is
// started.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_NO_FIX = 62;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int type = TYPE_GPS;
        Location fix = null;
        if (option.openGps) {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (fix == null) {
            type = TYPE_NETWORK;
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            return new BDLocation(TYPE_NO_FIX, 0, 0, null, null);
        }

        String city = null;
        String addr = null;
        if ("all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    city = address.getLocality();
                    addr = address.getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), city, addr);
    }
}
