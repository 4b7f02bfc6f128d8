package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;

/**
 * The pictures and videos of one catalog item, shown by the product detail carousel.
 * urls and contentTypes run in parallel, one entry per picture.
 */
public class CarouselImageDetail {

    private String itemId;

    private String itemName;

    private ArrayList<String> urls;

    private ArrayList<String> contentTypes;

    public CarouselImageDetail(String itemId, String itemName, ArrayList<String> urls, ArrayList<String> contentTypes) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.urls = urls;
        this.contentTypes = contentTypes;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public ArrayList<String> getContentTypes() {
        return contentTypes;
    }
}
