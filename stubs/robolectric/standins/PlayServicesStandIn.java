// Stand-in for Google Play services' availability and the Google Maps renderer, neither of which can be had under
// Robolectric (the app's host here). Registered for every run in src/test/resources/robolectric.properties, so the
// start command and the tests run through it: Play services report themselves present, a SupportMapFragment shows an
// empty view and hands its map over at once, and the map keeps the markers, the camera and the listeners the app sets
// (nothing is drawn). Members are the ones the app calls.
package standins;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera updates from the shadowed factory methods are stored by identity in MOVES, and the map's
 * moveCamera looks them up to set its target and zoom.
 */
public final class PlayServicesStandIn {
    private PlayServicesStandIn() {
    }

    /** Play services present on the device. */
    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class ShadowPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Always reports success without checking the device, unlike the real check, which can
            // report services missing or out of date.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The map fragment: an empty view, and a map handed over at once. */
    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class ShadowMapFragment {
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // The callback runs at once, inside this call, unlike the library, which calls it
            // later on the main thread once the map is ready.
            callback.onMapReady(new GoogleMap(service(IGoogleMapDelegate.class)));
        }
    }

    /** The map: keeps the markers, the camera and the marker and map listeners the screen sets. */
    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class ShadowMap {
        public final List<Marker> markers = new ArrayList<>();
        public GoogleMap.OnMarkerClickListener click;
        public GoogleMap.OnMapClickListener mapClick;
        public LatLng target = new LatLng(0, 0);
        public float zoom = 2;

        @Implementation
        protected UiSettings getUiSettings() {
            return create(UiSettings.class);
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = create(Marker.class);
            ((ShadowMarker) Shadow.extract(marker)).position = options.getPosition();
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Circle addCircle(CircleOptions options) {
            return create(Circle.class);
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            click = listener;
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
            mapClick = listener;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            // An update not made by these factory methods is not found here, so it leaves the
            // camera unchanged.
            for (Object to : ShadowCameraUpdates.MOVES.getOrDefault(update, new Object[0])) {
                if (to instanceof LatLng) {
                    target = (LatLng) to;
                } else if (to instanceof Float) {
                    zoom = (Float) to;
                } else if (to instanceof float[]) {
                    zoom += ((float[]) to)[0];
                }
            }
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            moveCamera(update);
        }

        @Implementation
        protected void clear() {
            // Drops only the markers and keeps the listeners, unlike the library's clear, which
            // also removes circles and other overlays.
            markers.clear();
        }

        @Implementation
        protected float getMaxZoomLevel() {
            return 21;
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            // Tilt and bearing are always zero here.
            return new CameraPosition(target, zoom, 0, 0);
        }

        /**
         * Does nothing, where the library throws SecurityException if location permission is
         * missing.
         */
        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
        }
    }

    @Implements(value = Marker.class, isInAndroidSdk = false)
    public static class ShadowMarker {
        Object tag;
        LatLng position;

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }
    }

    /** Camera moves, remembered by the map's moveCamera. */
    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class ShadowCameraUpdates {
        static final Map<CameraUpdate, Object[]> MOVES = new IdentityHashMap<>();

        @Implementation
        protected static CameraUpdate newLatLng(LatLng to) {
            return move(to);
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng to, float zoom) {
            return move(to, zoom);
        }

        @Implementation
        protected static CameraUpdate zoomTo(float zoom) {
            return move(zoom);
        }

        /** A zoom by the amount: kept as a one-element array. */
        @Implementation
        protected static CameraUpdate zoomBy(float amount) {
            return move((Object) new float[]{amount});
        }

        private static CameraUpdate move(Object... to) {
            CameraUpdate update = create(CameraUpdate.class);
            MOVES.put(update, to);
            return update;
        }
    }

    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class ShadowBitmapDescriptors {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            return new BitmapDescriptor(ObjectWrapper.wrap(image));
        }
    }

    /** An object of the map library made over a service that answers nothing. */
    private static <T> T create(Class<T> type) {
        try {
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInterface()) {
                    c.setAccessible(true);
                    return type.cast(c.newInstance(service(c.getParameterTypes()[0])));
                }
            }
            throw new IllegalStateException("No delegate constructor in " + type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every call on the proxy returns false, zero or null, so library objects built over it do
     * nothing.
     */
    private static <T> T service(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return Boolean.FALSE;
            }
            return r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : r == double.class ? (Object) 0d : r == long.class ? (Object) 0L : null;
        }));
    }
}
