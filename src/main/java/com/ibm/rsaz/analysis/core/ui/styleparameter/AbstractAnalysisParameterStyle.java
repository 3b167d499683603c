package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.element.AnalysisParameter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base for one editable parameter row. Subclasses build the widgets and copy values between them
 * and the AnalysisParameter, and changes are reported to registered listeners through
 * fireListeners.
 */
public abstract class AbstractAnalysisParameterStyle {

	/**
	 * All access synchronizes on this set. Because it is a set, adding the same listener twice
	 * still gives one notification per event.
	 */
	private Set<IParameterStyleListener> listeners = new HashSet<IParameterStyleListener>(1);

	/**
	 * This style's parameter id as retrieved during initialization
	 */
	private String id;

	/**
	 * This style's AnalysisParameter or null if one has not been set
	 */
	private AnalysisParameter parameter;

	/**
	 * Subclasses must create the new style's visual components in a GridLayout
	 * using the specified Composite.
	 * 
	 * @param parent The parent composite for the new visual components 
	 * @return a Control out of which the value of the parameter will be read
	 */
	public abstract Control createStyleViewer(Composite parent);

	/**
	 * Subclasses must use the visual components created during the <code>createStyleViewer</code>
	 * method to update the parameter data. This method is invoked when user modifications are to
	 * be saved.
	 */
	public abstract void updateParameterValue();

	/**
	 * Subclasses must use the data returned by <code>getParameter</code> method to update the
	 * visual components created during the <code>createStyleViewer</code> method. This method is
	 * invoked in order to refresh the visual components on the basis of the underlying parameter. 
	 */
	public abstract void updateEditField();

	/**
	 * Returns the edit {@link Control} for this style.
	 * @return the edit {@link Control} for this style
	 */
	public abstract Control getEditControl();

	/**
	 * @return true if this style's value is valid; false otherwise
	 */
	public abstract boolean isValid();

	/**
	 * Sets the id defined by this style in its XML extension
	 * @param parameterId the String ID of the parameter
	 */
	public void setId(String parameterId) {
		// Write-once: once a non-null id is stored, later calls are ignored.
		if(id == null)
			id = parameterId;
	}

	/**
	 * @return the String ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the AnalysisParameter or null if one has not been set
	 */
	public AnalysisParameter getParameter() {
		return parameter;
	}

	/**
	 * Sets the underlying AnalysisParameter object that this style represents
	 * @param parameterInstance
	 */
	public void setParameter(AnalysisParameter parameterInstance) {
		// Same write-once rule as setId. To show a different parameter, create a new style
		// instance.
		if(parameter == null)
			parameter = parameterInstance;
	}

	/**
	 * Adds an {@link IParameterStyleListener} to the list of notifiees for this
	 * @param listener
	 */
	public final void addListener(IParameterStyleListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes the specified {@link IParameterStyleListener} from the current list of notifiees of this
	 * @param listener
	 */
	public final void removeListener(IParameterStyleListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Fires all of the {@link IParameterStyleListener}s that have registered with this style
	 * @param event one of the public event constants in this framework
	 */
	public final void fireListeners(int event) {
		// Listeners run while this lock is held. A listener must not add or remove listeners from
		// inside handleStyleEvent, because the set is being iterated. Null entries are skipped.
		synchronized (listeners) {
			for (Iterator<IParameterStyleListener> iter = listeners.iterator(); iter.hasNext();) {
				IParameterStyleListener listener = iter.next();
				if(listener != null) {
					listener.handleStyleEvent(this, event);
				}
			}
		}
	}
}
