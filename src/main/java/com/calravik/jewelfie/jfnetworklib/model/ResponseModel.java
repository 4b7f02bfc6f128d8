/*
 * Contract for a paged response: a typed item list, page settings and a total count, all supplied
 * by subclasses.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;

public abstract class ResponseModel<T extends ResponseItem> {

    public abstract ArrayList<T> getResponseItems();

    public abstract PageSettings getPageSettings();

    public abstract int getTotalCount();
}
