/*
 * Base for handlers whose message code reaches its owner only through getOwner(), which reads a
 * weak reference set once in the constructor; subclasses must handle a null owner.
 */
package com.cyvara.tools;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly, so queued messages do not keep an activity or fragment
 * alive. getOwner() is null once the owner has been collected.
 */
public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
