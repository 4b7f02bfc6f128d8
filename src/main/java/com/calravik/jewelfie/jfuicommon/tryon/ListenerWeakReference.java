/*
 * Weak listener reference compared by its referent.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import java.lang.ref.WeakReference;

public class ListenerWeakReference extends WeakReference<TryOnManagerCallbackListener> {
    public ListenerWeakReference(TryOnManagerCallbackListener listener) {
        super(listener);
    }
    @Override
    public boolean equals(Object o) {
        // Two references are equal when their referents are identical, so a fresh wrapper matches
        // an existing one in a list; two cleared references also match.
        return o != null && o instanceof WeakReference && (get() == ((WeakReference<?>) o).get());
    }

}
