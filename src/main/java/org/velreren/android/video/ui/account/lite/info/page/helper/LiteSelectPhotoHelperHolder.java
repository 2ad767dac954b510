/*
 * Runs the avatar-picking flow for the edit-info page. A click on one of two image views asks the
 * host activity for camera or storage permission, and a granted request launches a camera capture
 * or a gallery picker through the fragment. The fragment must pass its results to
 * onActivityResult, which sends camera results and newer-platform gallery results into a square
 * crop request. Once a cropped image is back, it recompresses the image on a background executor
 * and hands its path to the IEditInfoUI callback. All steps share mAvatarPath, the temp file each
 * launch writes to; onSaveInstanceState keeps it across recreation and turns off the temp-folder
 * cleanup that onDestroyView otherwise does.
 */
package org.velreren.android.video.ui.account.lite.info.page.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.editinfo.IEditInfoUI;
import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.FileUtils;

/** 编辑资料页选择照片的处理类 */
public class LiteSelectPhotoHelperHolder {
    private static final String TAG = "EditNameIconViewHolder";
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the flows apart by
     * them, so each value must stay distinct. The KitKat-and-later gallery picker answers with
     * CALLERY_HIGH and the crop step with CROP_PIC.
     */
    private static final int CAMERA 		= 0;// 拍照
    private static final int GALLERY 		= 1;// 本地图片
    private static final int CALLERY_HIGH 	= 5;// 本地图片
    private static final int CROP_PIC 		= 2;// 裁切图片
    /**
     * Chooses between the older gallery intent, which crops inside the picker, and the OPENABLE
     * picker, whose result is cropped separately. It also decides whether the crop intent gets a
     * fixed output size.
     */
    private static final boolean ISKIKAT 	= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * Path of the file the current camera, gallery or crop step is told to write to. Each
     * getAvatar and cropImageUri call reassigns it, and onActivityResult reads it to find the
     * result.
     */
    private String mAvatarPath;// 裁切头像的路径
    private AccountBaseActivity mActivity;
    private Fragment mFragment;
    private View mView;
    private IEditInfoUI mIEditInfoUI;
    private String tempRootFileName = "EditPersonalTemp";
	/**
	 * True from construction until state is saved, so onDestroyView removes the temp folder only
	 * when no saved path may still point into it.
	 */
	private boolean clearTempFile;

    public LiteSelectPhotoHelperHolder(AccountBaseActivity activity, Fragment fragment, IEditInfoUI editInfoUI, View boostView,
                              Bundle savedInstanceState) {
        this.mActivity = activity;
        mFragment = fragment;
        mIEditInfoUI = editInfoUI;
        mView = boostView;
        if (savedInstanceState != null)
            mAvatarPath = savedInstanceState.getString("mAvatarPath");
        clearTempFile = true;
    }

