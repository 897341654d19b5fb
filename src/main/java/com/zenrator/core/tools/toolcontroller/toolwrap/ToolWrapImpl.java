package com.zenrator.core.tools.toolcontroller.toolwrap;

/**
 * Base for tool wraps; the controller hands itself in through setToolWrapController before
 * registerToolParams runs.
 */
public abstract class ToolWrapImpl  implements ToolWrap
{

	private ToolWrapController _toolwrapCtr = null;

	// needs to be called prior to anything else.
	public final void setToolWrapController(ToolWrapController toolwrapCtr) {
		_toolwrapCtr = toolwrapCtr;
	}

	// Wrapper methods for ToolWrapController methods.
	public final void registerParam(String name, String desc) {
		// Calls made before a controller is set are dropped silently.
		if(null != _toolwrapCtr) {
			_toolwrapCtr.registerParam(name, desc);
		}
	}

	public final String getParamValue(String param)
	{
		String retval = null;
		if (null != _toolwrapCtr)
			retval = _toolwrapCtr.getParamValue(param);
		return retval;
	}
	
	/** Exposes reportError method of ToolWrapController to derived classes. */
	public void reportError(String eventInfo, String detail, String extraInfo)
	{
		if (null != _toolwrapCtr)
			_toolwrapCtr.reportStatus(ToolWrapController.REPORT_ERROR, eventInfo, detail, extraInfo);
	}
	
	/** Exposes reportWarning method of ToolWrapController to derived classes. */
	public void reportWarning(String eventInfo, String detail, String extraInfo)
	{
		if (null != _toolwrapCtr)
			_toolwrapCtr.reportStatus(ToolWrapController.REPORT_WARNING, eventInfo, detail, extraInfo);
	}
	/** Exposes reportInfo method of ToolWrapController to derived classes. */
	public void reportInfo(String eventInfo, String extraInfo)
	{
		if (null != _toolwrapCtr)
			_toolwrapCtr.reportStatus(ToolWrapController.REPORT_INFO, eventInfo, null, extraInfo);
	}

	// This call can be used by toolwraps to pass tool related data to the ToolController.
	// This method may be called by different threads.
	protected void setToolStatus(Object statusObject)  
	{
		// No null check here, unlike the other wrappers; calling this before setToolWrapController
		// throws NullPointerException.
		_toolwrapCtr.setToolStatus(statusObject);
	}

	// If the tool has a tool status object, it should return the evaluation of that here, instead of setting it in setToolStatus.
	// This value can be observed just like setToolStatus:
	public Object getDataResultAsObject()
	throws ToolIOException, ToolMissingException
	{
		// Default for tools with no status object; subclasses override to return their result.
		return null;
	}

	// Any clean up when signals SIGHUP, SIGINT or SIGXCPU are caught during read(). Normally, the tool should just terminate on those.
	public void onDeath()
	{
	}

} // ToolWrapImpl
