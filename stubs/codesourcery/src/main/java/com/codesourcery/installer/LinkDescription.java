// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.LinkDescription), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** A shortcut to a file of the installed product, offered on the shortcuts page. */
public class LinkDescription {
	/** Where a shortcut is put. */
	public enum LinkFolder { DESKTOP, PROGRAMS }

	private final LinkFolder folder;
	private final String name;
	private final String target;
	private final boolean defaultSelected;

	public LinkDescription(LinkFolder folder, String name, String target, boolean defaultSelected) {
		this.folder = folder;
		this.name = name;
		this.target = target;
		this.defaultSelected = defaultSelected;
	}

	public LinkFolder getFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	/** @return the linked file, relative to the install location */
	public String getTarget() {
		return target;
	}

	public boolean isDefault() {
		return defaultSelected;
	}

	/** @return the install data property that records whether the link is made */
	public String getProperty() {
		return "link." + folder.name().toLowerCase() + "." + name; //-NLS-1$ //-NLS-2$
	}
}
