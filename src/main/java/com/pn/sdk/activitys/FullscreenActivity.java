/*
 * Base activity that, on Android 4.4 (API 19) and above, makes its window fullscreen with a
 * translucent status bar during onCreate. It sets no content view and leaves that to subclasses.
 */
package com.pn.sdk.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class FullscreenActivity extends AppCompatActivity {
    /**
     * android 4.4以上都可以设置全屏
     */
    public void setFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Fullscreen hides the status bar, and the translucent status flag is added on top of
            // it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen();

        //不用setContentView方法已经在PnMainActivity里设置过了，否则重复了
    }


}
