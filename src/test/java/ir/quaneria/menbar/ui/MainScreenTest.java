/*
 * Robolectric tests of the main screen's two lists and how they load. setUp only creates the Host;
 * each test launches MainActivity itself, so it can first stop or hold the API. Pages are read
 * from the fragments of the pager's TabsPagerAdapter: page 0 lists speakers and page 1
 * collections. The tests check both the screen and the stored ActiveAndroid rows, and tearDown
 * restarts the API.
 */
package ir.quaneria.menbar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.ui.activity.MainActivity;
import ir.quaneria.menbar.ui.adapter.TabsPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Host mHost;
    private MainActivity mMain;
    private ViewPager mPager;

    @Before
    public void setUp() throws Exception {
        mHost = new Host();
    }

    @After
    public void tearDown() throws Exception {
        Host.startApi();
    }

    /**
     * Kept out of setUp so a test can change the API state before the activity sends its requests.
     */
    private void launch() {
        mMain = mHost.launch();
        mPager = (ViewPager) mMain.findViewById(R.id.viewpager);
    }

    private View page(int index) {
        // Reads the view of the fragment the adapter returns for that index.
        return ((TabsPagerAdapter) mPager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void startsWithTwoTabsTitledFromTheResources() {
        launch();
        TabLayout tabs = (TabLayout) mMain.findViewById(R.id.tabs);
        // Each tab's custom view must show the matching entry of R.array.tabs_title, in order.
        String[] titles = mMain.getResources().getStringArray(R.array.tabs_title);
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, mPager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            TextView text = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
            assertEquals(titles[i], text.getText().toString());
        }
    }

    @Test
    public void speakersAreListedAndStored() {
        launch();
        assertTrue(mHost.waitFor(() -> Host.texts(page(0), R.id.speaker_title_tv).size() == 3, 30000));
        assertEquals("استاد محمد رضایی", Host.texts(page(0), R.id.speaker_title_tv).get(0));
        assertEquals(3, Sokhanran.getAll().size());
    }

    @Test
    public void collectionsAreListedWithTheirSpeakersAfterTheSpeakersAnswer() {
        launch();
        // Subtitles depend on the speakers' answer, so a further 200 ms idle lets them fill in
        // before position 2's subtitle is read.
        assertTrue(mHost.waitFor(() -> Host.texts(page(1), R.id.collection_title_tv).size() == 5, 30000));
        mHost.idle(200);
        assertEquals("تفسیر سوره یاسین", Host.texts(page(1), R.id.collection_title_tv).get(2));
        assertEquals("دکتر علی کریمی", Host.texts(page(1), R.id.collection_subtitle_tv).get(2));
        assertEquals(5, Collection.getAll().size());
    }

    @Test
    public void speakersShowRetryWhileTheServerIsDownAndListAfterRetry() throws Exception {
        // With the API down from the start, page 0 shows retry and no speakers. After startApi, a
        // single retry click lists three speakers and hides the button.
        Host.stopApi();
        launch();
        View retry = page(0).findViewById(R.id.retry_load_button);
        assertTrue(mHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 30000));
        assertTrue(Host.texts(page(0), R.id.speaker_title_tv).isEmpty());

        Host.startApi();
        retry.performClick();
        assertTrue(mHost.waitFor(() -> Host.texts(page(0), R.id.speaker_title_tv).size() == 3, 30000));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void speakersAndCollectionsAreListedWhenTheScreenIsLeftWhileTheyLoad() {
        // Holding the API keeps the answers back while the about screen opens over the main one.
        // The release is in finally so a failed step cannot leave the API held for later tests.
        Host.api().hold();
        try {
            launch();
            mMain.findViewById(R.id.toolbar_btn_about).performClick();
            mHost.openStarted();
        } finally {
            Host.api().release();
        }
        // The answers are handled while the main screen is in the background; after back, both
        // lists must still fill.
        mHost.idle(1500);
        mHost.back();
        assertTrue(mHost.waitFor(() -> Host.texts(page(0), R.id.speaker_title_tv).size() == 3, 10000));
        assertTrue(mHost.waitFor(() -> Host.texts(page(1), R.id.collection_title_tv).size() == 5, 10000));
    }
}
