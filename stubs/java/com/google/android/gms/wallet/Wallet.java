// Stand-in for Google Play services Wallet (pre-11 Android Pay): the API for a GoogleApiClient, its
// options, and Wallet.Payments, which always answers "not ready to pay" (see Payments).
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;

public final class Wallet {

	public static final Api<WalletOptions> API = new Api<WalletOptions>("Wallet.API", false);

	public static final Payments Payments = new Payments();

	private Wallet() {
	}

	public static final class WalletOptions {
		private final int environment;
		private final int theme;

		private WalletOptions(Builder builder) {
			environment = builder.environment;
			theme = builder.theme;
		}

		public static final class Builder {
			private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;
			private int theme = WalletConstants.THEME_LIGHT;

			public Builder setEnvironment(int environment) {
				this.environment = environment;
				return this;
			}

			public Builder setTheme(int theme) {
				this.theme = theme;
				return this;
			}

			public WalletOptions build() {
				return new WalletOptions(this);
			}
		}
	}
}
