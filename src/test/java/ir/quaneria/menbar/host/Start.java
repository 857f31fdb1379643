package ir.quaneria.menbar.host;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        host.waitFor(() -> titles(pager, R.id.speaker_title_tv).size() >= 3
                && titles(pager, R.id.collection_subtitle_tv).stream().anyMatch(s -> !s.isEmpty()), 60000);
        host.idle(2000);
        System.out.println("Speakers: " + titles(pager, R.id.speaker_title_tv));
        System.out.println("Collections: " + titles(pager, R.id.collection_title_tv));
        System.out.println("Screen: " + host.screenshot("main"));
    }

    /**
     * The texts of the views with this id under the root.
     */
    public static List<String> titles(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(titles(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
