package com.mivorio.dev281819.app309019;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Functions that allow to read and write {@link Map Maps} for data in a {@link Parcel}. */
public final class ParcelMaps {
	/**
	 * Shared zero-length array written for null or empty maps.
	 */
	private static final String EMPTY_KEYS[] = new String[] {};

	/**
	 * Read a {@link Map Map of String keys to {@link Parcelable Parcelables}} from a given {@link Parcel}.
	 * @param parcel Parcel from which to read the map; may be <tt>null</tt>
	 * @param cls Parcelable class
	 * @return Map read from the parcel
	 */
	@SuppressWarnings("unchecked")
	public static Map readMap(Parcel parcel, Class cls) {
		// Reads the keys and then the Bundle, the order writeMap writes them; the class loader of
		// cls is needed to unparcel the values. A null parcel yields an empty map.
		Map map = new HashMap();
		if (parcel != null) {
			String[] keys = parcel.createStringArray();
			Bundle data = parcel.readBundle(cls.getClassLoader());
			for (String key: keys) {
				map.put(key, cls.cast(data.getParcelable(key)));
			}
		}
		return map;
	}

	/**
	 * Write {@link Map Map to a given {@link Parcel}.
	 * @param map Map to be written; may be <tt>null</tt>
	 * @param parcel Parcel (must not be <tt>null</tt>)
	 */
	@SuppressWarnings("unchecked")
	public static void writeMap(Map map, Parcel parcel) {
		// Null and empty maps both read back as empty maps.
		if (map == null || map.size() <= 0) {
			parcel.writeStringArray(EMPTY_KEYS);
			parcel.writeBundle(Bundle.EMPTY);
		} else {
			Set<String> keySet = map.keySet();
			Bundle data = new Bundle();
			for (String key : keySet) {
				// Keys must be Strings and values Parcelable, or these casts throw
				// ClassCastException.
				data.putParcelable(key, (Parcelable) map.get(key));
			}
			parcel.writeStringArray(keySet.toArray(new String[keySet.size()]));
			parcel.writeBundle(data);
		}
	}
}
