/*
 * Clears every cache held by the shared dictionary cache when run. Any exception is swallowed, and
 * no result is queued for the caller.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

public class ClearCacheTask extends BaseRequestTask {

	public ClearCacheTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}
	
	@Override
	public void run() {
		try {
			AppServices.getDictionaryCache().clearAllCaches();
		} catch (Exception ignored) {
		}
	}

}
