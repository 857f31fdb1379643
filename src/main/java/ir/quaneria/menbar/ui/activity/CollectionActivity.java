/*
 * Shows one collection, chosen by an int id in the launch intent, and lists its sokhanrani items.
 * The list is filled first from the local database, then from a fresh network request whose items
 * are merged into the database and the adapter. The bookmark flag is toggled from either the FAB
 * or the collapsed-toolbar button. Taps on a row or its action button play, pause or resume audio
 * through inherited helpers, or queue, pause or drop a download through a bound DownloadService.
 * Download and playback events arrive as local broadcasts, registered from onStart to onStop, and
 * network results arrive on the event bus, subscribed from onResume to onPause. Both kinds are
 * routed to the on-screen row whose item has the matching download id.
 */
package ir.quaneria.menbar.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import ir.quaneria.menbar.Menbar;
import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.network.OttoGsonRequest;
import ir.quaneria.menbar.network.VolleyRequestFailed;
import ir.quaneria.menbar.network.VolleyRequestSuccess;
import ir.quaneria.menbar.service.DownloadService;
import ir.quaneria.menbar.ui.adapter.SokhanraniAdapter;
import ir.quaneria.menbar.ui.widget.DividerItemDecoration;
import ir.quaneria.menbar.utils.ApiHelper;
import ir.quaneria.menbar.utils.DownloadManager;
import ir.quaneria.menbar.utils.FileManager;
import ir.quaneria.menbar.utils.Linkify;
import ir.quaneria.menbar.utils.LogHelper;

import java.util.List;

public class CollectionActivity extends BaseActivity implements SokhanraniAdapter.OnItemClickListener {

    private static final String TAG = CollectionActivity.class.getSimpleName();

    /**
     * The id of this instance's most recent request. Responses carrying any other id are ignored.
     */
    private int mRequestId = -1;

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together under REQUEST_EXTERNAL_STORAGE.
     * onRequestPermissionsResult reads grantResults in this array's order, so index 0 belongs to
     * the read permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Intent extra key holding the collection's int id, not a collection object. onCreate reads it
     * with getInt, which gives 0 when the key is absent.
     */
    public static final String EXTRA_OBJECT_COLLECTION = "menbar.extra.object.collection";

