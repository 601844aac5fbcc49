package com.velrator.e2studio.smartdemo.example;

import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.ease.MenuViewsModule;
import com.velrator.e2studio.common.ui.smartdemo.ease.ScriptHelper;
import com.velrator.e2studio.common.ui.smartdemo.ease.ddsc.DDSCDemoModule;
import com.velrator.e2studio.common.ui.smartdemo.ease.project.ProjectModule;
import com.velrator.e2studio.common.ui.smartdemo.ease.ra.RADemoModule;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;
import com.velrator.e2studio.synergy.smartdemo.ConfigurationEditorHandler;
import com.velrator.e2studio.synergy.smartdemo.SynergyProjectDemoHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Plays the part of a Smart Demo script (EASE, which runs the scripts, is not in this IDE). Once the workbench has
 * started it runs the demos named by the system property {@code smartdemo.example} (comma-separated, in order): each
 * creates the module objects, calls their methods and runs the returned step, as a script does, and the example
 * prints how the "SmartDemo" job ended and what the demo left on screen. It answers for the user too: the start
 * dialog (ticks "Don't show this message again."), the notifications and the dialogs a demo leaves open. A demo that
 * needs another one first (e.g. the project) runs it when its result is missing, so each can be named alone. With
 * {@code -Dsmartdemo.example.exit=true} the workbench closes after the last demo.
 */
@SuppressWarnings("nls")
public class SmartDemoExample implements IStartup {

	private static final String PROJECT = "blinky";
	private static final String SYNERGY_PROJECT = "synergy_blinky";
	private static final String STACK = "UART (r_sci_uart)";
	private static final String NEXT = "Next >";
	/**
	 * Milliseconds handed to every step: 500 unless -Dsmartdemo.example.delay is set.
	 */
	private static final int DELAY = Integer.getInteger("smartdemo.example.delay", 500);

	/** The demo each needs before it: run first unless it ran (or, for "project", the project exists). */
	private static final Map<String, String> NEEDS = Map.ofEntries(Map.entry("openFile", "project"),
			Map.entry("editor", "project"), Map.entry("thread", "editor"), Map.entry("newThread", "editor"),
			Map.entry("newStack", "editor"), Map.entry("stack", "newStack"), Map.entry("textProp", "newThread"),
			Map.entry("comboProp", "newThread"), Map.entry("generate", "editor"), Map.entry("debug", "project"),
			Map.entry("debugTab", "project"), Map.entry("menuDebugTab", "project"));

	private final DDSCDemoModule ddsc = new DDSCDemoModule();
	private final RADemoModule ra = new RADemoModule();
	private final MenuViewsModule menus = new MenuViewsModule();
	private final ProjectModule projects = new ProjectModule();

	/**
	 * Demos run so far; only the demo thread reads or writes it.
	 */
	private final Set<String> ran = new HashSet<>();
	/**
	 * Results of ended SmartDemo jobs, added by the job listener and taken by awaitJob.
	 */
	private final BlockingQueue<IStatus> ended = new LinkedBlockingQueue<>();

