package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.presenter.HomeHeaderPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.HomeHeaderPresenterImpl;
import com.prinolor.nocopyrightsounds.presenter.impl.MusicWithOptionPresenterImpl;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.AbstractMusicWithOptionFragment;
import com.prinolor.nocopyrightsounds.view.HomeHeaderView;

/**
 * HomeFragment displays the home screen.
 * It includes top music, hot music sections, and an option panel for music playback controls.
 */
public class HomeFragment extends AbstractMusicWithOptionFragment implements HomeHeaderView {

    /** Main music list */
    private RecyclerView mRvHome;

    /** Top trending music list */
    private RecyclerView mRvTopMusic;

    /** Hot music list */
    private RecyclerView mRvHotMusic;

    /** Option panel overlay */
    private View mOptionView;

    /** Content container inside the option panel */
    private View mContentOptionView;

    /** Track artwork image in option panel */
    private ImageView mImgAvatar;

    /** User name text in option panel */
    private TextView mTxtUserName;

    /** Track duration text in option panel */
    private TextView mTxtDuration;

    /** Track title text in option panel */
    private TextView mTxtTrackTitle;

    /** Play count text in option panel */
    private TextView mTxtPlayCount;

    /** Top music loading progress */
    private View mPbTop;

    /** Hot music loading progress */
    private View mPbHot;

    /** Header view containing top and hot music sections */
    private View mHeaderView;

    /** Layout inflater cached from onCreateView */
    private LayoutInflater mLayoutInflater;

    private NativeExpressAdView mAdView;

    /**
     * Inflates the fragment layout, initializes UI components, and sets up presenters.
     *
     * @param inflater           The LayoutInflater to inflate the view.
     * @param container          The parent ViewGroup.
     * @param savedInstanceState Saved instance state data.
     * @return The inflated fragment view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's view is discarded; only the inflated layout below is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        // Returned by getLayoutInflater(), which gives null until this line has run.
        mLayoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.layout_home_fragment, container, false);

        // Initialize option panel views
        mOptionView = rootView.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        // Initialize main music RecyclerView
        mRvHome = rootView.findViewById(R.id.rvHome);
        mRvHome.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvHome.setNestedScrollingEnabled(false);

        mAdView = rootView.findViewById(R.id.adView);

        // Extract parameters from fragment arguments
        Bundle bundle = getArguments();
        // getArguments() must not be null here. A missing music type reads as -1 and a missing
        // genre as null.
        int musicType = bundle.getInt(AppConst.INTENT_PARAM_MUSIC_TYPE, -1);
        String genre = bundle.getString(AppConst.INTENT_PARAM_GENRE);

        // Initialize MusicWithOptionPresenter
        MusicWithOptionPresenterImpl musicWithOptionPresenterImpl = new MusicWithOptionPresenterImpl(getContext(), getActivity());
        // This one instance is also the bottom player presenter, assigned further down.
        mMusicWithOptionPresenter = musicWithOptionPresenterImpl;
        // The limit, type, genre and view are all set before initView/initData, so the first load
        // uses them.
        mMusicWithOptionPresenter.setLimit(15);
        mMusicWithOptionPresenter.setMusicType(musicType);
        mMusicWithOptionPresenter.setGenre(genre);
        mMusicWithOptionPresenter.setMusicWithOptionView(this);
        mMusicWithOptionPresenter.initView();
        mMusicWithOptionPresenter.initData();

        // Set touch listener on option panel
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first event of a gesture starts the slide-out, not each move or up.
                if (event.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
                return true;
            }
        });

        // Initialize header view (top and hot music sections)
        mHeaderView = rootView.findViewById(R.id.layoutHomeHeader);

        mRvTopMusic = rootView.findViewById(R.id.rvTopMusic);
        mRvTopMusic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mRvHotMusic = rootView.findViewById(R.id.rvHotMusic);
        mRvHotMusic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // These loaders stay visible until the header presenter calls
        // hideTopLoading/hideHotLoading.
        mPbTop = mHeaderView.findViewById(R.id.pbLoadingTop);
        mPbHot = mHeaderView.findViewById(R.id.pbLoadingHot);

        // Initialize player bottom bar
        View playerView = rootView.findViewById(R.id.layoutPlayer);
        // The player views must be bound before the presenter is attached, since the presenter may
        // update them at once.
        initBottomPlayerControl(playerView);
        mBottomPlayerPresenter = musicWithOptionPresenterImpl;
        mBottomPlayerPresenter.setBottomPlayerView(this);

        // Initialize header data: top music, hot music, and genre view
        HomeHeaderPresenter homeHeaderPresenter = new HomeHeaderPresenterImpl(getContext(), getActivity());
        homeHeaderPresenter.setHomeHeaderView(this);
        homeHeaderPresenter.initTopList();
        homeHeaderPresenter.initHotList();
        homeHeaderPresenter.initGenreView();

        initNativeAd();

        return rootView;
    }

    /**
     * Registers media events on fragment start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterMediaEvent in onStop, so media events only reach the presenter
        // while the fragment is started.
        mMusicWithOptionPresenter.registerMediaEvent();
    }

    /**
     * Unregisters media events on fragment stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        mMusicWithOptionPresenter.unregisterMediaEvent();
    }

    /**
     * Returns the main music RecyclerView.
     *
     * @return Main RecyclerView.
     */
    @Override
    public RecyclerView getRvMusic() {
        return mRvHome;
    }

