/*
 * Shows a sequence of splash images from the app's assets over a white full-screen window, fading
 * each one in and out, then opens GameMainActivity with a scene transition and finishes. onCreate
 * sets window features before super.onCreate, builds one centered ImageView on the decor view, and
 * starts showNextSplashImage. That method moves from image to image through animation end actions
 * and a delayed post on the shared handler, advancing currentImageIndex until the list runs out.
 * If the activity is not its task's root, or setup throws, it skips the splash and goes straight
 * to the game. onDestroy clears the pending post and the running fade, so the chain stops with the
 * activity.
 */
package com.gartatec.f6.aarxy;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GameLogoActivity extends Activity {
    private static final String TAG = GameLogoActivity.class.getSimpleName();
    private ImageView logo;
    /**
     * Each image takes 750 ms to fade in, stays 2000 ms at full opacity and takes 750 ms to fade
     * out: 3500 ms per image, so the two images take about 7 seconds before the game opens.
     */
    private static final int FADE_DURATION = 750;
    private static final int IMAGE_DISPLAY_TIME = 2000;
    /**
     * Asset file names, shown in list order.
     */
    private List<String> splashImages = new ArrayList<>();
    /**
     * Index of the image on screen; once it reaches the list's size, the game opens.
     */
    private int currentImageIndex = 0;
    /**
     * Created with the activity, so it posts to the main thread. Its pending posts, and the logo's
     * running fade, are cleared in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        splashImages.add("splash_logo1.png");
        splashImages.add("splash_logo2.png");

        // Window features are requested before super.onCreate and before any view is added,
        // because requesting a feature after content is set throws.
        setFullScreen();

        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition fade = new Fade();
        // The same 300 ms fade serves as both enter and exit transition;
        // makeSceneTransitionAnimation relies on FEATURE_CONTENT_TRANSITIONS being requested on
        // this window.
        fade.setDuration(300);
        getWindow().setEnterTransition(fade);
        getWindow().setExitTransition(fade);
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, no splash is shown and the game opens at
        // once.
        if (!isTaskRoot()) {
            Intent intent = new Intent(this, GameMainActivity.class);
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
            startActivity(intent, bundle);
            finish();
            return;
        }

        try {
            // Opaque white in ARGB, so the images fade against white rather than the theme's
            // background.
            getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            ViewGroup decorView = hideSystemUI();
            setupImageView(decorView);
            showNextSplashImage();
        } catch (Exception e) {
            Log.e(TAG, "Load splash logo failed: " + e.getMessage());
            Intent intent = new Intent(this, GameMainActivity.class);
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
            startActivity(intent, bundle);
            finish();
        }
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 the window may draw into a display cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        // These flags only extend the layout under the system bars; hideSystemUI later replaces
        // them with its own set.
        getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    private void setupImageView(ViewGroup decorView) {
        // 创建ImageView
        logo = new ImageView(this);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.CENTER
        );
        // Added straight to the decor view with centered gravity; setContentView is never called.
        decorView.addView(logo, params);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setAdjustViewBounds(true);
        // Starts fully transparent so the first fade-in begins from invisible.
        logo.setAlpha(0f);
    }

    private void showNextSplashImage() {
        // Also reached at once if the list is empty.
        if (currentImageIndex >= splashImages.size()) {
            // 所有图片显示完毕，跳转到主界面
            Intent intent = new Intent(this, GameMainActivity.class);
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
            startActivity(intent, bundle);
            finish();
            return;
        }

        try {
            String imageName = splashImages.get(currentImageIndex);
            InputStream is = getAssets().open(imageName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            logo.setImageBitmap(bitmap);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            // The scale uses the decoded bitmap's width.
            int realWidth = bitmap.getWidth();
            if (realWidth > 0) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;

                // Images are shrunk to fit the screen width but never enlarged: on a 1080-pixel
                // screen a 2160-pixel image gets 0.5, while an 800-pixel image gets 1.0.
                float scale = Math.min(
                      1.0f,
                      (float)screenWidth / realWidth
                );
                // Scaling is about the view's pivot, which defaults to its center, so the image
                // stays centered.
                logo.setScaleX(scale);
                logo.setScaleY(scale);
            }

            Log.d(TAG, "Load splash logo success: " + imageName);

            // 使用属性动画实现淡入效果
            logo.animate()
                .alpha(1f)
                .setDuration(FADE_DURATION)
                .withEndAction(() -> {
                    // 淡入完成后等待2秒，然后开始淡出动画
                    handler.postDelayed(() -> {
                        // Posted through the handler field, so the removal in onDestroy cancels
                        // this wait.
                        logo.animate()
                            .alpha(0f)
                            .setDuration(FADE_DURATION)
                            .withEndAction(() -> {
                                // 淡出完成后显示下一张图片
                                currentImageIndex++;
                                // The next step starts from the fade-out's end action, not from
                                // this call, so the call stack does not grow from image to image.
                                showNextSplashImage();
                            })
                            .start();
                    }, IMAGE_DISPLAY_TIME);
                })
                .start();

        } catch (IOException e) {
            Log.e(TAG, "Load splash image failed: " + e.getMessage());
            // 如果加载失败，跳过这个图片继续显示下一个
            currentImageIndex++;
            // If every image fails to open, the chain reaches the end at once and the game opens
            // without any splash.
            showNextSplashImage();
        }
    }

    /**
     * Shows the single asset splash_logo.png for 750 ms fade-in, 1500 ms hold and 750 ms fade-out,
     * 3000 ms in all, then opens the game; its wait goes through a new Handler, not the field, so
     * onDestroy's removal does not reach it.
     */
    private void drawImageView(ViewGroup decorView) throws IOException {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.CENTER
        );
        decorView.addView(imageView, params);
        InputStream is = getAssets().open("splash_logo.png");
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        imageView.setImageBitmap(bitmap);

        // 设置ImageView属性
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAdjustViewBounds(true);
        // 初始状态设为透明
        imageView.setAlpha(0f);

        // 计算缩放比例
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        int realWidth = bitmap.getWidth();
        if (realWidth > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            float scale = Math.min(
                  1.0f,
                  (float)screenWidth / realWidth
            );
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
        }

        Log.d(TAG, "Load splash logo success");

        // 使用属性动画实现淡入淡出效果
        imageView.animate()
                .alpha(1f)
                .setDuration(FADE_DURATION)
                .withEndAction(() -> {
                    // 淡入完成后等待1.5秒，然后开始淡出动画
                    new Handler().postDelayed(() -> {
                        imageView.animate()
                                .alpha(0f)
                                .setDuration(FADE_DURATION)
                                .withEndAction(() -> {
                                    // 淡出完成后跳转
                                    Intent intent = new Intent(this, GameMainActivity.class);
                                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
                                    startActivity(intent, bundle);
                                    finish();
                                })
                                .start();
                    }, /* delayMillis */1500);
                })
                .start();
    }

    /**
     * Returns the decor view so the caller can add the logo to it.
     */
    private ViewGroup hideSystemUI() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // 先隐藏系统UI，保持全屏
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        // 延迟100ms后再次隐藏NavigationBar
        decorView.postDelayed(() -> {
            // This call replaces the whole flag set, so LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION
            // from the first call are dropped.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }, /* delayMillis */100);

        return decorView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理Handler回调，防止内存泄漏
        handler.removeCallbacksAndMessages(null);
        // A fade cancelled here runs no end action, so no further image or the game opens.
        if (logo != null) {
            logo.animate().cancel();
        }
    }
}
