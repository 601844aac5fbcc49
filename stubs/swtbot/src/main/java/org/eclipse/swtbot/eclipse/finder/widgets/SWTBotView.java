/* Stands in for SWTBot (org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView), written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder.widgets;

import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.ui.IViewReference;

/** A view of the workbench. */
public class SWTBotView extends SWTBotWorkbenchPart<IViewReference> {

	public SWTBotView(IViewReference partReference, SWTWorkbenchBot bot) {
		super(partReference, bot);
	}
}
