/*
 * Marker type with no members that lets picture groups be passed as Serializable.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import java.io.Serializable;

public interface IUserPictureGroup extends Serializable{
}
