/*
 * An id is made once per app install and stays fixed. Every later construction finds it in the
 * store and skips the other sources.
 */
package ly.count.android.api.fenvarix;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id the analytics server knows this device by: kept in the store once made, taken from
 * ANDROID_ID, or a random UUID where the device has none.
 */
public class FenvarixDeviceId {
	private final String id;

	FenvarixDeviceId(Context context, FenvarixCountlyStore store) {
		String storedId = store.getPreference(FenvarixCountlyStore.DEVICE_ID_PREFERENCE);
		if (storedId == null) {
			storedId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (storedId == null)
				storedId = UUID.randomUUID().toString();
			// The chosen id is saved at once, so a random UUID drawn on a device without
			// ANDROID_ID is not replaced by a new one on the next init.
			store.setPreference(FenvarixCountlyStore.DEVICE_ID_PREFERENCE, storedId);
		}
		id = storedId;
	}

	String getId() {
		return id;
	}
}
