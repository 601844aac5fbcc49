/*
 * Shows the optional packages of each catalog as a two-level checkbox tree, with catalogs as
 * parent rows and their device-filtered packages as children. The check state of each package is
 * kept in its wrapper's isSelected flag, and parent rows work out their checked and grayed state
 * from their children. When the page is first shown it starts a catalog load. The load callback
 * moves onto the UI thread, sets the needsUpdate flag and rebuilds the rows from the packages
 * filtered by the selected device families. refreshStatus adds up the download size of the checked
 * packages and the packages they require, and saveInstallData hands that same set back to each
 * catalog for install.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.IInstallRepositoryListener;
import com.codesourcery.internal.installer.RepositoryManager;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.E2PackageCatalogManager;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;
import com.velrator.e2studio.installer.packages.IComponentPackage;
import com.velrator.e2studio.installer.packages.IComponentPackageCatalog;
import com.velrator.e2studio.installer.packages.IComponentPackageCategory;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeColumn;

public class AdditionalSoftwarePackagesTreePage extends InstallWizardPage
		implements ISelectionChangedListener, IInstallRepositoryListener {
	
	public static final int COLUMN_DESCRIPTION = 3;
	public static final int COLUMN_REQUIRES = 4;
	
	/**
	 * Gives a package a check flag that can change, which starts from the package's own isInstall
	 * value.
	 */
	private static class CatalogUiPackage {
		private final IComponentPackage componentPackage;
		private boolean isSelected;
		
		public CatalogUiPackage(IComponentPackage componentPackage) {
			this.componentPackage = componentPackage;
			this.isSelected = componentPackage.isInstall();
		}
	}
	
	/**
	 * One catalog row. The LinkedHashSet keeps the child rows in the order the catalog's filtered
	 * packages were returned.
	 */
	private static class CatalogUiItems {
		private static final String CATAGORY_ID_UNCATEGORISED = null;
		private static final IComponentPackageCategory CATAGORY_UNCATEGORISED = new IComponentPackageCategory() {
			@Override
			public String getId() {
				return CATAGORY_ID_UNCATEGORISED;
			}
			@Override
			public String getName() {
				return "";
			}
			@Override
			public String getDescription() {
				return "";
			}
		};

		public E2PackageCatalogManager.CatalogData data;
		private boolean fHasItems;
		private Set<CatalogUiPackage> items = new LinkedHashSet<>();

		/**
		 * Replaces every child row, so each check flag goes back to the package's isInstall value
		 * and earlier user checks are lost. An empty array leaves the row with no children.
		 */
		public void populateSoftware(IComponentPackage[] newSoftware) {
			fHasItems = newSoftware.length > 0;
			items.clear();
			items.addAll(Stream.of(newSoftware).map(p -> new CatalogUiPackage(p)).toList());
		}
		public IComponentPackageCatalog getCatalog() {
			return data.getCatalog();
		}
		/**
		 * Returns only the checked packages, as a set that cannot be modified, so callers must
		 * copy it before adding to it.
		 */
		public Set<IComponentPackage> getSelection() {
			return items.stream().filter(p -> p.isSelected).map(p -> p.componentPackage).collect(Collectors.toUnmodifiableSet());
		}
	}
	
	/**
	 * Starts true so that the first updatePage applies the device filters to every catalog.
	 */
	private boolean needsUpdate = true;
	private E2PackageCatalogManager fCatalogManager = 	
			E2InstallManager.getInstance().getPackageCatalogManager();

	/**
	 * Filled in createContents. updatePage, refreshStatus and saveInstallData walk this list, so
	 * they depend on createContents having run first.
	 */
	private List<CatalogUiItems> tabs;
	private CheckboxTreeViewer fTreeViewer;
	
	/**
	 * Constructor
	 * 
	 * @param pageName
	 *            page id
	 * @param title
	 *            page title
	 */
	public AdditionalSoftwarePackagesTreePage(String pageName, String title) 
	{
		super(pageName, title);
	}

	@Override
	public Control createContents(Composite parent) {

		setMessage(E2InstallMessages.AdditionalSoftwarePackagesPage_Description);
		tabs = new ArrayList<>();
		Composite parentArea = new Composite(parent, SWT.NONE);
		parentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout parentAreaLayout = new GridLayout();
		parentAreaLayout.verticalSpacing = 0;
		parentArea.setLayout(parentAreaLayout);
		parentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		fTreeViewer = new CheckboxTreeViewer(parentArea);
		fTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// The viewer input is the tabs list itself. Only catalog rows have children, and getParent
		// returns null for every element.
		fTreeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public boolean hasChildren(Object element) {
				// A package row gets null from getChildren and a catalog with no filtered packages
				// gets an empty array, so neither shows an expand arrow.
				Object[] children = getChildren(element);
				if (children != null && children.length > 0)
					return true;
				return false;
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public Object[] getElements(Object inputElement) {
				return ArrayContentProvider.getInstance().getElements(inputElement);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof CatalogUiItems catalog) {
					return catalog.items.toArray();
				}
				return null;
			}
		});
		
		fTreeViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object item) {
				// A catalog row is checked when at least one child is selected, and grayed when
				// children are mixed. For example, with one of three selected it is checked and
				// grayed, with none it is unchecked, and with all three it is checked but not
				// grayed.
				if (item instanceof CatalogUiItems catalog)
					return catalog.items.stream().anyMatch(p -> p.isSelected);
				else if (item instanceof CatalogUiPackage pkg)
					return pkg.isSelected;
				return false;
			}

			@Override
			public boolean isGrayed(Object item) {
				if (item instanceof CatalogUiItems catalog)
					return catalog.items.stream().anyMatch(p -> !p.isSelected) && catalog.items.stream().anyMatch(p -> p.isSelected);
				else 
					return false;
			}
		});
		
		fTreeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object selection = event.getElement();
				// Checking or unchecking a catalog row sets every package under it to that state.
				if (selection instanceof CatalogUiItems catalog) {
					for (CatalogUiPackage component: catalog.items)
						component.isSelected = event.getChecked();
				} else if (selection instanceof CatalogUiPackage component) {
					component.isSelected = event.getChecked();
				}
				// A full refresh makes the viewer ask the check provider again, so the parent's
				// checked and grayed state follows a change to a child.
				fTreeViewer.refresh();
				refreshStatus();
			}
		});
		
		TreeViewerColumn nameColumn = new TreeViewerColumn(fTreeViewer, SWT.NONE);
		nameColumn.getColumn().setText("Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof CatalogUiItems catalog)
					return catalog.getCatalog().getName() ;
				else if (element instanceof CatalogUiPackage component)
					return component.componentPackage.getDisplayName();
				return super.getText(element);
			}
		});
		
		TreeViewerColumn versionColumn = new TreeViewerColumn(fTreeViewer, SWT.NONE);
		versionColumn.getColumn().setText("Version");
		versionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof CatalogUiPackage component)
					return component.componentPackage.getVersionString();
				return null;
			}
		});

		TreeViewerColumn sizeColumn = new TreeViewerColumn(fTreeViewer, SWT.NONE);
		sizeColumn.getColumn().setText("Name");
		sizeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The size is shown only for packages that have download info, and the value shown
				// is the install size, not the download size.
				if (element instanceof CatalogUiPackage component) 
					if (component.componentPackage.getDownloadInfo() != null)
						return humanReadableByteCount(component.componentPackage.getInstallSize());
				return null;
			}
		});
		
		// Adds one empty row for each catalog the manager holds at this point. The rows get
		// packages only in updatePage.
		for (E2PackageCatalogManager.CatalogData catalog : fCatalogManager.getCatalogs()) {
			CatalogUiItems item = new CatalogUiItems();
			item.data = catalog;
			tabs.add(item);
		}

		Composite statusArea = new Composite(parentArea, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		statusArea.setLayout(gl);
		statusArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		installSizeLabel = new Label(statusArea, SWT.NONE);
		installSizeLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));
		installSizeLabel.setText("");

		E2InstallManager.getInstance().getPackageCatalogManager().addCatalogLoadListener(this::doCatalogsLoaded);
		RepositoryManager.getDefault().addRepositoryListener(this);

		return parentArea;
	}

	private void updateTabs() {
		CTabItem firstWithItems = null;
		for (CatalogUiItems items : tabs) {
		}
		refreshStatus();
	}

	/**
	 * The catalog manager calls this when a load ends. The work is posted to the display so that
	 * widgets are touched on the UI thread, and anyChanged decides whether the filters are applied
	 * again.
	 */
	private void doCatalogsLoaded(boolean anyChanged) {
		doUiUpdate(() -> {
			setUpdatePage(anyChanged);
			updatePage();
			hideBusy();
		});
	}

	/**
	 * Uses asyncExec, so the caller does not wait. If there is no shell, the runnable is dropped.
	 */
	protected void doUiUpdate(Runnable runnable) {
		if (getShell() != null)
			getShell().getDisplay().asyncExec(runnable);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The first time the page is shown it starts a load behind a busy indicator, and the
			// rows are filled later by doCatalogsLoaded. Once loaded, the page rebuilds only when
			// flagged.
			if (!fCatalogManager.hasLoaded()) {
				showBusy(E2InstallMessages.AdditionalSoftwarePackagesPage_LoadingMessage);
				fCatalogManager.doLoad();
			} else if (getUpdatePage()) {
				updatePage();
			}
		}
	}

	/**
	 * Filters the catalog packages by the selected devices and refreshes the
	 * tree.
	 */
	private void updatePage() {

		// While a load is running the rows keep their current packages, but the tree is still
		// redrawn and the page is marked complete.
		if (!fCatalogManager.isLoading()) {
			String[] deviceList = getDevicesList();
			for (CatalogUiItems item : tabs) {
				IComponentPackageCatalog catalog = item.data.getCatalog();
				if (catalog != null) {
					// Filters are applied again only when flagged, while getFilteredPackages is
					// read on every call, which resets the check flags.
					if (getUpdatePage())
						catalog.applyPackagesFilters(deviceList);

					IComponentPackage[] filteredSoftware = catalog.getFilteredPackages(getDevicesList());
					item.populateSoftware(filteredSoftware);
				}
			}
		}
		
		updateTabs();
		// Setting the input again rebuilds the whole tree. expandAll shows every package, and
		// packing the columns fits their widths to the new text.
		fTreeViewer.setInput(tabs);
		fTreeViewer.expandAll();
		for (TreeColumn column: fTreeViewer.getTree().getColumns())
			column.pack();
		setUpdatePage(false);
		setPageComplete(true);
	}

	private Label installSizeLabel;
	
	public void refreshStatus() {
		// The LinkedHashSet merges packages that several catalogs select or require, so each one
		// is counted once. Packages without download info add nothing to the total.
		Set<IComponentPackage> selected = new LinkedHashSet<>();
		for (CatalogUiItems item : tabs) 
			if (item.data != null && item.data.getCatalog() != null) {
				Set<IComponentPackage> selection = item.getSelection();
				selected.addAll(selection);
				selected.addAll(item.data.getCatalog().resolveRequired(selection));
			}

		long downloadSize = 0;
		for (IComponentPackage component: selected)
			if (component.getDownloadInfo() != null)
				downloadSize += component.getDownloadInfo().getSize();
		
		String downloadSizeString = humanReadableByteCount(downloadSize);
		installSizeLabel.setText(
				NLS.bind(E2InstallMessages.AdditionalSoftwarePage_DownloadSize_Value, downloadSizeString));
		
		installSizeLabel.getParent().layout(true);
	}
	
	/**
	 * @return the list of selected devices.
	 */
	private String[] getDevicesList() {
		return E2InstallManager.getInstance().getSelectedDeviceFamilies();
	}

	/**
	 * Sets the page update.
	 * 
	 * @param needsUpdate
	 *            should update
	 */
	private void setUpdatePage(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	/**
	 * @return need update flag.
	 */
	private boolean getUpdatePage() {
		return needsUpdate;
	}

	/**
	 * Saves the install data.
	 * 
	 * @param data
	 *            install data
	 */
	public void saveInstallData(IInstallData data) {
		for (CatalogUiItems item : tabs) {
			IComponentPackageCatalog catalog = item.data.getCatalog();
			if (catalog != null) {
				// Copies the selection because getSelection returns a set that cannot be modified,
				// then adds the packages it requires before marking the set for install.
				Set<IComponentPackage> selections = new LinkedHashSet<>(item.getSelection());
				selections.addAll(catalog.resolveRequired(selections));
				catalog.setToInstall(selections);
			}
		}
	}

	@Override
	public boolean isSupported() {
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();

		IE2InstallTypeConfig typeConfig = E2InstallManager.getInstance().getTypeConfig();
		E2PackageCatalogManager catalogManager = E2InstallManager.getInstance().getPackageCatalogManager();
		// When there is no type config, the install counts as custom. The page is hidden for
		// patch, mirror and quick installs, outside install mode, and when there are no catalogs.
		boolean isCustomInstall = typeConfig != null ? typeConfig.getType() != IE2InstallTypeConfig.E2InstallType.QUICK
				: true;

		if (!mode.isInstall() || mode.isPatch() || mode.isMirror() || !isCustomInstall || !catalogManager.hasCatalogs())
			return false;

		return true;
	}

	/**
	 * Picks the power of 1024 from a logarithm. For example, 512 gives "512 B", 1536 gives exp 1
	 * and "1.5 KB", and 1048576 gives exp 2 and "1.0 MB". String.format uses the default locale's
	 * decimal separator.
	 */
	private String humanReadableByteCount(long bytes) {
	    int unit = 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = "KMGTPE".charAt(exp-1) + "";
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		refreshStatus();
	}
	
	@Override
	public void repositoryStatus(RepositoryStatus status) {
	}

	@Override
	public void installComponentsChanged() {
	}

	@Override
	public void repositoryError(URI location, String errorMessage) {
	}

	/**
	 * Only flags the page, and the filters are applied again the next time it is shown.
	 */
	@Override
	public void installComponentChanged(IInstallComponent component) {
		setUpdatePage(true);
	}
}
