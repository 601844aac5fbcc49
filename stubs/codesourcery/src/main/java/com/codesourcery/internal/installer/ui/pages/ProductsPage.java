// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.ProductsPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import com.codesourcery.installer.IInstalledProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.InstallManager;
import com.codesourcery.internal.installer.InstallMessages;

/** Shown for an uninstall: the installed product that will be removed. */
public class ProductsPage extends InstallWizardPage {
	private final String message;
	private List list;

	public ProductsPage(String pageName, String title, String message) {
		super(pageName, title);
		this.message = message;
	}

	@Override
	public Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message);
		list = new List(parent, SWT.BORDER | SWT.SINGLE);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return list;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			list.removeAll();
			IInstalledProduct product = ((InstallManager) Installer.getDefault().getInstallManager()).getTargetProduct();
			if (product != null)
				list.add(NLS.bind(InstallMessages.SetupPage_ProductDescription, new Object[] { product.getName(), product.getVersionText(),
						product.getInstallLocation().toOSString() }));
			setPageComplete(product != null);
		}
		super.setVisible(visible);
	}

	@Override
	public boolean isSupported() {
		return Installer.getDefault().getInstallManager().getInstallMode().isUninstall();
	}
}
