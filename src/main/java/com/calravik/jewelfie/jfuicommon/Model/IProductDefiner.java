package com.calravik.jewelfie.jfuicommon.Model;

/**
 * Marker interface for product definitions.
 *
 */

public interface IProductDefiner {
}
