/*
 * Tests a set against fixed elements: with logic true the result is whether the set holds all of
 * them, and with false whether it lacks at least one.
 */
package com.zenrator.util.concurrent;

import com.zenrator.util.Factory;

import java.util.Arrays;
import java.util.Set;

public class SetContainsFilter<T> implements Factory<Boolean,Set<T>> {

	private final T[] _condition;
	private final boolean _logic;
	
	public SetContainsFilter(final boolean logic, final T... condition) {
		_condition = condition;
		_logic = logic;
	}
	
	public static final <T, U extends T> SetContainsFilter<T> contains(U... condition) {
		return new SetContainsFilter<T>(true, condition);
	}
	public static final <T, U extends T> SetContainsFilter<T> not(U... condition) {
		return new SetContainsFilter<T>(false, condition);
	}
	
	@Override
	public Boolean get(final Set<T> param) throws IllegalArgumentException {
		// With an empty condition containsAll is always true, so contains yields true and not
		// yields false.
		return (_logic == param.containsAll( Arrays.asList(_condition) ));
	}

	
}
