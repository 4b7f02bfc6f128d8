/*
 * Shows up to four try-on images (front, right, left and hand) read from the app's private files,
 * lets the user name the look, and saves it as a tag. onCreate reads the intent extras, binds the
 * views and loads the images, and onResume fades the four containers in one after another. A save
 * tap checks the name and the catalog items, then starts createTag; onSuccess hands the new tag to
 * an UploadTagsManager that uploads the image files. onTagUploadComplete stores the result and
 * shows the status dialog at once if the screen is resumed, otherwise onResume shows it later.
 * Dismissing that dialog finishes with RESULT_OK, and onDestroy then deletes the image files.
 */
package com.calravik.jewelfie.jfuicommon.tryon.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserTagModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserTagsRepository;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.activities.BaseActivity;
import com.calravik.jewelfie.jfuicommon.tryon.fragments.BaseDrawingFragment;
import com.calravik.jewelfie.jfuicommon.tryon.fragments.StatusDialogFragment;
import com.calravik.jewelfie.jfuicommon.tryon.helper.UploadTagsManager;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.jfuicommon.views.ValidationEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the response listener for the createTag call, the completion listener for the image
 * upload and the dismiss listener for the status dialog, so all three callbacks land here.
 */
public class CreateJewelfieActivity extends BaseActivity implements View.OnClickListener, IDataResponseListener<UserTagModel>,
        UploadTagsManager.IUploadTagsListener, StatusDialogFragment.DialogDismissListener {
    /**
     * Only a result with this request code and non-null data refreshes an image, using the image
     * name stored under INTENT_CONSTANT.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Despite the key name, each entry is compared with a CoreImageName value in showImage and
     * gets ".jpg" appended, so an entry that matches none of the four names is ignored.
     */
    public static final String IMAGES_PATH = "images_path";
    private static final String INTENT_CONSTANT = "FILEPATH";
    protected TextView mSaveTextView;
    private ImageView mLeftImageView;
    /**
     * The Right image view.
     */
    private ImageView mRightImageView;
    /**
     * The Front image view.
     */
    private ImageView mFrontImageView;
    private ImageView mHandImageView;
    /**
     * Image names from the intent; the same list is passed to uploadTags after the tag is created,
     * and loadImage walks it on create.
     */
    private ArrayList<String> mFilePaths;
    /**
     * The jewelfie name edit text.
     */
    protected ValidationEditText mJewelfieNameEditText;
    /**
     * The Selected catalog items.
     */
    public static final String SELECTED_CATALOGUE_ITEMS = "Selected_item";
    /**
     * Save is refused with a toast when this is null or empty.
     */
    protected ArrayList<CatalogItem> mCatalogItems;
    /**
     * Set when save starts and cleared in onSuccess; onError cancels it.
     */
    private ApiAsyncTask mCreateTagAsyncTask;
    private static final String CREATE_JEWELFIE_TITLE = "Create Jewelfie";
    /**
     * Angles whose upload finished, kept so onResume can still show the status dialog when the
     * upload ended while the screen was paused.
     */
    private ArrayList<PictureAngle> mTagModelList;
    /**
     * True from onResume until onPause; a fragment transaction started while paused would be
     * unsafe, so the dialog waits for this.
     */
    private boolean mIsResumed;
    private ImageView mRightEditView;
    private ImageView mLeftEditView;
    private ImageView mFrontEditView;
    private ImageView mHandEditView;
    /**
     * Passed unchanged to createTag; null when the extra is absent.
     */
    protected String mSessionId;
    private boolean mShouldShowEditOption;
    private String mUserId;
    /**
     * Non-null only while an upload is running; onTagUploadComplete clears it, which together with
     * mCompletedOperation tells onResume the result is ready to show.
     */
    private UploadTagsManager mUploadTagsManager;
    private boolean mCompletedOperation = false;
    private String mCreatedTagName;
    private StatusDialogFragment mStatusDialogFragment;
    private static final String CREATE_STATUS_DIALOG_FRAGMENT = "status_dialog_fragment";
    public static final String SHOULD_SHOW_EDIT_OPT = "should_show_edit_option";
    public static final String USER_ID = "user_id";
    public static final String SESSION_ID = "session_id";

    private View mFrontContainer;
    private View mRightContainer;
    private View mLeftContainer;
    private View mHandContainer;

    /**
     * Used when load image.
     * Add back button and set title to AppBar.
     *
     * @param savedInstanceState the saved instance state
     */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order matters: extractBundleData must run before initView, which reads
        // mShouldShowEditOption, and initView before loadImage, which writes into the image and
        // edit views it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_jewelfie);
        setUpToolbar();
        extractBundleData(getIntent());
        initView();
        loadImage();
    }

    private void setUpToolbar() {
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
        mToolbar.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        mToolbar.setTitle(CREATE_JEWELFIE_TITLE);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here and
        // the home arrow drives onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void extractBundleData(final Intent intent) {
        mFilePaths = intent.getStringArrayListExtra(IMAGES_PATH);
        mCatalogItems = (ArrayList<CatalogItem>) intent.getSerializableExtra(SELECTED_CATALOGUE_ITEMS);
        mShouldShowEditOption = intent.getBooleanExtra(SHOULD_SHOW_EDIT_OPT, false);
        mUserId = intent.getStringExtra(USER_ID);
        // A missing or empty user id falls back to the id held in the string resources.
        mUserId = TextUtils.isEmpty(mUserId) ? getString(R.string.current_user_id) : mUserId;
        mSessionId = intent.getStringExtra(SESSION_ID);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null) {
            showImage(data.getStringExtra(INTENT_CONSTANT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        // Posting runs animateUI after the current main-thread message instead of inside onResume
        // itself.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                animateUI();
            }
        });
        // Covers an upload that finished while the screen was paused: the dialog that
        // onTagUploadComplete skipped is shown now.
        if (mUploadTagsManager == null && mCompletedOperation) {
            showStatusDialog(mTagModelList, mCreatedTagName);
        }
    }

    /**
     * Used when load image view.
     * It gets images from intent and loads in respective image view.
     */
    private void loadImage() {
        // Each name goes through showImage, so the order of the list has no effect on which view
        // gets which image.
        for (int i = 0; i < mFilePaths.size(); i++) {
            showImage(mFilePaths.get(i));
        }
    }

    /**
     * Matches the name case-insensitively against the four image names and loads the file of that
     * name plus ".jpg" from the app's files directory. skipMemoryCache stops Picasso from storing
     * these images in its memory cache, so a file rewritten under the same name is read again. The
     * edit icon's click listener is set only for an image that is actually shown.
     */
    private void showImage(String url) {
        if (url.equalsIgnoreCase(BaseDrawingFragment.CoreImageName.FRONT_JEWELFIE_IMAGE.toString())) {
            Picasso.with(JFUICommonLibManager.getInstance().getContext()).load(getFileStreamPath(url + ".jpg")).skipMemoryCache().
                    fit().placeholder(R.drawable.catalog_default_icon).into(mFrontImageView);
            mFrontEditView.setOnClickListener(this);
        } else if (url.equalsIgnoreCase(BaseDrawingFragment.CoreImageName.RIGHT_JEWELFIE_IMAGE.toString())) {
            Picasso.with(JFUICommonLibManager.getInstance().getContext()).load(getFileStreamPath(url + ".jpg")).skipMemoryCache().fit()
                    .placeholder(R.drawable.catalog_default_icon).into(mRightImageView);
            mRightEditView.setOnClickListener(this);
        } else if (url.equalsIgnoreCase(BaseDrawingFragment.CoreImageName.LEFT_JEWELFIE_IMAGE.toString())) {
            Picasso.with(JFUICommonLibManager.getInstance().getContext()).load(getFileStreamPath(url + ".jpg")).skipMemoryCache().fit()
                    .placeholder(R.drawable.catalog_default_icon).into(mLeftImageView);
            mLeftEditView.setOnClickListener(this);
        } else if (url.equalsIgnoreCase(BaseDrawingFragment.CoreImageName.HAND_JEWELFIE_IMAGE.toString())) {
            Picasso.with(JFUICommonLibManager.getInstance().getContext()).load(getFileStreamPath(url + ".jpg")).skipMemoryCache().fit()
                    .placeholder(R.drawable.catalog_default_icon).into(mHandImageView);
            mHandEditView.setOnClickListener(this);
        }
    }

    /**
     * Used when init the view.
     * it find view by id and set color
     */
    private void initView() {
        mJewelfieNameEditText = (ValidationEditText) findViewById(R.id.jewelfie_name);
        mLeftImageView = (ImageView) findViewById(R.id.left_image_view);
        mRightImageView = (ImageView) findViewById(R.id.right_image_view);
        mFrontImageView = (ImageView) findViewById(R.id.front_image_view);
        mHandImageView = (ImageView) findViewById(R.id.hand_image_view);
        mSaveTextView = (TextView) findViewById(R.id.save_Text_view);
        mSaveTextView.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        mRightEditView = (ImageView) findViewById(R.id.right_edit);
        mLeftEditView = (ImageView) findViewById(R.id.left_edit);
        mFrontEditView = (ImageView) findViewById(R.id.front_edit);
        mHandEditView = (ImageView) findViewById(R.id.hand_edit);

        mFrontContainer = findViewById(R.id.front_container);
        mLeftContainer = findViewById(R.id.left_container);
        mRightContainer = findViewById(R.id.right_container);
        mHandContainer = findViewById(R.id.hand_container);


        // Edit icons appear only when the intent asked for them; otherwise all four stay gone.
        if (!shouldShowEditOption()) {
            mFrontEditView.setVisibility(View.GONE);
            mLeftEditView.setVisibility(View.GONE);
            mRightEditView.setVisibility(View.GONE);
            mHandEditView.setVisibility(View.GONE);
        } else {
            mHandEditView.setVisibility(View.VISIBLE);
            mFrontEditView.setVisibility(View.VISIBLE);
            mLeftEditView.setVisibility(View.VISIBLE);
            mRightEditView.setVisibility(View.VISIBLE);
        }

        // The override of showToolBarWithTitle below is empty, so this call changes nothing here;
        // the title comes from setUpToolbar.
        showToolBarWithTitle(getResources().getString(R.string.create_jewelfie));
        // Hides the soft keyboard when the name field loses focus.
        mJewelfieNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    UIHelper.hideSoftKeyboard(v);
                }
            }
        });
        mSaveTextView.setOnClickListener(this);
    }

    private boolean shouldShowEditOption() {
        return mShouldShowEditOption;
    }

    private void animateUI() {
        // Chains four 400 ms fades to full opacity, each started from the previous one's end:
        // left, then right, then front, then hand, about 1600 ms in all.
        mLeftContainer.animate().alpha(1f).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mRightContainer.animate().alpha(1f).setInterpolator(new LinearInterpolator()).setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mFrontContainer.animate().alpha(1f).setInterpolator(new LinearInterpolator()).setDuration(400)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                mHandContainer.animate().alpha(1f).setInterpolator(new LinearInterpolator())
                                                        .setDuration(400).start();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        }).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(400).start();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Home acts like back, but the result of the superclass method is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(UserTagModel data, DataResponseMode mode) {
        // The tag now exists on the server, so the task reference is dropped and the image upload
        // begins with the returned tag and the same file names.
        mCreateTagAsyncTask = null;
        mUploadTagsManager = getmUploadTagsManager();
        mUploadTagsManager.uploadTags(data, mFilePaths, this);
    }

    /**
     * A new manager on each call; subclasses can override this to supply their own.
     */
    protected UploadTagsManager getmUploadTagsManager() {
        return new UploadTagsManager();
    }

    @Override
    public void onError(ApiException exception) {
        // The progress dialog is dismissed for every error before anything else.
        UIUtils.dismissDialog(getSupportFragmentManager());
        // On a 401 the task is cancelled but its reference kept and no toast shown; any other
        // error cancels and clears it and shows a failure toast, but only while a task is held.
        if (exception != null && exception.getHttpStatusCode() == 401) {
            if (mCreateTagAsyncTask != null) {
                mCreateTagAsyncTask.cancel(true);
            }
        } else {
            if (mCreateTagAsyncTask != null) {
                mCreateTagAsyncTask.cancel(true);
                mCreateTagAsyncTask = null;
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), getResources().getString(R.string.failed_to_create_tag),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTagUploadComplete(ArrayList<PictureAngle> completedPictureAngles, String tagName, UserTagModel userTagModel) {
        // Clearing the manager and setting the completion flag lets onResume show the dialog later
        // if this arrives while paused.
        mUploadTagsManager = null;
        mCompletedOperation = true;
        mTagModelList = completedPictureAngles;
        mCreatedTagName = tagName;
        if (mIsResumed) {
            showStatusDialog(mTagModelList, mCreatedTagName);
        }
    }

    /**
     * Builds a map with one entry for each of the four angles, true when that angle uploaded: for
     * completed angles Front and Hand it holds Front true, Left false, Right false, Hand true.
     * Nothing is shown when the list or name is null. The progress dialog is dismissed first, and
     * the dialog is not cancelable, so it closes only through onTagDialogDismissed.
     */
    private void showStatusDialog(ArrayList<PictureAngle> completedPictureAngles, String tagName) {
        if (completedPictureAngles != null && tagName != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            mStatusDialogFragment = new StatusDialogFragment();
            mStatusDialogFragment.setCancelable(false);
            final HashMap<String, Boolean> pictureAngleBooleanHashMap = new HashMap<>();
            if (completedPictureAngles.contains(PictureAngle.Front)) {
                pictureAngleBooleanHashMap.put(PictureAngle.Front.toString(), true);
            } else {
                pictureAngleBooleanHashMap.put(PictureAngle.Front.toString(), false);
            }
            if (completedPictureAngles.contains(PictureAngle.Left)) {
                pictureAngleBooleanHashMap.put(PictureAngle.Left.toString(), true);
            } else {
                pictureAngleBooleanHashMap.put(PictureAngle.Left.toString(), false);
            }
            if (completedPictureAngles.contains(PictureAngle.Right)) {
                pictureAngleBooleanHashMap.put(PictureAngle.Right.toString(), true);
            } else {
                pictureAngleBooleanHashMap.put(PictureAngle.Right.toString(), false);
            }
            if (completedPictureAngles.contains(PictureAngle.Hand)) {
                pictureAngleBooleanHashMap.put(PictureAngle.Hand.toString(), true);
            } else {
                pictureAngleBooleanHashMap.put(PictureAngle.Hand.toString(), false);
            }
            UIUtils.dismissDialog(getSupportFragmentManager());
            mStatusDialogFragment.setDataSetAndListener(pictureAngleBooleanHashMap,
                    tagName, this);
            mStatusDialogFragment
                    .show(fragmentTransaction, CREATE_STATUS_DIALOG_FRAGMENT);
        }
    }

    @Override
    public void onTagDialogDismissed() {
        // the Jewelfie is saved: the try-on screen passes this on to the screen that opened it
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {

        // A save needs both a valid name and at least one catalog item; the progress dialog shown
        // here is dismissed by onError or showStatusDialog.
        if (view.getId() == R.id.save_Text_view) {
            if (mJewelfieNameEditText.isValidInputSubmitted()) {
                if (mCatalogItems != null && mCatalogItems.size() > 0) {
                    UIUtils.showProgressDialog(getString(R.string.tag_upload), getSupportFragmentManager());
                    mCreateTagAsyncTask = UserTagsRepository.createTag(getOwnerUserId(), CreateJewelfieActivity.this, ReqPriority.HIGH, PictureResolution.Large,
                            mJewelfieNameEditText.getText().toString(), mSessionId, mCatalogItems);
                } else {
                    Toast.makeText(CreateJewelfieActivity.this, getString(R.string.no_items_tried_to_tag), Toast.LENGTH_SHORT).show();
                }
            } else {
                // An invalid name sets an error on the field and sends no request.
                mJewelfieNameEditText.setErrorMessage(
                        JFUICommonLibManager.getInstance().getContext().getString(R.string.enter_valid_look_name));
            }
        } else if (view.getId() == R.id.left_edit) {
            launchEditImageActivity(BaseDrawingFragment.CoreImageName.LEFT_JEWELFIE_IMAGE);
        } else if (view.getId() == R.id.right_edit) {
            launchEditImageActivity(BaseDrawingFragment.CoreImageName.RIGHT_JEWELFIE_IMAGE);
        } else if (view.getId() == R.id.front_edit) {
            launchEditImageActivity(BaseDrawingFragment.CoreImageName.FRONT_JEWELFIE_IMAGE);
        } else if (view.getId() == R.id.hand_edit) {
            launchEditImageActivity(BaseDrawingFragment.CoreImageName.HAND_JEWELFIE_IMAGE);
        }
    }

    /**
     * A hook that subclasses can override; here its body is empty, so edit taps do nothing.
     */
    protected void launchEditImageActivity(BaseDrawingFragment.CoreImageName imageName) {

    }

    /**
     * The user id sent with createTag; subclasses can override it.
     */
    protected String getOwnerUserId() {
        return mUserId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen rebuilt after a rotation shows the same images again, so they stay.
        if (!isFinishing()) {
            return;
        }

        // Each of the four image files is deleted if it exists, whether or not the upload
        // succeeded; the result of delete is ignored.
        File newFileLeft = getFileStreamPath(BaseDrawingFragment.CoreImageName.LEFT_JEWELFIE_IMAGE + ".jpg");
        if (newFileLeft != null && newFileLeft.exists()) {
            newFileLeft.delete();
        }

        File newFileRight = getFileStreamPath(BaseDrawingFragment.CoreImageName.RIGHT_JEWELFIE_IMAGE + ".jpg");
        if (newFileRight != null && newFileRight.exists()) {
            newFileRight.delete();
        }

        File newFileFront = getFileStreamPath(BaseDrawingFragment.CoreImageName.FRONT_JEWELFIE_IMAGE + ".jpg");
        if (newFileFront != null && newFileFront.exists()) {
            newFileFront.delete();
        }

        File newFileHand = getFileStreamPath(BaseDrawingFragment.CoreImageName.HAND_JEWELFIE_IMAGE + ".jpg");
        if (newFileHand != null && newFileHand.exists()) {
            newFileHand.delete();
        }
    }

    @Override
    public boolean flushBackStackCompletely() {
        return false;
    }

    @Override
    public void showToolBarWithTitle(String title) {
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pause, so an upload finishing from here on leaves the
        // dialog to onResume.
        mIsResumed = false;
        super.onPause();
    }
}
