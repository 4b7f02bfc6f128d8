package com.calravik.jewelfie.stubserver;

import static com.calravik.jewelfie.stubserver.StubApiServer.anyStr;
import static com.calravik.jewelfie.stubserver.StubApiServer.badRequest;
import static com.calravik.jewelfie.stubserver.StubApiServer.bool;
import static com.calravik.jewelfie.stubserver.StubApiServer.error;
import static com.calravik.jewelfie.stubserver.StubApiServer.notFound;
import static com.calravik.jewelfie.stubserver.StubApiServer.now;
import static com.calravik.jewelfie.stubserver.StubApiServer.num;
import static com.calravik.jewelfie.stubserver.StubApiServer.obj;
import static com.calravik.jewelfie.stubserver.StubApiServer.objects;
import static com.calravik.jewelfie.stubserver.StubApiServer.paged;
import static com.calravik.jewelfie.stubserver.StubApiServer.str;

import com.calravik.jewelfie.stubserver.StubApiServer.Call;
import com.calravik.jewelfie.stubserver.StubApiServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in API server: users and their tokens, profile and addresses, buy cart, wish
 * list and try cart, orders, looks (picture groups) and pictures, Jewelfies (user tags), and the
 * sales app's appointments, sessions and offline sync. Everything lives in memory.
 */
class StubAccounts {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000. login and refreshAccessToken add it to
     * the current time to set a Token's expiry.
     */
    private static final long ACCESS_TOKEN_LIFE_MILLIS = 60 * 60 * 1000;
    /**
     * The only angle values that uploadPicture and uploadTagPicture accept, checked
     * case-sensitively by angle(). addFeatures places face points for Front and for any angle its
     * switch doesn't name.
     */
    private static final List<String> ANGLES = Arrays.asList("Front", "Left", "Right", "FrontLeft", "FrontRight", "Hand");
    /**
     * Profile members that a registration or profile update copies into Account.mProfile. Request
     * members not named here are dropped, and a JSON null leaves the stored value as it was.
     */
    private static final String[] PROFILE_KEYS = {"FirstName", "LastName", "Email", "Mobile", "Landline",
            "AlternateEmail", "BirthDate", "AnniversaryDate", "Gender", "Address", "Area", "City", "State",
            "Country", "PostalCode", "RecievePromotions", "CustomerAttributes"};
    /**
     * Address members that fillAddress copies. IsDefaultAddress is not among them because
     * fillAddress sets that flag itself.
     */
    private static final String[] ADDRESS_KEYS = {"AddressTitle", "FirstName", "LastName", "Mobile", "Address",
            "Area", "PostalCode", "City", "State", "Country"};

    /**
     * One user: a guest (made by the anonymous login) or a registered customer.
     */
    static class Account {
        /**
         * A random UUID string, also the key in mAccounts and the user id held by tokens, tags and
         * sessions.
         */
        String mId;
        /**
         * Starts true; fillRegistration and a first Google sign-in set it false. registered()
         * skips guests, so a guest can't be found by email or mobile.
         */
        boolean mGuest = true;
        /**
         * Plain text, compared with equals at sign-in, checkout and password change. It stays null
         * for guests and for Google-made accounts, so a password sign-in never matches them.
         */
        String mPassword;
        /**
         * The base of the JSON that userJson returns once Id, Name and Addresses are added to a
         * copy. CreatedDate is set when the account is made, and PROFILE_KEYS members on
         * registration and update.
         */
        JsonObject mProfile = new JsonObject();
        /**
         * The anonymous login's body when it is a JSON object; its ClientVersion is checked
         * against mMinimumClientVersion.
         */
        JsonObject mDevice;
        /**
         * Kept in insertion order, so deleteAddress can hand the default to the oldest remaining
         * address.
         */
        final List<JsonObject> mAddresses = new ArrayList<>();
        /**
         * Item id to quantity, in insertion order. merge with Integer::sum adds to an id already
         * present, so adding 2 and then 3 of one item gives 5.
         */
        final Map<String, Integer> mBuyCart = new LinkedHashMap<>();
        /**
         * A set keeps each item once, and re-adding an item does not move it; cartItems reverses
         * the insertion order to list the newest first.
         */
        final Set<String> mWishList = new LinkedHashSet<>();
        final Set<String> mTryCart = new LinkedHashSet<>();
        /**
         * Item ids recorded as tried. Duplicates are kept, and nothing here removes entries.
         */
        final List<String> mTried = new ArrayList<>();
        /**
         * placeOrder appends to this list; orders() serves it reversed, newest first.
         */
        final List<JsonObject> mOrders = new ArrayList<>();
        /**
         * Look name to its group JSON (Name, ThumbnailUrl, IsDefault). uploadPicture,
         * setDefaultPictureGroup and deletePictureGroup set the IsDefault flags.
         */
        final Map<String, JsonObject> mPictureGroups = new LinkedHashMap<>();
        /**
         * Look name to its pictures, keyed by the same names as mPictureGroups. uploadPicture
         * keeps one picture per angle.
         */
        final Map<String, List<JsonObject>> mPictures = new HashMap<>();

        /**
         * A guest is always named Guest, whatever its profile holds.
         */
        String firstName() {
            return mGuest ? "Guest" : str(mProfile, "FirstName");
        }

        String email() {
            return str(mProfile, "Email");
        }
    }

    /**
     * What an access token stands for: whose it is, and the epoch millisecond after which user()
     * refuses it.
     */
    private static class Token {
        String mUserId;
        long mExpiresAt;
    }

    private final StubApiServer mServer;
    /**
     * Model looks read from models.json when this object is built; nothing here changes them
     * afterwards.
     */
    private final List<JsonObject> mModelLooks;
    /**
     * Every account by id, guests included. The LinkedHashMap keeps creation order, so
     * registered() returns the earliest matching account and searches list users oldest first.
     */
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    /**
     * Access token to Token. Only changePassword removes entries, so an expired token stays here
     * but user() refuses it.
     */
    private final Map<String, Token> mAccessTokens = new HashMap<>();
    /**
     * Refresh token to user id. A refresh token has no expiry; refreshAccessToken keeps it and
     * adds a new access token.
     */
    private final Map<String, String> mRefreshTokens = new HashMap<>();
    /**
     * Every user's Jewelfie, keyed by its UUID. tags() and ownTag() filter by the tag's UserId
     * member.
     */
    private final Map<String, JsonObject> mTags = new LinkedHashMap<>();
    /**
     * Uploaded bytes keyed by file name (the id plus .jpg); storeUpload builds the names and
     * upload() reads them back.
     */
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final List<JsonObject> mAppointments = new ArrayList<>();
    private final Map<String, JsonObject> mSessions = new LinkedHashMap<>();
    /**
     * One counter shared by every nextId prefix (orders, pictures, tag pictures, appointments,
     * invoices). No number repeats across prefixes, and the first id made on a new server ends in
     * 1001.
     */
    private int mNextNumber = 1001;

    /**
     * Devices whose app is older than this are told to upgrade (410) when they sign in; null
     * lets every version in.
     */
    String mMinimumClientVersion;

