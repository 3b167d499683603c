/*
 * Supplies editor annotation images for code review markers by choosing one of sixteen preloaded
 * icons. The constructor loads every icon once into instance fields, and getManagedImage only
 * reads those fields. The icon depends on the marker's type, on whether the marker carries rule
 * quick fixes, and on a workspace preference that switches between a five-level and a three-level
 * severity scheme. The two descriptor methods return null, so images come only from
 * getManagedImage.
 */
package com.ibm.rsaz.analysis.core.ui.internal.resolutions;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;

/**
 * An implementation of {@link IAnnotationImageProvider} used to set the correct image on all of the
 * CodeReview markers.
 * 
 */
public class CodeReviewAnnotationProvider implements IAnnotationImageProvider
{
    /**
     * Icon paths relative to the plugin's root, in pairs for each severity: a plain icon and a
     * variant shown when the rule offers quick fixes.
     */
    private static final String MINOR_QUICKFIX_SM = "icons/ruleminorquickfix_sm_obj.gif";
    private static final String MINOR_SM = "icons/ruleminor_sm_obj.gif";

    private static final String INFO_QUICKFIX_SM = "icons/ruleinfoquickfix_sm_obj.gif";
    private static final String INFO_SM = "icons/ruleinfo_sm_obj.gif";

    private static final String MAJOR_QUICKFIX_SM = "icons/rulemajorquickfix_sm_obj.gif";
    private static final String MAJOR_SM = "icons/rulemajor_sm_obj.gif";

    private static final String CRITICAL_QUICKFIX_SM = "icons/rulecriticalquickfix_sm_obj.gif";
    private static final String CRITICAL_SM = "icons/rulecritical_sm_obj.gif";

    private static final String BLOCKER_QUICKFIX_SM = "icons/ruleblockerquickfix_sm_obj.gif";
    private static final String BLOCKER_SM = "icons/ruleblocker_sm_obj.gif";

    private static final String RCMD_QUICKFIX_SM = "icons/rulercmdationquickfix_sm_obj.gif";
    private static final String RCMD_SM = "icons/rulercmdation_sm_obj.gif";

    private static final String WARN_QUICKFIX_SM = "icons/rulewarnquickfix_sm_obj.gif";
    private static final String WARN_SM = "icons/rulewarn_sm_obj.gif";

    private static final String SEVERE_QUICKFIX_SM = "icons/ruleseverequickfix_sm_obj.gif";
    private static final String SEVERE_SM = "icons/rulesevere_sm_obj.gif";

    /**
     * Images built once by the constructor and shared by every call to getManagedImage; the Qf
     * fields hold the quick fix variants.
     */
    private Image criticalQf;
    private Image critical;
    private Image blockerQf;
    private Image blocker;
    private Image infoQf;
    private Image info;
    private Image majorQf;
    private Image minorQf;
    private Image major;
    private Image minor;

    private Image rcmd;
    private Image rcmdQf;
    private Image warning;
    private Image warningQf;
    private Image severe;
    private Image severeQf;

