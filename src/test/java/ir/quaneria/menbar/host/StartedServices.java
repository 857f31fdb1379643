/*
 * Robolectric shadow of ContextImpl that also queues every intent passed to startService. Host
 * takes the intents off this queue one at a time, in the order they came, and hands each to the
 * matching service's onStartCommand. The queue is static and guarded by its own lock.
 */
package ir.quaneria.menbar.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the intents given to startService, apart from those of bindService, which Robolectric
 * records in the same list.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StartedServices extends ShadowContextImpl {

    private static final List<Intent> sStarted = new ArrayList<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        synchronized (sStarted) {
            sStarted.add(service);
        }
        // The super call keeps Robolectric's own record of the started service as it was.
        return super.startService(service);
    }

    /**
     * Robolectric runs this resetter between tests, so no test sees intents queued by the one
     * before.
     */
    @Resetter
    public static void reset() {
        synchronized (sStarted) {
            sStarted.clear();
        }
    }

    /**
     * Takes from the front, so intents are delivered first in, first out; returns null once the
     * queue is empty.
     */
    static Intent next() {
        synchronized (sStarted) {
            return sStarted.isEmpty() ? null : sStarted.remove(0);
        }
    }
}
