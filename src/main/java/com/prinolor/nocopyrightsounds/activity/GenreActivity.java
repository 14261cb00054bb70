/*
 * Screen listing all genres. Before the superclass creates the activity it reads the saved theme
 * name from shared preferences and applies the matching theme. GenrePresenterImpl is given the
 * view and the RecyclerView, then loads the genres into it. The menu offers Up navigation and a
 * search entry that opens SearchActivity.
 */
package com.prinolor.nocopyrightsounds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.presenter.GenrePresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.GenrePresenterImpl;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.ThemeConst;
import com.prinolor.nocopyrightsounds.util.ThemeUtil;
import com.prinolor.nocopyrightsounds.view.GenreView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GenreActivity extends AppCompatActivity implements GenreView {

    private RecyclerView mRvGenre;

    private GenrePresenter mGenrePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it. With no saved value, the violet theme is used. The search activity's
        // theme id is reused here.
        String theme = this.getSharedPreferences(AppConst.SHARED_PREF_NAME, MODE_PRIVATE)
                .getString(ThemeConst.PREF_THEME_NAME, ThemeConst.THEME_VIOLET);
        setTheme(ThemeUtil.getSearchActivityThemeId(theme));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_genre);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mRvGenre = (RecyclerView) this.findViewById(R.id.rvGenre);
        // The layout manager is set before the presenter attaches its adapter, so the list can lay
        // out rows as soon as data arrives.
        mRvGenre.setLayoutManager(new LinearLayoutManager(this));

        mGenrePresenter = new GenrePresenterImpl(this, this);
        mGenrePresenter.setView(this);
        // The adapter is attached before loadAllGenres, so the loaded genres have a list to fill.
        mGenrePresenter.setAdapter(mRvGenre);
        mGenrePresenter.loadAllGenres();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_filter_music, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Up navigation and search are handled here and reported as consumed. Every other item is
        // left to the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }else if(item.getItemId() == R.id.menuSearch){
            // SearchActivity opens on top, and this activity stays below it in the back stack.
            this.startActivity(new Intent(this, SearchActivity.class));
            handled = true;
        }else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
