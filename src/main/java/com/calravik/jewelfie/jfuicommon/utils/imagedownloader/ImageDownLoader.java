package com.calravik.jewelfie.jfuicommon.utils.imagedownloader;

import android.content.Context;
import android.net.Uri;

import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfiesales.imagecaching.ICacheProvider;
import com.calravik.jewelfiesales.imagecaching.ImageCacheCallbackListener;
import com.calravik.jewelfiesales.imagecaching.PicassoFactory;
import com.calravik.jewelfiesales.imagecaching.PicassoUtil;
import com.squareup.okhttp.Cache;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Gives the Picasso object of each {@link PicassoCacheType}, each with its own disk cache under
 * the app's files directory, and tells its listeners when an image fails to load.
 */
public class ImageDownLoader implements ICacheProvider, ImageCacheCallbackListener {

    /**
     * Disk cache size of a type when no size has been saved for it
     */
    private static final long DEFAULT_CACHE_SIZE = 50L * 1024 * 1024;

    private static ImageDownLoader mInstance;
    private final ArrayList<ImageDownloaderCallbacklistener> mListeners = new ArrayList<>();

    private ImageDownLoader() {
        PicassoFactory.getInstance().initialise(this);
        // The factory holds its listeners weakly; the singleton keeps this one alive.
        PicassoFactory.getInstance().addImageCacheListener(this);
    }

    public static synchronized ImageDownLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageDownLoader();
        }
        return mInstance;
    }

    public Picasso getPicassoForCacheType(PicassoCacheType cacheType) {
        return PicassoFactory.getInstance().getPicassoObjectForType(
                JFUICommonLibManager.getInstance().getContext(), cacheType);
    }

    public void addListener(ImageDownloaderCallbacklistener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ImageDownloaderCallbacklistener listener) {
        mListeners.remove(listener);
    }

    /**
     * The cache size of a type is the one saved under its directory name, else the default.
     */
    @Override
    public Cache getCache(PicassoFactory.IPicassoCacheDirectory picassoCacheDirectory) {
        Context context = JFUICommonLibManager.getInstance().getContext();
        long cacheSize = SharedPreferencesUtil.getImageCache(picassoCacheDirectory.getCacheDirectoryName());
        if (cacheSize <= 0) {
            cacheSize = DEFAULT_CACHE_SIZE;
        }
        try {
            return new Cache(PicassoUtil.createFileForPicassoCacheType(context, picassoCacheDirectory), cacheSize);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onImageLoadingFailed(Picasso picasso, Uri uri, Exception exception) {
        for (ImageDownloaderCallbacklistener listener : new ArrayList<>(mListeners)) {
            listener.onImageLoadingFailed(exception);
        }
    }

    public interface ImageDownloaderCallbacklistener {
        void onImageLoadingFailed(Exception exception);
    }
}
