/*
 * Holds one placed order that Gson reads from a response. Extending ResponseItem lets orders
 * travel in ResponseModel pages such as PagedListOfOrders. Gson reads payment method and status
 * into the nested enums by constant name. All fields are read-only.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A placed order of the user with its addresses, payment, status, shipments and items.
 */
public class Order extends ResponseItem {

    @SerializedName("OrderId")
    private String orderId;

    @SerializedName("CreatedDate")
    private String createdDate;

    @SerializedName("ShippingAddress")
    private OrderAddress shippingAddress;

    @SerializedName("BillingAddress")
    private OrderAddress billingAddress;

    @SerializedName("PaymentMethod")
    private PaymentMethod paymentMethod;

    @SerializedName("OrderStatus")
    private OrderStatus orderStatus;

    /**
     * A primitive double, so an order without an Amount key reads as 0.0.
     */
    @SerializedName("Amount")
    private double amount;

    @SerializedName("OrderShipments")
    private ArrayList<OrderShipment> orderShipments;

    @SerializedName("OrderItems")
    private ArrayList<OrderItem> orderItems;

    /**
     * Returns orderId, so code that works through ResponseItem identifies an order by its order
     * id; this and getOrderId return the same value.
     */
    @Override
    public String getItemId() {
        return orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public OrderAddress getShippingAddress() {
        return shippingAddress;
    }

    public OrderAddress getBillingAddress() {
        return billingAddress;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public double getAmount() {
        return amount;
    }

    public ArrayList<OrderShipment> getOrderShipments() {
        return orderShipments;
    }

    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Gson matches PaymentMethod strings to these constant names exactly.
     */
    public enum PaymentMethod {
        CashOnDelivery,
        Online;

        /**
         * The enum does not override toString, so this gives the constant's name; for example,
         * CashOnDelivery gives "CashOnDelivery".
         */
        public String getPaymentMethodString() {
            return this.toString();
        }
    }

    /**
     * Gson matches OrderStatus strings to these constant names exactly. An unknown status
     * leaves orderStatus null.
     */
    public enum OrderStatus {
        Placed,
        Confirmed,
        Shipped,
        Delivered,
        Cancelled;

        /**
         * This gives the constant's name; for example, Shipped gives "Shipped".
         */
        public String getOrderStatusString() {
            return this.toString();
        }
    }
}
