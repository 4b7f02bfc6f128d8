/*
 * Cell subtype for column headers that only forwards a raw value, and optionally a display string,
 * to Cell.
 */
package com.calravik.jewelfie.model;

public class ColumnHeader extends Cell {
    public ColumnHeader(String rawValue){
        super(rawValue);
    }
    public ColumnHeader(String rawValue, String stringValue){
        super(rawValue, stringValue);
    }

}