    /**
     * Dotted versions compared part by part; a missing version counts as the oldest.
     */
    private static boolean olderThan(String version, String minimum) {
        if (version == null) {
            return true;
        }
        // Parts are split on literal dots. A part that isn't a whole number makes Integer.parseInt
        // throw NumberFormatException.
        String[] parts = version.split("\\.");
        String[] minimumParts = minimum.split("\\.");
        // The shorter version is padded with zeros, so 2.1 equals 2.1.0. Parts compare as numbers,
        // not text: 2.10 against 2.9 compares 2 with 2, then 10 with 9, and returns false.
        for (int i = 0; i < Math.max(parts.length, minimumParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int minimumPart = i < minimumParts.length ? Integer.parseInt(minimumParts[i]) : 0;
            if (part != minimumPart) {
                return part < minimumPart;
            }
        }
        // Equal versions are not older, so a device at exactly the minimum is let in.
        return false;
    }

    StubAccounts(StubApiServer server) {
        mServer = server;
        mModelLooks = objects(server.loadData("models.json"));
    }

    /**
     * Post-increment: the first call returns prefix-1001 and leaves 1002 for the next call.
     */
    private String nextId(String prefix) {
        return prefix + "-" + (mNextNumber++);
    }

    // ---- tokens and login ---------------------------------------------------------------------

    /**
     * The user whose live access token the call carries; 401 otherwise.
     */
    Account user(Call call) {
        // A call with no token and a token that was never issued both give null here, and so a
        // 401.
        Token token = call.token() == null ? null : mAccessTokens.get(call.token());
        // Checked against the wall clock on every call. An expired token stays stored but is
        // refused, so the client must refresh it.
        if (token == null || token.mExpiresAt < System.currentTimeMillis()) {
            throw error(401, "Unauthorized", "The access token is missing or has expired");
        }
        return mAccounts.get(token.mUserId);
    }

    /**
     * The user a users/{id} path names ("me" is the caller); the caller must be signed in.
     */
    Account pathUser(Call call) {
        // Sign-in is checked first, so a caller without a valid token gets 401, not 404, even for
        // an unknown path id.
        Account caller = user(call);
        String id = call.param(0);
        // "me" in any letter case, or the caller's own id, means the caller. Any other known id is
        // served to any signed-in caller.
        if (id.equalsIgnoreCase("me") || id.equals(caller.mId)) {
            return caller;
        }
        Account account = mAccounts.get(id);
        if (account == null) {
            throw notFound("User " + id);
        }
        return account;
    }

    /**
     * Setting the expiry to 0 puts every access token in the past, so user() answers 401 for each
     * one. Refresh tokens still work.
     */
    void expireAccessTokens() {
        for (Token token : mAccessTokens.values()) {
            token.mExpiresAt = 0;
        }
    }

    /**
     * New tokens for the user, as the LoginAuthenticatedResponse JSON.
     */
    private JsonObject login(Account account) {
        // Each login issues a new access and refresh token pair and leaves the user's earlier
        // tokens valid.
        Token token = new Token();
        token.mUserId = account.mId;
        token.mExpiresAt = System.currentTimeMillis() + ACCESS_TOKEN_LIFE_MILLIS;
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        mAccessTokens.put(accessToken, token);
        mRefreshTokens.put(refreshToken, account.mId);
        return loginResponse(account, accessToken, refreshToken);
    }

    private JsonObject loginResponse(Account account, String accessToken, String refreshToken) {
        // A guest has no last name, so UserName is just Guest. A registered Jane with LastName Doe
        // gives "Jane Doe".
        String lastName = account.mGuest ? null : str(account.mProfile, "LastName");
        return obj("AccessToken", accessToken, "RefreshToken", refreshToken,
                "UserName", account.firstName() + (lastName == null ? "" : " " + lastName),
                "UserFirstName", account.firstName(), "UserLastName", lastName, "Email", account.email(),
                "ThumbnailUrl", str(account.mProfile, "ThumbnailUrl"),
                "UserAttributes", account.mProfile.get("CustomerAttributes"));
    }

    Reply authenticateAnonymous(Call call) {
        Account account = new Account();
        account.mId = UUID.randomUUID().toString();
        // A body that isn't a JSON object leaves mDevice null; when a minimum is set, olderThan
        // treats that as the oldest version.
        account.mDevice = call.json().isJsonObject() ? call.jsonObject() : null;
        // The version check runs before the account is stored, so a refused device leaves no
        // account. Example: with minimum 3.2, ClientVersion 3.1.9 compares 3 with 3, then 1 with
        // 2, and gets 410.
        if (mMinimumClientVersion != null && olderThan(account.mDevice == null ? null : str(account.mDevice, "ClientVersion"), mMinimumClientVersion)) {
            return Reply.error(410, "Gone", "This version of the app is no longer supported");
        }
        account.mProfile.addProperty("CreatedDate", now());
        mAccounts.put(account.mId, account);
        return Reply.json(login(account));
    }

    /**
     * Email or mobile number and password. A guest's carts (when the call carries its token) move
     * to the account.
     */
    Reply authenticate(Call call) {
        JsonObject body = call.jsonObject();
        // Several member names are accepted for the user name. registered() matches the value
        // against email ignoring case, or against the mobile number exactly.
        String name = anyStr(body, "UserEmail", "UserName", "Email", "User", "Mobile");
        String password = anyStr(body, "Password", "UserPassword");
        Account account = registered(name);
        if (account == null) {
            throw badRequest("UserEmail", "No account uses this email or mobile number");
        }
        if (password == null || !password.equals(account.mPassword)) {
            throw badRequest("Password", "The password is wrong");
        }
        // The token is read directly rather than through user(), so even an expired guest token
        // still hands its carts over. Only a guest's carts move.
        Token guestToken = call.token() == null ? null : mAccessTokens.get(call.token());
        Account guest = guestToken == null ? null : mAccounts.get(guestToken.mUserId);
        if (guest != null && guest.mGuest) {
            // Quantities of an item in both carts add up: 1 held as a guest plus 2 already in the
            // account gives 3. The wish list and try cart become unions.
            guest.mBuyCart.forEach((item, quantity) -> account.mBuyCart.merge(item, quantity, Integer::sum));
            account.mWishList.addAll(guest.mWishList);
            account.mTryCart.addAll(guest.mTryCart);
            // Emptying the guest's carts stops a later sign-in with the same guest token from
            // moving the items a second time.
            guest.mBuyCart.clear();
            guest.mWishList.clear();
            guest.mTryCart.clear();
        }
        return Reply.json(login(account));
    }

    /**
     * Google sign-in (through Firebase): the account with the Google email, made at its first
     * sign-in.
     */
    Reply authenticateGoogle(Call call) {
        JsonObject body = call.jsonObject();
        String email = str(body, "emailId");
        // Only the presence of accessToken is checked here; its value is not used. The email comes
        // from the body's emailId member.
        if (str(body, "accessToken") == null || str(body, "accessToken").isEmpty()) {
            throw badRequest("accessToken", "The Google token is missing");
        }
        // An existing registered account with that email, or with a mobile equal to it, is signed
        // in unchanged, whatever name is sent.
        Account account = registered(email);
        if (account == null) {
            // No owner is passed, and registered() has already found no account, so this can only
            // refuse a malformed email.
            checkEmail(email, null);
            account = new Account();
            account.mId = UUID.randomUUID().toString();
            account.mGuest = false;
            // The name is split at its first space: "Ann Marie Lee" gives FirstName Ann and
            // LastName "Marie Lee". Without a name, the whole email becomes FirstName.
            String name = str(body, "name") == null ? email : str(body, "name").trim();
            int space = name.indexOf(' ');
            account.mProfile.addProperty("FirstName", space < 0 ? name : name.substring(0, space));
            // After trim no name starts with a space, so the test is in effect "a space was
            // found". A one-word name gets no LastName.
            if (space > 0) {
                account.mProfile.addProperty("LastName", name.substring(space + 1));
            }
            account.mProfile.addProperty("Email", email);
            account.mProfile.addProperty("CreatedDate", now());
            mAccounts.put(account.mId, account);
        }
        return Reply.json(login(account));
    }

    /**
     * Guests are skipped. An email matches ignoring case, a mobile only exactly, and the earliest
     * account wins. A null argument finds nothing.
     */
    private Account registered(String emailOrMobile) {
        for (Account account : mAccounts.values()) {
            if (!account.mGuest && emailOrMobile != null && (emailOrMobile.equalsIgnoreCase(account.email())
                    || emailOrMobile.equals(str(account.mProfile, "Mobile")))) {
                return account;
            }
        }
        return null;
    }

    /**
     * A new access token for the refresh token the call carries.
     */
    Reply refreshAccessToken(Call call) {
        // The refresh token arrives as the call's token. It stays valid and is sent back unchanged
        // next to the new access token.
        String userId = call.token() == null ? null : mRefreshTokens.get(call.token());
        if (userId == null) {
            throw error(403, "Forbidden", "The refresh token is not known");
        }
        Account account = mAccounts.get(userId);
        Token token = new Token();
        token.mUserId = userId;
        token.mExpiresAt = System.currentTimeMillis() + ACCESS_TOKEN_LIFE_MILLIS;
        String accessToken = UUID.randomUUID().toString();
        mAccessTokens.put(accessToken, token);
        return Reply.json(loginResponse(account, accessToken, call.token()));
    }

    Reply register(Call call) {
        Account account = new Account();
        account.mId = UUID.randomUUID().toString();
        account.mProfile.addProperty("CreatedDate", now());
        // fillRegistration can throw before the put below, so a refused registration leaves
        // nothing in mAccounts.
        fillRegistration(account, call.jsonObject());
        mAccounts.put(account.mId, account);
        return Reply.json(login(account));
    }

    /**
     * Registers the calling guest, keeping its carts.
     */
    Reply registerGuest(Call call) {
        // The guest keeps its id, carts and tokens, and login adds a new token pair on top.
        Account account = user(call);
        if (!account.mGuest) {
            throw badRequest("Email", "This user is registered already");
        }
        fillRegistration(account, call.jsonObject());
        return Reply.json(login(account));
    }

    private void fillRegistration(Account account, JsonObject user) {
        String firstName = str(user, "FirstName");
        String email = str(user, "Email");
        String password = str(user, "Password");
        String mobile = str(user, "Mobile");
        // Checks run in this order: first name, email format and uniqueness, password length,
        // mobile. The first one that fails is the 400 returned, and the profile is written only
        // after all pass.
        if (firstName == null || firstName.trim().isEmpty()) {
            throw badRequest("FirstName", "Enter your first name");
        }
        checkEmail(email, account);
        // Six characters is the fewest accepted: "abc123" passes, "abc12" is refused.
        if (password == null || password.length() < 6) {
            throw badRequest("Password", "The password needs at least 6 characters");
        }
        checkMobile(mobile, account);
        for (String key : PROFILE_KEYS) {
            // Each present, non-null key is deep-copied, so later changes to the request JSON
            // can't reach the profile. Password is not a profile key and is kept only in
            // mPassword.
            if (user.has(key) && !user.get(key).isJsonNull()) {
                account.mProfile.add(key, user.get(key).deepCopy());
            }
        }
        account.mPassword = password;
        account.mGuest = false;
    }

    private void checkEmail(String email, Account owner) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw badRequest("Email", "Enter a valid email address");
        }
        Account other = registered(email);
        // Passing the owner lets a user keep its own email on an update, since registered() finds
        // that same account.
        if (other != null && other != owner) {
            throw badRequest("Email", "An account with this email exists already");
        }
    }

    private void checkMobile(String mobile, Account owner) {
        // An absent or empty mobile is allowed.
        if (mobile == null || mobile.isEmpty()) {
            return;
        }
        // Exactly ten digits with a first digit other than 0: "9876543210" passes, "0123456789"
        // and "98765" fail.
        if (!mobile.matches("[1-9][0-9]{9}")) {
            throw badRequest("Mobile", "Enter a 10 digit mobile number");
        }
        Account other = registered(mobile);
        if (other != null && other != owner) {
            throw badRequest("Mobile", "An account with this mobile number exists already");
        }
    }

    Reply changePassword(Call call) {
        Account account = user(call);
        JsonObject body = call.jsonObject();
        String oldPassword = null;
        String newPassword = null;
        String confirmPassword = null;
        // Members are matched by words in their lower-cased names, so OldPassword,
        // currentPassword, NewPassword and ConfirmNewPassword all work. old/current is tested
        // before confirm, and confirm before new, so ConfirmNewPassword is taken as the
        // confirmation.
        for (Map.Entry<String, JsonElement> member : body.entrySet()) {
            String key = member.getKey().toLowerCase(Locale.ROOT);
            String value = member.getValue().isJsonNull() ? null : member.getValue().getAsString();
            if (key.contains("old") || key.contains("current")) {
                oldPassword = value;
            } else if (key.contains("confirm")) {
                confirmPassword = value;
            } else if (key.contains("new")) {
                newPassword = value;
            }
        }
        // A guest always fails here, since it has no password to match.
        if (account.mGuest || oldPassword == null || !oldPassword.equals(account.mPassword)) {
            throw badRequest("OldPassword", "Old password incorrect");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw badRequest("NewPassword", "The password needs at least 6 characters");
        }
        if (!newPassword.equals(confirmPassword)) {
            throw badRequest("ConfirmPassword", "The two new passwords differ");
        }
        account.mPassword = newPassword;
        // Every access and refresh token of the user is dropped before a new pair is issued, so
        // the user's other sessions are signed out.
        mAccessTokens.values().removeIf(token -> token.mUserId.equals(account.mId));
        mRefreshTokens.values().removeIf(userId -> userId.equals(account.mId));
        return Reply.json(login(account));
    }

    // ---- profile and addresses ----------------------------------------------------------------

    JsonObject userJson(Account account) {
        // A deep copy of the profile, so callers editing the reply can't change the stored
        // profile. Name is Guest for guests; otherwise it is the first name, plus the last name
        // when one is stored.
        JsonObject user = account.mProfile.deepCopy();
        user.addProperty("Id", account.mId);
        user.addProperty("Name", account.firstName() + (account.mGuest || str(account.mProfile, "LastName") == null
                ? "" : " " + str(account.mProfile, "LastName")));
        JsonArray addresses = new JsonArray();
        account.mAddresses.forEach(addresses::add);
        user.add("Addresses", addresses);
        return user;
    }

    Reply profile(Call call) {
        return Reply.json(userJson(pathUser(call)));
    }

    /**
     * Saves the profile fields a UserUpdateRequest carries.
     */
    Reply updateProfile(Call call) {
        Account account = pathUser(call);
        JsonObject update = call.jsonObject();
        // Email is only checked when sent, because checkEmail refuses null. checkMobile already
        // lets a missing mobile through, so it runs every time.
        if (update.has("Email") && !update.get("Email").isJsonNull()) {
            checkEmail(str(update, "Email"), account);
        }
        checkMobile(str(update, "Mobile"), account);
        for (String key : PROFILE_KEYS) {
            if (update.has(key) && !update.get(key).isJsonNull()) {
                account.mProfile.add(key, update.get(key).deepCopy());
            }
        }
        return Reply.json(userJson(account));
    }

    Reply addAddress(Call call) {
        Account account = pathUser(call);
        JsonObject body = call.jsonObject();
        String title = str(body, "AddressTitle");
        if (title == null || title.trim().isEmpty()) {
            throw badRequest("AddressTitle", "Give the address a name");
        }
        // Titles are unique per user ignoring case, because address() compares them that way.
        if (address(account, title) != null) {
            throw badRequest("AddressTitle", "An address with this name exists already");
        }
        if (str(body, "Address") == null || str(body, "Address").trim().isEmpty()) {
            throw badRequest("Address", "Enter the address");
        }
        JsonObject address = new JsonObject();
        // The address is added before fillAddress, so the size check there counts it. A user's
        // first address becomes the default even when the request doesn't ask for it.
        account.mAddresses.add(address);
        fillAddress(account, address, body);
        return Reply.json(address);
    }

    /**
     * Updates the address a UserUpdateRequest names by its AddressTitle.
     */
    Reply updateAddress(Call call) {
        Account account = pathUser(call);
        JsonObject body = call.jsonObject();
        // The body's AddressTitle both finds the address and is copied back onto it, so this call
        // can't rename an address.
        JsonObject address = address(account, str(body, "AddressTitle"));
        if (address == null) {
            throw notFound("Address " + str(body, "AddressTitle"));
        }
        fillAddress(account, address, body);
        return Reply.json(address);
    }

    private void fillAddress(Account account, JsonObject address, JsonObject body) {
        for (String key : ADDRESS_KEYS) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                address.add(key, body.get(key).deepCopy());
            }
        }
        address.addProperty("Modified", now());
        // The address is made default when this value reads "true" in any letter case.
        String isDefault = anyStr(body, "IsDefaultAddress", "DefaultAddress");
        // Making one address the default clears the flag on every other one; a user with a single
        // address always has it as the default.
        if ("true".equalsIgnoreCase(isDefault) || account.mAddresses.size() == 1) {
            for (JsonObject other : account.mAddresses) {
                other.addProperty("IsDefaultAddress", other == address);
            }
        } else if (!address.has("IsDefaultAddress")) {
            address.addProperty("IsDefaultAddress", false);
        }
    }

    Reply deleteAddress(Call call) {
        Account account = pathUser(call);
        // The title comes from the addressTitle query, not from the body.
        JsonObject address = address(account, call.query("addressTitle"));
        if (address == null) {
            throw notFound("Address " + call.query("addressTitle"));
        }
        account.mAddresses.remove(address);
        // When the default address is removed, the oldest remaining address becomes the default.
        // Deleting the last address leaves none.
        if (bool(address, "IsDefaultAddress") && !account.mAddresses.isEmpty()) {
            account.mAddresses.get(0).addProperty("IsDefaultAddress", true);
        }
        return Reply.value(true);
    }

    private static JsonObject address(Account account, String title) {
        for (JsonObject address : account.mAddresses) {
            // Titles match ignoring case; a null title finds nothing.
            if (title != null && title.equalsIgnoreCase(str(address, "AddressTitle"))) {
                return address;
            }
        }
        return null;
    }

    // ---- carts --------------------------------------------------------------------------------

    private StubCatalogue catalogue() {
        return mServer.mCatalogue;
    }

    /**
     * The item the itemId query names, as served; 400 when it names none.
     */
    private JsonObject queriedItem(Call call) {
        JsonObject item = catalogue().view(call.query("itemId"));
        if (item == null) {
            throw badRequest("itemId", "No item has the id " + call.query("itemId"));
        }
        return item;
    }

    private static List<String> itemIds(Call call) {
        List<String> ids = new ArrayList<>();
        // String.valueOf turns a missing query into the text "null", which is then taken as one
        // id. Blank entries are skipped: "a, ,b" gives [a, b].
        for (String id : String.valueOf(call.query("itemIds")).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * Items of a cart, newest first, as CatalogItem JSON.
     */
    private List<JsonElement> cartItems(Set<String> ids) {
        List<JsonElement> items = new ArrayList<>();
        for (String id : ids) {
            JsonObject item = catalogue().view(id);
            if (item != null) {
                // Inserting at index 0 reverses the insertion order, putting the newest first. Ids
                // the catalogue no longer serves are skipped instead of failing the reply.
                items.add(0, item);
            }
        }
        return items;
    }

    Reply buyCart(Call call) {
        Account account = pathUser(call);
        List<JsonElement> lines = new ArrayList<>();
        account.mBuyCart.forEach((id, quantity) -> {
            JsonObject item = catalogue().view(id);
            if (item != null) {
                // The same newest-first order as cartItems; each line pairs the served item with
                // its quantity.
                lines.add(0, obj("Item", item, "Quantity", quantity));
            }
        });
        return Reply.json(paged(lines, call));
    }

    /**
     * Adds the quantity to the cart; false for an item that is out of stock.
     */
    Reply addToBuyCart(Call call) {
        Account account = pathUser(call);
        JsonObject item = queriedItem(call);
        // Quantity is 1 when the query is absent; zero or a negative number is refused.
        int quantity = call.queryInt("quantity", 1);
        if (quantity < 1) {
            throw badRequest("quantity", "The quantity must be at least 1");
        }
        // An out-of-stock item answers false with a normal reply, not an error, and the cart stays
        // as it was.
        if ("OutOfStock".equals(str(item, "InventoryPolicy"))) {
            return Reply.value(false);
        }
        // The key is the catalogue's own Id rather than the query text.
        account.mBuyCart.merge(str(item, "Id"), quantity, Integer::sum);
        return Reply.value(true);
    }

    Reply updateBuyCartQuantity(Call call) {
        Account account = pathUser(call);
        // The item id is the second path parameter. A missing quantity defaults to 0 and fails the
        // check below, but an item not in the cart gets its 404 first.
        String itemId = call.param(1);
        int quantity = call.queryInt("quantity", 0);
        if (!account.mBuyCart.containsKey(itemId)) {
            throw notFound("Item " + itemId + " in the buy cart");
        }
        if (quantity < 1) {
            throw badRequest("quantity", "The quantity must be at least 1");
        }
        // put replaces the quantity, unlike addToBuyCart, which adds to it.
        account.mBuyCart.put(itemId, quantity);
        return Reply.value("Quantity updated successfully.");
    }

    Reply removeFromBuyCart(Call call) {
        Account account = pathUser(call);
        // Ids not in the cart are ignored; the reply is true either way.
        itemIds(call).forEach(account.mBuyCart::remove);
        return Reply.value(true);
    }

    Reply wishList(Call call) {
        return Reply.json(paged(cartItems(pathUser(call).mWishList), call));
    }

    Reply addToWishList(Call call) {
        Account account = pathUser(call);
        // Adding an item twice keeps one entry, since the wish list is a set.
        account.mWishList.add(str(queriedItem(call), "Id"));
        return Reply.value(true);
    }

    Reply removeFromWishList(Call call) {
        pathUser(call).mWishList.removeAll(itemIds(call));
        return Reply.value(true);
    }

    Reply tryCart(Call call) {
        return Reply.json(paged(cartItems(pathUser(call).mTryCart), call));
    }

    /**
     * Only items with a try-on picture go into the try cart.
     */
    Reply addToTryCart(Call call) {
        Account account = pathUser(call);
        JsonObject item = queriedItem(call);
        // The try-on check comes after the catalogue lookup, so an unknown id gives its own 400
        // first.
        if (!bool(item, "HasTryOnPicture")) {
            throw badRequest("itemId", str(item, "Name") + " can't be tried on");
        }
        account.mTryCart.add(str(item, "Id"));
        return Reply.value(true);
    }

    Reply removeFromTryCart(Call call) {
        pathUser(call).mTryCart.removeAll(itemIds(call));
        return Reply.value(true);
    }

    Reply recordTried(Call call) {
        // Duplicates are kept: an item tried twice is listed twice.
        pathUser(call).mTried.add(str(queriedItem(call), "Id"));
        return Reply.value(true);
    }

    // ---- orders -------------------------------------------------------------------------------

    Reply orders(Call call) {
        List<JsonObject> orders = new ArrayList<>(pathUser(call).mOrders);
        // A copy is reversed, so the stored list keeps the order in which orders were placed.
        Collections.reverse(orders);
        return Reply.json(paged(orders, call));
    }

    /**
     * The registered user with this email and password, or null.
     */
    Account checkoutUser(String email, String password) {
        // Null when the email is not registered, or the password is null or differs.
        return isRegistered(email) && password != null && password.equals(registered(email).mPassword)
                ? registered(email) : null;
    }

    boolean isRegistered(String email) {
        Account account = registered(email);
        // The stored email itself must match ignoring case, so a mobile number passed as the email
        // is refused here, even though registered() would find its account.
        return account != null && email.equalsIgnoreCase(account.email());
    }

    Map<String, Integer> buyCartOf(String email) {
        // Returns the account's live map, so a caller's changes change the cart. For an unknown
        // email registered() gives null and this line throws NullPointerException.
        return registered(email).mBuyCart;
    }

    JsonObject order(String email, String orderId) {
        Account account = email == null ? null : registered(email);
        // A null or unknown email searches an empty list and gives null. Only that user's orders
        // are searched.
        for (JsonObject order : account == null ? new ArrayList<JsonObject>() : account.mOrders) {
            if (str(order, "OrderId").equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /**
     * The flagged address if there is one, otherwise the first address, otherwise null for a user
     * without addresses.
     */
    JsonObject defaultAddress(Account account) {
        for (JsonObject address : account.mAddresses) {
            if (bool(address, "IsDefaultAddress")) {
                return address;
            }
        }
        return account.mAddresses.isEmpty() ? null : account.mAddresses.get(0);
    }

    /**
     * Turns the user's buy cart into an order paid on delivery, sent to the default address.
     */
    JsonObject placeOrder(Account account) {
        JsonObject address = defaultAddress(account);
        // Address members are renamed to the order's names: Area becomes Landmark and PostalCode
        // becomes UserpostalCode. The billing address is a deep copy, so the two can be changed
        // separately.
        JsonObject orderAddress = obj("UserFirstName", str(address, "FirstName"), "UserLastName", str(address, "LastName"),
                "UserMobile", str(address, "Mobile"), "UserAddress", str(address, "Address"),
                "Landmark", str(address, "Area"), "UserCity", str(address, "City"), "UserState", str(address, "State"),
                "UserpostalCode", str(address, "PostalCode"));
        JsonArray lines = new JsonArray();
        double amount = 0;
        for (Map.Entry<String, Integer> line : account.mBuyCart.entrySet()) {
            JsonObject item = catalogue().view(line.getKey());
            if (item != null) {
                lines.add(obj("OrderItem", item, "OrderItemQuantity", line.getValue()));
                // The amount is price times quantity, summed: two of a 150.0 item and one of a
                // 300.0 item give 600.0. Items gone from the catalogue are left out of both lines
                // and amount, and a missing Price counts as 0.
                amount += num(item, "Price", 0) * line.getValue();
            }
        }
        // Order ids share the counter with every other nextId prefix, so consecutive orders need
        // not have consecutive numbers.
        String orderId = nextId("SJ");
        JsonObject order = obj("Id", orderId, "OrderId", orderId, "CreatedDate", now(), "Amount", amount,
                "PaymentMethod", "CashOnDelivery", "OrderStatus", "Placed",
                "ShippingAddress", orderAddress, "BillingAddress", orderAddress.deepCopy(),
                "OrderItems", lines, "OrderShipments", new JsonArray());
        account.mOrders.add(order);
        // The cart is emptied only after the order is stored.
        account.mBuyCart.clear();
        return order;
    }

    // ---- looks and pictures -------------------------------------------------------------------

    Reply pictureGroups(Call call) {
        JsonArray groups = new JsonArray();
        pathUser(call).mPictureGroups.values().forEach(groups::add);
        return Reply.json(groups);
    }

    Reply pictures(Call call) {
        JsonArray pictures = new JsonArray();
        // An unknown look gives an empty array rather than a 404.
        pathUser(call).mPictures.getOrDefault(call.query("groupName"), new ArrayList<>()).forEach(pictures::add);
        return Reply.json(pictures);
    }

    /**
     * A new picture of a look (made if new) at one angle, replacing that angle's picture. Its
     * feature points are placed where a face or hand usually is in a picture of that size; the
     * user adjusts them in the app (there is no detection engine here).
     */
    Reply uploadPicture(Call call) {
        Account account = pathUser(call);
        // The angle is checked before the look name, so a bad angle gives its 400 first.
        String angle = angle(call);
        String group = call.query("groupName");
        if (group == null || group.trim().isEmpty()) {
            throw badRequest("groupName", "Name the look");
        }
        // The body must decode as an image; the decoded size is used only to place the feature
        // points.
        BufferedImage image = readImage(call);
        String id = nextId("pic");
        // The bytes are stored as received, under a .jpg name whatever their format.
        String url = storeUpload(id, call.mBody);
        JsonObject picture = obj("Id", id, "PictureUrl", url, "ThumbnailUrl", url, "Angle", angle, "ScaleFactor", 1.0,
                "EnhanceBrightness", false);
        addFeatures(picture, angle, image.getWidth(), image.getHeight());
        List<JsonObject> pictures = account.mPictures.computeIfAbsent(group, k -> new ArrayList<>());
        // Any earlier picture at the same angle in this look is dropped, so a look holds one
        // picture per angle.
        pictures.removeIf(other -> angle.equals(str(other, "Angle")));
        pictures.add(picture);
        JsonObject pictureGroup = account.mPictureGroups.get(group);
        if (pictureGroup == null) {
            // The first look a user makes becomes the default; later looks don't take the flag.
            boolean hasDefault = account.mPictureGroups.values().stream().anyMatch(g -> bool(g, "IsDefault"));
            pictureGroup = obj("Name", group, "ThumbnailUrl", url, "IsDefault", !hasDefault);
            account.mPictureGroups.put(group, pictureGroup);
        } else if (angle.equals("Front")) {
            pictureGroup.addProperty("ThumbnailUrl", url);
        }
        return Reply.json(picture);
    }

    private static String angle(Call call) {
        String angle = call.query("angle");
        // A missing angle is null, which the list doesn't hold, so it is refused the same way.
        if (!ANGLES.contains(angle)) {
            throw badRequest("angle", "angle is one of " + ANGLES);
        }
        return angle;
    }

    private static BufferedImage readImage(Call call) {
        try {
            // ImageIO.read returns null for bytes no installed reader understands and can throw on
            // broken input; both cases end in the same 400.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(call.mBody));
            if (image != null) {
                return image;
            }
        } catch (Exception e) {
            // answered below
        }
        throw badRequest(null, "The body is not a picture");
    }

    private String storeUpload(String id, byte[] bytes) {
        mUploads.put(id + ".jpg", bytes);
        // The URL points back at this server's uploads path, where upload(name) returns these
        // bytes.
        return mServer.getHttpsUrl() + "uploads/" + id + ".jpg";
    }

    byte[] upload(String name) {
        return mUploads.get(name);
    }

    private static void addFeatures(JsonObject picture, String angle, int width, int height) {
        Object[][] points;
        // Each point is a name plus fractions of the width and height. Front, and any angle not
        // listed, take the face set. Example: in a 1080×810 Front picture, NoseTip lands at
        // round(0.5×1080)=540 and round(0.45×810)=365.
        switch (angle) {
            case "Hand":
                points = new Object[][]{{"TopFinger", 0.5, 0.3}, {"BottomFinger", 0.5, 0.4},
                        {"TopWrist", 0.5, 0.7}, {"BottomWrist", 0.5, 0.85}};
                break;
            case "Left":
            case "FrontLeft":
                points = new Object[][]{{"LeftEar", 0.55, 0.45}, {"LeftNeck", 0.5, 0.78}};
                break;
            case "Right":
            case "FrontRight":
                points = new Object[][]{{"RightEar", 0.45, 0.45}, {"RightNeck", 0.5, 0.78}};
                break;
            default:
                points = new Object[][]{{"Forehead", 0.5, 0.2}, {"LeftEye", 0.42, 0.35}, {"RightEye", 0.58, 0.35},
                        {"NoseTip", 0.5, 0.45}, {"LeftEar", 0.3, 0.45}, {"RightEar", 0.7, 0.45},
                        {"LeftNeck", 0.38, 0.75}, {"RightNeck", 0.62, 0.75}, {"Neck", 0.5, 0.78}};
        }
        JsonArray features = new JsonArray();
        JsonArray confidences = new JsonArray();
        for (Object[] point : points) {
            // The casts work because the array literals hold boxed Doubles; Math.round gives a
            // long pixel offset.
            features.add(obj("Type", point[0], "MarkerLeftOffset", Math.round((double) point[1] * width),
                    "MarkerTopOffset", Math.round((double) point[2] * height), "DetectionConfidence", "APPROXIMATE"));
            confidences.add(obj("FeatureType", point[0], "FeatureDetectionConfidence", "APPROXIMATE"));
        }
        picture.add("Features", features);
        picture.add("FeatureDetectionConfidence", confidences);
        JsonArray status = new JsonArray();
        // DetectionStatus always holds the single value APPROX_SCALE_FACTOR, and every point is
        // marked APPROXIMATE.
        status.add("APPROX_SCALE_FACTOR");
        picture.add("DetectionStatus", status);
    }

    /**
     * Saves adjusted feature points, scale and brightness of the user's pictures.
     */
    Reply savePictures(Call call) {
        Account account = pathUser(call);
        JsonElement body = call.json();
        if (!body.isJsonArray()) {
            throw badRequest(null, "A JSON array of pictures is expected");
        }
        for (JsonObject changed : objects(body)) {
            JsonObject picture = null;
            // Ids are searched across all looks; if an id appears more than once, the last match
            // wins.
            for (List<JsonObject> pictures : account.mPictures.values()) {
                for (JsonObject candidate : pictures) {
                    if (candidate.get("Id").getAsString().equals(str(changed, "Id"))) {
                        picture = candidate;
                    }
                }
            }
            // An unknown id fails the call with 404, but pictures earlier in the array have
            // already been changed.
            if (picture == null) {
                throw notFound("Picture " + str(changed, "Id"));
            }
            // Only these three members are taken; URLs, angle and ids can't be changed this way.
            for (String key : new String[]{"Features", "ScaleFactor", "EnhanceBrightness"}) {
                if (changed.has(key) && !changed.get(key).isJsonNull()) {
                    picture.add(key, changed.get(key).deepCopy());
                }
            }
        }
        return Reply.value(true);
    }

    /**
     * Makes a look the default one; a model look's name adds that look to the user's.
     */
    Reply setDefaultPictureGroup(Call call) {
        Account account = pathUser(call);
        // The look name is the second path parameter.
        String name = call.param(1);
        if (!account.mPictureGroups.containsKey(name)) {
            // A name the user doesn't have is looked up among the model looks and copied in,
            // pictures included, with newly placed approximate features. An unknown name gives
            // 404.
            JsonObject model = modelLook(name);
            if (model == null) {
                throw notFound("Look " + name);
            }
            account.mPictureGroups.put(name, obj("Name", name, "ThumbnailUrl", str(model, "ThumbnailUrl")));
            account.mPictures.put(name, modelPictures(model));
        }
        for (JsonObject group : account.mPictureGroups.values()) {
            // Every look's IsDefault is rewritten, so afterwards only the named look is true.
            group.addProperty("IsDefault", str(group, "Name").equals(name));
        }
        return Reply.value(true);
    }

    Reply deletePictureGroup(Call call) {
        Account account = pathUser(call);
        JsonObject group = account.mPictureGroups.remove(call.param(1));
        if (group == null) {
            throw notFound("Look " + call.param(1));
        }
        account.mPictures.remove(call.param(1));
        // If the deleted look was the default, the oldest remaining look takes the flag.
        if (bool(group, "IsDefault") && !account.mPictureGroups.isEmpty()) {
            account.mPictureGroups.values().iterator().next().addProperty("IsDefault", true);
        }
        return Reply.value(true);
    }

    Reply modelPictureGroups(Call call) {
        JsonArray groups = new JsonArray();
        for (JsonObject model : mModelLooks) {
            // Model looks are always listed as not default.
            groups.add(obj("Name", str(model, "Name"), "ThumbnailUrl", str(model, "ThumbnailUrl"), "IsDefault", false));
        }
        return Reply.json(groups);
    }

    Reply modelPictures(Call call) {
        JsonObject model = modelLook(call.query("groupName"));
        if (model == null) {
            throw notFound("Model look " + call.query("groupName"));
        }
        JsonArray pictures = new JsonArray();
        modelPictures(model).forEach(pictures::add);
        return Reply.json(pictures);
    }

    /**
     * The width and height the data states for a model look's picture file, or null for another file.
     */
    int[] modelPictureSize(String fileName) {
        for (JsonObject model : mModelLooks) {
            for (JsonObject picture : objects(model.get("Pictures"))) {
                // Matches a URL ending in a slash plus the file name, so "a.jpg" matches
                // ".../a.jpg" but not ".../ba.jpg". A missing size falls back to 1080 by 810.
                if (str(picture, "PictureUrl").endsWith("/" + fileName)) {
                    return new int[]{(int) num(picture, "Width", 1080), (int) num(picture, "Height", 810)};
                }
            }
        }
        return null;
    }

    private JsonObject modelLook(String name) {
        for (JsonObject model : mModelLooks) {
            // The name must match exactly, letter case included, unlike address titles.
            if (str(model, "Name").equals(name)) {
                return model;
            }
        }
        return null;
    }

    private static List<JsonObject> modelPictures(JsonObject model) {
        List<JsonObject> pictures = new ArrayList<>();
        for (JsonObject data : objects(model.get("Pictures"))) {
            // Every call makes fresh deep copies, so a user's copy can be adjusted without
            // touching the model data. Width and Height are removed from the copy and used only to
            // place features.
            JsonObject picture = data.deepCopy();
            picture.remove("Width");
            picture.remove("Height");
            addFeatures(picture, str(data, "Angle"), (int) num(data, "Width", 1080), (int) num(data, "Height", 810));
            pictures.add(picture);
        }
        return pictures;
    }

    // ---- user tags (Jewelfies) ----------------------------------------------------------------

    Reply createTag(Call call) {
        Account account = pathUser(call);
        JsonObject body = call.jsonObject();
        String name = str(body, "Name");
        if (name == null || name.trim().isEmpty()) {
            throw badRequest("Name", "Name the Jewelfie");
        }
        JsonArray items = new JsonArray();
        for (JsonObject sent : objects(body.get("CatalogItems"))) {
            // Only each sent item's Id is used; the tag stores the catalogue's served view. Any
            // unknown id fails the whole tag.
            JsonObject item = catalogue().view(str(sent, "Id"));
            if (item == null) {
                throw badRequest("CatalogItems", "No item has the id " + str(sent, "Id"));
            }
            items.add(item);
        }
        String id = UUID.randomUUID().toString();
        JsonObject tag = obj("Id", id, "Name", name.trim(), "UserId", account.mId, "CreatedDate", now(),
                "ModifiedDate", now(), "CatalogItems", items, "Pictures", new JsonArray(),
                "HasHighResolutionPictures", "Large".equals(call.query("resolution")));
        mTags.put(id, tag);
        return Reply.json(tag);
    }

    Reply tags(Call call) {
        Account account = pathUser(call);
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject tag : mTags.values()) {
            if (account.mId.equals(str(tag, "UserId"))) {
                // Inserting at 0 lists the newest tag first. Every user's tags are scanned to find
                // the path user's.
                tags.add(0, tag);
            }
        }
        return Reply.json(paged(tags, call));
    }

    /**
     * A tag of the caller's.
     */
    private JsonObject ownTag(Call call) {
        // Uses the caller, not a path user, because param(0) here is the tag id. Another user's
        // tag is reported as not found, the same as a missing one.
        Account account = user(call);
        JsonObject tag = mTags.get(call.param(0));
        if (tag == null || !account.mId.equals(str(tag, "UserId"))) {
            throw notFound("Jewelfie " + call.param(0));
        }
        return tag;
    }

    Reply tag(Call call) {
        return Reply.json(ownTag(call));
    }

    Reply deleteTag(Call call) {
        mTags.remove(str(ownTag(call), "Id"));
        return Reply.value(true);
    }

    Reply uploadTagPicture(Call call) {
        JsonObject tag = ownTag(call);
        String angle = angle(call);
        // Called only to refuse a body that isn't an image; the decoded picture isn't used.
        readImage(call);
        String url = storeUpload(nextId("tagpic"), call.mBody);
        JsonObject picture = obj("PictureUrl", url, "ThumbnailUrl", url, "Angle", angle);
        JsonArray pictures = new JsonArray();
        // The Pictures array is rebuilt without the old picture at this angle, and the new one is
        // appended, so a tag keeps one picture per angle.
        for (JsonObject other : objects(tag.get("Pictures"))) {
            if (!angle.equals(str(other, "Angle"))) {
                pictures.add(other);
            }
        }
        pictures.add(picture);
        tag.add("Pictures", pictures);
        tag.addProperty("ModifiedDate", now());
        return Reply.json(picture);
    }

    // ---- the sales app: customers, appointments, sessions, offline sync -----------------------

    /**
     * Registered users whose email, name and mobile hold the given parts.
     */
    Reply searchUsers(Call call) {
        // Called only to require a signed-in caller; the returned account isn't used.
        user(call);
        List<JsonElement> found = new ArrayList<>();
        for (Account account : mAccounts.values()) {
            JsonObject user = userJson(account);
            // A missing or empty query part matches everyone. Parts match as case-insensitive
            // substrings, and all three must hold. Name is the built full name, so "ann do" finds
            // "Ann Doe".
            if (!account.mGuest && holds(user, "Email", call.query("email")) && holds(user, "Name", call.query("name"))
                    && holds(user, "Mobile", call.query("mobile"))) {
                found.add(user);
            }
        }
        return Reply.json(paged(found, call));
    }

    private static boolean holds(JsonObject user, String key, String part) {
        return part == null || part.isEmpty() || (str(user, key) != null
                && str(user, key).toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)));
    }

    Reply offlineUsers(Call call) {
        // Requires a signed-in caller; all registered users are listed in creation order.
        user(call);
        List<JsonElement> users = new ArrayList<>();
        for (Account account : mAccounts.values()) {
            if (!account.mGuest) {
                users.add(userJson(account));
            }
        }
        return Reply.json(paged(users, call));
    }

    Reply createAppointment(Call call) {
        Account account = user(call);
        // A deep copy of the body is stored, so the request JSON and the record share no state.
        JsonObject appointment = call.jsonObject().deepCopy();
        // From and To must be present. appointments() compares them as strings, which orders them
        // correctly only when every value uses the same zero-padded format.
        if (str(appointment, "From") == null || str(appointment, "To") == null) {
            throw badRequest("From", "An appointment needs a start and an end");
        }
        appointment.addProperty("Id", nextId("apt"));
        // Without a Customer member, the caller becomes the customer, as userJson shows it at
        // booking time.
        if (!appointment.has("Customer")) {
            appointment.add("Customer", userJson(account));
        }
        if (!appointment.has("Status")) {
            appointment.addProperty("Status", "Requested");
        }
        mAppointments.add(appointment);
        return Reply.json(appointment);
    }

    /**
     * Appointments that meet the filter: dates, statuses, stores and customer details.
     */
    Reply appointments(Call call) {
        user(call);
        // A body that isn't a JSON object means no filter.
        JsonObject filter = call.json().isJsonObject() ? call.jsonObject() : new JsonObject();
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject appointment : mAppointments) {
            JsonObject customer = appointment.getAsJsonObject("Customer");
            // An appointment fits when it overlaps the window: it ends at or after StartDate and
            // starts before EndDate. Example: From 10:00 To 11:00 fits StartDate 11:00, but not
            // EndDate 10:00.
            boolean fits = (str(filter, "StartDate") == null || str(appointment, "To").compareTo(str(filter, "StartDate")) >= 0)
                    && (str(filter, "EndDate") == null || str(appointment, "From").compareTo(str(filter, "EndDate")) < 0)
                    && listed(filter, "AppointmentStatus", str(appointment, "Status"))
                    && listed(filter, "StoreIds", str(appointment, "StoreId"))
                    && holds(customer, "Name", str(filter, "CustomerName"))
                    && holds(customer, "Email", str(filter, "CustomerEmail"))
                    && holds(customer, "Mobile", str(filter, "CustomerMobile"));
            if (fits) {
                found.add(appointment);
            }
        }
        return Reply.json(paged(found, call));
    }

    private static boolean listed(JsonObject filter, String key, String value) {
        JsonElement list = filter.get(key);
        // A missing, non-array or empty list lets every value through; otherwise the value must
        // equal one entry exactly.
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return true;
        }
        for (JsonElement element : list.getAsJsonArray()) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    Reply startSession(Call call) {
        // The path user is the sales person. The customer may be any account id, guest or
        // registered.
        Account salesPerson = pathUser(call);
        Account customer = mAccounts.get(call.query("customerId"));
        if (customer == null) {
            throw badRequest("customerId", "No customer has the id " + call.query("customerId"));
        }
        String id = UUID.randomUUID().toString();
        // The name and the Customer object are snapshots taken now; later profile changes don't
        // reach the session.
        JsonObject session = obj("SessionId", id, "SalesPersonId", salesPerson.mId,
                "SalesPersonName", userJson(salesPerson).get("Name"), "Customer", userJson(customer),
                "StartTime", now(), "SaleAmount", 0, "SoldItems", new JsonArray(), "SoldItemsCount", 0);
        mSessions.put(id, session);
        return Reply.json(session);
    }

    private JsonObject session(Call call) {
        // The caller must be signed in but need not be part of the session.
        user(call);
        JsonObject session = mSessions.get(call.param(0));
        if (session == null) {
            throw notFound("Sales session " + call.param(0));
        }
        return session;
    }

    Reply salesSession(Call call) {
        return Reply.json(session(call));
    }

    /**
     * Saves what the session model carries; the ids stay.
     */
    Reply updateSession(Call call) {
        JsonObject session = session(call);
        for (Map.Entry<String, JsonElement> member : call.jsonObject().entrySet()) {
            // Null members are skipped and SessionId is never overwritten; every other member,
            // SalesPersonId and Customer included, replaces the stored one.
            if (!member.getValue().isJsonNull() && !member.getKey().equals("SessionId")) {
                session.add(member.getKey(), member.getValue().deepCopy());
            }
        }
        JsonElement soldItems = session.get("SoldItems");
        // SoldItemsCount is recomputed from the array after the merge, so a count sent by the app
        // is replaced: three sold items give 3.
        session.addProperty("SoldItemsCount", soldItems != null && soldItems.isJsonArray() ? soldItems.getAsJsonArray().size() : 0);
        return Reply.json(session);
    }

    Reply endSession(Call call) {
        // Calling this again moves EndTime forward.
        session(call).addProperty("EndTime", now());
        return Reply.value(true);
    }

    Reply finalizeSession(Call call) {
        JsonObject session = session(call);
        // An EndTime set by endSession is kept. Each call issues a new INV number.
        if (!session.has("EndTime")) {
            session.addProperty("EndTime", now());
        }
        session.addProperty("InvoiceId", nextId("INV"));
        return Reply.value(true);
    }

    Reply reviewSession(Call call) {
        // The whole body is stored as ReviewRating, replacing any earlier review.
        session(call).add("ReviewRating", call.jsonObject());
        return Reply.value(true);
    }

    /**
     * Sessions a sales person held between the dates.
     */
    Reply salesSessions(Call call) {
        return Reply.json(paged(sessions(call, "SalesPersonId"), call));
    }

    /**
     * Sessions a customer bought in between the dates.
     */
    Reply purchases(Call call) {
        return Reply.json(paged(sessions(call, null), call));
    }

    private List<JsonObject> sessions(Call call, String personKey) {
        Account account = pathUser(call);
        String start = call.query("startDate");
        String end = call.query("endDate");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject session : mSessions.values()) {
            // With no key, the Id inside the Customer snapshot is matched, so purchases lists the
            // sessions where the path user was the customer.
            String person = personKey != null ? str(session, personKey) : str(session.getAsJsonObject("Customer"), "Id");
            String time = str(session, "StartTime");
            // Both dates are inclusive and are compared as strings against StartTime.
            if (account.mId.equals(person) && (start == null || time.compareTo(start) >= 0)
                    && (end == null || time.compareTo(end) <= 0)) {
                found.add(session);
            }
        }
        return found;
    }

    Reply syncOfflineSession(Call call) {
        Account salesPerson = pathUser(call);
        JsonObject session = call.jsonObject().deepCopy();
        // A session sent by the app keeps its own SessionId, and replaces any stored session with
        // that id as a whole.
        if (str(session, "SessionId") == null) {
            session.addProperty("SessionId", UUID.randomUUID().toString());
        }
        if (str(session, "SalesPersonId") == null) {
            session.addProperty("SalesPersonId", salesPerson.mId);
        }
        mSessions.put(str(session, "SessionId"), session);
        return Reply.json(session);
    }

    /**
     * Adds carts kept offline to the user's: wish list, try cart and buy cart lines.
     */
    Reply syncOfflineCarts(Call call) {
        Account account = pathUser(call);
        JsonObject carts = call.jsonObject();
        // arrayOf turns missing arrays into empty ones. Ids are added without a catalogue check;
        // cartItems later skips any it can't find.
        for (JsonElement id : arrayOf(carts, "WishListItemIds")) {
            account.mWishList.add(id.getAsString());
        }
        for (JsonElement id : arrayOf(carts, "TryCartItemIds")) {
            account.mTryCart.add(id.getAsString());
        }
        for (JsonObject line : objects(carts.get("BuyCartItems"))) {
            // Quantities add to what the cart holds; a missing Quantity counts as 1.
            account.mBuyCart.merge(str(line, "ItemId"), (int) num(line, "Quantity", 1), Integer::sum);
        }
        return Reply.value(true);
    }

    /**
     * Replays actions taken offline on the user's carts.
     */
    Reply syncOfflineActions(Call call) {
        Account account = pathUser(call);
        JsonElement body = call.json();
        if (!body.isJsonArray()) {
            throw badRequest(null, "A JSON array of actions is expected");
        }
        for (JsonObject action : objects(body)) {
            // Every action must name a catalogue item. The first bad one stops the call with 400,
            // after the earlier actions have been applied.
            String itemId = str(action.getAsJsonObject("Item"), "Id");
            if (itemId == null || catalogue().view(itemId) == null) {
                throw badRequest("Item", "No item has the id " + itemId);
            }
            // String.valueOf turns a missing ActionType into "null", which falls to default and is
            // ignored, like any unknown type.
            switch (String.valueOf(str(action, "ActionType"))) {
                case "AddToBuyCart":
                    // An ActionCount below 1 counts as 1, and the quantities add up.
                    account.mBuyCart.merge(itemId, Math.max(1, (int) num(action, "ActionCount", 1)), Integer::sum);
                    break;
                case "RemovedFromBuyCart":
                    account.mBuyCart.remove(itemId);
                    break;
                case "AddToWishList":
                    account.mWishList.add(itemId);
                    break;
                case "RemovedFromWishList":
                    account.mWishList.remove(itemId);
                    break;
                case "AddToTryCart":
                    account.mTryCart.add(itemId);
                    break;
                case "RemovedFromTryCart":
                    account.mTryCart.remove(itemId);
                    break;
                case "CatalogItemTried":
                    account.mTried.add(itemId);
                    break;
                default:
                    break;
            }
        }
        return Reply.value(true);
    }

    private static JsonArray arrayOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A missing or non-array member gives a new empty array, so callers can loop without a
        // null check.
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
