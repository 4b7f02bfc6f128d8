/*
 * Base for response entries, each of which must report its own item id.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public abstract class ResponseItem {
    public abstract String getItemId();
}
