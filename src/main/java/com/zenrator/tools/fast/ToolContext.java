/*
 * Carries per-caller state for fast evaluation: a reader, the evaluator returned by system(), and
 * one untyped value slot that FastPatternApacheRegex fills with its reusable PatternMatcher.
 */
package com.zenrator.tools.fast;

public class ToolContext {
	
	private final FastEvaluator _sys;
	private Object _val;
	private FastReader _rdr;
	
	public ToolContext( FastReader rdr, FastEvaluator fc )
	{
		_rdr = rdr;
		_val = null;
		_sys = fc;
	}
	
	public Object value(){ return(_val); }
	public Object value( Object value )
	{
		Object old = _val;
		_val = value;
		return( old );
	}
	
	public FastReader reader(){ return(_rdr); }

	public FastEvaluator system(){ return(_sys); }
}
