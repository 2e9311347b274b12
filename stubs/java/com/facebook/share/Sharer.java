// Stand-in for the Facebook SDK Sharer: names the result type of a share. Nothing is ever shared
// here, so no Result is ever made.
package com.facebook.share;

public interface Sharer {

	final class Result {
		private Result() {
		}
	}
}
