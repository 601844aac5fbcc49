// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.ResultsPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallManager;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LaunchItem;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.ui.InstallWizard;

/** The result of the install and, after a successful install, the description's launch items. */
public class ResultsPage extends InstallWizardPage {
	private Composite area;
	private final Map<Button, LaunchItem> checkedItems = new LinkedHashMap<>();

	public ResultsPage(String pageName, String title) {
		super(pageName, title);
	}

	@Override
	public Control createContents(Composite parent) {
		area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return area;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible)
			updateInformation();
		super.setVisible(visible);
	}

	/** Shows the result of the install and the launch items. */
	protected void updateInformation() {
		for (Control child : area.getChildren())
			child.dispose();
		checkedItems.clear();
		IStatus status = ((InstallWizard) getWizard()).getStatus();
		Label result = new Label(area, SWT.WRAP);
		result.setText(status.getMessage());
		result.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		IInstallManager manager = Installer.getDefault().getInstallManager();
		IInstallDescription description = manager.getInstallDescription();
		if (status.isOK() && manager.getInstallMode().isInstall() && !manager.getInstallMode().isMirror() && description != null) {
			for (LaunchItem item : description.getLaunchItems())
				addItem(item, manager.getInstallLocation());
		}
		setPageComplete(true);
		area.layout(true, true);
	}

	private void addItem(LaunchItem item, IPath location) {
		if (item.getType() == LaunchItem.LaunchItemType.RESTART || item.getType() == LaunchItem.LaunchItemType.LOGOUT) {
			new Label(area, SWT.WRAP).setText(item.getType() == LaunchItem.LaunchItemType.RESTART
					? InstallMessages.ResultsPage_Restart
					: InstallMessages.ResultsPage_Logout);
		}
		else if (item.getPresentation() == LaunchItem.LaunchItemPresentation.LINK) {
			Link link = new Link(area, SWT.NONE);
			link.setText("<a>" + item.getName() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					launch(item, location);
				}
			});
		}
		else {
			Button button = new Button(area, SWT.CHECK);
			button.setText(item.getName());
			button.setSelection(item.getPresentation() == LaunchItem.LaunchItemPresentation.CHECKED);
			checkedItems.put(button, item);
		}
	}

	/** Launches the items whose check boxes are checked (on Finish). */
	public void launchCheckedItems() {
		IPath location = Installer.getDefault().getInstallManager().getInstallLocation();
		checkedItems.forEach((button, item) -> {
			if (!button.isDisposed() && button.getSelection())
				launch(item, location);
		});
	}

	/** Opens a file or web page, or starts a program; a relative path is in the install location. */
	private static void launch(LaunchItem item, IPath location) {
		String path = item.getPath();
		File file = new File(path);
		if (!file.isAbsolute() && location != null && !path.contains("://")) //$NON-NLS-1$
			path = location.append(path).toOSString();
		if (item.getType() == LaunchItem.LaunchItemType.EXECUTABLE) {
			try {
				new ProcessBuilder(path).directory(location != null ? location.toFile() : null).start();
			}
			catch (IOException e) {
				Installer.log(e);
			}
		}
		else {
			Program.launch(path);
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
