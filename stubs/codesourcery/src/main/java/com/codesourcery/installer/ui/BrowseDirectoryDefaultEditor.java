// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.ui.BrowseDirectoryDefaultEditor), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/** A folder field: Browse opens a folder dialog. */
public class BrowseDirectoryDefaultEditor extends BrowseDefaultEditor {
	public BrowseDirectoryDefaultEditor(Composite parent, int style, boolean restore, boolean browse, String defaultValue) {
		super(parent, style, restore, browse, defaultValue);
	}

	@Override
	protected String browse(String current) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(getBrowseMessage());
		dialog.setFilterPath(current);
		return dialog.open();
	}
}
