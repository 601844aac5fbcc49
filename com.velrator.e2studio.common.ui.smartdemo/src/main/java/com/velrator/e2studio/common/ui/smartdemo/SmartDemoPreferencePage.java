/*
 * Preference page with one checkbox that decides whether the start dialog appears before a demo
 * runs. DemoHandler reads the same key and default.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SmartDemoPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final boolean DEFAULT_SHOW_SMARTDEMO_DIALOG_VALUE = true;
	public static final String SMART_DEMO_START_DIALOG = "smartDemo.startDialog";

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(SmartDemoPluginUtils.getPreferenceStore());
		// Sets the default to true only when the store has neither a value nor a default for the
		// key, matching the guard in the demo job.
		if (!SmartDemoPluginUtils.getPreferenceStore().contains(SMART_DEMO_START_DIALOG)) {
			SmartDemoPluginUtils.getPreferenceStore().setDefault(SMART_DEMO_START_DIALOG, DEFAULT_SHOW_SMARTDEMO_DIALOG_VALUE);
		}
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(SMART_DEMO_START_DIALOG, "&Show warning dialog at the start of demonstrations", getFieldEditorParent()));
	}
}
