/*
 * One prerequisite's name, installed and optional state, deselection message, and the external
 * installer that installs it.
 */
package com.velrator.e2studio.installer.internal;

public interface IPrerequisite
{
    public String getName();
    public boolean isInstalled();
    public boolean isOptional();
    public String getDeselectedMessage();
    public boolean providesDotNet();

	public IExternalInstaller getInstaller();


}
