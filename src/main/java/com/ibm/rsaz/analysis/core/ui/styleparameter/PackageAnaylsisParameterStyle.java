/*
 * Shows a labelled single-line text box with a Browse button for entering a Java package name, and
 * keeps that text in step with the parameter value. The button opens the JDT package selection
 * dialog over the workspace, and the chosen package's name replaces the text, which fires VALIDATE
 * through modifyText. The dialog runs its search through PackageRunnableContext, which hands the
 * work to PackageRunnable under a busy cursor. PackageRunnable runs the work either on the calling
 * thread or on a ThreadContext thread it waits for, and it keeps any failure in fThrowable for the
 * context to rethrow to the dialog. isValid checks only for emptiness, not for package-name
 * syntax.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * <p> 
 * Package name text field parameter style with a browse button
 * <p>
 *
 */
public class PackageAnaylsisParameterStyle extends AbstractAnalysisParameterStyle implements KeyListener, ModifyListener, FocusListener, SelectionListener {

	private Text text;
	private Button browseButton;

	public Control createStyleViewer(Composite parent) {
		// Without a label neither the text box nor the button is made, so text and browseButton
		// stay null and the update methods skip their work.
		if(getParameter().getLabel() != null) {
			// label line
			new Label(parent, SWT.NULL).setText(TextProcessor.process(getParameter().getLabel()));

			Composite innerComp = new Composite(parent, SWT.NULL);
			innerComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns put the text box and the Browse button on one row, and the text box's
			// FILL_HORIZONTAL takes the spare width.
			innerComp.setLayout(new GridLayout(2, false));
			
			// text field
			text = new Text(innerComp, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.addModifyListener(this);
			text.addFocusListener(this);
			
			
			// button
			browseButton = new Button(innerComp, SWT.PUSH);
			browseButton.setText(UIMessages.action_browse);
			browseButton.addSelectionListener(this);
		}
		return text;
	}

	
	
	public Control getEditControl() {
		return text;
	}
	
	public void updateParameterValue(){
		if(text!=null) {
			getParameter().setValue(text.getText());
		}
	}
	
	public void updateEditField() {
		if(text!=null) {
			text.setText(getParameter().getLocalizedValue());
		}
	}
	
	public boolean isValid() {
		if(text!=null) {
			String value = text.getText();
			
			// empty value not allowed
			if(!getParameter().isNullAllowed() && value.length() == 0) {
				return false;
			}
		}
		return true;
	}
	
    /**
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent event) {
		fireListeners(IParameterStyleListener.VALIDATE);
    }
    
    /**
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent event) {
	}
    
    /**
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        fireListeners(IParameterStyleListener.VALIDATE);
    }
    
    /**
     * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
     */
	public void focusGained(FocusEvent e) {
		fireListeners(IParameterStyleListener.FOCUS_GAINED);
	}

    /**
     * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
     */
	public void focusLost(FocusEvent e) {}
	
	/**
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {}
    
    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent event) {
		// The button is the only widget this listener is added to, and the check keeps the dialog
		// to that source.
		if (event.getSource().equals(browseButton)) {
			// The dialog allows a single selection, merges duplicate package names, searches the
			// whole workspace and starts with a "*" filter that lists every package.
			SelectionDialog dialog = JavaUI.createPackageDialog(text.getShell(), new PackageRunnableContext(), SearchEngine.createWorkspaceScope(), false, true, "*"); //$NON-NLS-1$
			dialog.setTitle(UIMessages.package_dialog_title);
			dialog.setMessage(UIMessages.package_dialog_message);
			// Cancelling or closing the dialog leaves the text box as it was.
			if(dialog.open() != Window.OK) {
				return;
			}
			Object[] packages= dialog.getResult();
			// Only the first selected package is used, and setting the text triggers modifyText,
			// so validation runs straight away.
			if (packages != null && packages.length > 0) {
				text.setText(((IPackageFragment) packages[0]).getElementName());
			} 
		}
    }
    
    
    /**
     * Progress runnable context for package search dialog. 
     * 
     *
     */
    public class PackageRunnableContext implements IRunnableContext {
		public void run(boolean fork, boolean cancelable, final IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
			PackageRunnable busyRunnable = new PackageRunnable(fork, runnable);
			// BusyIndicator.showWhile runs busyRunnable on this thread and shows a busy cursor
			// until it returns; Runnable.run cannot throw checked exceptions, so failures come
			// back through fThrowable.
			BusyIndicator.showWhile(null, busyRunnable);
			// Only the two checked types are rethrown here; a runtime exception from work run
			// inline is not caught by PackageRunnable.run and leaves showWhile directly.
			Throwable throwable = busyRunnable.fThrowable;
			if (throwable instanceof InvocationTargetException) {
				throw (InvocationTargetException) throwable;
			}
			if (throwable instanceof InterruptedException) {
				throw (InterruptedException) throwable;
			}
		}
   }
        
  /**
   * Runs the operation, in a separate thread when forking is allowed, and keeps the failure it raised.
   */
  private class PackageRunnable implements Runnable {

		/**
		 * Set by run when internalRun throws, and read by PackageRunnableContext once showWhile
		 * returns.
		 */
		public Throwable fThrowable;
		private boolean fFork;
		private IRunnableWithProgress fRunnable;

		/**
		 * A worker thread that runs the operation with a NullProgressMonitor and keeps whatever it
		 * throws in _fThrowable, so that the failure does not end unreported with the thread.
		 */
		private class ThreadContext extends Thread {
			IRunnableWithProgress _fRunnable;
			Throwable _fThrowable;

			protected ThreadContext(IRunnableWithProgress runnable, String name) {
				super(name);
				_fRunnable = runnable;
			}
			@Override
			public void run() {
				try {
					_fRunnable.run(new NullProgressMonitor());
				}
				catch (InvocationTargetException e) {
					_fThrowable = e;
				}
				catch (InterruptedException e) {
					_fThrowable = e;
				}
				catch (ThreadDeath e) {
					// ThreadDeath is recorded and then rethrown, so the thread still stops as
					// requested.
					_fThrowable = e;
					throw e;
				}
				catch (RuntimeException e) {
					_fThrowable = e;
				}
				catch (Error e) {
					_fThrowable = e;
				}
			}
			/**
			 * Joins the worker, so _fThrowable is read only after run has finished writing it.
			 */
			void sync() {
				try {
					join();
				}
				catch (InterruptedException e) {
				}
			}
		}

		public PackageRunnable(boolean fork, IRunnableWithProgress runnable) {
			fFork = fork;
			fRunnable = runnable;
		}

		public void run() {
			try {
				internalRun(fFork, fRunnable);
			}
			catch (InvocationTargetException e) {
				fThrowable = e;
			}
			catch (InterruptedException e) {
				fThrowable = e;
			}
		}

		private void internalRun(boolean fork, final IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
			Thread thread = Thread.currentThread();
			// A call made from inside a ThreadContext or a JFace modal context thread runs inline
			// rather than starting yet another thread.
			if (thread instanceof ThreadContext || ModalContext.isModalContextThread(thread))
				fork = false;

			if (fork) {
				ThreadContext t = new ThreadContext(runnable, "");//$NON-NLS-1$
				t.start();
				t.sync();
				Throwable throwable = t._fThrowable;
				// The failure is mapped as follows: InvocationTargetException and
				// InterruptedException pass through, OperationCanceledException becomes
				// InterruptedException, and anything else is wrapped. For example, a
				// NullPointerException thrown during the search reaches the dialog as an
				// InvocationTargetException.
				if (throwable != null) {
					if (throwable instanceof InvocationTargetException)
						throw (InvocationTargetException) throwable;
					else if (throwable instanceof InterruptedException)
						throw (InterruptedException) throwable;
					else if (throwable instanceof OperationCanceledException)
						throw new InterruptedException();
					else
						throw new InvocationTargetException(throwable);
				}
			} else {
				try {
					runnable.run(new NullProgressMonitor());
				} catch (OperationCanceledException e) {
					// Cancellation becomes InterruptedException, the same as on the forked path.
					throw new InterruptedException();
				}
			}

		}
	}
}
