/*
 * Lets the user take or pick a picture and hands back a file path for it. showPicker builds a
 * two-row dialog whose rows send their clicks to the activity, which must implement
 * View.OnClickListener and pass them on to handleClick. handleClick dismisses the dialog, then
 * starts the camera (asking for the camera permission first if needed) or the gallery. The
 * activity forwards the permission answer to onPermissionsResult and its activity result to
 * getImagePath, which turns the request code into a file in the cache directory.
 */
package cn.evnonex.keyu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks the avatar: the activity (a View.OnClickListener) is offered camera or gallery; its clicks
 * come back through handleClick, the camera permission through onPermissionsResult and the
 * picture through getImagePath.
 */
public class PhotoPicker {
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;
    public static final int REQUEST_PERMISSION = 103;
    private static final String CAMERA = "camera";
    private static final String GALLERY = "gallery";
    /**
     * Only the latest dialog is held so that handleClick can dismiss it; each showPicker call
     * replaces the reference.
     */
    private static AlertDialog dialog;

    public static void showPicker(Activity activity, View anchor) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(choice(activity, "拍照", CAMERA));
        layout.addView(choice(activity, "从相册选择", GALLERY));
        dialog = new AlertDialog.Builder(activity).setView(layout).create();
        dialog.show();
    }

    /**
     * The tag tells handleClick which row was tapped, and the cast throws ClassCastException if
     * the activity does not implement View.OnClickListener.
     */
    private static TextView choice(Activity activity, String text, String tag) {
        TextView view = new TextView(activity);
        // 15 dp of padding on every side, converted to pixels for the screen's density.
        int padding = DensityUtils.dp2px(activity, 15);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTag(tag);
        view.setOnClickListener((View.OnClickListener) activity);
        return view;
    }

    public static void handleClick(View v, Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // A click on a view with neither tag only dismisses the dialog.
        if (CAMERA.equals(v.getTag())) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera(activity);
            } else {
                // In this case the camera opens later, from onPermissionsResult, once the answer
                // comes back under REQUEST_PERMISSION.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            }
        } else if (GALLERY.equals(v.getTag())) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    private static File cameraFile(Activity activity) {
        // Every shot uses the same fixed name, so a new photo overwrites the last one and
        // getImagePath can find it without any stored state.
        return new File(activity.getCacheDir(), "avatar_camera.jpg");
    }

    private static void openCamera(Activity activity) {
        // The camera app writes to this content URI instead of a raw path; the authority must
        // match a FileProvider the app declares, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "cn.evnonex.keyu.fileprovider", cameraFile(activity));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the receiving camera app write to the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void onPermissionsResult(int requestCode, int[] grantResults, Activity activity) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty results array, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera(activity);
        } else {
            Toast.makeText(activity, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
        }
    }

    /** The path of the shot or picked picture, or null. */
    public static String getImagePath(int requestCode, Intent data, Activity activity) {
        if (requestCode == REQUEST_CAMERA) {
            File file = cameraFile(activity);
            // Success is judged by whether a file exists at the fixed path; data is not read for
            // the camera case.
            return file.exists() ? file.getAbsolutePath() : null;
        }
        if (requestCode != REQUEST_GALLERY || data == null || data.getData() == null) {
            return null;
        }
        // The picked content is copied into the cache directory so that callers get a file path
        // instead of a content URI; each pick overwrites the earlier copy.
        File file = new File(activity.getCacheDir(), "avatar_picked.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
