/*
 * Lets the user pick a photo from the gallery or take one with the camera, then choose a frame,
 * and opens MainActivity with both. Tapping the image view opens a dialog whose gallery and camera
 * rows, like the go-to-frames button, are handled by the activity's own onClick. Storage
 * permission is checked first; if it is missing, mCamera records which row was tapped so
 * onRequestPermissionsResult can resume that action. Results arrive in onActivityResult, which
 * previews the image and stores its path in mPath. The frame screen opens only once mPath is set,
 * and the frame ID it returns is forwarded together with that path.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.permissions.DangerousPermissions;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils.FileUtils;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils.ImageFilePath;

import java.io.File;

public class ChooseYourPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_FRAME_ID = 11;
    AlertDialog alertDialog;
    /**
     * The camera target file, kept in a field because onActivityResult checks it after the camera
     * app has written to it.
     */
    File photo;
    ImageView ivSelectPhoto;
    /**
     * The values 9, 10 and 11 (with REQUEST_FRAME_ID) must stay distinct, because onActivityResult
     * tells its three branches apart by these values alone.
     */
    public static final int REQUEST_PICK_PIC_ID = 9;
    public static final int REQUEST_TAKE_PICTURE_ID = 10;
    /**
     * Path of the selected or captured photo; it stays null until one succeeds, and the frames
     * button refuses to proceed while it is null.
     */
    private String mPath;
    /**
     * Which dialog choice to resume once storage permission is granted: true for camera, false for
     * gallery.
     */
    private boolean mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_your_photo);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ivSelectPhoto = findViewById(R.id.ivSelectedPhoto);

        ivSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPhotoDialog();
            }
        });

        findViewById(R.id.btnGoToFrames).setOnClickListener(this);
    }

    public void showSelectPhotoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_image_view, null);
        dialogView.findViewById(R.id.llGallery).setOnClickListener(this);
        dialogView.findViewById(R.id.llCamera).setOnClickListener(this);
        dialogBuilder.setView(dialogView);
        // Kept in a field so the row clicks in onClick can dismiss it.
        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Select Image ");
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGoToFrames:
                // Without a photo there is no path to pass to MainActivity, so the user is told
                // and the frame screen does not open.
                if (mPath == null) {
                    Toast.makeText(this, "Please select photo", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, ChooseFrameActivity.class);
                startActivityForResult(intent, REQUEST_FRAME_ID);
                break;

            case R.id.llCamera:
                if (DangerousPermissions.isRWPermissionsGranted(this)) {
                    cameraClick();
                } else {
                    mCamera = true;
                    DangerousPermissions.requestRWPermission(this);
                }
                // Runs in both branches, so the dialog closes whether the camera starts or the
                // permission prompt appears.
                alertDialog.dismiss();
                break;

            case R.id.llGallery:
                if (DangerousPermissions.isRWPermissionsGranted(this)) {
                    galleryClick();
                } else {
                    mCamera = false;
                    DangerousPermissions.requestRWPermission(this);
                }
                alertDialog.dismiss();
                break;
        }
    }


    /**
     * Offers only image MIME types inside a chooser; the picked content URI comes back under
     * REQUEST_PICK_PIC_ID.
     */
    private void galleryClick() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Pick a picture"), REQUEST_PICK_PIC_ID);
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photo = FileUtils.getInstance(this)
                    .createTempFile(DirType.CAMERA, "TEMP_", ".jpg");

            photo.delete();
        } catch (Exception e) {
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }
        // From API 24 a file URI may not leave the app: the camera gets the provider's content URI.
        Uri imageUri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, "com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.provider", photo)
                : Uri.fromFile(photo);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE_ID);
    }

    private void cameraClick() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photo = FileUtils.getInstance(this)
                    .createTempFile(DirType.CAMERA, "TEMP_", ".jpg");
            // The file is created only to obtain a unique name and is then removed, so afterwards
            // its existence shows that the camera wrote the photo.
            photo.delete();
        } catch (Exception e) {

            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }

        Uri imageUri;
        // The intent holds no data or type: camera apps' filters name none, so they would not match.
        // From API 24 the camera receives a FileProvider content URI with read and write grants.
        // The authority string must match a provider declared for this app, or getUriForFile
        // throws.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.provider", photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            imageUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        startActivityForResult(intent, REQUEST_TAKE_PICTURE_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_PICK_PIC_ID:
                if (resultCode != Activity.RESULT_OK)
                    break;
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // ImageFilePath turns the content URI into a file path, which is stored for
                    // MainActivity; the preview loads from the URI itself.
                    String picturePath = ImageFilePath.getPath(this, selectedImage);
                    Picasso.with(this).load(selectedImage).into(ivSelectPhoto);
                    mPath = picturePath;
                } else
                    Toast.makeText(this, "No Picture Selected",
                            Toast.LENGTH_SHORT).show();
                break;

            case REQUEST_TAKE_PICTURE_ID:

                // resultCode is not checked here; because the file was deleted before capture,
                // whether it exists decides whether a photo was taken.
                if (photo != null && photo.exists()) {
                    Picasso.with(this).load(Uri.fromFile(photo)).into(ivSelectPhoto);

                    mPath = photo.getAbsolutePath();
                }
                break;
            case REQUEST_FRAME_ID:
                // Leaving the frame screen with the back button returns no data intent, so the
                // user stays here and the photo is kept.
                if (data == null)
                    return;
                // Falls back to 0 if the extra is absent.
                int frameId = data.getIntExtra(ChooseFrameActivity.EXTRA_IMAGE_ID, 0);

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath);
                intent.putExtra(MainActivity.EXTRA_FRAME, frameId);
                startActivity(intent);
                // Finishing this screen means the back button in MainActivity does not return
                // here.
                finish();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled; results for any other code fall through and do
            // nothing.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, mCamera chooses the action the user originally tapped.
                    if (mCamera)
                        cameraClick();
                    else
                        galleryClick();
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }

                return;
            }

        }


    }


}
