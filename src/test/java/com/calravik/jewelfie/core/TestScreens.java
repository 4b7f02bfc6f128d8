package com.calravik.jewelfie.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.APIConfiguration;
import com.calravik.jewelfie.jfnetworklib.model.DeviceModel;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.ui.activities.MainActivityNew;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mobile.srijain.SplashPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Helpers the tests share: running the main looper while the app's requests run on their own
 * threads, the texts a screen shows, typing into its fields, following it to the next screen and
 * the stand-in server's data; for the repository tests, the network library set up against the
 * stand-in server and a listener that keeps the answer.
 */
public final class TestScreens {

    private static final Map<FragmentActivity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private TestScreens() {
    }

    /**
     * Runs the main looper (and its clock, which Picasso's batching waits on) while the app's
     * requests run on their own threads, until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the listener has its answer.
     */
    public static <T> Listener<T> await(Listener<T> listener) {
        await(() -> listener.mDone);
        return listener;
    }

    /**
     * Runs the main looper's tasks that are due.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Texts of the visible TextViews under the view.
     */
    public static List<String> texts(View view) {
        return texts(view, 0);
    }

    /**
     * Texts of the visible TextViews under the view, or only of those with the given id.
     */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /**
     * The first view of the type under the view, the view itself included.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types the text into the form field (an AuthEditTextField) with the id.
     */
    public static void type(FragmentActivity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    public static void type(View parent, int id, String text) {
        type(parent.findViewById(id), text);
    }

    public static void type(View field, String text) {
        ((AuthEditTextField) field).getEditText().setText(text);
    }

    /**
     * Splash, guest sign-in, then the home screen the splash opens.
     */
    public static MainActivityNew startHome() {
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        return next(splash, MainActivityNew.class);
    }

    /**
     * Turns the home screen's drawer to the user's options (the gear) and taps the row with the
     * title; first waits for the categories, on whose arrival the drawer turns back to them.
     */
    public static void chooseDrawerOption(MainActivityNew home, String title) {
        RecyclerView categories = home.findViewById(R.id.category_recycler_view);
        await(() -> categories.getAdapter().getItemCount() > 0);
        home.findViewById(R.id.user_space).performClick();
        idle();
        ListView drawer = home.findViewById(R.id.navigationListView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavigationDrawerSectionItem && ((NavigationDrawerSectionItem) item).getTitle().equals(title)) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /**
     * Waits for the activity to start the next screen, which must be of the type.
     */
    public static Intent nextIntent(FragmentActivity from, Class<?> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Waits for the activity to start the next screen and builds that screen.
     */
    public static <T extends FragmentActivity> T next(FragmentActivity from, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, nextIntent(from, type)).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * What drives a screen that next built, to pause, rotate or restore it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends FragmentActivity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) CONTROLLERS.get(activity);
    }

    /**
     * A data file the stand-in server serves from.
     */
    public static JsonElement data(String name) {
        return JsonParser.parseReader(new InputStreamReader(TestScreens.class.getClassLoader()
                .getResourceAsStream("stubdata/" + name), StandardCharsets.UTF_8));
    }

    /**
     * Points the network library at the stand-in server; it signs its requests with the user the
     * test holds, and keeps a renewed token in it.
     */
    public static void initialiseNetworkLib(Supplier<User> user) {
        // a plain application: its broadcasts must not reach the screens an earlier test left
        TestJewelFieApp.clearStatic(LocalBroadcastManager.class, "mInstance");
        JFNetworkLibManager.getInstance().initialiseJFNetworkLib(RuntimeEnvironment.getApplication(),
                StubApiServer.getInstance().getBaseUrl(), new JFNetworkLibManager.JFNetworkLibDataSource() {
                    public User getAppUser() { return user.get(); }
                    public Tenant getTenant() { return null; }
                    public AppWorkingMode getAppWorkingMode() { return AppWorkingMode.AppWorkingModeOnline; }
                    public DeviceModel getDeviceModel() { return null; }
                    public HashMap<ApiConfigType, APIConfiguration> getExtraConfig() { return null; }
                    public void updateUser(LoginAuthenticatedResponse response) { user.get().setAccessToken(response.getAccessToken()); }
                    public User getContextUser() { return null; }
                });
    }

    /**
     * Signs a guest in through the library; the user holds its tokens.
     */
    public static User guestUser() {
        Listener<LoginAuthenticatedResponse> guest = new Listener<>();
        AuthenticationRepository.authenticateAnonymousUser(guest, ReqPriority.HIGH);
        LoginAuthenticatedResponse response = await(guest).result();
        User user = new User();
        user.setAccessToken(response.getAccessToken());
        user.setmRefreshToken(response.getRefreshToken());
        return user;
    }

    /**
     * Keeps a request's answer: its result and mode, or its error.
     */
    public static class Listener<T> implements HttpsApiResponseListener<T> {
        public boolean mDone;
        public T mResult;
        public DataResponseMode mMode;
        public ApiException mError;

        @Override
        public void onSuccess(T responseObject, DataResponseMode responseMode) {
            mResult = responseObject;
            mMode = responseMode;
            mDone = true;
        }

        @Override
        public void onError(ApiException ex) {
            mError = ex;
            mDone = true;
        }

        @Override
        public boolean shouldTrustCertificate(X509Certificate[] chain, HttpsApiAsyncTask.UserTrustHandler userTrustHandler) {
            return false;
        }

        public T result() {
            assertNull(mError == null ? null : mError.getHttpStatusCode() + " " + mError.getMessage(), mError);
            return mResult;
        }
    }
}
