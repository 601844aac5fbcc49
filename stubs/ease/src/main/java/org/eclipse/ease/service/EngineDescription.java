// Stand-in for EASE (org.eclipse.ease.service.EngineDescription): describes an installed script engine.
package org.eclipse.ease.service;

import org.eclipse.ease.IScriptEngine;

public class EngineDescription {

	/** @return a new engine of this kind (a plain stand-in that runs no scripts) */
	public IScriptEngine createEngine() {
		return new IScriptEngine() {
		};
	}
}
