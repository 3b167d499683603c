/*
 * This class holds the UI's translatable strings as public static fields that Eclipse NLS fills
 * from a properties bundle when the class is first loaded. Each non-final field is matched by its
 * exact name to a key in that bundle, so renaming a field means renaming its key in every
 * translation too. The bundle's base name comes from the running UI plugin. The class must
 * therefore not be initialized before AnalysisUIPlugin has been constructed; otherwise getDefault
 * returns null and class initialization fails with a NullPointerException.
 */
package com.ibm.rsaz.analysis.core.ui;

import org.eclipse.osgi.util.NLS;

public class UIMessages extends NLS {
	/**
	 * Static initializers run in textual order, so this is computed before the static block below
	 * uses it; moving the block above this line would pass null. For a bundle named a.b the base
	 * name is a.b.messages.
	 */
	private static final String BUNDLE_NAME = AnalysisUIPlugin.getDefault().getBundle().getSymbolicName() + ".messages"; //$NON-NLS-1$

	/**
	 * Being final, this is not assigned by NLS; its value is fixed in code and is the same in
	 * every locale.
	 */
	public static final String result_label_start = "["; //$NON-NLS-1$

	// Errors
	public static String RESULT_VIEW_CREATE_ERROR_;
	public static String INPUT_TAB_ERROR_;
	public static String PREFERENCE_SEVERITY_LEVELS_PAGE_ERROR_;
	public static String XML_EXPORT_ERROR_;
	public static String DOMAIN_TAB_ERROR_;
	public static String MSG_INVALID_HELP_STYLE;
	public static String MSG_ERROR_LOADING_LAUNCH_CFG;
	public static String MSG_INVALID_CUSTOM_ACTION;
	public static String MSG_INVALID_VIEW_DESCRIPTOR;

	// Others
	public static String ruleset_import_rulesnotfound;

	public static String run_configuration_title;
	public static String rule_label;
	public static String result_label;
	public static String result_label_single;

	public static String delegate_runAnalysis;

	/**
	 * Labels for choosing the analysis scope: everything, a working set, or chosen projects.
	 */
	public static String input_radio_all;
	public static String input_radio_workingSet;
	public static String input_radio_projects;
	public static String input_tab_name;

	/**
	 * Texts for the provider tab, its configuration table, and its import, export, details and
	 * template buttons.
	 */
	public static String provider_tab_name;
	public static String provider_tab_description;
	public static String provider_tab_building_domain_tree;
	public static String provider_tab_tree_inruleset_accessible;

	public static String provider_tab_configuration_description;
	public static String provider_tab_configuration_main_item;
	public static String provider_tab_configuration_main_type;
	public static String provider_tab_configuration_main_type_provider;
	public static String provider_tab_configuration_main_type_category;
	public static String provider_tab_configuration_main_type_rule;
	public static String provider_tab_configuration_main_description;
	public static String provider_tab_configuration_information;
	public static String provider_tab_configuration_variables;

	public static String provider_tab_button_import;
	public static String provider_tab_button_tooltip_import;
	public static String provider_tab_button_export;
	public static String provider_tab_button_tooltip_export;
	public static String provider_tab_button_details;
	public static String provider_tab_button_tooltip_details;

	public static String provider_tab_templates_label;
	public static String provider_tab_templates_button;
	public static String provider_tab_templates_button_tooltip;

	public static String button_newRule;
	public static String button_tooltip_newRule;


	/**
	 * Titles and prompts for the busy dialog and for browsing types, methods and packages.
	 */
	public static String busy_dialog_title;
	public static String busy_dialog_message;
	public static String action_browse;
	public static String type_dialog_title;
	public static String type_dialog_message;
	public static String method_dialog_title;
	public static String method_dialog_message;
	public static String package_dialog_title;
	public static String package_dialog_message;

	public static String action_view;
	public static String action_view_tooltip;

