/*
 * Provides a base screen for fragments, with three states held in a ViewFlipper: loading, message
 * and content. Subclasses supply the content view, a title and task cancellation. Each instance
 * registers two local broadcast receivers in onCreate and unregisters them in onDestroy. One
 * cancels running work, and the other passes authentication failures to the library delegate. When
 * the host activity implements IFloatingActionCallBackListener, onResume uses it to show or hide
 * the floating action button and set the toolbar title.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.exception.ErrorHandler;
import com.calravik.jewelfie.jfnetworklib.exception.JewelfieException;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.activities.BaseActivity;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.jewelfiesnackbar.JewelFieSnackBar;

public abstract class BaseFragment extends Fragment {
    /**
     * Compared by reference in sendScreenAnalytics, so only this exact constant, returned from
     * getDrawerTitle, selects the class-name fallback.
     */
    public static final String INVALIDATE_DRAWER_ITEM_SELECTION = "invalid drawer item";
    private BroadcastReceiver mUnAuthCleanUpBroadcastReceiver;
    private ViewFlipper mViewFlipper;
    /**
     * Set by subclasses. showOfflineSnackWithMessage acts only when it is the cache response mode.
     */
    protected IDataResponseListener.DataResponseMode dataResponseMode;
    private IFloatingActionCallBackListener mCallbackListener;
    private boolean mShouldOverrideTitle = true;

    /**
     * Runs cancelRunningTasks only when the received action equals the un-auth action string.
     */
    public BroadcastReceiver mCancelRunningTasksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(getResources().getString(R.string.un_auth_intent_action))) {
                cancelRunningTasks();
            }
        }
    };

    public interface IFloatingActionCallBackListener {
        public void showFloatingAction();
        public void hideFloatingAction();
        public void setToolbarTitle(String title);
    }

    /**
     * Ordinals double as child indexes in the flipper: 0 loading, 1 message, 2 content. The
     * layout's child order must stay in step with this enum.
     */
    public enum VIEW_MODES {
        LOADING_VIEW , EMPTY_VIEW , CONTENT_VIEW;

    }

    protected JewelFieSnackBar mJewelFieSnackBar;
    /**
     * Set once an offline snack has been shown; nothing in this class resets it, so the snack
     * shows at most once until a subclass clears the flag.
     */
    protected boolean isOfflineViewShown = false;
    private static int SNACK_DEFAULT_DURATION = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so getDrawerTitle must work before any view exists.
        sendScreenAnalytics();
        IntentFilter intentFilter = new IntentFilter();
        // The filter's action is the text form of the number 401.
        intentFilter.addAction(String.valueOf(401));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCancelRunningTasksReceiver, intentFilter);
        // A refused token renewal ends the session; a visible screen hands it to the app.
        mUnAuthCleanUpBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAuthenticationFailure();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUnAuthCleanUpBroadcastReceiver,
                new IntentFilter(getString(R.string.un_auth_intent_action)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Subclasses don't inflate their own root; their content goes into the flipper's third
        // child in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_base , container , false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewFlipper = (ViewFlipper)view.findViewById(R.id.base_fragment_view_flipper);
        // Tints the loading spinner with the theme's primary colour when the bar has an
        // indeterminate drawable.
        if (((ProgressBar) mViewFlipper.getChildAt(0).findViewById(R.id.loading_view)).getIndeterminateDrawable() != null) {
            ((ProgressBar) mViewFlipper.getChildAt(0).findViewById(R.id.loading_view)).getIndeterminateDrawable().setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        }

        FrameLayout contentContainer = (FrameLayout)mViewFlipper.getChildAt(2);
        // Inflated with no parent, so the layout params come from being added to the frame
        // container.
        View contentView = getContentView(LayoutInflater.from(getActivity()) , null);
        if (contentView != null) {
            contentContainer.addView(contentView);
        }
        // Starts on the content view; subclasses switch to loading or message through showView and
        // showMessage.
        mViewFlipper.setDisplayedChild(VIEW_MODES.CONTENT_VIEW.ordinal());
    }

    public void setmShouldOverrideTitle(boolean mShouldOverrideTitle) {
        this.mShouldOverrideTitle = mShouldOverrideTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a host listener, neither the FAB nor the title is touched on resume.
        if (mCallbackListener != null) {
            if (shouldShowFAB()) {
                mCallbackListener.showFloatingAction();
            } else {
                mCallbackListener.hideFloatingAction();
            }
            if (mShouldOverrideTitle) {
                // getTitle returns null by default, so subclasses that don't override it pass a
                // null title unless they turn overriding off.
                mCallbackListener.setToolbarTitle(getTitle());
            }
        }
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void cancelRunningTasks();

    public boolean shouldGoBack(){
        return true;
    }

    protected boolean shouldShowFAB() {
        return true;
    }

    protected String getTitle() {
        return null;
    };

    protected void setToolbarTitle(String title) {
        if (mCallbackListener != null) {
            mCallbackListener.setToolbarTitle(title);
        }
    }

    /**
     * Returns true only when the flipper exists and was showing a different child. It returns
     * false before onViewCreated or when the view is already shown.
     */
    protected boolean showView(VIEW_MODES viewMode){
        boolean viewChanged = false;
        if (mViewFlipper != null){
            if (mViewFlipper.getDisplayedChild() != viewMode.ordinal()){
                mViewFlipper.setDisplayedChild(viewMode.ordinal());
                viewChanged = true;
            }
        }
        return viewChanged;
    }

    protected boolean showMessage(String dispMsg , int msgIcon , View.OnClickListener clickListener){
        return showMessage(dispMsg, msgIcon, clickListener, R.drawable.ic_menu_retry);
    }

    /**
     * Fills the message child (index 1) and switches to it. A null listener hides the retry
     * button, and a non-null one shows it with the given icon. The go-shopping text is always
     * hidden here.
     */
    protected boolean showMessage(String dispMsg , int msgIcon , View.OnClickListener clickListener, int actionBtnImage){
        boolean viewChanged = false;
        if (mViewFlipper != null){
            RelativeLayout errorLayout = (RelativeLayout) mViewFlipper.getChildAt(1);
            ((ImageView) errorLayout.findViewById(R.id.error_image)).setImageResource(msgIcon);
            ((TextView) errorLayout.findViewById(R.id.error_text)).setText(dispMsg);
            ImageButton retryButton = (ImageButton) errorLayout.findViewById(R.id.refreshIcon);
            // The icon is loaded through the library's own context resources, so actionBtnImage
            // must be a resource of that context.
            retryButton.setImageDrawable(JFUICommonLibManager.getInstance().getmListener().getLibContext().getResources().getDrawable(actionBtnImage));
            ((TextView) errorLayout.findViewById(R.id.goShopping)).setVisibility(View.GONE);
            if (clickListener == null) {
                retryButton.setVisibility(View.GONE);
            } else {
                retryButton.setOnClickListener(clickListener);
                retryButton.setVisibility(View.VISIBLE);
            }
            mViewFlipper.setDisplayedChild(1);
            viewChanged = true;
        }
        return viewChanged;
    }

    /**
     * Variant with a secondary message line and no retry button; goShopping decides whether the
     * go-shopping text shows.
     */
    protected boolean showMessage(String dispMsg , String dispMessage, int msgIcon , boolean goShopping){
        boolean viewChanged = false;
        if (mViewFlipper != null){
            RelativeLayout errorLayout = (RelativeLayout) mViewFlipper.getChildAt(1);
            ((ImageView) errorLayout.findViewById(R.id.error_image)).setImageResource(msgIcon);
            ((TextView) errorLayout.findViewById(R.id.error_text)).setText(dispMsg);
            TextView displayMsgTextView = (TextView) errorLayout.findViewById(R.id.display_msg);
            TextView goShoppingMsg = (TextView) errorLayout.findViewById(R.id.goShopping);
            errorLayout.findViewById(R.id.refreshIcon).setVisibility(View.GONE);
            goShoppingMsg.setVisibility(goShopping ? View.VISIBLE : View.GONE);
            displayMsgTextView.setText(dispMessage);
            mViewFlipper.setDisplayedChild(1);
            viewChanged = true;
        }
        return viewChanged;
    }


    public void setupToolBar(){
        if (getActivity() instanceof BaseActivity){
            ((BaseActivity) getActivity()).showToolBarWithTitle(getTitle());
        }
    }

    protected void showMessage(String dispMsg){
        showMessage(dispMsg , R.drawable.sad_cloud , null);
    }

    protected void showMessage(String dispMsg , View.OnClickListener clickListener){
        showMessage(dispMsg , R.drawable.sad_cloud , clickListener);
    }

    /**
     * Does nothing here; subclasses override it to react to API errors.
     */
    protected void handleError(ApiException apiException) {

    }

    /**
     * Lets ErrorHandler act on the error first, then shows the network layer's message for it with
     * the sad-cloud icon and the given retry listener.
     */
    protected void handleError(JewelfieException jewelFieException , View.OnClickListener clickListener){
        ErrorHandler.handleError(getActivity() , jewelFieException);
        String statusMessage = NetworkUtils.getErrorMessage(jewelFieException);
        showMessage(statusMessage, clickListener);
    }


    public abstract String getDrawerTitle();

    /**
     * A child fragment uses its parent's activity, falling back to its own when it has no parent.
     */
    public FragmentActivity getCurrentActivity(){
        FragmentActivity activity;
        if (getParentFragment() != null){
            activity = getParentFragment().getActivity();
        }
        else {
            activity = getActivity();
        }
        return activity;
    }

    protected void showOfflineSnackWithMessage(String message) {
        // Shows only when the fragment is user-visible, the data came from cache, and no offline
        // snack has been shown yet.
        if (getUserVisibleHint() && dataResponseMode == IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE && !isOfflineViewShown) {
            if (mJewelFieSnackBar != null) {
                mJewelFieSnackBar.hide();
            }
            FragmentActivity activity = getCurrentActivity();
            // The snack is anchored to the flipper found through the activity's view tree, not
            // this fragment's own view.
            mJewelFieSnackBar = new JewelFieSnackBar.Builder(activity, activity.findViewById(R.id.base_fragment_view_flipper))
                    .withSnackMessage(message)
                    .withSnackIconId(android.R.drawable.stat_notify_error)
                    .withBackgroundColorId(android.R.color.holo_red_dark)
                    .withTextColorId(android.R.color.white)
                    .withDuration(SNACK_DEFAULT_DURATION)
                    .shouldHideOnTouch(true)
                    .show();
            isOfflineViewShown = true;
        }
    }

    protected void hideSnackIfVisible() {
        if (mJewelFieSnackBar != null) {
            mJewelFieSnackBar.hide();
        }
    }

    /**
     * A failure while the fragment is detached or hidden is ignored, so only a visible screen
     * hands the failure on.
     */
    protected void onAuthenticationFailure() {
        if (getActivity() != null && isVisible()) {
            JFUICommonLibManager.getInstance().getmListener().getLibDelegate().handleAuthenticationFailure();
        }
    }

    /**
     * True only for a non-null exception with HTTP status 401 while the fragment is visible.
     */
    protected boolean isValidAuthenticationFailure(ApiException apiException) {
        return apiException != null && apiException.getHttpStatusCode() == 401 &&  isVisible();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity is still set in onDestroy because detaching comes later. The fields are
        // nulled after unregistering.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUnAuthCleanUpBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCancelRunningTasksReceiver);
        mUnAuthCleanUpBroadcastReceiver=null;
        mCancelRunningTasksReceiver=null;
    }


    protected void sendScreenAnalytics(){
        // Only top-level fragments get a screen title. It is the trimmed drawer title when that is
        // non-blank and not the invalid-selection constant, otherwise the class's simple name.
        if(getParentFragment()==null) {
            String screen_title = "";
            if (getDrawerTitle() != null && !getDrawerTitle().trim().isEmpty() && getDrawerTitle() != INVALIDATE_DRAWER_ITEM_SELECTION) {
                screen_title = getDrawerTitle().trim();
            } else {
                screen_title = this.getClass().getSimpleName();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IFloatingActionCallBackListener) {
            mCallbackListener = (IFloatingActionCallBackListener) context;
        }
    }
}
