/*
 * Shows one list of tracks, chosen by a type and genre passed in the Intent, with pull-to-refresh,
 * a slide-up option pane for one track and a bottom mini player. A single
 * MusicWithOptionPresenterImpl is created in onCreate and held in both presenter fields. It is the
 * refresh listener, the EventBus subscriber and the back-press handler, and it gets this activity
 * as both its list view and its bottom-player view. The view methods below hand out widgets and
 * redraw them for that presenter. onDestroy undoes the EventBus registration and unbinds the
 * presenter's service.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.MusicWithOptionPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.MusicWithOptionPresenterImpl;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.util.ThemeConst;
import com.prinolor.nocopyrightsounds.util.ThemeUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MusicWithOptionActivity extends AppCompatActivity implements MusicWithOptionView, BottomPlayerView {
  private ActionBar           mActionBar;
  private MusicWithOptionPresenter mMusicWithOptionPresenter;
  private BottomPlayerPresenter    mBottomPlayerPresenter;
  private RecyclerView        mRvMusic;
  private View                mOptionView;
  private View                mContentOptionView;
  private ImageView           mImgAvatar;
  private TextView            mTxtUserName;
  private TextView            mTxtDuration;
  private TextView            mTxtTrackTitle;
  private TextView            mTxtPlayCount;
  private View                mLayoutPlayer;
  private CircleImageView     mImgPlayerCover;
  private TextView            mTxtPlayerTitle;
  private ImageView           mImgPlayPause;
  private ProgressBar         mPbPlayer;
  private SwipeRefreshLayout  mSwMusic;
  /**
   * One rotation shared by every PLAYING update: it is started on the player cover while playing
   * and detached from it in every other handled state.
   */
  private RotateAnimation     anim = LuzUtil.createRotateAnim();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Get theme
    SharedPreferences prefs = getSharedPreferences(
        AppConst.SHARED_PREF_NAME,
        Context.MODE_PRIVATE);
    // The theme has to be applied before super.onCreate and setContentView so the inflated views
    // use it; violet is used when no theme has been saved yet.
    String themeName = prefs.getString(ThemeConst.PREF_THEME_NAME, ThemeConst.THEME_VIOLET);
    setTheme(ThemeUtil.getSearchActivityThemeId(themeName));

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter_music);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    mActionBar = getSupportActionBar();
    // Null when the caller sent no title extra, and that null is passed on to setTitle.
    String titleActionBar = getIntent().getStringExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR);
    if (mActionBar != null) {
      mActionBar.setDisplayHomeAsUpEnabled(true);
      mActionBar.setTitle(titleActionBar);
    }

    mRvMusic = (RecyclerView) findViewById(R.id.rvMusic);
    mSwMusic = (SwipeRefreshLayout) findViewById(R.id.swMusic);
    mOptionView = findViewById(R.id.layoutOption);
    // mOptionView is the full-screen pane whose visibility is toggled, while mContentOptionView is
    // the inner part that slides in and out.
    mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
    mImgAvatar       = mOptionView.findViewById(R.id.imgAvatar);
    mTxtUserName     = mOptionView.findViewById(R.id.txtUserName);
    mTxtDuration     = mOptionView.findViewById(R.id.txtDuration);
    mTxtTrackTitle   = mOptionView.findViewById(R.id.txtTrackTitle);
    mTxtPlayCount    = mOptionView.findViewById(R.id.txtPlayCount);

    mRvMusic.setLayoutManager(new LinearLayoutManager(this));

    // findViewById also matches the view itself, so initBottomPlayerControl finds this same
    // layoutPlayer view again when it looks up R.id.layoutPlayer inside it.
    View playerView = findViewById(R.id.layoutPlayer);
    initBottomPlayerControl(playerView);

    // Without the extra the screen falls back to the top-music list, and genre stays null.
    int musicType = getIntent().getIntExtra(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_TOP_MUSIC);
    String genre  = getIntent().getStringExtra(AppConst.INTENT_PARAM_GENRE);
    // The same object serves both presenter roles, so the list, the refresh gesture and the mini
    // player all share its state.
    MusicWithOptionPresenterImpl presenter = new MusicWithOptionPresenterImpl(this, this);
    mMusicWithOptionPresenter = presenter;
    mMusicWithOptionPresenter.setMusicType(musicType);
    mMusicWithOptionPresenter.setGenre(genre);
    mSwMusic.setOnRefreshListener(mMusicWithOptionPresenter);
    mMusicWithOptionPresenter.setMusicWithOptionView(this);
    // These calls follow setMusicWithOptionView, so the presenter already holds this view when it
    // builds the list and loads data.
    mMusicWithOptionPresenter.initView();
    mMusicWithOptionPresenter.initData();
    mBottomPlayerPresenter = presenter;
    mBottomPlayerPresenter.setBottomPlayerView(this);
    // Any touch that reaches the pane's own background closes it on ACTION_DOWN. Returning true
    // consumes every event, so touches do not fall through to the list behind the pane.
    mOptionView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) hideOptionView();
        return true;
      }
    });
    // Registered here and unregistered in onDestroy, so the presenter only gets events while this
    // activity exists.
    EventBus.getDefault().register(mMusicWithOptionPresenter);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
    // inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_filter_music, menu);
    return true;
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
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays true for the items handled here; anything else returns whatever the superclass
    // reports.
    boolean done = true;
    switch (item.getItemId()) {
      case R.id.menuSearch:
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        break;
      // The toolbar's up arrow goes through onBackPressed, so it gets the same presenter check as
      // the hardware back key.
      case android.R.id.home:
        onBackPressed();
        break;
      default:
        done = super.onOptionsItemSelected(item);
    }
    return done;
  }

  @Override
  public void onBackPressed() {
    // The presenter gets the first chance at back; the activity only does its default back
    // handling when the presenter returns false.
    if (!mMusicWithOptionPresenter.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    // Unregistering and unbinding before super.onDestroy releases the presenter's hooks while the
    // activity is still intact.
    EventBus.getDefault().unregister(mMusicWithOptionPresenter);
    mMusicWithOptionPresenter.unbindService();
    super.onDestroy();
  }

  @Override
  public RecyclerView getRvMusic() {
    return mRvMusic;
  }

  @Override
  public SwipeRefreshLayout getSwipeRefreshLayout() {
    return mSwMusic;
  }

  @Override
  public boolean isShowingOptionView() {
    // Only GONE counts as hidden. hideOptionView sets GONE only when its slide-out ends, so during
    // that animation the pane still reports as showing.
    return mOptionView.getVisibility() != View.GONE;
  }

  @Override
  public View getOptionViewPane() {
    return mOptionView;
  }

  @Override
  public void showOptionView(Track track) {
    // A null or empty artwork URL falls back to the bundled music drawable.
    if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
      Picasso.with(this).load(track.getArtworkURL())
          .fit().into(mImgAvatar);
    } else {
      Picasso.with(this).load(R.drawable.music)
          .fit().into(mImgAvatar);
    }
    // A track without a user clears the name, so no text from an earlier track stays on screen.
    if (track.getMiniUser() != null) {
      mTxtUserName.setText(track.getMiniUser().getUserName());
    } else {
      mTxtUserName.setText("");
    }

    // Duration is in milliseconds and integer division drops the remainder, so 245300 ms becomes
    // 245 seconds.
    int duration = track.getDuration()/1000;
    String hour = LuzUtil.getHour(duration);
    String min  = LuzUtil.getMin(duration);
    String sec  = LuzUtil.getSecond(duration);
    String durationStr;
    // The hour part is shown only when LuzUtil.getHour returns something other than "0"; otherwise
    // the text is just minutes and seconds.
    if (!"0".equals(hour)) {
      durationStr = String.format("%s:%s:%s", hour, min, sec);
    } else {
      durationStr = String.format("%s:%s", min, sec);
    }
    mTxtDuration.setText(durationStr);
    mTxtTrackTitle.setText(track.getTitle());
    mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_option_pane);
    // The pane must be visible before the content starts sliding, or the slide-in would not be
    // seen.
    mOptionView.setVisibility(View.VISIBLE);
    mContentOptionView.startAnimation(animation);
  }

  @Override
  public void hideOptionView() {
    Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_option_pane);
    outAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hiding the pane only when the animation ends lets the slide-out play on a visible pane.
        mOptionView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    mContentOptionView.startAnimation(outAnimation);
  }

  @Override
  public void setOptionFavoriteImage(int resourceId) {
  }

  @Override
  public void setOptionFavoriteText(String text) {
  }

  @Override
  public void setMenuOption2(int resourceId, int stringId) {
  }

  @Override
  public View getLayoutPlayer() {
    // Null until initBottomPlayerControl has run, which onCreate does before the presenter is
    // created.
    return mLayoutPlayer;
  }

  @Override
  public void initBottomPlayerControl(View view) {
    mLayoutPlayer   = view.findViewById(R.id.layoutPlayer);
    mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
    mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
    mImgPlayPause   = mLayoutPlayer.findViewById(R.id.playerPlayPause);
    mPbPlayer       = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
  }

  @Override
  public void showBottomPlayerInfo(Track track) {
    // A null track leaves the old title and cover in place but still reveals the player below.
    if (track != null) {
      mTxtPlayerTitle.setText(track.getTitle());
      if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
        Glide.with(this).load(track.getArtworkURL())
          .apply(RequestOptions.fitCenterTransform())
          .into(mImgPlayerCover);
      } else {
        Glide.with(this).load(R.drawable.music)
          .apply(RequestOptions.fitCenterTransform())
          .into(mImgPlayerCover);
      }
    }
    // The mini player appears on the first info or state update and then stays visible.
    if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
      mLayoutPlayer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showBottomPlayerState(int state) {
    // States come from MediaPlayerService. Any other value changes no icon, but the player layout
    // is still made visible.
    switch (state) {
      case MediaPlayerService.STATE_PLAYING:
        mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
        mImgPlayPause.setVisibility(View.VISIBLE);
        mPbPlayer.setVisibility(View.GONE);
        // startAnimation restarts the rotation from its start each time a PLAYING update arrives.
        mImgPlayerCover.startAnimation(anim);
        break;
      case MediaPlayerService.STATE_STOP:
        mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
        mImgPlayPause.setVisibility(View.VISIBLE);
        mPbPlayer.setVisibility(View.GONE);
        // Detaching the shared rotation stops the cover from turning while playback is stopped.
        mImgPlayerCover.setAnimation(null);
        break;
      case MediaPlayerService.STATE_BUFFERING:
        // While buffering, the play/pause button is replaced by the progress bar, so the user
        // cannot toggle playback until a later state shows the button again.
        mImgPlayPause.setVisibility(View.GONE);
        mPbPlayer.setVisibility(View.VISIBLE);
        mImgPlayerCover.setAnimation(null);
        break;
      case MediaPlayerService.STATE_PAUSING:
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

}
