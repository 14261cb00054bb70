/*
 * Builds the NCS home tab, which holds a vertical track list, a header with horizontal top and hot
 * lists, an option pane for one track, the bottom player and a native ad. onCreateView creates one
 * MusicWithOptionPresenterImpl and uses it as both the list presenter and the bottom-player
 * presenter, set up for NCS music of every genre with a limit of 15. A separate
 * NcsHeaderPresenterImpl is given this fragment as its HomeHeaderView and asked to start the top
 * and repost lists. Media events are registered in onStart and unregistered in onStop, and saved
 * state passes through the shared presenter. onDestroyView releases both the presenter and the ad.
 */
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
import com.prinolor.nocopyrightsounds.presenter.NcsHeaderPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.MusicWithOptionPresenterImpl;
import com.prinolor.nocopyrightsounds.presenter.impl.NcsHeaderPresenterImpl;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.AbstractMusicWithOptionFragment;
import com.prinolor.nocopyrightsounds.view.HomeHeaderView;

/**
 * NCS tab, on the home layout. It holds the NCS track list, the horizontal top and hot lists in the
 * header, the bottom player and a native ad.
 */
public class NCSFragment extends AbstractMusicWithOptionFragment implements HomeHeaderView {

    /**
     * Stored in onCreateView and returned by getLayoutInflater, so that method gives null before
     * the view is created.
     */
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRvHome;
    private View mHeaderView;
    private RecyclerView mRvTopMusic, mRvHotMusic;
    private NativeExpressAdView mAdView;
    private View mPbTop, mPbHot;
    private TextView mTxtTop, mTxtHot;
    private View mViewGenreHeader, mViewGenreData;

