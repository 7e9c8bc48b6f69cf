package fr.solrivo.smartguide.ui.components.list;

import android.view.View;

/**
 * Fills a row of an SMAListView with its data.
 */
public interface SMAListListener {
    void onBindViewHolder(View view, SMADataView data);
}
