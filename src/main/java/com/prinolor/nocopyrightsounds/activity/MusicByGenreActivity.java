/*
 * Screen showing the tracks of one genre as swipeable tabs. The genre key and the action-bar title
 * both come from the launching Intent's extras. The genre key is handed to
 * TrackByGenrePagerAdapter, which supplies the pages, and the TabLayout is linked to the ViewPager
 * so tabs and pages stay in step. As in GenreActivity, the saved theme is applied before the
 * superclass creates the activity.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.TrackByGenrePagerAdapter;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.ThemeConst;
import com.prinolor.nocopyrightsounds.util.ThemeUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MusicByGenreActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ActionBar mActionBar;

    private TrackByGenrePagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String theme = this.getSharedPreferences(AppConst.SHARED_PREF_NAME, MODE_PRIVATE)
                .getString(ThemeConst.PREF_THEME_NAME, ThemeConst.THEME_VIOLET);
        // Must run before super.onCreate, so the views are inflated with the saved theme. Violet
        // is the default.
        setTheme(ThemeUtil.getSearchActivityThemeId(theme));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_by_genre);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTabLayout = (TabLayout) this.findViewById(R.id.tabGenre);
        mViewPager = (ViewPager) this.findViewById(R.id.viewPagerGenre);

        // Both extras come straight from the launching Intent with no fallback. A missing genre
        // extra passes null to the adapter.
        String genre = this.getIntent().getStringExtra(AppConst.INTENT_PARAM_GENRE);
        String genreName = this.getIntent().getStringExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR);
        mActionBar = this.getSupportActionBar();
        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(genreName);
        }

        // Pages are built through the support fragment manager for the genre key read above.
        mPagerAdapter = new TrackByGenrePagerAdapter(this.getSupportFragmentManager(), this, genre);
        mViewPager.setAdapter(mPagerAdapter);

        // Called after setAdapter, so the tabs are created from the adapter's pages and their
        // titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_filter_music, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }else{
            // Unlike Up, the search item is not marked handled here. After SearchActivity starts,
            // the return value is whatever the superclass reports.
            if(item.getItemId() == R.id.menuSearch){
                Intent intent = new Intent(this, SearchActivity.class);
                this.startActivity(intent);
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
