/*
 * Shows one playlist passed in through the launching intent: a square collapsing header with the
 * playlist artwork and summary, a track list, a bottom mini-player and a slide-up option pane for
 * a single track. onCreate binds the views and builds one PlaylistDetailPresenterImpl that serves
 * as both the playlist presenter and the bottom-player presenter. It hands that presenter this
 * activity through setView and setBottomPlayerView, registers it on EventBus and asks it to load
 * the playlist. The PlaylistDetailView and BottomPlayerView methods below redraw the header, the
 * player bar and the option pane. onStart and onResume refresh the player bar, and onDestroy
 * unregisters the presenter, unbinds its service and destroys the ad view.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.PlaylistDetailPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.PlaylistDetailPresenterImpl;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.PlaylistDetailView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements both view interfaces so that the single presenter instance built in onCreate can
 * drive the playlist content and the bottom player through the same activity.
 */
public class PlaylistDetailActivity2 extends AppCompatActivity implements PlaylistDetailView, BottomPlayerView{

    /**
     * Playlist header block, exposed through getHeaderView.
     */
    private View mLayoutHeader;
    /**
     * Inner panel of the option pane; the slide animations run on this view while the outer
     * overlay only switches visibility.
     */
    private View mContentOptionView;
    /**
     * Full-screen overlay holding the option pane. Its visibility is what isShowingOptionView and
     * onBackPressed test, and it is set to GONE only when the slide-out animation ends.
     */
    private View mOptionView;
    protected View mLayoutPlayer;
    private RecyclerView mRvMusic;
    private AppBarLayout mAppBarLayout;
    private ImageView mImgMenuOption2;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;
    private TextView mTxtMenuOption2;
    private CollapsingToolbarLayout mToolbarLayout;
    private TextView                mTxtUserNamePlaylist, mTxtPlaylistName, mTxtPlaylistInfo;
    /**
     * Loaded lazily on first use and then reused for every later show or hide of the option pane.
     */
    private Animation               mAnimBottomUp, mAnimBottomDown;
    protected CircleImageView               mImgPlayerCover;
    protected TextView                      mTxtPlayerTitle;
    protected ImageView                     mImgBack, mImgNext, mImgPlayPause;
    protected ProgressBar                   mPbPlayer;
    /**
     * This field and mBottomPlayerPresenter refer to the same PlaylistDetailPresenterImpl object,
     * typed by its two interfaces.
     */
    private PlaylistDetailPresenter mPlaylistDetailPresenter;
    private BottomPlayerPresenter   mBottomPlayerPresenter;
    /**
     * Endless rotation applied to the player cover only while the state is STATE_PLAYING.
     */
    private RotateAnimation         anim;
    private NestedScrollView        mNestedScrollView;
    private NativeExpressAdView     mNativeAdView;
    /**
     * True only when the intent's type extra equals 1; a missing extra reads as 0, which gives
     * false.
     */
    private boolean                 isSavedPlaylist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        mRvMusic = (RecyclerView) findViewById(R.id.rvMusic);
        mTxtUserNamePlaylist = (TextView) findViewById(R.id.txtUserNamePlaylist);
        mTxtPlaylistName = (TextView) findViewById(R.id.txtPlaylistName);
        mTxtPlaylistInfo = (TextView) findViewById(R.id.txtPlaylistInfo);
        mLayoutHeader = findViewById(R.id.layoutPlaylistHeader);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);

        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adView);

        // Option pane children are looked up inside mOptionView rather than the whole window, so
        // the IDs only need to be unique within that pane.
        mOptionView = findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mImgMenuOption2 = mOptionView.findViewById(R.id.imgMenuOption2);
        mTxtMenuOption2 = mOptionView.findViewById(R.id.txtMenuOption2);
        // Any press that reaches the overlay starts the hide animation. Returning true consumes
        // every event, so touches never fall through to the list behind the pane while it is
        // shown.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
                return true;
            }
        });
        View vPlayerContainer = findViewById(R.id.playerContainer);
        initBottomPlayerControl(vPlayerContainer);

        Playlist playlist = (Playlist) getIntent().getSerializableExtra(IntentConst.INTENT_PARAM_PLAYLIST);
        // Read before the presenter is built because the flag is passed to it through
        // setSavedPlaylist.
        isSavedPlaylist = getIntent().getIntExtra(IntentConst.INTENT_PARAM_TYPE,0) == 1;

        // Pivots at 0.5 of the view's own width and height, so the round cover spins about its
        // centre. One full turn takes ROTATE_TIME_MILISECONDS with no easing and repeats without
        // end.
        anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(AppConst.ROTATE_TIME_MILISECONDS);
        PlaylistDetailPresenterImpl presenterImpl = new PlaylistDetailPresenterImpl(this, this);
        // Set before loadPlaylistInfo is called below.
        presenterImpl.setSavedPlaylist(isSavedPlaylist);
        mPlaylistDetailPresenter = presenterImpl;
        mBottomPlayerPresenter = presenterImpl;
        // Both view setters run before loadPlaylistInfo, so any calls the presenter makes back
        // into this activity find their views already bound.
        mPlaylistDetailPresenter.setView(this);
        mBottomPlayerPresenter.setBottomPlayerView(this);
        mPlaylistDetailPresenter.loadPlaylistInfo(playlist);
        // The presenter, not the activity, is the EventBus subscriber; the matching unregister is
        // the first step of onDestroy.
        EventBus.getDefault().register(mPlaylistDetailPresenter);

        initNativeAd();
    }

    @Override
    public void initBottomPlayerControl(View view) {
        mLayoutPlayer = view.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so an open option pane is closed
        // first instead of the screen being left.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayPlaylistCover(Playlist playlist) {
        // Sizes the app bar as a square whose side is the shorter screen dimension; a 1080x1920
        // portrait screen gives 1080x1080 pixels.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int size = width > height ? height : width;
        mAppBarLayout.getLayoutParams().width = size;
        mAppBarLayout.getLayoutParams().height = size;

        // Remote artwork is used only when the playlist exists and its 500px artwork URL differs
        // from the empty string; otherwise the bundled bg_playlist image fills the header.
        if(playlist != null && !"".equals(playlist.getArtworkURL500())) {
            Glide.with(this).asBitmap().load(playlist.getArtworkURL500()).apply(RequestOptions.fitCenterTransform()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The loaded bitmap becomes the app bar background rather than the content of
                    // an ImageView, so it scales to the square size set above.
                    Drawable drawable = new BitmapDrawable(resource);
                    mAppBarLayout.setBackground(drawable);
                }
            });
        }else {
            Glide.with(this).asBitmap().load(R.drawable.bg_playlist).apply(RequestOptions.fitCenterTransform()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Drawable drawable = new BitmapDrawable(resource);
                    mAppBarLayout.setBackground(drawable);
                }
            });
        }
        // The "many" string is chosen only for more than one track, so counts of 0 and 1 both use
        // the singular text.
        int trackResId = playlist.getTrackCount()>1 ? R.string.text_track_count_many:R.string.text_track_count_one;
        // Duration is held in milliseconds; 185000 becomes 185 seconds before LuzUtil formats it.
        int durationSec = (int)(playlist.getDuration() / 1000);
        // The localized track-count string is filled with the count, then joined by ", " to the
        // formatted total duration.
        String strInfo = String.format(getResources().getString(trackResId),playlist.getTrackCount())+", "+ LuzUtil.secondAsString(durationSec);

        mTxtPlaylistInfo.setText(strInfo);
        mTxtUserNamePlaylist.setText(playlist.getMiniUser().getUserName());
        mTxtPlaylistName.setText(playlist.getTitle());
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    @Override
    public void displayActionBarTitle(String title) {
        // Guarded because the collapsing layout is looked up by ID and may not be found.
        if(mToolbarLayout != null) {
            mToolbarLayout.setTitle(title);
        }
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
        // A null track leaves the previous title and cover in place, but the player bar is still
        // made visible below.
        if(track != null){
            mTxtPlayerTitle.setText(track.getTitle());

            // Falls back to the bundled music image when the track has no artwork URL, so an old
            // cover is not left showing.
            if(!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(this).load(track.getArtworkURL())
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            } else {
                Glide.with(this).load(R.drawable.music)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            }
        }
        mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomPlayerState(int state) {
        // Each known state sets both the play/pause icon and the loading spinner, so only one of
        // them is visible at a time. Only STATE_PLAYING starts the cover rotation, and the other
        // known states clear it.
        switch (state) {
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_BUFFERING:
                // While buffering, the button is hidden and the spinner takes its place, so the
                // user cannot toggle playback during loading.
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
            // An unknown state leaves the controls as they are, but the bar is still made visible
            // below.
            default:
                break;
        }
        if(mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void setMenuOption2(int icon, int text) {
        mImgMenuOption2.setImageResource(icon);
        mTxtMenuOption2.setText(text);
    }

    @Override
    public void showOptionView(Track track) {
        // Loads the cover with Picasso and fit(), which sizes the image to the avatar view's
        // measured bounds.
        if(!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Picasso.with(this).load(track.getArtworkURL()).fit().into(mImgAvatar);
        } else {
            Picasso.with(this).load(R.drawable.music).fit().into(mImgAvatar);
        }
        // A track without a user clears the name, so text from the previously shown track does not
        // remain.
        if(track.getMiniUser() != null){
            mTxtUserName.setText(track.getMiniUser().getUserName());
        }else{
            mTxtUserName.setText("");
        }
        // Track duration is in milliseconds and is cut to whole seconds by integer division, so
        // 3725400 becomes 3725.
        int duration = track.getDuration()/1000;
        String duration_h = LuzUtil.getHour(duration);
        String duration_min = LuzUtil.getMin(duration);
        String duration_s = LuzUtil.getSecond(duration);
        // When LuzUtil.getHour returns the string "0", the hour field is dropped and the text is
        // minutes:seconds; otherwise it is hours:minutes:seconds.
        String duration_txt = "0".equals(duration_h)?String.format("%s:%s", duration_min, duration_s):String.format("%s:%s:%s",duration_h, duration_min, duration_s);
        mTxtDuration.setText(duration_txt);
        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));
        if (mAnimBottomUp == null) {
            mAnimBottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_option_pane);
        }

        // The overlay must be visible before the content panel animates, or the slide-in would not
        // be seen.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void setOptionFavoriteText(String txt) {
    }

    @Override
    public void setOptionFavoriteImage(int resourceID) {
    }

    @Override
    public void hideOptionView() {
        // The end listener is attached only once, when the animation is first loaded, and later
        // calls reuse it.
        if(mAnimBottomDown == null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay stays visible during the slide-out and disappears only here, so
                    // isShowingOptionView remains true until the animation finishes.
                    mOptionView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        mContentOptionView.startAnimation(mAnimBottomDown);
    }

    @Override
    public boolean isShowingOptionView() {
        // Only GONE counts as hidden; INVISIBLE would still be reported as showing. A null pane
        // reports false.
        return mOptionView != null && mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open option pane and leaves the activity only when no pane is
        // shown.
        if(isShowingOptionView()) {
            hideOptionView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume repeats the call made in onStart, so the player bar is also refreshed when the
        // activity returns from a paused but still visible state.
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the player bar from the presenter each time the activity becomes visible
        // again.
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus before unbinding, so the presenter gets no events after its
        // service connection is released. The ad view is destroyed before the superclass tears
        // down the activity.
        EventBus.getDefault().unregister(mPlaylistDetailPresenter);
        mPlaylistDetailPresenter.unbindService();
        mNativeAdView.destroy();
        super.onDestroy();
    }

    @Override
    public View getHeaderView() {
        return mLayoutHeader;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Returns null, so callers of this view interface must handle the absence of a refresh
        // layout on this screen.
        return null;
    }

    @Override
    public NestedScrollView getScrollView() {
        return mNestedScrollView;
    }

    private void initNativeAd() {
        // Builds a default ad request with no extra targeting and starts loading it into the
        // native ad view found in onCreate.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        mNativeAdView.loadAd(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
