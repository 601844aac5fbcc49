package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A part of an install page that checks one install requirement.
 */
public interface IInstallPageContribution
{
	/**
	 * Creates the contribution's controls.
	 */
	Control createContents(Composite parent);

	/**
	 * Checks the requirement; called outside the UI thread.
	 * 
	 * @return an OK status if the install can go on
	 */
	IStatus runInstallValidation();

	/**
	 * Checks the requirement with progress reporting.
	 */
	default IStatus runInstallValidation(IProgressMonitor monitor)
	{
		// The default ignores the monitor. Callers such as E2WelcomePage use this overload, so
		// checks that report progress override it.
		return runInstallValidation();
	}

	/**
	 * Shows that the requirement is being checked.
	 */
	void setPending();

	/**
	 * Saves what the contribution sets to the install data.
	 */
	default void saveInstallData(IInstallData data) throws CoreException
	{
	}
}
