/*
 * Drives the try-on screens through Robolectric as a user would. Helpers open home, sign a new
 * customer up when asked, open NewTryOnActivity from the home menu, reach My Looks and capture
 * looks on the camera screen. Each step takes the Intent a screen started with next or nextIntent,
 * then builds or fetches the next screen. TryOnManager, taken from UserDataManager, is read
 * directly to see which looks and pictures the server holds, refreshed with its forceRefresh calls
 * and polled with await, since the screens load asynchronously. Results of finished child screens
 * are handed back by hand with receiveResult, and parent screens are paused and resumed so they
 * reload.
 */
package com.calravik.jewelfie.tryon3;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.controller;
import static com.calravik.jewelfie.core.TestScreens.find;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.next;
import static com.calravik.jewelfie.core.TestScreens.nextIntent;
import static com.calravik.jewelfie.core.TestScreens.startHome;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static com.calravik.jewelfie.core.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.Capture.fragments.CreateNewLookDialogFragment;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.activities.CreateJewelfieActivity;
import com.calravik.jewelfie.jfuicommon.tryon.fragments.BaseDrawingFragment;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.tryon2.core.DrawingCoreView;
import com.calravik.jewelfie.jfuicommon.tryon2.core.TryOnView;
import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.tryon2.Capture.activities.CameraStartActivity;
import com.calravik.jewelfie.tryon2.activities.AddToBuyCartActivity;
import com.calravik.jewelfie.tryon2.activities.MyLooksActivity;
import com.calravik.jewelfie.tryon2.activities.TryCartTagsActivity;
import com.calravik.jewelfie.tryon3.activities.FullScreenTryOnViewActivity;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;
import com.calravik.jewelfie.ui.activities.AdjustPointActivity;
import com.calravik.jewelfie.ui.activities.DisplayTagActiviy;
import com.calravik.jewelfie.ui.activities.MainActivityNew;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.calravik.jewelfie.ui.fragments.HomeNavigationFragment;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Virtual try-on from the home screen's try-on button against the stand-in server: a look taken
 * with the camera (its shadow standing in for the device's), its points adjusted, the look retaken
 * and deleted, the default look, a model look wearing a try-cart item bought from the canvas, and
 * the Jewelfie saved from it, shared and bought.
 */
@RunWith(RobolectricTestRunner.class)
public class TryOnTest {

    @Before
    public void setUp() {
        // a device starts the Facebook SDK (the sign-in screen's button) from its content provider
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // the device's camera: one back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        // ShadowCamera reports camera 0 with this info, so the device has one camera, facing back.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // FEATURE_CAMERA and the granted CAMERA permission make checks for a camera and for the
        // permission both pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void capturedLookIsUploadedListedAdjustedRetakenAndDeleted() {
        // This test doesn't sign up, so the user stays a guest, which later keeps the Jewelfie
        // button from saving.
        ActivityController<NewTryOnActivity> tryOn = openTryOn(startHome());
        MyLooksActivity looks = openMyLooksFromEmptyTryOn(tryOn.get());

        // captureLook returns the camera screen once it has finished; its next started Intent is
        // for AdjustPointActivity, which is built and set up here.
        AdjustPointActivity adjust = Robolectric.buildActivity(AdjustPointActivity.class,
                nextIntent(captureLook(looks, "Party"), AdjustPointActivity.class)).setup().get();
        // Taken after capture, so it is the manager for the user now current.
        TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        RecyclerView list = looks.findViewById(R.id.user_pictures_group_recycler_view);
        // The adapter counts looks; it reaches 1 once the new look has been listed.
        await(() -> list.getAdapter().getItemCount() == 1);
        UserPictureGroup look = tryOnManager.getUserPictureGroups().get(0);
        assertEquals("Party", look.getName());
        // fetchUserPictures is polled until it returns a list instead of null.
        await(() -> tryOnManager.fetchUserPictures(look) != null);
        List<PictureAngle> angles = new ArrayList<>();
        for (UserPictureModel picture : tryOnManager.fetchUserPictures(look)) {
            angles.add(picture.getAngle());
        }
        // Four pictures, one for each angle takePictures shot.
        assertEquals(4, angles.size());
        assertTrue(angles.containsAll(Arrays.asList(PictureAngle.Front, PictureAngle.Left, PictureAngle.Right, PictureAngle.Hand)));

        // tilting the reference necklace moves the right neck point; the left one stays
        UserPictureModel front = picture(tryOnManager.fetchUserPictures(look), PictureAngle.Front);
        // Top offsets of both neck points before any change, kept to compare with the saved ones.
        double rightNeck = feature(front, Feature.RightNeck).getMarkerTopOffset();
        double leftNeck = feature(front, Feature.LeftNeck).getMarkerTopOffset();
        ViewFlipper flipper = adjust.findViewById(R.id.base_fragment_view_flipper);
        // The rotate buttons are used only once the flipper shows child 2.
        await(() -> flipper.getDisplayedChild() == 2);
        // a tilt the other way is undone by resetting the points to those detected
        for (int i = 0; i < 10; i++) {
            // Ten left tilts, then reset_points restores the detected points, so only the five
            // right tilts after it are saved.
            adjust.findViewById(R.id.necklace_rotate_left).performClick();
        }
        shadowOf(adjust).clickMenuItem(R.id.reset_points);
        idle();
        for (int i = 0; i < 5; i++) {
            adjust.findViewById(R.id.necklace_rotate_right).performClick();
        }
        shadowOf(adjust).clickMenuItem(R.id.save_points);
        // save_points finishes the screen, and RESULT_OK is checked once it does.
        await(adjust::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
        // A forced refresh makes the next check read the offsets the server now holds, not the
        // pictures already fetched.
        tryOnManager.forceRefreshUserPictures(look);
        await(() -> tryOnManager.fetchUserPictures(look) != null);
        UserPictureModel saved = picture(tryOnManager.fetchUserPictures(look), PictureAngle.Front);
        // Tilting right must raise the right neck point's top offset, while the left one stays
        // within 0.001.
        assertTrue(feature(saved, Feature.RightNeck).getMarkerTopOffset() > rightNeck);
        assertEquals(leftNeck, feature(saved, Feature.LeftNeck).getMarkerTopOffset(), 0.001);

        // the look is drawn on the try-on screen, where a guest can't save a Jewelfie
        tryOn.pause().resume();
        await(() -> tryOn.get().findViewById(R.id.create_jewelfie_image_view) != null);
        tryOn.get().findViewById(R.id.create_jewelfie_image_view).performClick();
        // A guest gets the cannot_create_jewelfie toast instead of the create screen.
        assertEquals(tryOn.get().getString(R.string.cannot_create_jewelfie), ShadowToast.getTextOfLatestToast());
        idle();
        // Nothing started after idling shows the click opened no screen.
        assertNull(shadowOf(tryOn.get()).peekNextStartedActivity());

        // retaken in My Looks, the look keeps its name and gets four new pictures
        List<String> taken = new ArrayList<>();
        // The old picture URLs are kept to show the retake replaced every picture.
        for (UserPictureModel picture : tryOnManager.fetchUserPictures(look)) {
            taken.add(picture.getPictureUrl());
        }
        // capture_view on the first row starts a retake of that look.
        list.getChildAt(0).findViewById(R.id.capture_view).performClick();
        CameraStartActivity retake = takePictures(next(looks, CameraStartActivity.class));
        await(retake::isFinishing);
        // The retake also opens AdjustPointActivity; its Intent is taken but the screen is not
        // built.
        nextIntent(retake, AdjustPointActivity.class);
        // Waits until the pictures are loaded again and there is still exactly one look.
        await(() -> tryOnManager.fetchUserPictures(look) != null && tryOnManager.getUserPictureGroups().size() == 1);
        assertEquals("Party", tryOnManager.getUserPictureGroups().get(0).getName());
        assertEquals(4, tryOnManager.fetchUserPictures(look).size());
        for (UserPictureModel picture : tryOnManager.fetchUserPictures(look)) {
            // Each new picture URL must differ from all the old ones.
            assertFalse(taken.contains(picture.getPictureUrl()));
        }

        // deleted, it is gone from the server; a guest may take a look again and try-on is empty
        list.getChildAt(0).findViewById(R.id.delete_view).performClick();
        // In this dialog Yes is the negative button, so the negative button is the one that
        // deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // take_picture shows on try-on once it has no look left.
        await(() -> tryOn.get().findViewById(R.id.take_picture) != null);
        // A forced refresh, awaited through getLookOperationStatus, checks against the server that
        // the look is gone.
        tryOnManager.forceRefreshUserPictureGroups();
        await(() -> tryOnManager.getLookOperationStatus() == TaskStatus.Completed);
        assertEquals(0, list.getAdapter().getItemCount());
        // With no look, createNewLookTv is visible again so a new one can be taken.
        assertEquals(View.VISIBLE, looks.findViewById(R.id.createNewLookTv).getVisibility());
    }

    @Test
    public void anotherLookCanBeMadeTheDefaultOneAndItsPointsAdjustedOnTheCanvas() {
        // signUp returns the controller of the new home, so try-on opens as a signed-in customer.
        ActivityController<NewTryOnActivity> tryOn = openTryOn(signUp(startHome()).get());
        MyLooksActivity looks = openMyLooksFromEmptyTryOn(tryOn.get());
        TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        RecyclerView list = looks.findViewById(R.id.user_pictures_group_recycler_view);
        // The Party look's adjust screen is left unbuilt; only its Intent is taken.
        nextIntent(captureLook(looks, "Party"), AdjustPointActivity.class);
        await(() -> list.getAdapter().getItemCount() == 1);
        // a new look becomes the default one
        nextIntent(captureLook(looks, "Office"), AdjustPointActivity.class);
        // The newest look, Office, becomes the default; the wait needs both the second row and
        // that default.
        await(() -> list.getAdapter().getItemCount() == 2 && "Office".equals(defaultLook(tryOnManager)));

        // The Party row is found by its index in getUserPictureGroups, taken to be the adapter's
        // row order.
        int party = "Party".equals(tryOnManager.getUserPictureGroups().get(0).getName()) ? 0 : 1;
        list.getChildAt(party).findViewById(R.id.new_looks_imageView).performClick();
        // Tapping new_looks_imageView makes Party the default, finishes My Looks and shows
        // default_picture_set_success.
        await(() -> "Party".equals(defaultLook(tryOnManager)));
        assertTrue(looks.isFinishing());
        assertEquals(looks.getString(R.string.default_picture_set_success), ShadowToast.getTextOfLatestToast());

        // Resumed so try-on draws the new default look.
        tryOn.pause().resume();
        UserPictureGroup partyLook = tryOnManager.getDefaultUserPictureGroup();
        await(() -> tryOnManager.fetchUserPictures(partyLook) != null);
        String partyFront = picture(tryOnManager.fetchUserPictures(partyLook), PictureAngle.Front).getPictureUrl();
        TryOnView canvas = tryOn.get().findViewById(R.id.try_on_view);
        // The first drawing info of the front view must show Party's front picture URL before any
        // item is tried.
        await(() -> canvas.mFrontDrawingCoreView != null
                && partyFront.equals(canvas.mFrontDrawingCoreView.getDrawingInfos().get(0).getDrawingInfo().getImageUrl()));

        // an item tried on it, the points adjusted on the canvas are saved
        pickTryCartItem(tryOn.get()).getChildAt(0).performClick();
        idle();
        // Two rounds check that a second save of adjusted points also succeeds.
        for (int save = 0; save < 2; save++) {
            // The toast is reset so the wait sees this round's toast and not the previous one.
            ShadowToast.reset();
            // share_jewelfie_image_view starts point adjustment here; the model-look test gets a
            // refusal from the same button.
            tryOn.get().findViewById(R.id.share_jewelfie_image_view).performClick();
            tryOn.get().findViewById(R.id.save_points_imageview).performClick();
            await(() -> "Points updated".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void modelLookWearsTryCartItemAndItsJewelfieIsListedSoldAndDeleted() throws Exception {
        ActivityController<MainActivityNew> home = signUp(startHome());
        ActivityController<NewTryOnActivity> tryOn = openTryOn(home.get());
        MyLooksActivity looks = openMyLooksFromEmptyTryOn(tryOn.get());
        ((ViewPager) looks.findViewById(R.id.mylooks_viewpager)).setCurrentItem(1);
        // Page 1 of the My Looks pager holds the model looks; idling lets it lay out its rows.
        idle();
        RecyclerView models = looks.findViewById(R.id.model_pictures_group_recycler_view);
        await(() -> models.getChildCount() > 0);
        // Choosing a model look finishes My Looks straight away.
        models.getChildAt(0).findViewById(R.id.new_looks_imageView).performClick();
        assertTrue(looks.isFinishing());
        tryOn.pause().resume();
        NewTryOnActivity screen = tryOn.get();
        // The loading view being gone means the model look has been drawn.
        await(() -> screen.findViewById(R.id.try_on_drawing_fragment_loading_view) != null
                && screen.findViewById(R.id.try_on_drawing_fragment_loading_view).getVisibility() == View.GONE);

        RecyclerView strip = pickTryCartItem(screen);

        // the item tapped is drawn on the look, on the angle its jewellery goes on
        strip.getChildAt(0).performClick();
        idle();
        // getSelectedCatalogItems holds the items currently worn on the look.
        CatalogItem tried = screen.getSelectedCatalogItems().get(0);
        TryOnView canvas = screen.findViewById(R.id.try_on_view);
        DrawingCoreView shown = canvas.getCurrentShownDrawingCoreView();
        // Drawing info 0 is the look's picture and 1 the worn item, whose mIdentifier holds the
        // catalog item id.
        DrawingInfo worn = shown.getDrawingInfos().get(1).getDrawingInfo();
        assertEquals(tried.getCatalogItemId(), worn.mIdentifier);
        // where the look's points put it lies on the look's picture
        Bitmap look = ((BitmapDrawable) find(shown.getDrawingInfos().get(0), ImageView.class).getDrawable()).getBitmap();
        // Both primary marker offsets must fall below the bitmap's width and height.
        assertTrue(worn.userPrimaryMarkerLeftOffset < look.getWidth() && worn.userPrimaryMarkerTopOffset < look.getHeight());

        // tapped again it is off the look; tried again, the clear action takes it off; a tap brings it back
        strip.getChildAt(0).performClick();
        idle();
        // Tapping again removes the item, leaving only the look's drawing.
        assertEquals(1, shown.getDrawingInfos().size());
        strip.getChildAt(0).performClick();
        idle();
        screen.findViewById(R.id.clear_try_on_view_image_view).performClick();
        // The clear action also leaves only the look's drawing.
        assertEquals(1, shown.getDrawingInfos().size());
        strip.getChildAt(0).performClick();
        idle();
        // After a third tap the selection is exactly the one item again, with no duplicate.
        assertEquals(Arrays.asList(tried), screen.getSelectedCatalogItems());

        // the items on the look are listed to buy; the one confirmed is in the buy cart
        screen.findViewById(R.id.buy_items_image_view).performClick();
        // a rotation keeps them listed
        ActivityController<AddToBuyCartActivity> buyScreen = controller(next(screen, AddToBuyCartActivity.class));
        // recreate rebuilds the activity as on a rotation; the listed items must survive it.
        buyScreen.recreate();
        AddToBuyCartActivity buy = buyScreen.get();
        RecyclerView review = buy.findViewById(R.id.recycler_view_tag_items);
        // texts collects the itemName text of each review row; only the tried item is listed.
        assertEquals(Arrays.asList(tried.getCatalogItemName()), texts(review, R.id.itemName));
        // The row is selected first, then add_button confirms it.
        review.getChildAt(0).performClick();
        buy.findViewById(R.id.add_button).performClick();
        await(buy::isFinishing);
        // The buy cart's display dataset is polled until it contains the tried item, compared with
        // equals.
        await(() -> UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getDisplayDataset().contains(tried));

        // expanded, each angle of the look is a page
        TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        // The number of pictures in the default model look is what both the expanded pager and the
        // saved Jewelfie must show.
        int lookPictures = tryOnManager.fetchModelLookInfo(tryOnManager.getDefaultModelLook()).size();
        screen.findViewById(R.id.expand_try_on_view_image_view).performClick();
        FullScreenTryOnViewActivity expanded = next(screen, FullScreenTryOnViewActivity.class);
        assertEquals(lookPictures, ((ViewPager) expanded.findViewById(R.id.full_screen_try_on_view_pager)).getAdapter().getCount());
        expanded.finish();
        // The finished screen's result is passed back to try-on by hand.
        shadowOf(screen).receiveResult(new Intent(screen, FullScreenTryOnViewActivity.class), shadowOf(expanded).getResultCode(), null);

        // a model look's points can't be adjusted
        screen.findViewById(R.id.share_jewelfie_image_view).performClick();
        // A model look refuses point adjustment with this toast.
        assertEquals("Cannot perform Adjust Points for Model Look", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.create_jewelfie_image_view).performClick();
        // a rotation keeps the look's pictures to save
        ActivityController<CreateJewelfieActivity> createScreen = controller(next(screen, CreateJewelfieActivity.class));
        // Recreated before saving, to check the look's images survive a rotation.
        createScreen.recreate();
        CreateJewelfieActivity create = createScreen.get();
        // The front image is expected in the app's files as FRONT_JEWELFIE_IMAGE.jpg.
        assertTrue(create.getFileStreamPath(BaseDrawingFragment.CoreImageName.FRONT_JEWELFIE_IMAGE + ".jpg").exists());
        ((TextView) create.findViewById(R.id.jewelfie_name)).setText("Wedding");
        create.findViewById(R.id.save_Text_view).performClick();
        // Saving shows the status dialog fragment; its positive button is pressed next.
        await(() -> create.getSupportFragmentManager().findFragmentByTag("status_dialog_fragment") != null);

        // once its status is read, leaving try-on shows My Jewelfies, which lists it; its items go
        // to the buy cart; it is deleted
        ((AlertDialog) ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("status_dialog_fragment"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the positive button finishes the create screen.
        assertTrue(create.isFinishing());
        // Results go up two levels: from create to try-on, then, once try-on is destroyed, from
        // try-on to home.
        shadowOf(screen).receiveResult(new Intent(screen, CreateJewelfieActivity.class), shadowOf(create).getResultCode(), null);
        tryOn.pause().stop().destroy();
        shadowOf(home.get()).receiveResult(new Intent(home.get(), NewTryOnActivity.class), shadowOf(screen).getResultCode(), null);
        // Home shows My Jewelfies and waits for exactly one row.
        await(() -> home.get().findViewById(R.id.recycler_view_mytags) != null
                && ((RecyclerView) home.get().findViewById(R.id.recycler_view_mytags)).getChildCount() == 1);
        RecyclerView jewelfies = home.get().findViewById(R.id.recycler_view_mytags);
        assertEquals("Wedding", ((TextView) jewelfies.getChildAt(0).findViewById(R.id.itemNameSmall)).getText().toString());
        jewelfies.getChildAt(0).performClick();
        // The detail screen is built from the Intent home started for the tapped row.
        Intent jewelfieIntent = nextIntent(home.get(), DisplayTagActiviy.class);
        DisplayTagActiviy jewelfie = Robolectric.buildActivity(DisplayTagActiviy.class, jewelfieIntent).setup().get();
        // one picture for each angle of the look
        assertEquals(lookPictures, ((ViewPager) jewelfie.findViewById(R.id.imagesViewPager)).getAdapter().getCount());

        // its picture is shared as a file of the app's provider
        jewelfie.findViewById(R.id.tag_fab_action_share).performClick();
        // The share screen may start later, so the started Intent is waited for.
        await(() -> shadowOf(jewelfie).peekNextStartedActivity() != null);
        Intent share = shadowOf(jewelfie).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM Uri's scheme and authority must name the app's share image provider.
        assertEquals("content://com.mobile.srijain.shareImageProvider", shared.getScheme() + "://" + shared.getAuthority());
        // Decoding the stream through the content resolver shows the shared Uri opens to an image.
        assertNotNull(BitmapFactory.decodeStream(jewelfie.getContentResolver().openInputStream(shared)));

        // its items go to the buy cart again
        jewelfie.findViewById(R.id.tag_fab_action_addToCart).performClick();
        // The toast starts with the number of items added, 1 here.
        await(() -> ("1 " + jewelfie.getString(R.string.items_added_to_buycart)).equals(ShadowToast.getTextOfLatestToast()));

        jewelfie.findViewById(R.id.tag_fab_action_delete).performClick();
        await(jewelfie::isFinishing);
        // After the delete, home gets the detail screen's result and then reloads on resume.
        shadowOf(home.get()).receiveResult(jewelfieIntent, shadowOf(jewelfie).getResultCode(), null);
        home.pause().resume();
        // The empty_tags_msg text appearing in home's flipper shows the Jewelfie is gone.
        await(() -> texts(home.get().findViewById(R.id.base_fragment_view_flipper)).contains(home.get().getString(R.string.empty_tags_msg)));
    }

    /**
     * Picks an item from a try-cart collection; the try cart strip, where it comes in.
     */
    private static RecyclerView pickTryCartItem(NewTryOnActivity screen) {
        // Opens the try-cart picker from the try-on screen.
        screen.findViewById(R.id.add_to_try_cart_image_button).performClick();
        TryCartTagsActivity tags = next(screen, TryCartTagsActivity.class);
        RecyclerView collections = tags.findViewById(R.id.try_cart_tags_vertical_scroll_container);
        // Waits for a first collection with more than one item, so its first row exists to tap.
        await(() -> collections.getChildCount() > 0 && ((RecyclerView) collections.getChildAt(0)
                .findViewById(R.id.try_cart_tags_horizontal_recycler_view)).getAdapter().getItemCount() > 1);
        RecyclerView collection = collections.getChildAt(0).findViewById(R.id.try_cart_tags_horizontal_recycler_view);
        idle();
        // picked and put back, nothing is added and the screen stays
        collection.getChildAt(0).performClick();
        idle();
        collection.getChildAt(0).performClick();
        idle();
        tags.findViewById(R.id.add_to_try_cart_text_view).performClick();
        // Adding with nothing selected shows select_items_to_add_to_try_cart and keeps the picker
        // open.
        assertEquals(tags.getString(R.string.select_items_to_add_to_try_cart), ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());
        // Selected once more and added, so the picker finishes and the strip fills.
        collection.getChildAt(0).performClick();
        tags.findViewById(R.id.add_to_try_cart_text_view).performClick();
        await(tags::isFinishing);
        RecyclerView strip = screen.findViewById(R.id.try_cart_items_recycler_view);
        await(() -> strip.getChildCount() > 0);
        return strip;
    }

    /**
     * Signs a new customer up from the drawer's sign-in entry; the home screen it opens.
     */
    private ActivityController<MainActivityNew> signUp(MainActivityNew home) {
        // The navigation fragment is found by its tag, and the Login/SignUp entry is passed to
        // onDrawerOptionClicked directly instead of opening the drawer.
        HomeNavigationFragment navigation = (HomeNavigationFragment) home.getSupportFragmentManager().findFragmentByTag("home_navigation_fragment");
        navigation.onDrawerOptionClicked(new NavigationDrawerSectionItem("Login/SignUp", 0, true, NavigationDrawerSectionItem.Item_Type.ITEM));
        UserAuthenticationActivity auth = next(home, UserAuthenticationActivity.class);
        auth.findViewById(R.id.signUpTextView).performClick();
        idle();
        View form = auth.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        type(form, R.id.firstNameEditText, "Ann");
        type(form, R.id.lastNameEditText, "Lee");
        // The first 8 characters of a random UUID keep the email new on each run.
        type(form, R.id.emailAddressEditText, "ann" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        type(form, R.id.passwordEditText, "secret1");
        form.findViewById(R.id.signUpTextView).performClick();
        // The signed-in home is built from the Intent the sign-in screen started after sign-up.
        ActivityController<MainActivityNew> signedIn = Robolectric.buildActivity(MainActivityNew.class, nextIntent(auth, MainActivityNew.class)).setup();
        idle();
        return signedIn;
    }

    private ActivityController<NewTryOnActivity> openTryOn(MainActivityNew home) {
        // The try_cart menu item of home starts NewTryOnActivity.
        shadowOf(home).clickMenuItem(R.id.try_cart);
        return Robolectric.buildActivity(NewTryOnActivity.class, nextIntent(home, NewTryOnActivity.class)).setup();
    }

    /**
     * Without a look the try-on screen leads to My Looks.
     */
    private MyLooksActivity openMyLooksFromEmptyTryOn(NewTryOnActivity tryOn) {
        // Waits for take_picture, which leads to My Looks.
        await(() -> tryOn.findViewById(R.id.take_picture) != null);
        tryOn.findViewById(R.id.take_picture).performClick();
        return next(tryOn, MyLooksActivity.class);
    }

    /**
     * Takes the four pictures of a new look from My Looks and names it; the camera screen, which
     * has opened the adjust points screen.
     */
    private CameraStartActivity captureLook(MyLooksActivity looks, String name) {
        View createLook = looks.findViewById(R.id.createNewLookTv);
        // The create button is tapped only once it is visible.
        await(() -> createLook.getVisibility() == View.VISIBLE);
        createLook.performClick();
        CameraStartActivity camera = takePictures(next(looks, CameraStartActivity.class));
        // After the fourth picture the camera screen shows the dialog fragment tagged
        // create_look_dialog to name the look.
        CreateNewLookDialogFragment naming = (CreateNewLookDialogFragment) camera.getSupportFragmentManager().findFragmentByTag("create_look_dialog");
        AlertDialog dialog = (AlertDialog) naming.getDialog();
        ((TextView) dialog.findViewById(R.id.new_look_name_edit_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The camera screen finishes once the named look is accepted.
        await(camera::isFinishing);
        return camera;
    }

    /**
     * Takes the Front, Left, Right and Hand pictures of a look on the camera screen.
     */
    private static CameraStartActivity takePictures(CameraStartActivity camera) {
        await(() -> camera.findViewById(R.id.capture_image_button) != null);
        TextView instruction = camera.findViewById(R.id.capture_instruction_text_view);
        // The angles must be announced in this order; an instruction text for another angle fails
        // the assertion before any capture.
        for (PictureAngle angle : new PictureAngle[]{PictureAngle.Front, PictureAngle.Left, PictureAngle.Right, PictureAngle.Hand}) {
            assertEquals(camera.getString(R.string.capture_angle_instruction, angle.toString()), instruction.getText().toString());
            camera.findViewById(R.id.capture_image_button).performClick();
            // Idled after each capture so the screen moves on to the next angle's instruction.
            idle();
        }
        return camera;
    }

    private static String defaultLook(TryOnManager tryOnManager) {
        UserPictureGroup look = tryOnManager.getDefaultUserPictureGroup();
        // Null when no look is the default.
        return look == null ? null : look.getName();
    }

    private static UserPictureModel picture(List<UserPictureModel> pictures, PictureAngle angle) {
        for (UserPictureModel picture : pictures) {
            if (picture.getAngle() == angle) {
                return picture;
            }
        }
        // Null when no picture has the angle; callers then fail on the null.
        return null;
    }

    private static UserPictureFeatureModel feature(UserPictureModel picture, Feature type) {
        for (UserPictureFeatureModel feature : picture.getFeatures()) {
            if (feature.getType() == type) {
                return feature;
            }
        }
        // Null when the picture has no feature of that type.
        return null;
    }
}
