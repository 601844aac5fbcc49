// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.LaunchItem), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** Something the results page offers after the install: open a file or program, or restart / log out. */
public class LaunchItem {
	public enum LaunchItemType { EXECUTABLE, FILE, HTML, RESTART, LOGOUT }

	/** LINK: a link to click; CHECKED / UNCHECKED: a check box run on Finish. */
	public enum LaunchItemPresentation { LINK, CHECKED, UNCHECKED }

	private final LaunchItemType type;
	private final String name;
	private final String path;
	private final LaunchItemPresentation presentation;

	public LaunchItem(LaunchItemType type, String name, String path, LaunchItemPresentation presentation) {
		this.type = type;
		this.name = name;
		this.path = path;
		this.presentation = presentation;
	}

	public LaunchItemType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public LaunchItemPresentation getPresentation() {
		return presentation;
	}
}
