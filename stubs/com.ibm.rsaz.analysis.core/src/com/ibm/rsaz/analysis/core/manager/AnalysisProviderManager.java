// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.manager;

import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultCSVExporter;
import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultExporter;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * The root of the analysis tree: the providers contributed to <code>com.ibm.rsaz.analysis.core.analysisProvider</code>
 * with their categories, rules and templates. It runs analyses.
 */
public class AnalysisProviderManager extends AbstractAnalysisElement {

	private static final String CATEGORIES = "categories"; //$NON-NLS-1$
	private static final String RULES = "rules"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String LABEL = "label"; //$NON-NLS-1$
	private static final String PARENT = "parent"; //$NON-NLS-1$
	private static final String TEMPLATE = "template"; //$NON-NLS-1$
	private static final String PARAMETER = "parameter."; //$NON-NLS-1$

	private static AnalysisProviderManager instance;

	private final List<IResultListener> resultListeners = new CopyOnWriteArrayList<IResultListener>();

	/**
	 * @return the manager, its tree read from the extension registry on first use
	 */
	public static synchronized AnalysisProviderManager getInstance() {
		if (instance == null) {
			instance = new AnalysisProviderManager();
			instance.initialize(AnalysisCorePlugin.getPluginId(), "", null); //$NON-NLS-1$
			for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(AnalysisCorePlugin.getPluginId(), "analysisProvider")) { //$NON-NLS-1$
				AbstractAnalysisProvider provider = new AbstractAnalysisProvider() {
				};
				provider.initialize(config, instance);
				instance.loadChildren(config, provider);
			}
			instance.loadCustomCategories();
			instance.loadCustomRules();
		}
		return instance;
	}

	private void loadChildren(IConfigurationElement config, AbstractAnalysisElement parent) {
		for (IConfigurationElement child : config.getChildren()) {
			try {
				if ("category".equals(child.getName())) { //$NON-NLS-1$
					DefaultAnalysisCategory category = new DefaultAnalysisCategory();
					category.initialize(child, parent);
					loadChildren(child, category);
				} else if ("rule".equals(child.getName())) { //$NON-NLS-1$
					((AbstractAnalysisRule) child.createExecutableExtension("class")).initialize(child, parent); //$NON-NLS-1$
				} else if ("template".equals(child.getName())) { //$NON-NLS-1$
					parent.getProvider().getRuleTemplates().add(new RuleTemplate(child));
				}
			} catch (CoreException e) {
				Log.severe(child.getAttribute("id"), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public int getElementType() {
		return 0;
	}

	/**
	 * @param id the id of a provider, category or rule
	 * @return the element, or null
	 */
	public AbstractAnalysisElement getAnalysisElement(String id) {
		return find(this, id);
	}

	private static AbstractAnalysisElement find(AbstractAnalysisElement parent, String id) {
		for (AbstractAnalysisElement element : parent.getOwnedElements()) {
			AbstractAnalysisElement found = id.equals(element.getId()) ? element : find(element, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return every rule of every provider
	 */
	public Collection<AbstractAnalysisRule> getAllRules() {
		List<AbstractAnalysisRule> rules = new ArrayList<AbstractAnalysisRule>();
		collectRules(this, rules);
		return rules;
	}

	private static void collectRules(AbstractAnalysisElement parent, List<AbstractAnalysisRule> rules) {
		for (AbstractAnalysisElement element : parent.getOwnedElements()) {
			if (element instanceof AbstractAnalysisRule) {
				rules.add((AbstractAnalysisRule) element);
			}
			collectRules(element, rules);
		}
	}

	/**
	 * Runs the rules chosen in the history over the files of the resources, in a job: the history is busy meanwhile,
	 * its listeners get event 0 at the start and 1 at the end.
	 * @param history the history, its elements chosen
	 * @param resources the resources to analyse
	 */
	public void analyze(final AnalysisHistory history, final List<IResource> resources) {
		final List<AbstractAnalysisRule> rules = new ArrayList<AbstractAnalysisRule>();
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			// 3 = rule
			if (element.getElementType() == 3) {
				rules.add((AbstractAnalysisRule) element);
			}
		}
		history.setBusy(true);
		AnalysisHistoryFactory.instance().fireListeners(history, 0);
		Job job = new Job(NLS.bind(CoreMessages.analysis_job, history.getLabel())) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ResourcesPlugin.getWorkspace().run(m -> runRules(history, rules, resources, m), monitor);
				} catch (CoreException e) {
					Log.severe(NLS.bind(CoreMessages.execute_analyzeProvider_failure, history.getLabel()), e);
				} finally {
					history.setBusy(false);
					AnalysisHistoryFactory.instance().saveHistory(history);
					AnalysisHistoryFactory.instance().fireListeners(history, 1);
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	private static void runRules(AnalysisHistory history, List<AbstractAnalysisRule> rules, List<IResource> resources, IProgressMonitor monitor) throws CoreException {
		final Set<IFile> files = new LinkedHashSet<IFile>();
		for (IResource resource : resources) {
			if (resource.isAccessible()) {
				resource.accept(r -> {
					if (r instanceof IFile) {
						files.add((IFile) r);
					}
					return !r.isDerived() && !r.isTeamPrivateMember();
				});
			}
		}
		SubMonitor progress = SubMonitor.convert(monitor, rules.size());
		for (AbstractAnalysisRule rule : rules) {
			long start = System.currentTimeMillis();
			for (IFile file : files) {
				try {
					if (!file.isDerived()) {
						rule.analyze(history, file);
					}
				} catch (CoreException e) {
					Log.severe(file.getFullPath().toString(), e);
				}
			}
			history.setExecutionTime(rule, System.currentTimeMillis() - start);
			progress.worked(1);
		}
	}

	/**
	 * @param provider a provider, or null
	 * @return the writers that export its results
	 */
	public List<IAnalysisWriter> getExporters(AbstractAnalysisProvider provider) {
		return Arrays.<IAnalysisWriter> asList(new SAResultExporter(), new SAResultCSVExporter());
	}

	public void addResultListener(IResultListener listener) {
		resultListeners.add(listener);
	}

	public void removeResultListener(IResultListener listener) {
		resultListeners.remove(listener);
	}

	/**
	 * Tells the result listeners of a change, saves the saved histories of those results again and tells their
	 * listeners that they changed.
	 * @param event the change
	 */
	public void fireResultChange(ResultEvent event) {
		for (IResultListener listener : resultListeners) {
			listener.handleResultChange(event);
		}
		for (AnalysisHistory history : AnalysisHistoryFactory.instance().getHistoryList().toArray(new AnalysisHistory[0])) {
			if (!Collections.disjoint(history.getAllResults(), event.getAffectedResults())) {
				if (AnalysisHistoryFactory.instance().getHistoryFile(history).exists()) {
					AnalysisHistoryFactory.instance().saveHistory(history);
				}
				AnalysisHistoryFactory.instance().fireListeners(history, 2);
			}
		}
	}

	/**
	 * Relabels the severities of the rules and templates after the number of severity levels changed.
	 */
	public void reload() {
		for (AbstractAnalysisRule rule : getAllRules()) {
			rule.updateSeverityLabels();
		}
		for (AbstractAnalysisElement provider : getOwnedElements()) {
			for (RuleTemplate template : ((AbstractAnalysisProvider) provider).getRuleTemplates()) {
				for (AnalysisParameter parameter : template.getParameters()) {
					if ("SEVERITY".equals(parameter.getName())) { //$NON-NLS-1$
						AbstractAnalysisRule.updateSeverityLabels(parameter);
					}
				}
			}
		}
	}

	/**
	 * Makes a custom category and saves it in the folder <code>categories</code> of the state location.
	 * @param parent the provider or category that holds it
	 * @param label its name
	 * @return the category, in the tree
	 */
	public DefaultAnalysisCategory addCustomCategory(AbstractAnalysisElement parent, String label) {
		Properties properties = new Properties();
		properties.setProperty(ID, parent.getId() + ".custom" + System.currentTimeMillis()); //$NON-NLS-1$
		properties.setProperty(LABEL, label);
		properties.setProperty(PARENT, parent.getId());
		save(CATEGORIES, properties, ""); //$NON-NLS-1$
		return createCustomCategory(properties);
	}

	/**
	 * Makes a custom rule of a template, with the id <code>&lt;template id&gt;.&lt;n&gt;</code>, and saves it in the
	 * folder <code>rules</code> of the state location.
	 * @param template the template
	 * @param category the category that holds it
	 * @param parameters the values of the template's parameters
	 * @return the rule, in the tree, or null when the template's rule class cannot be made
	 */
	public AbstractAnalysisRule addCustomRule(RuleTemplate template, AbstractAnalysisElement category, List<AnalysisParameter> parameters) {
		int n = 1;
		while (getAnalysisElement(template.getId() + '.' + n) != null) {
			n++;
		}
		Properties properties = new Properties();
		properties.setProperty(ID, template.getId() + '.' + n);
		properties.setProperty(TEMPLATE, template.getId());
		properties.setProperty(PARENT, category.getId());
		for (AnalysisParameter parameter : parameters) {
			properties.setProperty(PARAMETER + parameter.getName(), parameter.getValue());
		}
		save(RULES, properties, ".xml"); //$NON-NLS-1$
		return createCustomRule(properties);
	}

	/**
	 * Reads the custom categories of the state location into the tree, parents first; those already there are kept.
	 */
	public void loadCustomCategories() {
		List<Properties> pending = read(CATEGORIES);
		int size;
		do {
			size = pending.size();
			pending.removeIf(properties -> createCustomCategory(properties) != null);
		} while (pending.size() < size);
	}

	/**
	 * Reads the custom rules of the state location into the tree; those already there are kept.
	 */
	public void loadCustomRules() {
		for (Properties properties : read(RULES)) {
			createCustomRule(properties);
		}
	}

	/**
	 * @param id the id of a custom category to take out of the tree
	 */
	public void removeCustomCategory(String id) {
		remove(id);
	}

	/**
	 * @param id the id of a custom rule to take out of the tree
	 */
	public void removeCustomRule(String id) {
		remove(id);
	}

	private void remove(String id) {
		AbstractAnalysisElement element = getAnalysisElement(id);
		if (element != null) {
			element.getOwner().getOwnedElements().remove(element);
		}
	}

	private DefaultAnalysisCategory createCustomCategory(Properties properties) {
		AbstractAnalysisElement parent = getAnalysisElement(properties.getProperty(PARENT));
		if (parent == null || getAnalysisElement(properties.getProperty(ID)) != null) {
			return null;
		}
		DefaultAnalysisCategory category = new DefaultAnalysisCategory();
		category.initialize(properties.getProperty(ID), properties.getProperty(LABEL), parent);
		category.setCustom(true);
		return category;
	}

	private AbstractAnalysisRule createCustomRule(Properties properties) {
		AbstractAnalysisElement category = getAnalysisElement(properties.getProperty(PARENT));
		if (category == null || getAnalysisElement(properties.getProperty(ID)) != null) {
			return null;
		}
		for (AbstractAnalysisElement provider : getOwnedElements()) {
			for (RuleTemplate template : ((AbstractAnalysisProvider) provider).getRuleTemplates()) {
				if (template.getId().equals(properties.getProperty(TEMPLATE))) {
					try {
						AbstractAnalysisRule rule = template.createRule(properties.getProperty(ID), category);
						for (AnalysisParameter parameter : rule.getParameterList()) {
							parameter.setValue(properties.getProperty(PARAMETER + parameter.getName(), parameter.getValue()));
						}
						return rule;
					} catch (CoreException e) {
						Log.severe(template.getId(), e);
					}
				}
			}
		}
		return null;
	}

	private static File getFolder(String name) {
		return AnalysisCorePlugin.getDefault().getStateLocation().append(name).toFile();
	}

	private static void save(String folder, Properties properties, String extension) {
		getFolder(folder).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(getFolder(folder), properties.getProperty(ID) + extension))) {
			properties.storeToXML(out, null);
		} catch (IOException e) {
			Log.severe(properties.getProperty(ID), e);
		}
	}

	private static List<Properties> read(String folder) {
		List<Properties> list = new ArrayList<Properties>();
		File[] files = getFolder(folder).listFiles();
		for (File file : files == null ? new File[0] : files) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				properties.loadFromXML(in);
				list.add(properties);
			} catch (IOException e) {
				Log.severe(file.getPath(), e);
			}
		}
		return list;
	}
}
