/*
 * Lets the user flip, rotate and crop an image whose path arrives in the launching intent. The
 * crop goes back through static CommonUtils fields rather than the result intent. onCreate decodes
 * the image within the caller's layout size. The buttons act on the CropImageView. Done or back
 * finishes with result code 2 or 5 so the caller can tell them apart.
 */
package com.talbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;
import com.google.android.gms.ads.AdView;

public class CropActivity extends Activity {
    String imagePath = "";
    CropImageView cropImageView;

    /**
     * onCreate can only lower these decode bounds: widthLayout 500 gives maxWidth 500, and 900
     * leaves 720.
     */
    int maxWidth = 720;
    int maxHeight = 720;
    AdView adView;

    Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("image_url");
        // A missing extra reads as 0, which the positive check ignores.
        int width = extras.getInt("widthLayout");
        if (width > 0 && width < maxWidth)
            maxWidth = width;
        int height = extras.getInt("heightLayout");
        if (height > 0 && height < maxHeight)
            maxHeight = height;
        cropImageView = (CropImageView) findViewById(R.id.id_viewimagecorp);

        croppedBitmap = CommonUtils.decodeBitmap(imagePath, maxWidth, maxHeight);
        cropImageView.setImageBitmap(croppedBitmap);
        if (adView == null) {
            RelativeLayout adArea = (RelativeLayout) findViewById(R.id.adview);
            CommonUtils.addBanner(this, adArea);
        }

    }

    public void onCropImage(View view) {
    }

    public void onFlip1(View view) {
        cropImageView.flipHorizontally();
    }

    public void onFlip2(View view) {
        cropImageView.flipVertically();
    }

    public void onRotateLeft(View view) {
        cropImageView.rotateImage(-90);
    }

    public void onRotateRight(View view) {
        cropImageView.rotateImage(90);
    }

    /**
     * The bitmap and source path travel through CommonUtils statics, and the empty Intent only
     * carries result code 2.
     */
    public void onDoneCrop(View view) {
        croppedBitmap = cropImageView.getCroppedImage();
        CommonUtils.croppedBitmap = croppedBitmap;
        CommonUtils.croppedImagePath = imagePath;
        setResult(2, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Code 5 distinguishes backing out from a finished crop.
        setResult(5, new Intent());
        finish();
    }
}
