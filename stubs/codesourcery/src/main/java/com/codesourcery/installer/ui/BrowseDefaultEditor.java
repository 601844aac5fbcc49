// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.ui.BrowseDefaultEditor), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.codesourcery.internal.installer.InstallMessages;

/** A text field with a Browse button and a button that restores the default value. */
public abstract class BrowseDefaultEditor extends Composite {
	private final Text editor;
	private final Button restoreButton;
	private final Button browseButton;
	private final String defaultValue;
	private String browseMessage = ""; //$NON-NLS-1$

	/**
	 * @param restore <code>true</code> to show the restore-default button
	 * @param browse <code>true</code> to show the browse button
	 * @param defaultValue the value the restore button sets
	 */
	public BrowseDefaultEditor(Composite parent, int style, boolean restore, boolean browse, String defaultValue) {
		super(parent, style);
		this.defaultValue = defaultValue;
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		editor = new Text(this, SWT.BORDER);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		restoreButton = new Button(this, SWT.PUSH);
		restoreButton.setText(InstallMessages.BrowseEditor_Restore);
		restoreButton.setVisible(restore);
		restoreButton.setLayoutData(buttonData(restore));
		restoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setText(BrowseDefaultEditor.this.defaultValue);
			}
		});
		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText(InstallMessages.BrowseEditor_Browse);
		browseButton.setVisible(browse);
		browseButton.setLayoutData(buttonData(browse));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String value = browse(getText());
				if (value != null)
					setText(value);
			}
		});
		setText(defaultValue);
	}

	private static GridData buttonData(boolean shown) {
		GridData data = new GridData();
		data.exclude = !shown;
		return data;
	}

	/** @return the value chosen by the user, or <code>null</code> if the choice was cancelled */
	protected abstract String browse(String current);

	public Text getEditor() {
		return editor;
	}

	public Button getRestoreButton() {
		return restoreButton;
	}

	public Button getBrowseButton() {
		return browseButton;
	}

	public void setBrowseMessage(String message) {
		browseMessage = message;
	}

	public String getBrowseMessage() {
		return browseMessage;
	}

	public String getText() {
		return editor.getText();
	}

	public void setText(String text) {
		editor.setText(text != null ? text : ""); //$NON-NLS-1$
	}
}
