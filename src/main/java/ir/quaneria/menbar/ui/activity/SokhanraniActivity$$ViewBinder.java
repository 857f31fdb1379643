/*
 * Connects each bound view field of a SokhanraniActivity to its view in the layout. bind looks up
 * every id in the source through the ButterKnife finder and, except for one plain View field,
 * casts the result to the field's declared type. unbind sets the same fields back to null so the
 * target stops holding references to the views. bind can only succeed once the layout holding all
 * fifteen ids is in place, because every lookup is a required one.
 */
package ir.quaneria.menbar.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class SokhanraniActivity$$ViewBinder<T extends ir.quaneria.menbar.ui.activity.SokhanraniActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The one view local is reused for each lookup. The quoted field description is the text
   * ButterKnife puts in its error when an id is absent or the found view cannot be cast to the
   * field's type. Because every lookup here is required, a single missing id ends the whole bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_back, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.toolbar_btn_back, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.toolbar_btn_stop, "field 'mStopButton'");
    target.mStopButton = finder.castView(view, R.id.toolbar_btn_stop, "field 'mStopButton'");
    view = finder.findRequiredView(source, R.id.player_background_image, "field 'mCoverView'");
    target.mCoverView = finder.castView(view, R.id.player_background_image, "field 'mCoverView'");
    view = finder.findRequiredView(source, R.id.player_line1, "field 'mLine1View'");
    target.mLine1View = finder.castView(view, R.id.player_line1, "field 'mLine1View'");
    view = finder.findRequiredView(source, R.id.player_line2, "field 'mLine2View'");
    target.mLine2View = finder.castView(view, R.id.player_line2, "field 'mLine2View'");
    view = finder.findRequiredView(source, R.id.player_line3, "field 'mLine3View'");
    target.mLine3View = finder.castView(view, R.id.player_line3, "field 'mLine3View'");
    view = finder.findRequiredView(source, R.id.player_startText, "field 'mStartTimeView'");
    target.mStartTimeView = finder.castView(view, R.id.player_startText, "field 'mStartTimeView'");
    view = finder.findRequiredView(source, R.id.player_endText, "field 'mEndTimeView'");
    target.mEndTimeView = finder.castView(view, R.id.player_endText, "field 'mEndTimeView'");
    view = finder.findRequiredView(source, R.id.player_seekBar, "field 'mSeekBarView'");
    target.mSeekBarView = finder.castView(view, R.id.player_seekBar, "field 'mSeekBarView'");
    view = finder.findRequiredView(source, R.id.player_prev, "field 'mPrevButton'");
    target.mPrevButton = finder.castView(view, R.id.player_prev, "field 'mPrevButton'");
    view = finder.findRequiredView(source, R.id.player_playPause, "field 'mPlayPauseButton'");
    target.mPlayPauseButton = finder.castView(view, R.id.player_playPause, "field 'mPlayPauseButton'");
    view = finder.findRequiredView(source, R.id.player_next, "field 'mNextButton'");
    target.mNextButton = finder.castView(view, R.id.player_next, "field 'mNextButton'");
    view = finder.findRequiredView(source, R.id.player_controllers, "field 'mControllersView'");
    // mControllersView is declared as a plain View, so the found view is assigned as is, with no
    // cast step.
    target.mControllersView = view;
    view = finder.findRequiredView(source, R.id.player_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.player_progressBar, "field 'mProgressBar'");
  }

  /**
   * Clears exactly the fifteen fields that bind assigns, leaving none behind. After this runs, any
   * code in the activity that touches those fields would see null.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mBackButton = null;
    target.mStopButton = null;
    target.mCoverView = null;
    target.mLine1View = null;
    target.mLine2View = null;
    target.mLine3View = null;
    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mSeekBarView = null;
    target.mPrevButton = null;
    target.mPlayPauseButton = null;
    target.mNextButton = null;
    target.mControllersView = null;
    target.mProgressBar = null;
  }
}
