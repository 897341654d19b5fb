package com.zenrator.puma.toolconfig.common;

import java.util.EnumSet;
import java.util.Set;

public enum ToolStatus {
	STATUS_RUNNING(0x01),
	STATUS_STOPPED(0x02),
	STATUS_ERROR(0x03),
	STATUS_INIT_FAIL(0x04),
	STATUS_START_FAIL(0x05);
	
	private int value;
	
	/**
	 * Inverse of the constructor values; any code outside 1 to 5 gives null.
	 */
	public static ToolStatus getEnumValue(int enumCommandInt) {
		switch(enumCommandInt) {
		case 0x1:
			return STATUS_RUNNING;
		case 0x2:
			return STATUS_STOPPED;
		case 0x3:
			return STATUS_ERROR;
		case 0x4:
			return STATUS_INIT_FAIL;
		case 0x5:
			return STATUS_START_FAIL;
		default:
			return null;
		}
	}
	
	private ToolStatus(int value) {
		this.value = value;
	}
	
	/**
	 * Serializes a Set of {@link ToolStatus}s into an integer.
	 * @param tsSet
	 * @return int with bit value corresponding to enum values
	 */
	public static int serialize(Set<ToolStatus> tsSet) {
		int x = 0;
		for(ToolStatus ts : tsSet) {
			x |= 0x01 << (ts.value - 1);
		}
		return x;
	}
	
	/**
	 * Deserializes an integer into an {@link EnumSet} of {@link ToolStatus}s.
	 * @param x bit values corresponding to enum values
	 * @return EnumSet of {@link ToolStatus}s.
	 */
	public static EnumSet<ToolStatus> deserialize(int x) {
		EnumSet<ToolStatus> tsSet = EnumSet.noneOf(ToolStatus.class);
		int t = 0;
		while(x != 0) {
			t++;
			if ((x & 0x01) == 0x01) {
				// Bits above bit 4 have no status, so a null is added and EnumSet.add throws
				// NullPointerException.
				tsSet.add(ToolStatus.getEnumValue(t));
			}
			x = x >>> 1;
		}
		return tsSet;
	}
}
