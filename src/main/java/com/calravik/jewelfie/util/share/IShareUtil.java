/*
 * Empty interface with no methods, implemented by both share classes.
 */
package com.calravik.jewelfie.util.share;

public interface IShareUtil {
}
