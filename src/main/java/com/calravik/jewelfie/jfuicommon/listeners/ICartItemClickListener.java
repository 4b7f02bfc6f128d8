/*
 * Callbacks for removing cart items, changing a quantity and clicking an item at a position.
 */
package com.calravik.jewelfie.jfuicommon.listeners;

import android.view.View;

import java.util.ArrayList;

public interface ICartItemClickListener {
    void removeItemFromCart(ArrayList users);
    void updateQty(int updatedQty);
    void onItemClick(View view, int position);
}
