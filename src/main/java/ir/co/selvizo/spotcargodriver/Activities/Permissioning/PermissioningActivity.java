/*
 * Asks the user for runtime permissions in a short-lived activity and hands the answer back
 * through a PendingIntent. Callers use show(), which packs the permission names and the
 * PendingIntent into extras. onCreate reads them and makes one request, and
 * onRequestPermissionsResult sends the names and grant codes back with RESULT_OK, then closes the
 * activity. The PendingIntent's receiver calls getRequestResultMap on the delivered intent to pair
 * each name with its code.
 */
package ir.co.selvizo.spotcargodriver.Activities.Permissioning;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * This activity, is for Android >= M.
 */

public class PermissioningActivity extends AppCompatActivity {
	private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
	private static final String KEY_GRANT_RESULTS = "KEY_GRANT_RESULTS";
	private static final String KEY_ON_RESULT_PENDING_INTENT = "KEY_ON_RESULT_PENDING_INTENT";

	private PendingIntent onResultListener = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onResultListener = getIntent().getParcelableExtra(KEY_ON_RESULT_PENDING_INTENT);
		String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
		// Without a PendingIntent or at least one permission there is nothing to ask or report, so
		// the activity closes without sending any result.
		if (onResultListener == null || permissions == null || permissions.length == 0) {
			finish();
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				requestPermissions(permissions, 200);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Intent resultIntent = new Intent();
		resultIntent.putExtra(KEY_PERMISSIONS, permissions);
		resultIntent.putExtra(KEY_GRANT_RESULTS, grantResults);

		try {
			// The result intent's extras are filled into the PendingIntent's own intent. If
			// sending fails, the error is only logged and the activity still finishes.
			onResultListener.send(this, Activity.RESULT_OK, resultIntent);
		} catch (Exception e) {
			Logger.logException(e);
		}

		finish();
	}

	public static void show(Context context, String[] permissions, PendingIntent onResult) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return;

		Intent intent = new Intent(context, PermissioningActivity.class);
		intent.putExtra(KEY_ON_RESULT_PENDING_INTENT, onResult);
		intent.putExtra(KEY_PERMISSIONS, permissions);
		// NEW_TASK lets a non-activity Context, such as a service, start this activity.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Map<String, Integer> getRequestResultMap(Intent result) {

		Map<String, Integer> permissionResults = new HashMap<>();
		String[] permissions = result.getStringArrayExtra(PermissioningActivity.KEY_PERMISSIONS);
		int[] grantResults = result.getIntArrayExtra(PermissioningActivity.KEY_GRANT_RESULTS);
		// Pairs entries by index up to the shorter array, so ["A","B"] with [0,-1] gives {A=0,
		// B=-1}. A repeated name keeps its last code.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			permissionResults.put(permissions[i], grantResults[i]);
		}

		return permissionResults;
	}
}
