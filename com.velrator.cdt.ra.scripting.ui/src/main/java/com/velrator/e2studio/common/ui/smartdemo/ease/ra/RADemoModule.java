package com.velrator.e2studio.common.ui.smartdemo.ease.ra;

import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.ResourceHelper;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;
import com.velrator.e2studio.ddsc.smartdemo.DDSCProjectDemoHandler;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Scripting interface. This class contains tools generating demo steps for
 * creating RA projects.
 *
 */
public class RADemoModule {

    private final static String NEXT_BUTTON_TEXT = Messages.RADemoModule_next_button;
    private final static @NonNull String SETTINGS_NAME = Messages.RADemoModule_settings;
    private final static String PG_NAME_REGEX = Messages.RADemoModule_pg_name;

    /**
     * This function opens C/C++ project in File menu
     *
     * @param delayInMilliSed
     *            time to wait in ms
     *
     * @return Demo object
     */
    @WrapToScript
    public IDemoStep openCProject(
            @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // Only the first character of the mnemonic text is used, so an empty translation would
        // throw StringIndexOutOfBoundsException.
        return MenuHandler.openMenu(Messages.RADemoModule_file_menu,
                                    Messages.RADemoModule_file_menu_mnemonic.charAt(0),
                                    Messages.RADemoModule_c_project,
                                    0,
                                    delayInMilliSed);
    }

    /**
     * This function creates RA New C/C++ Project. This List of Boards is the
     * same as in new C/C++ Project Dialog. There is no enum for boards. They are
     * full strings from Combo in RA New Project dialog. Project type is also not
     * an enum. Project type is a full name of project type. Example: project
     * type is "Bare Metal - Minimal"
     *
     * @param delayInMilliSed
     *            time to wait in ms
     *
     * @return Demo object
     */
    @WrapToScript
    public IDemoStep createCProject(@NonNull String boardName,
                                  @NonNull String projectType,
                                  @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // An empty project name makes createCProjectName use the default demo project name.
        return createCProjectName(boardName, projectType, "", delayInMilliSed);
    }

    /**
     * This function creates RA New C/C++ Project. This List of Boards is the
     * same as in new C/C++ Project Dialog. There is no enum for boards. They are
     * full strings from Combo in RA New Project dialog. Project type is also not
     * an enum. Project type is a full name of project type. Example: project
     * type is "Bare Metal - Minimal" Additionally, it accepts additional
     * parameter with project name.
     *
     * @param delayInMilliSed
     *            time to wait in ms
     *
     * @return Demo object
     */
    @WrapToScript
    public IDemoStep createCProjectName(@NonNull String boardName,
                                  @NonNull String projectType,
                                  @ScriptParameter(defaultValue = "") String projectName,
                                  @ScriptParameter(defaultValue = "500") int delayInMilliSed) {
        // The wizard steps below are appended to the menu-opening step. Their order must match the
        // wizard's page order: project type, name, device, a page left at its defaults, template,
        // then Finish.
        IDemoStep demo = openCProject(delayInMilliSed);

        // select the project type
        demo.add(DDSCProjectDemoHandler.selectAndHighLightProjectType(PG_NAME_REGEX, delayInMilliSed));
        demo.add(MenuHandler.highlightClick(NEXT_BUTTON_TEXT));

        // type the project name
        demo.add(DDSCProjectDemoHandler.selectShell(PG_NAME_REGEX, delayInMilliSed));
        // An empty name falls back to ResourceHelper.getDemoProjectName(). A null name throws
        // NullPointerException here.
        demo.add(MenuHandler.typeText(0, projectName.isEmpty() ? ResourceHelper.getDemoProjectName() : projectName, delayInMilliSed));
        demo.add(MenuHandler.highlightClick(NEXT_BUTTON_TEXT));

        // device selector
        demo.add(MenuHandler.delay(delayInMilliSed));
        // boardName must match a combo entry's full text exactly, because boards are plain strings
        // rather than an enum.
        demo.add(MenuHandler.selectCombo(Messages.RADemoModule_device_selection,
                                         1,
                                         boardName,
                                         delayInMilliSed));
        // Each click or selection after a page change is preceded by a delay of delayInMilliSed.
        demo.add(MenuHandler.delay(delayInMilliSed));
        demo.add(MenuHandler.highlightClick(NEXT_BUTTON_TEXT));

        demo.add(MenuHandler.delay(delayInMilliSed));
        // This second Next is clicked with no input, so that page keeps its default settings.
        demo.add(MenuHandler.highlightClick(NEXT_BUTTON_TEXT));

        // project template selector
        demo.add(MenuHandler.delay(delayInMilliSed));
        // projectType is the full template label shown in the dialog, for example "Bare Metal -
        // Minimal".
        demo.add(MenuHandler.selectLabelAndClick(Messages.RADemoModule_project_template, projectType, delayInMilliSed));

        demo.add(MenuHandler.delay(delayInMilliSed));
        demo.add(MenuHandler.highlightClick(Messages.RADemoModule_finish_button));

        return demo;
    }

}
