package ir.quaneria.menbar;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ir.quaneria.menbar.network.VolleyRequestFailed;
import ir.quaneria.menbar.network.VolleyRequestSuccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the responses that arrive while a screen is paused, and posts them again once it is back.
 */
public class ResponseBuffer {

    private final Bus mEventBus;
    private final List<Object> mSaved = new ArrayList<>();
    private boolean mSaving = false;

    public ResponseBuffer(Bus eventBus) {
        mEventBus = eventBus;
        mEventBus.register(this);
    }

    public void startSaving() {
        mSaving = true;
    }

    /**
     * Stops saving, then posts the saved events in the order they came.
     */
    public void stopAndProcess() {
        mSaving = false;
        List<Object> saved = new ArrayList<>(mSaved);
        mSaved.clear();
        for (Object event : saved) {
            mEventBus.post(event);
        }
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestSuccess<?> message) {
        if (mSaving) mSaved.add(message);
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestFailed message) {
        if (mSaving) mSaved.add(message);
    }
}
