/*
 * Lists the kinds of value a catalog item attribute can hold.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public enum CatalogItemAttributes
{
	None, Date, Text, Number, Picklist, Price, PicklistTable, Hyperlink, Group
}
