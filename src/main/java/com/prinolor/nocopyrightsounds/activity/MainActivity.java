/*
 * Runs the launcher screen. It applies the saved theme, builds five tab pages in a pager adapter,
 * attaches it to the tab bar and keeps every page alive. When the activity returns to the front,
 * Home and NCS show the current track and Favorites and My playlists reload. A hot-track
 * notification intent, whether delivered at launch or through onNewIntent, fetches the track with
 * the client id from Remote Config and posts a play event that adds it and plays it. Back first
 * closes the current tab's open option pane, and the base context is wrapped for Calligraphy
 * fonts.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.SearchViewPagerAdapter;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.FavoriteFragment;
import com.prinolor.nocopyrightsounds.fragment.HomeFragment;
import com.prinolor.nocopyrightsounds.fragment.LocalMusicFragment;
import com.prinolor.nocopyrightsounds.fragment.MyPlaylistFragment;
import com.prinolor.nocopyrightsounds.fragment.NCSFragment;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.util.ThemeConst;
import com.prinolor.nocopyrightsounds.util.ThemeUtil;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;
import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: hosts the Home, NCS, Favorites, My playlists and Local music tabs, and plays the
 * track of a hot_track push notification.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept as a field because the Back handler asks it for the current page.
     */
    private ViewPager mViewPager;

    /**
     * Kept as fields so onResume and the page listener can reach the same instances the adapter
     * holds.
     */
    private HomeFragment mHomeFragment;
    private NCSFragment mNcsFragment;
    private FavoriteFragment mFavoriteFragment;
    private MyPlaylistFragment mMyPlaylistFragment;
    /**
     * Kept so the page listener and the Back handler can map a position to its fragment.
     */
    private SearchViewPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Falls back to THEME_VIOLET when no theme name has been stored.
        String theme = this.getSharedPreferences(AppConst.SHARED_PREF_NAME, MODE_PRIVATE)
                .getString(ThemeConst.PREF_THEME_NAME, ThemeConst.THEME_VIOLET);
        // setTheme has to run before super.onCreate and setContentView, so that every view is
        // inflated with the chosen theme.
        setTheme(ThemeUtil.getMainActivityThemeId(theme));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so that onCreateOptionsMenu fills it.
        setSupportActionBar(toolbar);

        mHomeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        // The arguments give Home the hot music of all genres; they must be set before the
        // fragment is added.
        bundle.putInt(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_HOT_MUSIC);
        bundle.putString(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ALL_MUSIC);
        mHomeFragment.setArguments(bundle);
        mNcsFragment = new NCSFragment();
        mFavoriteFragment = new FavoriteFragment();
        mMyPlaylistFragment = new MyPlaylistFragment();
        // The tab pages in order, with their titles (the same pager adapter as the search tabs).
        mPagerAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        // The call order fixes the tab positions, for example Home at 0 and Favorites at 2.
        // getItem(position) in the listener and in Back relies on this order.
        mPagerAdapter.addFragment(mHomeFragment, getString(R.string.tab_home));
        mPagerAdapter.addFragment(mNcsFragment, getString(R.string.tab_ncs));
        mPagerAdapter.addFragment(mFavoriteFragment, getString(R.string.tab_favorites));
        mPagerAdapter.addFragment(mMyPlaylistFragment, getString(R.string.tab_my_playlists));
        mPagerAdapter.addFragment(new LocalMusicFragment(), getString(R.string.tab_local_music));

        mViewPager = (ViewPager) this.findViewById(R.id.viewPagerMain);
        // All five tabs stay alive, so each keeps its list and player bar while another is shown.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
        // The adapter is set only after all five addFragment calls, as the adapter requires.
        mViewPager.setAdapter(mPagerAdapter);
        // Selecting the Favorites tab loads its list again.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Compares by identity, so only the Favorites instance held in the field triggers
                // a reload.
                if (mPagerAdapter.getItem(position) == mFavoriteFragment) {
                    mFavoriteFragment.reloadFavorite();
                }
            }
        });
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabMain);
        // Tab titles come from the adapter's getPageTitle, in the order the pages were added.
        tabLayout.setupWithViewPager(mViewPager);

        // Handles the launching intent; intents that arrive while the activity exists come through
        // onNewIntent.
        handleNotifyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so later calls to getIntent return it instead of the launch
        // intent.
        setIntent(intent);
        handleNotifyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front: Home and NCS show the track that played meanwhile.
        if (mHomeFragment.isAdded() && mHomeFragment.getView() != null) {
            mHomeFragment.showPlayingTrack();
        }
        if (mNcsFragment.isAdded() && mNcsFragment.getView() != null) {
            mNcsFragment.showPlayingTrack();
        }
        // Favorites and My playlists load what was stored meanwhile.
        mFavoriteFragment.reloadFavorite();
        reloadPlaylist();
    }

    /**
     * Plays the track of a hot_track push notification (extras put by
     * MusicLoverFirebaseMessagingService).
     */
    private void handleNotifyIntent(Intent intent) {
        // A null intent, a missing type extra or any other type returns without doing anything.
        if (intent == null || !AppConst.NOTIFY_TYPE_HOT_TRACK.equals(intent.getStringExtra(AppConst.NOTIFY_DATA_TYPE))) {
            return;
        }
        String itemId = intent.getStringExtra(AppConst.NOTIFY_DATA_ITEM_ID);
        // A missing or empty item id also stops here, before any request is made.
        if (itemId == null || itemId.isEmpty()) {
            return;
        }
        // The client id is read from Remote Config on each call, so a newly activated value is
        // used at once.
        SoundCloud.getService().getTrackFullInfo(
                FirebaseRemoteConfig.getInstance().getString(AppConst.CONFIG_NEW_CLIENT_ID), itemId,
                new Callback<Track>() {
                    @Override
                    public void success(Track track, Response response) {
                        // The track is wrapped in a one-element list; mode 2 adds it to the queue
                        // and plays it.
                        List<Track> tracks = new ArrayList<>(1);
                        tracks.add(track);
                        EventBus.getDefault().post(new MediaPlayEvent(2, tracks));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures go to SoundCloudUtil.onError with this activity as the context.
                        SoundCloudUtil.onError(error, MainActivity.this);
                    }
                });
    }

    /**
     * Called by MusicRvAdapter after it created a playlist, and on resume: the My playlists tab
     * loads its list again.
     */
    public void reloadPlaylist() {
        mMyPlaylistFragment.reloadPlaylist();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_filter_music, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSearch) {
            // The search item opens SearchActivity; any other item falls through to the default
            // handling.
            this.startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open option pane of the current tab is closed first, as the other screens do.
        Fragment current = mPagerAdapter.getItem(mViewPager.getCurrentItem());
        // The music pane is checked before the playlist pane. The getView check queries a pane
        // only on a fragment whose view exists.
        if (current instanceof MusicWithOptionView && current.getView() != null
                && ((MusicWithOptionView) current).isShowingOptionView()) {
            ((MusicWithOptionView) current).hideOptionView();
        } else if (current instanceof PlaylistWithOptionView && current.getView() != null
                && ((PlaylistWithOptionView) current).isShowingOptionView()) {
            ((PlaylistWithOptionView) current).hideOptionView();
        } else {
            // With no open pane, Back does its default and leaves the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets views inflated from this context use its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
