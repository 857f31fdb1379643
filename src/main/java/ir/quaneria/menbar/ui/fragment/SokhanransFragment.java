/*
 * Shows the list of sokhanrans. Rows stored through ActiveAndroid fill the adapter first, and a
 * fresh Volley request to the sokhanrans endpoint is always sent as well. Its result comes back as
 * an Otto event, is matched by request id, is saved row by row inside one transaction and is
 * appended to the adapter. mCanLoadFromDatabase records whether the list already shows items, and
 * it decides both which network rows are appended and whether a failure shows the retry button.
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
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.network.OttoGsonRequest;
import ir.quaneria.menbar.network.VolleyRequestFailed;
import ir.quaneria.menbar.network.VolleyRequestSuccess;
import ir.quaneria.menbar.ui.activity.SokhanranActivity;
import ir.quaneria.menbar.ui.adapter.SokhanranAdapter;
import ir.quaneria.menbar.utils.ApiHelper;

import java.util.List;

public class SokhanransFragment extends Fragment implements SokhanranAdapter.OnItemClickListener {

    /**
     * Also used as the Volley request tag, so onDestroy can cancel every request this fragment
     * queued.
     */
    private static final String TAG = SokhanransFragment.class.getSimpleName();

    /**
     * Package-private, not private, because the view binder assigns these fields directly.
     */
    @Bind(R.id.load_progress)
    ProgressBar mLoadingProgress;

    @Bind(R.id.retry_load_button)
    Button mRetryLoadingButton;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SokhanranAdapter mSokhanranAdapter;

    /**
     * Id of the latest request, or -1 before any is made; a retry overwrites it, so results of
     * older requests are ignored.
     */
    private int mRequestId;
    /**
     * True once the list has items, either from the database or from the first successful
     * response.
     */
    private boolean mCanLoadFromDatabase;


    public static SokhanransFragment instance() {
        return new SokhanransFragment();
    }

    public SokhanransFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate normal fragment view
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ButterKnife.bind(this, rootView);

        // Reset on every view creation, since the same instance can get a new view and adapter
        // after onDestroyView.
        mRequestId = -1;
        mCanLoadFromDatabase = false;

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSokhanranAdapter = new SokhanranAdapter(this);
        mRecyclerView.setAdapter(mSokhanranAdapter);

        mRetryLoadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                makeRequest();
            }
        });

        // The spinner shows first; if stored rows were found, the list is revealed at once while
        // the request below still refreshes it.
        showProgress();
        mCanLoadFromDatabase = loadFromDatabase();
        if(mCanLoadFromDatabase)
            hideProgress(true);

        makeRequest();

        // Otto only delivers to registered subscribers. Registered as long as the view lives, so
        // a response that comes while the screen is left for a moment still reaches it.
        Menbar.getInstance().getEventBus().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Menbar.getInstance().getEventBus().unregister(this);
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling by TAG drops requests still queued when the fragment itself goes away, not
        // only its view.
        super.onDestroy();

        // Cancel Volley's pending requests on destroy
        Menbar.getInstance().getRequestQueue().cancelAll(TAG);
    }

    public void makeRequest() {
        // invalidate caches, in order to make a fresh request
        Menbar.getInstance().getRequestQueue().getCache().invalidate(ApiHelper.API_SOKHANRANS_URL, true);

        OttoGsonRequest<Sokhanran[]> request = new OttoGsonRequest<Sokhanran[]>(Menbar.getInstance().getEventBus(), ApiHelper.API_SOKHANRANS_URL, Sokhanran[].class);
        // Stored before the request is queued so the handlers can tell its result apart from other
        // events on the bus.
        mRequestId = request.requestId;
        request.setShouldCache(false);

        Menbar.getInstance().addToRequestQueue(request, TAG);
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestSuccess<?> message) {
        // Every success event on the bus reaches this handler, so both the payload type and the
        // request id are checked.
        if(message.response instanceof Sokhanran[] && mRequestId == message.requestId) {
            // If anything throws before setTransactionSuccessful, endTransaction rolls back every
            // save made in this loop.
            ActiveAndroid.beginTransaction();
            try {

                for(Sokhanran sokhanran : (Sokhanran[]) message.response) {

                    Sokhanran existingSokhanran = new Select()
                            .from(Sokhanran.class)
                            .where("SokhanranId = ?", sokhanran.getUniqueId())
                            .executeSingle();

                    // A new row is appended even when the list came from the database, so it shows
                    // up at the end.
                    if(existingSokhanran == null) {
                        sokhanran.save();
                        mSokhanranAdapter.add(mSokhanranAdapter.getItemCount(), sokhanran);
                    }else {
                        existingSokhanran.setTitle(sokhanran.getTitle());
                        existingSokhanran.setImage(sokhanran.getImage());
                        existingSokhanran.setProfile(sokhanran.getProfile());
                        existingSokhanran.save();

                        // Stored rows are already shown when the list was filled locally, so they
                        // are appended only when it started empty. For example, with 3 stored rows
                        // and a response of 4 that holds one new row, only the new row is
                        // appended.
                        if(!mCanLoadFromDatabase)
                            mSokhanranAdapter.add(mSokhanranAdapter.getItemCount(), sokhanran);
                    }

                }

                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // An empty response also reveals the empty list and sets the flag, so later responses
            // never re-add existing rows.
            if(!mCanLoadFromDatabase) {
                hideProgress(true);
                mCanLoadFromDatabase = true;
            }
        }
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestFailed message) {
        // The retry button replaces the list only when this request failed and nothing has been
        // shown yet.
        if(mRequestId == message.requestId && !mCanLoadFromDatabase)
            hideProgress(false);
    }

    /**
     * Appends every stored row in getAll's order. On an empty table it returns false, so the
     * spinner stays until the request answers.
     */
    private boolean loadFromDatabase() {
        List<Sokhanran> sokhanrans = Sokhanran.getAll();
        if(sokhanrans.isEmpty()) {
            return false;
        }else {
            for (Sokhanran sokhanran: sokhanrans) {
                mSokhanranAdapter.add(mSokhanranAdapter.getItemCount(), sokhanran);
            }
            return true;
        }
    }

    private void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mRetryLoadingButton.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Only one of the three views stays visible; false shows the retry button instead of the list.
     */
    private void hideProgress(boolean success) {
        mLoadingProgress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(success ? View.VISIBLE : View.GONE);
        mRetryLoadingButton.setVisibility(!success ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent (getActivity(), SokhanranActivity.class);
        // Only the item's unique id is passed as the extra, so the activity receives an id rather
        // than the object.
        intent.putExtra(SokhanranActivity.EXTRA_OBJECT_SOKHANRAN, mSokhanranAdapter.getSokhanranAt(position).getUniqueId());
        startActivity(intent);
    }

}
