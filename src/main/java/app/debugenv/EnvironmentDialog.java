/*
 * Lets a debug build choose one of an EnvironmentHelper's environments from a list and shows build
 * and package details beside it. show() decides what happens: with debugging off it reports the
 * release environment without showing anything. If a flag left by an earlier pick is set, it
 * reports the saved environment and clears the flag; otherwise it displays the dialog. Picking a
 * row saves that environment and sends the old and new values through EnvironmentChangeHandler.
 * That handler dismisses the dialog and, on a real change, sets the flag, restarts the process
 * when asked, and notifies onEnvironmentSelected. The saved environment and the flag share the
 * "debug_environment" preferences file with EnvironmentHelper.
 */
package app.debugenv;

import com.fennebex.oracarapp.R;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class EnvironmentDialog extends Dialog {

    /**
     * Single shared restarter; the change handler passes it to restartDefaults.
     */
    public static final AppRestarter restarter = new AppRestarter();

    /**
     * Every outcome of show() and of a row click goes through this handler, so dismissal, the
     * chosen flag and any restart are handled in one place.
     */
    private final Function2 environmentChangeListener;
    private final Activity activity;
    private final EnvironmentHelper environmentHelper;
    private final Function2 onEnvironmentSelected;
    private final String buildFlavor;
    private final String buildType;
    private final String compileSdkVersion;
    private final Long buildTimestamp;
    private final boolean restartOnChange;
    private final Activity activityToLaunch;
    private final Integer minSdkVersion;
    private EnvironmentAdapter adapter;
    /**
     * Mirrors the last value written by saveEnvironmentChosen; show() reads the stored preference
     * rather than this field.
     */
    private boolean environmentChosen;
    private LinearLayoutManager layoutManager;

    public EnvironmentDialog(
        Activity activity,
        EnvironmentHelper environmentHelper,
        Long buildTimestamp,
        Integer minSdkVersion,
        String compileSdkVersion,
        String buildType,
        String buildFlavor,
        Activity activityToLaunch,
        boolean restartOnChange,
        Function2 onEnvironmentSelected
    ) {
        super(activity);
        this.activity = activity;
        this.environmentHelper = environmentHelper;
        this.buildTimestamp = buildTimestamp;
        this.minSdkVersion = minSdkVersion;
        this.compileSdkVersion = compileSdkVersion;
        this.buildType = buildType;
        this.buildFlavor = buildFlavor;
        this.activityToLaunch = activityToLaunch;
        this.restartOnChange = restartOnChange;
        this.onEnvironmentSelected = onEnvironmentSelected;
        this.environmentChangeListener = new EnvironmentChangeHandler();
    }

    private boolean readEnvironmentChosen() {
        return this.getContext().getSharedPreferences("debug_environment", Context.MODE_PRIVATE).getBoolean("environment_already_chosen", false);
    }

    /**
     * Both steps look views up by id, so this must run after setContentView in onCreate.
     */
    private void initialize() {
        showAppInfo();
        setupEnvironmentList();
    }

    /**
     * commit writes synchronously, so the flag is already on disk when the caller goes on,
     * including when it goes straight into a process restart.
     */
    private void saveEnvironmentChosen(boolean chosen) {
        this.environmentChosen = chosen;
        getContext().getSharedPreferences("debug_environment", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("environment_already_chosen", this.environmentChosen)
            .commit();
    }

    private void setupEnvironmentList() {
        Context context = getContext();
        this.layoutManager = new LinearLayoutManager(context);
        // Falls back to the development environment when nothing is stored. If the stored value is
        // not equal to any list entry, indexOf gives -1 and no row starts highlighted.
        Object environment = this.environmentHelper.loadSavedEnvironment(this.getContext(), "environment");
        if (environment == null) {
            environment = this.environmentHelper.getDevelopmentEnvironment();
        }
        EnvironmentAdapter environmentAdapter = new EnvironmentAdapter(context, this.environmentHelper.getEnvironments().indexOf(environment), new EnvironmentSelectionHandler());
        // Convert every environment into its display name
        List environments = this.environmentHelper.getEnvironments();
        Function1 environmentToString = this.environmentHelper.getEnvironmentToString();
        // Names keep the order of getEnvironments(), so an adapter position maps directly to
        // getEnvironments().get(position) in EnvironmentSelectionHandler.
        ArrayList names = new ArrayList(environments.size());
        for (Object item : environments) {
            names.add(environmentToString.invoke(item));
        }
        environmentAdapter.setEnvironments(names);
        this.adapter = environmentAdapter;
        final RecyclerView view = this.findViewById(R.id.recyclerView);
        view.setLayoutManager(this.layoutManager);
        view.setAdapter(this.adapter);
        // Scrolls so that the row of the saved environment is visible when the dialog opens.
        EnvironmentAdapter adapter = this.adapter;
        if (adapter != null) {
            int selectedIndex = adapter.getSelectedIndex();
            LinearLayoutManager layoutManager = this.layoutManager;
            if (layoutManager != null) {
                layoutManager.scrollToPosition(selectedIndex);
            }
        }
    }

    /**
     * Rows for the constructor values appear only when those values are non-null, while the rows
     * read from the package manager are always filled. Any exception stops the remaining rows and
     * is logged, and rows not reached keep the visibility the layout gives them.
     */
    private void showAppInfo() {
        try {
            final Integer minSdkVersion = this.minSdkVersion;
            if (minSdkVersion != null) {
                final int value = minSdkVersion;
                final TextView tvMinSdkVersion = this.findViewById(R.id.tvMinSdkVersion);
                View vgMinSdkVersion = this.findViewById(R.id.vgMinSdkVersion);
                // Blank text shows "/" instead.
                tvMinSdkVersion.setText(StringExtensionsKt.placeholderIfNullOrBlank(String.valueOf(value), "/"));
                vgMinSdkVersion.setVisibility(View.VISIBLE);
            }

            final String compileSdkVersion = this.compileSdkVersion;
            if (compileSdkVersion != null) {
                final TextView tvCompileSdkVersion = this.findViewById(R.id.tvCompileSdkVersion);
                View vgCompileSdkVersion = this.findViewById(R.id.vgCompileSdkVersion);
                // Strips the platform prefix, so "android-34" is shown as "34".
                tvCompileSdkVersion.setText(StringExtensionsKt.placeholderIfNullOrBlank(compileSdkVersion.replace("android-", ""), "/"));
                vgCompileSdkVersion.setVisibility(View.VISIBLE);
            }

            final String buildType = this.buildType;
            if (buildType != null) {
                final TextView tvBuildType = this.findViewById(R.id.tvBuildType);
                View vgBuildType = this.findViewById(R.id.vgBuildType);
                tvBuildType.setText(StringExtensionsKt.placeholderIfNullOrBlank(buildType, "/"));
                vgBuildType.setVisibility(View.VISIBLE);
            }

            final String buildFlavor = this.buildFlavor;
            if (buildFlavor != null) {
                final TextView tvBuildFlavor = this.findViewById(R.id.tvBuildFlavor);
                View vgBuildFlavor = this.findViewById(R.id.vgBuildFlavor);
                tvBuildFlavor.setText(StringExtensionsKt.placeholderIfNullOrBlank(buildFlavor, "/"));
                vgBuildFlavor.setVisibility(View.VISIBLE);
            }

            Context context = getContext();
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final TextView tvVersionCode = this.findViewById(R.id.tvVersionCode);
            View vgVersionCode = this.findViewById(R.id.vgVersionCode);
            // From API 28 the long version code is read; older versions use the int field.
            tvVersionCode.setText(StringExtensionsKt.placeholderIfNullOrBlank(Build.VERSION.SDK_INT >= 28 ? String.valueOf(packageInfo.getLongVersionCode()) : String.valueOf(packageInfo.versionCode), "/"));
            vgVersionCode.setVisibility(View.VISIBLE);

            TextView tvVersionName = this.findViewById(R.id.tvVersionName);
            View vgVersionName = this.findViewById(R.id.vgVersionName);
            tvVersionName.setText(StringExtensionsKt.placeholderIfNullOrBlank(packageInfo.versionName.toString(), "/"));
            vgVersionName.setVisibility(View.VISIBLE);

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            TextView tvPackageName = this.findViewById(R.id.tvPackageName);
            View vgPackageName = this.findViewById(R.id.vgPackageName);
            tvPackageName.setText(StringExtensionsKt.placeholderIfNullOrBlank(applicationInfo.packageName, "/"));
            vgPackageName.setVisibility(View.VISIBLE);

            TextView tvTargetSdkVersion = this.findViewById(R.id.tvTargetSdkVersion);
            View vgTargetSdkVersion = this.findViewById(R.id.vgTargetSdkVersion);
            tvTargetSdkVersion.setText(StringExtensionsKt.placeholderIfNullOrBlank(String.valueOf(applicationInfo.targetSdkVersion), "/"));
            vgTargetSdkVersion.setVisibility(View.VISIBLE);

            final Long buildTimestamp = this.buildTimestamp;
            if (buildTimestamp != null) {
                final long timestamp = buildTimestamp;
                final TextView tvFechaCompilacion = this.findViewById(R.id.tvFechaCompilacion);
                LinearLayout vgFechaCompilacion = this.findViewById(R.id.vgFechaCompilacion);
                // Pattern gives day/ month/ year with a space after each slash, then a 24-hour
                // time, in the default locale and time zone.
                tvFechaCompilacion.setText(StringExtensionsKt.placeholderIfNullOrBlank(new SimpleDateFormat("dd/ MM/ yyyy - HH:mm", Locale.getDefault()).format(new Date(timestamp)), "/"));
                vgFechaCompilacion.setVisibility(View.VISIBLE);
            }

            int labelRes = applicationInfo.labelRes;
            TextView tvApplicationName = this.findViewById(R.id.tvApplicationName);
            View vgApplicationName = this.findViewById(R.id.vgApplicationName);
            String label;
            // A labelRes of 0 means the label is held as literal text in nonLocalizedLabel;
            // otherwise the app's own app_name string is used.
            if (labelRes == 0) {
                label = applicationInfo.nonLocalizedLabel.toString();
            } else {
                label = this.getContext().getString(R.string.app_name);
            }
            tvApplicationName.setText(StringExtensionsKt.placeholderIfNullOrBlank(label, "/"));
            vgApplicationName.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            Log.e(EnvironmentDialog.class.getSimpleName(), "Application info", e);
        }
    }

    /**
     * The change handler calls dismiss even when the dialog was never shown; the isShowing check
     * makes that a no-op, and any platform error is logged instead of thrown.
     */
    @Override
    public void dismiss() {
        try {
            if (this.isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            Log.e(EnvironmentDialog.class.getSimpleName(), "Error while dismissing dialog", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_environment);
        // Back and outside taps cannot close the dialog, so it goes away only through the change
        // handler.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // Lets the layout's own background show instead of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        initialize();
    }

    @Override
    public void show() {
        // Without debugging the dialog is never shown, and the release environment is reported as
        // both old and new.
        if (this.environmentHelper.isDebugEnabled()) {
            if (readEnvironmentChosen()) {
                Object environment = this.environmentHelper.loadSavedEnvironment(this.getContext(), "environment");
                if (environment == null) {
                    environment = this.environmentHelper.getDevelopmentEnvironment();
                }

                // The same object is passed twice, so the change handler sees no change: it
                // dismisses and notifies onEnvironmentSelected without restarting.
                this.environmentChangeListener.invoke(environment, environment);
                // Clearing the flag means the following show() displays the list again.
                this.saveEnvironmentChosen(false);
                return;
            }

            try {
                // Skips a second show while visible; errors from the platform are logged rather
                // than thrown.
                if (!this.isShowing()) {
                    super.show();
                }
            } catch (Throwable e) {
                Log.e(EnvironmentDialog.class.getSimpleName(), "Error while showing dialog", e);
            }
        } else {
            Object release = this.environmentHelper.getReleaseEnvironment();
            this.environmentChangeListener.invoke(release, release);
        }
    }

    /**
     * Click callback given to the adapter. The first argument is the row's display name, which
     * select does not use; the environment is taken from the helper's list by position.
     */
    final private class EnvironmentSelectionHandler extends Lambda implements Function2 {

        EnvironmentSelectionHandler() {
            super(2);
        }

        @Override
        public Object invoke(Object first, Object second) {
            select((String)first, ((Number)second).intValue());
            return Unit.INSTANCE;
        }

        public final void select(String environmentName, final int position) {
            // The old environment is read before the save below overwrites it, so the handler gets
            // the previous and new values.
            Object environment = environmentHelper.loadSavedEnvironment(getContext(), "environment");
            if (environment == null) {
                environment = environmentHelper.getDevelopmentEnvironment();
            }
            final Object value = environmentHelper.getEnvironments().get(position);
            // Saved with commit, so the choice is on disk before a possible restart.
            environmentHelper.saveEnvironment(getContext(), value, true, "environment");
            environmentChangeListener.invoke(environment, value);
        }
    }

    final private class EnvironmentChangeHandler extends Lambda implements Function2 {

        EnvironmentChangeHandler() {
            super(2);
        }

        @Override
        public Object invoke(Object oldEnvironment, Object newEnvironment) {
            change(oldEnvironment, newEnvironment);
            return Unit.INSTANCE;
        }

        /**
         * With equal environments (for example, a click on the row already saved) it only
         * dismisses and notifies. When they differ it sets the chosen flag, may restart, and then
         * notifies. Because restart always ends with System.exit, the notification after it runs
         * only when restartOnChange is false.
         */
        public final void change(Object oldEnvironment, Object newEnvironment) {
            EnvironmentDialog.this.dismiss();
            if (!Objects.equals(oldEnvironment, newEnvironment)) {
                // Marks the choice so the next show() reports the saved environment instead of
                // displaying the list. Saved before the restart, which ends the process.
                EnvironmentDialog.this.saveEnvironmentChosen(true);
                if (restartOnChange) {
                    // Mask 4 sets only bit 4, so the launch target is activityToLaunch and the 0
                    // passed as the delay is replaced by 100 ms.
                    AppRestarter.restartDefaults(EnvironmentDialog.restarter, activity, activityToLaunch, 0L, 4, null);
                }
                onEnvironmentSelected.invoke(oldEnvironment, newEnvironment);
                return;
            }

            onEnvironmentSelected.invoke(oldEnvironment, newEnvironment);
        }
    }

    /**
     * Relaunches the app by scheduling an activity start and then ending the current process.
     */
    public static final class AppRestarter {

        private AppRestarter() {
        }

        // Bit 2 of the mask uses the activity itself as launch target, bit 4 uses a 100 ms delay
        public static void restartDefaults(AppRestarter appRestarter, final Activity activity, final Activity activityToLaunch, final long delayMillis, final int mask, Object marker) {
            Activity toLaunch;
            if ((mask & 0x2) != 0) {
                toLaunch = activity;
            } else {
                toLaunch = activityToLaunch;
            }
            // For example, mask 6 would launch the current activity after 100 ms, and mask 0 would
            // use activityToLaunch with the given delay.
            appRestarter.restart(activity, toLaunch, (mask & 0x4) != 0x0 ? 100L : delayMillis);
        }

        // Schedules the launch activity through the alarm manager and terminates the process
        public final void restart(final Activity activity, final Activity activityToLaunch, final long delayMillis) {
            // Only the class of activityToLaunch is used to build the intent, not the instance.
            // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code
            // and intent, and FLAG_IMMUTABLE is required on recent Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 985461684, new Intent(activity, activityToLaunch.getClass()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC uses wall-clock time, so the launch fires delayMillis after now. If no alarm
                // manager is available, nothing is scheduled but the process still exits.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pendingIntent);
            }
            // Ends the process at once; nothing after a restart call runs.
            System.exit(0);
        }
    }
}
