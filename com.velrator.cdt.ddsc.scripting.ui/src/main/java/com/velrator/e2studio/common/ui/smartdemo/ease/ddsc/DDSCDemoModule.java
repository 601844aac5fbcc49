package com.velrator.e2studio.common.ui.smartdemo.ease.ddsc;

import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.debug.DebugDemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;
import com.velrator.e2studio.common.ui.smartdemo.project.ProjectHandler;
import com.velrator.e2studio.common.ui.smartdemo.views.ViewHandler;
import com.velrator.e2studio.ddsc.smartdemo.ConfigurationEditorHandler;
import com.velrator.e2studio.ddsc.smartdemo.ThreadsPageHandler;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jdt.annotation.NonNull;

/**
 * E4 wrapper functions for accessing common E2studio UI components via script.
 * 
 */
public class DDSCDemoModule {

    /**
     * Name of the Properties view tab that both property setters select before editing, so the
     * edit is made in that tab's tree.
     */
    private final static @NonNull String SETTINGS_NAME = Messages.DDSCDemoModule_settings;

    /**
     * Open the configuration.xml of a project in the FSP configuration editor
     * and select a page of it.
     * 
     * @param projectName
     *            the project holding the configuration.
     * @param tabName
     *            the editor page to select.
     * @param delayInMilliSed
     *            the delay after each step.
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep openConfigurationEditor(@ScriptParameter @NonNull String projectName, @NonNull String tabName,
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // Three steps run in order: open configuration.xml, bring its editor to the front, then
        // choose the page. The editor title is built from the project name, e.g. "blinky" gives
        // "[blinky] FSP Configuration". If the title differs, the second step cannot find the
        // editor.
        return ProjectHandler.openFileInProject("configuration.xml", projectName, delayInMilliSed) //$NON-NLS-1$
                .add(ViewHandler.selectEditor("[" + projectName + "] FSP Configuration", delayInMilliSed)) //$NON-NLS-1$//$NON-NLS-2$
                .add(ViewHandler.selectTabbedPageInMultiPageEditor(tabName, delayInMilliSed));
    }

    /**
     * Utility method to expose threads into modules
     * 
     * @param index
     *            the index of thread to check and highlight
     * @param delayInMilliSed
     *            the delay after selecting the thread.
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep selectThreadByIndex(int index, @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // The single index is wrapped in a one-element array, so only that thread is selected and
        // highlighted.
        return ThreadsPageHandler.selectAndHighLightThreads(new int[] {
                index
        }, delayInMilliSed);
    }

    /**
     * Creates new thread
     * 
     * @param threadName
     *            thread name
     * @param delayInMilliSed
     *            the delay of the operation.
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep createNewThread(@NonNull String threadName,
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        return ThreadsPageHandler.createNewThread(threadName, delayInMilliSed);
    }

    /**
     * Creates new thread stack
     * 
     * @param threadIndex
     *            thread index
     * @param threadStackName
     *            the stack thread name
     * @param delayInMilliSed
     *            the delay of the operation.
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep createNewThreadStack(int threadIndex, @NonNull String threadStackName,
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        return ThreadsPageHandler.createNewThreadStack(threadIndex, threadStackName, delayInMilliSed);
    }

    /**
     * Select thread stack and highlight
     * 
     * @param threadStackName
     *            the stack thread name
     * @param delayInMilliSed
     *            the delay of the operation.
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep selectThreadStack(@NonNull String threadStackName,
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        return ThreadsPageHandler.selectThreadStackItem(threadStackName, delayInMilliSed);
    }

    /**
     * Set some text properties in the current configuration page
     * 
     * @param propertyName
     *            the property name to set
     * @param value
     *            the value to set
     * @param delayInMilliSed
     *            the delay before operation
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep setConfigurationTextPropValue(@NonNull String propertyName, @NonNull String value,
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // The Properties view is shown and its settings tab selected first, because the tree
        // editor is looked up inside that view. The property is then found by name and given the
        // text value.
        return ThreadsPageHandler.showPropertiesView(delayInMilliSed)
                .add(ViewHandler.selectTabbedPropertyItem(SETTINGS_NAME, delayInMilliSed))
                .add(ViewHandler.selectTreeItemTextEditor(ViewHandler.PROPERTY_VIEW_ID, propertyName, value,
                        delayInMilliSed));
    }

    /**
     * Click the generate project content button
     * 
     * @param delayInMilliSed
     *            the delay before running
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep runProjectContent(@ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        return ConfigurationEditorHandler.clickGenerateProjectContent(delayInMilliSed);
    }

    /**
     * Set some combo properties in the current configuration page
     * 
     * @param propertyName
     *            the property name to set
     * @param value
     *            the value to set
     * @param delayInMilliSed
     *            the delay before operation
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep setConfigurationComboPropValue(@NonNull String propertyName, int value,
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // Same sequence as the text setter, but the value is passed to a combo editor as an int.
        return ThreadsPageHandler.showPropertiesView(delayInMilliSed)
                .add(ViewHandler.selectTabbedPropertyItem(SETTINGS_NAME, delayInMilliSed))
                .add(ViewHandler.selectTreeItemComboEditor(ViewHandler.PROPERTY_VIEW_ID, propertyName, value,
                        delayInMilliSed));
    }

    /**
     * Open the RA license preferences page (Window -> Preferences)
     * 
     * @param delayInMilliSed
     * @return step to execute
     */
    @WrapToScript
    public IDemoStep openLicensePreference(@ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // Opens Window > Preferences by keyboard and types the license page name into the first
        // text field, one prefix at a time. It then selects the tree item with the same name, so
        // the typed text and the item text must match for the last step to find it.
        return MenuHandler.openMenu(Messages.DDSCDemoModule_window_menu, Messages.DDSCDemoModule_window_menu_mnemonic.charAt(0),
                Messages.DDSCDemoModule_preferences_menu_item, 0, delayInMilliSed).add(MenuHandler.typeText(0, Messages.DDSCDemoModule_ra_license, delayInMilliSed))
                .add(MenuHandler.selectTreeItem(Messages.DDSCDemoModule_ra_license, delayInMilliSed));
    }

