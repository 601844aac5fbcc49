/*
 * Stand-in for the vendor IDE's UI (e2 studio): the "FSP Configuration" editor of configuration.xml.
 * Just what the Smart Demo steps look up: a multi-page editor titled "[<project>] FSP Configuration",
 * a "Generate Project Content" tool item, and a Threads page with the ui.forms sections "Threads"
 * (tree, "New Thread") and "<thread> Stacks" ("New Stack" menu, one label per stack on a canvas).
 * The selected thread shows in the tabbed Properties view (ThreadSettingsSection). Every change is
 * written to configuration.xml at once.
 */
package e2studio.standin.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

@SuppressWarnings("nls")
public class ConfigurationEditor extends MultiPageEditorPart implements ITabbedPropertySheetPageContributor {

	/** The stacks offered by "New Stack": a sub-menu per category, then its stacks. */
	private static final String[][] STACKS = {
			{ "Analog", "ADC (r_adc)" },
			{ "Connectivity", "UART (r_sci_uart)", "SPI (r_spi)", "I2C Master (r_iic_master)" },
			{ "Input", "External IRQ (r_icu)" },
			{ "Storage", "Flash (r_flash_hp)" },
			{ "Timers", "Timer, General PWM (r_gpt)" } };

	private IFile file;
	private FspConfiguration configuration;
	private FormToolkit toolkit;
	private ScrolledForm threadsForm;
	private TreeViewer threadsViewer;
	private Section stacksSection;
	private Canvas stacksCanvas;
	private Menu stacksMenu;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput fileInput)) {
			throw new PartInitException("The FSP Configuration editor opens configuration.xml of a project");
		}
		super.init(site, input);
		file = fileInput.getFile();
		try {
			configuration = FspConfiguration.load(file);
		} catch (CoreException e) {
			throw new PartInitException(e.getStatus());
		}
		setPartName("[" + file.getProject().getName() + "] FSP Configuration");
	}

	/** The editor's tool bar above the pages. */
	@Override
	protected Composite createPageContainer(Composite parent) {
		Composite composite = new Composite(super.createPageContainer(parent), SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(composite);
		ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.RIGHT);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(toolBar);
		ToolItem generate = new ToolItem(toolBar, SWT.PUSH);
		generate.setText("Generate Project Content");
		// Writes only ra_gen/threads.h, built from the threads and their stacks. The Generate
		// Project Content of e2 studio itself writes several source and header files under ra_gen.
		generate.addListener(SWT.Selection, e -> run(() -> FspConfiguration.write(
				file.getProject().getFile("ra_gen/threads.h"), configuration.generateHeader().getBytes())));
		Composite pages = new Composite(composite, SWT.NONE);
		pages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return pages;
	}

	@Override
	protected void createPages() {
		toolkit = new FormToolkit(getContainer().getDisplay());
		ScrolledForm summary = toolkit.createScrolledForm(getContainer());
		summary.setText("Summary");
		summary.getBody().setLayout(new GridLayout());
		for (String key : new String[] { "board", "device", "rtos", "template" }) {
			toolkit.createLabel(summary.getBody(), key + ": " + configuration.getSetting(key));
		}
		setPageText(addPage(summary), "Summary");
		setPageText(addPage(createThreadsPage()), "Threads");
		getSite().setSelectionProvider(threadsViewer);
	}

	private Control createThreadsPage() {
		threadsForm = toolkit.createScrolledForm(getContainer());
		threadsForm.setText("Threads");
		threadsForm.getBody().setLayout(new GridLayout(2, true));

		Section threads = createSection("Threads", "New Thread");
		threadsViewer = new TreeViewer(toolkit.createTree(threads, SWT.SINGLE));
		threadsViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return configuration.getThreads().toArray();
			}

			@Override
			public Object[] getChildren(Object parent) {
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
		});
		threadsViewer.setLabelProvider(LabelProvider.createTextProvider(o -> ((FspThread) o).getName()));
		threadsViewer.setInput(configuration);
		threadsViewer.addSelectionChangedListener(e -> showStacks());
		threads.setClient(threadsViewer.getControl());

		stacksSection = createSection("Stacks", "New Stack");
		stacksCanvas = new Canvas(stacksSection, SWT.NONE);
		toolkit.adapt(stacksCanvas);
		stacksCanvas.setLayout(new RowLayout());
		stacksSection.setClient(stacksCanvas);
		return threadsForm;
	}

	/** A section with a tool bar holding one tool item. */
	private Section createSection(String text, String toolItemText) {
		Section section = toolkit.createSection(threadsForm.getBody(), Section.TITLE_BAR);
		section.setText(text);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.RIGHT);
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(toolItemText);
		item.addListener(SWT.Selection, e -> {
			if (section == stacksSection) {
				showStacksMenu(item);
			} else {
				int n = configuration.getThreads().size();
				configuration.getThreads().add(new FspThread("New Thread " + n, "new_thread" + n));
				changed();
			}
		});
		section.setTextClient(toolBar);
		return section;
	}

	private void showStacksMenu(ToolItem item) {
		if (stacksMenu == null) {
			stacksMenu = new Menu(item.getParent().getShell(), SWT.POP_UP);
			for (String[] category : STACKS) {
				MenuItem cascade = new MenuItem(stacksMenu, SWT.CASCADE);
				cascade.setText(category[0]);
				Menu menu = new Menu(cascade);
				cascade.setMenu(menu);
				for (int i = 1; i < category.length; i++) {
					MenuItem stack = new MenuItem(menu, SWT.PUSH);
					stack.setText(category[i]);
					stack.addListener(SWT.Selection, e -> addStack(stack.getText()));
				}
			}
		}
		Rectangle bounds = item.getBounds();
		stacksMenu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		stacksMenu.setVisible(true);
	}

	private void addStack(String stack) {
		stacksMenu.setVisible(false);
		FspThread thread = selectedThread();
		if (thread != null) {
			thread.getStacks().add(stack);
			changed();
		}
	}

	private FspThread selectedThread() {
		return (FspThread) threadsViewer.getStructuredSelection().getFirstElement();
	}

	/** Shows the stacks of the selected thread: a bordered module per stack, labelled with its name. */
	private void showStacks() {
		for (Control module : stacksCanvas.getChildren()) {
			module.dispose();
		}
		FspThread thread = selectedThread();
		stacksSection.setText(thread == null ? "Stacks" : thread.getName() + " Stacks");
		if (thread != null) {
			for (String stack : thread.getStacks()) {
				Composite module = toolkit.createComposite(stacksCanvas, SWT.BORDER);
				FillLayout layout = new FillLayout();
				layout.marginWidth = layout.marginHeight = 4;
				module.setLayout(layout);
				toolkit.createLabel(module, stack);
			}
		}
		stacksSection.layout(true, true);
		threadsForm.reflow(true);
	}

	/** Writes a change of the configuration to configuration.xml and shows it. */
	void changed() {
		run(() -> configuration.save(file));
		threadsViewer.refresh();
		showStacks();
	}

	private interface WorkspaceChange {
		void run() throws CoreException;
	}

	private void run(WorkspaceChange change) {
		try {
			change.run();
		} catch (CoreException e) {
			ErrorDialog.openError(getSite().getShell(), "FSP Configuration", null, e.getStatus());
		}
	}

	@Override
	public String getContributorId() {
		return getSite().getId();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySheetPage.class) {
			return adapter.cast(new TabbedPropertySheetPage(this));
		}
		return super.getAdapter(adapter);
	}

	/**
	 * This stub is never dirty, because changed() writes each edit to configuration.xml at once.
	 * The e2 studio editor instead holds edits unsaved and shows itself dirty until the user
	 * saves.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// every change is saved at once
	}

	@Override
	public void doSaveAs() {
		// not offered
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {
		if (stacksMenu != null) {
			stacksMenu.dispose();
		}
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}
}
