// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.ProgressPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.InstallMessages;

/** Shown while the install runs; the wizard dialog's progress bar shows its progress. */
public class ProgressPage extends InstallWizardPage {
	public ProgressPage(String pageName) {
		super(pageName, InstallMessages.ProgressPage_Title);
	}

	@Override
	public Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(InstallMessages.ProgressPage_Message);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return label;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
