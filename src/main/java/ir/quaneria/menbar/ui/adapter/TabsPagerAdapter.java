/*
 * Supplies a ViewPager's tab fragments and custom tab views. Titles come from a string array
 * resource and are drawn in a bold font loaded from assets. getItem creates each of the three
 * fragments on first request and then reuses it, while getTabView pairs a title with the icon at
 * the same index. addTabPage and removeTabPage edit only the title list, which sets getCount, and
 * then notify the pager.
 */
package ir.quaneria.menbar.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.ui.fragment.CollectionsFragment;
import ir.quaneria.menbar.ui.fragment.MyCollectionsFragment;
import ir.quaneria.menbar.ui.fragment.SokhanransFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private SokhanransFragment mSokhanransFragment;
    private CollectionsFragment mCollectionsFragment;
    private MyCollectionsFragment mMyCollectionsFragment;
    /**
     * Indexed by tab position, so getTabView only works for positions 0 to 2 even if more titles
     * are added.
     */
    private int[] imageResId = { R.drawable.ic_person_grey, R.drawable.ic_view_module_grey, R.drawable.ic_bookmark_grey };
    private Typeface mTypeface;
    private List<String> mTitles;

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        // Loaded once here and reused for every tab view, instead of reading the asset for each
        // tab.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/IRAN-Sans-Bold.ttf");

        mTitles = new ArrayList<>();
        mTitles.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.tabs_title)));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so notifyDataSetChanged makes the pager ask for all pages
        // again after a title is added or removed.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;

        // Indexes other than 0 to 2 fall through and return null.
        switch (index) {
            case 0:
                if (mSokhanransFragment == null) mSokhanransFragment = SokhanransFragment.instance();
                fragment = mSokhanransFragment;
                break;
            case 1:
                if (mCollectionsFragment == null) mCollectionsFragment = CollectionsFragment.instance();
                fragment = mCollectionsFragment;
                break;
            case 2:
                if (mMyCollectionsFragment == null) mMyCollectionsFragment = MyCollectionsFragment.instance();
                fragment = mMyCollectionsFragment;
                break;
        }

        return fragment;
    }

    public View getTabView(int position) {
        // Inflated without a parent, so the caller attaches the view, for example as a custom tab.
        View v = LayoutInflater.from(mContext).inflate(R.layout.tab_indicator, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_text);
        tv.setText(mTitles.get(position));
        tv.setTypeface(mTypeface);
        ImageView img = (ImageView) v.findViewById(R.id.tab_image);
        img.setImageResource(imageResId[position]);
        return v;
    }

    public void addTabPage(String title, int position) {
        mTitles.add(position, title);
        notifyDataSetChanged();
    }

    public void removeTabPage(int position) {
        // Out-of-range positions at the end, and an empty list, are ignored instead of throwing.
        if (mTitles.isEmpty() || position >= mTitles.size()) return;
        mTitles.remove(position);
        notifyDataSetChanged();
    }
}
