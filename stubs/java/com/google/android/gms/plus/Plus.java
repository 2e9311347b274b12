// Stand-in for Google Play services Google+ (Plus): Google sign-in never succeeds here. Plus.API and
// Plus.SCOPE_PLUS_LOGIN make a GoogleApiClient need a signed-in account, so its connect() reports
// ConnectionResult.SIGN_IN_REQUIRED to the OnConnectionFailedListener. Plus.AccountApi: see Account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API", true);

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class PlusOptions {
		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
