package com.ibm.rsaz.analysis.core.ui.styleparameter;

/**
 * Used by {@link AbstractAnalysisParameterStyle}s that wish to notify
 * users of key events like modifications.
 */
public interface IParameterStyleListener {

	/**
	 * Tells the recipient that the current style's value may have changed
	 * and should be validated.
	 */
	public static int VALIDATE = 0;
	
	/**
	 * Occurs whenever a style's focus is gained.
	 */
	public static int FOCUS_GAINED = 1;
	
	/**
	 * Called when a specific type of AbstractAnalysisParameterStyle event occurs that 
	 * was listened to by an implementor of this interface
	 * @param style The AbstractAnalysisParameterStyle that posted this event
	 * @param event One of the static event constants found in this interface
	 */
	public void handleStyleEvent(AbstractAnalysisParameterStyle style, int event);
}
