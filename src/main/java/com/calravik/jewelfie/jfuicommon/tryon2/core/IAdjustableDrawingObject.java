/*
 * Hooks the core view calls on adjustable objects when the drawing mode or the selection changes.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.core;

public interface IAdjustableDrawingObject {

    void changeDrawingModeAndRedraw();
    void changedDrawingObjectSelection();
    boolean isAdjustable();
}
