package com.calravik.jewelfiesales.imagecaching;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Keeps one downloader per cache directory name, so two types that return the same name share one
 * Picasso.
 */
public class PicassoFactory {
    private HashMap<String, PicassoImageDownloader> mPicassoHashMap;

    private LinkedList<ImageCachingListenerWeakReference> mListenerList = new LinkedList<>();
    private static PicassoFactory sFactory;
    private ICacheProvider iCacheProvider;

    /**
     * Must be called before the first typed Picasso is requested, because each downloader
     * constructor asks this provider for its cache.
     */
    public void initialise(ICacheProvider iCacheProvider){
        this.iCacheProvider = iCacheProvider;
    }

    public static PicassoFactory getInstance() {
        if (sFactory == null) {
            sFactory = new PicassoFactory();
        }
        return sFactory;
    }

    /**
     * Equality compares the referents, so adding the same listener twice leaves one entry.
     * Listeners are held weakly and stop receiving callbacks once collected.
     */
    public void addImageCacheListener(final ImageCacheCallbackListener listener) {
        ImageCachingListenerWeakReference stateChangeWeakRef = new ImageCachingListenerWeakReference(listener);
        if (!mListenerList.contains(stateChangeWeakRef)) {
            mListenerList.add(stateChangeWeakRef);
        }
        clearInvalidListenersFromList();
    }

    public void removeImageCacheListener(final ImageCacheCallbackListener listener) {
        ImageCachingListenerWeakReference stateChangeWeakRef = new ImageCachingListenerWeakReference(listener);
        if (mListenerList.contains(stateChangeWeakRef)) {
            mListenerList.remove(stateChangeWeakRef);
        }
        clearInvalidListenersFromList();
    }

    /**
     * Walking backwards keeps index-based removal from skipping the element after a removed one.
     */
    private void clearInvalidListenersFromList() {
        for (int i = mListenerList.size() - 1; i >= 0; i--) {
            if (mListenerList.get(i).get() == null) {
                mListenerList.remove(i);
            }
        }
    }

    /**
     * Will supply me Picasso Objects per Type To distinguish Different Type Of Images inside your
     * application.
     * Objects Will be cached here itself to obtain some efficiency
     *
     * @param type The Type of Picasso Caching Object
     * @return The current Picasso Object for the give type
     */
    public Picasso getPicassoObjectForType(Context context, IPicassoCacheDirectory type) {
        PicassoImageDownloader downloader;
        if (mPicassoHashMap == null) {
            mPicassoHashMap = new HashMap<>();
        }
        // A null type returns the shared default Picasso. It is not stored in the map and does not
        // report failures to the registered listeners.
        if(type == null){
            return Picasso.with(context);
        }
        downloader = mPicassoHashMap.get(type.getCacheDirectoryName());
        if (downloader == null) {
            downloader = createPicassoImageDownloaderObj(context, type);
            mPicassoHashMap.put(type.getCacheDirectoryName(), downloader);
        }
        return downloader.getPicassoObj();
    }

    public Picasso getDefaultPicasso(Context context) {
        return getPicassoObjectForType(context, null);
    }

    /**
     * Will be called only for first time before a CacheBound PicassoObject is created
     *
     * @param context - ApplicationContext
     * @param type    -The type of the Cache Object
     * @return -Generated downloader holding the Picasso object for the caller
     */
    private PicassoImageDownloader createPicassoImageDownloaderObj(Context context, IPicassoCacheDirectory type) {
        PicassoImageDownloader downloader = new PicassoImageDownloader(context, type, iCacheProvider);
        downloader.createPicassoObj(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                for (int i = 0; i < mListenerList.size(); i++) {
                    ImageCacheCallbackListener listener = mListenerList.get(i).get();
                    if (listener != null) {
                        listener.onImageLoadingFailed(picasso, uri, e);
                    }
                }
            }
        });
        return downloader;
    }

    /**
     * Replaces the cache of the downloader for the given type with a new one from the cache provider
     *
     * @param type The Type of Cache whose Size have to modified
     */
    public void updateMaxCacheSizeForType(IPicassoCacheDirectory type) {
        // mPicassoHashMap is created only in getPicassoObjectForType, so call that first. Types
        // without a downloader are skipped; they get the provider's current cache when first
        // created.
        PicassoImageDownloader downloader = mPicassoHashMap.get(type.getCacheDirectoryName());
        if (downloader != null) {
            downloader.updateCache(iCacheProvider.getCache(type));
        }
    }

    /**
     * Returns 0 for an unknown type and when the size cannot be read, so 0 does not prove the
     * cache is empty.
     */
    public long getCurrentCacheSize(IPicassoCacheDirectory type) {
        PicassoImageDownloader downloader = mPicassoHashMap.get(type.getCacheDirectoryName());
        if (downloader != null) {
            try {
                return downloader.getOkHttpClient().getCache().getSize();
            } catch (IOException e) {
                return 0;
            }
        }
        return 0;
    }

    private class ImageCachingListenerWeakReference extends WeakReference<ImageCacheCallbackListener> {
        public ImageCachingListenerWeakReference(ImageCacheCallbackListener referent) {
            super(referent);
        }

        @Override
        public boolean equals(Object o) {
            // Compares referents by identity, so two cleared references count as equal. Only
            // equals is overridden, which is all LinkedList contains and remove use.
            return (o != null && o instanceof WeakReference) &&
                    (this.get() == ((WeakReference) o).get());
        }
    }

    public interface IPicassoCacheDirectory {
        String getCacheDirectoryName();
    }
}
