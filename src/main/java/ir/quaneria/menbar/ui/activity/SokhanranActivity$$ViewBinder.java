/*
 * Binds the view fields of a SokhanranActivity target and later releases them, using ButterKnife's
 * finder. bind looks up each required view by resource id in the given source and casts it into
 * the matching field of the target. unbind sets the same ten fields back to null. bind must run
 * before the activity touches any of these fields, and after unbind they can no longer be used.
 */
package ir.quaneria.menbar.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class SokhanranActivity$$ViewBinder<T extends SokhanranActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the field, so that a missing view or a view
   * of the wrong type produces an error that says which field failed. Each lookup is required, so
   * the layout must contain every one of these ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // castView converts the found View to the declared type of the field, such as Toolbar here.
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_back, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.toolbar_btn_back, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.toolbar_txt_title, "field 'mToolbarTitleText'");
    target.mToolbarTitleText = finder.castView(view, R.id.toolbar_txt_title, "field 'mToolbarTitleText'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'mHeaderImageView'");
    target.mHeaderImageView = finder.castView(view, R.id.backdrop, "field 'mHeaderImageView'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.sokhanran_title_tv, "field 'mSokhanranTitle'");
    target.mSokhanranTitle = finder.castView(view, R.id.sokhanran_title_tv, "field 'mSokhanranTitle'");
    view = finder.findRequiredView(source, R.id.load_progress, "field 'mLoadingProgress'");
    target.mLoadingProgress = finder.castView(view, R.id.load_progress, "field 'mLoadingProgress'");
    view = finder.findRequiredView(source, R.id.retry_load_button, "field 'mRetryLoadingButton'");
    target.mRetryLoadingButton = finder.castView(view, R.id.retry_load_button, "field 'mRetryLoadingButton'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.appbar, "field 'mAppBarLayout'");
  }

  /**
   * Nulls each field that bind set, so the target keeps no references to views from a layout that
   * is gone.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mBackButton = null;
    target.mToolbarTitleText = null;
    target.mCollapsingToolbar = null;
    target.mHeaderImageView = null;
    target.mRecyclerView = null;
    target.mSokhanranTitle = null;
    target.mLoadingProgress = null;
    target.mRetryLoadingButton = null;
    target.mAppBarLayout = null;
  }
}
