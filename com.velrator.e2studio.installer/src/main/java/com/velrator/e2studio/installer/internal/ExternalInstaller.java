/*
 * Holds the command, arguments, exit-code lists and admin flag of one external installer and hands
 * them to AbstractExternalInstaller through its getters. The shorter constructors fill in an empty
 * soft-fail list and forceAdmin false.
 */
package com.velrator.e2studio.installer.internal;

public class ExternalInstaller extends AbstractExternalInstaller{

	private String command;
	private String []arguments;
	private int[] restartCodes;
	private int[] softFailCodes;
	private boolean forceAdmin;
	
	public ExternalInstaller( String name, String cmd, String[] arguments, int[] restartCodes, int[] softFailCodes, boolean forceAdmin) {
		// The false passed to the base class is the same for every instance of this class.
		super(name,false);
		this.command = cmd;
		this.arguments = arguments;
		this.restartCodes = restartCodes;
		this.softFailCodes = softFailCodes;
		this.forceAdmin = forceAdmin;
	}
	
	public ExternalInstaller( String name, String cmd, String[] arguments, int[] restartCodes, boolean forceAdmin) {
		// Soft-fail codes default to an empty array, not null, so callers can iterate them
		// directly.
		this(name, cmd, arguments, restartCodes, new int[0], forceAdmin);
	}
	
	public ExternalInstaller( String name, String cmd, String[] arguments, int[] restartCodes) {
		this(name, cmd, arguments, restartCodes, false);
	}
	
	@Override
	public String getCommand() {
		return this.command;
	}

	@Override
	public String[] getArguments() {
		return this.arguments;
	}

	@Override
	protected int[] getRestartCodes() {
		return this.restartCodes;
	}
	
	@Override
	public int[] getSoftFailCodes() {
		return this.softFailCodes;
	}
	
	@Override
	public boolean getForceAdmin() {
		return this.forceAdmin;
	}
}
