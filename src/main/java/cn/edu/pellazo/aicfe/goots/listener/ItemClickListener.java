/*
 * Callback told which view was clicked and at what position.
 */
package cn.edu.pellazo.aicfe.goots.listener;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View item, int position);
}
