package com.ibm.rsaz.analysis.core.ui.model;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.element.IAnalysisConfiguration;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Analysis model part of the Analysis configuration page, containing the data
 * behind all the controls on the page. Allows outside access of the data in the
 * controls on this page via the getters.
 * 
 */
@SuppressWarnings("deprecation")
public class DomainModel implements SelectionListener, TreeListener
{
	/**
	 * Both export and import use this charset, so a file written by exportToFile reads back
	 * unchanged in importFromFile.
	 */
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	
	private TreeViewer viewer;
	/**
	 * Each constructor overwrites this, so getInstance returns whichever model was built last.
	 */
	private static DomainModel instance = null;
	private HashMap<AbstractAnalysisElement, DomainNode> elementNodeMap;

	/**
	 * Creates the domain model.
	 * 
	 * @param _viewer
	 *            the tree view that holds the model items
	 */
	public DomainModel(TreeViewer _viewer)
	{
		instance = this;
		viewer = _viewer;
	}

	/**
	 * Creates the domain model.
	 */
	public DomainModel()
	{
		instance = this;
	}

	/**
	 * @return current instance of the model.
	 */
	public static DomainModel getInstance()
	{
		return instance;
	}

	/**
	 * Sets viewer
	 * 
	 * @param _viewer
	 */
	public void setViewer(TreeViewer _viewer)
	{
		viewer = _viewer;
	}

	/**
	 * Initializes all elements in the model
	 */
	public void initialize()
	{
		// The map is rebuilt from scratch, so earlier node state is dropped. The manager gets a
		// node too, so walks up the owner chain that reach it find one.
		elementNodeMap = new HashMap<AbstractAnalysisElement, DomainNode>();
		elementNodeMap.put(AnalysisProviderManager.getInstance(), new DomainNode());
		initialize(AnalysisProviderManager.getInstance());
	}

	/**
	 * Initializes owned elements in a parent element.
	 * 
	 * @param parent
	 */
	private void initialize(AbstractAnalysisElement parent)
	{
		if (parent.getOwnedElements() != null)
		{
			for (AbstractAnalysisElement element : parent.getOwnedElements())
			{
				elementNodeMap.put(element, new DomainNode());
				initialize(element);
			}
		}
	}

	/**
	 * Resets model and tree to initial state.
	 */
	public void reset()
	{
		reset(AnalysisProviderManager.getInstance());
		resetTree();
	}
	
	/**
	 * Clears bold in the model for every top-level element and, through setTreeItemBold, all their
	 * descendants, then redraws from the model.
	 */
	public void resetFont()
	{
		TreeItem[] items = viewer.getTree().getItems();
		resetTreeFont(items);
		viewer.refresh(true);
		viewer.getTree().update();
	}

	/**
	 * Resets font.
	 * 
	 * @param items
	 */
	private void resetTreeFont(TreeItem[] items)
	{
		for (TreeItem item : items)
		{
			AbstractAnalysisElement element = (AbstractAnalysisElement)item.getData();
			if (element != null)
			{
				setTreeItemBold(element, false);
			}
		}
	}
	
	/**
	 * Resets the state of all of the elements.
	 * 
	 * @param parent
	 */
	private void reset(AbstractAnalysisElement parent)
	{
		// Walks the model, not the widgets, so elements without a created TreeItem are cleared as
		// well. Elements added after initialize get a node here, so later lookups find one.
		if (parent.getOwnedElements() != null)
		{
			int size = parent.getOwnedElements().size();
			for (int iCtr = 0; iCtr < size; iCtr++)
			{
				AbstractAnalysisElement element = parent.getOwnedElements().get(iCtr);
				DomainNode node = getDomainNode(element);
				if (node == null)
				{
					node = new DomainNode();
					elementNodeMap.put(element, node);
				}
				node.setGrayed(false);
				node.setChecked(false);
				
				if (element.getOwnedElements() != null)
				{
					reset(element);
				}
			}
		}
	}

	/**
	 * Resets the tree.
	 */
	private void resetTree()
	{
		// Only items the widget has already created are touched; children created later get their
		// state in treeExpanded.
		TreeItem[] items = viewer.getTree().getItems();
		resetTree(items);
		viewer.refresh(true);
		viewer.getTree().update();
	}

