/*
 * An interface that declares no methods, so any class may implement it.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.impls;

public interface IDrawingCoreViewChild {
}
