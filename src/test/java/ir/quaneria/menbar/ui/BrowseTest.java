/*
 * Robolectric UI tests that drive the main screen's speaker and collection pages into the speaker,
 * collection, bookmark and about screens. setUp launches MainActivity through Host and waits until
 * the collections page shows five rows with every subtitle filled, so each test starts from a
 * fully listed screen. Taps go through Screens and Host, which hand back the activity the tap
 * started. tearDown restarts the API so a test that stopped it does not leave the next test
 * without a server. Some tests also query the ActiveAndroid tables to check what a screen stored.
 */
package ir.quaneria.menbar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.ui.activity.AboutActivity;
import ir.quaneria.menbar.ui.activity.CollectionActivity;
import ir.quaneria.menbar.ui.activity.MainActivity;
import ir.quaneria.menbar.ui.activity.SokhanranActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private Host mHost;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mHost = new Host();
        mMain = mHost.launch();
        // The empty-string check matters: subtitles come from the speakers' answer, so a count of
        // five alone could pass while a subtitle is still blank. The wait gives up after 30000 ms.
        boolean listed = mHost.waitFor(() -> Host.texts(page(1), R.id.collection_subtitle_tv).size() == 5
                && !Host.texts(page(1), R.id.collection_subtitle_tv).contains(""), 30000);
        // On timeout the message prints the texts of both pages, showing which list was
        // incomplete.
        assertTrue("listed: " + Host.texts(page(0), R.id.speaker_title_tv) + " " + Host.texts(page(1), R.id.collection_title_tv)
                + " " + Host.texts(page(1), R.id.collection_subtitle_tv), listed);
    }

    @After
    public void tearDown() throws Exception {
        // Several tests call Host.stopApi, and the server state is reached through static Host
        // methods, so it is restarted after every test whether or not this one stopped it.
        Host.startApi();
    }

    private ViewPager pager() {
        return (ViewPager) mMain.findViewById(R.id.viewpager);
    }

    /**
     * Index 0 is the speakers page and 1 the collections page; index 2 is the bookmarks page,
     * which exists only while a collection is bookmarked.
     */
    private View page(int index) {
        return Screens.page(mMain, index);
    }

    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private Activity tap(RecyclerView list, int position) {
        return Screens.tap(mHost, list, position);
    }

    /**
     * Clicks the view, then returns whatever activity Host.openStarted reports as started by that
     * click.
     */
    private Activity tap(View button) {
        button.performClick();
        return mHost.openStarted();
    }

    @Test
    public void searchNarrowsTheCollectionsByTitleOrSpeakerAndClosesBeforeBack() throws Exception {
        // Opening search shows the search layout; each query filters page 1, read after a 300 ms
        // idle.
        mMain.findViewById(R.id.toolbar_btn_search).performClick();
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.toolbar_openSearch_layout).getVisibility());
        EditText input = (EditText) mMain.findViewById(R.id.edit_search_input);

        input.setText("یاسین");
        mHost.idle(300);
        assertEquals(Arrays.asList("تفسیر سوره یاسین"), Host.texts(page(1), R.id.collection_title_tv));
        mHost.screenshot("search");

        // This query matches a speaker's name rather than a title, and brings back that speaker's
        // two collections.
        input.setText("کریمی");
        mHost.idle(300);
        assertEquals(Arrays.asList("تفسیر سوره یاسین", "زندگی پیامبران"), Host.texts(page(1), R.id.collection_title_tv));

        // Clearing restores all five collections while the search layout stays open.
        mMain.findViewById(R.id.toolbar_btn_clearSearch).performClick();
        mHost.idle(300);
        assertEquals(5, Host.texts(page(1), R.id.collection_title_tv).size());

        // The text is typed and search is closed at once: closing must drop the filter, so five
        // rows show again.
        input.setText("آداب");
        mMain.findViewById(R.id.toolbar_btn_closeSearch).performClick();
        mHost.idle(300);
        assertEquals(View.GONE, mMain.findViewById(R.id.toolbar_openSearch_layout).getVisibility());
        assertEquals(5, Host.texts(page(1), R.id.collection_title_tv).size());

        mMain.findViewById(R.id.toolbar_btn_search).performClick();
        // The first back press only closes the reopened search and leaves the activity running;
        // only the second finishes it.
        mMain.onBackPressed();
        assertEquals(View.GONE, mMain.findViewById(R.id.toolbar_openSearch_layout).getVisibility());
        assertFalse(mMain.isFinishing());
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void speakerScreenListsOnlyItsOwnCollectionsAndOpensThem() throws Exception {
        // The speaker is opened before the collections list was stored: its own request fills it.
        Screens.changeStored(mHost, "DELETE FROM Collections");

        // Row 1 of the speakers list opens SokhanranActivity. Because the collections table was
        // just emptied, its two rows can only come from the speaker screen's own request.
        Activity speaker = tap(list(page(0), R.id.recycler_view), 1);
        assertTrue(speaker instanceof SokhanranActivity);
        assertEquals("دکتر علی کریمی", ((TextView) speaker.findViewById(R.id.sokhanran_title_tv)).getText().toString());
        View root = speaker.findViewById(R.id.recyclerView);
        assertTrue(mHost.waitFor(() -> Host.texts(root, R.id.collection_title_tv).size() == 2, 30000));
        assertEquals(Arrays.asList("تفسیر سوره یاسین", "زندگی پیامبران"), Host.texts(root, R.id.collection_title_tv));
        // The speaker screen must also have stored its two collections under SokhanranId 2.
        assertEquals(2, new Select().from(Collection.class).where("SokhanranId = ?", 2).execute().size());
        mHost.screenshot("speaker");

        mHost.back();
        // Once the collections are stored, reopening the speaker lists them within a 500 ms idle,
        // with no 30 s wait.
        speaker = tap(list(page(0), R.id.recycler_view), 1);
        mHost.idle(500);
        assertEquals(Arrays.asList("تفسیر سوره یاسین", "زندگی پیامبران"), Host.texts(speaker.findViewById(R.id.recyclerView), R.id.collection_title_tv));

        // The speaker screen's list is found under android.R.id.content. The tapped row must open
        // CollectionActivity, whose header carries the expected collection title.
        Activity collection = tap(list(speaker.findViewById(android.R.id.content), R.id.recyclerView), 2);
        assertTrue(collection instanceof CollectionActivity);
        assertEquals("زندگی پیامبران", ((TextView) collection.findViewById(R.id.collection_title_tv)).getText().toString());
    }

    /**
     * Titles of the lecture rows currently laid out in a collection screen's list.
     */
    private static List<String> rows(Activity collection) {
        return Host.texts(collection.findViewById(R.id.recyclerView), R.id.speech_title_tv);
    }

    @Test
    public void collectionScreenShowsItsHeaderAndLecturesInTheirOrder() throws Exception {
        // Position 0 of the collections page. The link shows only the host as text, while its
        // URLSpan holds the full collection URL.
        Activity collection = tap(list(page(1), R.id.recycler_view), 0);
        assertEquals("شرح نهج‌البلاغه", ((TextView) collection.findViewById(R.id.collection_title_tv)).getText().toString());
        assertEquals("استاد محمد رضایی", ((TextView) collection.findViewById(R.id.collection_subtitle_tv)).getText().toString());
        TextView link = (TextView) collection.findViewById(R.id.collection_link_tv);
        assertEquals("www.example.org", link.getText().toString());
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("http://www.example.org/collections/nahj/", spans[0].getURL());

        // Lecture rows arrive from a request, so the test waits for three rows before reading the
        // size, duration and date of the first.
        assertTrue(mHost.waitFor(() -> rows(collection).size() == 3, 30000));
        View recycler = collection.findViewById(R.id.recyclerView);
        assertEquals("جلسه اول: خطبه نخست", rows(collection).get(0));
        assertEquals("12 مگابایت", Host.texts(recycler, R.id.speech_size_tv).get(0));
        assertEquals("45 دقیقه", Host.texts(recycler, R.id.speech_duration_tv).get(0));
        assertEquals("1 فروردین 1395", Host.texts(recycler, R.id.speech_time_tv).get(0));
        mHost.screenshot("collection");
        mHost.back();

        Activity yasin = tap(list(page(1), R.id.recycler_view), 2);
        assertTrue(mHost.waitFor(() -> rows(yasin).size() == 2, 30000));
        assertEquals("تفسیر یاسین، جلسه دوم", rows(yasin).get(0));
        mHost.back();

        // Reopened, from the database: 35 newest first, the others oldest first.
        Host.stopApi();
        // The API is stopped, so no answer can arrive; each reopened screen must be filled
        // straight from the database without waiting.
        Activity again = tap(list(page(1), R.id.recycler_view), 2);
        assertEquals("تفسیر یاسین، جلسه دوم", rows(again).get(0));
        mHost.back();
        again = tap(list(page(1), R.id.recycler_view), 0);
        assertEquals(Arrays.asList("جلسه اول: خطبه نخست", "جلسه دوم: خطبه دوم", "جلسه سوم: خطبه سوم"), rows(again));
        // The list must stay visible when it is filled from storage while the request fails.
        assertEquals(View.VISIBLE, again.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void collectionScreenShowsRetryWhenNothingIsStoredAndTheRequestFails() throws Exception {
        // Nothing is stored for the collection at position 1 and the API is down, so the screen
        // must offer retry. After startApi, one click loads its single lecture.
        Host.stopApi();
        Activity collection = tap(list(page(1), R.id.recycler_view), 1);
        View retry = collection.findViewById(R.id.retry_load_button);
        assertTrue(mHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 30000));

        Host.startApi();
        retry.performClick();
        assertTrue(mHost.waitFor(() -> rows(collection).size() == 1, 30000));
    }

    @Test
    public void bookmarkingAddsTheBookmarksTabAndUnbookmarkingRemovesIt() throws Exception {
        // Taken from the main screen before the collection opens, so the tab count can be read
        // after returning.
        TabLayout tabs = (TabLayout) mMain.findViewById(R.id.tabs);
        Activity collection = tap(list(page(1), R.id.recycler_view), 2);
        View fab = collection.findViewById(R.id.fab);
        // The fab's icon colour stands for the bookmark state. A click must change it, and the
        // toolbar bookmark button must show the same colour.
        int unmarked = Host.iconColor(fab);
        fab.performClick();
        assertNotEquals(unmarked, Host.iconColor(fab));
        assertEquals(Host.iconColor(fab), Host.iconColor(collection.findViewById(R.id.toolbar_btn_bookmark)));
        // The collection at position 2 has CollectionId 35; its stored row must record the
        // bookmark.
        assertTrue(new Select().from(Collection.class).where("CollectionId = ?", 35).executeSingle().isBookmarked());

        mHost.back();
        // The bookmark adds a third tab, and page 2 of the pager lists just that collection.
        assertEquals(3, tabs.getTabCount());
        pager().setCurrentItem(2);
        mHost.idle(300);
        assertEquals(Arrays.asList("تفسیر سوره یاسین"), Host.texts(page(2), R.id.collection_title_tv));
        mHost.screenshot("bookmarks");

        collection = tap(list(page(2), R.id.recycler_view), 0);
        // Unbookmarking through the toolbar button resets the fab colour, and on return the third
        // tab is gone.
        collection.findViewById(R.id.toolbar_btn_bookmark).performClick();
        assertEquals(unmarked, Host.iconColor(collection.findViewById(R.id.fab)));
        mHost.back();
        assertEquals(2, tabs.getTabCount());

        // A collection that is not stored has no bookmark to toggle.
        mMain.startActivity(new Intent(mMain, CollectionActivity.class).putExtra(CollectionActivity.EXTRA_OBJECT_COLLECTION, 999));
        // The screen is opened with id 999, which is not stored. Clicking both bookmark buttons
        // must leave the activity running.
        Activity none = mHost.openStarted();
        none.findViewById(R.id.fab).performClick();
        none.findViewById(R.id.toolbar_btn_bookmark).performClick();
        assertFalse(none.isFinishing());
    }

    @Test
    public void collectionScreenClosesWhenStoragePermissionIsDenied() throws Exception {
        // Both storage permissions are denied on the application's shadow before the collection
        // screen asks for them.
        shadowOf(mHost.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity collection = tap(list(page(1), R.id.recycler_view), 0);
        // Answers the screen's own last request with its request code, the permissions it asked
        // for and two denials. The screen must then show the expected toast and finish.
        String[] asked = shadowOf(collection).getLastRequestedPermission().requestedPermissions;
        collection.onRequestPermissionsResult(shadowOf(collection).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("برای دانلود و پخش سخنرانی مجوز لازم کسب نشد!", ShadowToast.getTextOfLatestToast());
        assertTrue(collection.isFinishing());
    }

    @Test
    public void aboutButtonOpensTheAboutScreen() throws Exception {
        Activity about = tap(mMain.findViewById(R.id.toolbar_btn_about));
        assertTrue(about instanceof AboutActivity);
        // View.NO_ID collects every text in the about window rather than one view's, and the app
        // name and about text must be among them.
        List<String> texts = Host.texts(about.getWindow().getDecorView(), View.NO_ID);
        assertTrue(texts.contains(about.getString(R.string.app_name)));
        assertTrue(texts.contains(about.getString(R.string.about_text)));
        mHost.screenshot("about");
    }
}
