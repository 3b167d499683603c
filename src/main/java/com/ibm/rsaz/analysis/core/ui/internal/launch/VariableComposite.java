package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AnalysisParameterStyleManager;
import com.ibm.rsaz.analysis.core.ui.styleparameter.IParameterStyleListener;
import com.ibm.rsaz.analysis.core.ui.styleparameter.QuickFixAllComboAnalysisParameterStyle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Scrolled composite showing an edit field for each parameter of an analysis element.
 * 
 */
public class VariableComposite extends ScrolledComposite implements IParameterStyleListener {
	
	public static final String CHANGE_EVENT = "changed";
	
	private ListenerList<IPropertyChangeListener> propertyChangeListeners = new ListenerList<IPropertyChangeListener>();
	private AbstractAnalysisElement element = null;
	
	private List<AbstractAnalysisParameterStyle> styles = null;

	/**
	 * Constructor
	 * 
	 * @param parent : parent composite
	 * @param elementValue : May be AbstractAnalysisElement or a Group of elements
	 */
	public VariableComposite(Composite parent, AbstractAnalysisElement elementValue) {
		// Only vertical scrolling is offered.
		super(parent, SWT.V_SCROLL);
		this.element = elementValue;
		
		// Set layout
		super.setLayout(new GridLayout(1, false));
		super.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Content stretches to fill the view, and the vertical scrollbar scrolls once the view is
		// smaller than the minimum size set from the content.
		super.setExpandVertical(true);
		super.setExpandHorizontal(true);
		super.setAlwaysShowScrollBars(true);
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 15;
		gl.marginBottom = 15;
		gl.marginLeft = 15;
		gl.marginRight = 15;

		// Create main composite
		Composite c = new Composite(this, SWT.NONE);
		c.setLayout(gl);
		super.setContent(c);

		// Create style for each parameter
		styles = new ArrayList<AbstractAnalysisParameterStyle>(10);	
		// element must be non-null here. Parameters whose style has no registered style object get
		// no field.
		Collection<AnalysisParameter> parameters = element.getParameterList();
		for (AnalysisParameter parameter : parameters) {
			AbstractAnalysisParameterStyle style = AnalysisParameterStyleManager.getAnalysisParameterStyle(parameter.getStyle());
			if (style != null) {
				
				// Set the parameter
				style.setParameter(parameter);
				
				// Create the aspects 
				style.createStyleViewer(c);

				// Add listener on parameter
				style.addListener(this);
				
				// Set the value 
				style.updateEditField();
				
				// Add style only if there is an edit control
				if (style.getEditControl() != null) {
					// Only styles with an edit control take part in validate(). Styles without one
					// are still created and still listen.
					styles.add(style);
				}
				
				// Special case for quick fix all
				if (style instanceof QuickFixAllComboAnalysisParameterStyle && element instanceof AbstractAnalysisRule) {
					((QuickFixAllComboAnalysisParameterStyle)style).setRule((AbstractAnalysisRule)element);
				}
			}		
		}

		// Set the min size
		super.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.IParameterStyleListener#handleStyleEvent(com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle, int)
	 */
	@Override
	public void handleStyleEvent(AbstractAnalysisParameterStyle sourceStyle, int eventId) {
		// Only VALIDATE is handled, and other event ids are ignored.
		switch (eventId) {
			case VALIDATE:
				validate();
				break;
		}
	}
	
	/**
	 * Validate the content of all parameters. If validation is successful, the parameter value is updated.
	 */
	public void validate() {
		
		// Check result of each parameter and update value if valid
		int validCount = 0;
		for (AbstractAnalysisParameterStyle style : styles) {
			AnalysisParameter parameter = style.getParameter();
			// A parameter that allows null counts as valid even when its style reports invalid
			// input, and its stored value is then left unchanged.
			if (parameter.isNullAllowed() == true) {
				if (style.isValid()) {
					style.updateParameterValue();
				}
				validCount++;
				
			} else {
				if (style.isValid()) {
					style.updateParameterValue();
					validCount++;
				}
			}
		}
		
		// Notify listeners that one of the bound property has changed if all parameters are valid
		if (validCount > 0 && validCount == styles.size()) {
			// Fires only when every listed style was counted valid and at least one style is
			// listed, so a composite without edit controls never sends a change event.
			firePropertyChange(CHANGE_EVENT, this, null);
		}
	}
	
	public synchronized void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}
	
