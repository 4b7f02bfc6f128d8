/*
 * Callback pair that reports a quantity after it is increased or decreased.
 */
package com.calravik.jewelfie.ui;

public interface QuantitySelectorListener {
    void onIncrease(int quantity);

    void onDecrease(int quantity);
}
