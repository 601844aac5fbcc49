/*
 * Runs demo steps in a background Eclipse job and provides the visual helpers that steps call.
 * runDemo first sets SWTBot's keyboard layout and may block on a start dialog, which is controlled
 * by a stored preference. It then applies each step with a pause around it. A DemoException or
 * WidgetNotFoundException aborts the run with a logged error and a dialog. The blink helpers
 * toggle a visual state on a fixed pause so that users can follow what the bot touches. The locale
 * helpers gate whether AbstractDemo.run starts at all.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.matchers.WidgetOfType;
import org.eclipse.swtbot.swt.finder.results.VoidResult;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTable;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;

public class DemoHandler {

	/**
	 * Pause after each blink toggle; ten toggles take about 900 ms.
	 */
	private static final int HIGHLIGHT_DELAY_MILLISEC = 90;
	/**
	 * Holds only English's language code, which is compared with the language part of the default
	 * locale, so any English country variant passes.
	 */
	private static final List<String> SUPPORTED_LANGUAGE = Arrays.asList(Locale.ENGLISH.getLanguage());

	private DemoHandler() {}

	/**
	 * Modal notice with only an OK button. Its checkbox writes the preference and saves it as soon
	 * as it is toggled.
	 */
	private static class DemonstrationStartDialog extends Dialog {

		public DemonstrationStartDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("About to start");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);

			Composite container = new Composite(area, SWT.NONE);
			container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			GridLayout layout = new GridLayout(1, false);
			container.setLayout(layout);

			Label label = new Label(container, SWT.NONE);
			label.setText("Click OK to start the demonstration.\n\nMoving or clicking mouse may make the demonstration out of focus and fail.\n\n\n");
			label.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));

			Button button = new Button(container, SWT.CHECK);
			button.setText("Don't show this message again.");
			button.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
			// Stores the inverse of the checkbox: ticking it saves false, which makes runDemo skip
			// the dialog on later runs. Because the value is saved immediately, it persists
			// however the dialog is closed.
			button.addListener(SWT.Selection, event -> {
				SmartDemoPluginUtils.getPreferenceStore().setValue(SmartDemoPreferencePage.SMART_DEMO_START_DIALOG,
						!((Button) event.widget).getSelection());
				try {
					((IPersistentPreferenceStore) SmartDemoPluginUtils.getPreferenceStore()).save();
				} catch (IOException e) {
					SmartDemoPluginUtils.logException("Unable to save the Smart Demo preferences", e);
				}
			});

			return area;
		}
	}

	/**
	 * Returns as soon as the job is scheduled. The steps run later on a worker thread, and delay
	 * is the pause in milliseconds around each step.
	 */
	public static void runDemo(final List<IDemoStep> demoSteps, final int delay) {
		final Job job = new Job("SmartDemo") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				validateKeyboard();

				// Registers the default before reading it, so a fresh workspace reads true and
				// shows the dialog.
				if (!SmartDemoPluginUtils.getPreferenceStore().contains(SmartDemoPreferencePage.SMART_DEMO_START_DIALOG)) {
					SmartDemoPluginUtils.getPreferenceStore().setDefault(SmartDemoPreferencePage.SMART_DEMO_START_DIALOG, SmartDemoPreferencePage.DEFAULT_SHOW_SMARTDEMO_DIALOG_VALUE);
				}
				boolean showDialog = SmartDemoPluginUtils.getPreferenceStore().getBoolean(SmartDemoPreferencePage.SMART_DEMO_START_DIALOG);
				if (showDialog) {
					// syncExec blocks the job until the dialog closes, so no bot action starts
					// while it is open.
					Display.getDefault().syncExec(() -> {
						new DemonstrationStartDialog(Display.getDefault().getActiveShell()).open();
					});
				}

				final SWTWorkbenchBot bot = new SWTWorkbenchBot();
				// The job sleeps once before the first step and once after every step; with a
				// delay of 100 and three steps that adds 400 ms.
				bot.sleep(delay);
				try {
					for (final IDemoStep demoData : demoSteps) {
						demoData.apply(bot);
						bot.sleep(delay);
					}
				} catch (final DemoException | WidgetNotFoundException e) {
					SmartDemoPluginUtils.logException("Error while running demo", e);
					Display.getDefault().asyncExec(() -> {
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								"Unable to continue Smart Demo automation", e.getMessage());
					});
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Sets SWTBot's static keyboard layout, which affects every bot in this JVM, so that typed
	 * keys map to the US layout.
	 */
	private static void validateKeyboard() {
		if ("macosx".equals(Platform.getOS())) {
			SWTBotPreferences.KEYBOARD_LAYOUT = "MAC_EN_US";
		} else {
			SWTBotPreferences.KEYBOARD_LAYOUT = "EN_US";
		}
	}

	/**
	 * Inverts each RGB channel ten times. For example, a background of (240,240,240) becomes
	 * (15,15,15) and then (240,240,240) again, so the even count ends on the starting values.
	 */
	public static void highlightControl(final Control control, final SWTBot bot) {
		for (int i = 0; i < 10; i++) {
			Display.getDefault().syncExec(() -> {
				Color background = control.getBackground();
				control.setBackground(
						new Color(Display.getDefault(), 255 - background.getRed(), 255 - background.getGreen(), 255 - background.getBlue()));
			});
			bot.sleep(DemoHandler.HIGHLIGHT_DELAY_MILLISEC);
		}
	}

	public static void selectTreeItem(SWTBotTree tree, SWTBotTreeItem[] items, SWTWorkbenchBot bot) {
		for (int i = 0; i < 10; i++) {
			// Selects on even passes and clears on odd passes; the tenth pass (i = 9) clears, so
			// the tree ends with nothing selected.
			if ((i % 2) == 0) {
				tree.select(items);
			} else {
				tree.unselect();
			}
			bot.sleep(DemoHandler.HIGHLIGHT_DELAY_MILLISEC);
		}
	}

	public static void selectTableItem(SWTBotTable table, int[] indices, SWTWorkbenchBot bot) {
		for (int i = 0; i < 10; i++) {
			// Same blink as for trees: the last pass clears, so the table ends with no selection.
			if ((i % 2) == 0) {
				table.select(indices);
			} else {
				table.unselect();
			}
			bot.sleep(DemoHandler.HIGHLIGHT_DELAY_MILLISEC);
		}
	}

	public static SWTBotTree getInViewRootTree(SWTWorkbenchBot bot, SWTBotView view) throws DemoException {
		// Takes the first Tree under the view's widget. SWTBot waits up to its timeout and throws
		// WidgetNotFoundException if none appears.
		Tree tree = bot.widget(WidgetOfType.widgetOfType(Tree.class), view.getWidget());
		return new SWTBotTree(tree);
	}

	public static void highlightControlWithText(final SWTWorkbenchBot bot, final Control control, final Rectangle rectangle, final @Nullable String text, int delayInMilliSed) {
		final TextPaintListener listener = new TextPaintListener(rectangle, text);
		// Three show/hide cycles, each shown for delayInMilliSed and hidden for the same time, so
		// the whole call lasts six times the delay.
		for (int i = 0; i < 3; i++) {
			// Listener changes and redraw must run on the UI thread. redraw forces a repaint so
			// the box appears or disappears at once.
			UIThreadRunnable.syncExec((VoidResult) () -> {
				control.addPaintListener(listener);
				control.redraw();
			});
			bot.sleep(delayInMilliSed);
			UIThreadRunnable.syncExec((VoidResult) () -> {
				control.removePaintListener(listener);
				control.redraw();
			});
			bot.sleep(delayInMilliSed);
		}
	}

	/**
	 * Paints a dark red rounded box at the rectangle's origin, with optional white text inside it.
	 */
	private static class TextPaintListener implements PaintListener {

		private String text;
		private Rectangle rect;

		public TextPaintListener(final Rectangle rect, final @Nullable String text) {
			this.rect = rect;
			this.text = text;
		}

		@Override
		public void paintControl(PaintEvent e) {
			e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			e.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));

			// Each side grows to the text size plus 4 px when the text is larger. For a 50x10 rect
			// and 80x15 text the box is 84x19; for 30x15 text it is 50x19.
			Point point = new Point(rect.width, rect.height);
			if (text != null) {
				Point textPoint = e.gc.textExtent(text);
				point = new Point((textPoint.x > point.x) ? (textPoint.x + 4) : point.x,
						(textPoint.y > point.y) ? (textPoint.y + 4) : point.y);
			}

			e.gc.setLineWidth(3);
			e.gc.fillRoundRectangle(rect.x, rect.y, point.x, point.y, 4, 4);

			if (text != null) {
				// The 2 px inset centres the text within the 4 px of padding added above.
				e.gc.drawText(text, rect.x + 2, rect.y + 2);
			}
		}
	}

	/**
	 * Returns a step that sleeps for the given time and then applies any children added to it. Its
	 * validate accepts everything.
	 */
	public static IDemoStep addDelay(int delayInMilliSed) {
		return new AbstractDemo() {
			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				bot.sleep(delayInMilliSed);
				super.apply(bot);
			}

			@Override
			public void validate(SWTBot bot) throws DemoException {}
		};
	}

	public static boolean isCurrentLocaleSupported() {
		return SUPPORTED_LANGUAGE.contains(Locale.getDefault().getLanguage());
	}

	public static String getFormatedSupportedLocale() {
		StringBuilder result = new StringBuilder();
		for (String lo : SUPPORTED_LANGUAGE) {
			result.append(lo);
			result.append(", ");
		}
		// Every entry is followed by ", ", and the regex strips only the final one at the end of
		// the string; with the single English entry the result is just that code.
		return result.toString().replaceAll(", $", "");
	}
}
