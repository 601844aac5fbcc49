/*
 * Stand-in for the vendor IDE's UI (e2 studio): the tabs of a "Renesas GDB Hardware Debugging" configuration
 * in Run > Debug Configurations: Main (project, program), Debugger (debug hardware, board, device), Common.
 */
package e2studio.standin.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("nls")
public class HardwareDebugTabGroup extends AbstractLaunchConfigurationTabGroup {

	static final String[] HARDWARE_CHOICES = { "E2 Lite", "E2", "J-Link" };

	/** A tab of labelled fields, each a launch attribute: a Text, or a Combo when it has choices. */
	private static class FieldsTab extends AbstractLaunchConfigurationTab {
		private final String name;
		private final String[][] fields;
		private final Object[] controls;

		/** @param fields label, attribute, choices... per field */
		FieldsTab(String name, String[]... fields) {
			this.name = name;
			this.fields = fields;
			this.controls = new Object[fields.length];
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			for (int i = 0; i < fields.length; i++) {
				new Label(composite, SWT.NONE).setText(fields[i][0]);
				if (fields[i].length > 2) {
					Combo combo = new Combo(composite, SWT.READ_ONLY);
					for (int c = 2; c < fields[i].length; c++) {
						combo.add(fields[i][c]);
					}
					combo.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
					combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					controls[i] = combo;
				} else {
					Text text = new Text(composite, SWT.BORDER);
					text.addListener(SWT.Modify, e -> updateLaunchConfigurationDialog());
					text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					controls[i] = text;
				}
			}
			setControl(composite);
		}

		@Override
		public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
			// the project wizard sets the attributes
		}

		@Override
		public void initializeFrom(ILaunchConfiguration configuration) {
			for (int i = 0; i < fields.length; i++) {
				String value;
				try {
					value = configuration.getAttribute(fields[i][1], "");
				} catch (CoreException e) {
					value = "";
				}
				if (controls[i] instanceof Combo combo) {
					combo.setText(value);
				} else {
					((Text) controls[i]).setText(value);
				}
			}
		}

		@Override
		public void performApply(ILaunchConfigurationWorkingCopy configuration) {
			for (int i = 0; i < fields.length; i++) {
				configuration.setAttribute(fields[i][1], controls[i] instanceof Combo combo ? combo.getText() : ((Text) controls[i]).getText());
			}
		}

		@Override
		public boolean isValid(ILaunchConfiguration configuration) {
			for (int i = 0; i < fields.length; i++) {
				String value = controls[i] instanceof Combo combo ? combo.getText() : ((Text) controls[i]).getText();
				if (value.isBlank()) {
					setErrorMessage(fields[i][0] + " is empty");
					return false;
				}
			}
			setErrorMessage(null);
			return true;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		String[] hardware = new String[HARDWARE_CHOICES.length + 2];
		hardware[0] = "Debug hardware:";
		hardware[1] = HardwareDebugDelegate.HARDWARE;
		System.arraycopy(HARDWARE_CHOICES, 0, hardware, 2, HARDWARE_CHOICES.length);
		// Only the Main, Debugger and Common tabs are made, and each holds just the fields below.
		// The e2 studio dialog for this launch type also has Startup and Source tabs.
		setTabs(new ILaunchConfigurationTab[] {
				new FieldsTab("Main",
						new String[] { "Project:", HardwareDebugDelegate.PROJECT },
						new String[] { "C/C++ Application:", HardwareDebugDelegate.PROGRAM }),
				new FieldsTab("Debugger", hardware,
						new String[] { "Board:", HardwareDebugDelegate.BOARD },
						new String[] { "Target Device:", HardwareDebugDelegate.DEVICE }),
				new CommonTab() });
	}
}
