package ir.quaneria.menbar;

import android.app.Application;
import android.os.Environment;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.otto.Bus;

import java.io.File;

/**
 * The application: one event bus, one Volley queue and one response buffer for every screen, and
 * the folders that downloads are written to.
 */
public class Menbar extends Application {

    private static Menbar sInstance;

    private Bus mEventBus;
    private RequestQueue mRequestQueue;
    private ResponseBuffer mResponseBuffer;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);
        FileDownloader.setup(this);
        mEventBus = new Bus();
        mRequestQueue = Volley.newRequestQueue(this);
        mResponseBuffer = new ResponseBuffer(mEventBus);
    }

    public static Menbar getInstance() {
        return sInstance;
    }

    public Bus getEventBus() {
        return mEventBus;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public ResponseBuffer getResponseBuffer() {
        return mResponseBuffer;
    }

    /**
     * Finished downloads live here, on the shared storage that the storage permission opens.
     */
    public String getApplicationFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Menbar").getAbsolutePath();
    }

    /**
     * Downloads are written here while they run, and moved to the application folder when done.
     */
    public String getApplicationCacheFolder() {
        return getExternalCacheDir().getAbsolutePath();
    }
}
