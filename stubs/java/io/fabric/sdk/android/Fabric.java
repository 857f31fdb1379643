/*
 * Stand-in for Fabric (a crash-report and analytics service that no registry serves): with() does
 * nothing, so the app runs without the service.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
