/*
 * Lets the user place a photo under a chosen frame overlay, add text stickers, then render the
 * composed layout to a bitmap, save it and share it. onCreate decodes the photo path and the frame
 * drawable id passed in the launching Intent, builds a scrollable strip of 65 frame thumbnails and
 * preloads an interstitial ad. Tapping a thumbnail swaps the frame bitmap, while the add-text
 * dialog hands back an image file that becomes a StickerView layered over the content root. mViews
 * mirrors the sticker stacking order and mCurrentView holds the sticker in edit mode. Save has to
 * come before share, because saveStatus gates share() and share() reads mImagePath from the last
 * save.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.MyTouch.MultiTouchListener;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.dialog.TextDialog;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.listeners.TextDoneListener;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils.FileUtils;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.views.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drawable ids of the frames, where the position matches the tag set on each thumbnail;
     * onCreate replaces this empty list with the result of createFrames().
     */
    List<Integer> frameList = new ArrayList<>();
    LinearLayout llFrames;

    ImageView ivMoreapps;

    ImageView ivMove;

    InterstitialAd mInterstitialAd;

    ScrollView svFrames;

    // 1 once the image has been saved, so it can be shared
    int saveStatus = 0;

    /**
     * The sticker that currently shows its edit state; it stays null until the first sticker is
     * added.
     */
    private StickerView mCurrentView;

    /**
     * Stickers in the order they sit in mContentRootView, so the last element is the one drawn on
     * top.
     */
    private ArrayList<View> mViews;
    /**
     * Path string returned by the last save; it is null before the first save, and share() builds
     * a File from it.
     */
    private String mImagePath;

    private static final int REQUEST_LOGO = 1;

    private RelativeLayout mContentRootView;
    /**
     * Intent keys under which the launching screen passes the photo's file path and the frame's
     * drawable resource id.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_FRAME = "frame_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mContentRootView = findViewById(R.id.rl_content_root);
        mViews = new ArrayList<>();
        svFrames = findViewById(R.id.svFrames);


        findViewById(R.id.ivSave).setOnClickListener(this);
        findViewById(R.id.ivFrames).setOnClickListener(this);
        findViewById(R.id.ivAddtext).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.id_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial can only be shown once, so a new one is loaded as soon as it
                // closes to keep one ready for the next showAd.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        ivMove = findViewById(R.id.ivMove);
        ImageView ivFrame = findViewById(R.id.ivFrame);

        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        int frameId = getIntent().getIntExtra(EXTRA_FRAME, 0);

        // The photo is decoded at full size from the path in the Intent, and the frame is decoded
        // from the resource id.
        ivMove.setImageBitmap(BitmapFactory.decodeFile(path));
        ivFrame.setImageBitmap(BitmapFactory.decodeResource(getResources(), frameId));

        ivMove.setOnTouchListener(new MultiTouchListener());

        // post() runs after the view has been laid out, so the logged width is the measured one
        // rather than 0.
        ivMove.post(new Runnable() {
            @Override
            public void run() {
                Log.e("scale", "" + ivMove.getWidth());
            }
        });

        llFrames = findViewById(R.id.llFrames);

        // frameList must be filled before displayFrames(), which iterates over it to build the
        // thumbnails.
        frameList = createFrames();
        displayFrames();
    }

    /**
     * Does nothing if no ad has finished loading; the next load is started only from onCreate and
     * onAdClosed.
     */
    private void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns a new list of 65 ids on each call, in order, so index i holds frame_(i+1); for
     * example tag 0 maps to frame_1 and tag 64 to frame_65.
     */
    public List<Integer> createFrames() {
        List<Integer> frames = new ArrayList<>();

        frames.add(R.drawable.frame_1);
        frames.add(R.drawable.frame_2);
        frames.add(R.drawable.frame_3);
        frames.add(R.drawable.frame_4);
        frames.add(R.drawable.frame_5);
        frames.add(R.drawable.frame_6);
        frames.add(R.drawable.frame_7);
        frames.add(R.drawable.frame_8);
        frames.add(R.drawable.frame_9);
        frames.add(R.drawable.frame_10);

        frames.add(R.drawable.frame_11);
        frames.add(R.drawable.frame_12);
        frames.add(R.drawable.frame_13);
        frames.add(R.drawable.frame_14);
        frames.add(R.drawable.frame_15);
        frames.add(R.drawable.frame_16);
        frames.add(R.drawable.frame_17);
        frames.add(R.drawable.frame_18);
        frames.add(R.drawable.frame_19);
        frames.add(R.drawable.frame_20);
        frames.add(R.drawable.frame_21);

        frames.add(R.drawable.frame_22);
        frames.add(R.drawable.frame_23);
        frames.add(R.drawable.frame_24);
        frames.add(R.drawable.frame_25);

        frames.add(R.drawable.frame_26);
        frames.add(R.drawable.frame_27);
        frames.add(R.drawable.frame_28);
        frames.add(R.drawable.frame_29);
        frames.add(R.drawable.frame_30);
        frames.add(R.drawable.frame_31);
        frames.add(R.drawable.frame_32);
        frames.add(R.drawable.frame_33);
        frames.add(R.drawable.frame_34);
        frames.add(R.drawable.frame_35);
        frames.add(R.drawable.frame_36);
        frames.add(R.drawable.frame_37);
        frames.add(R.drawable.frame_38);
        frames.add(R.drawable.frame_39);

        frames.add(R.drawable.frame_40);
        frames.add(R.drawable.frame_41);
        frames.add(R.drawable.frame_42);
        frames.add(R.drawable.frame_43);
        frames.add(R.drawable.frame_44);
        frames.add(R.drawable.frame_45);
        frames.add(R.drawable.frame_46);
        frames.add(R.drawable.frame_47);
        frames.add(R.drawable.frame_48);
        frames.add(R.drawable.frame_49);

        frames.add(R.drawable.frame_50);
        frames.add(R.drawable.frame_51);
        frames.add(R.drawable.frame_52);
        frames.add(R.drawable.frame_53);
        frames.add(R.drawable.frame_54);
        frames.add(R.drawable.frame_55);
        frames.add(R.drawable.frame_56);
        frames.add(R.drawable.frame_57);
        frames.add(R.drawable.frame_58);
        frames.add(R.drawable.frame_59);

        frames.add(R.drawable.frame_60);
        frames.add(R.drawable.frame_61);
        frames.add(R.drawable.frame_62);
        frames.add(R.drawable.frame_63);
        frames.add(R.drawable.frame_64);
        frames.add(R.drawable.frame_65);


        return frames;
    }

    /**
     * Clears the strip first, so the repeated calls from the ivFrames button rebuild the
     * thumbnails instead of appending duplicates.
     */
    public void displayFrames() {
        llFrames.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int index = 0; index < frameList.size(); index++) {

            int id = frameList.get(index);
            View view = inflater.inflate(R.layout.item_scroll, null);
            ImageView ivFrame = view.findViewById(R.id.ivFrame);
            // Picasso resizes each thumbnail to 150 by 90 pixels instead of loading the full frame
            // image into the strip.
            Picasso.with(this).load(id).resize(150, 90).into(ivFrame);

            // The tag holds the list index, which frameClick casts back to int to find the
            // drawable id.
            view.setTag(index);
            view.setOnClickListener(frameClick);

            llFrames.addView(view);
        }
    }

    /**
     * Replaces the frame shown in ivFrame with the full-size decode of the tapped thumbnail's
     * drawable, in place of the frame the Intent supplied.
     */
    View.OnClickListener frameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();
            int frameId = frameList.get(position);

            ImageView ivFrame = findViewById(R.id.ivFrame);
            ivFrame.setImageBitmap(BitmapFactory.decodeResource(getResources(), frameId));
        }
    };

    /**
     * Renders rl_content and all its children into an off-screen bitmap the size of the view, then
     * hands it to FileUtils and returns the path string it gives back. The view must already be
     * laid out for its width and height to be usable. ARGB_8888 takes 4 bytes per pixel, so 1080
     * by 1080 needs about 4.7 MB; the RGB_565 retry halves that to about 2.3 MB but drops alpha.
     */
    private String generateBitmap() {

        RelativeLayout contentView = findViewById(R.id.rl_content);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(bitmap);
        contentView.draw(canvas);

        return FileUtils.saveBitmapToLocal(
                DirType.GALLERY,
                bitmap, this);
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.ivFrames:
                displayFrames();
                // Toggles the frame strip: it shows the strip if hidden and hides it if visible.
                svFrames.setVisibility(svFrames.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;


            case R.id.ivSave:

                showAd();
                // Edit state is switched off before generateBitmap() draws the content, so the
                // saved image shows the sticker outside edit mode.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                mImagePath = generateBitmap();
                Toast.makeText(MainActivity.this, mImagePath, Toast.LENGTH_LONG).show();
                // Marks that mImagePath now points at a saved image, which lets the share button
                // through.
                saveStatus = 1;
                break;


            case R.id.ivShare:

                // Each save allows one share; resetting to 0 makes the user save again before the
                // next share.
                if (saveStatus == 1) {
                    share();
                    saveStatus = 0;
                } else {
                    Toast.makeText(getApplicationContext(), "Save Image then Share it", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.ivAddtext:
                // The dialog reports a file path. A file that BitmapFactory cannot decode gives
                // null, which is reported with a toast and adds no sticker.
                new TextDialog(this).setTextDoneListener(new TextDoneListener() {
                    @Override
                    public void onTextDone(String path) {
                        Log.e("path", mImagePath + " : ");

                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            addStickerView(bitmap);
                        } else {
                            Toast.makeText(MainActivity.this, "Bitmap is null", Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides a visible frame strip; the activity's normal back
        // handling runs only when the strip is already hidden.
        if (svFrames.getVisibility() == View.GONE) {
            super.onBackPressed();
            showAd();
        } else {
            svFrames.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the saved image through ACTION_SEND as a content URI. The authority string must match
     * the FileProvider declared in the app manifest, or getUriForFile throws. mImagePath must be
     * non-null, which the saveStatus check in onClick ensures.
     */
    public void share() {


        File file = new File(mImagePath);
        Uri photoURI = FileProvider.getUriForFile(this,
                "com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        // Without the read grant, the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }


    /**
     * Adds the sticker to mContentRootView with full-parent size and also appends it to mViews,
     * keeping both orders aligned, then makes it the one in edit mode.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // The sticker is removed from both mViews and the root view so the two orders stay
                // in step.
                mViews.remove(stickerView);
                mContentRootView.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here, because addStickerView sets it before any sticker
                // can raise an edit event.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Already the last element means already on top, so nothing moves; for example,
                // with [A, B, C], onTop(C) returns early and onTop(A) gives [B, C, A].
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                View sticker = mViews.remove(position);
                // The child order in mContentRootView follows, so the sticker is drawn on top.
                mViews.add(sticker);
                mContentRootView.bringChildToFront(sticker);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentRootView.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Turns the previous current sticker's edit state off before switching, so along these paths
     * at most one sticker is in edit mode at a time.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

}