    @Bind(R.id.appbar)
    AppBarLayout mAppBarLayout;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.toolbar_btn_back)
    ImageButton mBackButton;

    @Bind(R.id.toolbar_txt_title)
    TextView mToolbarTitleText;

    @Bind(R.id.toolbar_btn_bookmark)
    ImageButton mToolbarBookmarkButton;

    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;

    @Bind(R.id.backdrop)
    ImageView mHeaderImageView;

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the displayed rows. loadFromDatabase, onResponseReceived and onCompleteUpdate change
     * it, and getHolder maps a download id to a position in it.
     */
    private SokhanraniAdapter mSokhanraniAdapter;

    @Bind(R.id.fab)
    FloatingActionButton mFab;

    @Bind(R.id.collection_title_tv)
    TextView mCollectionTitle;

    @Bind(R.id.collection_subtitle_tv)
    TextView mCollectionSubtitle;

    @Bind(R.id.collection_link_tv)
    TextView mCollectionLink;

    @Bind(R.id.load_progress)
    ProgressBar mLoadingProgress;

    @Bind(R.id.retry_load_button)
    Button mRetryLoadingButton;

    /**
     * True once the list has been filled, either from the database in onCreate or by the first
     * successful response. While it is false, a response adds every item, including ones already
     * stored, and a failure shows the retry button. Once it is true, stored items are not added
     * again and failures leave the list as it is.
     */
    private boolean mCanLoadFromDatabase = false;

    /**
     * Null when the intent has no extras or no row has the given id. onCreate then skips the
     * header setup and never loads or requests anything.
     */
    private Collection mCollection = null;

    /**
     * Set when the service connects and still null before that. Every use in this class is guarded
     * by mDownloadBound.
     */
    private DownloadService mDownloadService;
    private boolean mDownloadBound = false;
    /**
     * Guards registerReceiver and unregisterReceiver, so the receiver is registered at most once
     * and unregistered only when it was registered.
     */
    private boolean mReceiversRegistered = false;


    private ServiceConnection mDownloadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is cast to DownloadService.DownloadBinder to reach the service object
            // directly.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            mDownloadService = binder.getService();
            mDownloadBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mDownloadService keeps its old reference, but the
            // mDownloadBound checks keep it from being used.
            mDownloadBound = false;
        }
    };


    /**
     * Turns local broadcasts into row updates. Missing id extras default to 0 and missing sizes to
     * 0, so an id-less broadcast looks up download id 0.
     */
    private final BroadcastReceiver mActionLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.DOWNLOAD_PROGRESS_ACTION)) {
                int downloadId = intent.getIntExtra(DownloadManager.DOWNLOAD_ID_EXTRA, 0);
                long soFar = intent.getLongExtra(DownloadManager.DOWNLOAD_SOFAR_EXTRA, 0);
                long total = intent.getLongExtra(DownloadManager.DOWNLOAD_TOTAL_EXTRA, 0);
                CollectionActivity.this.onProgressUpdate(downloadId, soFar, total);

            } else if (intent.getAction().equals(DownloadManager.DOWNLOAD_PENDING_ACTION)) {
                int downloadId = intent.getIntExtra(DownloadManager.DOWNLOAD_ID_EXTRA, 0);
                CollectionActivity.this.onPendingUpdate(downloadId);

            } else if (intent.getAction().equals(DownloadManager.DOWNLOAD_PAUSE_ACTION)) {
                int downloadId = intent.getIntExtra(DownloadManager.DOWNLOAD_ID_EXTRA, 0);
                CollectionActivity.this.onPauseUpdate(downloadId);

            } else if (intent.getAction().equals(DownloadManager.DOWNLOAD_COMPLETE_ACTION)) {
                int downloadId = intent.getIntExtra(DownloadManager.DOWNLOAD_ID_EXTRA, 0);
                CollectionActivity.this.onCompleteUpdate(downloadId);

            } else if (intent.getAction().equals("menbar.mediamanager.action.play_pause")) {
                int id = intent.getIntExtra("menbar.mediamanager.extra.id", 0);
                boolean isPlaying = intent.getBooleanExtra("menbar.mediamanager.extra.playing", false);
                CollectionActivity.this.onPlayPause(id, isPlaying);

            } else if (intent.getAction().equals("menbar.mediamanager.action.stop")) {
                int id = intent.getIntExtra("menbar.mediamanager.extra.id", 0);
                // A stop is shown the same way as a pause: the row for that id is put into its
                // not-playing state.
                CollectionActivity.this.onPlayPause(id, false);

            }

        }
    };


    /**
     * Setup order matters. Views are bound before any listener is attached, the adapter is
     * attached before loadFromDatabase fills it, and the first request is sent only after both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);
        ButterKnife.bind(this);

        // Get collection from extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 if the extra is missing, and executeSingle returns null when no row
            // matches, which leaves mCollection null.
            int uniqueId = extras.getInt(EXTRA_OBJECT_COLLECTION);
            mCollection = new Select().from(Collection.class).where("CollectionId = ?", uniqueId).executeSingle();
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionActivity.this.onBackPressed();
            }
        });

        // Set collapsingToolbar title and content
        if (mCollection != null) {
            // The collapsing layout's own title is blanked. The name shows in mCollectionTitle
            // while the bar is expanded and in mToolbarTitleText once it is collapsed.
            mCollapsingToolbar.setTitle("");
            Picasso.with(this).load(mCollection.getImage()).into(mHeaderImageView);

            mToolbarTitleText.setText(mCollection.getTitle());

            // Both bookmark icons start from the stored flag, matching the icons toggleBookmark
            // sets later.
            if (mCollection.isBookmarked()) {
                mFab.setImageResource(R.drawable.ic_bookmark_white);
                mToolbarBookmarkButton.setImageResource(R.drawable.ic_bookmark_white);
            } else {
                mFab.setImageResource(R.drawable.ic_bookmark_outline_white);
                mToolbarBookmarkButton.setImageResource(R.drawable.ic_bookmark_outline_white);
            }

            // The speaker row is looked up by the collection's speaker id. If none is found, the
            // subtitle keeps its layout text.
            Sokhanran sokhanran = new Select().from(Sokhanran.class)
                    .where("SokhanranId = ?", mCollection.getSokhanran_id())
                    .executeSingle();

            mCollectionTitle.setText(mCollection.getTitle());
            if (sokhanran != null)
                mCollectionSubtitle.setText(sokhanran.getTitle());

            String url = mCollection.getOrigin_url();
            if (url != null && !url.isEmpty()) {
                // The link text is the host: the scheme is stripped and the text is cut at the
                // first slash. For example, stripped text host/page has its first slash at index
                // 4, so host is shown and the link opens the full url. If no slash remains (index
                // -1) or the text starts with one (index 0), nothing is set and the view stays
                // visible with its layout text.
                String newUrl = url.replace("http://", "").replace("https://", "");
                int index = newUrl.indexOf("/");
                if (index > 0) {
                    String linkText = newUrl.substring(0, index);
                    mCollectionLink.setText(linkText);
                    Linkify.addLinks(mCollectionLink, linkText, url);
                }
            } else {
                mCollectionLink.setVisibility(View.GONE);
            }
        }

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative while it
                // collapses. With a scroll range of 300, an offset of -300 counts as collapsed and
                // -299 as expanded. The toolbar title and bookmark button therefore appear only at
                // full collapse.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    mToolbarTitleText.setVisibility(View.VISIBLE);
                    mToolbarBookmarkButton.setVisibility(View.VISIBLE);
                } else {
                    // Expanded
                    mToolbarTitleText.setVisibility(View.GONE);
                    mToolbarBookmarkButton.setVisibility(View.GONE);
                }
            }
        });

        // The FAB and the toolbar button share toggleBookmark, so either one flips the same stored
        // flag.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });

        mToolbarBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });

        // improve performance if the RecyclerView is not changing its size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, null);
        mRecyclerView.addItemDecoration(itemDecoration);

        mSokhanraniAdapter = new SokhanraniAdapter(this);
        // atach adapter to recyclerview
        mRecyclerView.setAdapter(mSokhanraniAdapter);

        // Retry is visible only after hideProgress(false). It shows the spinner again and sends a
        // new request, whose id replaces mRequestId.
        mRetryLoadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                makeRequest();
            }
        });

        // Stored rows are shown at once if there are any; otherwise the spinner stays until a
        // response or failure arrives. The request is sent in both cases, so stored rows are
        // refreshed from the server.
        if (mCollection != null) {
            showProgress();
            mCanLoadFromDatabase = loadFromDatabase();
            if (mCanLoadFromDatabase) {
                hideProgress(true);
            }

            makeRequest();
        }

        // Runs even when mCollection is null. A denied request ends the activity in
        // onRequestPermissionsResult.
        verifyStoragePermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This instance subscribes to the bus before stopAndProcess is called on the response
        // buffer. notifyDataSetChanged then redraws every row from adapter data.
        Menbar.getInstance().getEventBus().register(this);
        Menbar.getInstance().getResponseBuffer().stopAndProcess();
        mSokhanraniAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The reverse of onResume, in reverse order: the buffer starts saving before this instance
        // leaves the bus.
        Menbar.getInstance().getResponseBuffer().startSaving();
        Menbar.getInstance().getEventBus().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed. mDownloadBound turns true only when
        // onServiceConnected runs, so clicks made just after start may still see it false.
        Intent downloadIntent = new Intent(this, DownloadService.class);
        bindService(downloadIntent, mDownloadConnection, Context.BIND_AUTO_CREATE);
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the connection never completed, mDownloadBound is still false and unbindService is
        // skipped.
        if (mDownloadBound) {
            unbindService(mDownloadConnection);
            mDownloadBound = false;
        }
        unregisterReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request queued with this class's TAG, including those sent by makeRequest.
        Menbar.getInstance().getRequestQueue().cancelAll(TAG);
    }


    /**
     * Requires a non-null mCollection. The cache entry is dropped and caching turned off so every
     * call fetches the list fresh. mRequestId then marks this request as the one whose response is
     * processed.
     */
    public void makeRequest() {

        // add request to queue
        Menbar.getInstance().getRequestQueue().getCache().invalidate(ApiHelper.getApiSokhanranisCollectionUrl(mCollection.getUniqueId()), true);
        OttoGsonRequest<Sokhanrani[]> request = new OttoGsonRequest<>(Menbar.getInstance().getEventBus(),
                ApiHelper.getApiSokhanranisCollectionUrl(mCollection.getUniqueId()), Sokhanrani[].class);
        mRequestId = request.requestId;

        request.setShouldCache(false);
        // The TAG is what lets onDestroy cancel this request.
        Menbar.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Ignores messages whose payload is not a Sokhanrani[] or whose requestId differs from
     * mRequestId. Answers to other requests, including one replaced by a retry, are therefore
     * dropped. Each item is matched to a stored row by its server id: unknown items are stored and
     * added to the list, and known ones are updated in place.
     */
    @Subscribe
    public void onResponseReceived(VolleyRequestSuccess<?> message) {

        if (message.response instanceof Sokhanrani[] && mRequestId == message.requestId) {
            // This is the response for this request
            for (Sokhanrani sokhanrani : (Sokhanrani[]) message.response) {
                Sokhanrani existingSokhanrani = new Select().from(Sokhanrani.class)
                        .where("SokhanraniId = ?", sokhanrani.getUniqueId())
                        .executeSingle();

                if (existingSokhanrani == null) {
                    // A new row's local path is derived from its remote file, and its download id
                    // comes from FileDownloadUtils.generateId on that url and path. The same url
                    // and path give the same id, and onCompleteUpdate and getHolder find rows by
                    // it.
                    sokhanrani.setFile_local(FileManager.getCacheDownloadAbsolutePath(sokhanrani.getFile()));
                    sokhanrani.setDownload_id(FileDownloadUtils.generateId(sokhanrani.getFile(), sokhanrani.getFile_local()));

                    // The collection and speaker fields arrive as urls, and their int ids are
                    // extracted for later id-based queries.
                    sokhanrani.setCollection_id(FileManager.getIntIdFromUrl(sokhanrani.getCollection()));
                    sokhanrani.setSokhanran_id(FileManager.getIntIdFromUrl(sokhanrani.getSokhanran()));

                    // Playback state starts cleared and playable false, so a click on the new row
                    // takes the download path first.
                    sokhanrani.setLast_position(0);
                    sokhanrani.setPlayable(false);
                    sokhanrani.setFinished(false);
                    sokhanrani.setPlayed(false);
                    sokhanrani.save();

                    // Most collections get each new item prepended, so with an empty list a
                    // response [A, B] shows as [B, A]. Collections 32, 35 and 37 append instead
                    // and keep [A, B].
                    if (mCollection.getUniqueId() != 32 &&
                            mCollection.getUniqueId() != 35 &&
                            mCollection.getUniqueId() != 37) {
                        mSokhanraniAdapter.add(0, sokhanrani);
                    } else {
                        mSokhanraniAdapter.add(mSokhanraniAdapter.getItemCount(), sokhanrani);
                    }

                } else {
                    // File, local path and download id change only when the stored file is null,
                    // empty or differs from the server's. An unchanged file keeps its download id. A
                    // new file has to be downloaded before it can play.
                    if (existingSokhanrani.getFile() == null || (existingSokhanrani.getFile() != null && existingSokhanrani.getFile().isEmpty())
                            || (existingSokhanrani.getFile() != null && !existingSokhanrani.getFile().equals(sokhanrani.getFile()))) {
                        existingSokhanrani.setFile(sokhanrani.getFile());
                        existingSokhanrani.setFile_local(FileManager.getCacheDownloadAbsolutePath(sokhanrani.getFile()));
                        existingSokhanrani.setDownload_id(FileDownloadUtils.generateId(existingSokhanrani.getFile(), existingSokhanrani.getFile_local()));
                        existingSokhanrani.setPlayable(false);
                    }

                    // These fields are always overwritten from the server, whether or not the file
                    // changed. Playback fields such as the last position are kept.
                    existingSokhanrani.setContent_html(sokhanrani.getContent_html());
                    existingSokhanrani.setFile_size(sokhanrani.getFile_size());
                    existingSokhanrani.setPerformed_at(sokhanrani.getPerformed_at());
                    existingSokhanrani.setTitle(sokhanrani.getTitle());
                    existingSokhanrani.setDuration(sokhanrani.getDuration());
                    existingSokhanrani.save();

                    // When the list was already filled from the database, this row is already on
                    // screen. It is added only while no stored rows have been shown; otherwise it
                    // would appear twice.
                    if (!mCanLoadFromDatabase) {
                        if (mCollection.getUniqueId() != 32 &&
                                mCollection.getUniqueId() != 35 &&
                                mCollection.getUniqueId() != 37) {
                            mSokhanraniAdapter.add(0, existingSokhanrani);
                        } else {
                            mSokhanraniAdapter.add(mSokhanraniAdapter.getItemCount(), existingSokhanrani);
                        }
                    }
                }
            }

            // The first successful response reveals the list and sets the flag. Later responses
            // then add only new items, and later failures keep the list.
            if (!mCanLoadFromDatabase) {
                hideProgress(true);
                mCanLoadFromDatabase = true;
            }
        }
    }

    /**
     * This handler does not check requestId, so any failed request on the bus while no rows are
     * shown brings up the retry button.
     */
    @Subscribe
    public void onResponseReceived(VolleyRequestFailed message) {

        if (!mCanLoadFromDatabase) {
            hideProgress(false);
        }

    }

    /**
     * Appends every stored row of the collection to the end of the adapter, in query order. Ties
     * on PerformedAt fall back to SokhanraniId in the same direction. It returns false when
     * mCollection is null or no rows are stored, which leaves the spinner up for the network
     * request.
     */
    private boolean loadFromDatabase() {

        boolean ret = false;

        if (mCollection != null) {
            List<Sokhanrani> sokhanranis;
            // All collections but 32, 35 and 37 are listed in ascending order
            if (mCollection.getUniqueId() != 32 &&
                    mCollection.getUniqueId() != 35 &&
                    mCollection.getUniqueId() != 37) {
                sokhanranis = new Select().from(Sokhanrani.class)
                        .where("CollectionId = ?", mCollection.getUniqueId())
                        .orderBy("PerformedAt ASC, SokhanraniId ASC")
                        .execute();
            } else {
                sokhanranis = new Select().from(Sokhanrani.class)
                        .where("CollectionId = ?", mCollection.getUniqueId())
                        .orderBy("PerformedAt DESC, SokhanraniId DESC")
                        .execute();
            }

            if (!sokhanranis.isEmpty()) {
                for (Sokhanrani s : sokhanranis) {
                    mSokhanraniAdapter.add(mSokhanraniAdapter.getItemCount(), s);
                }
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Hides both the list and the retry button while loading; hideProgress later shows exactly one
     * of them.
     */
    private void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mRetryLoadingButton.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * success true shows the list and false shows the retry button. The spinner is hidden either
     * way.
     */
    private void hideProgress(boolean success) {
        mLoadingProgress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(success ? View.VISIBLE : View.GONE);
        mRetryLoadingButton.setVisibility(!success ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns false while the service is not connected. The short-circuit also keeps a null
     * service from being called.
     */
    public boolean isInDownloadQueue(Integer item) {
        return mDownloadBound && mDownloadService.isInDownloadTracker(item);
    }


    /**
     * Only the write permission is checked. When it is missing, both permissions are requested,
     * and the answer arrives in onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE.
     */
    public static void verifyStoragePermissions(
            Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // grantResults is empty when the request is interrupted, which counts as a denial
                // here. Only index 0, the read permission, is checked. A denial shows a long toast
                // and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "برای دانلود و پخش سخنرانی مجوز لازم کسب نشد!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }


    /**
     * Handles a tap on the row body. The view's tag must be the row's view holder: its id is used
     * as the download id and its position as the adapter index. A row qualifies only with a
     * non-empty remote file, a non-empty local path and a nonzero download id, and other rows
     * ignore taps. A playable row is started or resumed, or, if it is already playing,
     * SokhanraniActivity is opened.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (null != view.getTag()) {

            Log.d(TAG, "onItemClicked()");

            // Get the holder and process files
            SokhanraniAdapter.SokhanraniViewHolder holder = (SokhanraniAdapter.SokhanraniViewHolder) view.getTag();
            Log.d(TAG, "holder.id = " + holder.getId());
            Log.d(TAG, "holder.position = " + holder.getPos());

            // Check if has a valid file to download or play
            if (mSokhanraniAdapter.getItemCount() >= 1 &&
                    mSokhanraniAdapter.getItem(holder.getPos()).getFile() != null &&
                    !mSokhanraniAdapter.getItem(holder.getPos()).getFile().isEmpty() &&
                    mSokhanraniAdapter.getItem(holder.getPos()).getFile_local() != null &&
                    !mSokhanraniAdapter.getItem(holder.getPos()).getFile_local().isEmpty() &&
                    mSokhanraniAdapter.getItem(holder.getPos()).getDownload_id() != 0) {

                if (mSokhanraniAdapter.getItem(holder.getPos()).isPlayable()) {
                    Log.d(TAG, "state = Playable");

                    if (!isMediaPlaying(holder.getId())) {
                        // Resume is used only when something has been played and the last playing
                        // id is this row's. Otherwise playback starts anew with this item and the
                        // collection image.
                        if (isPlayedOnce() && getLastPlayingId() == holder.getId()) {
                            startSokhanrani();
                        } else {
                            playSokhanrani(mSokhanraniAdapter.getItem(holder.getPos()), mCollection.getImage());
                        }
                    } else {
                        Intent intent = new Intent(this, SokhanraniActivity.class);
                        startActivity(intent);
                    }

                } else {
                    // The status is looked up by id and local path. Nothing happens without a
                    // ready connection or while the download is pending.
                    int status = FileDownloader.getImpl().getStatus(holder.getId(), mSokhanraniAdapter.getItem(holder.getPos()).getFile_local());
                    Log.d(TAG, "status = " + LogHelper.getDownloadStatusString(status));

                    if (DownloadManager.isConnectionReady() && !DownloadManager.isPending(status)) {
                        if (DownloadManager.isDownloaded(status)) {
                            if (!isMediaPlaying(holder.getId())) {
                                if (getLastPlayingId() == holder.getId()) {
                                    startSokhanrani();
                                } else {
                                    playSokhanrani(mSokhanraniAdapter.getItem(holder.getPos()), mCollection.getImage());
                                }
                            }
                        } else if (!DownloadManager.isDownloading(status) &&
                                (mDownloadBound && !mDownloadService.isInDownloadTracker(holder.getId()))) {

                            // A download is queued only when none is running, the service is
                            // connected and it does not already track this id, so repeated taps do
                            // not queue duplicates.
                            final String url = mSokhanraniAdapter.getItem(holder.getPos()).getFile();
                            final String path = mSokhanraniAdapter.getItem(holder.getPos()).getFile_local();

                            // No automatic retries are set, and up to 30000 progress callbacks are
                            // requested, against 3000 for the action button.
                            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path)
                                    .setCallbackProgressTimes(30000)
                                    .setListener(mDownloadService.getDownloadListener())
                                    .setAutoRetryTimes(0)
                                    .setSyncCallback(true);

                            // Only a task with a nonzero download id is queued. Its tag carries
                            // the title, and the row is marked pending at once, before any
                            // broadcast arrives. startService keeps the service running after
                            // onStop unbinds from it.
                            if (task.getDownloadId() != 0) {
                                task.setTag(mSokhanraniAdapter.getItem(holder.getPos()).getTitle());
                                mDownloadService.addToDownloadQueue(task);

                                holder.pending();

                                Intent serviceIntent = new Intent(this, DownloadService.class);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a collection. The flag is saved first, then both icons are updated so
     * the FAB and the toolbar button always match.
     */
    private void toggleBookmark() {
        if (mCollection == null) return;
        if (!mCollection.isBookmarked()) {
            mCollection.setBookmarked(true);
            mCollection.save();
            mFab.setImageResource(R.drawable.ic_bookmark_white);
            mToolbarBookmarkButton.setImageResource(R.drawable.ic_bookmark_white);
        } else {
            mCollection.setBookmarked(false);
            mCollection.save();
            mFab.setImageResource(R.drawable.ic_bookmark_outline_white);
            mToolbarBookmarkButton.setImageResource(R.drawable.ic_bookmark_outline_white);
        }
    }

    /**
     * Handles the row's action button as a toggle. A playing item pauses, and a stopped playable
     * item resumes or starts as in onItemClick. For an item not yet playable and with a ready
     * connection, a pending or running download pauses and a downloaded item toggles playback. A
     * tracked download that is not running is paused, dropped from the tracker and shown paused,
     * and anything else is queued for download.
     */
    @Override
    public void onActionButtonClicked(View view) {
        if (null != view.getTag()) {

            Log.d(TAG, "onItemClicked()");

            // Get the holder and process files
            SokhanraniAdapter.SokhanraniViewHolder holder = (SokhanraniAdapter.SokhanraniViewHolder) view.getTag();
            Log.d(TAG, "holder.id = " + holder.getId());
            Log.d(TAG, "holder.position = " + holder.getPos());

            // Check if has a valid file to download or play
            if (mSokhanraniAdapter.getItemCount() >= 1 &&
                    mSokhanraniAdapter.getItem(holder.getPos()).getFile() != null &&
                    !mSokhanraniAdapter.getItem(holder.getPos()).getFile().isEmpty() &&
                    mSokhanraniAdapter.getItem(holder.getPos()).getFile_local() != null &&
                    !mSokhanraniAdapter.getItem(holder.getPos()).getFile_local().isEmpty() &&
                    mSokhanraniAdapter.getItem(holder.getPos()).getDownload_id() != 0) {

                if (mSokhanraniAdapter.getItem(holder.getPos()).isPlayable()) {
                    Log.d(TAG, "state = Playable");

                    if (isMediaPlaying(holder.getId())) {
                        pauseSokhanrani();
                    } else {
                        if (isPlayedOnce() && getLastPlayingId() == holder.getId()) {
                            startSokhanrani();
                        } else {
                            playSokhanrani(mSokhanraniAdapter.getItem(holder.getPos()), mCollection.getImage());
                        }
                    }

                } else {

                    int status = FileDownloader.getImpl().getStatus(holder.getId(), mSokhanraniAdapter.getItem(holder.getPos()).getFile_local());
                    Log.d(TAG, "status = " + LogHelper.getDownloadStatusString(status));

                    // Without a ready connection, the button does nothing for rows that are not
                    // yet playable.
                    if (DownloadManager.isConnectionReady()) {
                        if (DownloadManager.isPending(status)) {
                            FileDownloader.getImpl().pause(holder.getId());
                        } else if (DownloadManager.isDownloaded(status)) {
                            if (isMediaPlaying(holder.getId())) {
                                pauseSokhanrani();
                            } else {
                                if (getLastPlayingId() == holder.getId()) {
                                    startSokhanrani();
                                } else {
                                    playSokhanrani(mSokhanraniAdapter.getItem(holder.getPos()), mCollection.getImage());
                                }
                            }

                        } else if (DownloadManager.isDownloading(status)) {
                            FileDownloader.getImpl().pause(holder.getId());
                        } else if (mDownloadBound) {
                            if (mDownloadService.isInDownloadTracker(holder.getId())) {
                                FileDownloader.getImpl().pause(holder.getId());
                                mDownloadService.removeFromDownloadTracker(holder.getId());
                                holder.pause();
                            } else {
                                final String url = mSokhanraniAdapter.getItem(holder.getPos()).getFile();
                                final String path = mSokhanraniAdapter.getItem(holder.getPos()).getFile_local();

                                BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path)
                                        .setCallbackProgressTimes(3000)
                                        .setListener(mDownloadService.getDownloadListener())
                                        .setAutoRetryTimes(0)
                                        .setSyncCallback(true);

                                // Same queueing steps as in onItemClick: a nonzero id is required,
                                // the title goes into the tag, the row is shown pending and the
                                // service is started so it outlives the binding.
                                if (task.getDownloadId() != 0) {
                                    task.setTag(mSokhanraniAdapter.getItem(holder.getPos()).getTitle());
                                    mDownloadService.addToDownloadQueue(task);
                                    holder.pending();

                                    Intent serviceIntent = new Intent(this, DownloadService.class);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A holder exists only for a row that is currently laid out. When the row is off screen or not
     * in the list, the whole list is redrawn from adapter data instead. isPlaying false puts the
     * row into its complete state, which also covers a stop.
     */
    public void onPlayPause(int id, boolean isPlaying) {
        SokhanraniAdapter.SokhanraniViewHolder holder = getHolder(id);
        if (holder != null) {
            if (isPlaying) {
                holder.playing();
            } else {
                holder.complete();
            }
        } else {
            mSokhanraniAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress for rows that are not on screen is dropped; only a laid-out holder is updated.
     */
    private void onProgressUpdate(int downloadId, long soFar, long total) {
        SokhanraniAdapter.SokhanraniViewHolder holder = getHolder(downloadId);
        if (holder != null) {
            holder.progress(soFar, total);
        }
    }

    private void onPendingUpdate(int downloadId) {
        SokhanraniAdapter.SokhanraniViewHolder holder = getHolder(downloadId);
        if (holder != null) {
            holder.pending();
        }
    }

    private void onPauseUpdate(int downloadId) {
        SokhanraniAdapter.SokhanraniViewHolder holder = getHolder(downloadId);
        if (holder != null) {
            holder.pause();
        }
    }

    /**
     * The stored row is read back by download id and passed to the adapter's update before the
     * visible holder, if any, is marked complete. The adapter's item is therefore refreshed even
     * when its row is off screen.
     */
    private void onCompleteUpdate(int downloadId) {
        Sokhanrani sokhanrani = new Select().from(Sokhanrani.class)
                .where("DownloadId = ?", downloadId)
                .executeSingle();

        if (mSokhanraniAdapter != null && sokhanrani != null) {
            mSokhanraniAdapter.update(sokhanrani);
        }

        SokhanraniAdapter.SokhanraniViewHolder holder = getHolder(downloadId);
        if (holder != null) {
            holder.complete();
        }
    }

    /**
     * getItemPosition gives -1 when no item has this download id, and
     * findViewHolderForAdapterPosition gives null when that position is not laid out. Either way
     * the caller gets null.
     */
    private SokhanraniAdapter.SokhanraniViewHolder getHolder(int downloadId) {
        int position = mSokhanraniAdapter.getItemPosition(downloadId);
        return position > -1 ? (SokhanraniAdapter.SokhanraniViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position) : null;
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * the receiver. The flag keeps a second onStart from registering it twice.
     */
    private void registerReceiver() {
        if (!mReceiversRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.DOWNLOAD_PROGRESS_ACTION);
            filter.addAction(DownloadManager.DOWNLOAD_PENDING_ACTION);
            filter.addAction(DownloadManager.DOWNLOAD_PAUSE_ACTION);
            filter.addAction(DownloadManager.DOWNLOAD_COMPLETE_ACTION);
            filter.addAction("menbar.mediamanager.action.play_pause");
            filter.addAction("menbar.mediamanager.action.stop");
            LocalBroadcastManager.getInstance(this).registerReceiver(mActionLocalReceiver, filter);
            mReceiversRegistered = true;
        }
    }

    /**
     * Called from onStop, and does nothing if registration never happened.
     */
    private void unregisterReceiver() {
        if (mReceiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mActionLocalReceiver);
            mReceiversRegistered = false;
        }
    }

}
