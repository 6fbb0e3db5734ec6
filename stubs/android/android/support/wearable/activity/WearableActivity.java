// Stand-in for the wearable support library (com.google.android.support:wearable), which is not served:
// only what the watch screens use.
package android.support.wearable.activity;

import android.app.Activity;

/**
 * Empty here, while the library class also offers ambient mode such as setAmbientEnabled.
 */
public class WearableActivity extends Activity {
}
