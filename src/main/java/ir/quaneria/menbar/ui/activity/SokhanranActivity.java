/*
 * Shows one speaker record, found in the local database by an id passed in the intent, with its
 * header image, its title and a list of its collections. The list is first filled from collections
 * already stored locally. A network request then fetches the current collections, and the result
 * arrives as an event on the shared bus. Each collection that is not yet stored is saved and
 * appended to the list. The screen listens on the bus only between onResume and onPause. Tapping a
 * row opens CollectionActivity for that collection.
 */
package ir.quaneria.menbar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import ir.quaneria.menbar.Menbar;
import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.network.OttoGsonRequest;
import ir.quaneria.menbar.network.VolleyRequestFailed;
import ir.quaneria.menbar.network.VolleyRequestSuccess;
import ir.quaneria.menbar.ui.adapter.CollectionLinearAdapter;
import ir.quaneria.menbar.utils.ApiHelper;
import ir.quaneria.menbar.utils.FileManager;

import java.util.List;

public class SokhanranActivity extends BaseActivity implements CollectionLinearAdapter.OnItemClickListener{

    /**
     * Intent extra key whose int value is matched against the SokhanranId column.
     */
    public static final String EXTRA_OBJECT_SOKHANRAN = "menbar.extra.object.sokhanran";
    /**
     * Also used as the request-queue tag, so onDestroy can cancel this screen's requests.
     */
    private static final String TAG = SokhanranActivity.class.getSimpleName();

