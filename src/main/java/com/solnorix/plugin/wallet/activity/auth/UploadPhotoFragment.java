/*
 * Lets the user supply four certification photos from the camera or a picked image, compresses
 * each into a cache folder and records its local path in AuthInfo. On submit it uploads the four
 * files one after another, driven by uploadStep: each success replaces the local path with the
 * returned URL, advances the step and starts the next upload, and step 4 sends the whole AuthInfo
 * for certification before switching to the review step. photoType ties an asynchronous camera or
 * picker result back to the slot that was tapped, and because uploadStep only advances on success,
 * a retry or the return from the re-login screen resumes at the step that failed.
 */
package com.solnorix.plugin.wallet.activity.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.LoginTimeOutActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.dialog.SingleChoiceDialog;
import com.solnorix.plugin.wallet.task.EnterpriseCertifyTask;
import com.solnorix.plugin.wallet.task.FileUploadTask;
import com.solnorix.plugin.wallet.util.ImageCompressor;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传图片(营业执照、开户许可证、身份证正反面)
 */
public class UploadPhotoFragment extends BaseAuthFragment {

    private static final int REQUEST_PICK_PHOTO = 1000;
    private static final int REQUEST_TAKE_PHOTO = 1001;
    /**
     * Handled in onActivityResult by resuming the upload sequence at the current step.
     */
    private static final int REQUEST_RE_LOGIN = 9527;
    /**
     * FileProvider.getUriForFile resolves this authority, so it has to match a provider declared
     * for the app; otherwise takePhoto ends in its catch with a toast.
     */
    private static final String UPLOAD_AUTHORITY = "com.solnorix.plugin.wallet.upload";

    /**
     * Identifies which of the four image slots a pending camera or picker result belongs to.
     */
    private enum PhotoType {
        BUSINESS_LICENSE,
        ENTERPRISE_ACCOUNT_OPENING,
        ID_POSITIVE,
        ID_NEGATIVE;
    }

    private ImageView businessLicensePhotoView; //营业执照
    private ImageView accountOpeningPhotoView; //企业开户许可证
    private ImageView idPositivePhotoView; //身份证正面
    private ImageView idNegativePhotoView; //身份证反面
    private Button submitButton; //提交

    private PhotoType photoType; //当前正在操作的选择类型
    /**
     * The camera writes into this file instead of returning the image, so the file is remembered
     * here for onActivityResult.
     */
    private File cameraPhotoFile;
    /**
     * Built once and reused; the slot it serves is taken from photoType at selection time.
     */
    private SingleChoiceDialog photoSourceDialog;

    /**
     * Index of the current upload step: 0 to 3 are the four photos in slot order and 4 is the
     * final submit; it advances only on an upload success.
     */
    private int uploadStep = 0;

