/* Stands in for SWTBot (org.eclipse.swtbot.eclipse.finder.widgets.SWTBotEditor), written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder.widgets;

import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.ui.IEditorReference;

/** An editor of the workbench. */
public class SWTBotEditor extends SWTBotWorkbenchPart<IEditorReference> {

	public SWTBotEditor(IEditorReference editorReference, SWTWorkbenchBot bot) {
		super(editorReference, bot);
	}
}
