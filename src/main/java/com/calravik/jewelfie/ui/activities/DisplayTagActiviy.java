/*
 * Shows a saved tag's pictures in the inherited image pager and adds a floating action menu with
 * three actions: add the tag's catalog items to the buy cart, share the current picture, and
 * delete the tag. Adding to the cart sends items one at a time through the buy-cart sync manager,
 * and each success or failure callback sends the next item, with this activity registered as a
 * listener only between onStart and onStop. Sharing downloads the current picture on a background
 * task into a private file, then re-encodes it into a shareable directory and hands a FileProvider
 * URI to ACTION_SEND. Deleting shows a non-cancelable progress dialog and finishes with a result
 * code on success. mDeleteTagTask and mImageDownloadingTask guard against repeat taps and are
 * cancelled in onDestroy.
 */
package com.calravik.jewelfie.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.ui.fragments.MyTagsFragment;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserTagModel;
import com.calravik.jewelfie.jfnetworklib.model.UserTagPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserTagsRepository;
import com.calravik.jewelfie.jfuicommon.fragments.AddTagItemsToBuyCartReviewFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.jfuicommon.views.FloatingActionButtonGroup;
import com.calravik.jewelfie.tryon2.fragments.TryOnDrawingFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public class DisplayTagActiviy extends DisplayImageActivity implements FloatingActionButtonGroup.IMenuItemClickListener,
        ImageDownloadCompleteListener, AbstractSyncManager.DataUpdateListener, IDataResponseListener<String> {

    /**
     * Intent extra key for the serialized UserTagModel, which onCreate dereferences.
     */
    public static final String TAGMODEL = "tagmodel";
    private static final int REQUEST_CODE = 109;
    private static final String SHARE_IMAGE_AUTHORITY_NAME = ".shareImageProvider";
    private static final String ROOT_DIR = "jewelfie";
    private UserTagModel mUserTagModel;
    private FloatingActionButtonGroup mActionButtonGroup;
    private ImageDownloadingTask mImageDownloadingTask;
    private Bitmap mOriginalBmp;
    /**
     * Computed once when the class loads, so the application context must already exist by then.
     */
    private static final String TAGS_SAVED_IMG_PATH = JewelFieApp.getAppContext().getFilesDir() + "/TAGS/";
    private DialogFragment mDialog;
    /**
     * successCount counts successful adds in the current cart batch, uploadCount is the index of
     * the next item to send, and mCatalogItemCount is the batch size that tells the callbacks when
     * the batch is done.
     */
    private int successCount;
    private int uploadCount = 0;
    private int mCatalogItemCount;
    /**
     * Non-null while a delete request is in flight, which blocks a second delete.
     */
    private ApiAsyncTask mDeleteTagTask;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // This runs before super.onCreate so that imageUrls is already filled and the base class
        // skips the PICTURE_URLS extra.
        mUserTagModel = ( UserTagModel ) getIntent().getSerializableExtra( TAGMODEL );
        if( mUserTagModel != null && mUserTagModel.getmTagPictures() != null ) {
            imageUrls = new ArrayList<>();
            // URLs are added in picture order, so page i shows getmTagPictures().get(i), which
            // ImageDownloadingTask relies on when given the current page.
            for( int i = 0; i < mUserTagModel.getmTagPictures().size(); i++ ) {
                UserTagPictureModel userTagPictureModel = mUserTagModel.getmTagPictures().get( i );
                imageUrls.add( userTagPictureModel.getmPictureUrl() );
            }
        }
        //DefaultSelected Index should be based on Angle.
        UserTagPictureModel userTagPictureModel = new UserTagPictureModel();
        // A throwaway model carrying only an angle is used as the indexOf probe. The search order
        // is Front, then Left, then Right, else page 0. For example, with pictures [Right, Left],
        // Front is not found and Left is at 1, so the pager starts on page 1.
        userTagPictureModel.setmPictureAngle( PictureAngle.Front );
        int index = mUserTagModel.getmTagPictures().indexOf( userTagPictureModel );
        if( index > -1 ) {
            mDefaultSelectedIndex = index;
        } else {
            userTagPictureModel.setmPictureAngle( PictureAngle.Left );
            index = mUserTagModel.getmTagPictures().indexOf( userTagPictureModel );
            if( index > -1 ) {
                mDefaultSelectedIndex = index;
            } else {
                userTagPictureModel.setmPictureAngle( PictureAngle.Right );
                index = mUserTagModel.getmTagPictures().indexOf( userTagPictureModel );
                mDefaultSelectedIndex = index > -1 ? index : 0;
            }

        }
        // mDefaultSelectedIndex is set before the base onCreate so that a nonzero choice keeps the
        // base class from reading the INDEX extra.
        super.onCreate( savedInstanceState );
        // The FAB group is shown and wired only after super.onCreate, because the views are looked
        // up from the activity's layout.
        mActionButtonGroup = findViewById( R.id.fab_container_tag );
        mActionButtonGroup.setVisibility( View.VISIBLE );
        mActionButtonGroup.setOnMenuItemClickListener( DisplayTagActiviy.this );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so cart results are only delivered to
        // this activity while it is started.
        UserDataManager.getInstance().getSyncManager( SyncManager.BUY_CART_SYNC_MANAGER ).addListener( DisplayTagActiviy.this );
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserDataManager.getInstance().getSyncManager( SyncManager.BUY_CART_SYNC_MANAGER ).removeListener( DisplayTagActiviy.this );
    }

    @Override
    protected int getLayoutResource() {
        TenantDao dao = new TenantDao();
        // The layout is picked per tenant: e-commerce tenants get display_image, and the others
        // get the variant without the buy cart.
        return dao.getTenant().getEcommerceEnabled() ? R.layout.display_image : R.layout.display_image_without_buycart;
    }

    @Override
    public void onMenuItemCLick( View v, int id ) {
        if( v.getId() == R.id.tag_fab_action_addToCart ) {
            // A null list means no cart batch is running, so taps during a batch are ignored. A
            // new batch resets both counters and copies every catalog item of the tag. If there
            // are no items, the list goes back to null so a later tap can try again.
            if (mSelectedAddToCartItems == null) {
                uploadCount = 0;
                successCount = 0;
                mSelectedAddToCartItems = new ArrayList<>();
                mSelectedAddToCartItems.addAll(mUserTagModel.getmCatalogItems());
                mCatalogItemCount = mSelectedAddToCartItems.size();
                if( mCatalogItemCount == 0 )
                    mSelectedAddToCartItems = null;
                else
                    addToCart();
            }
        }
        else if( v.getId() == R.id.tag_fab_action_share )
            shareWithThirdParty();
        else if( v.getId() == R.id.tag_fab_action_delete ) {
            // At most one delete request at a time; onSuccess and onError clear the guard.
            if ( mDeleteTagTask == null ) {
                mDeleteTagTask = UserTagsRepository.deleteUserTag( mUserTagModel.getmTagId(), this, ReqPriority.HIGH );
                showDialog( getResources().getString( R.string.please_wait ));
            } else
                Toast.makeText( JewelFieApp.getAppContext(), R.string.try_after_sometime, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The main button only opens and closes the menu, which the group does itself.
     */
    @Override
    public void onMainActionClicked( View view ) {
    }

    /**
     * Called from ImageDownloadingTask.onPostExecute with the base file name, without ".jpg".
     */
    @Override
    public void downloadedFiles( String fileName ) {
        // the download is over, so a later tap may share again
        mImageDownloadingTask = null;
        shareData( fileName );
    }

    @Override
    public void countUpdated() {

    }

    @Override
    public void countInvalidated() {
    }

    @Override
    public void onDatasetChanged( IDataResponseListener.DataResponseMode mode ) {

    }

    @Override
    public void onDataUpdateError( ApiException e ) {
    }

    @Override
    public void onQtyUpdateSuccessful( String itemID, int quantity ) {

    }

    @Override
    public void onQtyUpdateError( ApiException e, String itemID, int quantity ) {
    }

    @Override
    public void onItemDeleteSuccess( ArrayList<Integer> cartItemIds ) {
    }

    @Override
    public void onItemDeleteFailure( ApiException e, ArrayList<Integer> cartItemIds ) {

    }

    @Override
    public void onSuccess( String response, IDataResponseListener.DataResponseMode mode ) {
        // The guard and dialog are cleared before the activity finishes.
        mDeleteTagTask = null;
        dismissDialog();
        // The starting activity receives MyTagsFragment's delete result code after a successful delete.
        setResult( MyTagsFragment.TAG_DELETE_RESULT_CODE );
        finish();
    }

    @Override
    public void onError( ApiException exception ) {
        // Clearing the guard lets the user retry the delete.
        mDeleteTagTask = null;
        dismissDialog();
        Toast.makeText( JewelFieApp.getAppContext(), R.string.failed_to_delete_tag, Toast.LENGTH_SHORT).show();

    }

    private void showDialog( String msg ) {
        // Any earlier dialog is dismissed first, so mDialog tracks just the newest one.
        dismissDialog();
        mDialog = UIUtils.showProgressDialog( msg, getSupportFragmentManager() );
        // The dialog is non-cancelable, so it stays up until onSuccess or onError dismisses it.
        mDialog.setCancelable( false );
    }

    private void dismissDialog() {
        // The dialog is dismissed only while resumed. Otherwise mDialog is kept as it is.
        if( mDialog != null && mDialog.isResumed() ) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private String packageName;

    /**
     * open the share intent.
     */
    public void shareData( String imageName ) {

        // Reads "<imageName>.jpg" from private app files, where ImageDownloadingTask saved it, and
        // decodes it. It then re-encodes it as a quality-100 JPEG into the directory from
        // createRootDirectory and shares that copy.
        final Intent sharingIntent = new Intent( android.content.Intent.ACTION_SEND );
        try ( InputStream inputStream = openFileInput( imageName + ".jpg" ) ) {
            mOriginalBmp = BitmapFactory.decodeStream( inputStream );
        } catch ( FileNotFoundException e ) {
            Log.d( "exception", "File not found" );
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        File parent = new File( createRootDirectory() + "" );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mOriginalBmp.compress( Bitmap.CompressFormat.JPEG, 100, bytes );
        // The fixed name means each share overwrites the previous copy; createNewFile leaves an
        // existing file in place and FileOutputStream truncates it.
        File f = new File( parent, "jewelfie" + ".jpeg" );
        try {
            f.createNewFile();
            try ( FileOutputStream fileoutputstream = new FileOutputStream( f ) ) {
                fileoutputstream.write( bytes.toByteArray() );
            }
            // The authority must match a FileProvider declared for the app. The read-permission
            // flag lets the receiving app open the content URI.
            Uri uri = FileProvider.getUriForFile( this, getFileProviderAuthorityName(), f );
            sharingIntent.setType( "image/jpeg" );
            sharingIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            sharingIntent.putExtra( android.content.Intent.EXTRA_STREAM, uri );
            startActivity( sharingIntent );
        } catch ( IOException e ) {
            Toast.makeText( this, "Failed to Share.", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * The authority is the runtime package name plus the suffix; for package "a.b" it is
     * "a.b.shareImageProvider".
     */
    private String getFileProviderAuthorityName() {
        packageName = getApplicationContext().getPackageName();
        return packageName + SHARE_IMAGE_AUTHORITY_NAME;
    }


    /**
     * this method will create  ROOT_DIR->"jewelfie" in the storage of device.
     *
     * @return File (returns the ROOT_DIRECTORY).
     */
    private File createRootDirectory() {

        final File file;
        //This method( getExternalFilesDir) getApplicationContext().getExternalFilesDir() returns null if external storage is not available or mounted..
        File parent = getApplicationContext().getExternalFilesDir( null );
        // App-specific external storage is preferred. The internal files directory is used when
        // that location is unavailable (null) or the folder cannot be created.
        if( parent != null ) {
            String path = parent.getPath();
            file = new File( path + File.separator + ROOT_DIR );
            // The isDirectory check skips mkdirs for an existing folder, where mkdirs would return
            // false and wrongly trigger the internal fallback.
            if( !file.isDirectory() ) {
                boolean mkdirs = file.mkdirs();
                if( !mkdirs ) {
                    return createRootDirectoryInInternalStorage();
                }
            }
            return file;
        } else
            return createRootDirectoryInInternalStorage();
    }

    /**
     * this method will create the ROOT_DIR in the InternalStorage of device.
     *
     * @return (returns the ROOT_DIRECTORY).
     */
    private File createRootDirectoryInInternalStorage() {
        File parent = getApplicationContext().getFilesDir();
        if( parent != null ) {
            String path = parent.getPath();
            File file = new File( path + File.separator + ROOT_DIR );
            // The result of mkdirs is not checked here, so the path is returned either way.
            if( !file.isDirectory() )
                file.mkdirs();
            return file;
        }
        // Returns null only when the internal files directory is unavailable.
        return null;
    }


    private void shareWithThirdParty() {
        // Only one download runs at a time. The FINISHED check also allows a new download after a
        // task that ended without calling downloadedFiles, for example on a blank name, which
        // leaves the field set.
        if( mImageDownloadingTask == null || mImageDownloadingTask.getStatus() == AsyncTask.Status.FINISHED ) {
            if( CommonUtil.isNetworkAvaliable( JewelFieApp.getAppContext() ) ) {
                // The page index is captured at tap time, so the picture on screen is the one
                // downloaded.
                mImageDownloadingTask = new ImageDownloadingTask( this, viewPager.getCurrentItem() );
                // The thread pool executor runs the task alongside other AsyncTasks instead of
                // queuing it on the serial default executor.
                mImageDownloadingTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, mUserTagModel );
            } else {
                Toast.makeText( JewelFieApp.getAppContext(),
                        JewelFieApp.getAppContext().getResources().getString( R.string.no_connection ), Toast.LENGTH_SHORT ).show();
            }
        } else {
            Toast.makeText(JewelFieApp.getAppContext(),
                    JewelFieApp.getAppContext().getResources().getString(R.string.try_after_sometime), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The current cart batch, or null when no batch is running.
     */
    private ArrayList<CatalogItem> mSelectedAddToCartItems;
    private AddTagItemsToBuyCartReviewFragment.AddToCartListener addToCartListener = new AddTagItemsToBuyCartReviewFragment.AddToCartListener() {
        @Override
        public void addSelectedItemsToCart( ArrayList<CatalogItem> mSelectedItems ) {
            // A review-screen selection starts a batch only when none is running, and the taps are
            // otherwise dropped.
            if ( mSelectedAddToCartItems == null ) {
                mSelectedAddToCartItems = mSelectedItems;
                mCatalogItemCount = mSelectedAddToCartItems.size();
                addToCart();
            }
        }
    };

    /**
     * Sends one item with quantity 1 at index uploadCount and advances the index. The next item is
     * sent from the result callbacks. For 3 items: the tap sends item 0, the first success sends
     * item 1, the second sends item 2, and the third finds 3 < 3 false and shows "3 …".
     */
    private void addToCart() {
        if( mSelectedAddToCartItems.size() > 0 && uploadCount < mSelectedAddToCartItems.size() ) {
            UserDataManager.getInstance().getSyncManager( SyncManager.BUY_CART_SYNC_MANAGER ).addItem(
                    mSelectedAddToCartItems.get( uploadCount).getCatalogItemId(), 1 );
            uploadCount++;
        }
    }

    @Override
    public void onItemAddedSuccessfully( String itemId,  int updatedQuantity ) {
        // The success is counted before deciding whether the batch continues, so the final toast
        // includes the last item.
        successCount++;
        if( uploadCount < mCatalogItemCount ) {
            addToCart();
        } else {
            mSelectedAddToCartItems = null;
            Toast.makeText( JewelFieApp.getAppContext(), String.format("%d %s", successCount, getResources().getString(R.string.items_added_to_buycart)) , Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onItemAddFailure( ApiException exception, String catalogItemId) {
        // A failure still advances to the next item. When the batch ends, the toast reports the
        // successes, or a plain failure message if none succeeded.
        if (uploadCount < mCatalogItemCount) {
            addToCart();
        } else  {
            mSelectedAddToCartItems = null;
            if ( successCount == 0 )
                Toast.makeText( JewelFieApp.getAppContext(), "Could not add item to buy cart", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText( JewelFieApp.getAppContext(), String.format("%d %s", successCount, getResources().getString(R.string.items_added_to_buycart)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the in-flight tasks stops their callbacks from reaching a destroyed activity.
        // For the download task, onCancelled also drops its listener reference.
        if (mDeleteTagTask != null) {
            mDeleteTagTask.cancel( true );
            mDeleteTagTask = null;
        }
        if (mImageDownloadingTask != null) {
            mImageDownloadingTask.cancel( true );
            mImageDownloadingTask = null;
        }
    }

    /**
     * The task is static and holds the listener weakly, so a running download does not keep the
     * activity alive.
     */
    private static class ImageDownloadingTask extends AsyncTask<UserTagModel, Void, String> {

        private int position;
        private WeakReference<ImageDownloadCompleteListener> listenerWeakReference;

        public ImageDownloadingTask( ImageDownloadCompleteListener listener, int position ) {
            listenerWeakReference = new WeakReference<>( listener );
            this.position = position;
        }

        @Override
        protected String doInBackground( UserTagModel...  params ) {
            String imageFileName = null;
            // The position indexes getmTagPictures, which has the same order as the pager pages
            // built in onCreate.
            UserTagPictureModel userTagPictureModel = params[ 0 ].getmTagPictures().get( position );
            // A blank URL skips the download and returns null, which makes onPostExecute show the
            // try-again toast.
            if( !TextUtils.isEmpty( userTagPictureModel.getmPictureUrl().trim() ) ) {
                try ( InputStream inputStream = new URL( userTagPictureModel.getmPictureUrl().trim() ).openConnection().getInputStream() ) {
                    //Caching Image Locally

                    Bitmap mOriginalBmp = BitmapFactory.decodeStream( inputStream );
                    // If decoding fails, the result is null and no file is written.
                    if(mOriginalBmp != null){
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mOriginalBmp.compress( Bitmap.CompressFormat.JPEG, 100, stream );
                        PictureAngle angle = userTagPictureModel.getmPictureAngle();
                        // The file name comes from the picture angle, and shareData later opens
                        // the same name with ".jpg" appended.
                        if( angle == PictureAngle.Front )
                            imageFileName = TryOnDrawingFragment.CoreImageName.FRONT_JEWELFIE_IMAGE.toString();
                        else if( angle == PictureAngle.Right )
                            imageFileName = TryOnDrawingFragment.CoreImageName.RIGHT_JEWELFIE_IMAGE.toString();
                        else if( angle == PictureAngle.Left )
                            imageFileName = TryOnDrawingFragment.CoreImageName.LEFT_JEWELFIE_IMAGE.toString();
                        // MODE_PRIVATE replaces any earlier file with the same name in app-private
                        // storage.
                        try ( FileOutputStream mFileOutputStream = JewelFieApp.getAppContext().openFileOutput(imageFileName + ".jpg", Context.MODE_PRIVATE) ) {
                            mFileOutputStream.write(stream.toByteArray());
                        }
                    }
                }catch (Exception mE) {
                    // Toasts need a Looper, so show it on the main thread.
                    new Handler( Looper.getMainLooper() ).post( () ->
                            Toast.makeText(JewelFieApp.getAppContext(), JewelFieApp.getAppContext().getResources().getString(R.string.tag_share_error), Toast.LENGTH_SHORT).show() );
                }
            }
            return imageFileName;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onCancelled runs instead of onPostExecute. Dropping the reference makes sure nothing
            // reaches the listener afterward.
            listenerWeakReference = null;
        }

        @Override
        protected void onPostExecute( String fileName ) {
            super.onPostExecute( fileName );
            // Nothing happens if the activity has already been collected. A non-empty name goes to
            // downloadedFiles, and an empty or null one shows a try-again toast. Either way, the
            // reference is used once and then dropped.
            if( listenerWeakReference != null ) {
                if( listenerWeakReference.get() != null ) {
                    if( !TextUtils.isEmpty( fileName ) )
                        listenerWeakReference.get().downloadedFiles( fileName );
                    else
                        Toast.makeText( JewelFieApp.getAppContext(), R.string.try_after_sometime, Toast.LENGTH_SHORT ).show();
                }
                listenerWeakReference = null;
            }
        }
    }
}
