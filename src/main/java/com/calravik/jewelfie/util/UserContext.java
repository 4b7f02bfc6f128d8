/*
 * Answers questions about the current user from the static User model and the stored tenant and
 * user rows. The guest checks read User.getUser(), while the drawer list also consults the current
 * Facebook access token and tenant feature flags. Display and avatar helpers build name strings,
 * the avatar one reading the user from UserDao.
 */
package com.calravik.jewelfie.util;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.model.UserActionNavigationDrawerItem;

import java.util.ArrayList;

/**
 * Description: This class provides user context information for the application like if current
 * user
 * is guest or logged in user. It also groups all the static utility methods for user
 * information.
 */

public class UserContext {

    /**
     * Only static members are exposed, so no instances are made.
     */
    private UserContext() {
    }

    /**
     * Indicates whether the current user is a non-guest user with a profile.
     */
    public static boolean hasProfile() {

        // A missing user counts as having no profile.
        if (User.getUser() != null && User.getUser().getUserType() != User.UserType.GUEST) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates whethere the current user can place order
     */
    public static boolean canOrder() {

        // Uses the same test as hasProfile: a stored non-guest user.
        if (User.getUser() != null && User.getUser().getUserType() != User.UserType.GUEST) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the navigation drawer entries for the current user space
     */
    public static ArrayList<UserActionNavigationDrawerItem> getUserSpaceFields(Context context) {
        ArrayList<UserActionNavigationDrawerItem> userActionNavigationDrawerItems = new ArrayList<UserActionNavigationDrawerItem>();
        TenantDao tenantDao = new TenantDao();
        // The branches below read tenant flags directly, so they rely on a tenant already being
        // stored.
        Tenant tenant = tenantDao.getTenant();
        // A null context yields an empty list.
        if (context != null) {
            // Guest example with try-on enabled: Wish List, Try Cart, Login/SignUp, in that order.
            if (isGuest()) {
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Wish List", R.drawable.wishlist));
                if (tenant.getTryOnEnabled()) {
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Try Cart", R.drawable.buy_cart));
                }
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("Login/SignUp", R.drawable.login));
            } else if (AccessToken.getCurrentAccessToken() != null) {
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Profile", R.drawable.my_profile));
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Addresses", R.drawable.address));
                if (tenant.getEcommerceEnabled()) {
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Orders", R.drawable.orders));
                }
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Wish List", R.drawable.wishlist));
                if (tenant.getTryOnEnabled()) {
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Jewelfies", R.drawable.my_jewelfies));
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Try Cart", R.drawable.buy_cart));
                }
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("Logout", R.drawable.logout));
            } else if (AccessToken.getCurrentAccessToken() == null && !isGuest()) {
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Profile", R.drawable.my_profile));
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Addresses", R.drawable.address));
                if (tenant.getEcommerceEnabled()) {
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Orders", R.drawable.orders));
                }
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Wish List", R.drawable.wishlist));
                if (tenant.getTryOnEnabled()) {
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Jewelfies", R.drawable.my_jewelfies));
                    userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("My Try Cart", R.drawable.buy_cart));
                }
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("Change Password", R.drawable.change_password));
                userActionNavigationDrawerItems.add(new UserActionNavigationDrawerItem("Logout", R.drawable.logout));
            }
        }
        // Entry order here is the order the drawer receives.
        return userActionNavigationDrawerItems;
    }

    /**
     * Checks whether the current user is guest user or not...
     */
    public static boolean isGuest() {

        // Returns false when no user is stored, so with no user both isGuest and hasProfile are
        // false.
        if (User.getUser() != null && User.getUser().getUserType() == User.UserType.GUEST) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null user; only null names are skipped, so first "Ann" and last "Lee"
     * give "Ann Lee", a missing first name gives " Lee", and an empty last name leaves a trailing
     * space.
     */
    public static String getUserDisplayName(User user) {
        if (user != null) {
            String firstName = user.getmUserFirstName();
            String lastName = user.getUserLastName();
            StringBuilder stringBuilder = new StringBuilder();
            if (null != firstName) {
                stringBuilder.append(firstName);
            }
            if (null != lastName) {
                stringBuilder.append(" ");
                stringBuilder.append(lastName);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Reads the stored user from UserDao and joins the first letters of non-empty first and last
     * names, e.g. "Ann" and "Lee" give "AL"; both empty gives "", and no stored user gives null.
     */
    public static String getUserAvatarName() {
        UserDao userDao = new UserDao();
        User user = userDao.getUser();
        if (user != null) {
            String firstName = user.getmUserFirstName();
            String lastName = user.getUserLastName();
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(firstName)) {
                stringBuilder.append(firstName.charAt(0));
            }
            if (!TextUtils.isEmpty(lastName)) {
                stringBuilder.append(lastName.charAt(0));
            }
            return stringBuilder.toString();
        }
        return null;
    }

}
