/*
 * Lists the tracks of one genre, chosen by the music type and genre in the fragment arguments,
 * with pull-to-refresh, a bottom player control and a slide-up overlay with one track's details.
 * One MusicWithOptionPresenterImpl fills both presenter roles: it gets the type and genre, is
 * bound as list view and bottom player view, loads through initView and initData, and is
 * registered with EventBus. onDestroyView undoes this by unregistering it and calling its
 * onDestroy, so each created view pairs with one registration. Overlay animations load lazily and
 * are reused, and the overlay turns GONE only when the slide-out ends.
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

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.MusicWithOptionPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.MusicWithOptionPresenterImpl;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.AbstractMusicWithOptionFragment;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class TrackByGenreFragment extends AbstractMusicWithOptionFragment {

    private SwipeRefreshLayout mSwMusic;
    private RecyclerView mRvMusic;
    private View mOptionView;
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    /**
     * Both fields refer to the same presenter instance, kept once for each role it plays.
     */
    private BottomPlayerPresenter mBottomPlayerPresenter;
    private MusicWithOptionPresenter mMusicWithOptionPresenter;

    private Animation mAnimBottomUp;
    private Animation mAnimBottomDown;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_music_with_option, container, false);
        mRvMusic = view.findViewById(R.id.rvMusic);
        mSwMusic = view.findViewById(R.id.swMusic);
        mOptionView = view.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mRvMusic.setLayoutManager(new LinearLayoutManager(getContext()));

        // Passes the inflated layout to the base class's initBottomPlayerControl before the
        // presenter is bound to this view.
        initBottomPlayerControl(view);

        // The fragment must be created with an arguments Bundle; without one the getInt call below
        // throws a NullPointerException.
        final Bundle dataBundle = this.getArguments();
        // -1 is the fallback when no music type was passed; a missing genre comes back as null.
        final int musicType = dataBundle.getInt(AppConst.INTENT_PARAM_MUSIC_TYPE, -1);
        final String genre  = dataBundle.getString(AppConst.INTENT_PARAM_GENRE);

        //presenter
        MusicWithOptionPresenterImpl musicWithOptionPresenter = new MusicWithOptionPresenterImpl(getContext(), getActivity());
        mMusicWithOptionPresenter = musicWithOptionPresenter;
        // Type and genre are set before initView and initData so the first load already uses them.
        mMusicWithOptionPresenter.setMusicType(musicType);
        mMusicWithOptionPresenter.setGenre(genre);

        mSwMusic.setOnRefreshListener(mMusicWithOptionPresenter);
        mMusicWithOptionPresenter.setMusicWithOptionView(this);
        mMusicWithOptionPresenter.initView();
        mMusicWithOptionPresenter.initData();

        // The same object is reused as the bottom player presenter, and it is under this role that
        // it gets registered with EventBus below.
        mBottomPlayerPresenter = musicWithOptionPresenter;

        mBottomPlayerPresenter.setBottomPlayerView(this);

        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the overlay is consumed so the list below never receives it; only
                // the initial press starts the hide.
                if (event.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
                return true;
            }
        });

        // Registration here is paired with the unregister in onDestroyView, so events reach the
        // presenter only while this view is alive.
        EventBus.getDefault().register(mBottomPlayerPresenter);

        return view;
    }

    @Override
    public void showProgress() {
        mSwMusic.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    /**
     * Left empty, so calls to it leave the menu unchanged.
     */
    @Override
    public void setMenuOption2(int img, int txt){
        //Do nothing here
    }

    @Override
    public void setOptionFavoriteText(String txt) {
        // Don't use this
    }

    @Override
    public void setOptionFavoriteImage(final int imgRes) {
        // Don't use this
    }

    @Override
    public void showOptionView(Track track) {
        // Picasso's fit() waits until the ImageView is measured and scales the image to its
        // bounds; without an artwork URL the bundled music drawable is shown instead.
        if(!LuzUtil.isNullOrEmpty(track.getArtworkURL())){
            Picasso.with(getContext())
                    .load(track.getArtworkURL())
                    .fit()
                    .into(mImgAvatar);
        }else{
            Picasso.with(getContext())
                    .load(R.drawable.music)
                    .fit()
                    .into(mImgAvatar);
        }
        if(track.getMiniUser() != null){
            mTxtUserName.setText(track.getMiniUser().getUserName());
        }else{
            // Cleared so a track without user data does not keep the previous track's name in the
            // reused TextView.
            mTxtUserName.setText("");
        }

        // Integer division of the millisecond duration, e.g. 65432 ms gives 65 s; hours appear
        // below only when LuzUtil.getHour does not give "0".
        final int durationInSec = track.getDuration() / 1000;
        final String h = LuzUtil.getHour(durationInSec);
        final String m = LuzUtil.getMin(durationInSec);
        final String s = LuzUtil.getSecond(durationInSec);

        String txt = null;

        if(!"0".equals(h)){
            txt = String.format("%s:%s:%s", h, m, s);
        }else{
            txt = String.format("%s:%s", m, s);
        }

        mTxtDuration.setText(txt);
        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // Loaded once and reused for every later show.
        if(mAnimBottomUp == null){
            mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        }
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        // The listener is attached only when the animation is first loaded, and it hides the whole
        // overlay when the content pane's slide-out ends.
        if(mAnimBottomDown == null){
            mAnimBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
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
        }
        mContentOptionView.startAnimation(mAnimBottomDown);
    }

    @Override
    public boolean isShowingOptionView() {
        // Stays true while the slide-out plays, since visibility changes only at its end;
        // INVISIBLE also counts as showing.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        // Returns the full overlay, including the touch area around the content pane.
        return mOptionView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the presenter that onCreateView registered, and releases its binding.
        EventBus.getDefault().unregister(mBottomPlayerPresenter);
        mMusicWithOptionPresenter.onDestroy();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }
}
