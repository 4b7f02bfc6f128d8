package com.calravik.jewelfie.jfnetworklib.model;

public enum PictureResolution {
        ExtraSmall, Small, Medium, Large;

    /**
     * Gets width in px.
     *
     * @return the width in px
     */
    public int getWidthInPx() {
            // Large has no case and falls through to 1080. Any constant added without a case also
            // gets 1080.
            int px = 1080;

            switch (PictureResolution.this) {
                case ExtraSmall:
                    px = 320;
                    break;

                case Small:
                    px = 500;
                    break;

                case Medium:
                    px = 640;
                    break;

            }
            return px;
        }

    /**
     * Gets height in px.
     *
     * @return the height in px
     */
    public int getHeightInPx() {
            // Height is three quarters of the width, truncated: 320→240, 500→375, 640→480,
            // 1080→810.
            return (int) (0.75 * getWidthInPx());
        }
    }
