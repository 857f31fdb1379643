/*
 * Wires CollectionActivity's view fields to its inflated layout and back again. bind takes a
 * Finder and a source, looks up each of fourteen resource ids, casts the view it finds to the
 * field's declared type and assigns it to the target. unbind sets the same fourteen fields back to
 * null. ButterKnife.bind(this) in the activity's onCreate reaches this binder, so it has to run
 * after setContentView has inflated the layout, or the lookups find nothing.
 */
package ir.quaneria.menbar.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

// Generated code from Butter Knife. Do not modify!
public class CollectionActivity$$ViewBinder<T extends ir.quaneria.menbar.ui.activity.CollectionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks up one required view and casts it into its field. The quoted text
   * names the field in the error raised when a view is missing or has the wrong type. A layout
   * lacking any of these ids therefore makes binding fail at once instead of leaving a null field
   * behind. The pairs do not depend on each other, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_back, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.toolbar_btn_back, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.toolbar_txt_title, "field 'mToolbarTitleText'");
    target.mToolbarTitleText = finder.castView(view, R.id.toolbar_txt_title, "field 'mToolbarTitleText'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_bookmark, "field 'mToolbarBookmarkButton'");
    target.mToolbarBookmarkButton = finder.castView(view, R.id.toolbar_btn_bookmark, "field 'mToolbarBookmarkButton'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'mHeaderImageView'");
    target.mHeaderImageView = finder.castView(view, R.id.backdrop, "field 'mHeaderImageView'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    view = finder.findRequiredView(source, R.id.collection_title_tv, "field 'mCollectionTitle'");
    target.mCollectionTitle = finder.castView(view, R.id.collection_title_tv, "field 'mCollectionTitle'");
    view = finder.findRequiredView(source, R.id.collection_subtitle_tv, "field 'mCollectionSubtitle'");
    target.mCollectionSubtitle = finder.castView(view, R.id.collection_subtitle_tv, "field 'mCollectionSubtitle'");
    view = finder.findRequiredView(source, R.id.collection_link_tv, "field 'mCollectionLink'");
    target.mCollectionLink = finder.castView(view, R.id.collection_link_tv, "field 'mCollectionLink'");
    view = finder.findRequiredView(source, R.id.load_progress, "field 'mLoadingProgress'");
    target.mLoadingProgress = finder.castView(view, R.id.load_progress, "field 'mLoadingProgress'");
    view = finder.findRequiredView(source, R.id.retry_load_button, "field 'mRetryLoadingButton'");
    target.mRetryLoadingButton = finder.castView(view, R.id.retry_load_button, "field 'mRetryLoadingButton'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.appbar, "field 'mAppBarLayout'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity no longer holds references to those
   * views. Any use of them afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mBackButton = null;
    target.mToolbarTitleText = null;
    target.mToolbarBookmarkButton = null;
    target.mCollapsingToolbar = null;
    target.mHeaderImageView = null;
    target.mRecyclerView = null;
    target.mFab = null;
    target.mCollectionTitle = null;
    target.mCollectionSubtitle = null;
    target.mCollectionLink = null;
    target.mLoadingProgress = null;
    target.mRetryLoadingButton = null;
    target.mAppBarLayout = null;
  }
}