	@Override
	public void earlyStartup() {
		String demos = System.getProperty("smartdemo.example", "");
		if (demos.isBlank()) {
			return;
		}
		// Registered before any demo runs so no job end is missed; jobs are told apart by name
		// only.
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if ("SmartDemo".equals(event.getJob().getName())) {
					ended.add(event.getResult());
				}
			}
		});
		// On an X server with no window manager (Xvfb) no shell is active after a dialog closes: give the focus back
		// to the dialog's parent or the workbench window, as a window manager does (not for tool tips: a menu may be open)
		Display display = Display.getDefault();
		// earlyStartup runs off the UI thread, and a display filter must be added on it.
		display.asyncExec(() -> display.addFilter(SWT.Dispose, event -> {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			// Only shells with a title bar count, and windows[0] needs at least one workbench
			// window.
			if (event.widget instanceof Shell shell && (shell.getStyle() & SWT.TITLE) != 0 && windows.length > 0) {
				Shell next = shell.getParent() instanceof Shell parent ? parent : windows[0].getShell();
				// Deferred until the dispose is over; acts only when no shell became active
				// meanwhile.
				display.asyncExec(() -> {
					if (next != null && !next.isDisposed() && display.getActiveShell() == null) {
						next.forceActive();
					}
				});
			}
		}));
		// its own thread: the other start-up code (the notifications) runs after this method returns
		new Thread(() -> {
			// the start-up notifications show first; unless the first demo answers them, the user closes them (a menu
			// walked by keys fails while they are up, on an X server with no window manager)
			try {
				// Waits up to 25 × 200 ms = 5 s for the popups to appear, then 1 s more.
				for (int i = 0; i < 25 && shells("Notifications").isEmpty(); i++) {
					Thread.sleep(200);
				}
				Thread.sleep(1000);
				// The "notifications" demo needs the popups still open.
				if (!demos.startsWith("notifications")) {
					for (Shell popup : shells("Notifications")) {
						ui(() -> {
							popup.close();
							return null;
						});
					}
				}
			} catch (InterruptedException e) {
				// Interrupted while waiting: no demo runs.
				return;
			}
			// Demos run one after another on this thread, in the order named, with spaces around
			// names dropped.
			for (String demo : demos.split(",")) {
				run(demo.trim());
			}
			if (Boolean.getBoolean("smartdemo.example.exit")) {
				// The workbench must be closed on the UI thread; asyncExec keeps this thread from
				// waiting for it.
				Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
			}
		}, "Smart Demo example").start();
	}

	private void run(String name) {
		String need = NEEDS.get(name);
		// The need runs first, recursively: "stack" runs "newStack", which runs "editor", which
		// runs "project".
		if (need != null && !ran.contains(need)
				&& !("project".equals(need) && ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).exists())) {
			run(need);
		}
		// Marked before running, so a demo that failed is not run again as another's need.
		ran.add(name);
		try {
			IDemoStep step = demo(name);
			if (step != null) {
				// the IDE window is the active one when a script starts a demo, and the mouse rests on its status line, out
				// of the way of menus (a sub-menu popping up under it would take the keys that walk a menu)
				ui(() -> {
					Shell window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
					window.forceActive();
					Event move = new Event();
					move.type = SWT.MouseMove;
					// 5 px from the left edge and 5 px above the bottom of the client area. With a
					// client area 800 px high that is window point (5, 795), turned into display
					// coordinates.
					move.x = window.toDisplay(5, 0).x;
					move.y = window.toDisplay(0, window.getClientArea().height - 5).y;
					// The result of post is returned only because ui needs a value.
					return Display.getDefault().post(move);
				});
				step.run();
				// Null when the job did not end within 120 s.
				IStatus status = awaitJob();
				if ("license".equals(name)) {
					// That demo leaves the window system's file dialog open.
					cancelFileDialog();
				}
				Thread.sleep(500);
				// Any status that is not OK is printed as CANCEL.
				print("SmartDemo job ended: " + (status == null ? "TIMEOUT" : status.isOK() ? "OK" : "CANCEL") + " " + name
						+ "; editor: " + editor());
				report();
			}
		} catch (RuntimeException | InterruptedException e) {
			print("Demo " + name + " failed: " + e);
		}
	}

	/** What a script does for each demo: the module calls; null when the demo runs no step. */
	private IDemoStep demo(String name) throws InterruptedException {
		return switch (name) {
		case "project" -> ra.createCProjectName("EK-RA6M3", "Bare Metal - Blinky", PROJECT, DELAY);
		case "demoProject" -> ra.createCProject("EK-RA4M1", "Bare Metal - Minimal", DELAY);
		case "openFile" -> projects.openFileInProject("configuration.xml", PROJECT, DELAY);
		case "editor" -> ddsc.openConfigurationEditor(PROJECT, "Threads", DELAY);
		case "thread" -> ddsc.selectThreadByIndex(0, DELAY);
		case "newThread" -> ddsc.createNewThread("Blinky Thread", DELAY);
		case "newStack" -> ddsc.createNewThreadStack(0, STACK, DELAY); // its step takes the first thread
		case "stack" -> ddsc.selectThreadStack(STACK, DELAY);
		case "textProp" -> ddsc.setConfigurationTextPropValue("Symbol", "blinky_thread", DELAY);
		case "comboProp" -> ddsc.setConfigurationComboPropValue("Memory Allocation", 1, DELAY);
		case "generate" -> ddsc.runProjectContent(DELAY);
		case "license" -> ddsc.openLicensePreference(DELAY).add(ddsc.loadEvalLicenseFileDialog(DELAY));
		case "preferences" -> menus.openMenuItem("Window", 'W', "Preferences", 0, DELAY)
				.add(MenuHandler.typeText(0, "Smart Demo", DELAY)).add(MenuHandler.selectTreeItem("Smart Demo", DELAY));
		case "debug" -> ddsc.openDebugConfiguration(PROJECT + ".*", true, DELAY);
		case "debugTab" -> ddsc.openDebugConfigurationTab(PROJECT + ".*", "Debugger", true, DELAY);
		case "menuDebugTab" -> menus.openDebugConfigurationTab(PROJECT + ".*", "Renesas GDB Hardware Debugging", "Main",
				false, DELAY);
		case "synergy" -> ra.openCProject(DELAY).add(SynergyProjectDemoHandler.selectAndHighLightProjectType(1, DELAY))
				.add(MenuHandler.highlightClick(NEXT)).add(SynergyProjectDemoHandler.selectPgWizard(DELAY))
				.add(MenuHandler.typeText(0, SYNERGY_PROJECT, DELAY)).add(MenuHandler.highlightClick(NEXT))
				.add(MenuHandler.highlightClick(NEXT)).add(MenuHandler.highlightClick(NEXT))
				.add(MenuHandler.highlightClick("Finish")).add(MenuHandler.delay(1000))
				.add(projects.openFileInProject("configuration.xml", SYNERGY_PROJECT, DELAY))
				.add(ConfigurationEditorHandler.clickGenerateProjectContent(DELAY));
		// A project that does not exist, to show how a demo fails.
		case "error" -> projects.openFileInProject("configuration.xml", "missing_project", DELAY);
		case "scriptEngine" -> {
			print("ScriptHelper.createScriptEngine: " + ScriptHelper.createScriptEngine());
			yield null;
		}
		case "notifications" -> {
			answerNotifications();
			yield null;
		}
		// Caught by run, which prints it and goes on.
		default -> throw new IllegalArgumentException("unknown demo " + name);
		};
	}

	/** Waits for the end of the SmartDemo job, answering its start dialog as the user would. */
	private IStatus awaitJob() throws InterruptedException {
		// 600 polls of 200 ms each: 120 s at most.
		for (int i = 0; i < 600; i++) {
			IStatus status = ended.poll(200, TimeUnit.MILLISECONDS);
			if (status != null) {
				return status;
			}
			for (Shell shell : shells("About to start")) {
				print("Start dialog shown: " + texts(shell, Label.class));
				Button dontShow = find(shell, Button.class, ".*Don't show this message again.");
				ui(() -> {
					// Ticked on the UI thread first, since the click below only sends the
					// selection event and does not change the box.
					dontShow.setSelection(true);
					return null;
				});
				click(dontShow);
				click(find(shell, Button.class, "OK"));
				// Time for the dialog to close, so the next round does not answer it again.
				Thread.sleep(500);
			}
		}
		return null;
	}

	/** The active editor, its page and the selected item of the page's tree. */
	private static String editor() {
		return ui(() -> {
			IEditorPart editor = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getActiveEditor();
			if (editor == null) {
				return "none";
			}
			Object selected = editor instanceof MultiPageEditorPart multi ? multi.getSelectedPage() : null;
			String text = editor.getTitle();
			// Page and tree are reported only when the selected page is a control inside a
			// CTabFolder.
			if (selected instanceof Control control && control.getParent() instanceof CTabFolder folder) {
				text += " on page " + folder.getSelection().getText();
				Tree tree = find((Composite) control, Tree.class, null);
				if (tree != null && tree.getSelectionCount() > 0) {
					text += ", selected " + tree.getSelection()[0].getText() + " of " + texts(tree, TreeItem.class);
				}
			}
			return text;
		});
	}

	/** Prints the launches the demo started and the dialogs it left open, which it then closes. */
	private static void report() throws InterruptedException {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			print("  launch: " + launch.getLaunchConfiguration().getName() + " (" + launch.getLaunchMode() + ")");
		}
		// Removed so the next report lists only the next demo's launches.
		DebugPlugin.getDefault().getLaunchManager().removeLaunches(DebugPlugin.getDefault().getLaunchManager().getLaunches());
		for (Shell shell : shells(null)) {
			// A shell may be gone already, closed together with one closed earlier in this loop.
			if (ui(shell::isDisposed)) {
				continue;
			}
			String title = ui(shell::getText);
			print("  dialog: " + title + ": " + texts(shell, Label.class) + " " + texts(shell, Button.class));
			// Preferences closes through Apply and Close so its changes are kept; the other
			// dialogs are closed without an answer.
			Widget close = "Preferences".equals(title) ? find(shell, Button.class, "Apply and Close") : null;
			if (close != null) {
				click(close);
			} else {
				ui(() -> {
					shell.close();
					return null;
				});
			}
			Thread.sleep(500);
		}
	}

	/** The Smart Demo notifications at start-up: opens the RA cheat sheet, turns the Synergy ones off. */
	private void answerNotifications() throws InterruptedException {
		List<Shell> popups = new ArrayList<>();
		// Up to 50 × 200 ms = 10 s, or until both popups are up.
		for (int i = 0; i < 50 && popups.size() < 2; i++) {
			Thread.sleep(200);
			popups = shells("Notifications");
		}
		print("Smart Demo notifications: " + popups.size());
		// The key is false for the RA popup and false sorts first, so the RA popup is answered
		// first.
		popups.sort(Comparator.comparing(popup -> !texts(popup, Link.class).toString().contains("Renesas RA")));
		for (Shell popup : popups) {
			List<String> links = texts(popup, Link.class);
			print("  notification: " + links);
			boolean ra = links.toString().contains("Renesas RA");
			click(find(popup, Link.class, ra ? ".*cheat sheet.*" : ".*Don't show.*"));
			Thread.sleep(2000);
			if (ra) {
				Shell window = ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
				print("  cheat sheet: " + texts(window, Form.class).stream().filter(t -> t.startsWith("Smart Demo")).toList());
			}
		}
		report();
	}

	/** The user closes the licence file dialog, the window system's own (no SWT code runs while it is open). */
	private static void cancelFileDialog() throws InterruptedException {
		Thread.sleep(2000);
		// Posted as OS key events, since the native dialog runs its own event loop.
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event key = new Event();
			key.type = type;
			key.keyCode = SWT.ESC;
			Display.getDefault().post(key);
		}
		print("  file dialog: Escape pressed");
	}

	// what a user does on the screen: plain SWT on the UI thread

	private static <T> T ui(Supplier<T> code) {
		// syncExec blocks this thread until the code has run on the UI thread.
		AtomicReference<T> result = new AtomicReference<>();
		Display.getDefault().syncExec(() -> result.set(code.get()));
		return result.get();
	}

	/** The visible shells titled {@code title}; for null, the dialogs (shells of no workbench window). */
	private static List<Shell> shells(String title) {
		return ui(() -> {
			List<Shell> windows = new ArrayList<>();
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				windows.add(window.getShell());
			}
			List<Shell> found = new ArrayList<>();
			for (Shell shell : Display.getDefault().getShells()) {
				// With a null title, every visible shell that is not a workbench window counts.
				if (shell.isVisible() && (title == null ? !windows.contains(shell) : title.equals(shell.getText()))) {
					found.add(shell);
				}
			}
			return found;
		});
	}

	/** The first control of {@code type} under {@code parent} whose text matches {@code regex} (any, if null). */
	private static <T extends Widget> T find(Composite parent, Class<T> type, String regex) {
		return ui(() -> {
			for (Widget widget : all(parent, new ArrayList<>())) {
				// Link tags are dropped, and the regex must match the whole text, including a
				// check box's "[x] " or "[ ] " prefix.
				if (type.isInstance(widget) && (regex == null || text(widget).replace("<a>", "").replace("</a>", "").matches(regex))) {
					return type.cast(widget);
				}
			}
			return null;
		});
	}

	/** The texts of the widgets of {@code type} under {@code parent}. */
	private static List<String> texts(Composite parent, Class<? extends Widget> type) {
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			for (Widget widget : all(parent, new ArrayList<>())) {
				// Blank texts are left out and the others trimmed.
				if (type.isInstance(widget) && !text(widget).isBlank()) {
					texts.add(text(widget).trim());
				}
			}
			return texts;
		});
	}

	/**
	 * Depth-first, parent before children; only a tree's top-level items are added, not nested
	 * ones.
	 */
	private static List<Widget> all(Widget widget, List<Widget> list) {
		list.add(widget);
		if (widget instanceof Tree tree) {
			for (TreeItem item : tree.getItems()) {
				list.add(item);
			}
		}
		if (widget instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				all(child, list);
			}
		}
		return list;
	}

	private static String text(Widget widget) {
		// Only check boxes get a prefix; widget types not listed give "".
		return widget instanceof Label label ? label.getText()
				: widget instanceof Button button ? ((button.getStyle() & SWT.CHECK) == 0 ? "" : button.getSelection() ? "[x] " : "[ ] ") + button.getText()
						: widget instanceof Link link ? link.getText()
								: widget instanceof TreeItem item ? item.getText()
										: widget instanceof Form form ? form.getText()
												: widget instanceof Shell shell ? shell.getText() : "";
	}

	/** A selection of the widget, sent later: it may open a modal dialog, which must not block this thread. */
	private static void click(Widget widget) {
		// Null is ignored, so a button that was not found clicks nothing.
		if (widget != null) {
			// The event carries no state: the widget's selection is not changed by it.
			Display.getDefault().asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
		}
	}

	private static void print(String line) {
		System.out.println(line);
	}
}
