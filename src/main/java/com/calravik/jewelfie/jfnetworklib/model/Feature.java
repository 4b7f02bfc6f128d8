/*
 * Maps each constant to a label string, and several constants share one label: LeftEar and
 * RightEar both give "Earring", so a label does not identify a single constant.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public enum Feature {
    Neck("Necklace"),
    LeftEar("Earring"),
    RightEar("Earring"),
    LeftEye("Eye"),
    RightEye("Eye"),
    NoseTip("Nose ring"),
    LeftNeck("Necklace"),
    RightNeck("Necklace"),
    Forehead("Head"),
    NoseRing("Nose ring"),
    TopWrist("TopWrist"),
    BottomWrist("BottomWrist"),
    TopFinger("TopFinger"),
    BottomFinger("BottomFinger");

    String nameLiteral;

    Feature(String ordinal) {
        this.nameLiteral = ordinal;

    }

    public String getNameLiteral() {
        return nameLiteral;
    }

}
