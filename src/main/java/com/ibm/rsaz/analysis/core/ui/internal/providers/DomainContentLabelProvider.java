package com.ibm.rsaz.analysis.core.ui.internal.providers;

import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Supplies the label, icon and tooltip for elements in the rule domain tree, and fills in
 * accessible names for its tree items.
 */
public class DomainContentLabelProvider extends ColumnLabelProvider implements AccessibleListener {
	
	/**
	 * @param obj the element for which to provide the label text
	 * @return the text string used to label the element, or <code>null</code> if there is no text 
	 *  label for the given object
	 */
	public String getText(Object obj) {
		// This test comes before the broader element test, so a rule that is also an
		// AbstractAnalysisElement gets its parameterised label instead of the rule counts.
		if (obj instanceof AbstractAnalysisRule) {
			return ((AbstractAnalysisRule)obj).getLabelWithParameters();
		}
		else if (obj instanceof AbstractAnalysisElement) {
			// Binds the label, the enabled rule count and the total rule count, with both counts
			// formatted for the current locale, for example "3" of "12".
			return NLS.bind(UIMessages.rule_label, new Object[] {((AbstractAnalysisElement)obj).getLabel(), 
					NumberFormat.getNumberInstance().format(DomainModel.getInstance().getEnabledRuleCount((AbstractAnalysisElement)obj)),
					NumberFormat.getNumberInstance().format(DomainModel.getInstance().getRuleCount((AbstractAnalysisElement)obj))} );
		}
		return super.getText(obj);
	}


	/**
	 * @param obj the element for which to provide the image
	 * @return the image used to label the element, or <code>null</code> if there is no image for the given object
	 */
	public Image getImage(Object obj) {
		// The icon is resolved from the element's own plugin id and icon name.
		if (obj instanceof AbstractAnalysisElement) {
			return AnalysisUIPlugin.getImage(((AbstractAnalysisElement)obj).getPluginId(), 
					((AbstractAnalysisElement)obj).getIconName());
		}
		return super.getImage(obj);
	}
	
	/**
	 * Retrieves the tool tip text for the element
	 * 
	 * @param element
	 * @return String tool tip text, or <code>null</code> if there is no
	 * tool tip text for the given object
	 */
	public String getToolTipText(Object element) {
		if (element instanceof AbstractAnalysisElement) {
			AbstractAnalysisElement e = (AbstractAnalysisElement)element;
			// The tooltip is the text of the help context for the element's help ID. With no help
			// ID or no matching context, the default tooltip is used.
			String helpId = e.getHelpID();
			if (helpId != null) {
				IContext context = HelpSystem.getContext(helpId);
				if (context != null) {
					return context.getText();
				}
			}
		}
		return super.getToolTipText(element);
	}

	public void getDescription(AccessibleEvent e) {
	}


	public void getHelp(AccessibleEvent e) {
	
	}


	public void getKeyboardShortcut(AccessibleEvent e) {
	
	}
	
	public void getName(AccessibleEvent e) {
		try {
			// Only child items are handled. A request for the control itself leaves the result as
			// the platform set it.
			if (e.childID != ACC.CHILDID_SELF) {
				if (e.getSource() instanceof Accessible) {
					Accessible acc = (Accessible)e.getSource();
					Widget w = acc.getControl().getDisplay().findWidget(acc.getControl(), e.childID);
					if ((w instanceof TreeItem) && (((TreeItem)w).getData() instanceof AbstractAnalysisElement)) {
						String label = getText(((TreeItem)w).getData());
						// Only items shown in bold get the in-rule-set accessible name. Other
						// items keep whatever name the platform supplied.
						boolean isBold = DomainModel.getInstance().isTreeItemBold((AbstractAnalysisElement)((TreeItem)w).getData());
						if (isBold) {
							e.result = MessageFormat.format(UIMessages.provider_tab_tree_inruleset_accessible, new Object[] {label});
						}
					}
				}
			}
		}
		catch (NoSuchMethodError err) {
			// Older SWT versions may lack a method used above; log and carry on
			err.printStackTrace();
		}
	}
}
