/*
 * Shows a rule's detail content in an SWT browser placed in a composite of its own.
 * initializeDetails has to run first: it builds the composite, filling its parent through a
 * one-column grid, and a bordered browser. createDetails then loads the content, preferring a file
 * from the provider's bundle and falling back to the provider's inline text. The composite and
 * browser are held in fields and reused across calls.
 */
package com.ibm.rsaz.analysis.core.ui.details;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.rule.RuleDetailProvider;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;

/**
 * A simple <code>IDetailProvider</code> which can render html content.
 */
public class HtmlDetailProvider implements IDetailProvider {

	/**
	 * Created in initializeDetails and rebuilt in createDetails once it has been disposed.
	 */
	private Browser browser;
	private Composite composite;	
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.details.IDetailProvider#initializeDetails(org.eclipse.swt.widgets.Composite)
	 */
	public void initializeDetails(Composite parent) {
		this.composite = new Composite(parent, SWT.NONE);
		this.composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.composite.setLayout(new GridLayout(1, false));
		if (browser == null) {
			browser = new Browser(composite, SWT.BORDER);
			this.browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.details.IDetailProvider#createDetails(com.ibm.rsaz.analysis.core.rule.RuleDetailProvider, com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement)
	 */
	public Composite createDetails(RuleDetailProvider provider, AbstractAnalysisElement element) {
		// A null content leaves the browser as it is but still returns the composite; non-null
		// content is the fallback text whenever the bundle file can't be used.
		String detailsContent = provider.getDetailContent();
		if(detailsContent != null) {
			// Rebuilds the browser inside the current composite when it is missing or disposed,
			// which needs initializeDetails to have set the composite.
			if (browser == null || browser.isDisposed()) {
				browser = new Browser(composite, SWT.BORDER);
				this.browser.setLayoutData(new GridData(GridData.FILL_BOTH));
			}

			// The provider namespace names the bundle that holds the detail file; getEntry gives a
			// bundle-relative URL that FileLocator.resolve turns into one the browser can load.
			Bundle bundle = Platform.getBundle(provider.getProviderNamespace());
			if (bundle != null) {
				URL url = bundle.getEntry(provider.getDetailContentFile());
				if (url != null) {
					try {
						browser.setUrl(FileLocator.resolve(url).toExternalForm());
					}
					catch (IOException e) {
						browser.setText(detailsContent);
					}
				}
				else {
					browser.setText(detailsContent);
				}
			}
			else {
				browser.setText(detailsContent);
			}
		}
		return this.composite;
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.details.IDetailProvider#getComposite()
	 */
	public Composite getComposite() {
		return this.composite;
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.details.IDetailProvider#okPressed()
	 */
	public void okPressed() {
	}	
	
	/**
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config,String propertyName, Object data) throws CoreException {
	}
}
