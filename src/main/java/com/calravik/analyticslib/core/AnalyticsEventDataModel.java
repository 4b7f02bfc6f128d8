/*
 * Holds one analytics event hit as a mutable bean. The constructor sets the type to EVENT once,
 * and getType from IAnalyticsDataModel reads it back. Callers fill category, action, label and
 * value through the setters.
 */
package com.calravik.analyticslib.core;

/**
 * An event hit: category, action, label and an optional value. The type is fixed to EVENT.
 */
public class AnalyticsEventDataModel implements IAnalyticsDataModel {
	private String category;
	private String action;
	/**
	 * The label is typed Object, so it can hold any value, not only a string.
	 */
	private Object label;
	private Long value;

	private AnalyticsDataType type;

	public AnalyticsEventDataModel() {
		this.type = AnalyticsDataType.EVENT;
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public Object getLabel() {
		return label;
	}
	public void setLabel(Object label) {
		this.label = label;
	}
	public Long getValue() {
		return value;
	}
	public void setValue(Long value) {
		this.value = value;
	}

	@Override
	public AnalyticsDataType getType() {
		return type;
	}

	@Override
	public String toString() {
		// Only type, category and action are printed, so label and value never show here; a
		// category or action that was never set prints as "null".
		return " Type = " + getType().getValue() + " , Category = " + getCategory() + " , Action = " + getAction();
	}
}
