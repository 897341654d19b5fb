/*
 * Declares a FastStatement that carries a pattern string, a matcher string, the name of its alert,
 * and an index-addressed list of FastFields.
 */
package com.zenrator.tools.fast;

import com.zenrator.util.udl.Udl;

public interface FastAlertPattern extends FastStatement
{
	String getPattern();
	void setPattern(String pattern);
	String getMatcher();
	void setMatcher(String matcher);
	String getAlertName();
	void setAlertName(String alertName);
	int getFieldCount();
	FastField getField(int index);
	void removeField(int index);
	 void addField(Udl udl) throws FastException;
	 void addField(FastField ff);
}
