/*
 * Main screen built on BaseActivity: a tabbed ViewPager of pages from TabsPagerAdapter, a toolbar
 * that swaps to a search bar, and an optional bookmark tab. Text typed in the search bar is
 * forwarded to the page at index 1, which is cast to CollectionsFragment, and clearing the text
 * resets it. Opening search hides the playback controls and records this in mHidePlaybackControls
 * so that closing search can bring them back. Each onResume adds or removes the third tab
 * depending on whether any Collection is bookmarked.
 */
package ir.quaneria.menbar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.ui.adapter.TabsPagerAdapter;
import ir.quaneria.menbar.ui.fragment.CollectionsFragment;

public class MainActivity extends BaseActivity {

    @Bind(R.id.tabs) TabLayout mTabLayout;

    @Bind(R.id.viewpager) ViewPager mViewPager;

    @Bind(R.id.toolbar_btn_about) ImageButton mAboutButton;

    @Bind(R.id.toolbar_layout) RelativeLayout mtoolbarLayout;

    @Bind(R.id.toolbar_openSearch_layout) RelativeLayout mtoolbarSearchLayout;

    @Bind(R.id.toolbar_btn_search) ImageButton mSearchButton;

    @Bind(R.id.toolbar_btn_closeSearch) ImageButton mCloseSearchButton;

    @Bind(R.id.toolbar_btn_clearSearch) ImageButton mClearSearchButton;

    @Bind(R.id.edit_search_input) EditText mEditSearchInput;

    private TabsPagerAdapter mPagerAdapter;

    /**
     * Set only when the search bar hid visible controls; closeSearchBar consumes it to restore
     * them.
     */
    private boolean mHidePlaybackControls = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts Amplitude analytics with foreground tracking, and Fabric with Answers and
        // Crashlytics, before any view work.
        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(getApplication());
        Fabric.with(this, new Answers(), new Crashlytics());

        // Must follow setContentView: it fills the @Bind fields from the inflated layout, and they
        // are null until then.
        ButterKnife.bind(this);

        mtoolbarLayout.setVisibility(View.VISIBLE);
        mtoolbarSearchLayout.setVisibility(View.GONE);


        if (mViewPager != null) {
            mPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
            mViewPager.setAdapter(mPagerAdapter);
            // Passing the count, one past the last index, opens the last page because ViewPager
            // clamps the index; with two pages this selects index 1.
            mViewPager.setCurrentItem(mPagerAdapter.getCount());
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Index 1 is the searchable page. Moving to any other page closes the search
                    // bar, and the pager is passed only for its window token.
                    if (position == 1) {
                        mSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        closeSearchBar(mViewPager);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mTabLayout.setupWithViewPager(mViewPager);
            // Each tab gets the adapter's custom view. Calling select() on every tab in turn
            // leaves the last one selected, which matches the page chosen above.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);

                if (tab != null) {
                    tab.setCustomView(mPagerAdapter.getTabView(i));
                    tab.select();
                }
            }
        }

        mAboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(i);
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search forces index 1, swaps the toolbars and shows the keyboard on the
                // input. Controls that are visible at that moment are hidden and remembered for
                // closeSearchBar.
                mViewPager.setCurrentItem(1);
                mtoolbarLayout.setVisibility(View.GONE);
                mtoolbarSearchLayout.setVisibility(View.VISIBLE);
                mEditSearchInput.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditSearchInput, InputMethodManager.SHOW_IMPLICIT);

                if (isPlaybackControlsVisible()) {
                    hidePlaybackControls();
                    mHidePlaybackControls = true;
                }
            }
        });

        mCloseSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchBar(view);
            }
        });

        mEditSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    mClearSearchButton.setVisibility(View.VISIBLE);
                    // The count check guards getItem(1) and the cast, which assume that index 1
                    // holds a CollectionsFragment.
                    if (mPagerAdapter.getCount() > 1) {
                        ((CollectionsFragment) mPagerAdapter.getItem(1)).onQueryTextChange(charSequence.toString());
                    }
                } else {
                    mClearSearchButton.setVisibility(View.GONE);
                    if (mPagerAdapter.getCount() > 1) {
                        ((CollectionsFragment) mPagerAdapter.getItem(1)).clearSearch();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mClearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditSearchInput.setText("");
                if (mPagerAdapter.getCount() > 1) {
                    ((CollectionsFragment) mPagerAdapter.getItem(1)).clearSearch();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so that the tab set follows the current bookmark state; any
        // bookmarked Collection means the bookmark tab should exist.
        Collection collection =
                new Select()
                        .from(Collection.class)
                        .where("Bookmarked = ?", true)
                        .executeSingle();

        boolean haveBookmark = (collection != null);

        // Example: two tabs and a bookmark found gives addTab(last title of tabs_title, 2), which
        // appends a third tab; three tabs and no bookmark gives removeTab(2). Other counts are
        // left alone.
        if (haveBookmark) {
            String[] titles = getResources().getStringArray(R.array.tabs_title);
            if (mPagerAdapter.getCount() == 2) {
                addTab(titles[titles.length - 1], mPagerAdapter.getCount());
            }
        } else {
            if (mPagerAdapter.getCount() == 3) {
                removeTab(mPagerAdapter.getCount() - 1);
            }
        }

    }

    /**
     * Keeps TabLayout and the adapter in step by inserting at the same position, then jumps to the
     * last page. Custom views are reapplied to every tab because positions after the insert have
     * shifted.
     */
    private void addTab(String title, int position) {

        mTabLayout.addTab(mTabLayout.newTab().setText(title), position);
        mPagerAdapter.addTabPage(title, position);
        mViewPager.setCurrentItem(mPagerAdapter.getCount());
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);

            if (tab != null) {
                tab.setCustomView(mPagerAdapter.getTabView(i));
            }
        }
    }

    public void removeTab(int position) {

        // Ignores the call when there are no tabs or when position is not below the tab count.
        // Otherwise it removes the tab from both TabLayout and the adapter, as addTab adds to
        // both.
        if (!(mTabLayout.getTabCount() < 1) && !(position >= mTabLayout.getTabCount())) {
            mTabLayout.removeTabAt(position);
            mPagerAdapter.removeTabPage(position);
            mViewPager.setCurrentItem(mPagerAdapter.getCount());
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);

                if (tab != null) {
                    tab.setCustomView(mPagerAdapter.getTabView(i));
                }
            }
        }

    }

    /**
     * view is used only for its window token when hiding the keyboard. Setting empty text also
     * fires onTextChanged, which clears the search as well.
     */
    private void closeSearchBar(View view) {
        mtoolbarSearchLayout.setVisibility(View.GONE);
        mtoolbarLayout.setVisibility(View.VISIBLE);
        mEditSearchInput.clearFocus();
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        mEditSearchInput.setText("");

        if (mPagerAdapter.getCount() > 1) {
            ((CollectionsFragment) mPagerAdapter.getItem(1)).clearSearch();
        }

        // The controls come back only if search hid them, they are still hidden, and playback has
        // not stopped in the meantime.
        if (!isPlaybackControlsVisible() && mHidePlaybackControls && !isPlaybackStopped()) {
            showPlaybackControls();
            mHidePlaybackControls = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar and leaves the screen only when search is not
        // showing.
        if (mtoolbarSearchLayout.getVisibility() == View.VISIBLE) {
            closeSearchBar(mtoolbarSearchLayout);
        } else {
            super.onBackPressed();
        }
    }

}
