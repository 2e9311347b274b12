// Stand-in for Google Play services: the common shape of API call results (a Status).
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
