/*
 * Shows search results for tracks in a list with pull-to-refresh, plus a bottom overlay that
 * slides up with one track's artwork, uploader, duration, title and play count. onCreateView
 * inflates the layout, builds a SearchMusicPresenterImpl, makes it the refresh listener and binds
 * it to this view, after which the presenter works the list and spinner through the view methods.
 * A keyword given to doSearch before the view exists is held in mKeyword and searched once
 * onCreateView has set up the presenter. Touching the overlay hides it, and its visibility turns
 * GONE only after the slide-out animation ends.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.presenter.SearchMusicPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.SearchMusicPresenterImpl;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;

public class SearchMusicFragment extends Fragment implements MusicWithOptionView {

    private SwipeRefreshLayout mSwMusic;
    private RecyclerView mRvMusic;
    private View mOptionView;
    private View mContentOptionView;
    private View mBottomSpacer;
    /**
     * Set once onCreateView has built the presenter; doSearch uses it to choose between searching
     * now and deferring the keyword.
     */
    private boolean isCreated = false;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    private SearchMusicPresenter mSearchMusicPresenter;

    /**
     * Keyword saved by doSearch while the view did not exist yet; the empty string means nothing
     * is pending.
     */
    private String mKeyword = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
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
        mBottomSpacer = mOptionView.findViewById(R.id.bottomSpacer);

        mRvMusic.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchMusicPresenter = new SearchMusicPresenterImpl(getContext(), getActivity());
        mSwMusic.setOnRefreshListener(mSearchMusicPresenter);
        // The view is bound before initView and before the refreshData call below, so the
        // presenter already has this fragment when they run.
        mSearchMusicPresenter.setView(this);
        mSearchMusicPresenter.initView();

        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so taps never reach the list
                // beneath; only the initial press starts the hide, not the move and up events that
                // follow.
                if (event.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
                return true;
            }
        });

        isCreated = true;

        // Runs a search queued by doSearch before the view existed; it waits until here because
        // the presenter is only created above.
        if(!"".equals(mKeyword)){
            mSearchMusicPresenter.refreshData(mKeyword);
        }

        showBottomSpacer();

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

    @Override
    public void showOptionView(Track track) {
        // Without an artwork URL the bundled music drawable is loaded instead, so the image is
        // replaced on each call rather than keeping a previous track's picture.
        if(!LuzUtil.isNullOrEmpty(track.getArtworkURL())){
            Glide.with(getContext())
                    .load(track.getArtworkURL())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }else{
            Glide.with(getContext())
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }
        if(track.getMiniUser() != null){
            mTxtUserName.setText(track.getMiniUser().getUserName());
        }else{
            // Cleared because the same TextView is reused for every track shown, so a track
            // without user data must not keep the previous name.
            mTxtUserName.setText("");
        }

        // The duration is in milliseconds and integer division drops the remainder, e.g. 215999 ms
        // becomes 215 s.
        final int durationInSec = track.getDuration() / 1000;
        final String h = LuzUtil.getHour(durationInSec);
        final String m = LuzUtil.getMin(durationInSec);
        final String s = LuzUtil.getSecond(durationInSec);

        String txt = null;

        // The hour field is left out when LuzUtil.getHour yields "0", giving m:s instead of h:m:s.
        if(!"0".equals(h)){
            txt = String.format("%s:%s:%s", h, m, s);
        }else{
            txt = String.format("%s:%s", m, s);
        }

        mTxtDuration.setText(txt);
        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        final Animation animBottomPaneUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        // The overlay is made visible before the content pane's slide-in starts, so the animation
        // is on screen from its first frame.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(animBottomPaneUp);
    }

    @Override
    public void hideOptionView() {
        // A new animation and listener are created on every call; the listener hides the whole
        // overlay only when the slide-out finishes, so isShowingOptionView stays true while it
        // plays.
        Animation animSlideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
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
        mContentOptionView.startAnimation(animSlideDown);
    }

    @Override
    public boolean isShowingOptionView() {
        // False before onCreateView, while the overlay is still null; INVISIBLE counts as showing,
        // only GONE does not.
        return mOptionView != null && mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    /**
     * Searches at once when the view and presenter exist; otherwise only the latest keyword is
     * kept, and onCreateView runs it.
     */
    public void doSearch(String keyword){
        if(isCreated){
            mSearchMusicPresenter.refreshData(keyword);
        }else{
            mKeyword = keyword;
        }
    }

    /**
     * Left empty, so favorite option calls from the presenter change nothing on this screen.
     */
    @Override
    public void setOptionFavoriteText(String txt) {

    }

    @Override
    public void setOptionFavoriteImage(int imgRes) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showBottomSpacer() {
        // The null check lets this be called before onCreateView has looked up the spacer.
        if(mBottomSpacer != null){
            mBottomSpacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }
}
