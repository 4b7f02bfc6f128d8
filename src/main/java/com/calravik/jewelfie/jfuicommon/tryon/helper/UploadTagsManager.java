/*
 * Saves or uploads the try-on images of one user tag and reports the picture angles it handled to
 * a single IUploadTagsListener. In offline working mode, uploadTags decodes each known image file,
 * hands it to the protected saveJewelfie hooks and calls the listener before returning. Otherwise
 * each file becomes a JewelfieUploadAsyncTask that decodes the image, re-encodes it as JPEG, picks
 * an angle from its name and calls UserTagsRepository.uploadTag with this manager as the callback.
 * onSuccess and onError count finished uploads under a class-wide lock and call the listener once
 * that count equals the number of tasks started.
 */
package com.calravik.jewelfie.jfuicommon.tryon.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserTagModel;
import com.calravik.jewelfie.jfnetworklib.model.UserTagPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserTagsRepository;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <pre>
 *         - Manager class which takes care of Uploading tags.
 *         - This class has method which returns enum type of the uploaded tags.
 * </pre>
 */
public class UploadTagsManager implements IDataResponseListener<UserTagPictureModel> {

    /**
     * Completed counts both successes and errors, and started counts queued tasks. Neither is ever
     * reset, so a second upload call on the same instance adds to the earlier totals.
     */
    private int mTotalTagUploadCompleted = 0, mTotalTagUploadStarted = 0;
    private IUploadTagsListener mOuterListener;
    /**
     * Holds every task started by either upload method so that cancelAll can reach them.
     */
    private ArrayList<JewelfieUploadAsyncTask> mAllTasks = new ArrayList<>(1);
    /**
     * The tag's name and item id go with each upload and with the listener call.
     */
    private UserTagModel userTagModel;
    /**
     * Angles reported by successful uploads, in completion order. The list itself is passed to the
     * listener, not a copy.
     */
    private ArrayList<PictureAngle> mUploadResultModels = new ArrayList<>();

    public interface IUploadTagsListener {
        void onTagUploadComplete(ArrayList<PictureAngle> uploadedTypes, String tagName, UserTagModel userTagModel);
    }

    /**
     * Method to upload all the images in tag
     *
     * @param processedImages file names or paths of the images to upload
     * @return this manager
     */
    public UploadTagsManager uploadJewelfiesCreatedInOffline(UserTagModel userTagModel, ArrayList<String> processedImages, IUploadTagsListener outerListener) {

        mOuterListener = outerListener;
        this.userTagModel = userTagModel;

        // With no network, no task starts and the listener is called at once with the result list
        // as it stands, which is empty on a fresh manager.
        if (CommonUtil.isNetworkAvaliable(JFUICommonLibManager.getInstance().getContext())) {

            // A single thread runs the queued tasks one after another. shutdown lets tasks already
            // queued finish but accepts no new ones.
            ExecutorService pool = Executors.newSingleThreadExecutor();
            // queues each image upload on the single-thread pool
            for (String bitmap : processedImages) {
                // Null entries are skipped and not counted, so completion is matched only against
                // queued tasks.
                if (bitmap != null) {
                    JewelfieUploadAsyncTask uploadAsyncTask = new JewelfieUploadAsyncTask();
                    mAllTasks.add(uploadAsyncTask);
                    uploadAsyncTask.executeOnExecutor(pool, bitmap);
                    mTotalTagUploadStarted++;
                }
            }
            pool.shutdown();
        } else {
            mOuterListener.onTagUploadComplete(mUploadResultModels == null ? new ArrayList<PictureAngle>() : mUploadResultModels, userTagModel.getmTagName(), userTagModel);
        }

        return this;
    }

