// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.InstallWizard), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallManager;
import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.InstallOperation;
import com.codesourcery.internal.installer.RepositoryManager;
import com.codesourcery.internal.installer.ui.pages.ProductsPage;
import com.codesourcery.internal.installer.ui.pages.ProgressPage;
import com.codesourcery.internal.installer.ui.pages.ResultsPage;

/**
 * The install wizard: the modules' pages, then the summary and products pages; pages that are not supported are
 * skipped. Finish (Install) on the last page runs the install behind the progress page and shows the results page,
 * whose Finish (Close) ends the wizard.
 */
public class InstallWizard extends Wizard {
	protected InstallWizardPage summaryPage;
	protected ProductsPage productsPage;
	protected ProgressPage progressPage;
	protected ResultsPage resultsPage;
	private IStatus status = new Status(IStatus.CANCEL, Installer.ID, InstallMessages.InstallCancelled);
	private boolean installed;

	public InstallWizard() {
		setNeedsProgressMonitor(true);
		IInstallDescription description = getInstallManager().getInstallDescription();
		if (description == null) {
			status = new Status(IStatus.ERROR, Installer.ID, NLS.bind(InstallMessages.Error_NoDescription, Installer.getDefault().getInstallArea()));
			installed = true;
		}
		setWindowTitle(NLS.bind(InstallMessages.Wizard_Title, description != null ? description.getProductName() : "")); //$NON-NLS-1$
	}

	public IInstallManager getInstallManager() {
		return Installer.getDefault().getInstallManager();
	}

	/** @return the result: cancelled until the install has run */
	public IStatus getStatus() {
		return status;
	}

	/** @return <code>true</code> once the install has run (or cannot run) */
	public boolean isInstalled() {
		return installed;
	}

	@Override
	public void addPages() {
		for (IInstallWizardPage page : getInstallManager().getWizardPages())
			addPage(page);
		productsPage = new ProductsPage("productsPage", InstallMessages.ProductsPageTitle, InstallMessages.ProductsMessage); //$NON-NLS-1$
		addPage(productsPage);
		progressPage = new ProgressPage("progressPage"); //$NON-NLS-1$
		addPage(progressPage);
		resultsPage = new ResultsPage("resultsPage", InstallMessages.ResultsPageTitle); //$NON-NLS-1$
		addPage(resultsPage);
	}

	/** Creates the pages, then loads the install repositories in the background. */
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		if (installed)
			return;
		Job loading = Job.create(InstallMessages.ComponentsPage_LoadingInstallInformation, monitor -> {
			try {
				RepositoryManager.getDefault().loadRepositories(monitor);
			}
			catch (CoreException e) {
				Installer.log(e);
			}
		});
		loading.setSystem(true);
		loading.schedule();
	}

	private boolean isShown(IWizardPage page) {
		return !(page instanceof IInstallWizardPage installPage) || installPage.isSupported();
	}

	@Override
	public IWizardPage getStartingPage() {
		if (installed)
			return resultsPage;
		IWizardPage[] pages = getPages();
		if (pages.length == 0 || isShown(pages[0]))
			return super.getStartingPage();
		IWizardPage next = getNextPage(pages[0]);
		return next != null ? next : pages[0];
	}

	/** @return the next supported page, or <code>null</code> when the install comes next */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage[] pages = getPages();
		for (int i = indexOf(page) + 1; i > 0 && i < pages.length; i++) {
			if (pages[i] == progressPage || pages[i] == resultsPage)
				return null;
			if (isShown(pages[i]))
				return pages[i];
		}
		return null;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage[] pages = getPages();
		for (int i = indexOf(page) - 1; i >= 0; i--) {
			if (isShown(pages[i]))
				return pages[i];
		}
		return null;
	}

	private int indexOf(IWizardPage page) {
		IWizardPage[] pages = getPages();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == page)
				return i;
		}
		return -1;
	}

	/** Finish is Install on the last page before the install, and Close on the results page. */
	@Override
	public boolean canFinish() {
		if (installed)
			return true;
		IWizardPage current = getContainer() != null ? getContainer().getCurrentPage() : null;
		return current != null && current != progressPage && current.isPageComplete() && getNextPage(current) == null;
	}

	@Override
	public boolean performFinish() {
		if (installed) {
			resultsPage.launchCheckedItems();
			return true;
		}
		if (getContainer() instanceof InstallWizardDialog dialog && !dialog.savePage(getContainer().getCurrentPage()))
			return false;
		getContainer().showPage(progressPage);
		IInstallManager manager = getInstallManager();
		try {
			getContainer().run(true, true, monitor -> {
				try {
					manager.install(monitor);
				}
				catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
			status = InstallOperation.getResult(manager);
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			Installer.log(cause);
			if (cause instanceof CoreException core && core.getStatus().getSeverity() == IStatus.CANCEL)
				status = new Status(IStatus.CANCEL, Installer.ID, InstallMessages.InstallCancelled);
			else
				status = new Status(IStatus.ERROR, Installer.ID, NLS.bind(InstallMessages.InstallFailed,
						cause instanceof CoreException core ? core.getStatus().getMessage() : cause.toString()), cause);
		}
		catch (InterruptedException e) {
			status = new Status(IStatus.CANCEL, Installer.ID, InstallMessages.InstallCancelled);
		}
		installed = true;
		getContainer().showPage(resultsPage);
		return false;
	}
}
