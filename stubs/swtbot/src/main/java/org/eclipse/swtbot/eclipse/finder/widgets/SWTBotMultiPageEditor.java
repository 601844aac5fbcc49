/* Stands in for SWTBot (org.eclipse.swtbot.eclipse.finder.widgets.SWTBotMultiPageEditor), written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.swt.finder.matchers.AllOf;
import org.eclipse.swtbot.swt.finder.matchers.WidgetOfType;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotCTabItem;
import org.eclipse.ui.IEditorReference;

/** A multi-page editor ({@code MultiPageEditorPart}): its pages are the tabs of a {@code CTabFolder}. */
public class SWTBotMultiPageEditor extends SWTBotEditor {

	public SWTBotMultiPageEditor(IEditorReference editorReference, SWTWorkbenchBot bot) {
		super(editorReference, bot);
	}

	/** Activates the page whose tab shows {@code pageText}, as a click on the tab would. */
	public void activatePage(String pageText) {
		CTabItem tab = bot.widget(AllOf.allOf(WidgetOfType.widgetOfType(CTabItem.class), WithText.withText(pageText)), getWidget());
		new SWTBotCTabItem(tab).activate();
	}
}
