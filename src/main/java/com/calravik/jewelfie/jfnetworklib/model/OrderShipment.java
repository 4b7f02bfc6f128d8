/*
 * Maps one shipment of an order from JSON: the order it belongs to, its items, whether it is a
 * normal or a reverse shipment, its progress status, courier details, charges and timestamps. Gson
 * fills the fields through their SerializedName keys. Plain getters and setters expose each field
 * without validation or conversion, so dates stay in whatever string form the server sent.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderShipment {

    /**
     * The JSON Id key is stored here under the name userId, and callers read it through getUserId.
     */
    @SerializedName("Id")
    private String userId;

    @SerializedName("OrderId")
    private String orderId;

    /**
     * Null when the response omits OrderShipmentItems; no empty list is put in its place.
     */
    @SerializedName("OrderShipmentItems")
    private ArrayList<OrderShipmentItem> orderShipmentItems;

    @SerializedName("ShipmentType")
    private ShipmentType shipmentType;

    @SerializedName("ShipmentStatus")
    private ShipmentStatus shipmentStatus;

    /**
     * Kept as a raw string, like the created and modified dates; this class does no date parsing.
     */
    @SerializedName("DispatchDate")
    private String dispatchDate;

    @SerializedName("CourierName")
    private String courierName;

    @SerializedName("AWBNumber")
    private String AWBNumber;

    /**
     * This is a primitive, so an absent ShipmentCharges key leaves it at 0.0.
     */
    @SerializedName("ShipmentCharges")
    private double shipmentCharges;

    @SerializedName("CreatedDate")
    private String createdDate;

    @SerializedName("ModifiedDate")
    private String modifiedDate;

    public String getUserId(){
        return userId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public ShipmentStatus getShipmentStatus() {
        return shipmentStatus;
    }

    public void setShipmentStatus(ShipmentStatus shipmentStatus) {
        this.shipmentStatus = shipmentStatus;
    }

    public ShipmentType getShipmentType()
    {
        return shipmentType;
    }

    public void setShipmentType(ShipmentType shipmentType)
    {
        this.shipmentType = shipmentType;
    }

    /**
     * Gson matches the JSON string to a constant by its exact name, so a value such as
     * ReadyForDispatch must match in case, and an unrecognised string yields null.
     */
    public enum ShipmentStatus
    {
        Initiated,
        ReadyForDispatch,
        Dispatched,
        Delivered,
        Undelivered;

        /**
         * Returns the constant name through toString; for example, Delivered gives "Delivered".
         */
        public String getShipmentStatus()
        {
            return this.toString();
        }
    }

    /**
     * Private, with the same name-based JSON mapping as ShipmentStatus; getShipmentType returns
     * the constant name, for example "Reverse".
     */
    private enum ShipmentType
    {
        Normal,
        Reverse;

        public String  getShipmentType()
        {
            return this.toString();
        }
    }

    public String getDispatchDate() {
        return dispatchDate;
    }

    public void setDispatchDate(String dispatchDate) {
        this.dispatchDate = dispatchDate;
    }

    public String getAWBNumber() {
        return AWBNumber;
    }

    public void setAWBNumber(String AWBNumber) {
        this.AWBNumber = AWBNumber;
    }

    public String getCourierName() {
        return courierName;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getShipmentCharges() {
        return shipmentCharges;
    }

    public void setShipmentCharges(double shipmentCharges) {
        this.shipmentCharges = shipmentCharges;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public ArrayList<OrderShipmentItem> getOrderShipmentItems() {
        return orderShipmentItems;
    }

    public void setOrderShipmentItems(ArrayList<OrderShipmentItem> orderShipmentItems) {
        this.orderShipmentItems = orderShipmentItems;
    }
}