	public static String action_delete;
	public static String action_delete_tooltip;
	/**
	 * Fields ending in _icon are plain strings loaded from the bundle like all the others; this
	 * class gives them no special handling.
	 */
	public static String action_delete_icon;

	public static String action_quickfix;
	public static String action_quickfix_tooltip;
	public static String action_quickfix_icon;
	public static String action_quickfix_icon_disabled;

	public static String action_resultFilter_results;
	public static String action_resultFilter_results_tooltip;
	public static String action_resultFilter_results_icon;

	public static String action_resultFilter_all;
	public static String action_resultFilter_all_tooltip;
	public static String action_resultFilter_all_icon;
	public static String action_export;
	public static String action_export_tooltip;
	public static String action_export_icon;
	public static String action_export_icon_disabled;
	public static String action_import;
	public static String action_import_tooltip;
	public static String action_import_icon;
	public static String action_import_icon_disabled;

	/**
	 * Texts for the custom category and rule preference pages and their add, delete and template
	 * dialogs.
	 */
	public static String preference_custom_category_rule_description;
	public static String preference_current_custom_category;
	public static String preference_current_custom_rule;
	public static String preference_custom_button_new_category;
	/**
	 * The digit is part of the key, so the bundle entry must be named
	 * preference_use_5_severity_levels exactly.
	 */
	public static String preference_use_5_severity_levels; 
	public static String preference_severity_levels_description;
	public static String preference_severity_levels_page_name;
	public static String preference_parent_page_description;
	public static String preference_custom_button_delete_category;
	public static String preference_custom_button_new_rule;
	public static String preference_custom_button_delete_rule;
	public static String preference_add_custom_category;
	public static String preference_choose_parent_category;
	public static String preference_choose_parent_category_location;
	public static String preference_choose_parent_category_title;
	public static String preference_enter_category_name;
	public static String preference_enter_category_name_select;
	public static String preference_add_custom_rule;
	public static String preference_choose_parent_rule_title;
	public static String preference_select_template;
	public static String preference_select_template_label;
	public static String preference_assign_template_values;
	public static String preference_assign_template_values_label;
	public static String preference_field_category_name;
	public static String preference_field_category_description;

	/**
	 * Texts for the package exclusion, folder inclusion and compiler preference settings.
	 */
	public static String preference_deepanalysis_package_description;
	public static String preference_current_excluded_packages;
	public static String preference_current_included_folders;
	public static String preference_custom_button_add_folder;
	public static String preference_custom_button_remove_folder;
	public static String preference_dataflow_folder_description;
	public static String preference_compile_gcc;
	public static String preference_compile_visual_age;
	public static String preference_definitions;
	public static String preference_custom_button_add_package;
	public static String preference_custom_button_remove_package;
	public static String preference_add_excluded_package;
	public static String preference_add_excluded_package_description;
	public static String preference_add_excluded_package_example;

	/**
	 * Texts for the export dialog and the job that runs the export.
	 */
	public static String export_dialog_title;
	public static String export_dialog_title_detail;
	public static String export_dialog_description;
	public static String export_select_exporter;
	public static String export_select_file;
	public static String export_show_description;
	public static String export_browse_button;
	public static String export_job;

	public static String messagebox_no_selection_title;
	public static String messagebox_no_selection_message;

	public static String result_view_view_as;

	public static String cc_button_apply;
	public static String cc_button_apply_tooltip;

	public static String rulesets_allsevere;

	//quickfix all
	public static String action_quickfix_all_message;
	public static String action_quickfix_all;
	public static String action_quickfix_all_category;
	public static String action_quickfix_all_tooltip;
	public static String action_quickfix_preview;

	//import job strings
	public static String import_job;
	/**
	 * Each of the three stages is a separate key, so each needs its own entry in every
	 * translation.
	 */
	public static String import_job_stage1;
	public static String import_job_stage2;
	public static String import_job_stage3;
	public static String import_job_error_message;
	public static String import_job_message_box_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
	}
}
