package com.zenrivik.cleanupmaster.Util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Base for screens that need runtime permissions. A subclass asks through requestAppPermissions
 * and gets onPermissionsGranted with the same request code once every permission is held, at once
 * when they already are.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Rationale text per request code, shown when the user has denied a request.
     */
    private final SparseIntArray mErrorString = new SparseIntArray();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which the system gives when the request was interrupted, counts as not
        // granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // Resource ids are never 0, so 0 from mErrorString means no rationale was stored for this
        // code and a denial shows nothing.
        if (allGranted) {
            onPermissionsGranted(requestCode);
        } else if (mErrorString.get(requestCode) != 0) {
            // Denied: the rationale offers the app's system settings page, where the user can
            // still grant it.
            Snackbar.make(findViewById(android.R.id.content), mErrorString.get(requestCode),
                    Snackbar.LENGTH_LONG).setAction("ENABLE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }).show();
        }
    }

    /**
     * Calls onPermissionsGranted(requestCode) at once when every permission is already held.
     * Otherwise asks the system, first showing the rationale with a GRANT action when the user
     * has denied it before.
     */
    public void requestAppPermissions(final String[] requestedPermissions,
                                      @StringRes final int stringId, final int requestCode) {
        // Stored before asking so onRequestPermissionsResult can show it for this request code; a
        // later call with the same code replaces it.
        mErrorString.put(requestCode, stringId);
        // An empty permission array leaves allGranted true and reports success at once.
        boolean allGranted = true;
        boolean showRationale = false;
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
            // shouldShowRequestPermissionRationale is true only after an earlier denial without
            // "don't ask again", so one such permission is enough to show the rationale first.
            showRationale = showRationale
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (allGranted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            // The indefinite Snackbar stays until GRANT is tapped or it is swiped away; the system
            // dialog opens only from the action.
            Snackbar.make(findViewById(android.R.id.content), stringId,
                    Snackbar.LENGTH_INDEFINITE).setAction("GRANT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(RuntimePermissionsActivity.this,
                            requestedPermissions, requestCode);
                }
            }).show();
        } else {
            // Reached on a first request, or after "don't ask again", when the system denies at
            // once and the result path offers ENABLE.
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    public abstract void onPermissionsGranted(int requestCode);
}
