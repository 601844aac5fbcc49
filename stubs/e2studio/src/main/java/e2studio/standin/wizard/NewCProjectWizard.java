/*
 * Stand-in for the vendor IDE's UI (e2 studio): File > New > C/C++ Project. Its first page is a table of
 * project types; each row carries its SWTBot id (the key SWTBot reads with getId()), which is the
 * type's name. "Next >" goes on with the chosen type's own wizard (ProjectWizard), whose title the
 * dialog then shows.
 */
package e2studio.standin.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import e2studio.standin.ProjectNature;

@SuppressWarnings("nls")
public class NewCProjectWizard extends Wizard implements INewWizard {

	/** The data key under which SWTBot looks for a widget's id. */
	private static final String SWTBOT_ID_KEY = "org.eclipse.swtbot.widget.key";

	private final ProjectWizard[] types = {
			new ProjectWizard("Renesas RA C/C++ Project", "Renesas RA C/C++ Project", ProjectNature.DDSC,
					"EK-RA6M3", "R7FA6M3AH3CFC", "EK-RA4M1", "R7FA4M1AB3CFP", "EK-RA2E1", "R7FA2E1A92DFM"),
			new ProjectWizard("Renesas Synergy C/C++ Project", "Project Configuration", ProjectNature.SYNERGY,
					"SK-S7G2", "R7FS7G27H3A01CFC", "DK-S124", "R7FS124773A01CFM") };

	private ProjectWizard selected;

	public NewCProjectWizard() {
		setWindowTitle("New C/C++ Project");
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// the project does not depend on the selection
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("templates", "Templates for New C/C++ Project", null) {
			@Override
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout());
				Table table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
				table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				for (ProjectWizard type : types) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(type.getName());
					item.setData(SWTBOT_ID_KEY, type.getName());
				}
				table.addListener(SWT.Selection, e -> {
					int index = table.getSelectionIndex();
					selected = index < 0 ? null : types[index];
					setPageComplete(selected != null);
				});
				setDescription("Select the type of project to create.");
				setPageComplete(false);
				setControl(composite);
			}

			@Override
			public IWizardPage getNextPage() {
				return selected == null ? null : selected.getStartingPage();
			}
		});
	}

	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean performFinish() {
		// the chosen type's wizard creates the project
		return true;
	}
}
