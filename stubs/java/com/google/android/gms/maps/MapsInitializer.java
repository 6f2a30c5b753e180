/*
 * A plain stand-in for play-services-maps (the map renderer, which needs Google Play services and is
 * not rebuilt): the stand-in needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
