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
 * Row 0 is a header, and row p shows mDataset.get(p - 1). Three collections give four rows.
 */
public class CollectionLinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    private List<Collection> mDataset = new ArrayList<>();
    private OnItemClickListener mListener;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public CollectionLinearAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.collection_header_iv)
        ImageView headerImageView;
        @Bind(R.id.collection_title_tv)
        TextView titleTextView;

        public CollectionViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no adapter position (-1) the listener receives -2.
                    mListener.onItemClick(v, getAdapterPosition() - 1);// - 1 becuase header is at 1st
                }
            });
        }
    }

    /**
     * Sets visibility once at creation from whether the list is empty; onBindViewHolder sets it
     * again on every bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The layout's height, given back when the list turns empty again.
         */
        private final int mHeight;

        public HeaderViewHolder(View v) {
            super(v);
            mHeight = v.getLayoutParams().height;
            if (mDataset.isEmpty()) {
                v.setVisibility(View.GONE);
            }
            else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case TYPE_HEADER: {
                v = inflater.inflate(R.layout.item_placeholder, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            }
            case TYPE_ITEM: {
                v = inflater.inflate(R.layout.item_linear_collection, parent, false);
                viewHolder = new CollectionViewHolder(v);
                break;
            }
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (isHeader(position)) {
            // The header shows only while there are no collections, so it acts as the empty-list
            // placeholder.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            if (!mDataset.isEmpty()) {
                headerHolder.itemView.setVisibility(View.GONE);
                // The height is zeroed as well as set to GONE so the header takes no room in the
                // list.
                headerHolder.itemView.getLayoutParams().height = 0;
            }
            else {
                headerHolder.itemView.setVisibility(View.VISIBLE);
                headerHolder.itemView.getLayoutParams().height = headerHolder.mHeight;
            }
        }
        else {
            final CollectionViewHolder itemViewHolder = (CollectionViewHolder) holder;

            // First load reads only from the cache; onError retries with network allowed.
            Picasso.with(itemViewHolder.headerImageView.getContext())
                    .load(mDataset.get(position - 1).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(itemViewHolder.headerImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (position < 1 || position > mDataset.size()) return;//ignore if position is not valid (because this method is async I should check)
                            // Retries the load without the offline policy so the image can be
                            // fetched from the network.
                            Picasso.with(itemViewHolder.headerImageView.getContext())
                                    .load(mDataset.get(position - 1).getImage())//position - 1 becuase header is at 1st
                                    .into(itemViewHolder.headerImageView);
                        }
                    });

            itemViewHolder.titleTextView.setText(mDataset.get(position - 1).getTitle());//position - 1 becuase header is at 1st
            UIHelpers.doEllipse(itemViewHolder.titleTextView);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size() + 1;//we add 1 because we have header
    }

    // Return a different constant depending on whether it is a
    // header(position = 0), or a normal item (position > 0)
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public boolean containsItem(Collection item) {
        return mDataset.contains(item);
    }

    public List<Collection> items() {
        return mDataset;
    }

    /**
     * Takes a dataset index, not an adapter position; the click listener already passes position -
     * 1.
     */
    public Collection getCollectionAt(int position) {
        return mDataset.get(position);
    }

    /**
     * Takes an adapter position (1..size+1) and stores the item at position - 1. Example: add(1,
     * c) puts c first in the data and in row 1.
     */
    public void add(int position, Collection item) {
        mDataset.add(position - 1, item);//minus 1 becuase of the header
        notifyItemInserted(position);
        if (mDataset.size() == 1) {//at least one item inserted
            notifyItemChanged(0);//Notify header
        }
    }

    /**
     * Data index i is shown in row i + 1, hence the + 1 when notifying.
     */
    public void remove(Collection item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position + 1);
        if (mDataset.size() == 0) {//removed last item, change header from full to empty
            notifyItemChanged(0);//Notify header
        }
    }

    /**
     * Takes a dataset index, unlike add, which takes an adapter position.
     */
    public void remove(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position + 1);
        if (mDataset.size() == 0) {
            notifyItemChanged(0);//Notify header
        }
    }
}
