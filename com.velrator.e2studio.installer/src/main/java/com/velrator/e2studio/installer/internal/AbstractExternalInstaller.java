/*
 * Builds the process that runs an external installer and maps its exit code to an install status.
 * Subclasses supply the restart codes. Status mapping and process building also read the soft-fail
 * codes, command and arguments.
 */
package com.velrator.e2studio.installer.internal;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExternalInstaller implements IExternalInstaller
{
	private String name;
	private boolean installAtEnd;

	public AbstractExternalInstaller(String name, boolean installAtEnd)
	{
		this.name = name;
		this.installAtEnd = installAtEnd;
	}

	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public boolean getInstallAtEnd()
	{
		return installAtEnd;
	}

	protected abstract int[] getRestartCodes();

	@Override
	public InstallStatus getStatusFromReturnCode(int returnCode)
	{
		// Zero returns before any list is read. A code in both lists gives RequiresRestart, and an
		// unlisted nonzero code such as 3 gives Error.
		if (returnCode == 0)
		{
			return InstallStatus.Sucess;
		}
		
		for (int code : getRestartCodes())
		{
			if (code == returnCode)
			{
				return InstallStatus.RequiresRestart;
			}
		}
		
		for (int code : getSoftFailCodes())
		{
			if (code == returnCode)
			{
				return InstallStatus.Warning;
			}
		}
		
		return InstallStatus.Error;
	}

	@Override
	public ProcessBuilder createProcessBuilder()
	{
		ProcessBuilder builder = new ProcessBuilder();
		List<String> commands = new ArrayList<String>();
		commands.add(getCommand());
		for (String arg : getArguments())
		{
			commands.add(arg);
		}
		
		builder.command(commands);
		return builder;
	}
}
