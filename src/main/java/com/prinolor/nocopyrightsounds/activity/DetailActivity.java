/*
 * Full-screen player screen. onCreate finds every view, creates DetailPresenterImpl with this
 * activity as its DetailView, and registers that presenter on the default EventBus. From then on
 * the presenter drives the UI through the view methods (page dots, track info, seek bar, play
 * state, option pane) and fetches the control views through the getters. The window is laid out
 * under the status bar in three steps: FLAG_LAYOUT_NO_LIMITS in onCreate, toolbar padding in
 * initStatusBar, and a transparent bar in onAttachedToWindow. onDestroy unregisters and unbinds
 * the presenter before the superclass tears the activity down.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.DetailPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.DetailPresenterImpl;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.DetailView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailActivity
        extends AppCompatActivity
        implements DetailView {

    /**
     * Created in onCreate and used until onDestroy. It is also the EventBus subscriber, so its
     * registration must be paired with the unregister in onDestroy.
     */
    private DetailPresenter mDetailPresenter;

    private ActionBar mActionBar;

    private View mViewBack;
    private View mViewNext;
    private View mViewPlayPause;
    private View mViewShuffle;
    private View mViewRepeat;

    private ImageView mImgPlayPause;
    private ImageView mImgRepeat;
    private ImageView mImgShuffle;

    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;

    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    /**
     * Overlay pane for the option sheet. Its visibility is the show/hide state:
     * isShowingOptionView treats anything but GONE as showing.
     */
    private View mOptionView;
    /**
     * Inner part of the option pane that slides in and out. The outer pane only switches
     * visibility.
     */
    private View mContentOptionView;

    private View mLayoutPlayer;
    private View mPbPlayer;

    /**
     * Loaded on first use in showOptionView and reused for later calls.
     */
    private Animation mAnimBottomUp;
    /**
     * Loaded on first use in hideOptionView. Its listener is attached only once, because the same
     * instance is reused.
     */
    private Animation mAnimBottomDown;

    private ImageView mImgLeft;
    private ImageView mImgCenter;
    private ImageView mImgRight;

    private ViewPager mViewPager;

    private SeekBar mSeekBar;
    private TextView mTxtStart;
    private TextView mTxtEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 19+ the window may extend past the screen decor, so the layout can draw behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_detail);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // Must follow setContentView, because initStatusBar reads the first child of
        // android.R.id.content and pads the toolbar.
        initStatusBar(toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mImgLeft = (ImageView) this.findViewById(R.id.imgLeft);
        mImgCenter = (ImageView) this.findViewById(R.id.imgCenter);
        mImgRight = (ImageView) this.findViewById(R.id.imgRight);

        mViewPager = (ViewPager) this.findViewById(R.id.viewPagerPlayer);

        mSeekBar = (SeekBar) this.findViewById(R.id.playerSeekBar);
        mTxtStart = (TextView) this.findViewById(R.id.txtPlayStart);
        mTxtEnd = (TextView) this.findViewById(R.id.txtPlayEnd);

        // the seek bar only displays progress and ignores user touches
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mOptionView = this.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);

        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);

        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        // Covers the whole overlay. Any press inside it (ACTION_DOWN) starts the slide-out, and
        // every touch is consumed so nothing under the overlay reacts while it is shown.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) DetailActivity.this.hideOptionView();
                return true;
            }
        });

        mLayoutPlayer = this.findViewById(R.id.layoutPlayer);
        // Fills the control fields before the presenter exists, so they are set by the time it
        // calls the getters.
        initBottomPlayerControl(mLayoutPlayer);

        // The activity is passed both as Context and as view, and setView then sets the view again
        // explicitly.
        mDetailPresenter = new DetailPresenterImpl(this, this);
        mDetailPresenter.setView(this);
        // The presenter, not the activity, receives the events. Without the unregister in
        // onDestroy, the bus would keep holding it.
        EventBus.getDefault().register(mDetailPresenter);


    }

    /**
     * Resets all three dots to white, then marks the chosen one violet. For example, index 1 makes
     * only the center dot violet. Any index outside 0..2 leaves all three dots white.
     */
    @Override
    public void displayPageIndicator(int index) {
        mImgLeft.setImageResource(R.drawable.ic_filled_circle_white);
        mImgCenter.setImageResource(R.drawable.ic_filled_circle_white);
        mImgRight.setImageResource(R.drawable.ic_filled_circle_white);

        switch (index){
            case 0:
                mImgLeft.setImageResource(R.drawable.ic_filled_circle_violet);
                break;
            case 1:
                mImgCenter.setImageResource(R.drawable.ic_filled_circle_violet);
                break;
            case 2:
                mImgRight.setImageResource(R.drawable.ic_filled_circle_violet);
                break;
        }
    }

    @Override
    public void displayTrackInfo(Track track) {
        // A null track leaves the title, end time and seek bar unchanged.
        if(track != null){
            if(mActionBar != null) {
                mActionBar.setTitle(track.getTitle());
            }

            //track total duration (hour:minute:second)
            int second = track.getDuration() / 1000;
            // Example: 245000 ms becomes 245 seconds here. The remainder is dropped by integer
            // division, so 1999 ms counts as 1 second.
            String hour = LuzUtil.getHour(second);
            String min = LuzUtil.getMin(second);
            String sec = LuzUtil.getSecond(second);

            String totalTime;
            // The hour field is left out only when LuzUtil.getHour returns exactly "0". Otherwise
            // three fields are shown.
            if("0".equals(hour)){
                totalTime = String.format("%s:%s",min,sec);
            }else{
                totalTime = String.format("%s:%s:%s",hour,min,sec);
            }
            mTxtEnd.setText(totalTime);
            // The seek bar maximum is the raw duration in milliseconds, not the second count used
            // for the label, so progress values must use the same unit.
            mSeekBar.setMax(track.getDuration());
        }
    }

    @Override
    public FragmentManager getViewFragmentManager() {
        return this.getSupportFragmentManager();
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * init the status bar to support transparent mode.
     */
    protected void initStatusBar(View toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //make fully Android Transparent Status bar
            ViewGroup contentParent = (ViewGroup) this.findViewById(android.R.id.content);
            // This child is the root of activity_detail. Turning off fitsSystemWindows on it and
            // on its direct children stops them from insetting below the status bar.
            View content = contentParent.getChildAt(0);
            setFitsSystemWindows(content, false, true);
            clipToStatusBar(toolbar);
        }
    }

    /**
     * Set fitsSystemWindows on the view and, optionally, on its direct children
     */
    protected void setFitsSystemWindows(View view, boolean fitSystemWindows
            , boolean applyToChildren) {
        if (view != null) {
            view.setFitsSystemWindows(fitSystemWindows);
            if (applyToChildren) {
                // Only one level of children is changed. Deeper descendants keep their own
                // setting. A null view is a no-op.
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    int n = viewGroup.getChildCount();
                    for (int i = 0; i < n; i++) {
                        viewGroup.getChildAt(i).setFitsSystemWindows(fitSystemWindows);
                    }
                }
            }
        }
    }

    /**
     * Clip contents into status bar area
     */
    protected void clipToStatusBar(View view) {
        // Adds the bar height to the view's height and uses it as top padding, so the background
        // extends under the bar while the contents sit below it. Each call grows the height again,
        // so it should run once per view.
        int statusBarHeight = getStatusBarHeight(this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height += statusBarHeight;
        view.setPadding(0, statusBarHeight, 0, 0);
    }

    protected int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. When it is not found the
        // result is 0, and clipToStatusBar then changes nothing.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //update status bar color to support immersive mode
    protected void setStatusBarImmersiveMode(@ColorInt int color) {
        Window win = getWindow();
        //enable translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //enable fully transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the translucent flag set just above is replaced: the window draws the bar
            // background itself in the given color, with the layout running under it.
            win.getAttributes().systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(color);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LuzUtil.setStatusBar(win, LuzUtil.StatusBarMode.TRANSPARENT);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to the views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void setMenuOption2(int iconId, int titleId) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch falls through to the superclass, and its result is what gets returned.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_volume:
                AudioManager audio = (AudioManager) this.getSystemService(AUDIO_SERVICE);
                // ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel for the music stream
                // without changing the level.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME
                        , AudioManager.FLAG_SHOW_UI);
                break;

            case R.id.action_alarm:
                mDetailPresenter.showTimerDialog();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        // Unregistering first means no event reaches the presenter while it unbinds and shuts
        // down.
        EventBus.getDefault().unregister(mDetailPresenter);
        mDetailPresenter.unbindService();
        mDetailPresenter.onDestroy();

        super.onDestroy();
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
    }

    @Override
    public void showBottomPlayerState(int state) {
        // STOP and PAUSING look the same (play icon). BUFFERING swaps the button for the spinner.
        // Any other state leaves the controls unchanged.
        switch (state){
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple_white);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                break;
            case MediaPlayerService.STATE_BUFFERING:
                // loading: show the progress indicator instead of the button
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple_white);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple_white);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                break;
        }

        // The first state update makes the player layout visible, whatever the state was.
        if(mLayoutPlayer.getVisibility() != View.VISIBLE){
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initBottomPlayerControl(View player) {
        // All lookups are made inside the given player view. onCreate passes mLayoutPlayer.
        mViewBack = player.findViewById(R.id.layoutPrev);
        mViewNext = player.findViewById(R.id.layoutNext);

        mViewPlayPause = player.findViewById(R.id.layoutPlayPause);
        mImgPlayPause = mViewPlayPause.findViewById(R.id.imgPlayPause);

        mViewShuffle = player.findViewById(R.id.layoutShuffle);
        mImgShuffle = mViewShuffle.findViewById(R.id.imgShuffle);

        mViewRepeat = player.findViewById(R.id.layoutRepeat);
        mImgRepeat = mViewRepeat.findViewById(R.id.imgRepeat);

        mPbPlayer = player.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public void showOptionView(Track track) {
        // The track must be non-null, since it is read without a check. With no artwork URL, the
        // bundled music image is shown instead.
        if(!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Picasso.with(this).load(track.getArtworkURL()).fit().into(mImgAvatar);
        }else{
            Picasso.with(this).load(R.drawable.music).fit().into(mImgAvatar);
        }

        if(track.getMiniUser() != null){
            mTxtUserName.setText(track.getMiniUser().getUserName());
        }else{
            // Clearing the name keeps the previous track's user from staying on screen.
            mTxtUserName.setText("");
        }

        // Uses the same millisecond-to-label formatting as displayTrackInfo. For example, 3725000
        // ms is 3725 seconds, which gets the hour field.
        int second = track.getDuration() / 1000;
        String hour = LuzUtil.getHour(second);
        String min = LuzUtil.getMin(second);
        String sec = LuzUtil.getSecond(second);

        String totalTime;
        if("0".equals(hour)){
            totalTime = String.format("%s:%s",min,sec);
        }else{
            totalTime = String.format("%s:%s:%s",hour,min,sec);
        }
        mTxtDuration.setText(totalTime);

        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        if(mAnimBottomUp == null){
            mAnimBottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_option_pane);

        }

        // The pane is made visible before the slide-in starts, so the animated content is actually
        // drawn.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        if(mAnimBottomDown == null){
            mAnimBottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pane only becomes GONE once the slide-out ends. Until then
                    // isShowingOptionView still returns true.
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
        // INVISIBLE also counts as showing. Only GONE means hidden.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public View getViewNext() {
        return mViewNext;
    }

    @Override
    public View getViewPrev() {
        return mViewBack;
    }

    @Override
    public View getViewPlayPause() {
        return mViewPlayPause;
    }

    @Override
    public View getViewShuffle() {
        return mViewShuffle;
    }

    @Override
    public ImageView getImageShuffle() {
        return mImgShuffle;
    }

    @Override
    public View getViewRepeat() {
        return mViewRepeat;
    }

    @Override
    public ImageView getImageRepeat() {
        return mImgRepeat;
    }

    @Override
    public void setSeekBarMax(int max) {
        mSeekBar.setMax(max);
    }

    @Override
    public void setSeekBarProgress(int currentPosition) {
        // Expected in milliseconds, the same unit as the maximum set in displayTrackInfo.
        mSeekBar.setProgress(currentPosition);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, which is after onCreate has already applied
        // FLAG_LAYOUT_NO_LIMITS.
        setStatusBarImmersiveMode(Color.TRANSPARENT);
    }

    @Override
    public void setPlayStart(String time) {
        mTxtStart.setText(time);
    }

    @Override
    public void setPlayEnd(String time) {
        // Overwrites the total time that displayTrackInfo wrote to the same label.
        mTxtEnd.setText(time);
    }
}
