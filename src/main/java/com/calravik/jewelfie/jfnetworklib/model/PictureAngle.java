/*
 * Picture angles with fixed integer codes; Left is 0 and Front is 1, so getValue differs from
 * ordinal() for those two.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public enum PictureAngle {

        Front(1),Left(0),Right(2),FrontLeft(3),FrontRight(4),Hand(5);

        private int value;
        private PictureAngle(int value) {
            this.value = value;
        }

        /**
         * Gets value.
         *
         * @return the value
         */
        public int getValue() {
            return value;
        }
    }
