package com.calravik.jewelfie.model;

/**
 * One cell of the material rate table. The raw value identifies the cell; the string value is
 * what the cell shows. With only a raw value, the raw value is shown.
 */
public class Cell {
    private String mId;
    private Object mData;

    public Cell(String rawValue) {
        this(rawValue, rawValue);
    }

    public Cell(String rawValue, String stringValue) {
        mId = rawValue;
        mData = stringValue;
    }

    public String getId() {
        return mId;
    }

    public Object getData() {
        return mData;
    }
}
