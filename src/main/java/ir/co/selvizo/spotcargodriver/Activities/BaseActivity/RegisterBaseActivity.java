/*
 * Plain AppCompat screen that shows the registration layout and sets a white status bar with dark
 * icons.
 */
package ir.co.selvizo.spotcargodriver.Activities.BaseActivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ir.spotbar.api.R;

public class RegisterBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_base);
        changeStatusBarColor("#ffffff");
    }

    /**
     * Does nothing below API 23, where the light status bar flag is unavailable; on newer versions
     * an unparsable color string makes Color.parseColor throw IllegalArgumentException.
     */
    public void changeStatusBarColor(String color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
            // Dark status bar icons
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
