/*
 * Runs a small now-playing bar that shows the cover, title, speaker title and collection title of
 * the current item, and forwards play/pause to the host activity, which must be a BaseActivity.
 * The host calls onPlaySokhanrani or onPauseSokhanrani to update the bar and remember the item and
 * its cover, and onStopSokhanrani to forget them. Tapping the bar opens SokhanraniActivity, first
 * starting the remembered item if the host reports that nothing has played yet.
 */
package ir.quaneria.menbar.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.ui.activity.BaseActivity;
import ir.quaneria.menbar.ui.activity.SokhanraniActivity;

public class PlaybackFragment extends Fragment {
    @Bind(R.id.fragment_playback_album_art)
    ImageView mAlbumArt;

    @Bind(R.id.fragment_playback_title)
    TextView  mTitle;

    @Bind(R.id.fragment_playback_artist)
    TextView  mArtist;

    @Bind(R.id.fragment_playback_extra_info)
    TextView  mExtraInfo;

    @Bind(R.id.fragment_playback_play_pause)
    ImageButton mPlayPause;

    /**
     * The last item and cover passed in by the host; both must be set for a tap on the bar to
     * start playback.
     */
    private Sokhanrani mSokhanrani = null;
    private String mCover = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback, container, false);

        ButterKnife.bind(this, rootView);

        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).onPlaybackControlsClicked();
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the host reports that something has played, a tap only opens the player and
                // leaves playback as it is.
                if (! ((BaseActivity) getActivity()).isPlayedOnce() && mSokhanrani != null && mCover != null) {
                    ((BaseActivity) getActivity()).playSokhanrani(mSokhanrani, mCover);
                }
                Context context = v.getContext();
                Intent intent = new Intent(context, SokhanraniActivity.class);
                intent.putExtra("menbar.media.playback", true);
                context.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void onPlaySokhanrani(final Sokhanrani sokhanrani, String cover) {
        mSokhanrani = sokhanrani;
        mCover = cover;

        // Picasso loads the cover in the background and sets it on mAlbumArt when it is ready.
        // This method uses the bound views, so it must be called after onCreateView.
        Picasso.with(getActivity()).load(cover).into(mAlbumArt);

        // The speaker and collection are looked up by the item's ids to fill the two secondary
        // lines.
        Sokhanran sokhanran = new Select().from(Sokhanran.class).where("SokhanranId = ?", sokhanrani.getSokhanran_id()).executeSingle();
        Collection collection = new Select().from(Collection.class).where("CollectionId = ?", sokhanrani.getCollection_id()).executeSingle();

        // The button shows the action a tap would take next: pause while playing, and the play
        // arrow in onPauseSokhanrani.
        mPlayPause.setImageResource(R.drawable.ic_pause);
        mTitle.setText(sokhanrani.getTitle());
        mArtist.setText(sokhanran.getTitle());
        mExtraInfo.setText(collection.getTitle());
    }

    public void onPauseSokhanrani(final Sokhanrani sokhanrani, String cover) {
        mSokhanrani = sokhanrani;
        mCover = cover;

        Picasso.with(getActivity()).load(cover).into(mAlbumArt);

        Sokhanran sokhanran = new Select().from(Sokhanran.class).where("SokhanranId = ?", sokhanrani.getSokhanran_id()).executeSingle();
        Collection collection = new Select().from(Collection.class).where("CollectionId = ?", sokhanrani.getCollection_id()).executeSingle();

        mPlayPause.setImageResource(R.drawable.ic_play_arrow);
        mTitle.setText(sokhanrani.getTitle());
        mArtist.setText(sokhanran.getTitle());
        mExtraInfo.setText(collection.getTitle());
    }

    public void onStopSokhanrani() {
        // Only the remembered item is cleared; the bar's views keep the last title, art and icon
        // they showed.
        mSokhanrani = null;
        mCover = null;
    }
}
