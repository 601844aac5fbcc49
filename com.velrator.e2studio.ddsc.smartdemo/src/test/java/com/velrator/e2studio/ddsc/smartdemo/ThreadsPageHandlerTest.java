/*
 * Runs the ThreadsPageHandler steps against ui.forms Section widgets built in one shell. Each step
 * finds a section by its title, then works on the tree, tool item or stack canvas inside it.
 * Failures must come back as DemoException carrying the texts from Messages.
 */
package com.velrator.e2studio.ddsc.smartdemo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.UiThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The steps on the Threads page of the FSP configuration editor, on real ui.forms sections. */
class ThreadsPageHandlerTest {

	/**
	 * Disposing the shell after each test also disposes every section, tree and module in it.
	 */
	private final Shell shell = UiThread.shell();

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	/** A section titled {@code text}; returns its client. */
	private Composite section(String text) {
		// Only the title text identifies the section; the tree goes into the client composite, one
		// level below the section.
		Section section = new Section(shell, Section.TITLE_BAR);
		section.setText(text);
		Composite client = new Composite(section, SWT.NONE);
		client.setLayout(new GridLayout());
		section.setClient(client);
		return client;
	}

	private static Tree tree(Composite parent, String... items) {
		Tree tree = new Tree(parent, SWT.BORDER);
		for (String item : items) {
			new TreeItem(tree, SWT.NONE).setText(item);
		}
		return tree;
	}

	/** A stack module in the Stacks canvas; counts the highlight's background changes. */
	private static final class Module extends Composite {
		/**
		 * Counts every setBackground call, so a test can see how many times the step recolored
		 * this module.
		 */
		int highlights;

		Module(Composite parent, String label) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout());
			new Label(this, SWT.NONE).setText(label);
		}

		@Override
		public void setBackground(Color color) {
			highlights++;
			super.setBackground(color);
		}
	}

	@Test
	void selectsTheFirstThreadOfTheThreadsSection() throws Exception {
		new Text(shell, SWT.BORDER); // takes the focus, so GTK selects no tree row by itself
		// A tree outside any section, with an item of its own; it must end with nothing selected.
		Tree other = tree(shell, "not a thread");
		Tree threads = tree(section("Threads"), "HAL/Common", "Blinky Thread");
		UiThread.open(shell);

		UiThread.apply(ThreadsPageHandler.selectAndHighLightThreads(new int[] { 1 }, 0));

		assertArrayEquals(new TreeItem[] { threads.getItem(0) }, threads.getSelection());
		assertEquals(0, other.getSelectionCount());
	}

	@Test
	void findsTheThreadsTreeInASubclassOfSection() throws Exception {
		// An anonymous subclass, so the section must be found even when its class is not exactly
		// Section. Here the tree is a direct child of the section rather than of a client.
		Section section = new Section(shell, Section.TITLE_BAR) {
		};
		section.setText("Threads");
		Tree threads = tree(section, "HAL/Common");
		UiThread.open(shell);

		UiThread.apply(ThreadsPageHandler.selectAndHighLightThreads(new int[] { 1 }, 0));

		assertArrayEquals(new TreeItem[] { threads.getItem(0) }, threads.getSelection());
	}

	@Test
	void createNewThreadFailsWhenTheToolItemAddsNoThread() throws Exception {
		Composite threads = section("Threads");
		// The tool item has no listener and the tree stays empty, so pressing it adds no thread
		// and the step reports the failure.
		new ToolItem(new ToolBar(threads, SWT.FLAT), SWT.PUSH).setText("New Thread");
		tree(threads);
		UiThread.open(shell);

		DemoException e = assertThrows(DemoException.class,
				() -> UiThread.apply(ThreadsPageHandler.createNewThread("Blinky", 0)));
		assertEquals(Messages.ThreadsPageHandler_unable_to_create_thread, e.getMessage());
	}

	@Test
	void selectThreadStackItemHighlightsTheModuleOfTheLastMatchingLabel() throws Exception {
		Canvas canvas = new Canvas(section("HAL/Common Stacks"), SWT.NONE);
		canvas.setLayout(new GridLayout());
		// The first and last modules both end with the searched label, and only the last one is
		// highlighted.
		Module first = new Module(canvas, "g_ioport I/O Port (r_ioport)");
		Module other = new Module(canvas, "g_timer0 Timer (r_gpt)");
		Module last = new Module(canvas, "g_ioport1 I/O Port (r_ioport)");
		UiThread.open(shell);

		UiThread.apply(ThreadsPageHandler.selectThreadStackItem("I/O Port (r_ioport)", 0));
		assertEquals(0, first.highlights + other.highlights);
		// The highlight set the last module's background ten times and left the other modules
		// alone.
		assertEquals(10, last.highlights);

		DemoException e = assertThrows(DemoException.class,
				() -> UiThread.apply(ThreadsPageHandler.selectThreadStackItem("UART (r_sci_uart)", 0)));
		// The message is the error prefix followed by the searched label.
		assertEquals(Messages.ThreadsPageHandler_thread_error_msg + "UART (r_sci_uart)", e.getMessage());
	}
}
