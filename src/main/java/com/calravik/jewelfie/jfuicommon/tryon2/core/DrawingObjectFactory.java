/*
 * Maps a DrawingInfo's target feature to the view class that renders it, then primes the new view
 * with its info, display state and delegate.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;

import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;

public class DrawingObjectFactory {
    public static BaseDrawingObjectView getDrawingObjectForDrawingInfo(Context context,
                                                                       DrawingInfo drawingInfo,
                                                                       DrawingCoreView.DisplayState displayState,
                                                                       BaseDrawingObjectView.IDrawingObjectDelegate delegate) {
        BaseDrawingObjectView drawingObjectView = null;
        // Finger and Wrist share the hand view, and Ear and Nose share the generic jewellery image
        // view; any other feature returns null with no setup done.
        switch (drawingInfo.targetFeature) {
            case Finger:
            case Wrist:
                drawingObjectView = new HandImageDrawingObjectView(context);
                break;
            case Neck:
                drawingObjectView = new NecklaceImageDrawingObjectView(context);
                break;
            case Ear:
            case Nose:
                drawingObjectView = new JeweleryImageDrawingObjectView(context);
                break;
        }
        if (drawingObjectView != null) {
            drawingObjectView.setDrawingInfoAndDisplayState(drawingInfo, displayState, delegate);
        }
        return drawingObjectView;
    }
}
