// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.ComponentsPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import java.net.URI;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.IInstallRepositoryListener;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.RepositoryManager;

/** A tree of the description's root components; required ones stay checked, optional ones can be chosen. */
public class ComponentsPage extends InstallWizardPage implements IInstallRepositoryListener {
	private final IInstallDescription installDescription;
	private CheckboxTreeViewer viewer;

	public ComponentsPage(String pageName, String title, IInstallDescription installDescription) {
		super(pageName, title);
		this.installDescription = installDescription;
	}

	@Override
	public Control createContents(Composite parent) {
		setMessage(InstallMessages.ComponentsPage_Message);
		viewer = new CheckboxTreeViewer(parent, SWT.BORDER);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return RepositoryManager.getDefault().getRootComponents();
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((IInstallComponent) element).getMembers();
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((IInstallComponent) element).hasMembers();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IInstallComponent) element).getName();
			}
		});
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return ((IInstallComponent) element).getInstall();
			}

			@Override
			public boolean isGrayed(Object element) {
				return !((IInstallComponent) element).isOptional();
			}
		});
		viewer.addCheckStateListener(event -> {
			IInstallComponent component = (IInstallComponent) event.getElement();
			component.setInstall(event.getChecked());
			viewer.refresh();
		});
		viewer.setInput(installDescription);
		RepositoryManager.getDefault().addRepositoryListener(this);
		if (!RepositoryManager.getDefault().isLoaded())
			showBusy(InstallMessages.ComponentsPage_LoadingInstallInformation);
		return viewer.getControl();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible)
			viewer.refresh();
		super.setVisible(visible);
	}

	@Override
	public boolean isSupported() {
		return Installer.getDefault().getInstallManager().getInstallMode().isInstall();
	}

	@Override
	public void repositoryStatus(RepositoryStatus status) {
		Display.getDefault().asyncExec(() -> {
			if (viewer.getControl().isDisposed())
				return;
			if (status == RepositoryStatus.loadingStarted) {
				showBusy(InstallMessages.ComponentsPage_LoadingInstallInformation);
			}
			else {
				hideBusy();
				viewer.refresh();
			}
		});
	}

	@Override
	public void repositoryError(URI location, String errorMessage) {
		Display.getDefault().asyncExec(() -> setErrorMessage(errorMessage));
	}

	@Override
	public void installComponentsChanged() {
	}

	@Override
	public void installComponentChanged(IInstallComponent component) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed())
				viewer.refresh();
		});
	}
}
