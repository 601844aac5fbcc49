// Stand-in for EASE's script service: the workbench service factory (plugin.xml, org.eclipse.ui.services) that
// answers PlatformUI.getWorkbench().getService(IScriptService.class) with the engines this stand-in knows.
package org.eclipse.ease.service;

import java.util.Map;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ScriptServiceFactory extends AbstractServiceFactory {

	/** The installed engines: the Python (Py4J) engine. */
	private static final Map<String, EngineDescription> ENGINES = Map.of("org.eclipse.ease.lang.python.py4j.engine", //$NON-NLS-1$
			new EngineDescription());

	/**
	 * Only the Py4J id resolves here; EASE resolves any installed engine.
	 */
	private static final IScriptService SERVICE = ENGINES::get;

	@Override
	public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator) {
		return IScriptService.class.equals(serviceInterface) ? SERVICE : null;
	}
}
