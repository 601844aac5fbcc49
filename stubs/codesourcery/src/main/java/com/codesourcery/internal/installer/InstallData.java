// Stand-in for the CodeSourcery installer framework (install data of com.codesourcery.installer.IInstallData), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.codesourcery.installer.IInstallData;

/** Install data: values of -install.D&lt;name&gt;=&lt;value&gt; and those the pages save. */
public class InstallData implements IInstallData {
	private final Map<String, String> properties = new ConcurrentHashMap<>();

	/** Reads the -install.D options of the command line. */
	public InstallData(String[] args) {
		for (String arg : args) {
			int equals = arg.indexOf('=');
			if (arg.startsWith("-install.D") && equals > "-install.D".length()) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = arg.substring(equals + 1);
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
					value = value.substring(1, value.length() - 1);
				properties.put(arg.substring("-install.D".length(), equals), value); //$NON-NLS-1$
			}
		}
	}

	@Override
	public String getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public boolean getBooleanProperty(String name) {
		return Boolean.parseBoolean(properties.get(name));
	}

	@Override
	public void setProperty(String name, String value) {
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}
}
