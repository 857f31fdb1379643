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
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.utils.UIHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter with no header row, so adapter positions and mDataset indices are the same.
 */
public class CollectionGridAdapter extends RecyclerView.Adapter<CollectionGridAdapter.CollectionViewHolder> {

    // Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    private List<Collection> mDataset = new ArrayList<>();
    private OnItemClickListener mListener;

    public CollectionGridAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.collection_header_iv)
        ImageView headerImageView;
        @Bind(R.id.collection_title_tv)
        TextView titleTextView;
        @Bind(R.id.collection_subtitle_tv)
        TextView subtitleTextView;

        public CollectionViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and it goes to the listener unchanged.
                    mListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_collection, parent, false);
        return new CollectionViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final CollectionViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Picasso.with(holder.headerImageView.getContext())
                .load(mDataset.get(position).getImage())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.headerImageView, new Callback() {
                    // The load above reads only from Picasso's cache (NetworkPolicy.OFFLINE), so a
                    // hit needs no further work.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        if (position < 0 || position >= mDataset.size()) return;//ignore if position is not valid (because this method is async I should check)
                        // On a cache miss, load again without the offline policy so the image can
                        // come from the network.
                        Picasso.with(holder.headerImageView.getContext())
                                .load(mDataset.get(position).getImage())
                                .into(holder.headerImageView);
                    }
                });

        holder.titleTextView.setText(mDataset.get(position).getTitle());


        // Runs after setText so it works on the title just bound.
        UIHelpers.doEllipse(holder.titleTextView);
        holder.subtitleTextView.setText(mDataset.get(position).getSokhanran_title());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean containsItem(Collection item) {
        return mDataset.contains(item);
    }

    /**
     * Returns the live backing list; changes made through it skip the notify calls.
     */
    public List<Collection> items() {
        return mDataset;
    }

    public Collection getCollectionAt(int position) {
        return mDataset.get(position);
    }

    /**
     * An out-of-range position makes ArrayList.add throw before changing the list, so the
     * exception is printed and no insert is notified.
     */
    public void add(int position, Collection item) {
        try {
            mDataset.add(position, item);
            notifyItemInserted(position);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The item is matched with equals and must be in the list; indexOf would give -1 and
     * remove(-1) would throw.
     */
    public void remove(Collection item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removals run before additions, so the insert indexes are computed against a list that holds
     * only wanted items. Example: [A,B,C] to [B,D] removes C and A, leaving [B], then inserts D at
     * 1. Items already present keep their old relative order.
     */
    public void animateTo(List<Collection> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
    }

    private void applyAndAnimateRemovals(List<Collection> newModels) {
        // Walks backwards so each removal shifts only entries already checked.
        for (int i = mDataset.size() - 1; i >= 0; i--) {
            final Collection model = mDataset.get(i);
            if (!newModels.contains(model)) {
                remove(model);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Collection> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Collection model = newModels.get(i);
            if (!mDataset.contains(model)) {
                // Every earlier newModels entry is in mDataset by now, so i lies within 0..size.
                add(i, model);
            }
        }
    }
}
