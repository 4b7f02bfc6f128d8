/*
 * Fetches or updates the signed-in user's profile through UserRepository, merges the server reply
 * with the locally stored user, saves it through UserDao and tells registered listeners. Both the
 * fetch and the update send their replies to the one shared userDetailsResponseListener, which
 * resets both task fields and the status on success or error. Listeners are held in a static list
 * of weak references that getUserManager creates together with the singleton. Because the
 * constructor is private, that call must come before any listener method is used.
 */
package com.calravik.jewelfie.api;

import android.text.TextUtils;

import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.util.UserContext;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class UserProfileManager {

    private static UserProfileManager mUserManagerInstance;
    /**
     * Null until the first fetch or update; it is set to IN_PROGRESS when a request starts and to
     * SUCCESS or ERROR by the shared callback.
     */
    private Status mStatus;
    /**
     * Non-null while a fetch is outstanding; getUserDetails checks it to avoid a second request,
     * and both callbacks clear it.
     */
    private ApiAsyncTask mUserDetailTask;
    private ApiAsyncTask mUserUpdateTask;
    protected static LinkedList<ListenerWeakReference> mListenerList;

    private UserProfileManager() {
    }

    public Status getManagerStatus()
    {
        return mStatus;
    }

    /**
     * Creates the listener list and the instance together on the first call; every later call
     * returns that same instance.
     */
    public static UserProfileManager getUserManager() {
        if (mUserManagerInstance == null) {

            mListenerList = new LinkedList<>();
            mUserManagerInstance = new UserProfileManager();
        }
        return mUserManagerInstance;
    }

    /**
     * A call made while a fetch is still pending starts no new request, so the caller gets the
     * result only through a listener it has registered.
     */
    public void getUserDetails() {
        if (mUserDetailTask == null) {
            getUserDetailsFromServer();
        }
    }

    private void getUserDetailsFromServer() {
        mStatus = Status.IN_PROGRESS;
        mUserDetailTask = UserRepository.getUserDetails(userDetailsResponseListener, ReqPriority.HIGH);
    }

    public void addListener(IResponseListener IResponseListener) {

        // contains works here because ListenerWeakReference.equals compares referents, so adding
        // the same listener twice keeps a single entry.
        ListenerWeakReference weakIResponseListener = new ListenerWeakReference(IResponseListener);
        if(!mListenerList.contains(weakIResponseListener)) {
            mListenerList.add(weakIResponseListener);
        }
        clearInvalidListenersFromList();
    }

    public void removeListener(IResponseListener IResponseListener) {

        // A fresh wrapper equals the stored one when both point at the same listener, which is how
        // remove finds the existing entry.
        ListenerWeakReference weakIResponseListener = new ListenerWeakReference(IResponseListener);
        if(mListenerList.contains(weakIResponseListener)) {
            mListenerList.remove(weakIResponseListener);
        }
        clearInvalidListenersFromList();
    }

    private void clearInvalidListenersFromList() {

        // Walking from the end means removing index i never shifts the entries still to be
        // checked.
        for (int i = mListenerList.size() - 1 ; i >= 0  ; i--) {

            if (mListenerList.get(i).get() == null) {
                mListenerList.remove(i);
            }
        }
    }

    private IDataResponseListener<User> userDetailsResponseListener = new IDataResponseListener<User>() {

        @Override
        public void onSuccess(User response, IDataResponseListener.DataResponseMode dataResponseMode) {
            mUserUpdateTask = null;
            mUserDetailTask = null;
            mStatus = Status.SUCCESS;
            // The user type always comes from the stored user and never from the reply; the
            // thumbnail URL is kept from the stored user only when the reply has none.
            User oldUser = User.getUser();
            response.setUserType(oldUser.getUserType());
            String name = UserContext.getUserDisplayName(response);

            response.setUserName(name);
            UserDao userDao = new UserDao();
            if(TextUtils.isEmpty(response.getmThumbnailUrl())) {
                response.setmThumbnailUrl(oldUser.getmThumbnailUrl());
            }
            // The user is saved before listeners are told, and they receive userDao.getUser(), the
            // stored copy read back, rather than the raw reply.
            userDao.updateUserDetails(response);

            for (ListenerWeakReference weakListener: mListenerList) {
                IResponseListener listener = weakListener.get();
                if (listener != null) {
                    listener.onUserDataFetched(userDao.getUser());
                }
            }
        }

        @Override
        public void onError(ApiException ex) {
            // Clearing both tasks lets the next getUserDetails call start a new request.
            mUserDetailTask = null;
            mStatus = Status.ERROR;
            mUserUpdateTask = null;
            for (ListenerWeakReference weakListener: mListenerList) {
                IResponseListener listener = weakListener.get();
                if (listener != null) {
                    listener.onUserDataUpdateError(ex);
                }
            }

        }
    };

    /**
     * The listener is added before the request and stays registered afterwards, so it also
     * receives later fetch results until it is removed or collected.
     */
    public void updateUserProfile(IResponseListener IResponseListener,UserUpdateRequest userUpdateRequest)
    {
        mStatus = Status.IN_PROGRESS;
        addListener(IResponseListener);

        mUserUpdateTask= UserRepository.updateUserProfile(userDetailsResponseListener,
                ReqPriority.HIGH,userUpdateRequest);
    }

    public enum Status {
        IN_PROGRESS,
        SUCCESS,
        ERROR
    }

    public interface IResponseListener {
        void onUserDataFetched(User user);
        void onUserDataUpdateError(ApiException exception);
    }

    /**
     * Weak references let listeners be garbage-collected without calling removeListener; the null
     * entries they leave behind are pruned on each add and remove.
     */
    protected class ListenerWeakReference extends WeakReference<IResponseListener>
    {
        public ListenerWeakReference(IResponseListener IResponseListener)
        {
            super(IResponseListener);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by referent identity, so two wrappers whose referents have both been
            // cleared also compare equal, since null == null.
            return (obj != null && obj instanceof WeakReference
                    && (this.get() == ((WeakReference) obj).get()));
        }
    }
}
