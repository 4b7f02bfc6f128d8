/*
 * Priority levels passed to the sync managers' task factories.
 */
package com.calravik.jewelfie.jfnetworklib;

public enum ReqPriority {
    HIGH,LOW;
}
