/*
 * Shows genres in a RecyclerView, one row per genre with its name. Tapping a row opens
 * MusicByGenreActivity, passing the genre's code and its name as the action bar title. setGenres
 * replaces the list and notifies right away. After the name and click handler are bound, an
 * optional GenreHolderListener receives the holder and genre, so the caller can fill the three
 * public image views that the adapter itself never sets.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.MusicByGenreActivity;
import com.prinolor.nocopyrightsounds.entity.Genre;
import com.prinolor.nocopyrightsounds.util.AppConst;

import java.util.ArrayList;
import java.util.List;

public class GenreRvAdapter extends RecyclerView.Adapter<GenreRvAdapter.GenreViewHolder> {
    private List<Genre> mGenres = new ArrayList<>();
    private Context mContext;
    private GenreHolderListener mHolderListener;

    public GenreRvAdapter(Context context) {
        mContext = context;
    }

    public void setGenres(List<Genre> genres) {
        mGenres.clear();
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setGenres is called again.
        mGenres.addAll(genres);
        notifyDataSetChanged();
    }

    public void setHolderListener(GenreHolderListener holderListener) {
        mHolderListener = holderListener;
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_genre_list_row, parent, false);
        return new GenreViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        final Genre genre = mGenres.get(position);
        holder.txtGenreName.setText(genre.getName());
        holder.layoutGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, genre.getCode());
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, genre.getName());
                // Starts the activity from the context given to the constructor, so that context
                // must be able to start activities.
                mContext.startActivity(intent);
            }
        });

        // Called last, after the default binding, so the listener can override anything set above.
        if (mHolderListener != null) {
            mHolderListener.onBindGenreHolder(holder, genre);
        }
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        View layoutGenre;
        TextView txtGenreName;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;

        GenreViewHolder(View v) {
            super(v);
            layoutGenre = v.findViewById(R.id.layoutGenre);
            txtGenreName = v.findViewById(R.id.txtGenreName);
            // The three images are looked up inside layoutGenre rather than the whole row, so they
            // must sit within that layout.
            img1 = layoutGenre.findViewById(R.id.img1);
            img2 = layoutGenre.findViewById(R.id.img2);
            img3 = layoutGenre.findViewById(R.id.img3);
        }
    }

    public interface GenreHolderListener {
        void onBindGenreHolder(GenreViewHolder holder, Genre genre);
    }
}
