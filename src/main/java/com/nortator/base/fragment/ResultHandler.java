/*
 * Callback that pairs a result code with a value set beforehand; the value is null unless setValue
 * was called.
 */
package com.nortator.base.fragment;

public abstract class ResultHandler<T> implements ResultCallback {
	private T value;

	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public void onResult(int result) {
		handleResult(result, value);
	}

	public abstract void handleResult(int result, T value);
}
