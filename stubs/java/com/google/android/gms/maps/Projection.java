// Stand-in for com.google.android.gms.maps.Projection (Google Maps for support-library fragments is
// not served): converts between map coordinates and view pixels for one camera position, with the
// Web Mercator projection (the world is 256 * 2^zoom pixels wide) and the camera target at the
// centre of the view inside its padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final double worldSize, centreX, centreY, targetX, targetY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.width = width;
        this.height = height;
        worldSize = 256 * Math.pow(2, camera.zoom);
        centreX = (width + padding[0] - padding[2]) / 2.0;
        centreY = (height + padding[1] - padding[3]) / 2.0;
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + x(location.longitude) - targetX),
                (int) Math.round(centreY + y(location.latitude) - targetY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + point.x - centreX, y = targetY + point.y - centreY;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(lat, x / worldSize * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double y(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize;
    }
}