    /**
     * Builds all sixteen images eagerly, so each lookup later is a plain field read with no image
     * loading.
     */
    public CodeReviewAnnotationProvider() {
        // The icons are resolved against the core plugin's id, not the UI plugin's, so the files
        // must ship in the core plugin's icons folder.
        String pid = AnalysisCorePlugin.getPluginId();
        major = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, MAJOR_SM).createImage();
        majorQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, MAJOR_QUICKFIX_SM).createImage();
        minor = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, MINOR_SM).createImage();
        minorQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, MINOR_QUICKFIX_SM).createImage();

        info = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, INFO_SM).createImage();
        infoQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, INFO_QUICKFIX_SM).createImage();

        critical = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, CRITICAL_SM).createImage();
        criticalQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, CRITICAL_QUICKFIX_SM).createImage();

        blocker = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, BLOCKER_SM).createImage();
        blockerQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, BLOCKER_QUICKFIX_SM).createImage();

        rcmd = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, RCMD_SM).createImage();
        rcmdQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, RCMD_QUICKFIX_SM).createImage();

        warning = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, WARN_SM).createImage();
        warningQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, WARN_QUICKFIX_SM).createImage();

        severe = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, SEVERE_SM).createImage();
        severeQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, SEVERE_QUICKFIX_SM).createImage();

    }

    /**
     * Returns null for annotations that are not marker annotations, for markers without a marker,
     * for hidden markers, for marker types that do not match the active severity scheme, and when
     * reading the type throws.
     */
    public Image getManagedImage(Annotation annotation) {
        Image image = null;
        if (annotation instanceof SimpleMarkerAnnotation) {
            SimpleMarkerAnnotation ma = (SimpleMarkerAnnotation) annotation;

            IMarker marker = ma.getMarker();
            if (marker != null) {
                if (!marker.exists()) {
                    image = null;
                }
                // A marker without the isVisible attribute counts as visible, so only markers that
                // explicitly set it to false get no image.
                boolean isVisible = marker.getAttribute("isVisible", true);
                if (isVisible) {
                    try {
                        // Read from the instance scope on every call, so changing the preference
                        // affects the next repaint without a new provider; an absent key means
                        // false, which selects the three-level scheme.
                        boolean severityLevels = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId())
                                .getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false);
                        // Any non-zero count selects the quick fix icon; a missing attribute reads
                        // as 0 and selects the plain icon.
                        if (marker.getAttribute("ruleQuickfixes", 0) != 0) {
                            // In the five-level scheme only the info, minor, major, critical and
                            // blocker marker types match. For example, a major marker with
                            // ruleQuickfixes 2 and the preference true gets majorQf.
                            if (severityLevels) {
                                if ("com.ibm.rsaz.analysis.core.analysisInfoMarker".equals(marker.getType())) {
                                    image = infoQf;
                                } else if ("com.ibm.rsaz.analysis.core.analysisMinorMarker".equals(marker.getType())) {
                                    image = minorQf;
                                } else if ("com.ibm.rsaz.analysis.core.analysisMajorMarker".equals(marker.getType())) {
                                    image = majorQf;
                                } else if ("com.ibm.rsaz.analysis.core.analysisCriticalMarker".equals(marker.getType())) {
                                    image = criticalQf;
                                } else if ("com.ibm.rsaz.analysis.core.analysisBlockerMarker".equals(marker.getType())) {
                                    image = blockerQf;
                                }
                            } else {
                                // In the three-level scheme only the recommendation, warning and
                                // severe types match, so a major marker with the preference false
                                // falls through every branch and gets no image.
                                if ("com.ibm.rsaz.analysis.core.analysisRecommendationMarker".equals(marker.getType())) {
                                    image = rcmdQf;
                                } else if ("com.ibm.rsaz.analysis.core.analysisWarningMarker".equals(marker.getType())) {
                                    image = warningQf;
                                } else if ("com.ibm.rsaz.analysis.core.analysisSevereMarker".equals(marker.getType())) {
                                    image = severeQf;
                                }
                            }
                        } else {
                            // Mirrors the quick fix branch type for type, but picks the plain
                            // icons.
                            if (severityLevels) {
                                if ("com.ibm.rsaz.analysis.core.analysisInfoMarker".equals(marker.getType())) {
                                    image = info;
                                } else if ("com.ibm.rsaz.analysis.core.analysisMinorMarker".equals(marker.getType())) {
                                    image = minor;
                                } else if ("com.ibm.rsaz.analysis.core.analysisMajorMarker".equals(marker.getType())) {
                                    image = major;
                                } else if ("com.ibm.rsaz.analysis.core.analysisCriticalMarker".equals(marker.getType())) {
                                    image = critical;
                                } else if ("com.ibm.rsaz.analysis.core.analysisBlockerMarker".equals(marker.getType())) {
                                    image = blocker;
                                }
                            } else {
                                if ("com.ibm.rsaz.analysis.core.analysisRecommendationMarker".equals(marker.getType())) {
                                    image = rcmd;
                                } else if ("com.ibm.rsaz.analysis.core.analysisWarningMarker".equals(marker.getType())) {
                                    image = warning;
                                } else if ("com.ibm.rsaz.analysis.core.analysisSevereMarker".equals(marker.getType())) {
                                    image = severe;
                                }
                            }
                        }
                    } catch (CoreException e) {
                        // getType can throw CoreException; the annotation then gets no image
                        // instead of the error reaching the editor.
                        image = null;
                    }
                }
            }
        }
        // Holds the image chosen above, or stays null when no branch matched.
        return image;
    }

    /**
     * No descriptors are registered, so any id yields null.
     */
    public ImageDescriptor getImageDescriptor(String imageDescritporId) {
        return null;
    }

    /**
     * Returns no id for any annotation; every image this provider supplies comes from
     * getManagedImage.
     */
    public String getImageDescriptorId(Annotation annotation) {
        return null;
    }
}