	/**
	 * Resets items in the tree.
	 * 
	 * @param items
	 */
	private void resetTree(TreeItem[] items)
	{
		for (int iCtr = 0; iCtr < items.length; iCtr++)
		{
			AbstractAnalysisElement element = (AbstractAnalysisElement) items[iCtr].getData();
			if (element != null)
			{
				// Disabled elements keep the italic grey look; every other item goes back to the
				// normal font, which drops any bold.
				if (!element.isEnabled())
				{
					setDisabledFont(items[iCtr]);
				}
				else
				{
					setNormalFont(items[iCtr]);
				}
				items[iCtr].setChecked(false);
				items[iCtr].setGrayed(false);

				TreeItem[] children = items[iCtr].getItems();
				if (children.length > 0)
				{
					resetTree(children);
				}
			}
		}

	}

	/**
	 * Loads model and tree with values in the launch configuration.
	 * 
	 * @param conf
	 */
	public void load(ILaunchConfiguration conf)
	{
		// Reset first so anything conf does not mark as selected ends up unchecked rather than
		// keeping its previous state.
		this.reset();
		this.load(conf, AnalysisProviderManager.getInstance());
		this.updateTree();
	}

	/**
	 * Loads model and tree with values in the given analysis configuration.
	 * 
	 * @param conf
	 */
	public void load(IAnalysisConfiguration conf)
	{
		this.reset();
		this.load(conf, AnalysisProviderManager.getInstance());
		this.updateTree();
	}

	/**
	 * Load configuration into model and tree.
	 * 
	 * @param conf
	 * @param parent
	 */
	private void load(ILaunchConfiguration conf, AbstractAnalysisElement parent)
	{
		// Children are visited only when their parent is checked, so rules under an unchecked
		// category stay in the reset state whatever conf holds. Parameter keys are
		// "<id>.variable.<name>", e.g. element "r1" with parameter "max" gives "r1.variable.max".
		if (parent.getOwnedElements() != null)
		{
			int size = parent.getOwnedElements().size();
			for (int iCtr = 0; iCtr < size; iCtr++)
			{
				AbstractAnalysisElement element = parent.getOwnedElements().get(iCtr);
				DomainNode node = getDomainNode(element);
				node.setGrayed(false);
				try
				{
					// A missing attribute reads as false. On CoreException the node stays
					// unchecked from the reset.
					node.setChecked(conf.getAttribute(element.getId(), false));
				}
				catch (CoreException e)
				{
					Log.severe(element.getId(), e);
				}
				if (element.getParameterCount() > 0)
				{
					Collection<AnalysisParameter> list = element.getParameterList();
					for (AnalysisParameter rv : list)
					{
						StringBuffer variableLabel = new StringBuffer(element.getId()).append(".variable.").append(rv.getName()); //$NON-NLS-1$
						String value = ""; //$NON-NLS-1$
						try
						{
							value = AnalysisCorePlugin.decodeForHTML(conf.getAttribute(variableLabel.toString(), "")); //$NON-NLS-1$
							// A stored value that collates equal to the empty string keeps the
							// parameter's current value instead of blanking it.
							if (Collator.getInstance().equals("", value)) //$NON-NLS-1$
							{
								value = rv.getValue();
							}
						}
						catch (CoreException e)
						{
							Log.severe(variableLabel.toString(), e);
						}
						// If getAttribute threw, value is still "", and that is what gets set.
						rv.setValue(value);
					}
				}
				if (node.isChecked())
				{
					// Recompute the checked and grayed state of every ancestor before descending
					// into this element's children.
					greyParentTreeItems(element);
					this.load(conf, element);
				}
			}
		}
	}
	
	/**
	 * Load configuration into model and tree.
	 * 
	 * @param conf
	 * @param parent
	 */
	private void load(IAnalysisConfiguration conf, AbstractAnalysisElement parent)
	{
		if (parent.getOwnedElements() != null)
		{
			int size = parent.getOwnedElements().size();
			for (int iCtr = 0; iCtr < size; iCtr++)
			{
				AbstractAnalysisElement element = parent.getOwnedElements().get(iCtr);
				DomainNode node = getDomainNode(element);
				node.setGrayed(false);
				// Every element on a visited level is set from conf.isSelected; there is no error
				// path here.
				node.setChecked(conf.isSelected(element));
				if (element.getParameterCount() > 0)
				{
					Collection<AnalysisParameter> list = element.getParameterList();
					for (AnalysisParameter rv : list)
					{
						StringBuffer variableLabel = new StringBuffer(element.getId()).append(".variable.").append(rv.getName()); //$NON-NLS-1$
						String value = AnalysisCorePlugin.decodeForHTML(conf.getAttribute(variableLabel.toString(), "")); //$NON-NLS-1$
						if (Collator.getInstance().equals("", value)) //$NON-NLS-1$
						{
							value = rv.getValue();
						}
						rv.setValue(value);
					}
				}
				if (node.isChecked())
				{
					greyParentTreeItems(element);
					this.load(conf, element);
				}
			}
		}
	}

