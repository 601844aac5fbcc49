/*
 * Returns the first name demo_0, demo_1 and so on that no workspace project uses.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class ResourceHelper {
	private static final String DEMO_PROJECT_NAME_PREFIX = "demo_"; //$NON-NLS-1$

	private ResourceHelper() {}

	public static String getDemoProjectName() {
		String demoName = DEMO_PROJECT_NAME_PREFIX;

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		boolean nameFound = false;
		int i = 0;
		while (!nameFound) {
			boolean foundProjectName = false;
			for (final IProject project : projects) {
				// Names are compared case-insensitively, so with demo_0 and DEMO_1 present the
				// result is demo_2.
				if ((demoName + i).equalsIgnoreCase(project.getName())) {
					foundProjectName = true;
					break;
				}
			}
			if (!foundProjectName) {
				nameFound = true;
				break;
			}
			i++;
		}

		return demoName + i;
	}
}
