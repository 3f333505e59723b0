// Stand-in for Google Maps (a renderer in Play services, absent here): only what the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    /**
     * Works before any map initialization, unlike the real factory, which throws when Maps has not
     * been initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
