/*
 * Shows query suggestions in a RecyclerView, one row per QueryResultBean with its output text as
 * the title. The caller fills the list through refresh and may register a SearchRowListener, which
 * receives the output text of the tapped row. If no listener is set, taps do nothing.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.QueryResultBean;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteRvAdapter extends RecyclerView.Adapter<AutocompleteRvAdapter.AutocompleteViewHolder> {
    /**
     * Owned by the adapter. refresh copies into it rather than keeping the caller's list, so later
     * changes to that list do not show here.
     */
    private List<QueryResultBean> results = new ArrayList<>();

    private Context mContext;
    private SearchRowListener mSearchRowListener;

    public AutocompleteRvAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public AutocompleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_autocomplete_row, parent, false);
        return new AutocompleteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AutocompleteViewHolder holder, int position) {
        final QueryResultBean rs = results.get(position);
        holder.txtTitle.setText(rs.getOutput());
        // A new click listener is set on every bind, so a recycled row reports the result now at
        // its position. mSearchRowListener is read at click time, so a listener set after binding
        // still gets the clicks.
        holder.viewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchRowListener != null) {
                    mSearchRowListener.onSearchRowClick(rs.getOutput());
                }
            }
        });
    }

    /**
     * When notifyDataChanged is false, the contents change without telling the RecyclerView. The
     * caller must then notify before the next layout, or rows and positions can disagree.
     */
    public void refresh(List<QueryResultBean> results, boolean notifyDataChanged) {
        this.results.clear();
        this.results.addAll(results);

        if (notifyDataChanged) {
            notifyDataSetChanged();
        }
    }

    public void setSearchRowListener(SearchRowListener searchRowListener) {
        mSearchRowListener = searchRowListener;
    }

    class AutocompleteViewHolder extends RecyclerView.ViewHolder {
        final View viewRow;
        final TextView txtTitle;

        AutocompleteViewHolder(View itemView) {
            super(itemView);
            viewRow = itemView.findViewById(R.id.layoutRow);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

    public interface SearchRowListener {
        void onSearchRowClick(String output);
    }
}