    public static Fragment newInstance() {
        return new UploadPhotoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_upload_photo;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        businessLicensePhotoView = (ImageView) findViewOf(R.id.iv_business_license_photo);
        accountOpeningPhotoView = (ImageView) findViewOf(R.id.iv_enterprise_account_opening_photo);
        idPositivePhotoView = (ImageView) findViewOf(R.id.iv_id_positive_photo);
        idNegativePhotoView = (ImageView) findViewOf(R.id.iv_id_negative_photo);
        submitButton = (Button) findViewOf(R.id.btn_submit);

        businessLicensePhotoView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPhotoSourceDialog(PhotoType.BUSINESS_LICENSE);
            }
        });

        accountOpeningPhotoView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPhotoSourceDialog(PhotoType.ENTERPRISE_ACCOUNT_OPENING);
            }
        });

        idPositivePhotoView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPhotoSourceDialog(PhotoType.ID_POSITIVE);
            }
        });

        idNegativePhotoView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPhotoSourceDialog(PhotoType.ID_NEGATIVE);
            }
        });

        submitButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startUpload();
            }
        });

        clearUploadCache();
    }

    @SuppressLint("StaticFieldLeak")
    private void clearUploadCache() {
        final File uploadFilesDir = new File(getContext().getCacheDir(), "upload");
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File[] uploadFiles = uploadFilesDir.listFiles();
                if (uploadFiles != null) {
                    for (File file : uploadFiles) {
                        if (file.isFile() && file.exists()) {
                            file.delete();
                        }
                    }
                }
                return null;
            }
        });
    }

    private void showPhotoSourceDialog(PhotoType type) {
        // The slot is recorded before the dialog opens because the reused dialog's callback only
        // knows the chosen source: position 0 of the select_photo array is the camera, any other
        // position the picker.
        photoType = type;
        if (photoSourceDialog == null) {
            photoSourceDialog = new SingleChoiceDialog(getActivity(), new SingleChoiceDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int position, String item) {
                    if (position == 0) {
                        takePhoto();
                    } else {
                        pickPhoto();
                    }
                }
            });
            photoSourceDialog.setItemsRes(R.array.select_photo);
        }
        photoSourceDialog.show();
    }

    private void takePhoto() {
        // Passes a content URI for a fresh cache file with write permission so the camera app can
        // fill it; any failure building or launching the intent, including a null file from
        // createImageFile, is caught and reported with a toast.
        File imageFile = cameraPhotoFile = createImageFile();
        try {
            Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), UPLOAD_AUTHORITY, imageFile));
            takePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePhoto, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.text_take_photo_fail);
        }
    }

    private void pickPhoto() {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(pickPhoto, REQUEST_PICK_PHOTO);
    }

    // The photos stay in the app's own cache, where no other app can read them.
    private File createImageFile() {
        // The file is named by the current millisecond; the directory is created if missing, and
        // an existing file of the same name is deleted so createNewFile can succeed. It returns
        // null when creation fails or throws.
        File uploadFilesDir = new File(getContext().getCacheDir(), "upload");
        File imageFile = new File(uploadFilesDir, System.currentTimeMillis() + ".jpg");
        try {
            if (!uploadFilesDir.exists()) {
                uploadFilesDir.mkdirs();
            } else {
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
            if (imageFile.createNewFile()) {
                return imageFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or picker results are ignored and leave AuthInfo unchanged; the
        // re-login result is acted on whatever its resultCode, retrying the step uploadStep still
        // points at.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    AsyncTaskCompat.executeParallel(new CopyUriTask(), data.getData());
                }
                break;
            }
            case REQUEST_TAKE_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    AsyncTaskCompat.executeParallel(new CompressTask(), cameraPhotoFile);
                }
                break;
            }
            case REQUEST_RE_LOGIN: {
                uploadNextPhoto();
                break;
            }
        }
    }

    /**
     * Copies a picked image into the cache and compresses it off the main thread, with a loading
     * dialog shown around the work; the resulting path, or null on any failure, goes to
     * onPhotoReady.
     */
    private class CopyUriTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDefaultLoading();
        }

        @Override
        protected void onPostExecute(String destPath) {
            onCopyResult(destPath);
        }

        @Override
        protected String doInBackground(Uri... uris) {
            return copyUriToFile(uris);
        }

        protected String copyUriToFile(Uri... uris) {
            try {
                String destPath = null;
                File destFile = createImageFile();
                Uri uri = uris[0];
                InputStream is = null;
                // The content resolver is tried first; if it throws or yields no stream, the URI
                // path is read as a plain file, and if neither gives a stream destPath stays null.
                try {
                    is = getActivity().getContentResolver().openInputStream(uris[0]);
                } catch (Exception e) {
                    // fall back to reading the uri path as a file below
                }
                if (is == null) {
                    File sourceFile = new File(uri.getPath());
                    if (sourceFile.exists()) {
                        is = new FileInputStream(sourceFile);
                    }
                }
                // Copies in 1 KB chunks; the finally closes both streams even when a read or write
                // throws, and a null destFile makes the FileOutputStream throw into the outer
                // catch.
                if (is != null) {
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(destFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                    } finally {
                        is.close();
                        if (os != null) {
                            os.close();
                        }
                    }

                    // compressImage writes to a second cache file, so the uncompressed copy
                    // remains in the folder until clearUploadCache next runs.
                    destFile = compressImage(destFile);

                    destPath = destFile.getAbsolutePath();
                }
                return destPath;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onCopyResult(String destPath) {
            super.onPostExecute(destPath);
            dismissLoadingDialog();
            onPhotoReady(destPath);
        }
    }

    /**
     * Same loading pattern as CopyUriTask, but the camera already wrote into the cache, so only
     * compression is needed; any exception yields null.
     */
    private class CompressTask extends AsyncTask<File, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDefaultLoading();
        }

        @Override
        protected void onPostExecute(String destPath) {
            onCompressResult(destPath);
        }

        @Override
        protected String doInBackground(File... files) {
            return compressFile(files);
        }

        protected String compressFile(File... files) {
            try {
                File destFile = compressImage(files[0]);
                return destFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onCompressResult(String destPath) {
            super.onPostExecute(destPath);
            dismissLoadingDialog();
            onPhotoReady(destPath);
        }
    }

    private File compressImage(File sourceFile) throws Exception {
        // The compression target is a fresh cache file; the File returned by
        // ImageCompressor.compress is what supplies the path stored in AuthInfo.
        File destFile = createImageFile();
        ImageCompressor imageCompressor = new ImageCompressor(getContext());
        return imageCompressor.compress(sourceFile, destFile);
    }

    private void onPhotoReady(String path) {
        // A null path from either task, or no slot recorded yet, shows a failure toast and leaves
        // AuthInfo untouched; otherwise the preview is loaded and the local path stored in that
        // slot's field, which startUpload checks later.
        if (path == null || photoType == null) {
            showToastRes(R.string.text_handle_photo_fail);
            return;
        }
        switch (photoType) {
            case BUSINESS_LICENSE: {
                loadPhotoView(path, businessLicensePhotoView, R.drawable.img_business_license);
                getAuthInfo().businessLicensePhoto = path;
                break;
            }
            case ENTERPRISE_ACCOUNT_OPENING: {
                loadPhotoView(path, accountOpeningPhotoView, R.drawable.img_enterprise_account_opening);
                getAuthInfo().accountOpeningPhoto = path;
                break;
            }
            case ID_POSITIVE: {
                loadPhotoView(path, idPositivePhotoView, R.drawable.img_id_positive);
                getAuthInfo().idPositivePhoto = path;
                break;
            }
            case ID_NEGATIVE: {
                loadPhotoView(path, idNegativePhotoView, R.drawable.img_id_negative);
                getAuthInfo().idNegativePhoto = path;
                break;
            }
        }
    }

    private void loadPhotoView(String path, ImageView imageView, @DrawableRes int defaultResId) {
        ImageLoaderHelper.display("file://" + path, imageView, defaultResId);
    }

    private void startUpload() {
        // All four photo fields must be non-empty before anything is sent; one missing photo stops
        // the whole submit with a toast.
        if (TextUtils.isEmpty(getAuthInfo().businessLicensePhoto) || TextUtils.isEmpty(getAuthInfo().accountOpeningPhoto)
                || TextUtils.isEmpty(getAuthInfo().idPositivePhoto) || TextUtils.isEmpty(getAuthInfo().idNegativePhoto)) {
            showToastRes(R.string.text_please_select_all_auth_photo);
            return;
        }

        // Each submit tap starts the sequence again from the first photo.
        uploadStep = 0;

        uploadNextPhoto();
    }

    private void uploadNextPhoto() {
        // Dispatches on uploadStep; the loading text shows the 1-based position out of 4, so step
        // 2 shows 3 of 4, and any step above 4 matches no case and does nothing.
        switch (uploadStep) {
            case 0: {
                showLoadingDialog(getString(R.string.f_uploading_photos, 1, 4));
                uploadPhoto(getAuthInfo().businessLicensePhoto);
                break;
            }
            case 1: {
                showLoadingDialog(getString(R.string.f_uploading_photos, 2, 4));
                uploadPhoto(getAuthInfo().accountOpeningPhoto);
                break;
            }
            case 2: {
                showLoadingDialog(getString(R.string.f_uploading_photos, 3, 4));
                uploadPhoto(getAuthInfo().idPositivePhoto);
                break;
            }
            case 3: {
                showLoadingDialog(getString(R.string.f_uploading_photos, 4, 4));
                uploadPhoto(getAuthInfo().idNegativePhoto);
                break;
            }
            case 4: {
                showLoadingDialogRes(R.string.text_submitting_info);
                submitAuthInfo();
                break;
            }
        }
    }

    // 上传图片
    private void uploadPhoto(String photoPath) {
        // The success callback uses uploadStep, not the path, to choose which field to overwrite
        // with the returned URL, so uploadStep must not change while an upload is in flight;
        // errors and failures leave it unchanged, so a retry repeats the same photo.
        File file = new File(photoPath);
        FileUploadTask task = new FileUploadTask(getActivity(), file, new HttpCallback<String>() {
            @Override
            public void onSuccess(String url) {
                switch (uploadStep) {
                    case 0: {
                        getAuthInfo().businessLicensePhoto = url;
                        break;
                    }
                    case 1: {
                        getAuthInfo().accountOpeningPhoto = url;
                        break;
                    }
                    case 2: {
                        getAuthInfo().idPositivePhoto = url;
                        break;
                    }
                    case 3: {
                        getAuthInfo().idNegativePhoto = url;
                        break;
                    }
                }
                // Advancing and then calling uploadNextPhoto chains the next upload from inside
                // this callback; after step 3 this reaches step 4 and submits.
                uploadStep++;
                uploadNextPhoto();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Server-reported errors close the loading dialog and show the message with cancel
                // and retry.
                dismissLoadingDialog();
                showErrorDialog(errorMessage);
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                // After a session error its own screen resumes the step (9527); else offer a retry.
                if (!LoginTimeOutActivity.isActive) {
                    showErrorDialog(message);
                }
            }
        });
        task.execute();
    }

    private void submitAuthInfo() {
        // Sends the AuthInfo, whose photo fields by now hold the uploaded URLs; success moves to
        // the review step through toUnderReview, and a failure leaves uploadStep at 4, so retry
        // resubmits without uploading the photos again.
        EnterpriseCertifyTask task = new EnterpriseCertifyTask(getActivity(), getAuthInfo(), new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissLoadingDialog();
                toUnderReview();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissLoadingDialog();
                showErrorDialog(errorMessage);
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                // After a session error its own screen resumes the step (9527); else offer a retry.
                if (!LoginTimeOutActivity.isActive) {
                    showErrorDialog(message);
                }
            }
        });
        task.execute();
    }

    private void showErrorDialog(String message) {
        // Shared by every upload and submit failure: cancel closes the host activity and abandons
        // the flow, while retry calls uploadNextPhoto for the current uploadStep, either the
        // failed photo or the final submit.
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.cancel, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dialog.dismiss();
                finishHostActivity();
            }
        });
        dialog.setRightButton(R.string.re_try, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dialog.dismiss();
                uploadNextPhoto();
            }
        });
        dialog.show();
    }
}