    //Views
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.toolbar_btn_back) ImageButton mBackButton;
    @Bind(R.id.toolbar_txt_title) TextView mToolbarTitleText;
    @Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout mCollapsingToolbar;
    @Bind(R.id.backdrop) ImageView mHeaderImageView;
    @Bind(R.id.recyclerView) RecyclerView mRecyclerView;
    @Bind(R.id.sokhanran_title_tv) TextView mSokhanranTitle;
    @Bind(R.id.load_progress) ProgressBar mLoadingProgress;
    @Bind(R.id.retry_load_button) Button mRetryLoadingButton;
    @Bind(R.id.appbar) AppBarLayout mAppBarLayout;

    private RecyclerView.LayoutManager mLayoutManager;
    private CollectionLinearAdapter mCollectionAdapter;
    private Sokhanran mSokhanran = null;

    /**
     * Stays -1 until makeRequest runs, and is then compared with the requestId of each bus
     * message.
     */
    private int mRequestId = -1;
    /**
     * Becomes true once the list shows rows, either from the database or from the first successful
     * response. It decides whether stored collections are appended and whether a failure shows the
     * retry button.
     */
    private boolean mCanLoadFromDatabase = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sokhanran);
        ButterKnife.bind(this);

        // gets sokhanran id from intent
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Bundle.getInt returns 0 when the key is absent.
            int uniqueId = extras.getInt(EXTRA_OBJECT_SOKHANRAN);

            mSokhanran = new Select()
                    .from(Sokhanran.class)
                    .where("SokhanranId = ?", uniqueId)
                    .executeSingle();
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When no record matched, the header and titles keep their layout defaults.
        if (mSokhanran != null) {

            // Clears the collapsing title, so only the custom title views show text.
            mCollapsingToolbar.setTitle("");
            Picasso.with(this)
                    .load(mSokhanran.getProfile())
                    .into(mHeaderImageView);

            mSokhanranTitle.setText(mSokhanran.getTitle());
            mToolbarTitleText.setText(mSokhanran.getTitle());
        }

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The offset is 0 when the bar is fully expanded and reaches minus the total
                // scroll range when it is fully collapsed. For example, with a range of 300, an
                // offset of -300 shows the toolbar title and -120 hides it. The title therefore
                // appears only once the large header title has scrolled away.
                if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    mToolbarTitleText.setVisibility(View.VISIBLE);
                } else {
                    mToolbarTitleText.setVisibility(View.GONE);
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mCollectionAdapter = new CollectionLinearAdapter(this);
        mRecyclerView.setAdapter(mCollectionAdapter);

        mRetryLoadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                makeRequest();
            }
        });

        // makeRequest reads mSokhanran's id, so loading starts only when a record was found.
        if (mSokhanran != null) {

            showProgress();

            mCanLoadFromDatabase = loadFromDatabase();

            // Stored rows are shown at once. The request below still runs, to pick up collections
            // that were added since. With no stored rows, the progress bar stays until a response
            // arrives.
            if (mCanLoadFromDatabase) {
                hideProgress(true);
            }

            makeRequest();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        Menbar.getInstance().getEventBus().register(this);

        // Registration on the bus comes before the response buffer's stopAndProcess. onPause
        // reverses the order, starting to save before unregistering.
        Menbar.getInstance().getResponseBuffer().stopAndProcess();
    }

    @Override
    protected void onPause(){
        super.onPause();

        Menbar.getInstance().getResponseBuffer().startSaving();

        Menbar.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Cancels pending requests tagged with TAG once the screen is destroyed.
        Menbar.getInstance().getRequestQueue().cancelAll(TAG);
    }

    public void makeRequest(){

        // invalidate request cache
        Menbar.getInstance().getRequestQueue().getCache().invalidate(ApiHelper.getApiSokhanranCollectionsUrl(mSokhanran.getUniqueId()), true);

        OttoGsonRequest<Collection[]> request = new OttoGsonRequest<>(Menbar.getInstance().getEventBus(),
                                                                      ApiHelper.getApiSokhanranCollectionsUrl(mSokhanran.getUniqueId()),
                                                                      Collection[].class);

        // The bus is shared, so this id lets onResponseReceived ignore Collection[] responses to
        // other requests, those of other instances of this screen included.
        mRequestId = request.requestId;
        request.setShouldCache(false);
        Menbar.getInstance().addToRequestQueue(request, TAG);
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestSuccess<?> message){

        // Ignores successes of other types and responses to any request other than the latest one
        // made here.
        if(message.response instanceof Collection[] && mRequestId == message.requestId){

            for(Collection collection : (Collection[])message.response){

                // Looks up a stored copy by CollectionId. Only collections that are not stored yet
                // get saved.
                Collection existingCollection = new Select()
                        .from(Collection.class)
                        .where("CollectionId = ?", collection.getUniqueId())
                        .executeSingle();

                if(existingCollection == null){

                    // Sets the int id taken from the collection's sokhanran URL before saving.
                    collection.setSokhanran_id(FileManager.getIntIdFromUrl(collection.getSokhanran()));

                    collection.save();

                    // New collections are appended at the end, even when stored rows are already
                    // listed.
                    mCollectionAdapter.add(mCollectionAdapter.getItemCount(), collection);
                }
                else if(!mCanLoadFromDatabase){
                    mCollectionAdapter.add(mCollectionAdapter.getItemCount(), existingCollection);
                }
            }
            // Only the first successful response reveals the list. After it, later responses such
            // as a retry only append new collections. An empty response with no stored rows shows
            // an empty list.
            if(!mCanLoadFromDatabase){
                hideProgress(true);
                mCanLoadFromDatabase = true;
            }
        }
    }

    @Subscribe
    public void onResponseReceived(VolleyRequestFailed message){

        // A failure of this request shows the retry button only when nothing is listed. Rows
        // loaded from the database stay visible.
        if(mRequestId == message.requestId && !mCanLoadFromDatabase){
            hideProgress(false);
        }
    }

    private boolean loadFromDatabase(){

        // Becomes true only when at least one stored collection belongs to this speaker.
        boolean canLoadCollections = false;

        if (mSokhanran != null) {

            // Stored collections of this speaker, in ascending CollectionId order, are each
            // appended to the adapter.
            List<Collection> collections = new Select()
                    .from(Collection.class)
                    .where("SokhanranId = ?", mSokhanran.getUniqueId())
                    .orderBy("CollectionId ASC")
                    .execute();

            if (!collections.isEmpty()) {

                canLoadCollections = true;

                for (Collection collection : collections) {
                    mCollectionAdapter.add(mCollectionAdapter.getItemCount(), collection);
                }
            }
        }

        return canLoadCollections;
    }

    /**
     * Hides the list and the retry button while a load is pending.
     */
    private void showProgress(){

        mRecyclerView.setVisibility(View.GONE);
        mRetryLoadingButton.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * In both cases the progress bar is hidden. true shows the list, and false shows the retry
     * button instead.
     */
    private void hideProgress(boolean success){

        mLoadingProgress.setVisibility(View.GONE);

        mRecyclerView.setVisibility(success ? View.VISIBLE : View.GONE);
        mRetryLoadingButton.setVisibility(!success ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {

        Intent collectionIntent = new Intent(this, CollectionActivity.class);
        // Maps the clicked position to the adapter's collection and passes its id as the extra
        // that CollectionActivity expects.
        collectionIntent.putExtra(CollectionActivity.EXTRA_OBJECT_COLLECTION, mCollectionAdapter.getCollectionAt(position).getUniqueId());

        startActivity(collectionIntent);
    }
}
