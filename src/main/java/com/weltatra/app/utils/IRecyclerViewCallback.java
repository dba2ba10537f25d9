/*
 * Receives list item clicks, either as the clicked view or as the item's position.
 */
package com.weltatra.app.utils;

import android.view.View;

public interface IRecyclerViewCallback {

    void onItemClick(View view);

    void onItemClick(int position);
}
