package com.velrator.e2studio.common.ui.smartdemo.ease.project;

import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.project.ProjectHandler;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;

/**
 * Scripting module that handles actions on C projects
 *
 */
public class ProjectModule {

	/**
	 * Open the specified file (may include path) of specified project.
	 *
	 * @param fileName The name of file to open. May include the path relative to the project
	 * @param projectName The name of the project to select for file opening
	 * @param delayInMilliSed The duration in millisecond of the delay between demo steps
	 * @return The demo step of which the execution results in file opening action
	 */
	@WrapToScript
	public IDemoStep openFileInProject(final String fileName, final String projectName, @ScriptParameter(defaultValue = "500") final int delayInMilliSed) {
		// delayInMilliSed defaults to 500 when the script omits it. fileName is resolved relative
		// to the named project, e.g. "src/main.c".
		return ProjectHandler.openFileInProject(fileName, projectName, delayInMilliSed);
	}
}