    /**
     * Open the license file dialog
     * 
     * @param delayInMilliSed
     * @return step to execute
     */

    @SuppressWarnings("nls")
    @WrapToScript
    public IDemoStep loadEvalLicenseFileDialog(@ScriptParameter(defaultValue = "500") int delayInMilliSed) {

        // Two clicks with a pause between them. Neither click takes a delay of its own, so the
        // only wait is the one added here. Each click throws DemoException if its button is
        // disabled.
        return MenuHandler.highlightClick("...").add(DemoHandler.addDelay(delayInMilliSed))
                .add(MenuHandler.highlightClick(Messages.DDSCDemoModule_browse_button));

    }

    /**
     * Open debug configuration. Can optionally start the debug
     * 
     * @param launchConfigNamePattern
     * @param startDebug
     * @param delayInMilliSed
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep openDebugConfiguration(@NonNull String launchConfigNamePattern,
            @ScriptParameter(defaultValue = "True") boolean startDebug, @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // The hardware debug entry is used as the launch group. With startDebug the Debug button
        // is pressed, and the step fails if that button is disabled.
        return DebugDemoHandler.openDebugConfigurationDialog(launchConfigNamePattern, Messages.DDSCDemoModule_hardware_debug_entry, startDebug, delayInMilliSed);
    }

    /**
     * Open debug configuration and optionally start the debug. It is required
     * to specify a certain tab to show
     * 
     * @param launchConfigNamePattern
     * @param tabName
     * @param startDebug
     * @param delayInMilliSed
     * @return step to execute
     */

    @WrapToScript
    public IDemoStep openDebugConfigurationTab(@NonNull String launchConfigNamePattern, @NonNull String tabName,
            @ScriptParameter(defaultValue = "True") boolean startDebug, @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // The dialog opens first, the tab is activated next and debugging starts last, so the
        // launch begins with the chosen tab shown.
        return DebugDemoHandler.openDebugConfigurationDialog(launchConfigNamePattern, Messages.DDSCDemoModule_hardware_debug_entry, tabName, startDebug, delayInMilliSed);
    }

}
