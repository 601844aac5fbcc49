/*
 * Stand-in for the vendor IDE's UI (e2 studio): the "Renesas GDB Hardware Debugging" launch. No debug probe
 * or GDB server is driven: launching logs what would be debugged, and the launch shows in the Debug view.
 */
package e2studio.standin.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

@SuppressWarnings("nls")
public class HardwareDebugDelegate implements ILaunchConfigurationDelegate {

	public static final String TYPE_ID = "e2studio.standin.hardwareDebug";
	static final String PROJECT = "e2studio.standin.project";
	static final String PROGRAM = "e2studio.standin.program";
	static final String HARDWARE = "e2studio.standin.hardware";
	static final String BOARD = "e2studio.standin.board";
	static final String DEVICE = "e2studio.standin.device";

	/** Creates "<project> Debug", shared in the project, as the project wizard does. */
	public static void createConfiguration(IProject project, String board, String device) throws CoreException {
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(TYPE_ID).newInstance(project, project.getName() + " Debug");
		configuration.setAttribute(PROJECT, project.getName());
		configuration.setAttribute(PROGRAM, "Debug/" + project.getName() + ".elf");
		configuration.setAttribute(HARDWARE, HardwareDebugTabGroup.HARDWARE_CHOICES[0]);
		configuration.setAttribute(BOARD, board);
		configuration.setAttribute(DEVICE, device);
		configuration.doSave();
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		Platform.getLog(getClass()).info(configuration.getName() + ": " + mode + " of "
				+ configuration.getAttribute(PROGRAM, "") + " on " + configuration.getAttribute(DEVICE, "") + " with "
				+ configuration.getAttribute(HARDWARE, "") + " (stand-in: no target is connected)");
	}
}
