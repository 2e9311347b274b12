// Stand-in for the Facebook SDK CallbackManager: the activity forwards onActivityResult here and the
// callback registered for that request code (e.g. by ShareButton.registerCallback) gets the result.
// Returns whether a callback took it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
