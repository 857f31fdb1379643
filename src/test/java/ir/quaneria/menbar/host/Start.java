package ir.quaneria.menbar.host;

import android.support.v4.view.ViewPager;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the app is started here: the host launches MainActivity as the launcher does, waits until
 * the API stand-in's speakers and collections are listed, prints them and saves the screen as
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity main = host.launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        host.waitFor(() -> Host.texts(pager, R.id.speaker_title_tv).size() >= 3
                && Host.texts(pager, R.id.collection_subtitle_tv).stream().anyMatch(s -> !s.isEmpty()), 60000);
        host.idle(2000);
        System.out.println("Speakers: " + Host.texts(pager, R.id.speaker_title_tv));
        System.out.println("Collections: " + Host.texts(pager, R.id.collection_title_tv));
        System.out.println("Screen: " + host.screenshot("main"));
    }
}
