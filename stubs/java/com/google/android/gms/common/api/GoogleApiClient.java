// Stand-in for Google Play services GoogleApiClient. connect() finishes on the main looper: it calls
// onConnected(null) on every registered ConnectionCallbacks (each listener once, however often it was
// added), unless the client needs a Google sign-in (Plus.API or a Scope), which never succeeds here:
// then each OnConnectionFailedListener gets ConnectionResult.SIGN_IN_REQUIRED. isConnected() reflects
// this; disconnect() drops the connection (and a connect still pending).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final Set<ConnectionCallbacks> connectionCallbacks = new LinkedHashSet<ConnectionCallbacks>();
		private final Set<OnConnectionFailedListener> failedListeners = new LinkedHashSet<OnConnectionFailedListener>();
		private final List<Api<?>> apis = new ArrayList<Api<?>>();
		private final List<Scope> scopes = new ArrayList<Scope>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
			this(context);
			addConnectionCallbacks(connectedListener);
			addOnConnectionFailedListener(connectionFailedListener);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			connectionCallbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api<?> api) {
			apis.add(api);
			return this;
		}

		/**
		 * The options are ignored here, unlike the SDK, which passes them to that API's client.
		 */
		public <O> Builder addApi(Api<O> api, O options) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		/**
		 * Unlike the SDK, whose build throws IllegalArgumentException when no API was added, this
		 * stub builds a client without any API.
		 */
		public GoogleApiClient build() {
			boolean signIn = !scopes.isEmpty();
			for (Api<?> api : apis) {
				signIn |= api.isSignInRequired();
			}
			return new GoogleApiClient(context, new ArrayList<ConnectionCallbacks>(connectionCallbacks),
					new ArrayList<OnConnectionFailedListener>(failedListeners), signIn);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final boolean signInRequired;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks,
			List<OnConnectionFailedListener> failedListeners, boolean signInRequired) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.failedListeners = failedListeners;
		this.signInRequired = signInRequired;
	}

	/** The context the client was built with (used by the location stand-in). */
	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				if (signInRequired) {
					for (OnConnectionFailedListener l : failedListeners) {
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					}
					return;
				}
				connected = true;
				for (ConnectionCallbacks c : connectionCallbacks) {
					c.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
