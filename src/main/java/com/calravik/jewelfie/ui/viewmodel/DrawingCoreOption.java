/*
 * Holds the two references in package-visible fields that the setters can replace after
 * construction, so code keeping this object sees later changes to either value; neither the
 * constructor nor the setters check for null.
 */
package com.calravik.jewelfie.ui.viewmodel;

import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;

/**
 * Pairs a drawing core with the picture angle it is used for.
 */
public class DrawingCoreOption {

    DrawingCore drawingCore;
    PictureAngle angle;

    public DrawingCoreOption(DrawingCore drawingCore, PictureAngle angle) {
        this.drawingCore = drawingCore;
        this.angle = angle;
    }

    public DrawingCore getDrawingCore() {
        return drawingCore;
    }

    public void setDrawingCore(DrawingCore drawingCore) {
        this.drawingCore = drawingCore;
    }

    public PictureAngle getAngle() {
        return angle;
    }

    public void setAngle(PictureAngle angle) {
        this.angle = angle;
    }
}
