/*
 * Plays an intro animation, checks runtime permissions, then opens LoginActivity. onCreate clears
 * stored session data and shows an EnvironmentDialog. Only that dialog's confirm callback binds
 * the images and starts the animations, and the end of the fade animation triggers the permission
 * check. Launching goes through goToLogin, which on Android 13 and up may first ask once for
 * notification permission and then resumes from onRequestPermissionsResult. Denying any of the
 * requested permissions shows a dialog that closes the splash.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.debugenv.EnvironmentDialog;

import com.fennebex.oracarapp.BuildConfig;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.repository.UserPreferences;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.ScreenUtils;

import config.ApiEnvironment;

public class SplashActivity extends AppCompatActivity {
    ImageView logoImage;
    ImageView slideImage;
    ImageView fadeImage;

    /**
     * Binds view references from the layout.
     */
    private void bindViews() {
        // Initialize views
        logoImage = findViewById(R.id.logo);
        // The logo and the fade image start fully transparent so startAnimations can fade them in.
        logoImage.setAlpha(0.0f);

        fadeImage = findViewById(R.id.fadeImage);
        fadeImage.setAlpha(0.0f);

        slideImage = findViewById(R.id.slide);

        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Zero duration moves the image at once; on a 1080-pixel-wide screen translationX becomes
        // -1080, fully off the left edge, ready to slide in.
        slideImage.animate().translationX(-1 * screenWidth).setDuration(0).start();
    }

    /**
     * Starts animations for branding elements and then proceeds to permission check.
     */
    private void startAnimations() {
        logoImage.animate().alpha(1.0f).setDuration(1000).start();

        // Only this animation has a listener, so the permission check starts when the 1000 ms fade
        // ends; the logo and slide animations run alongside for the same time.
        fadeImage.animate().alpha(1.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                checkPermissions();
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();

        slideImage.animate().translationX(0).setDuration(1000).start();
    }

    /**
     * Checks the required permissions and requests storage and fingerprint permissions if any is missing.
     */
    private void checkPermissions() {
        // Below Android 6 there are no runtime permission checks, so login continues directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.goToLogin();
        } else {
            // Login continues only if all seven listed permissions are already granted; otherwise
            // the three in the array below are requested with code 100.
            if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission("com.android.alarm.permission.SET_ALARM") == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                this.goToLogin();
            } else {
                this.requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.USE_FINGERPRINT
                        },
                        100
                );
            }
        }
    }

    /**
     * Handles the result of the permission request.
     *
     * @param requestCode  The code passed to requestPermissions.
     * @param permissions  The array of requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // With an empty result array nothing happens and the splash stays as it is.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // The first denied result shows the dialog and returns, so login starts only
                    // when every result is granted.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.lang_global_app_name)
                                .setMessage(R.string.lang_global_need_ok_permission)
                                .setPositiveButton(R.string.lang_global_ok, this::exitOnPermissionDenied)
                                .show();
                        return;
                    }
                }
                this.goToLogin();
            }
        } else if (requestCode == 12) {
            // Code 12 is the notification request. Login proceeds whatever the user chose, because
            // the asked flag is already saved and requestNotificationPermission now returns true.
            goToLogin();
        }
    }

    /**
     * Launches the LoginActivity once the notification permission check lets it continue.
     */
    private void goToLogin() {
        // false means a notification request is pending; its result comes back through
        // onRequestPermissionsResult with code 12, which calls this again.
        if (requestNotificationPermission()) {
            Intent intent = new Intent().setClass(this, LoginActivity.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Asks once for the notification permission on Android 13+.
     *
     * @return false if the permission was just requested, true otherwise.
     */
    private Boolean requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!UserPreferences.isNotificationPermissionAsked(this) && this.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{
                            android.Manifest.permission.POST_NOTIFICATIONS
                        }, 12
                );

                // Saved right after asking, so the prompt appears only once across launches.
                UserPreferences.setNotificationPermissionAsked(this, true);

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Exit listener for permission denial.
     */
    private void exitOnPermissionDenied(DialogInterface dialog, int which) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Cambiar a modo fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call, since window features cannot be
        // requested after content is added.
        setContentView(R.layout.activity_splash);

        View decorView = getWindow().getDecorView();
        // Lets the layout extend behind the status bar while keeping the insets stable.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Clears stored session data on every launch before the dialog and animations.
        UserSessionRepository.clearStoredData();

        EnvironmentDialog dialog = new EnvironmentDialog(
                this,
                OracarAndroid.getAppConfig(),
                1756729983964L,
                21,
                "android-35",
                BuildConfig.BUILD_TYPE,
                "no flavor",
                this,
                false,
                (oldEnvironment, newEnvironment) -> onStartupDialogConfirmed((ApiEnvironment) oldEnvironment, (ApiEnvironment) newEnvironment)
        );

        // The animations and the login flow wait for the dialog's confirm callback; until then the
        // splash views are left untouched.
        dialog.show();
    }

    private Unit onStartupDialogConfirmed(ApiEnvironment oldEnvironment, ApiEnvironment newEnvironment) {
        // Views are bound only here, so bindViews must run before startAnimations uses them.
        bindViews();
        startAnimations();

        return Unit.INSTANCE;
    }
}
