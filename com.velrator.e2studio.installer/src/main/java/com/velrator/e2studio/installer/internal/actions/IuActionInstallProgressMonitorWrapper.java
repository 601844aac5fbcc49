/*
 * Wraps a progress monitor so that task names are formatted through a MessageFormat pattern and
 * echoed to the installer log. beginTask and setTaskName insert the name as argument {0} of the
 * pattern, while subTask forwards it unchanged. beginTask logs the bare name, and the other two
 * log it after the "P2: " prefix.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.internal.installer.Log;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

public class IuActionInstallProgressMonitorWrapper extends ProgressMonitorWrapper 
{

  private static final String LOG_PREFIX = "P2: ";

  private IProgressMonitor delegateProgressMonitor;
	private String fTaskNamePrefix;

	public IuActionInstallProgressMonitorWrapper(String taskNamePrefix, IProgressMonitor delegateProgressMonitor) 
	{
		super(delegateProgressMonitor);
		
		this.delegateProgressMonitor = delegateProgressMonitor;
		fTaskNamePrefix = taskNamePrefix;
	}

	protected IProgressMonitor getProgressMonitor() 
	{		
		return delegateProgressMonitor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.ProgressMonitorWrapper#beginTask(java.lang.String, int)
	 */
	@Override
	public void beginTask(String name, int totalWork) 
	{
		// The name fills {0} of the pattern, e.g. "Installing {0}" with "tools" displays
		// "Installing tools"; quotes and braces in the pattern follow MessageFormat rules.
		super.beginTask(MessageFormat.format(fTaskNamePrefix, name), totalWork);

    // log to installer output
    Log.getDefault().log(name);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.ProgressMonitorWrapper#setTaskName(java.lang.String)
	 */
	@Override
	public void setTaskName(String name) 
	{
		super.setTaskName(MessageFormat.format(fTaskNamePrefix, name));

    // log to installer output
    Log.getDefault().log(LOG_PREFIX + name);
	}
	
  @Override
  public void subTask(String name)
  {
    super.subTask(name);

    Log.getDefault().log(LOG_PREFIX + name);
  }

}
