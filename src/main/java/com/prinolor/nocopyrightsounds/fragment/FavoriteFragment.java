/*
 * Drives the favorites screen: a ViewPager of favorite lists, a slide-up option pane for one
 * track, and a bottom mini player. onCreateView finds the views, reuses or creates the pager
 * adapter, and builds a FavoritePresenterImpl. The presenter is wired to the adapter's track list
 * fragment and to this fragment as both option-pane view and bottom-player view, then registered
 * on the default EventBus. It updates the screen through the interface methods here. onDestroyView
 * unregisters and disposes it, so each view lifetime has its own presenter.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.FavoriteViewPagerAdapter;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.FavoritePresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.FavoritePresenterImpl;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class FavoriteFragment extends Fragment implements MusicWithOptionView, BottomPlayerView {

    private TextView mTxtPlayerTitle;
    private CircleImageView mImgPlayerCover;
    private ImageView mImgBack, mImgNext, mImgPlayPause;
    private ProgressBar mPbPlayer;
    private View mLayoutPlayer;
    private FavoritePresenter favoritePresenter;
    /** Kept across view re-creations: the child manager keeps its page fragments as long. */
    private FavoriteViewPagerAdapter favoriteViewPagerAdapter;

    //region variables declaration
    private View mOptionView;
    /**
     * The inner panel that slides; mOptionView is the whole overlay whose visibility marks the
     * pane as open or closed.
     */
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    private TextView mTxtMenuFavorite;
    private ImageView mImgMenuFavorite;

    /**
     * Loaded on first use and reused for later openings and closings.
     */
    private Animation mAnimBottomUp, mAnimBottomDown;
    //endregion

    private RotateAnimation anim = LuzUtil.createRotateAnim();
    /**
     * Last non-null track passed to showBottomPlayerInfo.
     */
    private Track mCurrentTrack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_favorite_fragment, container, false);

        //This is to get reference ViewPager to setAdapter
        ViewPager viewPager = v.findViewById(R.id.viewPagerFavorite);

        mOptionView = v.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        mTxtMenuFavorite = mOptionView.findViewById(R.id.txtMenuFavorite);
        mImgMenuFavorite = mOptionView.findViewById(R.id.imgMenuFavorite);

        // A tap that reaches the overlay itself closes the pane with the slide-down animation.
        mOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOptionView();
            }
        });

        //region initBottomPlayerControl
        initBottomPlayerControl(v);
        //endregion

        //region set Adapter for ViewPager
        if (favoriteViewPagerAdapter == null) {
            // Only the first view creates the adapter; later views set the same one again, so
            // getTrackFavoriteFragment below returns the page fragment already held by the child
            // manager.
            favoriteViewPagerAdapter = new FavoriteViewPagerAdapter(getContext(), getChildFragmentManager());
        }
        viewPager.setAdapter(favoriteViewPagerAdapter);

        //endregion

        //region initialize favoritePresenter and setup, register favoritePresenter
        favoritePresenter = new FavoritePresenterImpl(getContext(), getActivity());
        // The presenter's track list view is the adapter's page fragment, so the adapter must
        // exist before this call.
        favoritePresenter.setTrackFavoriteView(favoriteViewPagerAdapter.getTrackFavoriteFragment());
        favoritePresenter.setMusicWithOptionView(this);
        favoritePresenter.setBottomPlayerView(this);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(favoritePresenter);
        //endregion

        return v;
    }

    /**
     * Loads the favorite tracks again (the tab was selected or came back to the front); before the
     * view exists there is nothing to reload, and onCreateView loads them.
     */
    public void reloadFavorite() {
        if (favoritePresenter != null) {
            favoritePresenter.loadFavoriteTrack();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    //region MusicWithOptionView methods implemented
    @Override
    public RecyclerView getRvMusic() {
        return null;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    @Override
    public void showOptionView(Track track) {
        // Tracks without artwork show the bundled music drawable instead.
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Picasso.with(getContext())
                    .load(track.getArtworkURL())
                    .fit()
                    .into(mImgAvatar);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.music)
                    .fit()
                    .into(mImgAvatar);
        }

        // An empty name is set when there is no user, so text from a previously shown track
        // doesn't linger.
        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }


        // The duration is in milliseconds and is cut to whole seconds before being split. Example:
        // 200,000 ms gives 200 s.
        int duration = track.getDuration() / 1000;
        String h = LuzUtil.getHour(duration);
        String m = LuzUtil.getMin(duration);
        String s = LuzUtil.getSecond(duration);

        String fDuration;
        // The hour part is left out when getHour returns "0", leaving the m:s form.
        if (!"0".equals(h)) {
            fDuration = String.format("%s:%s:%s", h, m, s);
        } else {
            fDuration = String.format("%s:%s", m, s);
        }

        mTxtDuration.setText(fDuration);

        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        if (mAnimBottomUp == null) {
            mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        }

        // The pane is made visible before its content slides in. It turns GONE again only when the
        // slide-down animation ends.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        // The animation and its listener are built once, so the listener is attached only one
        // time.
        if (mAnimBottomDown == null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the overlay only here keeps it on screen until the slide-down
                    // animation has finished.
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
        // Stays true while the slide-down animation runs, since GONE is set only when that
        // animation ends.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public void setOptionFavoriteText(String text) {
        mTxtMenuFavorite.setText(text);
    }

    @Override
    public void setOptionFavoriteImage(int resId) {
        mImgMenuFavorite.setImageResource(resId);
    }

    @Override
    public void setMenuOption2(int resId, int text) {
        //In favorite fragment, we don't handle this method
    }
    //endregion

    //region implements BottomPlayerView methods
    @Override
    public void showBottomPlayerInfo(Track track) {
        // A null track keeps the previous title and cover but still makes the player visible.
        if (track != null) {
            mCurrentTrack = track;
            mTxtPlayerTitle.setText(track.getTitle());
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(getContext())
                        .load(track.getArtworkURL())
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            } else {
                Glide.with(getContext())
                        .load(R.drawable.music)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            }
        }

        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBottomPlayerState(int state) {

        // A state not listed here leaves the controls unchanged, yet still shows the player below.
        switch (state) {
            case MediaPlayerService.STATE_STOP: // default
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // The cover rotates only in the playing state; every other listed state clears the
                // animation.
                mImgPlayerCover.setAnimation(null);
                break;
            // While buffering, the progress bar takes the play/pause button's place.
            case MediaPlayerService.STATE_BUFFERING: // loading
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_PLAYING: // playing
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.startAnimation(anim);
                break;
            case MediaPlayerService.STATE_PAUSING: // paused
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }


        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initBottomPlayerControl(View view) {
        // The player views are looked up inside layoutPlayer. onCreateView calls this before the
        // presenter exists, so the show methods find them ready.
        mLayoutPlayer = view.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }
    //endregion

    @Override
    public void onDestroyView() {
        // Unregisters before super so the presenter gets no more events once the view is
        // destroyed; a re-created view registers a new one.
        EventBus.getDefault().unregister(favoritePresenter);
        // Called after unregistering, so no event reaches a presenter that has already been
        // disposed.
        favoritePresenter.onDestroy();
        super.onDestroyView();
    }
}
