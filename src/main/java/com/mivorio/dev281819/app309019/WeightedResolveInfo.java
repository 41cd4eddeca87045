/*
 * Pairs a ResolveInfo with a float weight and its ResolveInfoSorter; ordering, equality and
 * hashing all use the weight alone.
 */
package com.mivorio.dev281819.app309019;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
	@Override
	public final int compareTo(Object object) {
		return Float.floatToIntBits(((WeightedResolveInfo)object).weight) - Float.floatToIntBits(weight);
	}

	public final ResolveInfo resolveInfo;
	public float weight;

	/*package*/ final ResolveInfoSorter owner;

	public WeightedResolveInfo(final ResolveInfoSorter owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeightedResolveInfo other = (WeightedResolveInfo) obj;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		b.append("; weight:").append(new BigDecimal(weight));
		b.append("]");
		return b.toString();
	}
}