    private View mOptionView;
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    public NCSFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by the superclass is ignored, and the layout inflated below is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);

        mLayoutInflater = inflater;

        View v = inflater.inflate(R.layout.layout_home_fragment, container, false);

        mOptionView = v.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        mTxtTop = v.findViewById(R.id.lblTop);
        mTxtHot = v.findViewById(R.id.lblHot);

        mViewGenreHeader = v.findViewById(R.id.viewGenreLabel);
        mViewGenreData = v.findViewById(R.id.viewGenreData);

        mRvHome = v.findViewById(R.id.rvHome);
        mRvHome.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvHome.setNestedScrollingEnabled(false);
        mAdView = v.findViewById(R.id.adView);

        // Held as the concrete type so that the same object can be assigned to both
        // mMusicWithOptionPresenter and mBottomPlayerPresenter further down.
        MusicWithOptionPresenterImpl musicWithOptionPresenter = new MusicWithOptionPresenterImpl(getContext(), getActivity());
        mMusicWithOptionPresenter = musicWithOptionPresenter;
        // The limit, music type and genre are set before the view is attached and before initView
        // and initData run. This way those calls see the NCS configuration.
        mMusicWithOptionPresenter.setLimit(15);
        mMusicWithOptionPresenter.setMusicType(AppConst.TYPE_NCS_MUSIC);
        mMusicWithOptionPresenter.setGenre(AppConst.GENRE_ALL_MUSIC);
        mMusicWithOptionPresenter.setMusicWithOptionView(this);
        mMusicWithOptionPresenter.initView();
        mMusicWithOptionPresenter.initData();

        // Returning true consumes every touch on the pane, so nothing beneath it gets the touch.
        // Only the down event of a gesture starts the slide-out, once per gesture.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
                return true;
            }
        });

        mHeaderView = v.findViewById(R.id.layoutHomeHeader);
        mRvTopMusic = v.findViewById(R.id.rvTopMusic);
        // The top and hot lists scroll horizontally, while the main list uses a vertical
        // LinearLayoutManager.
        mRvTopMusic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvHotMusic = v.findViewById(R.id.rvHotMusic);
        mRvHotMusic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The loading spinners are looked up inside the header view. hideTopLoading and
        // hideHotLoading later set them to GONE.
        mPbTop = mHeaderView.findViewById(R.id.pbLoadingTop);
        mPbHot = mHeaderView.findViewById(R.id.pbLoadingHot);

        View playerView = v.findViewById(R.id.layoutPlayer);
        // The superclass binds the player controls from this layout before the shared presenter is
        // attached as the bottom-player presenter.
        initBottomPlayerControl(playerView);
        mBottomPlayerPresenter = musicWithOptionPresenter;
        mBottomPlayerPresenter.setBottomPlayerView(this);

        // Kept only as a local variable, so this fragment holds no reference to the header
        // presenter after onCreateView returns.
        NcsHeaderPresenter ncsHeaderPresenter = new NcsHeaderPresenterImpl(getContext(), getActivity());
        ncsHeaderPresenter.setHomeHeaderView(this);
        ncsHeaderPresenter.initTopList();
        ncsHeaderPresenter.initRepostList();

        initNativeAd();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so media events are only subscribed while the
        // fragment is started.
        mMusicWithOptionPresenter.registerMediaEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMusicWithOptionPresenter.unregisterMediaEvent();
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvHome;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // This layout has no SwipeRefreshLayout, so callers get null and the progress methods
        // below do nothing.
        return null;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * The favorite text, favorite image and second menu row setters are left empty here. The pane
     * keeps whatever its layout defines for those items.
     */
    @Override
    public void setOptionFavoriteText(String text) {

    }

    @Override
    public void setOptionFavoriteImage(int resId) {

    }

    @Override
    public void setMenuOption2(int resId, int stringId) {

    }

    @Override
    public void showOptionView(Track track) {
        // When the artwork URL is non-empty, the 500 variant from getArtworkURL500 is loaded.
        // Otherwise the bundled music drawable is shown.
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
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

        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }

        // Integer division drops the milliseconds, so 185400 ms becomes 185 s. When the hour part
        // is "0", the text is m:s.
        int durationInSec = track.getDuration() / 1000;
        String h = LuzUtil.getHour(durationInSec);
        String m = LuzUtil.getMin(durationInSec);
        String s = LuzUtil.getSecond(durationInSec);
        String txt;
        if (!"0".equals(h)) {
            txt = String.format("%s:%s:%s", h, m, s);
        } else {
            txt = String.format("%s:%s", m, s);
        }
        mTxtDuration.setText(txt);

        mTxtTrackTitle.setText(track.getTitle());

        // The play count is shortened by LuzUtil.shortStringOf instead of being formatted with a
        // plural string.
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // A fresh animation is loaded each time the pane opens, with no caching.
        Animation animBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);

        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(animBottomUp);
    }

    @Override
    public void hideOptionView() {
        // A new animation and listener are built on every call. The pane becomes GONE only when
        // the slide-out ends, so isShowingOptionView stays true while it runs, and a touch-down
        // during that time starts another slide-out.
        Animation animBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
        animBottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOptionView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mContentOptionView.startAnimation(animBottomDown);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenter state is written into the bundle before the superclass saves its own. On first
        // creation the restore call below receives a null bundle.
        mMusicWithOptionPresenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        mMusicWithOptionPresenter.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released first, then the ad view is destroyed, both after the
        // superclass tears down the view.
        mMusicWithOptionPresenter.onDestroy();
        mAdView.destroy();
    }

    /**
     * Forwards to the bottom-player presenter, which is the same object as
     * mMusicWithOptionPresenter. This works only after onCreateView has set it.
     */
    public void showPlayingTrack() {
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    public boolean isShowingOptionView() {
        // Dereferences mOptionView directly, so it requires onCreateView to have run. It reports
        // true during the slide-out until the animation ends.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public void setLabelTop(int stringId) {
        // stringId is a string resource id passed straight to setText, and setLabelHot works the
        // same way for the hot label.
        mTxtTop.setText(stringId);
    }

    @Override
    public void setLabelHot(int stringId) {
        mTxtHot.setText(stringId);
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

    /**
     * Hides both the genre label and the genre data area together.
     */
    @Override
    public void hideGenreView() {
        mViewGenreHeader.setVisibility(View.GONE);
        mViewGenreData.setVisibility(View.GONE);
    }

    /**
     * Returns the outer pane that carries the touch listener, not the inner content that animates.
     */
    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    private void initNativeAd() {
        // A default request with no extra options. It is issued once per onCreateView.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

}
