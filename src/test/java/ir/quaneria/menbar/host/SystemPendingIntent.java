package ir.quaneria.menbar.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Robolectric's PendingIntent, keeping a copy of the intent it is given, as the system does; the
 * caller may change its own intent afterwards.
 */
@Implements(PendingIntent.class)
public class SystemPendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
}
