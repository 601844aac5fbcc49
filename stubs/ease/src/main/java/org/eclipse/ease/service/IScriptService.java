// Stand-in for EASE (org.eclipse.ease.service.IScriptService): the workbench's script service.
package org.eclipse.ease.service;

public interface IScriptService {

	/**
	 * @param engineID the id of a script engine
	 * @return the description of that engine, or null when no such engine is installed
	 */
	EngineDescription getEngineByID(String engineID);
}
