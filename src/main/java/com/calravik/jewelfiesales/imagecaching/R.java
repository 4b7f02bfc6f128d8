package com.calravik.jewelfiesales.imagecaching;

public final class R {
    private R(){
    }
}
