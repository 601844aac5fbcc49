/*
 * Stand-in for the vendor IDE's UI (e2 studio): the project natures of RA (DDSC) and Synergy projects.
 * They mark a project only; configuring them adds nothing.
 */
package e2studio.standin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class ProjectNature implements IProjectNature {

	public static final String DDSC = "com.velrator.cdt.ddsc.contentgen.ddscNature"; //$NON-NLS-1$
	public static final String SYNERGY = "com.velrator.cdt.synergy.contentgen.synergyNature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() {
		// nothing to add to the project
	}

	@Override
	public void deconfigure() {
		// nothing to remove from the project
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
