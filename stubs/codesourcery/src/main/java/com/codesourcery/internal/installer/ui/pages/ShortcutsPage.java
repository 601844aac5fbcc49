// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.ShortcutsPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LinkDescription;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.InstallMessages;

/** Check boxes for the description's shortcuts; each choice is saved as the link's install data property. */
public class ShortcutsPage extends InstallWizardPage {
	private final LinkDescription[] links;
	private final Map<LinkDescription, Button> buttons = new LinkedHashMap<>();

	public ShortcutsPage(String pageName, String title, LinkDescription[] links) {
		super(pageName, title);
		this.links = links;
	}

	@Override
	public Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(InstallMessages.ShortcutsPage_Message);
		for (LinkDescription link : links) {
			Button button = new Button(parent, SWT.CHECK);
			button.setText(link.getName() + " (" + (link.getFolder() == LinkDescription.LinkFolder.DESKTOP //$NON-NLS-1$
					? InstallMessages.ShortcutsPage_Desktop : InstallMessages.ShortcutsPage_Programs) + ")"); //$NON-NLS-1$
			button.setSelection(link.isDefault());
			buttons.put(link, button);
		}
		return label;
	}

	@Override
	public boolean isSupported() {
		return Installer.getDefault().getInstallManager().getInstallMode().isInstall();
	}

	@Override
	public void saveInstallData(IInstallData data) {
		buttons.forEach((link, button) -> data.setProperty(link.getProperty(), Boolean.toString(button.getSelection())));
	}
}
