/*
 * Shows 65 frame drawables as thumbnails and returns the one the user taps to the activity that
 * started it. onCreate loads a banner ad, builds the list of drawable IDs with createFrames and
 * stores it in the frameList field, which displayFrames then iterates. Each thumbnail carries its
 * list index as a tag. The shared frameClick listener reads that tag back, looks up the drawable
 * ID, puts it in the result intent under EXTRA_IMAGE_ID and finishes.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChooseFrameActivity extends AppCompatActivity {

    /**
     * Key under which the chosen drawable resource ID is returned; the caller reads it with this
     * same constant.
     */
    public static final String EXTRA_IMAGE_ID = "image_id";
    LinearLayout llFrames;
    /**
     * Starts empty so the field is never null; onCreate replaces it with the full list.
     */
    List<Integer> frameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_choose);

        // Runs after setContentView, since the AdView that loads the banner is looked up in that
        // layout.
        MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        llFrames = findViewById(R.id.llFrames);

        // Must come before displayFrames, which iterates this field rather than taking a
        // parameter.
        frameList = createFrames();
        displayFrames();
    }

    /**
     * Returns a new list in which positions 0 to 64 hold frame_1 to frame_65; that position is the
     * index the click handler later receives.
     */
    public List<Integer> createFrames() {
        // This local list shadows the field and reaches it only through the assignment in
        // onCreate.
        List<Integer> frameList = new ArrayList<>();
        frameList.add(R.drawable.frame_1);
        frameList.add(R.drawable.frame_2);
        frameList.add(R.drawable.frame_3);
        frameList.add(R.drawable.frame_4);
        frameList.add(R.drawable.frame_5);
        frameList.add(R.drawable.frame_6);
        frameList.add(R.drawable.frame_7);
        frameList.add(R.drawable.frame_8);
        frameList.add(R.drawable.frame_9);
        frameList.add(R.drawable.frame_10);
        frameList.add(R.drawable.frame_11);
        frameList.add(R.drawable.frame_12);
        frameList.add(R.drawable.frame_13);
        frameList.add(R.drawable.frame_14);
        frameList.add(R.drawable.frame_15);
        frameList.add(R.drawable.frame_16);
        frameList.add(R.drawable.frame_17);
        frameList.add(R.drawable.frame_18);
        frameList.add(R.drawable.frame_19);
        frameList.add(R.drawable.frame_20);
        frameList.add(R.drawable.frame_21);
        frameList.add(R.drawable.frame_22);
        frameList.add(R.drawable.frame_23);
        frameList.add(R.drawable.frame_24);
        frameList.add(R.drawable.frame_25);
        frameList.add(R.drawable.frame_26);
        frameList.add(R.drawable.frame_27);
        frameList.add(R.drawable.frame_28);
        frameList.add(R.drawable.frame_29);
        frameList.add(R.drawable.frame_30);
        frameList.add(R.drawable.frame_31);
        frameList.add(R.drawable.frame_32);
        frameList.add(R.drawable.frame_33);
        frameList.add(R.drawable.frame_34);
        frameList.add(R.drawable.frame_35);
        frameList.add(R.drawable.frame_36);
        frameList.add(R.drawable.frame_37);
        frameList.add(R.drawable.frame_38);
        frameList.add(R.drawable.frame_39);
        frameList.add(R.drawable.frame_40);
        frameList.add(R.drawable.frame_41);
        frameList.add(R.drawable.frame_42);
        frameList.add(R.drawable.frame_43);
        frameList.add(R.drawable.frame_44);
        frameList.add(R.drawable.frame_45);
        frameList.add(R.drawable.frame_46);
        frameList.add(R.drawable.frame_47);
        frameList.add(R.drawable.frame_48);
        frameList.add(R.drawable.frame_49);
        frameList.add(R.drawable.frame_50);
        frameList.add(R.drawable.frame_51);
        frameList.add(R.drawable.frame_52);
        frameList.add(R.drawable.frame_53);
        frameList.add(R.drawable.frame_54);
        frameList.add(R.drawable.frame_55);
        frameList.add(R.drawable.frame_56);
        frameList.add(R.drawable.frame_57);
        frameList.add(R.drawable.frame_58);
        frameList.add(R.drawable.frame_59);
        frameList.add(R.drawable.frame_60);
        frameList.add(R.drawable.frame_61);
        frameList.add(R.drawable.frame_62);
        frameList.add(R.drawable.frame_63);
        frameList.add(R.drawable.frame_64);
        frameList.add(R.drawable.frame_65);
        return frameList;
    }

    public void displayFrames() {

        // Clearing first keeps a repeated call from appending a second copy of every thumbnail.
        llFrames.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < frameList.size(); i++) {
            int id = frameList.get(i);
            View view = inflater.inflate(R.layout.item_scroll, null);
            ImageView ivFrame = view.findViewById(R.id.ivFrame);
            // Picasso loads the drawable by resource ID and scales it to 200 by 120 pixels for the
            // thumbnail.
            Picasso.with(this).load(id).resize(200, 120).into(ivFrame);
            // The tag stores the list position as an Integer, for example 2 for the third
            // thumbnail.
            view.setTag(i);
            view.setOnClickListener(frameClick);
            llFrames.addView(view);
        }
    }

    /**
     * One listener serves every thumbnail; it depends on the tag set in displayFrames and on
     * frameList keeping the same order.
     */
    View.OnClickListener frameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag; tapping the third thumbnail gives position 2, so frameId
            // becomes R.drawable.frame_3.
            int position = (int) v.getTag();
            int frameId = frameList.get(position);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IMAGE_ID, frameId);
            // RESULT_OK with the extra is what the caller's REQUEST_FRAME_ID branch reads; leaving
            // with the back button instead delivers no data intent.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
}
