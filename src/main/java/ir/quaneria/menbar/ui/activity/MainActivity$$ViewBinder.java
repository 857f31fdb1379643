/*
 * Butter Knife view binder for MainActivity. bind looks up nine views by resource id in the given
 * source and assigns them, cast to each field's type, to the target's package-visible fields;
 * unbind clears the same fields.
 */
package ir.quaneria.menbar.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends ir.quaneria.menbar.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the field when an id is absent, so every
   * listed view must exist in the layout; the string serves only that message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds a view and then casts it; castView fails if the view is not of the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_about, "field 'mAboutButton'");
    target.mAboutButton = finder.castView(view, R.id.toolbar_btn_about, "field 'mAboutButton'");
    view = finder.findRequiredView(source, R.id.toolbar_layout, "field 'mtoolbarLayout'");
    target.mtoolbarLayout = finder.castView(view, R.id.toolbar_layout, "field 'mtoolbarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_openSearch_layout, "field 'mtoolbarSearchLayout'");
    target.mtoolbarSearchLayout = finder.castView(view, R.id.toolbar_openSearch_layout, "field 'mtoolbarSearchLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_search, "field 'mSearchButton'");
    target.mSearchButton = finder.castView(view, R.id.toolbar_btn_search, "field 'mSearchButton'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_closeSearch, "field 'mCloseSearchButton'");
    target.mCloseSearchButton = finder.castView(view, R.id.toolbar_btn_closeSearch, "field 'mCloseSearchButton'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_clearSearch, "field 'mClearSearchButton'");
    target.mClearSearchButton = finder.castView(view, R.id.toolbar_btn_clearSearch, "field 'mClearSearchButton'");
    view = finder.findRequiredView(source, R.id.edit_search_input, "field 'mEditSearchInput'");
    target.mEditSearchInput = finder.castView(view, R.id.edit_search_input, "field 'mEditSearchInput'");
  }

  /**
   * Nulls each bound field so the target holds no views after unbinding; the list must match the
   * fields set in bind.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mAboutButton = null;
    target.mtoolbarLayout = null;
    target.mtoolbarSearchLayout = null;
    target.mSearchButton = null;
    target.mCloseSearchButton = null;
    target.mClearSearchButton = null;
    target.mEditSearchInput = null;
  }
}
