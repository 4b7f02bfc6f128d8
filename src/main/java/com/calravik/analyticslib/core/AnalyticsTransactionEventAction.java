/*
 * Transaction event actions, each with a readable label from getValue for use as event text.
 */
package com.calravik.analyticslib.core;

public enum AnalyticsTransactionEventAction {
	PURCHASE("Purchase"),
	ORDER_CANCEL("Order Canceled");

	private String value;
	private AnalyticsTransactionEventAction(String value){
		this.value = value;
	}
	public String getValue() {
		return value;
	}

}
