package com.nortator.base.fragment;

/**
 * Reports whether an implementer defers loading; BaseFragment always returns true.
 */
public interface LazyLoadable {
	boolean isLazyLoadEnabled();
}
