/*
 * Shows every stored collection in a grid, refreshes the collections from a JSON endpoint and
 * filters them by a search text. Rows already in the ActiveAndroid table appear as soon as the
 * view is built. makeRequest sends a request whose result comes back as an event on the app's Otto
 * bus, and the success handler inserts or updates each row in one transaction and appends the ones
 * not yet shown. The static request id and the mCanLoadFromDatabase flag decide which events are
 * acted on, and which of the progress bar, grid or retry button is visible.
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

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.squareup.otto.Subscribe;

import ir.quaneria.menbar.Menbar;
import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.network.OttoGsonRequest;
import ir.quaneria.menbar.network.VolleyRequestFailed;
import ir.quaneria.menbar.network.VolleyRequestSuccess;
import ir.quaneria.menbar.ui.activity.CollectionActivity;
import ir.quaneria.menbar.ui.adapter.CollectionGridAdapter;
import ir.quaneria.menbar.utils.FileManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionsFragment extends Fragment implements CollectionGridAdapter.OnItemClickListener {
    private static final String TAG = CollectionsFragment.class.getSimpleName();

    /**
     * Static, so every instance of this fragment shares it. It holds the id of the latest request
     * sent by makeRequest, and both handlers ignore events that carry any other id. It stays -1
     * until the first request is made.
     */
    private static int mRequestId = -1;

    @Bind(R.id.load_progress)
    ProgressBar mLoadingProgress;

    @Bind(R.id.retry_load_button)
    Button mRetryLoadingButton;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    private CollectionGridAdapter mCollectionAdapter;
    /**
     * Full, unfiltered list behind the grid; searches are computed from it, while the adapter
     * holds only the current matches.
     */
    private List<Collection> mCollectionList;
    /**
     * Becomes true once the grid holds collections, either from the table or from the first
     * successful response. From then on, updated rows are not appended again and a failed request
     * changes nothing on screen.
     */
    private boolean mCanLoadFromDatabase = false;

    public static CollectionsFragment instance() {
        return new CollectionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollectionList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);

        ButterKnife.bind(this, rootView);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), getContext().getResources().getInteger(R.integer.columns));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mCollectionAdapter = new CollectionGridAdapter(this);
        mRecyclerView.setAdapter(mCollectionAdapter);
        mRetryLoadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                makeRequest();
            }
        });

        showProgress();

        mCanLoadFromDatabase = loadFromDatabase();
        if (mCanLoadFromDatabase) {
            hideProgress(true);
        }

        // Registered as long as the view lives, so a response that arrives while the screen is
        // left for a moment is still handled here.
        Menbar.getInstance().getEventBus().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here keeps bus events away from the handlers once ButterKnife clears the
        // bound views, since the handlers touch those views.
        Menbar.getInstance().getEventBus().unregister(this);
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request in flight survives rebuilds of the view; it is cancelled through its tag only
        // when the fragment itself is destroyed.
        Menbar.getInstance().getRequestQueue().cancelAll(TAG);
    }

    public void makeRequest() {
        // Expires any cached copy of this URL, and setShouldCache(false) below keeps the new
        // response out of the cache, so each load goes to the network.
        Menbar.getInstance().getRequestQueue().getCache().invalidate("http://api-host.example/api/collections/", true);
        OttoGsonRequest<Collection[]> request = new OttoGsonRequest<>(Menbar.getInstance().getEventBus(), "http://api-host.example/api/collections/", Collection[].class);
        // Recorded before queuing so the response can be matched to this request. A later call
        // overwrites it, so only the newest request's result is used.
        mRequestId = request.requestId;
        request.setShouldCache(false);
        Menbar.getInstance().addToRequestQueue(request, TAG);
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestSuccess<?> message) {
        // The bus carries the results of every request, so both the array type and the request id
        // must match before anything is saved.
        if (message.response instanceof Collection[] && mRequestId == message.requestId) {
            // All saves share one transaction. endTransaction in finally closes it even if a query
            // throws, and the changes are committed only if setTransactionSuccessful was reached.
            ActiveAndroid.beginTransaction();
            try {
                for (Collection collection : (Collection[]) message.response) {
                    Collection existingCollection = new Select().from(Collection.class).where("CollectionId = ?", collection.getUniqueId()).executeSingle();
                    // Rows are matched by unique id. A new row gets its speaker id parsed from the
                    // speaker URL, starts unbookmarked, and is appended to both the grid and the
                    // search list.
                    if (existingCollection == null) {
                        collection.setSokhanran_id(FileManager.getIntIdFromUrl(collection.getSokhanran()));
                        collection.setBookmarked(false);
                        Sokhanran sokhanran = new Select().from(Sokhanran.class).where("SokhanranId = ?", collection.getSokhanran_id()).executeSingle();
                        if (sokhanran != null) {
                            collection.setSokhanran_title(sokhanran.getTitle());
                        }
                        collection.save();
                        mCollectionAdapter.add(mCollectionAdapter.getItemCount(), collection);
                        mCollectionList.add(collection);
                    } else {
                        // Only these fields are copied onto the stored row, so its Bookmarked flag
                        // and any column not set here keep their stored values.
                        existingCollection.setTitle(collection.getTitle());
                        existingCollection.setSokhanran(collection.getSokhanran());
                        existingCollection.setSokhanran_id(FileManager.getIntIdFromUrl(existingCollection.getSokhanran()));
                        existingCollection.setImage(collection.getImage());
                        existingCollection.setDescription(collection.getDescription());
                        existingCollection.setOrigin_url(collection.getOrigin_url());
                        Sokhanran sokhanran = new Select().from(Sokhanran.class).where("SokhanranId = ?", existingCollection.getSokhanran_id()).executeSingle();
                        if (sokhanran != null) {
                            existingCollection.setSokhanran_title(sokhanran.getTitle());
                        }
                        existingCollection.save();
                        // When the grid was filled from the table, this row is already shown, so
                        // it is appended only in the other case. Example: 3 stored rows and a
                        // response with those 3 plus 1 new give 4 items; with an empty table, all
                        // 4 are appended.
                        if (! mCanLoadFromDatabase) {
                            mCollectionAdapter.add(mCollectionAdapter.getItemCount(), existingCollection);
                            mCollectionList.add(existingCollection);
                        }
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (! mCanLoadFromDatabase) {
                hideProgress(true);
                mCanLoadFromDatabase = true;
            }
        } else if (message.response instanceof Sokhanran[] && mRequestId != message.requestId) {
            // A speaker list from another request arrived; reload the collections
            makeRequest();
        }
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestFailed message) {
        // A failure shows the retry button only for the latest request and only while nothing is
        // displayed; with stored rows on screen, it is ignored.
        if (mRequestId == message.requestId && ! mCanLoadFromDatabase) {
            hideProgress(false);
        }
    }

    /**
     * Returns true only if at least one row is stored. An empty table leaves the progress bar
     * showing. The search source is refilled too, since the fragment outlives its view.
     */
    private boolean loadFromDatabase() {
        boolean loaded = false;
        mCollectionList.clear();
        List<Collection> collections = Collection.getAll();
        if (!collections.isEmpty()) {
            for (Collection collection : collections) {
                Sokhanran sokhanran = new Select().from(Sokhanran.class).where("SokhanranId = ?", collection.getSokhanran_id()).executeSingle();
                if (sokhanran != null) {
                    collection.setSokhanran_title(sokhanran.getTitle());
                }
                mCollectionAdapter.add(mCollectionAdapter.getItemCount(), collection);
                mCollectionList.add(collection);
            }

            loaded = true;
        }
        return loaded;
    }

    private void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mRetryLoadingButton.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress(boolean success) {
        mLoadingProgress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(success ? View.VISIBLE : View.GONE);
        mRetryLoadingButton.setVisibility(!success ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), CollectionActivity.class);
        // The position is read from the adapter, not from mCollectionList, because after a search
        // the two differ in order and length.
        intent.putExtra(CollectionActivity.EXTRA_OBJECT_COLLECTION, mCollectionAdapter.getCollectionAt(position).getUniqueId());
        startActivity(intent);
    }

    public boolean onQueryTextChange(String newText) {
        final List<Collection> filteredModelList = filter(mCollectionList, newText);
        // When nothing matches, the grid keeps its current items instead of emptying. An empty
        // query matches every collection, since contains("") is true.
        if (filteredModelList != null && filteredModelList.size() > 0) {
            mCollectionAdapter.animateTo(filteredModelList);
            mRecyclerView.scrollToPosition(0);
        }
        return true;
    }

    private List<Collection> filter(List<Collection> models, String query) {
        List<Collection> filteredModelList = new ArrayList<>();
        if (models != null) {
            for (Collection model : models) {
                // Matching is a case-sensitive substring test on the title and speaker title
                // joined by a space, so one query can run across the end of the first and the
                // start of the second.
                String title = model.getTitle() + " " + model.getSokhanran_title();
                if (title.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    public void clearSearch() {
        // These checks let the method run before a view exists or after ButterKnife has cleared
        // mRecyclerView; when they pass, the full list is restored to the grid.
        if (mCollectionList != null && mCollectionAdapter != null && mRecyclerView != null) {
            mCollectionAdapter.animateTo(mCollectionList);
            mRecyclerView.scrollToPosition(0);
        }
    }
}
