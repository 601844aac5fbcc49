// Stand-in for EASE (org.eclipse.ease.IScriptEngine): a script engine instance; no member is called here.
package org.eclipse.ease;

/**
 * Declares nothing, unlike the EASE interface, which declares methods such as executeAsync.
 */
public interface IScriptEngine {
}
