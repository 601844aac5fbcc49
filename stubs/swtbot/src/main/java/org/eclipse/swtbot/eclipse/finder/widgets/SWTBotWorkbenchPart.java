/* Part of the SWTBot stand-in (org.eclipse.swtbot.*): what its view and editor bots share, written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder.widgets;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/** A view or editor of the workbench, reached through its part reference. */
public abstract class SWTBotWorkbenchPart<T extends IWorkbenchPartReference> {

	protected final T partReference;

	protected final SWTWorkbenchBot bot;

	protected SWTBotWorkbenchPart(T partReference, SWTWorkbenchBot bot) {
		this.partReference = partReference;
		this.bot = bot;
	}

	public T getReference() {
		return partReference;
	}

	/** The title shown on the part's tab. */
	public String getTitle() {
		return UIThreadRunnable.syncExec(() -> partReference.getTitle());
	}

	public boolean isActive() {
		return UIThreadRunnable.syncExec(() -> partReference.getPage().getActivePartReference() == partReference);
	}

	/** Brings the part to the front and activates it, creating it if needed. */
	public void show() {
		UIThreadRunnable.syncExec(() -> {
			partReference.getPage().activate(part());
		});
	}

	/** The composite that holds the part's controls. */
	public Widget getWidget() {
		return UIThreadRunnable.syncExec(() -> {
			MPart model = part().getSite().getService(MPart.class);
			if (model == null || !(model.getWidget() instanceof Widget)) {
				throw new WidgetNotFoundException("The part " + partReference.getId() + " has no widget"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return (Widget) model.getWidget();
		});
	}

	private IWorkbenchPart part() {
		IWorkbenchPart part = partReference.getPart(true);
		if (part == null) {
			throw new WidgetNotFoundException("The part " + partReference.getId() + " could not be created"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return part;
	}
}
