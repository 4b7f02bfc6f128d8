package com.calravik.jewelfie.jfuicommon.adapters;

/**
 * Callbacks that ask for the next page and report an item tap by index.
 */
public interface IRecyclerViewEventListener {
    void loadMore();
    void onItemClick(int index);
}
