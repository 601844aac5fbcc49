/*
 * Shows a dialog in which the user picks which not-installed prerequisites to install.
 * PrerequisitesViewer creates one check box per prerequisite, with the starting checks taken from
 * PrerequisiteManager's current to-install list. On every click it rebuilds a cached array of the
 * checked prerequisites. The dialog reads that array through getSelected, so the choice can still
 * be read after the dialog's widgets are gone.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.IPrerequisite;
import com.velrator.e2studio.installer.internal.PrerequisiteManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that allows the user to interactively change the list of prerequisites
 * to install.
 *
 */
public class PrerequisiteChangeDialog extends Dialog {
	/**
	 * A single column of check boxes, one per prerequisite, with each prerequisite stored as its
	 * button's data so the checked set can be rebuilt from the buttons alone.
	 */
	static class PrerequisitesViewer extends Composite {
		
		private static final String HEADER_TEXT = E2InstallMessages.E2WelcomePage_ReqSoftware_Header;

		private ArrayList<Button> checkButtonsList; 
		private ListenerList selectionChangedListeners; 
		/**
		 * Snapshot of the checked prerequisites, replaced as a whole by refreshSelection; it is
		 * null until setElements has run.
		 */
		private IPrerequisite[] fSelected;
		
		/**
		 * Horizontal indent given to each check box's layout data.
		 */
		private int itemIndent;

		/**
		 * This call should be followed by a call to setElements
		 * @param parent
		 * @param indent
		 * @param style
		 */
		public PrerequisitesViewer(Composite parent, int indent, int style) {
			super(parent, style);
			checkButtonsList = new ArrayList<Button>();
			selectionChangedListeners = new ListenerList();
			
			// All layouts in this class are 1 cell wide so we'll normalize it
			// now.
			GridLayout gl = new GridLayout(1, false);
			gl.horizontalSpacing = 0;
			gl.verticalSpacing = 0;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			setLayout(gl);
			itemIndent = indent;
		}

		public void setElements(IPrerequisite[] prereqs) {
			IPrerequisite[] toInstall = PrerequisiteManager.getDefault().getToInstall();
			// Old buttons are disposed and dropped so that calling setElements again replaces the
			// list instead of adding to it.
			for (Button btn : checkButtonsList) {
				btn.dispose();
			}
			checkButtonsList.clear();

			for (IPrerequisite req : prereqs) {
				Button btn = new Button(this, SWT.CHECK);
				GridData data = new GridData();
				data.horizontalIndent = itemIndent;
				btn.setLayoutData(data);
				
				if (req.isOptional()) {
					btn.setText(NLS.bind(E2InstallMessages.E2WelcomePage_ReqSoftware_Recommended, req.getName()));
				} else {
					btn.setText(NLS.bind(E2InstallMessages.E2WelcomePage_ReqSoftware_Required, req.getName()));
					btn.setEnabled(false);
				}
				btn.setData(req);
				// A null to-install list means no choice has been made yet, so every box starts
				// checked; otherwise only listed items are checked, e.g. prereqs {A, B} with
				// toInstall {B} leaves A unchecked and B checked.
				btn.setSelection(toInstall == null || Arrays.asList(toInstall).contains(req));
				btn.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						refreshSelection();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				
				checkButtonsList.add(btn);
			}
			
			// The number of children changed, so both this composite and its parent are laid out
			// again.
			this.layout();
			getParent().layout();
			// Seeds fSelected from the starting check states, so getCheckedElements is correct
			// even if the user never clicks.
			refreshSelection();
		}
		
		final void refreshSelection() {
			ArrayList<IPrerequisite> checked = new ArrayList<IPrerequisite>();
			for (Button btn : checkButtonsList) {
				if (btn.getSelection()) {
					checked.add((IPrerequisite) btn.getData());
				}
			}
			
			// The array is copied out of the buttons, so it stays readable after the dialog closes
			// and its buttons are disposed.
			fSelected = checked.toArray(new IPrerequisite[0]);
		}
		
		/**
		 * Get the array of currently checked items.
		 * @return array of IPrerequisite
		 */
		public IPrerequisite[] getCheckedElements() {
			return fSelected;
		}
	}
	
	private PrerequisitesViewer valueEditor;
	private IPrerequisite[] fNotInstalled;
	private IPrerequisite[] fSelected;

	public PrerequisiteChangeDialog(Shell parentShell,
			IPrerequisite[] notInstalled) {
		super(parentShell);
		fNotInstalled = notInstalled;
		fSelected = notInstalled;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		getShell().setText(E2InstallMessages.PrerequisiteChangeDialog_Title);
		
		Label prompt = new Label(container, SWT.NONE);
		prompt.setText(E2InstallMessages.PrerequisiteChangeDialog_Prompt);
		
		valueEditor = new PrerequisitesViewer(container, 0, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		valueEditor.setLayoutData(data);
		// Offers exactly the prerequisites passed to the constructor.
		valueEditor.setElements(fNotInstalled);
		container.layout();
		return container;
	}

	/**
	 * Returns the viewer's cached array, so it is valid after open() has returned.
	 */
	protected IPrerequisite[] getSelected() {
		return valueEditor.getCheckedElements();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// The starting size is the shell's preferred size, so the dialog grows with the number of
		// check boxes.
		return super.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}
}
