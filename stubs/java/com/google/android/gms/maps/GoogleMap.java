// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps for support-library fragments is
// not served). It renders no tiles: its view is a plain surface that draws the markers it is
// given at their projected places, and a tap on it is reported to the map click listener with
// the tapped coordinates. Camera moves take effect at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Maps SDK, this map draws no tiles. It shows only markers, as their icons or as red
 * dots, on a flat background, and it keeps UI settings without acting on them.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener clickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * durationMs is ignored, and the camera jumps at once. A given callback's onFinish runs before
     * this returns, where the Maps SDK animates and reports later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update.position;
        view.invalidate();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding);
    }

    private class MapView extends View {

        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 236, 224));
            dot.setColor(Color.RED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            for (Marker marker : markers) {
                if (!marker.isVisible()) continue;
                Point p = projection.toScreenLocation(marker.getPosition());
                Drawable icon = marker.getIcon() == null ? null
                        : ContextCompat.getDrawable(getContext(), marker.getIcon().resourceId);
                if (icon == null) {
                    canvas.drawCircle(p.x, p.y, 12, dot);
                } else {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                    icon.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
                    icon.draw(canvas);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
                if (clickListener != null) {
                    clickListener.onMapClick(getProjection().fromScreenLocation(
                            new Point((int) event.getX(), (int) event.getY())));
                }
            }
            return true;
        }
    }
}
