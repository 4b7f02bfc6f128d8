/*
 * Cell subtype for row headers that only forwards a raw value, and optionally a display string, to
 * Cell.
 */
package com.calravik.jewelfie.model;

public class RowHeader extends Cell {

    public RowHeader(String rawValue) {
        super(rawValue);
    }

    public RowHeader(String rawValue, String stringValue){
        super(rawValue, stringValue);
    }

}
