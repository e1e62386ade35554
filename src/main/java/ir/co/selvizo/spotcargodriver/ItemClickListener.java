/*
 * Callback reporting a click on a list item view and its position.
 */
package ir.co.selvizo.spotcargodriver;

import android.view.View;

public interface ItemClickListener
{
    void onItemClick(View view, int position);
}