	public synchronized void removePropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.remove(listener);
	}
	
	/**
	 * Send a property change event to all registered listeners.
	 */
	private synchronized void firePropertyChange(String changeId, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, changeId, oldValue, newValue);
		
		// Notify all listeners
		Object[] listeners = propertyChangeListeners.getListeners();
		// Iterates the listener array taken before the loop, so adding or removing listeners
		// during notification does not change this pass.
		for (int i = 0; i < listeners.length; ++i) {
			IPropertyChangeListener listener = (IPropertyChangeListener) listeners[i];
			listener.propertyChange(event);
		}
	}	
	
	/**
	 * A VariableRunnableContext is a simple concrete implementation of
	 * IRunnableContext that shows a busy indicator while the operation runs.
	 *
	 */
	public class VariableRunnableContext implements IRunnableContext {
		/*
		 * Implements IRunnableContext
		 */
		public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {		
			VariableRunnable busyRunnable = new VariableRunnable(fork, runnable);
			
			// The runnable runs on the calling thread under the busy cursor. Runnable.run cannot
			// throw checked exceptions, so they come back through fThrowable and are rethrown
			// here.
			BusyIndicator.showWhile(null, busyRunnable);
			Throwable throwable = busyRunnable.fThrowable;
			if (throwable instanceof InvocationTargetException)
				throw (InvocationTargetException)throwable;
			if (throwable instanceof InterruptedException)
				throw (InterruptedException)throwable;
		}
		
		/*
		 * Inner class to run the operation.
		 */
		private class VariableRunnable implements Runnable {
			
			/**
			 * Written in run() and read by the enclosing context after showWhile returns.
			 */
			public Throwable fThrowable;
			private boolean fFork;
			private IRunnableWithProgress fRunnable;
			
			/**
			 * Create an instance of this class.
			 */
			public VariableRunnable(boolean fork, IRunnableWithProgress runnable) {
				fFork= fork;
				fRunnable= runnable;
			}
			
			/**
			 * Run the operation, and remember any exceptions.
			 */
			public void run() {
				try {
					internalRun(fFork, fRunnable);
					
				} catch (InvocationTargetException e) {
					fThrowable= e;
					
				} catch (InterruptedException e) {
					fThrowable= e;
				}
			}
			
			private class ThreadContext extends Thread {
				IRunnableWithProgress _fRunnable;
				Throwable _fThrowable;
				protected ThreadContext(IRunnableWithProgress runnable, String name) {
					super(name);
					_fRunnable = runnable;
				}			
				public void run() {
					try {
						_fRunnable.run(new NullProgressMonitor());
						
					} catch (InvocationTargetException e) {
						_fThrowable = e;
						
					} catch (InterruptedException e) {
						_fThrowable = e;
						
					} catch (ThreadDeath e) {
						_fThrowable = e;
						// Recorded, then rethrown so the thread still terminates.
						throw e;
						
					} catch (RuntimeException e) {
						_fThrowable = e;
						
					} catch (Error e) {
						_fThrowable = e;
					}
				}			
				void sync() {
					try {
						join();
						
					} catch (InterruptedException e) {
					}
				}
			}
			
			private void internalRun(boolean fork, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
				Thread thread = Thread.currentThread();
				// Forking is turned off when already on a ThreadContext or modal context thread,
				// so the runnable runs inline there instead of starting another thread.
				if (thread instanceof ThreadContext)
					fork = false;
				if (ModalContext.isModalContextThread(thread))
					fork = false;
				if (fork) {
					
					ThreadContext t = new ThreadContext(runnable, "");
					t.start();
					// Blocks until the thread ends, so the throwable it recorded is read only
					// after the runnable has finished.
					t.sync();
					Throwable throwable = t._fThrowable;
					if (throwable != null) {
						if (throwable instanceof InvocationTargetException)
							throw (InvocationTargetException)throwable;
						if (throwable instanceof InterruptedException)
							throw (InterruptedException)throwable;
						// Cancellation becomes InterruptedException, as in the inline branch; any
						// other recorded throwable is wrapped in InvocationTargetException.
						if (throwable instanceof OperationCanceledException)
							throw new InterruptedException();
						throw new InvocationTargetException(throwable);
					}
					
				} else {
					try {
						runnable.run(new NullProgressMonitor());
						
					} catch (OperationCanceledException e) {
						throw new InterruptedException();
					}
				}
			}

		}

	};
	
}
