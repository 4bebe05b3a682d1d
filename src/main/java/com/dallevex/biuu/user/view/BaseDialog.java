/*
 * A dialog base that gets a picture from the camera or the album and reports it as a file Uri.
 * takePhoto and pickFromAlbum launch from the owner activity, which must forward its results to
 * onActivityResult. The camera path records its target file in photoFile before launching, while
 * the album path copies the picked content into a new temporary file. The listener must be set
 * before the result arrives, or the result is dropped.
 */
package com.dallevex.biuu.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dallevex.biuu.common.AppUtils;
import com.apkfuns.logutils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the camera or the album. The host activity hands its results to
 * onActivityResult; the listener then gets a file Uri of a copy in getStorageDir()/picturetemp/.
 */
public class BaseDialog extends com.dallevex.biuu.base.BaseDialog {
    /** Not 1: MineInfoEditActivity uses 1 for the signature screen. */
    private static final int REQUEST_CAMERA = 1001;
    /**
     * Both codes come back through the owner activity's onActivityResult, so they must differ from
     * that activity's other request codes.
     */
    private static final int REQUEST_ALBUM = 1002;

    public interface UriSelectListener {
        void onUriSelected(Uri uri);
    }

    private UriSelectListener uriSelectListener;
    private File photoFile;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnUriSelectedListener(UriSelectListener listener) {
        this.uriSelectListener = listener;
    }

    /**
     * The launch methods start their intents from the owner activity returned here.
     */
    protected Activity getActivity() {
        return getOwnerActivity();
    }

    protected void takePhoto() {
        photoFile = newTempFile();
        Activity activity = getActivity();
        // The camera writes into photoFile through a FileProvider content Uri with the authority
        // <package>.fileprovider, which must match the provider the app declares.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Write permission lets the camera app fill the file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    protected void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || uriSelectListener == null) {
            return;
        }
        // A null photoFile means takePhoto was never called on this instance, so the camera result
        // gives nothing.
        if (requestCode == REQUEST_CAMERA && photoFile != null) {
            uriSelectListener.onUriSelected(Uri.fromFile(photoFile));
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            File copy = newTempFile();
            try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1. If the copy fails, the listener is
                // not called.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                LogUtils.e(e);
                return;
            }
            uriSelectListener.onUriSelected(Uri.fromFile(copy));
        }
    }

    private static File newTempFile() {
        File dir = new File(AppUtils.getStorageDir() + "picturetemp/");
        dir.mkdirs();
        // The name is the current time in milliseconds plus .jpg. getStorageDir is joined without
        // a separator, so it must end with one.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
