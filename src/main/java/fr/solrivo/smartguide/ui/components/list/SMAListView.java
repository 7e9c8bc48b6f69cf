/*
 * Shows rows in a grid with a given number of columns. Each row's layout id doubles as its view
 * type, so onCreateViewHolder receives the layout to inflate directly. Binding is handed to the
 * listener with the row's data.
 */
package fr.solrivo.smartguide.ui.components.list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list in columns: each row is inflated from its data's layout, then handed to the listener.
 */
public class SMAListView extends RecyclerView {

    public SMAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(int columns, List<SMADataView> dataViews, SMAListListener listener) {
        // GridLayoutManager rejects a column count below 1.
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        // The adapter keeps a reference to the caller's list, so later changes appear only once
        // the adapter is notified.
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Rows with the same layout share recycled views.
                return dataViews.get(position).resourceViewIdx;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
                // Inflated without attaching, as RecyclerView requires. The empty subclass exists
                // because ViewHolder is abstract.
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                listener.onBindViewHolder(holder.itemView, dataViews.get(position));
            }

            @Override
            public int getItemCount() {
                return dataViews.size();
            }
        });
    }
}