    /**
     * Ids other than the two image views are ignored. Each branch asks the host activity for one
     * permission with its own request code (1 for camera, 3 for storage) and forwards every
     * outcome to the Passport client listener. The picker is launched only when the permission was
     * granted.
     */
    public void onClickRadioButton(int checkViewId) {
        if (checkViewId == R.id.psdk_half_info_images_left) {
            mActivity.checkPermission("android.permission.CAMERA", 1, new AccountBaseActivity.IPermissionCallBack() {
                @Override
                public void onRequestPermissionsResult(String permission, boolean is_allowed, boolean alert_for_ask_never_show) {
                    Passport.client().listener().onRequestPermissionsResult_camera(mActivity, is_allowed, alert_for_ask_never_show);
                    if (is_allowed) {
                        getAvatar(CAMERA);
                    }
                }

                @Override
                public void onNeverAskAgainChecked(boolean is_allowed, boolean alert_for_ask_never_show) {
                    Passport.client().listener().onNeverAskAgainChecked_camera(mActivity, is_allowed, alert_for_ask_never_show);
                }
            });
        } else if (checkViewId == R.id.psdk_half_info_images_right) {
            mActivity.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", 3, new AccountBaseActivity.IPermissionCallBack() {
                @Override
                public void onRequestPermissionsResult(String permission, boolean is_allowed, boolean alert_for_ask_never_show) {
                    Passport.client().listener().onRequestPermissionsResult_storage(mActivity, is_allowed, alert_for_ask_never_show);
                    if (is_allowed) {
                        getAvatar(GALLERY);
                    }
                }

                @Override
                public void onNeverAskAgainChecked(boolean is_allowed, boolean alert_for_ask_never_show) {
                    Passport.client().listener().onNeverAskAgainChecked_storage(mActivity, is_allowed, alert_for_ask_never_show);
                }
            });
        }
    }

    private void getAvatar(int type) {
        // A fresh target path is obtained on every launch, and the camera or old-style picker
        // writes into its FileProvider URI. The URI may be null, which the camera branch checks
        // before deleting.
        mAvatarPath = EditInfoUtils
            .obtainImageSavePath(mActivity, tempRootFileName);
        Uri photoUriFile = FileUtils.getFileProviderUriFormPathName(mActivity,
            mAvatarPath);
        switch (type) {
            case CAMERA: {
                // Removes any file already at the target, so the existence check in
                // onActivityResult succeeds only when the camera actually wrote a new image.
                if (photoUriFile != null && EditInfoUtils.checkFileExist(photoUriFile)) {
                    File file = new File(photoUriFile.getPath());
                    file.delete();
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", photoUriFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    mFragment.startActivityForResult(intent, CAMERA);
                } catch (Exception e) {
                    PassportLog.d(TAG, "startActivityForResult:%s", e.getMessage());
                }
                // Hands the intent and output URI to the FileUtils helper after launching, so the
                // app handling the capture can use that URI.
                FileUtils.applyUriPermission(mActivity, intent, photoUriFile);
            }
            break;
            case GALLERY: {
                // Before KitKat the picker itself is asked to crop to a 1:1, 300 by 300 JPEG
                // written to the output URI. Its result therefore comes back as GALLERY with no
                // separate crop step.
                if (!ISKIKAT) {
                    Intent innerIntent = new Intent("android.intent.action.GET_CONTENT", (Uri) null);
                    innerIntent.putExtra("output", photoUriFile);
                    innerIntent.setType("image/*");
                    innerIntent.putExtra("crop", "true");
                    innerIntent.putExtra("aspectX", 1);
                    innerIntent.putExtra("aspectY", 1);
                    innerIntent.putExtra("outputX", 300);
                    innerIntent.putExtra("outputY", 300);
                    innerIntent.putExtra("scale", false);
                    innerIntent.putExtra("return-data", false);
                    innerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    innerIntent.putExtra("noFaceDetection", false);
                    innerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    innerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        mFragment.startActivityForResult(innerIntent, GALLERY);
                    } catch (Exception e) {
                        PassportLog.d(TAG, e.toString());
                    }
                } else {
                    // From KitKat on, the picker only returns a content URI. The result comes back
                    // as CALLERY_HIGH and is copied and cropped in onActivityResult.
                    Intent innerIntent2 = new Intent("android.intent.action.GET_CONTENT");
                    innerIntent2.setType("image/*");
                    innerIntent2.addCategory("android.intent.category.OPENABLE");

                    try {
                        mFragment.startActivityForResult(innerIntent2, CALLERY_HIGH);
                    } catch (Exception e) {
                        PassportLog.d(TAG, e.toString());
                    }
                }
            }
            break;
        }
    }


    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Built from the current mAvatarPath, which is the target of the step whose result this
        // is.
        Uri photoUriFile = FileUtils
            .getFileProviderUriFormPathName(mActivity, mAvatarPath);
        // A camera result is cropped whenever the target file exists, even if the result code is
        // not RESULT_OK. The file's presence stands in for success here.
        if (requestCode == CAMERA
            && EditInfoUtils.checkFileExist(photoUriFile)) {
            cropImageUri(photoUriFile);
        } else {
            // Every other result needs RESULT_OK. Otherwise the UI is told and nothing else runs,
            // which includes a cancelled crop step.
            if (resultCode != Activity.RESULT_OK) {
                mIEditInfoUI.onResultNotOK();
                return;
            }

            if (requestCode == CALLERY_HIGH) {
                if (data == null) {
                    return;
                }
                // The picked URI is resolved to a file path first as a document URI and then the
                // normal way. If both give an empty path, or the file does not exist, the result
                // is dropped with no UI callback.
                String path = EditInfoUtils.getPathByDocUri(mActivity.getContentResolver(), data.getData());
                if (PsdkUtils.isEmpty(path)) {
                    path = EditInfoUtils.getPathByNormal(mActivity.getContentResolver(), data.getData());
                }
                if (PsdkUtils.isEmpty(path)) {
                    return;
                } else {
                    File file = new File(path);
                    if (!file.exists()) {
                        return;
                    }
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);
                        // The picked image is copied into a new temp path so the crop step works
                        // on a file the FileProvider can expose. cropImageUri then picks yet
                        // another path for its own output.
                        String dstPath = EditInfoUtils.obtainImageSavePath(mActivity, tempRootFileName);
                        EditInfoUtils.writeFile(dstPath, inputStream);
                        cropImageUri(FileUtils.getFileProviderUriFormPathName(mActivity, dstPath));
                    } catch (FileNotFoundException e) {
                        PassportLog.d(TAG, "cropImageUri:%s", e.getMessage());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                PassportLog.d(TAG, "inputStream.close:%s", e.getMessage());
                            }
                        }
                    }
                }
            } else {
                switch (requestCode) {
                    // Reached only with RESULT_OK when the first existence check did not find the
                    // file. checkPicture runs on mAvatarPath before the crop is requested.
                    case CAMERA: {
                        EditInfoUtils.checkPicture(mAvatarPath);
                        cropImageUri(photoUriFile);
                    }
                    break;
                    case GALLERY: {
                        if (photoUriFile != null) {
                            // Loading, compressing and rewriting the bitmap run on the shared
                            // serial AsyncTask executor, off the main thread, so onUploadSuccess
                            // is also called from that thread. The file at mAvatarPath is
                            // rewritten in place, and the callback fires even when no bitmap could
                            // be decoded. Throwable is caught, so any failure is only logged.
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mActivity == null)
                                            return;

                                        Bitmap bitmap = EditInfoUtils
                                            .getImage(
                                                mActivity,
                                                mAvatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils
                                                .compressImage(bitmap);
                                            BitmapUtils.saveBitmap(
                                                mAvatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        upLoadPic();
                                    } catch (Throwable e) {
                                        PassportLog.d(TAG, e.toString());
                                    }
                                }
                            });

                        }
                    }
                    break;
                    case CROP_PIC: {
                        if (photoUriFile != null) {
                            // Same compress-and-report steps as the GALLERY case, applied to the
                            // crop output. Here only Exception is caught, so an Error thrown on
                            // the executor thread passes this block.
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mActivity == null)
                                            return;


                                        Bitmap bitmap = EditInfoUtils
                                            .getImage(
                                                mActivity,
                                                mAvatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils
                                                .compressImage(bitmap);
                                            BitmapUtils.saveBitmap(
                                                mAvatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        upLoadPic();
                                    } catch (Exception e) {
                                        PassportLog.d(TAG, e.toString());
                                    }
                                }
                            });

                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only hands the final path to the UI callback; no transfer happens in this method.
     */
    private void upLoadPic() {
        mIEditInfoUI.onUploadSuccess(mAvatarPath);
    }

    /**
     * Requests a 1:1 crop of sourceUri into a new temp file as JPEG, answered as CROP_PIC. The 200
     * by 200 output size is set only on KitKat and later.
     */
    private void cropImageUri(Uri sourceUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (ISKIKAT) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);
        // mAvatarPath moves to the crop output before launching, so the CROP_PIC result reads the
        // cropped file rather than the source.
        mAvatarPath = EditInfoUtils
            .obtainImageSavePath(mActivity, tempRootFileName);
        Uri photoUriFile = FileUtils.getFileProviderUriFormPathName(mActivity,
            mAvatarPath);
        // Without an output URI there is nowhere to write. The user gets the storage toast, no
        // crop is started, and the flow stops with no UI callback.
        if (photoUriFile == null) {
            Passport.basecore().toast(mActivity, R.string.psdk_half_info_enter_sdcard);
            return;
        }
        intent.putExtra("output", photoUriFile);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            mFragment.startActivityForResult(intent, CROP_PIC);
        } catch (Exception e) {
            PassportLog.d(TAG, e.toString());
        }
        FileUtils.applyUriPermission(mActivity, intent, photoUriFile);
    }

    /**
     * Must be called from the host's onSaveInstanceState for the constructor to restore the path.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mAvatarPath", mAvatarPath);
        clearTempFile = false;
    }

    /**
     * Deletes the whole temp folder unless state was saved since construction.
     */
    public void onDestroyView() {
    	if (clearTempFile)
    		EditInfoUtils.clearTempFile(mActivity, tempRootFileName);
    }
}
