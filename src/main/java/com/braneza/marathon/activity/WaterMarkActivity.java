/*
 * Takes a photo path and run stats from the launching intent, passes the path through
 * ImageUtil.zoomImage with 1280 and decodes the returned file. It then paints a watermark onto a
 * same-sized copy: a gradient strip along the bottom, three centered columns of duration, distance
 * and pace under their labels, the stored address, and a logo scaled to 30%. The result is shown
 * in the zoomable view and written through ImageUtil.saveImage, and the share button hands that
 * saved path to WXEntryActivity. watermarkBitmap reads the three stat fields, so onCreate must set
 * them before calling it.
 */
package com.braneza.marathon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.wxapi.WXEntryActivity;

import framework.foundation.BaseActivity;
import framework.helper.ImageUtil;

import java.io.FileInputStream;
import java.io.IOException;

import uiComponent.commView.TouchImageView;

public class WaterMarkActivity extends BaseActivity {
    public static final String _IMAGE_PATH = "image_path";
    public static final String _CURRENT_PACE = "pace";
    public static final String _DURATION = "duration";
    public static final String _DISTANCE = "distance";
    private TouchImageView mImageView;
    private ImageView mClose, mShare;
    private String mPath, mWaterPath;
    /**
     * Static, so it holds whichever preferences object the most recently created instance loaded.
     */
    public static SharedPreferences mShared;
    private String mDuration, mDistance, mCurrentPace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_mark);

        mShared = getSharedPreferences("user_info", MODE_PRIVATE);

        mClose = (ImageView) findViewById(R.id.close);
        mImageView = (TouchImageView) findViewById(R.id.water_mark_image);
        mShare = (ImageView) findViewById(R.id.share);

        mPath = getIntent().getStringExtra(_IMAGE_PATH);

        mDuration = getIntent().getStringExtra(_DURATION);
        // Units are appended here, so the widths measured in watermarkBitmap include them.
        mDistance = getIntent().getStringExtra(_DISTANCE) + "km";
        mCurrentPace = getIntent().getStringExtra(_CURRENT_PACE) + "/km";

        // From here on mPath is the path returned by zoomImage, and saveImage later writes the
        // watermarked image using it.
        mPath = ImageUtil.zoomImage(mPath, 1280);

        String address = mShared.getString("address", "");
        // Null when the file can't be opened, in which case watermarkBitmap returns null and the
        // view gets no image.
        Bitmap loacalBitmap = getLoacalBitmap(mPath); //从本地取图片(在cdcard中获取)

        Drawable db = getResources().getDrawable(R.drawable.water_logo);
        BitmapDrawable bd = (BitmapDrawable) db;
        Bitmap bmp = bd.getBitmap();

        Drawable shadowDb = getResources().getDrawable(R.drawable.jianbian);
        BitmapDrawable shadowBD = (BitmapDrawable) shadowDb;
        Bitmap bmpShadow = shadowBD.getBitmap();

        Bitmap warermark = watermarkBitmap(loacalBitmap, bmpShadow, bmp, address);

        mImageView.setImageBitmap(warermark);

        // Kept for the share click, which passes it on as the photo to send.
        mWaterPath = ImageUtil.saveImage(mPath, warermark);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WaterMarkActivity.this, WXEntryActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("photo_path", mWaterPath);
                startActivity(intent);
                overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
            }
        });
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // A missing file raises FileNotFoundException, an IOException, so this returns null; an
        // undecodable stream also yields null from decodeStream.
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap watermarkBitmap(Bitmap src, Bitmap bmpShadow, Bitmap watermark, String title) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入src
        Paint paint = new Paint();
        cv.drawBitmap(bmpShadow, 0, h - bmpShadow.getHeight(), paint);

        // bottom is the vertical unit for every row. Landscape divides 50 by the integer ratio w /
        // h: 1280x720 gives 1 and keeps 50, while 1280x600 gives 2 and 25. Portrait keeps 50.
        float bottom = 50, average;
        if (w > h) {
            bottom = 50 / (w / h);
        }
        float start;
        // Each column is a third of the shorter side, and in landscape the three columns sit in a
        // centered square; for 1280x720, average is 240 and start is 280, so the column centers
        // are 400, 640 and 880.
        if (w > h) {
            average = h / 3;
            start = (w - h) / 2;
        } else {
            average = w / 3;
            start = 0;
        }

        String totalTimeText = "总用时";
        String totalDistanceText = "总距离";
        String paceText = "平均配速";
        //开始加入文字
        TextView textView = new TextView(this);
        Paint paintText = textView.getPaint();
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(30);
        paintText.setShadowLayer(1f, 0f, 0f, Color.BLACK);
        paintText.setAntiAlias(true);

        float totalTimeTextLength = paintText.measureText(totalTimeText);
        float totalDistanceTextLength = paintText.measureText(totalDistanceText);
        float paceTExtLength = paintText.measureText(paceText);
        float tTimeLength = paintText.measureText(mDuration);
        float tDictaceLength = paintText.measureText(mDistance);
        float tPaceLength = paintText.measureText(mCurrentPace);

        // Each string is centered on its column midpoint, start + k*average + average/2, minus
        // half its measured width; values share baseline h - bottom.
        cv.drawText(mDuration, start + average / 2 - tTimeLength / 2, h - bottom, paintText);
        cv.drawText(mDistance, start + average + average / 2 - tDictaceLength / 2, h - bottom, paintText);
        cv.drawText(mCurrentPace, start + 2 * average + average / 2 - tPaceLength / 2, h - bottom, paintText);

        // Labels sit 0.8*bottom above the values, at h - 90 against h - 50 when bottom is 50.
        cv.drawText(totalTimeText, start + average / 2 - totalTimeTextLength / 2, h - 1.8f * bottom, paintText);
        cv.drawText(totalDistanceText, start + average + average / 2 - totalDistanceTextLength / 2, h - 1.8f * bottom, paintText);
        cv.drawText(paceText, start + 2 * average + average / 2 - paceTExtLength / 2, h - 1.8f * bottom, paintText);

        // getPaint returns the TextView's single TextPaint, so this is the same object as
        // paintText and size 35 now applies to both; that is why measuring the address with
        // paintText still matches.
        Paint paintAddressText = textView.getPaint();
        paintAddressText.setColor(Color.WHITE);
        paintAddressText.setTextSize(35);
        paintAddressText.setShadowLayer(1f, 0f, 0f, Color.BLACK);
        paintAddressText.setAntiAlias(true);

        float textLength = paintText.measureText(title);
        // The address is centered horizontally with its baseline at h - 3.5*bottom, 175 px up when
        // bottom is 50.
        cv.drawText(title, w / 2 - textLength / 2, h - 3.5f * bottom, paintAddressText);

        //加入图标
        if (null != watermark) {
            Bitmap bitmap = small(watermark);
            int ww = bitmap.getWidth();
            int wh = bitmap.getHeight();
            // The logo is centered with its bottom edge at h - 5*bottom.
            cv.drawBitmap(bitmap, w / 2 - ww / 2, h - 5.0f * bottom - wh, paint);
        }
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        cv.restore();//存储
        return newb;
    }

    /**
     * Returns a filtered copy at 30% per side, e.g. 200x100 becomes 60x30.
     */
    private Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.3f, 0.3f); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
