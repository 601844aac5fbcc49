/*
 * Stand-in for the vendor IDE's UI (e2 studio): the wizard of one project type (RA or Synergy), reached
 * from File > New > C/C++ Project. Pages: project name; "Device Selection" (FSP version and board combos);
 * RTOS; "Project Template Selection" (a clickable label per template). Finish creates the project with
 * the type's nature, its configuration.xml and a "Renesas GDB Hardware Debugging" launch configuration.
 */
package e2studio.standin.wizard;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import e2studio.standin.editor.FspConfiguration;
import e2studio.standin.launch.HardwareDebugDelegate;

@SuppressWarnings("nls")
public class ProjectWizard extends Wizard {

	private static final String[] TEMPLATES = { "Bare Metal - Minimal", "Bare Metal - Blinky", "FreeRTOS - Minimal" };

	private final String name;
	private final String nature;
	/** board, device, board, device, ... */
	private final String[] boards;

	private Text projectName;
	private Combo board;
	private Text device;
	private Combo rtos;
	private Label[] templates;
	private String template = TEMPLATES[0];

	/** A page whose content is made by the given code. */
	private static class Page extends WizardPage {
		private final Consumer<Composite> content;

		Page(String title, String description, Consumer<Composite> content) {
			super(title, title, null);
			setDescription(description);
			this.content = content;
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			content.accept(composite);
			setControl(composite);
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible) {
				getControl().setFocus();
			}
		}
	}

	public ProjectWizard(String name, String windowTitle, String nature, String... boards) {
		this.name = name;
		this.nature = nature;
		this.boards = boards;
		setWindowTitle(windowTitle);

		Page namePage = new Page("Project", "Enter the name of the new project.", c -> {
			new Label(c, SWT.NONE).setText("Project name:");
			projectName = new Text(c, SWT.BORDER);
			projectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			projectName.addListener(SWT.Modify, e -> validateName());
		});
		namePage.setPageComplete(false);
		addPage(namePage);
		addPage(new Page("Device and Tools Selection", "Select the board the project runs on.", c -> {
			Group group = group(c, "Device Selection");
			// One fixed FSP version is offered, and the device follows from the chosen board
			// alone. In e2 studio this page lists the installed FSP versions and also picks the
			// toolchain and debugger.
			combo(group, "FSP Version:", "5.6.0");
			String[] boardNames = new String[boards.length / 2];
			for (int i = 0; i < boardNames.length; i++) {
				boardNames[i] = boards[2 * i];
			}
			board = combo(group, "Board:", boardNames);
			new Label(group, SWT.NONE).setText("Device:");
			device = new Text(group, SWT.BORDER | SWT.READ_ONLY);
			device.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			device.setText(boards[1]);
			board.addListener(SWT.Selection, e -> device.setText(boards[2 * board.getSelectionIndex() + 1]));
		}));
		addPage(new Page("RTOS Selection", "Select the RTOS of the project.", c -> {
			rtos = combo(group(c, "RTOS Selection"), "RTOS:", "No RTOS", "FreeRTOS", "Azure RTOS ThreadX");
		}));
		addPage(new Page("Project Template Selection", "Select a project template.", c -> {
			Group group = group(c, "Project Template Selection");
			templates = new Label[TEMPLATES.length];
			for (int i = 0; i < TEMPLATES.length; i++) {
				Label label = new Label(group, SWT.NONE);
				label.setText(TEMPLATES[i]);
				label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				label.addListener(SWT.MouseDown, e -> selectTemplate(label));
				templates[i] = label;
			}
			selectTemplate(templates[0]);
		}));
	}

	public String getName() {
		return name;
	}

	private static Group group(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		return group;
	}

	private static Combo combo(Composite parent, String label, String... items) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setItems(items);
		combo.select(0);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return combo;
	}

	private void selectTemplate(Label selectedLabel) {
		template = selectedLabel.getText();
		for (Label label : templates) {
			label.setBackground(label == selectedLabel ? label.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : null);
			label.setForeground(label == selectedLabel ? label.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : null);
		}
	}

	private void validateName() {
		String text = projectName.getText().trim();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus status = workspace.validateName(text, IResource.PROJECT);
		String error = !status.isOK() ? status.getMessage()
				: workspace.getRoot().getProject(text).exists() ? "A project named " + text + " already exists." : null;
		WizardPage page = (WizardPage) getPages()[0];
		page.setErrorMessage(error);
		page.setPageComplete(error == null);
	}

	@Override
	public boolean performFinish() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName.getText().trim());
		Map<String, String> settings = Map.of("board", board.getText(), "device", device.getText(),
				"rtos", rtos.getText(), "template", template);
		try {
			workspace.run(monitor -> {
				project.create(monitor);
				project.open(monitor);
				IProjectDescription description = project.getDescription();
				description.setNatureIds(new String[] { nature });
				project.setDescription(description, monitor);
				// Only configuration.xml and the launch configuration are written. The e2 studio
				// wizard also generates the project's FSP sources and build settings.
				new FspConfiguration(settings).save(project.getFile("configuration.xml"));
				HardwareDebugDelegate.createConfiguration(project, board.getText(), device.getText());
			}, null);
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), getWindowTitle(), null, e.getStatus());
			return false;
		}
		return true;
	}
}