    /**
     * Does nothing in this fragment.
     */
    @Override
    public void showProgress() {

    }

    /**
     * Does nothing in this fragment.
     */
    @Override
    public void hideProgress() {

    }

    /**
     * Shows the option panel for a selected track, populating its UI elements.
     *
     * @param track The track to display in the option panel.
     */
    @Override
    public void showOptionView(Track track) {
        // Load artwork image if available, otherwise use default
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            // A null or empty artwork URL falls back to the bundled music drawable.
            Glide.with(getContext())
                    .load(track.getArtworkURL500())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }

        // Set user name
        if (track.getMiniUser() != null) {
            // A track without a mini user shows an empty name rather than the previous track's.
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }

        // Format and set duration (HH:MM:SS or MM:SS)
        int secDuration = track.getDuration() / 1000;
        String strHour = LuzUtil.getHour(secDuration);
        String strMin = LuzUtil.getMin(secDuration);
        String strSec = LuzUtil.getSecond(secDuration);
        String strDuration;
        // The hour part is shown only when getHour does not return "0". For example, 3725 s gives
        // three parts and 245 s gives two.
        if (!"0".equals(strHour)) {
            strDuration = String.format("%s:%s:%s",
                    strHour,
                    strMin,
                    strSec);
        } else {
            strDuration = String.format("%s:%s",
                    strMin,
                    strSec);
        }
        mTxtDuration.setText(strDuration);

        // Set track title and play count
        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // Animate option panel to slide up from bottom
        final Animation bottomUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_from_bottom_option_pane);
        // The pane must be visible before the content animates, or the slide-in would run on a
        // hidden view.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(bottomUp);
    }

    /**
     * Hides the option panel by sliding it down with an animation.
     */
    @Override
    public void hideOptionView() {
        Animation bottomDown = AnimationUtils.loadAnimation(getContext()
                , R.anim.slide_out_to_bottom_option_pane);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pane is set to GONE only after the slide-out ends, so the content stays
                // visible while it moves. isShowingOptionView stays true until then.
                mOptionView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentOptionView.startAnimation(bottomDown);
    }

    /**
     * Saves presenter state.
     *
     * @param outState Bundle to save instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenter state is written before the superclass saves its own.
        mMusicWithOptionPresenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores presenter state.
     *
     * @param savedInstanceState Bundle with saved instance state.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // savedInstanceState is null on a first creation and is passed to the presenter as is.
        mMusicWithOptionPresenter.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Cleans up the resources of the view when it is destroyed; a re-created view makes new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMusicWithOptionPresenter.onDestroy();
        mAdView.destroy();
    }

    public void showPlayingTrack() {
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    public boolean isShowingOptionView() {
        // Only GONE counts as hidden; INVISIBLE still reports as showing.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public void hideHotLoading() {
        mPbHot.setVisibility(View.GONE);
    }

    @Override
    public void hideTopLoading() {
        mPbTop.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView getRvTopMusic() {
        return mRvTopMusic;
    }

    @Override
    public RecyclerView getRvHotMusic() {
        return mRvHotMusic;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    /**
     * Not used in this fragment.
     */
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // This view has no swipe refresh, so callers must handle null.
        return null;
    }

    /**
     * Not used in this fragment.
     */
    @Override
    public void setOptionFavoriteText(String text) {

    }

    /**
     * Not used in this fragment.
     */
    @Override
    public void setOptionFavoriteImage(int resId) {

    }

    /**
     * Not used in this fragment.
     */
    @Override
    public void setMenuOption2(int resId, int stringId) {

    }

    /**
     * Not used in this fragment.
     */
    @Override
    public void setLabelHot(int stringId) {

    }

    /**
     * Not used in this fragment.
     */
    @Override
    public void setLabelTop(int stringId) {

    }

    /**
     * Not used in this fragment.
     */
    @Override
    public void hideGenreView() {

    }

    private void initNativeAd() {
        AdRequest request = new AdRequest.Builder().build();
        // An ad is requested once each time the view is created.
        mAdView.loadAd(request);
    }
}
