package com.sysaren.linkme.lib.location;

import android.content.Context;
import android.location.LocationManager;

import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.stubs.AppContext;

/**
 * Stand-in for the host's location library (lib.location): the device's newest last known
 * location over the enabled providers, or null (no fix, no context or no permission).
 */
public interface ILibLocationContract {

    Location getCurrentLocation();

    class Factory {
        private static final ILibLocationContract INSTANCE = new ILibLocationContract() {
            @Override
            public Location getCurrentLocation() {
                Context context = AppContext.get();
                if (context == null) {
                    return null;
                }
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    return null;
                }
                android.location.Location best = null;
                try {
                    for (String provider : manager.getProviders(true)) {
                        android.location.Location last = manager.getLastKnownLocation(provider);
                        if (last != null && (best == null || last.getTime() > best.getTime())) {
                            best = last;
                        }
                    }
                } catch (SecurityException e) {
                    return null;
                }
                return best == null ? null : new Location(best.getLatitude(), best.getLongitude());
            }
        };

        public static ILibLocationContract getInstance() {
            return INSTANCE;
        }
    }
}
