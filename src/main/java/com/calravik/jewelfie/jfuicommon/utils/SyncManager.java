package com.calravik.jewelfie.jfuicommon.utils;

/**
 * @description Enum used for different cart sync manager
 */

public enum SyncManager {
    /**
     * One constant for each cart or list that has its own sync manager.
     */
    BUY_CART_SYNC_MANAGER, ORDERS_SYNC_MANAGER, TRY_CART_SYNC_MANAGER, WISH_LIST_SYNC_MANAGER
}