    /**
     * This method uploads all the types of tag present in user tag model object.
     *
     * @param userTagModel  model
     * @param processedList list of image file names or paths
     */
    public UploadTagsManager uploadTags(UserTagModel userTagModel, ArrayList<String> processedList, IUploadTagsListener outerListener) {
        mOuterListener = outerListener;

        /**
         * Values comming from processedList are file names not bitmaps
         */
        this.userTagModel = userTagModel;

        if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOffline) {

            HashMap<PictureAngle, Bitmap> processedMap = new HashMap<>();
            ArrayList<PictureAngle> types = new ArrayList<>();
            ArrayList<UserTagPictureModel> mTagPictures = new ArrayList<>();
            // The tag's picture list is replaced by a new list filled below, so the tag keeps only
            // the pictures saved in this call.
            this.userTagModel.setmTagPictures(mTagPictures);
            // Each entry is matched exactly against a CoreImageName constant. The name has no
            // separator, so getFilePath opens e.g. FRONT_JEWELFIE_IMAGE.jpg from the app's private
            // files. A name matching no constant is opened but otherwise ignored.
            for (String file : processedList) {

                FileInputStream fis = null;
                try {
                    fis = getFilePath(file);

                    // Unlike the other branches, this one does not clear the map first, so an
                    // angle stored earlier in the loop is still present when saveJewelfie runs.
                    if (file.equals(CoreImageName.FRONT_JEWELFIE_IMAGE.toString())) {
                        processedMap.put(PictureAngle.Front, BitmapFactory.decodeStream(fis));

                        UserTagPictureModel userTagPictureModel = new UserTagPictureModel();
                        // The returned path serves as both picture and thumbnail URL. The base
                        // hook returns null, so a subclass supplies the real path.
                        String localUrl = saveJewelfie(processedMap, this.userTagModel.getmTagName(), this.userTagModel);
                        userTagPictureModel.setmPictureUrl(localUrl);
                        userTagPictureModel.setmThumbnailUrl(localUrl);
                        userTagPictureModel.setmPictureAngle(PictureAngle.Front);
                        mTagPictures.add(userTagPictureModel);

                        types.add(PictureAngle.Front);
                    } else if (file.equals(CoreImageName.LEFT_JEWELFIE_IMAGE.toString())) {
                        processedMap.clear();
                        processedMap.put(PictureAngle.Left, BitmapFactory.decodeStream(fis));

                        UserTagPictureModel userTagPictureModel = new UserTagPictureModel();
                        String localUrl = saveJewelfie(processedMap, this.userTagModel.getmTagName(), this.userTagModel);
                        userTagPictureModel.setmPictureUrl(localUrl);
                        userTagPictureModel.setmThumbnailUrl(localUrl);
                        userTagPictureModel.setmPictureAngle(PictureAngle.Left);
                        mTagPictures.add(userTagPictureModel);

                        types.add(PictureAngle.Left);
                    } else if (file.equals(CoreImageName.RIGHT_JEWELFIE_IMAGE.toString())) {
                        processedMap.clear();
                        processedMap.put(PictureAngle.Right, BitmapFactory.decodeStream(fis));

                        UserTagPictureModel userTagPictureModel = new UserTagPictureModel();
                        String localUrl = saveJewelfie(processedMap, this.userTagModel.getmTagName(), this.userTagModel);
                        userTagPictureModel.setmPictureUrl(localUrl);
                        userTagPictureModel.setmThumbnailUrl(localUrl);
                        userTagPictureModel.setmPictureAngle(PictureAngle.Right);
                        mTagPictures.add(userTagPictureModel);

                        types.add(PictureAngle.Right);
                    } else if (file.equals(CoreImageName.HAND_JEWELFIE_IMAGE.toString())) {
                        processedMap.clear();
                        processedMap.put(PictureAngle.Hand, BitmapFactory.decodeStream(fis));

                        UserTagPictureModel userTagPictureModel = new UserTagPictureModel();
                        String localUrl = saveJewelfie(processedMap, this.userTagModel.getmTagName(), this.userTagModel);
                        userTagPictureModel.setmPictureUrl(localUrl);
                        userTagPictureModel.setmThumbnailUrl(localUrl);
                        userTagPictureModel.setmPictureAngle(PictureAngle.Hand);
                        mTagPictures.add(userTagPictureModel);

                        types.add(PictureAngle.Hand);
                    }

                } catch (FileNotFoundException ignored) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            // Once all files are saved, the listener gets every angle gathered.
            saveJewelfie(this.userTagModel);
            // Angles arrive in processedList order, and the listener is called before uploadTags
            // returns.
            mOuterListener.onTagUploadComplete(types, this.userTagModel.getmTagName(), this.userTagModel);

        } else {

            if (CommonUtil.isNetworkAvaliable(JFUICommonLibManager.getInstance().getContext())) {

                for (String file : processedList) {
                    if (file != null) {
                        JewelfieUploadAsyncTask uploadAsyncTask = new JewelfieUploadAsyncTask();
                        mAllTasks.add(uploadAsyncTask);
                        // Each file gets its own executor, so these tasks are not run one after
                        // another as in uploadJewelfiesCreatedInOffline. Shutting down right after
                        // queueing still lets that one task run.
                        ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
                        uploadAsyncTask.executeOnExecutor(fileExecutor, file);
                        fileExecutor.shutdown();
                        mTotalTagUploadStarted++;
                    }
                }
            } else {
                // Without a network only a toast is shown, and the listener is not called.
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }

        return this;
    }

    /**
     * Hook that stores one angle's bitmap locally and returns its path. The map holds the bitmap
     * keyed by its angle.
     */
    protected String saveJewelfie(HashMap<PictureAngle, Bitmap> processedMap, String mTagName, UserTagModel mUserTagModel) {
        return null;
    }

    /**
     * Hook that persists the whole tag after all its pictures have been saved.
     */
    protected void saveJewelfie(UserTagModel mUserTagModel) {

    }

    /**
     * The constant names double as the file names looked up in offline mode.
     */
    enum CoreImageName
    {
        FRONT_JEWELFIE_IMAGE, LEFT_JEWELFIE_IMAGE, RIGHT_JEWELFIE_IMAGE, HAND_JEWELFIE_IMAGE
    }


    /**
     * Inner class for uploading images
     */
    private class JewelfieUploadAsyncTask extends AsyncTask<String, Void, Void> {

        /**
         * Set in doInBackground and read in onPostExecute on the main thread.
         */
        private boolean mFileMissing;

        @Override
        protected Void doInBackground(String... params) {
            if (params[0] != null) {

                // The lowercased name only chooses the angle. The original name is used to open
                // the file.
                String lowerCase = params[0].toLowerCase();
                FileInputStream fis = null;
                try {
                    fis = getFilePath(params[0]);

                    Bitmap b = BitmapFactory.decodeStream(fis);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Re-encoded as JPEG at quality 100. The bitmap is recycled once its bytes are
                    // in the array.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] image_byte_array = bos.toByteArray();
                    b.recycle();

                    ByteArrayInputStream bis = new ByteArrayInputStream(image_byte_array);

                    // The first keyword found wins, checked in the order front, left, right, hand.
                    // For example "front_left_2" gives Front, and a name with none of them gives a
                    // null angle.
                    PictureAngle tagType = null;
                    if (lowerCase.contains("front")) {
                        tagType = PictureAngle.Front;
                    } else if (lowerCase.contains("left")) {
                        tagType = PictureAngle.Left;
                    } else if (lowerCase.contains("right")) {
                        tagType = PictureAngle.Right;
                    } else if (lowerCase.contains("hand")) {
                        tagType = PictureAngle.Hand;
                    }

                    // Passing this manager as the listener routes the repository's result to
                    // onSuccess or onError.
                    UserTagsRepository.uploadTag(UploadTagsManager.this, ReqPriority.HIGH, bis, tagType, userTagModel.getItemId(), PictureResolution.Large);


                } catch (FileNotFoundException ignored) {
                    // No upload is made, so onPostExecute reports the file through onError to keep
                    // the completion count in step.
                    mFileMissing = true;
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A missing file is reported on the main thread, after the upload was counted.
            if (mFileMissing) {
                // onError with null still raises the completed count, so the batch can reach its
                // total.
                onError(null);
            }
        }
    }

    /**
     * @param path file name in app storage (".jpg" is appended) or a full file path
     * @return stream of the image file
     * @throws FileNotFoundException to avoid if any reason app is not able to find the file with specific size
     */
    private FileInputStream getFilePath(String path) throws FileNotFoundException {
        FileInputStream fileInputStream;
        // A path without a separator is read from the app's private files with ".jpg" appended,
        // e.g. "LEFT_JEWELFIE_IMAGE" opens "LEFT_JEWELFIE_IMAGE.jpg". A path with a separator is
        // opened as given.
        if (!path.contains(String.valueOf(File.separatorChar))) {
            fileInputStream = JFUICommonLibManager.getInstance().getContext().openFileInput(path + ".jpg");
        } else {
            fileInputStream = new FileInputStream(new File(path));
        }
        return fileInputStream;
    }

    @Override
    public void onSuccess(UserTagPictureModel uploadResultModel, DataResponseMode responseMode) {

        // Locking on the class object, shared by every instance, makes counter and list updates
        // happen one at a time, even across managers.
        synchronized (UploadTagsManager.class) {
            mTotalTagUploadCompleted++;

            // Only successes add an angle.
            mUploadResultModels.add(uploadResultModel.getmPictureAngle());
            // Equality fires the listener once, when the last started upload finishes. For
            // example, with 3 started, two successes and one error give a single call listing two
            // angles.
            if (mTotalTagUploadCompleted == mTotalTagUploadStarted) {
                mOuterListener.onTagUploadComplete(mUploadResultModels, userTagModel.getmTagName(), userTagModel);
            }
        }
    }

    @Override
    public void onError(ApiException apiException) {
        synchronized (UploadTagsManager.class) {
            // An error counts toward completion but adds no angle.
            mTotalTagUploadCompleted++;
            if (mTotalTagUploadCompleted == mTotalTagUploadStarted) {
                mOuterListener.onTagUploadComplete(mUploadResultModels, userTagModel.getmTagName(), userTagModel);
            }
        }
    }

    public void cancelAll() {
        for (JewelfieUploadAsyncTask task : mAllTasks) {
            // With false, a doInBackground already running is not interrupted. A cancelled task's
            // onPostExecute is not invoked, so its missing-file error is not reported.
            task.cancel(false);
        }
    }
}
