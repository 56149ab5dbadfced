/*
 * Pairs a support-library Fragment with an isLeft flag; the application object keeps a shared list
 * of these pairs as its fragment stack.
 */
package com.nortator.a.datas;

import android.support.v4.app.Fragment;

public class FrgMag {

	private boolean isLeft;

	private Fragment fragment;

	public FrgMag() {
		super();
	}

	/**
	 * Stores the fragment reference as given; null is accepted.
	 */
	public FrgMag(boolean isLeft, Fragment fragment) {
		super();
		this.isLeft = isLeft;
		this.fragment = fragment;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public String toString() {
		return "FrgMag [isLeft=" + isLeft + ", fragment=" + fragment + "]";
	}
}
