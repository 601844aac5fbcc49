/*
 * Shows a vertically scrolling column of option controls (one InstallPlanControl by default) and
 * validates them in a background job each time the page is shown. The job marks every control
 * pending, runs each control's validation under a shared progress monitor, then resizes the scroll
 * area and enables page completion only if the combined status is OK. The job reads the composite
 * and scrolled composite that createContents stores, so the page's contents must be created before
 * it is shown. isSupported decides from the install mode and install type configuration whether
 * the page takes part in the wizard.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Installer install summary page implementation.
 */
public class E2SummaryPage extends InstallWizardPage {
	
	private class InstallValidationJob extends Job
	{
		/**
		 * A scheduling rule that conflicts with and contains only itself, so jobs holding this
		 * same instance never run at the same time.
		 */
		private class Mutex implements ISchedulingRule {
			public boolean isConflicting(ISchedulingRule rule) {
				if (rule == this)
					return true;
				
				return false;
			}

			public boolean contains(ISchedulingRule rule) {
				if (rule == this)
					return true;
				
				return false;
			}
		};
		
		private Mutex fMutex;
		
		public InstallValidationJob() {
			super("Install Validation"); //$NON-NLS-1$
			
			setPriority(Job.INTERACTIVE);
			// System jobs are normally kept out of the workbench progress views, so validation
			// runs without a visible progress entry.
			setSystem(true);
			fMutex = new Mutex();
			setRule(fMutex);
		}
		
		/**
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			// Blocks until the page is marked incomplete before validation starts; the pending
			// markers below are only queued with asyncExec.
			getShell().getDisplay().syncExec(new Runnable(){
				public void run() {
					setPageComplete(false);
				}});
			
			doUiUpdate(new Runnable() {
				public void run() {
					Iterator<InstallerListOptionControl> it = optionControls.iterator();
					while (it.hasNext()) {
						it.next().setPending();
					}
				}
			});
				
			// Collect the validation status of each option.
			MultiStatus status = new MultiStatus("none", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

			// One tick per control, handed to each validation through newChild(1).
			SubMonitor mon = SubMonitor.convert(monitor, optionControls.size());
			
			Iterator<InstallerListOptionControl> it = optionControls.iterator();
			while (it.hasNext()) {
				
				// On cancel the remaining controls are skipped and the final UI update is not run,
				// so the page stays incomplete.
				if (mon.isCanceled()) {
					break;
				}
				
				InstallerListOptionControl control = it.next();
				IStatus optionStatus = control.runInstallValidation(mon.newChild(1));
				status.add(optionStatus);
			}
			
			mon.done();

			if (!monitor.isCanceled()) {
				Display display = getShell().getDisplay();
				display.syncExec(new Runnable(){
					public void run() {
						// Validation may change the controls' contents, so the preferred height is
						// recomputed while the current minimum width is kept.
						Point minSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						minSize.x = sc.getMinWidth();
						sc.setMinSize(minSize);

						// isOK holds only when every child status is OK; a single WARNING child
						// from any control leaves the page incomplete, while an empty MultiStatus
						// counts as OK.
						setPageComplete(status.isOK());
					}});
			}

			// The validation outcome is reported through page completion, not through the job's
			// result.
			return Status.OK_STATUS;
		}
	};
	
	/**
	 * One job instance is created with the page and rescheduled on every show.
	 */
	private Job installValidationJob = new InstallValidationJob();
	
	private Composite area;
	private List<InstallerListOptionControl> optionControls;
	private Shell fShell;
	private Composite composite;
	private ScrolledComposite sc;

	/**
	 * Constructor
	 * 
	 * @param pageName the page name
	 * 
	 * @param titleMessage the message to display at the top of the page in
	 * 		  addition to the title.
	 */
	public E2SummaryPage(String pageName, String titleMessage) {
		super(pageName, titleMessage);
		
		// Stays incomplete until the validation job reports success.
		setPageComplete(false);
		
		this.optionControls = new ArrayList<InstallerListOptionControl>();
		optionControls.add(new InstallPlanControl());
	}
	
	public Control createContents(Composite parent) {
		fShell = parent.getShell();

		// Create a vertically scrolling container for the option controls
        sc = new ScrolledComposite (parent, SWT.V_SCROLL);
        sc.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true, 1, 1));
 
        // Create the intermediate composite to fit the controls
        composite = new Composite (sc, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        Iterator<InstallerListOptionControl> it = optionControls.iterator();
        while (it.hasNext()) {
            InstallerListOptionControl control = it.next();
            Control comp = control.createContents(composite);
            // fill the available width of the row
            comp.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, false, 1, 1));
            // Called after the layout data is set, so each control can size itself for the
            // full-width row.
            control.updateHeightHints();
        }
 
        // Set the composite as the control for the ScrolledComposite
        sc.setContent(composite);
 
        // Set the minimum size
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // The minimum size makes a vertical scrollbar appear when the page is shorter than the
        // controls' preferred height.
        sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
 
        return sc;
	}
	
	protected void doUiUpdate(Runnable runnable) {
		// Before createContents has run there is no shell, and the runnable is silently dropped.
		if (fShell != null)
			fShell.getDisplay().asyncExec(runnable);
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			// Reset on every show so an earlier result cannot enable Next while validation runs
			// again.
			setPageComplete(false);
			// schedule the validation job which will enable page completion when done
			installValidationJob.schedule();
		}
	}
	
	/**
	 * Supported only for new installations that are not patch or mirror
	 * installations, and where the install type allows customisation.
	 */
	public boolean isSupported() {
		IInstallMode installMode =	
			Installer.getDefault().getInstallManager().getInstallMode();
		
		IE2InstallTypeConfig typeConfig =
			E2InstallManager.getInstance().getTypeConfig();
		
		// With no install type configuration, customisation counts as allowed.
		boolean allowCustomInstall =
			((typeConfig != null) ? typeConfig.getType().isAllowBasicCustomisation() : true);
		
		if (installMode.isInstall() &&
			!installMode.isPatch() &&
			!installMode.isMirror() && allowCustomInstall)
			return true;
		
		return false;
	}
}
