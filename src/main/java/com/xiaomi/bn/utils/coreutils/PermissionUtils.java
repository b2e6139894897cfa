/*
 * Requests Android runtime permissions through a fluent Builder. The Builder checks the current
 * grants, may consult a rationale handler, and then asks the system through a fragment it adds to
 * the top activity. ask hands the Builder itself to that fragment, whose result callback feeds the
 * answers back into Builder.onResult. Every outcome reaches the caller through the single
 * PermissionResultCallback the Builder holds, and a PermissionCallback is adapted into one.
 */
package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests, in two spellings of one chain:
 * {@code permission(p).rationale(r).callback(c).request()} and
 * {@code request(p).withDecision(r).withCallback(c).start()}.
 * <p>
 * Permissions already granted are reported to onGranted at once. Otherwise the request runs
 * through a headless fragment on the top activity ({@link AppContext#getTopActivity}), which must
 * be a FragmentActivity. When the system would show a rationale and a rationale handler is set,
 * the handler decides first: proceed/again/allow(true) asks, false reports the permissions as
 * denied. Results: onGranted when all are granted, else onDenied(deniedForever, denied, granted),
 * where deniedForever holds those the system will not ask for again. When no request can be made
 * (no FragmentActivity on top, or the request was interrupted) onRequestError is called, which by
 * default hands on to onRequestFailed, then onFailed, then onCancelled.
 */
public final class PermissionUtils {
    /**
     * Every ask adds a fresh fragment under this tag; the fragment removes itself once its answer
     * arrives.
     */
    private static final String FRAGMENT_TAG = "bn_permission_request";
    /**
     * The fragment ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 0x5eb;

    public interface PermissionRequest {
        void rationale(PermissionDecision decision);

        /**
         * Only the first answer counts in the decision that request creates. again and allow are
         * the same call as proceed.
         */
        interface PermissionDecision {
            void proceed(boolean proceed);

            default void again(boolean again) {
                proceed(again);
            }

            default void allow(boolean allow) {
                proceed(allow);
            }
        }
    }

    /** The same rationale handler under another name. */
    public interface OnRationaleListener extends PermissionRequest {
    }

    public interface PermissionResultCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied, List<String> granted);

        /**
         * The defaults form a chain that ends in an empty onCancelled. A failure therefore reaches
         * the first of these four methods that an implementation overrides; if none is overridden,
         * the failure is ignored.
         */
        default void onRequestError() {
            onRequestFailed();
        }

        default void onRequestFailed() {
            onFailed();
        }

        default void onFailed() {
            onCancelled();
        }

        default void onCancelled() {
        }
    }

    /** A callback without the lists; a failed request counts as denied. */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onDeniedForever();
    }

    private PermissionUtils() {
    }

    public static Builder permission(String... permissions) {
        return new Builder(permissions);
    }

    public static Builder request(String... permissions) {
        return new Builder(permissions);
    }

    /**
     * Returns true for an empty argument list. Checks against the application context, so no
     * activity is needed.
     */
    public static boolean isGranted(String... permissions) {
        Context context = AppContext.getContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens this app's page in the system settings. */
    public static void launchAppSettings() {
        Context context = AppContext.getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // The application context is not an activity, so the settings screen has to start in a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Holds one request's permissions, rationale handler and callback. Each setter returns the
     * Builder. The callback is read when a result is reported, not when request runs, so the last
     * one set is used.
     */
    public static final class Builder {
        private final String[] permissions;
        private PermissionRequest rationale;
        private PermissionResultCallback callback;

        Builder(String[] permissions) {
            this.permissions = permissions;
        }

        public Builder rationale(PermissionRequest rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder withDecision(PermissionRequest rationale) {
            return rationale(rationale);
        }

        public Builder callback(PermissionResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withCallback(PermissionResultCallback callback) {
            return callback(callback);
        }

        /**
         * Wraps the three-method callback and replaces any callback set before. A denial that
         * includes a permanently denied permission goes to onDeniedForever, any other denial to
         * onDenied, and a request error also counts as onDenied. Example: camera granted and
         * microphone refused for good gives onDeniedForever.
         */
        public Builder callback(final PermissionCallback callback) {
            return callback(new PermissionResultCallback() {
                @Override
                public void onGranted(List<String> granted) {
                    callback.onGranted();
                }

                @Override
                public void onDenied(List<String> deniedForever, List<String> denied, List<String> granted) {
                    if (deniedForever.isEmpty()) {
                        callback.onDenied();
                    } else {
                        callback.onDeniedForever();
                    }
                }

                @Override
                public void onRequestError() {
                    callback.onDenied();
                }
            });
        }

        public void start() {
            request();
        }

        public void request() {
            // Splits the permissions by their current grant state. An empty permission list ends
            // up all granted and reports onGranted with an empty list.
            final List<String> granted = new ArrayList<>();
            final List<String> denied = new ArrayList<>();
            Context context = AppContext.getContext();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            // Nothing is left to ask: onGranted gets every permission at once and no fragment is
            // added.
            if (denied.isEmpty()) {
                if (callback != null) {
                    callback.onGranted(granted);
                }
                return;
            }
            Activity top = AppContext.getTopActivity();
            // A finishing activity, or one without fragment support, cannot host the request
            // fragment, so the caller gets onRequestError.
            if (!(top instanceof FragmentActivity) || top.isFinishing()) {
                if (callback != null) {
                    callback.onRequestError();
                }
                return;
            }
            final FragmentActivity activity = (FragmentActivity) top;
            boolean showRationale = false;
            // The rationale handler runs when the system would show a rationale for at least one
            // ungranted permission. Without a handler, the system is asked directly.
            for (String permission : denied) {
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            if (rationale == null || !showRationale) {
                ask(activity, denied);
                return;
            }
            rationale.rationale(new PermissionRequest.PermissionDecision() {
                // Makes the decision one-shot, so a handler calling proceed twice can neither
                // start two requests nor report twice.
                private boolean decided;

                @Override
                public void proceed(boolean proceed) {
                    if (decided) {
                        return;
                    }
                    decided = true;
                    if (proceed) {
                        ask(activity, denied);
                    } else if (callback != null) {
                        // Declining reports nothing as denied forever, since the system was never
                        // asked. denied holds the ungranted permissions and granted holds those
                        // already held.
                        callback.onDenied(new ArrayList<String>(), denied, granted);
                    }
                }
            });
        }

        /**
         * Only the permissions not yet granted are asked. The Builder goes into the fragment so
         * the answer can come back to onResult.
         */
        private void ask(FragmentActivity activity, List<String> toAsk) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.builder = this;
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                // Committed synchronously so the fragment is attached before requestPermissions,
                // which throws IllegalStateException on an unattached fragment. The state-loss
                // variant lets this run even after the activity has saved its state.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
            } catch (IllegalStateException e) {
                if (callback != null) {
                    callback.onRequestError();
                }
            }
        }

        void onResult(Activity activity, String[] asked, int[] results) {
            if (callback == null) {
                return;
            }
            // Empty arrays mean no answer came back, which is treated as an error rather than a
            // denial.
            if (asked.length == 0 || results.length == 0) {
                callback.onRequestError();
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            List<String> askedList = Arrays.asList(asked);
            // Walks every permission of the Builder, not only the asked ones. Asked ones take
            // their result from the array; the rest are checked again. Example: camera already
            // held, microphone asked and refused with no rationale left gives granted [camera],
            // denied [microphone] and deniedForever [microphone].
            for (String permission : permissions) {
                int i = askedList.indexOf(permission);
                boolean ok = i < 0 ? ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                        : results[i] == PackageManager.PERMISSION_GRANTED;
                if (ok) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    // A refusal where the system would no longer show a rationale counts as denied
                    // forever; launchAppSettings is then the remaining way to grant it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        deniedForever.add(permission);
                    }
                }
            }
            if (denied.isEmpty()) {
                callback.onGranted(granted);
            } else {
                callback.onDenied(deniedForever, denied, granted);
            }
        }
    }

    /** Headless fragment that asks for the permissions and removes itself with the answer. */
    public static class PermissionFragment extends Fragment {
        /**
         * Set by ask. An instance created any other way, for example when the framework recreates
         * the fragment, has no Builder, so its answer is dropped.
         */
        Builder builder;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The activity is read before the fragment queues its own removal. With no Builder or
            // no activity, the answer is not passed on.
            FragmentActivity activity = getActivity();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (builder != null && activity != null) {
                builder.onResult(activity, permissions, grantResults);
            }
        }
    }
}
