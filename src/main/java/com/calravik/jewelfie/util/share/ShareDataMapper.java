/*
 * Class with no fields or methods beyond the default constructor.
 */
package com.calravik.jewelfie.util.share;

public class ShareDataMapper {
}
