package com.calravik.jewelfie.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the shop's API server, which can't be had here. A small HTTPS server on the
 * loopback address, on a port chosen at start, with a certificate for localhost made at start
 * (by the JDK's keytool). It answers the app's REST calls (paths and bodies as the app's
 * repositories send them, JSON keys as its models' @SerializedName) and the web pages the app
 * opens. State lives in memory; the catalogue, tenant, categories, materials, model looks and
 * try-cart tags come from the data files in stubs/data (class path stubdata/), read at start.
 * <p>
 * {@link #getInstance()} starts it once per class loader and makes this JVM trust its
 * certificate; {@link #getBaseUrl()} is the value for the app's base_url setting.
 */
public class StubApiServer {

    private static final String STORE_PASSWORD = "stubserver";
    private static final String KEYSTORE_PROPERTY = "stubserver.keystore";

    private static StubApiServer mInstance;

    private final HttpsServer mHttpsServer;
    private HttpsServer mUntrustedServer;
    private final String mHttpsUrl;
    private final List<Route> mRoutes = new ArrayList<>();
    final StubCatalogue mCatalogue;
    final StubAccounts mAccounts;
    final StubPages mPages;

    /**
     * Starts the server on first use (once per class loader) and returns it.
     */
    public static synchronized StubApiServer getInstance() {
        if (mInstance == null) {
            try {
                mInstance = new StubApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in API server did not start", e);
            }
        }
        return mInstance;
    }

    private StubApiServer() throws Exception {
        KeyStore keyStore = loadKeyStore(makeCertificate());
        // first, so the default trust managers made from here on (Conscrypt keeps its first) trust it
        trustCertificate(keyStore);

        mHttpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext(keyStore)));
        mHttpsServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-api-server");
            thread.setDaemon(true);
            return thread;
        }));
        mHttpsServer.createContext("/", this::handle);
        mHttpsUrl = "https://localhost:" + mHttpsServer.getAddress().getPort() + "/";

        mCatalogue = new StubCatalogue(this);
        mAccounts = new StubAccounts(this);
        mPages = new StubPages(this);
        addRoutes();
        mHttpsServer.start();
    }

    /**
     * host:port/ as the app's base_url setting holds it (R.string.base_url's form).
     */
    public String getBaseUrl() {
        return mHttpsUrl.substring("https://".length());
    }

    /**
     * https://localhost:port/
     */
    public String getHttpsUrl() {
        return mHttpsUrl;
    }

    /**
     * Opens a second address for this server: the same calls answered from the same state, but
     * with a certificate of its own that this JVM does not trust, for the app's prompt about an
     * untrusted certificate. Returns that address as the app's base_url setting holds it.
     */
    public synchronized String startUntrustedAddress() {
        try {
            mUntrustedServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
            mUntrustedServer.setHttpsConfigurator(new HttpsConfigurator(serverContext(loadKeyStore(newCertificate()))));
            mUntrustedServer.setExecutor(mHttpsServer.getExecutor());
            mUntrustedServer.createContext("/", this::handle);
            mUntrustedServer.start();
            return "localhost:" + mUntrustedServer.getAddress().getPort() + "/";
        } catch (Exception e) {
            throw new IllegalStateException("The untrusted address did not open", e);
        }
    }

    public synchronized void stopUntrustedAddress() {
        if (mUntrustedServer != null) {
            mUntrustedServer.stop(0);
            mUntrustedServer = null;
        }
    }

    /**
     * Ends every access token given so far, so the next call that carries one is answered 401 and
     * the app must renew it with its refresh token.
     */
    public synchronized void expireAccessTokens() {
        mAccounts.expireAccessTokens();
    }

    /**
     * From now on a device signing in with an app older than the given version (dotted, e.g.
     * "2.0") is answered 410 Gone; null accepts every version again.
     */
    public synchronized void setMinimumClientVersion(String version) {
        mAccounts.mMinimumClientVersion = version;
    }

    /**
     * Publishes a new rate for a material (variantName null) or for one of its variants, as the
     * shop does when metal prices change: the next materials answer carries it.
     */
    public synchronized void setRate(String materialId, String variantName, double unitPrice) {
        JsonObject material = mCatalogue.material(materialId);
        (variantName == null ? material : StubCatalogue.materialVariant(material, variantName)).addProperty("UnitPrice", unitPrice);
    }

    /**
     * The routes: paths as the repositories build them; {} is one path segment.
     */
    private void addRoutes() {
        StubAccounts a = mAccounts;
        StubCatalogue c = mCatalogue;
        StubPages p = mPages;
        // authentication (a stale token is not refused here: these calls are how the app gets one)
        open("POST", "api/v1/authenticateAnonymousUser", a::authenticateAnonymous);
        open("POST", "api/v1/authenticate", a::authenticate);
        open("POST", "api/v1/authenticateFirebaseGoogleUser", a::authenticateGoogle);
        open("GET", "api/v1/accessToken", a::refreshAccessToken);
        on("POST", "api/v1/users", a::register);
        on("POST", "api/v1/registerAnonymousUser", a::registerGuest);
        on("POST", "api/v1/users/me/changePassword", a::changePassword);
        // settings and tenant
        on("GET", "api/v1/tenantInfo", c::tenantInfo);
        on("GET", "api/v1/stores", c::stores);
        on("GET", "api/v1/settings/materialswithvariants", c::materials);
        on("GET", "api/v1/settings/siteTheme", c::siteTheme);
        on("GET", "api/v1/settings/mobileLogo", c::mobileLogo);
        // catalogue
        on("GET", "api/v1/categories", c::categories);
        on("GET", "api/v1/home/homeData", c::homeData);
        on("GET", "api/v1/home/itemCarousel/{}", c::itemCarousel);
        on("GET", "api/v1/home/featured", c::featured);
        on("POST", "api/v1/search/{}/facetedSearchV2", c::search);
        on("POST", "api/v1/search/{}/facetedSearch", c::search);
        on("POST", "api/v1/items/getItemByUrl", c::itemByUrl);
        on("GET", "api/v1/items/offline", c::offlineItems);
        on("GET", "api/v1/items/deleted", c::deletedItems);
        on("GET", "api/v1/items/{}", c::item);
        on("GET", "api/v1/items/{}/variant", c::variant);
        on("GET", "api/v1/items/{}/relatedItems", c::relatedItems);
        on("GET", "api/v1/items/{}/pictures", c::itemPictures);
        on("GET", "api/v1/items/{}/reviews", c::reviews);
        on("POST", "api/v1/items/{}/reviews", c::postReview);
        on("GET", "api/v1/logistics/checkPincodeDelivery", c::checkPincode);
        on("GET", "api/v1/trycarttags", c::tryCartTags);
        on("GET", "api/v1/trycarttags/{}/items", c::tryCartTagItems);
        // user searches and offline data of the sales app
        on("GET", "api/v1/users/search", a::searchUsers);
        on("GET", "api/v1/users/offline", a::offlineUsers);
        on("POST", "api/v1/users/appointments", a::appointments);
        on("POST", "api/v1/users/appointment", a::createAppointment);
        // the user's carts
        on("GET", "api/v1/users/{}/buyCart", a::buyCart);
        on("POST", "api/v1/users/{}/buyCart", a::addToBuyCart);
        on("DELETE", "api/v1/users/{}/buyCart/items", a::removeFromBuyCart);
        on("PUT", "api/v1/users/{}/buyCart/{}", a::updateBuyCartQuantity);
        on("GET", "api/v1/users/{}/wishList", a::wishList);
        on("POST", "api/v1/users/{}/wishList", a::addToWishList);
        on("DELETE", "api/v1/users/{}/wishList/items", a::removeFromWishList);
        on("GET", "api/v1/users/{}/tryCart", a::tryCart);
        on("POST", "api/v1/users/{}/tryCart", a::addToTryCart);
        on("DELETE", "api/v1/users/{}/tryCart/items", a::removeFromTryCart);
        on("POST", "api/v1/users/{}/tried", a::recordTried);
        // profile, addresses, orders, reviews
        on("GET", "api/v1/users/{}", a::profile);
        on("PUT", "api/v1/users/{}", a::updateProfile);
        on("POST", "api/v1/users/{}/addresses", a::addAddress);
        on("PUT", "api/v1/users/{}/addresses", a::updateAddress);
        on("DELETE", "api/v1/users/{}/addresses", a::deleteAddress);
        on("GET", "api/v1/users/{}/orders", a::orders);
        on("GET", "api/v1/users/{}/reviews", c::userReviews);
        on("POST", "api/v1/users/{}/reviews", c::postUserReview);
        // looks and pictures
        on("GET", "api/v1/users/{}/pictureGroups", a::pictureGroups);
        on("PUT", "api/v1/users/{}/pictureGroups/{}", a::setDefaultPictureGroup);
        on("DELETE", "api/v1/users/{}/pictureGroups/{}", a::deletePictureGroup);
        on("GET", "api/v1/users/{}/pictures", a::pictures);
        on("PUT", "api/v1/users/{}/pictures", a::savePictures);
        on("POST", "api/v1/users/{}/pictures/upload", a::uploadPicture);
        on("GET", "api/v1/model/pictureGroups", a::modelPictureGroups);
        on("GET", "api/v1/model/pictures", a::modelPictures);
        // user tags (Jewelfies)
        on("POST", "api/v1/users/{}/tags", a::createTag);
        on("GET", "api/v1/users/{}/tags", a::tags);
        on("GET", "api/v1/tags/{}", a::tag);
        on("DELETE", "api/v1/tags/{}", a::deleteTag);
        on("POST", "api/v1/tags/{}/picture/upload", a::uploadTagPicture);
        // sales sessions and offline sync of the sales app
        on("POST", "api/v1/users/{}/salesSessions/start", a::startSession);
        on("GET", "api/v1/users/{}/salesSessions", a::salesSessions);
        on("GET", "api/v1/users/{}/purchases", a::purchases);
        on("GET", "api/v1/salesSessions/{}", a::salesSession);
        on("PUT", "api/v1/salesSessions/{}", a::updateSession);
        on("POST", "api/v1/salesSessions/{}/end", a::endSession);
        on("POST", "api/v1/salesSessions/{}/finalize", a::finalizeSession);
        on("POST", "api/v1/salesSessions/{}/review", a::reviewSession);
        on("POST", "api/v1/users/{}/salesSession/offline", a::syncOfflineSession);
        on("POST", "api/v1/users/{}/carts/offline", a::syncOfflineCarts);
        on("POST", "api/v1/users/{}/actions/offline", a::syncOfflineActions);
        // web pages and images
        on("GET", "Account/ForgotPassword", p::forgotPassword);
        on("POST", "Account/ForgotPassword", p::forgotPassword);
        on("GET", "Home/ContactUs", p::contactUs);
        on("GET", "Pages/{}", p::page);
        on("GET", "Chromeless/Account/ConfirmPassword", p::checkout);
        on("POST", "Chromeless/Account/ConfirmPassword", p::checkout);
        on("GET", "Chromeless/Payment/newResponse", p::orderPlaced);
        on("GET", "Chromeless/Payment/cancel", p::checkoutCancelled);
        on("GET", "Chromeless", p::continueShopping);
        on("GET", "images/{}", p::image);
        on("GET", "uploads/{}", p::upload);
        on("GET", "{}/{}", p::product);
    }

    // ---- transport --------------------------------------------------------------------------

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        String mMethod;
        String[] mParts;
        boolean mChecksToken;
        Handler mHandler;

        /**
         * The {} segments of the path, or null when it doesn't fit. Literals ignore case, as the
         * app writes both tryCart and trycart.
         */
        List<String> match(List<String> segments) {
            if (segments.size() != mParts.length) {
                return null;
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < mParts.length; i++) {
                if (mParts[i].equals("{}")) {
                    params.add(segments.get(i));
                } else if (!mParts[i].equalsIgnoreCase(segments.get(i))) {
                    return null;
                }
            }
            return params;
        }
    }

    /**
     * A route that answers 401 when the call carries an access token that is unknown or expired.
     */
    private void on(String method, String path, Handler handler) {
        addRoute(method, path, handler, true);
    }

    private void open(String method, String path, Handler handler) {
        addRoute(method, path, handler, false);
    }

    private void addRoute(String method, String path, Handler handler, boolean checksToken) {
        Route route = new Route();
        route.mMethod = method;
        route.mParts = path.split("/");
        route.mChecksToken = checksToken;
        route.mHandler = handler;
        mRoutes.add(route);
    }

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            reply = dispatch(new Call(exchange));
        } catch (HttpError e) {
            reply = e.mReply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "ServerError", e.toString());
        }
        try {
            for (Map.Entry<String, String> header : reply.mHeaders.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.mType);
            exchange.sendResponseHeaders(reply.mStatus, reply.mBody.length == 0 ? -1 : reply.mBody.length);
            if (reply.mBody.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.mBody);
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            List<String> params = route.match(call.mSegments);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!route.mMethod.equals(call.mMethod)) {
                continue;
            }
            call.mParams = params;
            synchronized (this) {
                if (route.mChecksToken && call.token() != null) {
                    mAccounts.user(call);
                }
                return route.mHandler.handle(call);
            }
        }
        return pathKnown ? Reply.error(405, "MethodNotAllowed", call.mMethod + " is not served here")
                : Reply.error(404, "NotFound", "Nothing at /" + String.join("/", call.mSegments));
    }

    /**
     * One request: method, decoded path segments, query, body and authorization header.
     */
    static class Call {
        final String mMethod;
        final List<String> mSegments = new ArrayList<>();
        final Map<String, String> mQuery;
        final byte[] mBody;
        final String mAuthorization;
        List<String> mParams;

        Call(HttpExchange exchange) throws Exception {
            mMethod = exchange.getRequestMethod().toUpperCase();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    mSegments.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            mQuery = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                mBody = in.readAllBytes();
            }
            mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        String param(int index) {
            return mParams.get(index);
        }

        String query(String name) {
            return mQuery.get(name);
        }

        int queryInt(String name, int defaultValue) {
            String value = mQuery.get(name);
            try {
                return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw badRequest(name, name + " must be a whole number");
            }
        }

        String text() {
            return new String(mBody, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String text = text().trim();
            try {
                return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw badRequest(null, "The body is not JSON");
            }
        }

        JsonObject jsonObject() {
            JsonElement json = json();
            if (!json.isJsonObject()) {
                throw badRequest(null, "A JSON object is expected");
            }
            return json.getAsJsonObject();
        }

        /**
         * The token of "Authorization: accesstoken=...", or null.
         */
        String token() {
            if (mAuthorization == null || !mAuthorization.startsWith("accesstoken=")) {
                return null;
            }
            String token = mAuthorization.substring("accesstoken=".length()).trim();
            return token.isEmpty() ? null : token;
        }
    }

    static class Reply {
        int mStatus = 200;
        String mType = "application/json; charset=utf-8";
        byte[] mBody = new byte[0];
        final Map<String, String> mHeaders = new HashMap<>();

        static Reply json(JsonElement json) {
            Reply reply = new Reply();
            reply.mBody = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        /**
         * A String-typed endpoint's answer: one JSON value.
         */
        static Reply value(Object value) {
            if (value instanceof Boolean) {
                return json(new JsonPrimitive((Boolean) value));
            }
            return json(new JsonPrimitive(String.valueOf(value)));
        }

        /**
         * 200 with no body, which the app reads as a null result.
         */
        static Reply empty() {
            return new Reply();
        }

        static Reply html(String html) {
            Reply reply = new Reply();
            reply.mType = "text/html; charset=utf-8";
            reply.mBody = html.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply bytes(byte[] bytes, String type) {
            Reply reply = new Reply();
            reply.mType = type;
            reply.mBody = bytes;
            return reply;
        }

        static Reply redirect(String location) {
            Reply reply = new Reply();
            reply.mStatus = 303;
            reply.mHeaders.put("Location", location);
            return reply;
        }

        /**
         * An ErrorModel body: Code, Message and the field errors.
         */
        static Reply error(int status, String code, String message, JsonObject... fieldErrors) {
            JsonArray errors = new JsonArray();
            for (JsonObject fieldError : fieldErrors) {
                errors.add(fieldError);
            }
            Reply reply = json(obj("Code", code, "Message", message, "Errors", errors));
            reply.mStatus = status;
            return reply;
        }
    }

    static class HttpError extends RuntimeException {
        final Reply mReply;

        HttpError(Reply reply) {
            super(new String(reply.mBody, StandardCharsets.UTF_8));
            mReply = reply;
        }
    }

    static HttpError error(int status, String code, String message) {
        return new HttpError(Reply.error(status, code, message));
    }

    /**
     * 400 with an ErrorModel naming the field (the app shows field errors beside its inputs).
     */
    static HttpError badRequest(String field, String message) {
        if (field == null) {
            return new HttpError(Reply.error(400, "BadRequest", message));
        }
        return new HttpError(Reply.error(400, "BadRequest", message,
                obj("ErrorField", field, "ErrorMessage", message)));
    }

    static HttpError notFound(String what) {
        return error(404, "NotFound", what + " was not found");
    }

    // ---- JSON and data helpers --------------------------------------------------------------

    static final Gson GSON = new Gson();

    static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                if (!name.isEmpty()) {
                    form.put(name, value);
                }
            }
        }
        return form;
    }

    /**
     * A JSON object from name, value pairs; null values are left out.
     */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value != null) {
                object.add((String) namesAndValues[i], toJson(value));
            }
        }
        return object;
    }

    static JsonElement toJson(Object value) {
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object element : (List<?>) value) {
                array.add(toJson(element));
            }
            return array;
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static double num(JsonObject object, String name, double defaultValue) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? defaultValue : value.getAsDouble();
    }

    static boolean bool(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    /**
     * The value of the first member whose name is one of the given, ignoring case (request bodies
     * of models whose keys the server can't see).
     */
    static String anyStr(JsonObject object, String... names) {
        for (String name : names) {
            for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                if (member.getKey().equalsIgnoreCase(name) && member.getValue().isJsonPrimitive()) {
                    return member.getValue().getAsString();
                }
            }
        }
        return null;
    }

    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    list.add(element.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /**
     * A paged list as the app's Paged* models read it: TotalCount, PagingSettings, Items.
     */
    static JsonObject paged(List<? extends JsonElement> all, int skip, int take) {
        JsonArray items = new JsonArray();
        for (int i = Math.max(skip, 0); i < all.size() && i - skip < take; i++) {
            items.add(all.get(i));
        }
        return obj("TotalCount", all.size(), "PagingSettings", obj("Skip", skip, "Take", take), "Items", items);
    }

    static JsonObject paged(List<? extends JsonElement> all, Call call) {
        return paged(all, call.queryInt("skip", 0), call.queryInt("take", 10));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A data file of stubs/data, with {base} replaced by this server's https address.
     */
    JsonElement loadData(String name) {
        try (InputStream in = StubApiServer.class.getClassLoader().getResourceAsStream("stubdata/" + name)) {
            if (in == null) {
                throw new IllegalStateException("stubdata/" + name + " is not on the class path");
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", mHttpsUrl));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- certificate --------------------------------------------------------------------------

    /**
     * A key store holding a self-signed certificate for localhost, made by keytool once per JVM
     * (every class loader's server uses the same one, so the JVM trusts one certificate).
     */
    private static File makeCertificate() throws Exception {
        synchronized (System.class) {
            String path = System.getProperty(KEYSTORE_PROPERTY);
            if (path != null && new File(path).isFile()) {
                return new File(path);
            }
            File keyStoreFile = newCertificate();
            System.setProperty(KEYSTORE_PROPERTY, keyStoreFile.getPath());
            return keyStoreFile;
        }
    }

    /**
     * A new key store with a new self-signed certificate for localhost.
     */
    private static File newCertificate() throws Exception {
        File dir = Files.createTempDirectory("stubserver").toFile();
        File keyStoreFile = new File(dir, "localhost.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(Arrays.asList(keytool, "-genkeypair", "-alias", "localhost",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
        keyStoreFile.deleteOnExit();
        dir.deleteOnExit();
        return keyStoreFile;
    }

    private static KeyStore loadKeyStore(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    private static SSLContext serverContext(KeyStore keyStore) throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        return serverContext;
    }

    /**
     * Makes this JVM trust the certificate: the default socket factories (HttpsURLConnection,
     * Jsoup) and the default trust store (trust managers the app's code and OkHttp make).
     */
    private static void trustCertificate(KeyStore keyStore) throws Exception {
        synchronized (System.class) {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("localhost", keyStore.getCertificate("localhost"));
            File trustStoreFile = new File(new File(System.getProperty(KEYSTORE_PROPERTY)).getParentFile(), "trust.p12");
            if (!trustStoreFile.isFile()) {
                try (OutputStream out = new FileOutputStream(trustStoreFile)) {
                    trustStore.store(out, STORE_PASSWORD.toCharArray());
                }
                trustStoreFile.deleteOnExit();
            }
            System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustStore);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trustManagers.getTrustManagers(), null);
            SSLContext.setDefault(clientContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        }
    }
}
