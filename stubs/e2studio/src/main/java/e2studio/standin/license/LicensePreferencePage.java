/*
 * Stand-in for the vendor IDE's UI (e2 studio): the "Renesas License" preference page. It only lets the
 * user pick a licence file ("..." shows the "Browse..." button, which opens a file dialog) and keeps its path;
 * checking licences is no part of the stand-in.
 */
package e2studio.standin.license;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

@SuppressWarnings("nls")
public class LicensePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private static final String LICENSE_FILE = "licenseFile";

	private Text file;

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "e2studio.standin"));
		setDescription("The license file of the Renesas tools.");
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		new Label(composite, SWT.NONE).setText("License file:");
		file = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		file.setText(getPreferenceStore().getString(LICENSE_FILE));
		file.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button more = new Button(composite, SWT.PUSH);
		more.setText("...");

		Group load = new Group(composite, SWT.NONE);
		load.setText("Load License File");
		load.setLayout(new GridLayout(2, false));
		load.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		load.setVisible(false);
		new Label(load, SWT.NONE).setText("Choose an evaluation or purchased license file.");
		Button browse = new Button(load, SWT.PUSH);
		browse.setText("Browse...");
		// the file dialog opens once the click is handled: the window system's dialog runs no SWT code while open
		browse.addListener(SWT.Selection, e -> browse.getDisplay().asyncExec(() -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.lic", "*.*" });
			String chosen = dialog.open();
			if (chosen != null && !file.isDisposed()) {
				file.setText(chosen);
			}
		}));
		more.addListener(SWT.Selection, e -> {
			load.setVisible(true);
			composite.layout(true, true);
		});
		return composite;
	}

	@Override
	protected void performDefaults() {
		file.setText("");
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		getPreferenceStore().setValue(LICENSE_FILE, file.getText());
		return true;
	}
}
