/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotText), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.Text;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A text field. */
public class SWTBotText extends AbstractSWTBotControl<Text> {

	public SWTBotText(Text w) throws WidgetNotFoundException {
		super(w);
	}

	/** Replaces the text; the field sends its Verify and Modify events as for typed text. */
	public SWTBotText setText(String text) {
		// Sets even a disabled field; SWTBot waits until it is enabled.
		syncExec(() -> {
			widget.setText(text);
		});
		return this;
	}
}
