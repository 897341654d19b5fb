package com.zenrator.puma.toolconfig.common;

import java.util.EnumSet;
import java.util.Set;

public enum ToolControl {
	CONTROL_START(0x01),
	CONTROL_STOP(0x02),
	CONTROL_DELETE(0x03),
	CONTROL_GET_CONFIG(0x04),
	CONTROL_OVERRIDE_CONFIG(0x05),
	CONTROL_NO_START(0x06),
	CONTROL_CLEAN_UP_TOOL_FILES(0x07);
	private int value;
	
	/**
	 * Inverse of the constructor values; any code outside 1 to 7 gives null.
	 */
	public static ToolControl getEnumValue(int enumCommandInt) {
		switch(enumCommandInt) {
		case 0x01:
			return CONTROL_START;
		case 0x02:
			return CONTROL_STOP;
		case 0x03:
			return CONTROL_DELETE;
		case 0x04:
			return CONTROL_GET_CONFIG;
		case 0x05:
			return CONTROL_OVERRIDE_CONFIG;
		case 0x06:
			return CONTROL_NO_START;
		case 0x07:
			return CONTROL_CLEAN_UP_TOOL_FILES;
		default:
			return null;
		}
	}
	
	private ToolControl(int value) {
		this.value = value;
	}

	/**
	 * Serializes a Set of {@link ToolControl}s into an integer.
	 * @param tsSet
	 * @return int with bit value corresponding to enum values
	 */
	public static int serialize(Set<ToolControl> tsSet) {
		int x = 0;
		for(ToolControl ts : tsSet) {
			x |= 0x01 << (ts.value - 1);
		}
		return x;
	}
	
	/**
	 * Deserializes an integer into an {@link EnumSet} of {@link ToolControl}s.
	 * @param x bit values corresponding to enum values
	 * @return EnumSet of {@link ToolControl}s.
	 */
	public static EnumSet<ToolControl> deserialize(int x) {
		EnumSet<ToolControl> tsSet = EnumSet.noneOf(ToolControl.class);
		int t = 0;
		// The unsigned shift lets a set high bit end the loop instead of sign-extending forever;
		// bit n maps to code n + 1.
		while(x != 0) {
			t++;
			if ((x & 0x01) == 0x01) {
				// Bits above bit 6 map to no constant, so getEnumValue returns null and
				// EnumSet.add throws NullPointerException.
				tsSet.add(ToolControl.getEnumValue(t));
			}
			x = x >>> 1;
		}
		return tsSet;
	}
}
