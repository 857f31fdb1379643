package ir.quaneria.menbar.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.activity.MainActivity;
import ir.quaneria.menbar.ui.adapter.TabsPagerAdapter;

/**
 * What a user does on the app's screens, for the tests.
 */
final class Screens {

    private Screens() {
    }

    /** The view of a tab of the main screen. */
    static View page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return ((TabsPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The collections tab's grid. */
    static RecyclerView grid(MainActivity main) {
        return (RecyclerView) page(main, 1).findViewById(R.id.recycler_view);
    }

    /** Taps a row once it is laid out, and opens what it starts. */
    static Activity tap(Host host, RecyclerView list, int position) {
        assertTrue(host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 30000));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return host.openStarted();
    }

    /** Starts the app and opens the collection at this place of the grid, its lectures listed. */
    static Activity openCollection(Host host, int position, int lectures) {
        MainActivity main = host.launch();
        Activity collection = tap(host, grid(main), position);
        assertTrue(host.waitFor(() -> rows(collection).getChildCount() == lectures, 30000));
        return collection;
    }

    static RecyclerView rows(Activity collection) {
        return (RecyclerView) collection.findViewById(R.id.recyclerView);
    }

    static View row(Activity collection, int position) {
        return rows(collection).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The colour of a row's action button: download, close, play and pause each have one. */
    static int icon(Activity collection, int position) {
        return Host.iconColor(row(collection, position).findViewById(R.id.speech_action_btn));
    }

    static Sokhanrani stored(int id) {
        return new Select().from(Sokhanrani.class).where("SokhanraniId = ?", id).executeSingle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the first collection, downloads its first lecture and plays it from its row. */
    static Activity playFirstLecture(Host host) {
        Activity collection = openCollection(host, 0, 3);
        download(host, collection, 0, 101);
        row(collection, 0).performClick();
        assertTrue(host.waitFor(host.service(MediaService.class)::isPlaying, 10000));
        return collection;
    }

    /** Downloads a row's lecture with its action button, until it is playable. */
    static void download(Host host, Activity collection, int position, int id) {
        row(collection, position).findViewById(R.id.speech_action_btn).performClick();
        assertTrue(host.waitFor(() -> stored(id).isPlayable(), 30000));
        host.idle(300);
    }

    /** Changes what the app has stored with these SQL statements. */
    static void changeStored(Host host, String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("Application.db").getPath(), null, 0);
        for (String statement : sql) db.execSQL(statement);
        db.close();
    }
}