	/**
	 * Saves state of the model and tree into configuration.
	 * 
	 * @param conf
	 */
	public void save(ILaunchConfigurationWorkingCopy conf)
	{
		this.save(conf, AnalysisProviderManager.getInstance());
	}

	/**
	 * Saves states into configuration.
	 * 
	 * @param conf
	 * @param parent
	 */
	private void save(ILaunchConfigurationWorkingCopy conf, AbstractAnalysisElement parent)
	{
		// Every element is written, checked or not, so a false overwrites an earlier true in the
		// working copy. Parameters are written for all elements and HTML-encoded; load decodes
		// them.
		if (parent.getOwnedElements() != null)
		{
			for (AbstractAnalysisElement element : parent.getOwnedElements())
			{
				DomainNode node = getDomainNode(element);
				conf.setAttribute(element.getId(), node.isChecked());

				if (element.getParameterCount() > 0)
				{
					Collection<AnalysisParameter> list = element.getParameterList();
					
					for (AnalysisParameter rv : list)
					{
						String variableLabel = new StringBuffer(element.getId()).append(".variable.").append(rv.getName()).toString(); //$NON-NLS-1$
						conf.setAttribute(variableLabel, AnalysisCorePlugin.encodeForHTML(rv.getValue()));
					}
				}
				if (element.getOwnedElements() != null)
				{
					this.save(conf, element);
				}
			}
		}
	}

