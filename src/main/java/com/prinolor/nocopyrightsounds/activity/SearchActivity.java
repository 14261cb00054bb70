/*
 * Hosts the search screen, with the query box, a live list of keyword suggestions, a two-tab
 * result pager, a banner ad and the shared bottom mini-player. Typing is debounced through a
 * Handler so that doAutocomplete sends at most one suggestion query per pause in typing.
 * Submitting the query or tapping a suggestion goes through doSearchClick, which swaps the
 * suggestion list for the result pager and passes the keyword to both result fragments. Player
 * updates arrive from SearchPresenterImpl, which is registered on EventBus in onCreate and
 * unregistered in onDestroy, through the BottomPlayerView callbacks showBottomPlayerState and
 * showBottomPlayerInfo.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.AutocompleteRvAdapter;
import com.prinolor.nocopyrightsounds.adapter.SearchViewPagerAdapter;
import com.prinolor.nocopyrightsounds.entity.QueryResult;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.SearchMusicFragment;
import com.prinolor.nocopyrightsounds.fragment.SearchPlaylistFragment;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.impl.SearchPresenterImpl;
import com.prinolor.nocopyrightsounds.service.SCServiceV2;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConfig;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity implements AutocompleteRvAdapter.SearchRowListener, BottomPlayerView {
    /**
     * Created along with the activity, so it posts to the main thread; it is used only to delay
     * and cancel the suggestion query.
     */
    private final Handler autocompleteHandler = new Handler();
    private final Runnable autocompleteRunnable = new Runnable() {
        @Override
        public void run() {
            doAutocomplete();
        }
    };
    /**
     * Holds the latest text from typing, submitting or a suggestion tap; it starts empty, so no
     * suggestion query runs before anything is typed.
     */
    private String keyword = "";
    /**
     * Stays null unless setupBannerAd picks the Facebook banner, which is why onDestroy
     * null-checks it.
     */
    private com.facebook.ads.AdView mAdViewFb;
    private AdView mAdViewAdMob;
    private RelativeLayout mLayoutAds;
    private SearchViewPagerAdapter searchViewPagerAdapter;
    private SearchView mSearchView;
    private TabLayout mTabResult;
    private SCServiceV2 soundCloudV2;
    private View mLayoutResult, mLayoutAutocomplete;
    private FirebaseRemoteConfig mRemoteConfig;
    private RecyclerView mRvAutocomplete;
    private AutocompleteRvAdapter mAutoRvAdapter;
    private SearchMusicFragment musicFragment;
    private SearchPlaylistFragment playlistFragment;
    private ViewPager mResultViewPager;
    private RotateAnimation anim;

    /**
     * Receives the player's click events and EventBus events, and drives the bottom-player
     * callbacks on this activity.
     */
    protected SearchPresenterImpl mSearchPresenterImpl;

    protected View mLayoutPlayer;
    protected ProgressBar mPbPlayer;
    protected ImageView mImgBack, mImgNext, mImgPlayPause;
    protected CircleImageView mImgPlayerCover;
    protected TextView mTxtPlayerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Spins the player cover a full turn around its own centre at a steady speed and repeats
        // forever; showBottomPlayerState starts it only while a track is playing.
        anim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF
                , 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(AppConst.ROTATE_TIME_MILISECONDS);

        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The suggestion queries in doAutocomplete go through this service.
        soundCloudV2 = SoundCloud.getServiceV2();

        mSearchView = (SearchView) findViewById(R.id.searchView);
        mLayoutResult = findViewById(R.id.layoutResult);
        mLayoutAutocomplete = findViewById(R.id.layoutAutocomplete);
        mRvAutocomplete = (RecyclerView) findViewById(R.id.rvQuickSearch);
        mTabResult = (TabLayout) findViewById(R.id.tabSearch);
        mResultViewPager = mLayoutResult.findViewById(R.id.resultViewPager);
        mLayoutAds = (RelativeLayout) findViewById(R.id.layoutAds);
        mAdViewAdMob = mLayoutAds.findViewById(R.id.adViewAdMob);

        // These setup calls run after all the views above are found, because each one uses those
        // fields.
        setupSearchView();
        setupBannerAd();
        setupRecyclerView();
        setupResultView();

        View playerView = findViewById(R.id.layoutPlayer);
        // The presenter must exist before initBottomPlayerControl, because that method sets it as
        // the click listener on the player views; in the reverse order the listeners would be
        // null.
        mSearchPresenterImpl = new SearchPresenterImpl(this);
        EventBus.getDefault().register(mSearchPresenterImpl);
        initBottomPlayerControl(playerView);
        mSearchPresenterImpl.setBottomPlayerView(this);
    }

    /**
     * Binds the mini-player views inside the given container. All four clickable views share the
     * one presenter listener, so the presenter has to tell them apart by the clicked view.
     */
    @Override
    public void initBottomPlayerControl(View playerView) {
        mLayoutPlayer = playerView.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);

        mLayoutPlayer.setOnClickListener(mSearchPresenterImpl);
        mImgPlayPause.setOnClickListener(mSearchPresenterImpl);
        mImgBack.setOnClickListener(mSearchPresenterImpl);
        mImgNext.setOnClickListener(mSearchPresenterImpl);
    }

    /**
     * The music fragment is added first, so it is tab 0; onBackPressed relies on that position.
     */
    private void setupResultView() {

        searchViewPagerAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        musicFragment = new SearchMusicFragment();
        searchViewPagerAdapter.addFragment(musicFragment, getResources().getString(R.string.lbl_tab_track));
        playlistFragment = new SearchPlaylistFragment();
        searchViewPagerAdapter.addFragment(playlistFragment, getResources().getString(R.string.lbl_tab_playlist));

        mResultViewPager.setAdapter(searchViewPagerAdapter);
        mTabResult.setupWithViewPager(mResultViewPager);
    }

    private void setupRecyclerView() {
        mRvAutocomplete.setLayoutManager(new LinearLayoutManager(this));
        mAutoRvAdapter = new AutocompleteRvAdapter(this);
        mAutoRvAdapter.setSearchRowListener(this);
        mRvAutocomplete.setAdapter(mAutoRvAdapter);

    }

    /**
     * Runs from the debounce runnable. The empty check covers the case where keyword was cleared
     * after the runnable was posted. On success it replaces the suggestion rows with the results,
     * and on failure it hands the error to SoundCloudUtil.
     */
    private void doAutocomplete() {
        if (!"".equals(keyword)) {
            // The client id comes from Firebase Remote Config at call time, so a fetched value
            // takes effect without a restart.
            soundCloudV2.queries(keyword, mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),10,0, new Callback<QueryResult>() {
                @Override
                public void success(QueryResult queryResult, Response response) {
                    mAutoRvAdapter.refresh(queryResult.getResults(), true);
                }

                @Override
                public void failure(RetrofitError error) {
                    SoundCloudUtil.onError(error, SearchActivity.this);
                }
            });
        }
    }

    /**
     * Switches from suggestions to results and starts the search in both tabs with the same
     * keyword.
     */
    private void doSearchClick() {
        mLayoutAutocomplete.setVisibility(View.GONE);
        mLayoutResult.setVisibility(View.VISIBLE);
        mTabResult.setVisibility(View.VISIBLE);
        // The keyboard is hidden through the window token of whichever view has focus; with no
        // focused view there is nothing to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clearing the SearchView's focus and moving it to the results stops the keyboard from
        // coming straight back.
        mSearchView.clearFocus();
        mLayoutResult.requestFocus();
        mTabResult.requestFocus();

        musicFragment.doSearch(keyword);
        playlistFragment.doSearch(keyword);
    }

    /**
     * The four known states set the play/pause icon, the loading spinner and the cover rotation.
     * Only STATE_PLAYING starts the spin, and the other three clear it. Any other value leaves
     * these views as they were, yet the player bar is still made visible.
     */
    @Override
    public void showBottomPlayerState(int state) {
        switch (state) {
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.startAnimation(anim);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }
        if(mLayoutPlayer.getVisibility() != View.VISIBLE) mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
        if (track != null) {
            mTxtPlayerTitle.setText(track.getTitle());
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL()))
                Glide.with(this)
                        .load(track.getArtworkURL())
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            else
                Glide.with(this)
                        .load(R.drawable.music)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
        }
        if(mLayoutPlayer.getVisibility() != View.VISIBLE) mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses one banner per screen creation. With a rate of 5, only creation times whose
     * millisecond count is divisible by 5 pick Facebook, so about one in five; a rate of 0 or less
     * always picks AdMob.
     */
    private void setupBannerAd() {
        boolean isFbAd = false;
        try {
            // Use the Facebook banner roughly once in CONFIG_AD_FACEBOOK_RATE times, AdMob otherwise
            isFbAd = AppConfig.CONFIG_AD_FACEBOOK_RATE > 0 && System.currentTimeMillis() % AppConfig.CONFIG_AD_FACEBOOK_RATE == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isFbAd){
            mAdViewAdMob.setVisibility(View.GONE);
            mAdViewFb = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_ad_banner_bottom), AdSize.BANNER_HEIGHT_50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centres the banner in the ad container.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // The Facebook banner is created in code and added centred to the ad container, while
            // the AdMob view is already in the layout and only hidden.
            mLayoutAds.addView(mAdViewFb, params);
            mAdViewFb.loadAd();
            mAdViewFb.setAdListener(new AdListener() {
                // If the Facebook banner fails, it is hidden and the AdMob banner is shown and
                // loaded instead, so the slot still gets an ad.
                @Override
                public void onError(Ad ad, AdError adError) {
                    mAdViewFb.setVisibility(View.GONE);
                    mAdViewAdMob.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdViewAdMob.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }else {
            mAdViewAdMob.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdViewAdMob.loadAd(adRequest);
        }

    }

    /**
     * setIconified(false) opens the search box right away instead of showing only the search icon.
     */
    private void setupSearchView() {
        mSearchView.setIconified(false);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                onBackPressed();
                return true;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                doSearchClick();
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText;
                // Every keystroke cancels the pending query before deciding what to show. With a
                // 300 ms delay, typing "abc" quickly sends one query for "abc" rather than three.
                autocompleteHandler.removeCallbacks(autocompleteRunnable);
                // Clearing the text hides the suggestions and the tabs, but leaves mLayoutResult
                // as it was.
                if ("".equals(newText)) {
                    mLayoutAutocomplete.setVisibility(View.GONE);
                    mTabResult.setVisibility(View.GONE);
                } else {
                    mTabResult.setVisibility(View.GONE);
                    mLayoutResult.setVisibility(View.GONE);
                    mLayoutAutocomplete.setVisibility(View.VISIBLE);
                    autocompleteHandler.postDelayed(autocompleteRunnable, 300);
                }

                return false;
            }
        });
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public void setMenuOption2(int resId, int stringId) {

    }

    /**
     * Copies the tapped suggestion into the box without submitting it, then runs the search
     * directly through doSearchClick.
     */
    @Override
    public void onSearchRowClick(String keyword) {
        this.keyword = keyword;
        mSearchView.setQuery(keyword, false);
        doSearchClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same back path as the system back button, and the event
        // still reaches the superclass afterwards.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes an option view in the selected tab, and only otherwise leaves the screen.
     * Tab 0 is the music fragment and any other position is the playlist fragment.
     */
    @Override
    public void onBackPressed() {
        if(mTabResult.getSelectedTabPosition()==0) {
            if (musicFragment.isShowingOptionView()) musicFragment.hideOptionView();
            else super.onBackPressed();
        }else {
            if (playlistFragment.isShowingOptionView()) playlistFragment.hideOptionView();
            else super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSearchPresenterImpl.showPlayingTrack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchPresenterImpl.showPlayingTrack();
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration from onCreate and cancels a pending suggestion query,
        // so neither the presenter nor the runnable runs after the activity is gone.
        EventBus.getDefault().unregister(mSearchPresenterImpl);
        mSearchPresenterImpl.unbindService();
        autocompleteHandler.removeCallbacks(autocompleteRunnable);
        if (mAdViewFb != null) {
            mAdViewFb.destroy();
        }
        mAdViewAdMob.destroy();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
