/*
 * Lists the bookmarked collections in a grid, most recently played first, reading only from the
 * local table. The view is filled once when it is created. Each onResume then reconciles the grid
 * with the table, appending rows that are newly bookmarked and removing rows that no longer are,
 * so changes made on other screens show on return. No request is sent, so the progress bar and
 * retry button are hidden at once.
 */
package ir.quaneria.menbar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.ui.activity.CollectionActivity;
import ir.quaneria.menbar.ui.adapter.CollectionGridAdapter;

import java.util.List;

public class MyCollectionsFragment extends Fragment implements CollectionGridAdapter.OnItemClickListener {
    private static final String TAG = MyCollectionsFragment.class.getSimpleName();

    @Bind(R.id.load_progress)
    ProgressBar mLoadingProgress;

    @Bind(R.id.retry_load_button)
    Button mRetryLoadingButton;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    private CollectionGridAdapter mCollectionAdapter;

    public static MyCollectionsFragment instance() {
        return new MyCollectionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);

        ButterKnife.bind(this, rootView);

        mLayoutManager = new GridLayoutManager(getActivity(), getContext().getResources().getInteger(R.integer.columns));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mCollectionAdapter = new CollectionGridAdapter(this);
        mRecyclerView.setAdapter(mCollectionAdapter);

        // onResume runs after this as well, so the table is queried twice on first display;
        // updateList then skips the rows that containsItem reports as already present.
        loadList();

        mLoadingProgress.setVisibility(View.GONE);
        mRetryLoadingButton.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadList() {
        List<Collection> collections = new Select().from(Collection.class).where("Bookmarked = ?", true).orderBy("LastPlay DESC").execute();
        for (Collection collection : collections) {
            mCollectionAdapter.add(mCollectionAdapter.getItemCount(), collection);
        }
    }

    private void updateList() {
        List<Collection> collections = new Select().from(Collection.class).where("Bookmarked = ?", true).orderBy("LastPlay DESC").execute();

        for (Collection collection : collections) {
            // New bookmarks go to the end of the grid rather than to their LastPlay place, so the
            // order holds only for items loaded when the view was created.
            if (! mCollectionAdapter.containsItem(collection)) {
                mCollectionAdapter.add(mCollectionAdapter.getItemCount(), collection);
            }
        }

        for (int i = 0; i < mCollectionAdapter.getItemCount(); i ++) {
            Collection collection = mCollectionAdapter.getCollectionAt(i);
            // Removing an item shifts the later items down one place, so i steps back to recheck
            // the same index. Example: with items A, B, C and B unbookmarked, B is removed at i=1,
            // i becomes 0, and the loop's increment checks C at index 1.
            if (! collections.contains(collection)) {
                mCollectionAdapter.remove(collection);
                i -= 1;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), CollectionActivity.class);
        intent.putExtra(CollectionActivity.EXTRA_OBJECT_COLLECTION, mCollectionAdapter.getCollectionAt(position).getUniqueId());
        startActivity(intent);
    }
}
