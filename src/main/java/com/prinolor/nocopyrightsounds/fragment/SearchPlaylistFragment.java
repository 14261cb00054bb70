/*
 * Shows playlist search results with pull-to-refresh and a bottom overlay that slides up with one
 * playlist's artwork, owner, total duration, title and track count. onCreateView looks up the
 * views, creates a SearchPlaylistPresenterImpl and binds it to this fragment, then runs any
 * keyword that doSearch stored while no view existed. The presenter drives the spinner and list
 * through the view methods. The slide-in and slide-out animations are loaded on first use and
 * reused afterwards, and the overlay becomes GONE only when the slide-out ends.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.presenter.SearchPlaylistPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.SearchPlaylistPresenterImpl;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

public class SearchPlaylistFragment extends Fragment implements PlaylistWithOptionView {

    private RecyclerView mRv;
    private SwipeRefreshLayout mSwMusic;
    private View mOptionView;
    private View mContentOptionView;
    private View mBottonSpacer;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    /**
     * Loaded lazily by showOptionView and hideOptionView and reused for every later show or hide.
     */
    private Animation mAnimBottomUp;
    private Animation mAnimBottomDown;

    /**
     * Format strings for the track count, resolved in onCreateView; showOptionView formats with
     * them, so it relies on the view having been created.
     */
    private String mCountSingle;
    private String mCountMultiple;

    private boolean isCreated = false;

    private SearchPlaylistPresenter mSearchPlaylistPresenter;

    /**
     * Keyword held by doSearch until onCreateView can run it; empty means none is pending.
     */
    private String mKeyword = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.layout_playlist_with_option, container, false);

        mRv = v.findViewById(R.id.recyclerView);
        mSwMusic = v.findViewById(R.id.swMusic);
        mOptionView = v.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mBottonSpacer = mOptionView.findViewById(R.id.bottomSpacer);

        mSearchPlaylistPresenter = new SearchPlaylistPresenterImpl(getContext(), getActivity());

        isCreated = true;

        // Binds this fragment to the presenter before the touch listener and the refreshData call
        // below.
        mSearchPlaylistPresenter.setView(this);

        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the overlay so it doesn't reach the list behind; the
                // hide starts on the initial press only.
                if (event.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
                return true;
            }
        });

        isCreated = true;

        // Runs the search that doSearch deferred while the fragment had no view.
        if(!"".equals(mKeyword)){
            mSearchPlaylistPresenter.refreshData(mKeyword);
        }

        mCountSingle = getResources().getString(R.string.text_track_single);
        mCountMultiple = getResources().getString(R.string.text_track_multi);

        // The spacer is made visible each time the view is created.
        mBottonSpacer.setVisibility(View.VISIBLE);

        return v;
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
    public boolean isShowingOptionView() {
        // False while the overlay is still null, and true during the slide-out because visibility
        // turns GONE only at its end.
        return mOptionView != null && mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public RecyclerView getRvPlaylist() {
        return mRv;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }

    @Override
    public void showOptionView(Playlist playlist) {
        // Without an artwork URL the bundled music drawable is loaded instead, so the image is
        // replaced on each call.
        if(!LuzUtil.isNullOrEmpty(playlist.getArtworkURL())){
            Glide.with(getContext())
                    .load(playlist.getArtworkURL())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }else{
            Glide.with(getContext())
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }

        if(playlist.getMiniUser() != null){
            mTxtUserName.setText(playlist.getMiniUser().getUserName());
        }else{
            // Cleared so a playlist without owner data does not keep the previous playlist's name
            // in the reused TextView.
            mTxtUserName.setText("");
        }

        // The millisecond duration is divided as a long and only then narrowed to int, e.g.
        // 7200000 ms becomes 7200 s.
        final int durationInSec = (int)(playlist.getDuration() / 1000L);
        final String h = LuzUtil.getHour(durationInSec);
        final String m = LuzUtil.getMin(durationInSec);
        final String s = LuzUtil.getSecond(durationInSec);

        String txt = null;

        // Hours are shown only when LuzUtil.getHour gives something other than "0"; otherwise the
        // text is m:s.
        if(!"0".equals(h)){
            txt = String.format("%s:%s:%s", h, m, s);
        }else{
            txt = String.format("%s:%s", m, s);
        }

        mTxtDuration.setText(txt);
        mTxtTrackTitle.setText(playlist.getTitle());

        // Counts of zero or one use the singular format, e.g. 1 is formatted with mCountSingle and
        // 12 with mCountMultiple, each given the count as its argument.
        if(playlist.getTrackCount() <= 1){
            mTxtPlayCount.setText(String.format(mCountSingle, playlist.getTrackCount()));
        }else{
            mTxtPlayCount.setText(String.format(mCountMultiple, playlist.getTrackCount()));
        }

        // Loaded once and kept, so repeated shows restart the same Animation object.
        if(mAnimBottomUp == null){
            mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        }
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    public void doSearch(String keyword){
        // Refreshes right away once onCreateView has run; before that only the latest keyword is
        // kept in mKeyword.
        if(isCreated){
            mSearchPlaylistPresenter.refreshData(keyword);
        }else{
            mKeyword = keyword;
        }
    }

    @Override
    public void hideOptionView() {
        // The listener is attached only when the animation is first loaded, and it sets the whole
        // overlay GONE once the content pane has slid out.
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
    public View getOptionView() {
        return mContentOptionView;
    }

    /**
     * The three menu option setters are left empty, so these calls change nothing on this screen.
     */
    @Override
    public void setMenuOption1(int img, int txt) {

    }

    @Override
    public void setMenuOption2(int img, int txt) {

    }

    @Override
    public void setMenuOption3(int img, int txt) {

    }
}
