/*
 * Toggles analysis annotations in editors by writing one boolean to a group of editor annotation
 * preferences at once. getKeys picks the group: three keys (overview ruler, text, vertical ruler)
 * for each severity annotation, either a five-level or three-level set chosen by a core plugin
 * preference. The toggle treats annotations as shown only when every key is true. init registers a
 * listener on both the action and the editors preference store so the action's check state follows
 * the preferences; dispose removes it from the store.
 */
package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.AnnotationPreferenceLookup;

/**
 * Toggles the global show/hide analysis annotations preference on/off 
 */
public class ShowAnalysisAnnotationsDelegate implements IEditorActionDelegate, IActionDelegate2{

	/**
	 * Listen to changes in the global preferences and marker visibility 
	 * preferences
	 */
	IPropertyChangeListener isCheckedListener = null;
	
	/**
	 * No per-editor state is needed; the preferences are global.
	 */
	public void setActiveEditor(IAction action, IEditorPart editorPart) {}

	public void run(IAction action) {
		// Flips the combined state. Example: with nine keys and one of them false,
		// isShownAnnotations is false, so all nine are set true.
		showAnalysisAnnotations(!isShownAnnotations());
		setCheck(action);
	}

	public void selectionChanged(IAction action, ISelection selection) {}

	/**
	 * Detaches the listener from the editors preference store registered in init.
	 */
	public void dispose() {
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		store.removePropertyChangeListener(this.isCheckedListener);
	}

	public void init(final IAction ac) {
		// The check state is reset only when it disagrees with the preferences. Because the
		// listener also watches the action, the setChecked call fires it again, but the states
		// then agree and nothing more happens.
		isCheckedListener = new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				if((ac.isChecked()&&!isShownAnnotations())||
					(!ac.isChecked()&&isShownAnnotations())) {
					setCheck(ac);
				}
			}

		};

		ac.addPropertyChangeListener(isCheckedListener);
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		store.addPropertyChangeListener(isCheckedListener);
		// Sets the initial check state before any preference change arrives.
		setCheck(ac);
	}

	/**
	 * Button presses go through the same toggle as run(IAction).
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
	
	protected void setCheck(IAction action) {
		action.setChecked(isShownAnnotations());
	}
	
	/**
	 * Writes the same value to every key of the current group, so all rulers and text highlighting
	 * change together.
	 */
	public static void showAnalysisAnnotations(boolean show) {
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		String[] keysCopy = getKeys();
		for (String string : keysCopy) {
			store.setValue(string, show);
		}
	}

	/**
	 * Logical AND over the keys: true only if every key is true.
	 */
	public static boolean isShownAnnotations() {
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		String[] keysCopy = getKeys();
		boolean rc = true;
		for (String string : keysCopy) {
			rc = rc && store.getBoolean(string);
		}
		return rc;
	}

	/**
	 * Returns 15 keys when the five-level severity preference is set and 9 keys otherwise; it
	 * defaults to false. Each annotation type adds its overview ruler, text and vertical ruler
	 * keys, in that order.
	 */
	protected static String[] getKeys() {
		AnnotationPreferenceLookup lookup = EditorsUI.getAnnotationPreferenceLookup();
		boolean severity5 = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false); //$NON-NLS-1$
		if(severity5) {
			String[] keys = new String[15];
			AnnotationPreference blocker = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisBlockerAnnotation"); //$NON-NLS-1$
			// Keys 0 to 2 hold the first annotation's three settings; each following annotation
			// takes the next three slots.
			keys[0] = blocker.getOverviewRulerPreferenceKey();
			keys[1] = blocker.getTextPreferenceKey();
			keys[2] = blocker.getVerticalRulerPreferenceKey();
			AnnotationPreference critical = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisCriticalAnnotation"); //$NON-NLS-1$
			keys[3] = critical.getOverviewRulerPreferenceKey();
			keys[4] = critical.getTextPreferenceKey();
			keys[5] = critical.getVerticalRulerPreferenceKey();
			AnnotationPreference major = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisMajorAnnotation"); //$NON-NLS-1$
			keys[6] = major.getOverviewRulerPreferenceKey();
			keys[7] = major.getTextPreferenceKey();
			keys[8] = major.getVerticalRulerPreferenceKey();
			AnnotationPreference minor = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisMinorAnnotation"); //$NON-NLS-1$
			keys[9] = minor.getOverviewRulerPreferenceKey();
			keys[10] = minor.getTextPreferenceKey();
			keys[11] = minor.getVerticalRulerPreferenceKey();
			AnnotationPreference info = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisInfoAnnotation"); //$NON-NLS-1$
			keys[12] = info.getOverviewRulerPreferenceKey();
			keys[13] = info.getTextPreferenceKey();
			keys[14] = info.getVerticalRulerPreferenceKey();
			return keys;
		} else {
			// Three-level set: three annotation types times three keys gives 9 slots.
			String[] keys = new String[9];
			AnnotationPreference severe = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisSevereAnnotation"); //$NON-NLS-1$
			keys[0] = severe.getOverviewRulerPreferenceKey();
			keys[1] = severe.getTextPreferenceKey();
			keys[2] = severe.getVerticalRulerPreferenceKey();
			AnnotationPreference warning = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisWarningAnnotation"); //$NON-NLS-1$
			keys[3] = warning.getOverviewRulerPreferenceKey();
			keys[4] = warning.getTextPreferenceKey();
			keys[5] = warning.getVerticalRulerPreferenceKey();
			AnnotationPreference recommendation = lookup.getAnnotationPreference("com.ibm.rsaz.analysis.codereview.java.analysisRecommendationAnnotation"); //$NON-NLS-1$
			keys[6] = recommendation.getOverviewRulerPreferenceKey();
			keys[7] = recommendation.getTextPreferenceKey();
			keys[8] = recommendation.getVerticalRulerPreferenceKey();
			return keys;
		}
	}
}
