package com.nortator.base.fragment;

/**
 * Reports whether the implementer may be left now; BaseFragment asks its onBackPressed.
 */
public interface LazyLoadable {
	boolean canLeave();
}
