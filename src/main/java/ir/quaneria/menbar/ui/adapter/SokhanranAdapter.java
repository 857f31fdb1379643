package ir.quaneria.menbar.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Sokhanran;

import java.util.ArrayList;
import java.util.List;

/**
 * No header row, so adapter positions and mDataset indices are the same.
 */
public class SokhanranAdapter extends RecyclerView.Adapter<SokhanranAdapter.SokhanranViewHolder> {

    // Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    private List<Sokhanran> mDataset = new ArrayList<>();
    private OnItemClickListener mListener;

    public SokhanranAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SokhanranViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.speaker_header_iv)
        ImageView headerImageView;
        @Bind(R.id.speaker_title_tv)
        TextView titleTextView;

        public SokhanranViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be NO_POSITION (-1) during a pending layout and is
                    // passed on unchanged.
                    mListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SokhanranViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sokhanran, parent, false);
        return new SokhanranViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final SokhanranViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Picasso.with(holder.headerImageView.getContext())
                .load(mDataset.get(position).getProfile())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.headerImageView, new Callback() {
                    // The load above reads only from the cache (NetworkPolicy.OFFLINE), so a hit
                    // needs no further work.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        if (position < 0 || position >= mDataset.size()) return;//ignore if position is not valid (because this method is async I should check)
                        // On a cache miss, load again without the offline policy so the profile
                        // image can come from the network.
                        Picasso.with(holder.headerImageView.getContext())
                                .load(mDataset.get(position).getProfile())
                                .into(holder.headerImageView);
                    }
                });

        holder.titleTextView.setText(mDataset.get(position).getTitle());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The position here is both the adapter position and the data index.
     */
    public Sokhanran getSokhanranAt(int position) {
        return mDataset.get(position);
    }

    /**
     * position must lie in 0..size, or ArrayList.add throws and nothing is notified.
     */
    public void add(int position, Sokhanran item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item is matched with equals and must be present; otherwise indexOf gives -1 and
     * remove(-1) throws.
     */
    public void remove(Sokhanran item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }
}
