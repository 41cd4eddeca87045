package com.mivorio.dev281819.app309019;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * A {@link Binder} with an object reference bound to it. The object is not remoted using 
 * any RPC mechanism, it is instead directly exposed via a weak reference.
 */
public final class LocalBinder extends Binder {
	private String tag = "LocalBinder";
	/**
	 * Weak, so holding the binder does not keep the referent alive; callers of get() must expect
	 * null once it is collected.
	 */
	private WeakReference reference;
	
	/**
	 * Creates a {@link LocalBinder} with given object bound to it.
	 * @param referent Object reference weakly bound to the LocalBinder.
	 */
	public LocalBinder(Object referent) { reference = new WeakReference(referent); }
	
	/**
	 * Gets the referent object.
	 * @return Referent, or <tt>null</tt> if it has been garbage collected
	 */
	public final Object get() { return reference.get(); }
}
