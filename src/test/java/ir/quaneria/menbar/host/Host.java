package ir.quaneria.menbar.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import ir.quaneria.menbar.service.DownloadService;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.activity.MainActivity;

import menbar.api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The system's part under Robolectric, shared by the start and the tests: the API stand-in behind
 * the JVM's HTTP proxy, the services' real binders, started services, media lengths, free
 * storage, granted permissions, a back stack of activities, and pictures of the screen.
 */
public class Host {

    private static ApiServer sApi;

    public final Application app;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private int mStartId = 0;

    public Host() throws IOException {
        startApi();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's storage: 4 GB, half of it free.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // A file that is not there can't be a player's source, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            return new File(path).isFile() ? new ShadowMediaPlayer.MediaInfo(wavMillis(path), 0) : null;
        });
        // A new process: FileDownloader's connection to the service of an earlier start is gone.
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
        register(FileDownloadService.SeparateProcessService.class);
        register(DownloadService.class);
        register(MediaService.class);
    }

    /**
     * Starts the API stand-in on a free port of 127.0.0.1, and sends the JVM's HTTP traffic to it.
     */
    public static synchronized void startApi() throws IOException {
        if (sApi == null) {
            ApiServer api = new ApiServer(new File("stubs/api/data"));
            String port = String.valueOf(api.start());
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
            sApi = api;
        }
    }

    /**
     * The API stand-in, to hold its answers back for a while.
     */
    public static synchronized ApiServer api() {
        return sApi;
    }

    public static synchronized void stopApi() {
        if (sApi != null) sApi.stop();
        sApi = null;
    }

    private void register(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        Service service = controller.get();
        mServices.put(type.getName(), controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) mServices.get(type.getName()).get();
    }

    /**
     * Hands every intent given to startService to that service's onStartCommand.
     */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = StartedServices.next()) != null) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null : mServices.get(intent.getComponent().getClassName());
            if (service != null) service.get().onStartCommand(intent, 0, ++mStartId);
        }
    }

    /**
     * Runs the main looper, and what it starts, until the condition holds or the time is up.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            deliverStartedServices();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /**
     * Lets this much of the device's time pass at once, as while a lecture plays.
     */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        deliverStartedServices();
    }

    /**
     * Launches MainActivity as the launcher does.
     */
    public MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        return push(Robolectric.buildActivity(MainActivity.class, intent));
    }

    /**
     * Opens the activity that the top one started, as the system would: the top one is paused,
     * the new one comes up, then the old one is stopped.
     */
    public Activity openStarted() {
        Intent intent = shadowOf(top()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return push(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends Activity> T push(ActivityController<T> controller) {
        // Services started before the activity get their intents first, as the system's queue has it.
        deliverStartedServices();
        ActivityController<? extends Activity> below = mStack.peek();
        if (below != null) below.pause();
        controller.setup();
        if (below != null) below.stop();
        mStack.push(controller);
        idle(100);
        return controller.get();
    }

    /**
     * Closes the top activity, as Back does once it has finished, and brings back the one below.
     */
    public Activity back() {
        ActivityController<? extends Activity> top = mStack.pop();
        top.pause();
        ActivityController<? extends Activity> below = mStack.peek();
        if (below != null) below.restart().start().resume().postResume();
        top.stop().destroy();
        idle(100);
        return below == null ? null : below.get();
    }

    /**
     * The app's process starts again: its screens are gone, and MediaService is a new one. The
     * database and the files stay.
     */
    public void restart() {
        if (!mStack.isEmpty()) mStack.pop().pause().stop().destroy();
        while (!mStack.isEmpty()) mStack.pop().destroy();
        mServices.remove(MediaService.class.getName()).destroy();
        register(MediaService.class);
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /**
     * Saves what the top activity shows as target/screens/NAME.png.
     */
    public File screenshot(String name) throws IOException {
        View view = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The texts of the views with this id under the root, in the order they are laid out.
     */
    public static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * The colour at the centre of what an image view shows: each icon has a colour of its own.
     */
    public static int iconColor(View view) {
        // A copy, so that the bounds of what the view draws stay as they are.
        Drawable drawable = ((ImageView) view).getDrawable().getConstantState().newDrawable();
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    private static String pathOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The length of a PCM WAV file from its header: the data chunk's size over the byte rate.
     */
    static int wavMillis(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[(int) Math.min(file.length(), 4096)];
            file.readFully(header);
            long byteRate = le(header, 28);
            for (int at = 12; at + 8 <= header.length; at += 8 + (int) le(header, at + 4)) {
                if (header[at] == 'd' && header[at + 1] == 'a' && header[at + 2] == 't' && header[at + 3] == 'a') {
                    return (int) (le(header, at + 4) * 1000 / byteRate);
                }
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
