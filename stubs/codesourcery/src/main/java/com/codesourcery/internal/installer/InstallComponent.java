// Stand-in for the CodeSourcery installer framework (install component of com.codesourcery.installer.IInstallComponent), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.util.List;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

import com.codesourcery.installer.IInstallComponent;

/** An installable unit of the install repositories with its install choice. */
public class InstallComponent implements IInstallComponent {
	private final IInstallableUnit unit;
	private final boolean optional;
	private volatile boolean install;
	private IInstallComponent[] members;

	public InstallComponent(IInstallableUnit unit, boolean optional, boolean install) {
		this.unit = unit;
		this.optional = optional;
		this.install = install;
	}

	public String getId() {
		return unit.getId();
	}

	@Override
	public String getName() {
		return unit.getProperty(IInstallableUnit.PROP_NAME, null) != null ? unit.getProperty(IInstallableUnit.PROP_NAME, null) : unit.getId();
	}

	public IInstallableUnit getInstallUnit() {
		return unit;
	}

	@Override
	public boolean isOptional() {
		return optional;
	}

	@Override
	public boolean getInstall() {
		return install;
	}

	@Override
	public void setInstall(boolean install) {
		if (!optional || this.install == install)
			return;
		this.install = install;
		RepositoryManager.getDefault().fireComponentChanged(this);
	}

	@Override
	public boolean hasMembers() {
		return getMembers().length > 0;
	}

	/** @return the components of the groups this group requires */
	@Override
	public synchronized IInstallComponent[] getMembers() {
		if (members == null) {
			List<IInstallComponent> found = RepositoryManager.getDefault().getMemberComponents(unit, optional);
			members = found.toArray(new IInstallComponent[0]);
		}
		return members;
	}

	@Override
	public String toString() {
		return unit.toString();
	}
}
