/*
 * Checks that ResponseBuffer holds back the success and failure events posted while it is saving,
 * and posts them again in arrival order when stopAndProcess is called. The test subscribes itself
 * to the bus and records the request id of each event it receives.
 */
package ir.quaneria.menbar;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import ir.quaneria.menbar.network.VolleyRequestFailed;
import ir.quaneria.menbar.network.VolleyRequestSuccess;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResponseBufferTest {

    private final List<Integer> mReceived = new ArrayList<>();

    @Subscribe
    public void onSuccess(VolleyRequestSuccess<?> event) {
        mReceived.add(event.requestId);
    }

    @Subscribe
    public void onFailure(VolleyRequestFailed event) {
        mReceived.add(event.requestId);
    }

    @Test
    public void responsesPostedWhileSavingArePostedAgainInOrder() {
        // ThreadEnforcer.ANY lets the test post from the JUnit thread instead of Android's main
        // thread.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        ResponseBuffer buffer = new ResponseBuffer(bus);
        // Stopping before any saving has started has nothing to post.
        buffer.stopAndProcess();

        buffer.startSaving();
        bus.post(new VolleyRequestSuccess<>(1, "a"));
        bus.post(new VolleyRequestFailed(2, new VolleyError()));
        // The test registers only after both posts, so the ids it records can come only from the
        // buffer's replay.
        bus.register(this);
        buffer.stopAndProcess();
        assertEquals(Arrays.asList(1, 2), mReceived);

        // Saving is off after stopAndProcess, so this event reaches the test once, directly, and
        // the next stopAndProcess adds no copy of it.
        bus.post(new VolleyRequestSuccess<>(3, "b"));
        buffer.stopAndProcess();
        assertEquals(Arrays.asList(1, 2, 3), mReceived);
    }
}
