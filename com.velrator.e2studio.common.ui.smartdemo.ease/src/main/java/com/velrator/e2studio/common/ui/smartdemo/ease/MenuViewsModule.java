package com.velrator.e2studio.common.ui.smartdemo.ease;

import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.debug.DebugDemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Demo step module that handles action related to menus and views
 *
 */
public class MenuViewsModule {

	/**
	 * Construct a demo step to open the specified item of the specified menu
	 *
	 * @param rootMenuText The text of the root menu
	 * @param mnemonic The character as mnemonic (underlined) of the root menu
	 * @param menuItemText The text of the target menu item
	 * @param index The index of the target menu item of specified text
	 * @param delayInMilliSed The delay to wait before step
	 * @return The demo step which opens the specified menu item
	 */
	@WrapToScript
	public IDemoStep openMenuItem(@ScriptParameter final String rootMenuText, final char mnemonic, final String menuItemText, @ScriptParameter(defaultValue = "0") final int index, @ScriptParameter(defaultValue = "500") final int delayInMilliSed) {
		// Scripts may omit index and delayInMilliSed, which then take 0 and 500. With several menu
		// items of the same text, index picks one, so 0 means the first match.
		return MenuHandler.openMenu(rootMenuText, mnemonic, menuItemText, index, delayInMilliSed);
	}

	/**
	 * Construct a demo step to open the tab of Debug Configurations dialog of the config specified by the pattern
	 *
	 * @param launchConfigNamePattern The (partial) name of the launch configuration
	 * @param launchGroupName The group to which the launch configuration belongs (e.g. Debug or Run)
	 * @param tabName The name of the tab to open
	 * @param startDebug Whether Debug session must be started right after opening the tab
	 * @param delayInMilliSed The delay to wait before step
	 * @return The demo step to open the specified configuration tab in Debug Configurations dialog
	 */
	@WrapToScript
	public IDemoStep openDebugConfigurationTab(@NonNull final String launchConfigNamePattern, @NonNull final String launchGroupName, @NonNull final String tabName, @ScriptParameter(defaultValue = "True") final boolean startDebug, @ScriptParameter(defaultValue = "500") final int delayInMilliSed) {
		// startDebug defaults to true, so a script passing only pattern, group and tab also starts
		// a debug session. The pattern may be a partial configuration name, and the delay defaults
		// to 500 milliseconds.
		return DebugDemoHandler.openDebugConfigurationDialog(launchConfigNamePattern, launchGroupName, tabName, startDebug, delayInMilliSed);
	}
}
