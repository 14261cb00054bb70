/*
 * Supplies a three-page pager: a left player page, a center player page and a comment page, in
 * that order. All three fragments are created once, together with the adapter, and getItem always
 * returns those same instances. The getters hand out the same fragments typed as the view
 * interfaces they implement, so callers can update the pages directly.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prinolor.nocopyrightsounds.fragment.CenterPlayerFragment;
import com.prinolor.nocopyrightsounds.fragment.CommentFragment;
import com.prinolor.nocopyrightsounds.fragment.LeftPlayerFragment;
import com.prinolor.nocopyrightsounds.view.CenterPlayerView;
import com.prinolor.nocopyrightsounds.view.LeftPlayerView;

public class DetailViewPagerAdapter extends FragmentStatePagerAdapter {

    private LeftPlayerFragment mLeftFragment = new LeftPlayerFragment();
    private CenterPlayerFragment mCenterFragment = new CenterPlayerFragment();
    private CommentFragment mRightFragment = new CommentFragment();

    private Context mContext;

    public DetailViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0..2 return null. getCount of 3 keeps the pager within that range.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = mLeftFragment;
                break;
            case 1:
                fragment = mCenterFragment;
                break;
            case 2:
                fragment = mRightFragment;
                break;
        }

        return fragment;
    }

    public CenterPlayerView getCenterPlayerView() {
        // Returned through the CenterPlayerView type, so CenterPlayerFragment must implement that
        // interface for this to compile. LeftPlayerFragment likewise must implement
        // LeftPlayerView.
        return mCenterFragment;
    }

    public LeftPlayerView getLeftPlayerView() {
        return mLeftFragment;
    }

    public CommentFragment getCommentFragment() {
        return mRightFragment;
    }
}
