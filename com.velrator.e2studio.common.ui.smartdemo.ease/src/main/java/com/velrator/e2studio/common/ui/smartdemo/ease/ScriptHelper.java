package com.velrator.e2studio.common.ui.smartdemo.ease;

import org.eclipse.ease.IScriptEngine;
import org.eclipse.ease.service.EngineDescription;
import org.eclipse.ease.service.IScriptService;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class for script engine management
 *
 */
public class ScriptHelper {

	/**
	 * Constructor
	 */
	private ScriptHelper() {
		// Nothing to be done here
	}

	/**
	 * Create a new instance of engine for scripting
	 *
	 * @return the newly create script engine
	 */
	public static @Nullable IScriptEngine createScriptEngine() {
		IScriptEngine engine = null;
		// getWorkbench throws if no workbench is running, so this must be called inside a running
		// workbench.
		final IScriptService scriptService = PlatformUI.getWorkbench().getService(IScriptService.class);
		if (scriptService != null) {

			// Get the Python engine to create scripts
			final EngineDescription engineDescription = scriptService.getEngineByID("org.eclipse.ease.lang.python.py4j.engine"); //$NON-NLS-1$
			// Without the Py4J Python engine installed the result stays null.
			if (engineDescription != null) {
				// Every call creates a separate engine.
				engine = engineDescription.createEngine();
			}
		}
		return engine;
	}
}
