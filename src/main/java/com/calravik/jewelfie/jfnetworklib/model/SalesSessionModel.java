/*
 * Describes one sales session as JSON-mapped fields: who sold what to which customer, when, for
 * how much and in which store. A session without a server SessionId counts as offline, and
 * getSessionId then falls back to a local row id as text. A separate flag records that the
 * customer was replaced locally, and only userNeedsUpdate can raise it.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also serializes the customer, sold items, cart, actions and
 * review, so each of those that is non-null must be Serializable, or writing fails with
 * NotSerializableException.
 */
public class SalesSessionModel implements Serializable {

    @SerializedName("InvoiceId")
    private String invoiceId;
    @SerializedName("OrderId")
    private String orderId;
    @SerializedName("SessionId")
    private String sessionId;
    @SerializedName("SalesPersonId")
    private String salesPersonId;
    @SerializedName("SalesPersonName")
    private String salesPersonName;
    @SerializedName("Customer")
    private User customer;
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("EndTime")
    private String endTime;
    /**
     * Sale total is stored as given; nothing in this class recomputes it from soldItems.
     */
    @SerializedName("SaleAmount")
    private double saleAmount;
    @SerializedName("SoldItems")
    private ArrayList<SoldItem> soldItems;
    /**
     * Count is stored on its own and not derived from the size of soldItems; the setters keep no
     * link between the two.
     */
    @SerializedName("SoldItemsCount")
    private int soldItemsCount;
    @SerializedName("StoreId")
    private String storeId;
    @SerializedName("StoreName")
    private String storeName;
    @SerializedName("UserCarts")
    private UserCart mUserCarts;
    @SerializedName("Actions")
    private ArrayList<CatalogItemActionModel> mActions;
    @SerializedName("ReviewRating")
    private ProductReview mReview;

    public void setmUserCarts(UserCart mUserCarts) {
        this.mUserCarts = mUserCarts;
    }

    public void setmActions(ArrayList<CatalogItemActionModel> mActions) {
        this.mActions = mActions;
    }

    /**
     * Offline means only that no SessionId has been supplied; any non-null value, even an empty
     * string, counts as online.
     */
    public boolean isOfflineSession() {
        return sessionId == null;
    }

    public Long getSessionRowID() {
        return sessionRowID;
    }

    public void setSessionRowID(Long sessionRowID) {
        this.sessionRowID = sessionRowID;
    }

    /**
     * Local row id, used as the fallback identifier in getSessionId; neither constructor sets it.
     */
    private Long sessionRowID;

    public ProductReview getmReview() {
        return mReview;
    }

    public void setmReview(ProductReview mReview) {
        this.mReview = mReview;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Replaces the customer and marks it as changed in one step. Nothing in this class resets the
     * flag, so once this is called it stays true for the life of the instance.
     */
    public void userNeedsUpdate(User user) {
        setCustomer(user);
        setIsUserUpdated(true);
    }

    public boolean isUserUpdated() {
        return isUserUpdated;
    }

    /**
     * Private, so the flag can only be raised through userNeedsUpdate.
     */
    private void setIsUserUpdated(boolean isUserUpdated) {
        this.isUserUpdated = isUserUpdated;
    }

    /**
     * Starts false and becomes true only after userNeedsUpdate.
     */
    private boolean isUserUpdated;

    /**
     * Leaves every field null, zero or false until setters fill it.
     */
    public SalesSessionModel() {
    }

    /**
     * Builds a session from local values; invoice, order, carts, actions, review and row id stay
     * unset, and the update flag stays false.
     */
    public SalesSessionModel(String sessionId, String salesPersonId, String salesPersonName,
                             User customer, String startTime, String endTime, double saleAmount,
                             ArrayList<SoldItem> soldItems, int soldItemsCount, String storeId, String storeName) {
        this.sessionId = sessionId;
        this.salesPersonId = salesPersonId;
        this.salesPersonName = salesPersonName;
        this.customer = customer;
        this.startTime = startTime;
        this.endTime = endTime;
        this.saleAmount = saleAmount;
        this.soldItems = soldItems;
        this.soldItemsCount = soldItemsCount;
        this.storeId = storeId;
        this.storeName = storeName;
    }

    public String getSessionId() {
        // Falls back to the row id as text: with sessionId null and sessionRowID 42 this returns
        // "42". If both are null, the concatenation yields the text "null" rather than null.
        return sessionId == null ? sessionRowID + "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSalesPersonId() {
        return salesPersonId;
    }

    public void setSalesPersonId(String salesPersonId) {
        this.salesPersonId = salesPersonId;
    }

    public String getSalesPersonName() {
        return salesPersonName;
    }

    public void setSalesPersonName(String salesPersonName) {
        this.salesPersonName = salesPersonName;
    }

    public User getCustomer() {
        return customer;
    }

    public void setCustomer(User customer) {
        this.customer = customer;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(double saleAmount) {
        this.saleAmount = saleAmount;
    }

    public ArrayList<SoldItem> getSoldItems() {
        return soldItems;
    }

    public void setSoldItems(ArrayList<SoldItem> soldItems) {
        this.soldItems = soldItems;
    }

    public int getSoldItemsCount() {
        return soldItemsCount;
    }

    public void setSoldItemsCount(int soldItemsCount) {
        this.soldItemsCount = soldItemsCount;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it changes this session's
     * actions.
     */
    public ArrayList<CatalogItemActionModel> getmActions() {
        return mActions;
    }
}
