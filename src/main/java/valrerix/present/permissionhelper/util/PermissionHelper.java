package valrerix.present.permissionhelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for a set of runtime permissions and reports the outcome to its listeners. The results are
 * collected by a headless fragment added to the activity, so the activity forwards nothing.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;
    private String[] permissions = new String[0];
    private OnPermissionGrantedListener grantedListener;
    private OnPermissionDeniedListener deniedListener;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void setOnPermissionGrantedListener(OnPermissionGrantedListener listener) {
        this.grantedListener = listener;
    }

    public void setOnPermissionDeniedListener(OnPermissionDeniedListener listener) {
        this.deniedListener = listener;
    }

    /**
     * Permissions already held report granted at once; the others are requested from the user.
     */
    public void requestPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (grantedListener != null) grantedListener.onPermissionGranted(this, true);
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.helper = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, ResultFragment.class.getName()).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void onResult(String[] requested, int[] grantResults) {
        List<String> requestedList = Arrays.asList(requested);
        List<String> denied = new ArrayList<>();
        boolean completelyDenied = false;
        for (String permission : permissions) {
            int i = requestedList.indexOf(permission);
            // An interrupted request comes back with empty arrays: the permission state is asked again.
            boolean granted = i >= 0 && i < grantResults.length
                    ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permission);
                // No rationale after a refusal means "don't ask again": only the settings can grant it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    completelyDenied = true;
                }
            }
        }
        if (denied.isEmpty()) {
            if (grantedListener != null) grantedListener.onPermissionGranted(this, true);
        } else if (deniedListener != null) {
            deniedListener.onPermissionDenied(this, denied, completelyDenied);
        }
    }

    /**
     * Opens the system settings page of the given package, where denied permissions can be granted.
     */
    public static void startSettingsActivity(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface OnPermissionGrantedListener {
        void onPermissionGranted(PermissionHelper helper, boolean completeGrant);
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied(PermissionHelper helper, List<String> deniedPermissions, boolean completelyDenied);
    }

    /**
     * Headless fragment that receives the request's result and removes itself.
     */
    public static class ResultFragment extends Fragment {
        PermissionHelper helper;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (helper != null) helper.onResult(permissions, grantResults);
        }
    }
}
