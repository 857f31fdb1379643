/*
 * Connects a PlaybackFragment's five player views (album art, title, artist, extra info and
 * play/pause button) to the views with matching ids in the inflated layout, and clears them again.
 * Each lookup uses findRequiredView, which fails with the field's name in its message if the id is
 * missing, and castView then converts the view to the field's declared type. unbind sets all five
 * fields to null, so the fragment must not touch them after its view is destroyed.
 */
package ir.quaneria.menbar.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class PlaybackFragment$$ViewBinder<T extends PlaybackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_playback_album_art, "field 'mAlbumArt'");
    target.mAlbumArt = finder.castView(view, R.id.fragment_playback_album_art, "field 'mAlbumArt'");
    view = finder.findRequiredView(source, R.id.fragment_playback_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.fragment_playback_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.fragment_playback_artist, "field 'mArtist'");
    target.mArtist = finder.castView(view, R.id.fragment_playback_artist, "field 'mArtist'");
    view = finder.findRequiredView(source, R.id.fragment_playback_extra_info, "field 'mExtraInfo'");
    target.mExtraInfo = finder.castView(view, R.id.fragment_playback_extra_info, "field 'mExtraInfo'");
    view = finder.findRequiredView(source, R.id.fragment_playback_play_pause, "field 'mPlayPause'");
    target.mPlayPause = finder.castView(view, R.id.fragment_playback_play_pause, "field 'mPlayPause'");
  }

  @Override public void unbind(T target) {
    target.mAlbumArt = null;
    target.mTitle = null;
    target.mArtist = null;
    target.mExtraInfo = null;
    target.mPlayPause = null;
  }
}
