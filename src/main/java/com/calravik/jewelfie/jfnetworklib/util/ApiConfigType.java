/*
 * Keys that choose which APIConfiguration NetworkUtils.getExtraApiConfig returns from the data
 * source map.
 */
package com.calravik.jewelfie.jfnetworklib.util;

public enum  ApiConfigType {
    APIConfigTypeUserSpecific,
    APIConfigTypeSalesUserSpecific,
    APIConfigTypeGlobal
}
