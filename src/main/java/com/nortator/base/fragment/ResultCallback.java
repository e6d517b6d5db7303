/*
 * Receives the integer result a dialog reports when it closes.
 */
package com.nortator.base.fragment;

public interface ResultCallback {
	void onResult(int result);
}
