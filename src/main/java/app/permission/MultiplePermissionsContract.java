/*
 * Activity-result contract that requests several runtime permissions at once and yields a map from
 * each permission name to whether it was granted. getSynchronousResult skips launching when the
 * input is empty or every permission is already held. Otherwise createIntent builds a request
 * intent with androidx's permission action and extra keys, and parseResult turns the returned
 * arrays into the map.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MultiplePermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {

	@Override
	public Intent createIntent(Context context, String[] input) {
		return createRequestIntent(input);
	}

	@Override
	public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
		// Empty or null input resolves immediately with an empty map, without launching anything.
		if (input == null || input.length == 0) {
			return new SynchronousResult<>(Collections.<String, Boolean>emptyMap());
		}

		boolean allGranted = true;
		Map<String, Boolean> statusMap = new androidx.collection.ArrayMap<>();
		for (String p : input) {
			boolean isGranted = ContextCompat.checkSelfPermission(context, p)
					== PackageManager.PERMISSION_GRANTED;
			statusMap.put(p, isGranted);
			if (!isGranted) allGranted = false;
		}
		if (allGranted) {
			return new SynchronousResult<>(statusMap);
		}
		// Returning null makes the launcher start the request intent, so a single missing
		// permission requests the whole array again.
		return null;
	}

	@Override
	public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
		// A cancelled result or a missing intent gives an empty map, never null.
		if (resultCode != Activity.RESULT_OK) return Collections.emptyMap();
		if (intent == null) return Collections.emptyMap();
		String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
		int[] grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
		if (grantResults == null || permissions == null) return Collections.emptyMap();
		Map<String, Boolean> result = new HashMap<>();
		// Pairs the two arrays by index, so grantResults must be at least as long as permissions.
		for (int i = 0; i < permissions.length; i++) {
			result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
		}
		return result;
	}

	private static final String ACTION_REQUEST_PERMISSIONS =
			"androidx.activity.result.contract.action.REQUEST_PERMISSIONS";

	private static final String EXTRA_PERMISSIONS =
			"androidx.activity.result.contract.extra.PERMISSIONS";
	private static final String EXTRA_PERMISSION_GRANT_RESULTS =
			"androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

	static Intent createRequestIntent(String[] permissions) {
		return new Intent(ACTION_REQUEST_PERMISSIONS)
				.putExtra(EXTRA_PERMISSIONS, permissions);
	}
}
