/*
 * Backs a RecyclerView list of Sokhanrani items, showing each item's title, size, duration and
 * Jalali date, plus an action button whose look follows its download or playback state.
 * onCreateViewHolder inflates a row, and the holder's constructor sends button and row clicks to
 * the listener. onBindViewHolder fills the row, then picks one of the holder's state methods
 * (pause, pending, progress, complete, playing) from the item's flags, the listener activity and
 * FileDownloader's status. add, remove and update change mDataset and notify the matching rows.
 * The listener must be a CollectionActivity, because onBindViewHolder casts it to ask about
 * playback and the download queue.
 */
package ir.quaneria.menbar.ui.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.FileDownloader;
import com.pnikosis.materialishprogress.ProgressWheel;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.ui.activity.CollectionActivity;
import ir.quaneria.menbar.utils.DownloadManager;
import ir.quaneria.menbar.utils.JalaliDate;
import ir.quaneria.menbar.utils.UIHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SokhanraniAdapter extends RecyclerView.Adapter<SokhanraniAdapter.SokhanraniViewHolder> {

    private static final String TAG = SokhanraniAdapter.class.getSimpleName();
    /**
     * Read once per adapter and used in binding to choose between elevation (Lollipop and up) and
     * a shadow drawable (Jelly Bean to KitKat).
     */
    private final int sdk = android.os.Build.VERSION.SDK_INT;

    private List<Sokhanrani> mDataset = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Parses the year-month-day text from getPerformed_at before it is converted to a Jalali date.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onActionButtonClicked(View v);
    }

    public class SokhanraniViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.speech_title_tv)
        TextView titleTextView;

        @Bind(R.id.speech_action_btn)
        ImageButton actionButtonView;

        @Bind(R.id.progress_wheel)
        ProgressWheel progressWheelView;

        @Bind(R.id.speech_size_tv)
        TextView sizeTextView;

        @Bind(R.id.speech_duration_tv)
        TextView durationTextView;

        @Bind(R.id.speech_time_tv)
        TextView performedTextView;

        /**
         * Download id of the item last bound to this holder, used as the key for FileDownloader
         * and activity lookups.
         */
        private int mId;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        /**
         * The row's position as last laid out: rows inserted above it since its last bind shift it.
         */
        public int getPos() {
            return getLayoutPosition();
        }

        /**
         * Called on every bind so a recycled holder never keeps the previous row's id.
         */
        public void update(int id) {
            mId = id;
        }
        /**
         * Queued state: close icon and an indeterminate light-gray spinner, since no byte counts
         * are known yet.
         */
        public void pending() {
            actionButtonView.setBackgroundResource(R.drawable.round_button);
            actionButtonView.setImageResource(R.drawable.ic_close);
            progressWheelView.spin();
            progressWheelView.setBarColor(Color.LTGRAY);
            progressWheelView.setVisibility(View.VISIBLE);
        }

        /**
         * Determinate state. For example, soFar 250 and total 1000 give 0.25 on the wheel; if
         * either count is zero or negative, the wheel shows 0 and no division takes place.
         */
        public void progress(long soFar, long total) {
            if (soFar > 0 && total > 0) {
                float percent = (float) soFar / total;
                progressWheelView.setSpinSpeed(0.333f);
                progressWheelView.setProgress(percent);
            } else {
                progressWheelView.setProgress(0);
            }
            progressWheelView.setBarColor(Color.rgb(96, 125, 139));
            progressWheelView.setVisibility(View.VISIBLE);
            actionButtonView.setBackgroundResource(R.drawable.round_button);
            actionButtonView.setImageResource(R.drawable.ic_close);
        }

        /**
         * Idle state: download icon with the wheel hidden. onBindViewHolder applies it first as
         * the default for every row.
         */
        public void pause() {
            actionButtonView.setBackgroundResource(R.drawable.round_button);
            actionButtonView.setImageResource(R.drawable.ic_file_download);
            progressWheelView.stopSpinning();
            progressWheelView.setVisibility(View.GONE);
        }


        /**
         * Downloaded state: a play icon on the colored button, with the wheel hidden.
         */
        public void complete() {
            actionButtonView.setBackgroundResource(R.drawable.round_colored_button);
            actionButtonView.setImageResource(R.drawable.ic_play_arrow_white);
            progressWheelView.stopSpinning();
            progressWheelView.setVisibility(View.GONE);
        }

        /**
         * Same as complete but with a pause icon, for the item that is playing now.
         */
        public void playing() {
            actionButtonView.setBackgroundResource(R.drawable.round_colored_button);
            actionButtonView.setImageResource(R.drawable.ic_pause_white);
            progressWheelView.stopSpinning();
            progressWheelView.setVisibility(View.GONE);
        }

        public SokhanraniViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Passes on the button itself. onBindViewHolder tags it with this holder, so the
            // listener can get the row back from v.getTag().
            actionButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onActionButtonClicked(v);
                }
            });
            // Reports the row's position as laid out.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, getPos());
                }
            });
        }
    }

    public SokhanraniAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public SokhanraniViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sokhanrani, parent, false);

        return new SokhanraniViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SokhanraniViewHolder holder, int position) {
        // Must run first: every status lookup below reads holder.mId, and a recycled holder would
        // otherwise still hold the previous item's id.
        holder.update(mDataset.get(position).getDownload_id());
        holder.actionButtonView.setTag(holder);
        holder.itemView.setTag(holder);

        holder.titleTextView.setText(mDataset.get(position).getTitle());
        UIHelpers.doEllipse(holder.titleTextView);
        holder.sizeTextView.setText(mDataset.get(position).getFile_size() + " مگابایت");
        holder.durationTextView.setText(mDataset.get(position).getDuration() + " دقیقه");
        // Resets a recycled holder to idle before the state branches below; any branch that
        // doesn't match leaves the row in this state.
        holder.pause();
        // Stays empty if parsing or conversion throws, including on a null date, so the row shows
        // no date instead of failing to bind.
        String strDate = "";
        try {
            JalaliDate jalali = new JalaliDate(mFormatter.parse(mDataset.get(position).getPerformed_at()));
            strDate =  String.format("%d %s %d", jalali.date, jalali.strMonth, jalali.year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.performedTextView.setText(strDate);

        // Finished items look flat and gray. On Jelly Bean to KitKat, the shadow drawable replaces
        // the gray color just set, and below Jelly Bean only the gray color is applied.
        if (mDataset.get(position).isFinished()) {
            holder.itemView.setBackgroundColor(Color.rgb(245, 245, 245));
            if(sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.setElevation(0);
            } else if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shadow));
            }
        } else {
            // Unfinished items are white and raised. On older versions setBackgroundColor also
            // replaces a shadow drawable left by an earlier bind.
            holder.itemView.setBackgroundColor(Color.WHITE);
            if(sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.setElevation(3);
            }
        }

        // Playable items show play, or pause if the activity reports this id as playing.
        if (mDataset.get(position).isPlayable()) {
            holder.complete();
            if (((CollectionActivity) mListener).isMediaPlaying(holder.mId)) {
                holder.playing();
            }
        } else {
            // A queued id shows pending first. The FileDownloader status can then override it, but
            // only while DownloadManager reports the connection ready; otherwise the queue result
            // or the idle state stays.
            if (((CollectionActivity) mListener).isInDownloadQueue(holder.mId)) {
                holder.pending();
            }
            int status = FileDownloader.getImpl().getStatus(holder.mId, mDataset.get(position).getFile_local());
            if (DownloadManager.isConnectionReady()) {
                if (DownloadManager.isPending(status)) {
                    holder.pending();
                } else if (DownloadManager.isDownloaded(status)) {
                    holder.complete();
                } else if (DownloadManager.isDownloading(status)) {
                    // reset downloading views here
                    holder.progress(FileDownloader.getImpl().getSoFar(holder.mId), FileDownloader.getImpl().getTotal(holder.mId));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * position must be in 0..size, or the list throws before any notification.
     */
    public void add(int position, Sokhanrani item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Expects item to be present; indexOf matches with equals and removes the first equal element.
     */
    public void remove(Sokhanrani item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Matches on getUniqueId, replaces only the first match and redraws that row; with no match
     * nothing changes.
     */
    public void update(Sokhanrani item) {
        for (Sokhanrani sokhanrani : mDataset) {
            if (sokhanrani.getUniqueId() == item.getUniqueId()) {
                int position = mDataset.indexOf(sokhanrani);
                if (position >= 0) {
                    mDataset.set(position, item);
                    notifyItemChanged(position);
                }
                break;
            }
        }
    }

    /**
     * Returns null outside 0..size-1, for example for the -1 that getItemPosition gives when
     * nothing matches.
     */
    public Sokhanrani getItem(int position) {
        return position > -1 && position < mDataset.size() ? mDataset.get(position) : null;
    }

    /**
     * Linear scan returning the first row with this download id, or -1.
     */
    public int getItemPosition(int downloadId) {
        for (int i = 0; i < mDataset.size(); i++) {
            if (mDataset.get(i).getDownload_id() == downloadId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns mDataset itself, so changes made through it skip the adapter's notifications.
     */
    public List<Sokhanrani> getSokhanranis() {
        return mDataset;
    }
}
