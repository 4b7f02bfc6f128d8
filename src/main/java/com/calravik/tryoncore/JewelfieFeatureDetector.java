package com.calravik.tryoncore;

/**
 * 함수역활: 네이티브 lib(opencv_java3, JewelfieEngine)를 적재하고 호출하는 자바클라스.
 */
public final class JewelfieFeatureDetector {
    static {
        // Loading in the static initializer means a missing library fails class initialization
        // before any native call.
        System.loadLibrary("opencv_java3");
        // Loaded after opencv_java3, so OpenCV is already loaded when this library loads.
        System.loadLibrary("JewelfieEngine");
    }

    /**
     * 함수역활: lib검출모듈 호출
     * 반환결과: 네이티브모듈이 돌려주는 문자렬
     */
    public native String JewelfieFeatureDetector(byte[] drawName ,byte[] maskName ,byte[] leftEar);

    /**
     * 함수역활: 입출력기역 변경
     * 매개변수: . path - 새 입출력기역
     * 반환결과: 네이티브모듈이 돌려주는 결과값
     */
    public native int nativeChangeDir(String path);

}