	/**
	 * Writes state of model to the given file.
	 * 
	 * @param filePath
	 *            Fully qualified path to the export file.
	 */
	public void exportToFile(String filePath)
	{
		// Format: one line per checked rule ID, plus one "<id>.variable.<name>,<encoded value>"
		// line per parameter of each checked element, e.g. "r1.variable.max,10". importFromFile
		// parses exactly this.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), DomainModel.ENCODING)))
		{
			exportToFile(bw, AnalysisProviderManager.getInstance());
		}
		catch (IOException | CoreException e)
		{
			Log.severe(UIMessages.XML_EXPORT_ERROR_, e);
			MessageDialog.openError(AnalysisUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), UIMessages.provider_tab_name, UIMessages.XML_EXPORT_ERROR_);
		}
	}

	/**
	 * Iterates elements and writes the state of the analysis element model to
	 * the file
	 * 
	 * @param bw
	 * @param parent
	 * @throws CoreException
	 * @throws IOException
	 */
	private void exportToFile(BufferedWriter bw, AbstractAnalysisElement parent) throws CoreException, IOException
	{
		if (parent.getOwnedElements() != null)
		{
			for (AbstractAnalysisElement element : parent.getOwnedElements())
			{
				DomainNode node = getDomainNode(element);
				// An unchecked element and its whole subtree are left out. A checked category
				// contributes its parameters and children but no ID line of its own.
				if (node.isChecked())
				{
					// element type 3 denotes a rule
					if (element.getElementType() == 3)
					{
						bw.write(element.getId());
						bw.write(AnalysisConstants.LINE_SEPARATOR);
					}
					if (element.getParameterCount() > 0)
					{
						Collection<AnalysisParameter> list = element.getParameterList();
						for (AnalysisParameter rv : list)
						{
							StringBuffer sb = new StringBuffer();
							sb.append(element.getId()).append(".variable.").append(rv.getName()).append(',') //$NON-NLS-1$
									.append(AnalysisCorePlugin.encodeForHTML(rv.getValue())).append(AnalysisConstants.LINE_SEPARATOR);
							bw.write(sb.toString());
						}
					}
					if (element.getOwnedElements() != null)
					{
						exportToFile(bw, element);
					}
				}
			}
		}
	}

	/**
	 * Reads state of model from the given file.
	 * 
	 * @param filePath
	 *            Fully qualified path to the file.
	 */
	public void importFromFile(String filePath)
	{
		// Reset first so rules not listed in the file end up unchecked.
		reset();
		
		// Collect the IDs of all rule templates.
		List<String> templateIDs = getRuleTemplateIDs();
		boolean containsUndefinedCustomRules = false;
		// After a template ID there must be a dot and digits only: template "t.x" matches "t.x.3"
		// but not "t.x.3a" or "t.xy.3".
		String templateRuleSuffixRegex = "\\.[0-9]+"; //$NON-NLS-1$
		
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), ENCODING)))
		{
			String id = br.readLine();
			while (id != null)
			{
				// Lines containing ".variable." are parameter lines; every other line is an
				// element ID.
				int index = id.indexOf(".variable."); //$NON-NLS-1$

				if (index == -1)
				{
					AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(id);

					// Check for rules created from a custom rule template.
					if (element == null)
					{
						boolean isTemplateRule = false;
						
						for (String templateID : templateIDs)
						{
							// Check for any valid ruleIDs containing the template ID
							if (id.startsWith(templateID) && id.substring(templateID.length()).matches(templateRuleSuffixRegex))
							{
								isTemplateRule = true;
								// An ID built from a template but not defined in the workspace;
								// one warning is shown after the whole file is read.
								containsUndefinedCustomRules = true;
								break;
							}
						}
						if (!isTemplateRule)
						{
							// Any other unknown ID is only logged and skipped.
							Log.warning(UIMessages.XML_EXPORT_ERROR_ + " " + id); //$NON-NLS-1$
						}
					}
					else if(element.getProvider().isEnabled())
					{
						// Reached only when the element's provider is enabled; IDs of disabled
						// providers are ignored.
						DomainNode node = getDomainNode(element);
						if (node != null)
						{
							node.setChecked(true);
							node.setGrayed(false);
							// Check all ancestors first, then let greyParentTreeItems gray those
							// with only some children checked.
							selectParentTreeItems(element, true);
							greyParentTreeItems(element);
						}
					}
				}
				else
				{
					// The value is everything after the first comma; the name lies between
					// ".variable." and that comma. Example: "r1.variable.max,10" gives ruleId
					// "r1", variable "max", value "10".
					int commaIndex = id.indexOf(","); //$NON-NLS-1$
					String ruleId = id.substring(0, index);
					String variable = id.substring(index + ".variable.".length(), commaIndex); //$NON-NLS-1$
					String value = AnalysisCorePlugin.decodeForHTML(id.substring(commaIndex + 1));
					AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);

					// Values for unknown elements or unknown parameter names are dropped. Known
					// ones are applied even if the element is not checked.
					if (element != null)
					{
						AnalysisParameter parameter = element.getParameter(variable);

						if (parameter != null)
						{
							parameter.setValue(value);
						}
					}
				}
				id = br.readLine();
			}
		}
		catch (IOException e)
		{
			// A read error ends the import; lines read before it stay applied.
			Log.severe(UIMessages.XML_EXPORT_ERROR_, e);
		}
		if (containsUndefinedCustomRules)
		{
			MessageDialog.openWarning(AnalysisUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), UIMessages.provider_tab_name, UIMessages.ruleset_import_rulesnotfound);
		}
	}
	
	/**
	 * Only providers owned directly by the manager are searched for templates.
	 */
	private List<String> getRuleTemplateIDs()
	{
		List<String> templateIDs = new ArrayList<String>();
		List<AbstractAnalysisElement> owned = AnalysisProviderManager.getInstance().getOwnedElements();
		for (AbstractAnalysisElement e : owned)
		{
			if (e instanceof AbstractAnalysisProvider)
			{
				List<RuleTemplate> templates = ((AbstractAnalysisProvider)e).getRuleTemplates();
				for (RuleTemplate template : templates)
				{
					templateIDs.add(template.getId());
				}
			}
		}
		return templateIDs;
	}

	/**
	 * Called when a tree item's checkbox is selected in the analysis tree.
	 * 
	 * @param e
	 *            selection event
	 */
	public void widgetSelected(SelectionEvent e)
	{
		TreeItem item = (TreeItem) e.item;
		if (item != null)
		{
			AbstractAnalysisElement element = (AbstractAnalysisElement) item.getData();

			// Disabled elements are forced unchecked in the widget before that state is copied
			// into the model below, so a click cannot check them.
			if (!element.isEnabled())
			{
				item.setChecked(false);
			}

			DomainNode node = getDomainNode(element);
			// Only checkbox toggles change state; a plain row selection does nothing.
			if (e.detail == SWT.CHECK)
			{
				node.setChecked(item.getChecked());

				if (node.isChecked())
				{
					// Ancestors are checked up front; greyParentTreeItems below then sets each to
					// grayed, or to unchecked when no child is left checked.
					selectParentTreeItems(element, true);
				}
				node.setGrayed(false);

				itemStateChanged(element, node.isChecked());
				if (element.getOwnedElements() != null)
				{
					// Every descendant gets the new state, and elementSelected or elementRemoved
					// fires for each.
					selectChildTreeItems(element.getOwnedElements(), node.isChecked());
				}

				greyParentTreeItems(element);

				// The model is the source of truth; push it back into the widgets.
				updateTree();
			}
		}
	}

	/**
	 * Sets the checked state of all of the parent tree items.
	 * 
	 * @param element
	 * @param state
	 */
	private void selectParentTreeItems(AbstractAnalysisElement element, boolean state)
	{
		// Sets checked on every owner up the chain and leaves grayed alone. With false, every
		// ancestor is cleared, and greyParentTreeItems must run afterwards to re-check those that
		// still have checked children.
		AbstractAnalysisElement parentElement = element.getOwner();
		do
		{
			DomainNode node = getDomainNode(parentElement);
			node.setChecked(state);
			parentElement = parentElement.getOwner();
		}
		while (parentElement != null);
	}
	
	/**
	 * Method called when a item has been changed.
	 * 
	 * @param element
	 */
	private void itemStateChanged(AbstractAnalysisElement element, boolean state)
	{
		// Routes to the subclass hooks below.
		if (state)
		{
			elementSelected(element);
		}
		else
		{
			elementRemoved(element);
		}
	}

	/**
	 * Method that does nothing. Designed to be overridden by subclasses.
	 * 
	 * @param element
	 *            Rule that was removed.
	 */
	protected void elementRemoved(AbstractAnalysisElement element)
	{
	}

	/**
	 * Method that does nothing. Designed to be overridden by subclasses.
	 * 
	 * @param element
	 *            Rule that was added.
	 */
	protected void elementSelected(AbstractAnalysisElement element)
	{
	}

	/**
	 * Method called when a tree item's check box is selected. Goes down this
	 * tree and selects all of the children of the selected item.
	 * 
	 * @param childItems
	 *            child elements of the selected item
	 * @param state
	 *            checked state to apply
	 */
	private void selectChildTreeItems(List<AbstractAnalysisElement> childItems, boolean state)
	{
		int size = childItems.size();
		for (int jCtr = 0; jCtr < size; jCtr++)
		{
			AbstractAnalysisElement element = childItems.get(jCtr);
			selectTreeItem(element, state);
			List<AbstractAnalysisElement> list = element.getOwnedElements();
			if (list != null)
			{
				selectChildTreeItems(list, state);
			}
		}
	}

	/**
	 * Update given analysis element as selected. Update all of its children as
	 * well.
	 * 
	 * @param element
	 *            Analysis element to be updated.
	 */
	public void selectTreeItem(AbstractAnalysisElement element, boolean state)
	{
		// Order matters: set this node, mark ancestors, notify, recurse into children, and
		// recompute the ancestors' grayed state last so it reflects the final child states.
		DomainNode node = getDomainNode(element);
		node.setChecked(state);
		node.setGrayed(false);

		selectParentTreeItems(element, state);

		// Execute the select tree item method
		itemStateChanged(element, state);

		List<AbstractAnalysisElement> children = element.getOwnedElements();
		if (children != null)
		{
			for (AbstractAnalysisElement child : children)
			{
				selectTreeItem(child, state);
			}
		}
		greyParentTreeItems(element);
	}

	/**
	 * Sets the bold state of the given analysis element. Updates all of its
	 * children and parents as well.
	 * 
	 * @param element
	 *            Analysis element to be updated.
	 */
	public void setTreeItemBold(AbstractAnalysisElement element, boolean bold)
	{
		// This node is set first so boldParentTreeItems sees it when recomputing the parents.
		DomainNode node = getDomainNode(element);
		node.setBold(bold);
		
		boldParentTreeItems(element);

		List<AbstractAnalysisElement> children = element.getOwnedElements();
		if (children != null)
		{
			for (AbstractAnalysisElement child : children)
			{
				setTreeItemBold(child, bold);
			}
		}
	}
	
	/**
	 * @param element
	 *            Rule element to test
	 * @return True if the element is bold, false otherwise
	 */
	public boolean isTreeItemBold(AbstractAnalysisElement element)
	{
		DomainNode node = getDomainNode(element);
		return node.isBold();
	}
	
	/**
	 * For the given element, bolds each parent of the tree
	 * 
	 * @param element
	 */
	private void boldParentTreeItems(AbstractAnalysisElement element)
	{
		// A parent is bold when at least one direct child is bold. The walk goes to the top, so
		// unbolding the last bold child clears bold all the way up.
		boolean boldParent = false;

		AbstractAnalysisElement parent = element.getOwner();
		while(parent != null)
		{
			List<AbstractAnalysisElement> children = parent.getOwnedElements();
			if (children != null)
			{
				// Determine if parent should be bold
				boldParent = false;
				for (AbstractAnalysisElement child : children)
				{
					DomainNode node = getDomainNode(child);
					if (node.isBold())
					{
						boldParent = true;
						break;
					}
				}
				DomainNode parentNode = getDomainNode(parent);
				parentNode.setBold(boldParent);

				// Get the next parent
				parent = parent.getOwner();
			}
		}
	}

	/**
	 * For the given element, updates each parent in the tree: a parent is
	 * checked when any of its children are checked, and greyed when only some
	 * of them are.
	 * 
	 * @param element
	 *            Analysis element to check for greying of parent items
	 */
	public void greyParentTreeItems(AbstractAnalysisElement element)
	{
		// Example: 2 of 5 children checked gives checked and grayed; 0 gives unchecked, not
		// grayed, and elementRemoved fires for that parent. A checked child counts even if it is
		// itself grayed, so a parent with all children checked is not grayed.
		AbstractAnalysisElement parentElement = element.getOwner();
		do
		{
			int childrenSelected = 0;
			List<AbstractAnalysisElement> children = parentElement.getOwnedElements();
			if (children != null)
			{
				int size = children.size();
				for (int iCtr = 0; iCtr < size; iCtr++)
				{
					AbstractAnalysisElement child = children.get(iCtr);
					DomainNode node = getDomainNode(child);
					if (node.isChecked())
					{
						childrenSelected++;
					}
				}

				DomainNode node = getDomainNode(parentElement);
				node.setGrayed(childrenSelected < children.size());

				if (childrenSelected == 0)
				{
					itemStateChanged(parentElement, false);
					node.setChecked(false);
					node.setGrayed(false);
				}
				else
				{
					node.setChecked(true);
				}
			}
			parentElement = parentElement.getOwner();
		}
		while (parentElement != null);
	}

	/**
	 * Update Analysis element tree based on model values.
	 */
	public void updateTree()
	{
		// Only items the widget has created are updated; the rest pick up state in treeExpanded.
		TreeItem[] items = viewer.getTree().getItems();
		this.updateTree(items);
		viewer.refresh(true);
		viewer.getTree().update();
	}

	/**
	 * Update tree items based on model values.
	 * 
	 * @param items
	 *            The TreeItems to be updated.
	 */
	private void updateTree(TreeItem[] items)
	{
		for (int iCtr = 0; iCtr < items.length; iCtr++)
		{
			AbstractAnalysisElement element = (AbstractAnalysisElement) items[iCtr].getData();
			if (element != null)
			{
				DomainNode node = getDomainNode(element);
				items[iCtr].setChecked(node.isChecked());
				items[iCtr].setGrayed(node.isGrayed());
				if (node.isBold())
				{
					setBoldFont(items[iCtr]);
				}
				else
				{
					setNormalFont(items[iCtr]);
				}
				
				TreeItem[] children = items[iCtr].getItems();
				if (children.length > 0)
				{
					this.updateTree(children);
				}
			}
		}
	}

	/**
	 * Counts enabled rules in the tree.
	 * 
	 * @return count
	 */
	public int getEnabledRuleCount(AbstractAnalysisElement startElement)
	{
		int iCtr = 0;
		if (startElement.getOwnedElements() != null)
		{
			for (AbstractAnalysisElement element : startElement.getOwnedElements())
			{
				// Only checked rules count. Children are searched even under unchecked categories,
				// and an element without a node counts as unchecked.
				if (element.getElementType() == 3)
				{
					DomainNode node = getDomainNode(element);
					if (node != null)
					{
						if (node.isChecked())
						{
							iCtr++;
						}
					}
				}
				if (element.getOwnedElements() != null)
				{
					iCtr += this.getEnabledRuleCount(element);
				}
			}
		}
		return iCtr;
	}

	/**
	 * Counts rules in the tree.
	 * 
	 * @return count
	 */
	public int getRuleCount(AbstractAnalysisElement startElement)
	{
		int iCtr = 0;
		if (startElement.getOwnedElements() != null)
		{
			for (AbstractAnalysisElement element : startElement.getOwnedElements())
			{
				// Counts all rules, whatever their checked state.
				if (element.getElementType() == 3)
				{
					iCtr++;
				}
				if (element.getOwnedElements() != null)
				{
					iCtr += this.getRuleCount(element);
				}
			}
		}
		return iCtr;
	}

	/**
	 * Returns the domain node for an element.
	 * 
	 * @param element
	 *            element to look up domain node for
	 * @return Domain node
	 */
	private DomainNode getDomainNode(AbstractAnalysisElement element)
	{
		// Returns null for elements added after initialize or reset. Most callers use the result
		// without a check.
		return elementNodeMap.get(element);
	}

	/**
	 * Called when a tree item is double selected in the analysis tree.
	 * 
	 * @param e
	 *            SelectionEvent
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}

	/**
	 * Called when a folder is collapsed in the analysis tree.
	 * 
	 * @param e
	 *            An event containing information about the tree collapse.
	 */
	public void treeCollapsed(TreeEvent e)
	{
	}

	/**
	 * Called when a folder is expanded in the analysis tree. The state of all
	 * of the items is maintained in the model, so all of the checkboxes are
	 * selected based on what is set in the model.
	 * 
	 * @param e
	 *            An event which indicates that a tree item has just been
	 *            expanded
	 */
	public void treeExpanded(TreeEvent e)
	{
		// Newly shown children would display default state; this copies the model state into them.
		updateCheckboxes((TreeItem) e.item);
	}

	/**
	 * Set the check boxes selected or not selected based on the underlying
	 * model for the direct children of the given item.
	 * 
	 * @param item
	 *            tree item whose children get their checkboxes set
	 */
	private void updateCheckboxes(TreeItem item)
	{
		// Only direct children; deeper levels are set when their own parent is expanded.
		TreeItem[] items = item.getItems();
		for (int iCtr = 0; iCtr < items.length; iCtr++)
		{
			AbstractAnalysisElement element = (AbstractAnalysisElement) items[iCtr].getData();
			if (!element.isEnabled())
			{
				setDisabledFont(items[iCtr]);
			}
			DomainNode node = getDomainNode(element);
			items[iCtr].setChecked(node.isChecked());
			items[iCtr].setGrayed(node.isGrayed());

			if (node.isBold())
			{
				setBoldFont(items[iCtr]);
			}
			else
			{
				setNormalFont(items[iCtr]);
			}
		}
	}

	/**
	 * Sets the font for an item in the tree to be normal.
	 * 
	 * @param item
	 */
	private void setNormalFont(TreeItem item)
	{
		// The registry is keyed by the face name of the tree's own font, and only the first
		// FontData entry is used.
		String fontName = item.getParent().getFont().getFontData()[0].getName();
		item.setFont(JFaceResources.getFontRegistry().get(fontName));
	}
	
	/**
	 * Sets the font for an item in the tree to be bold.
	 * 
	 * @param item
	 */
	private void setBoldFont(TreeItem item)
	{
		String fontName = item.getParent().getFont().getFontData()[0].getName();
		item.setFont(JFaceResources.getFontRegistry().getBold(fontName));
	}

	/**
	 * Sets the font for an item in the tree to be disabled.
	 * 
	 * @param item
	 */
	private void setDisabledFont(TreeItem item)
	{
		item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		String fontName = item.getParent().getFont().getFontData()[0].getName();
		item.setFont(JFaceResources.getFontRegistry().getItalic(fontName));
	}
}
