/* Stands in for SWTBot (org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot), written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swtbot.eclipse.finder.matchers.WithPartId;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotEditor;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.hamcrest.CoreMatchers;
import org.hamcrest.CustomTypeSafeMatcher;
import org.hamcrest.Matcher;

/** The bot of the Eclipse workbench: widgets as {@link SWTBot}, plus views and editors found through {@link PlatformUI}. */
public class SWTWorkbenchBot extends SWTBot {

	/** The open views of every workbench page. */
	public List<SWTBotView> views() {
		return views(CoreMatchers.anything());
	}

	/** The open views (of every workbench page) whose reference matches. */
	public List<SWTBotView> views(Matcher<?> matcher) {
		return UIThreadRunnable.syncExec(() -> {
			List<SWTBotView> views = new ArrayList<>();
			for (IWorkbenchPage page : pages()) {
				for (IViewReference reference : page.getViewReferences()) {
					if (matcher.matches(reference)) {
						views.add(new SWTBotView(reference, this));
					}
				}
			}
			return views;
		});
	}

	/** The open view with that id, waiting for it to open. */
	public SWTBotView viewById(String id) {
		Matcher<?> matcher = WithPartId.withPartId(id);
		WaitForObjectCondition<SWTBotView> condition = new WaitForObjectCondition<SWTBotView>(matcher) {
			@Override
			protected List<SWTBotView> findMatches() {
				return views(matcher);
			}
		};
		waitUntil(condition);
		return condition.getAllMatches().get(0);
	}

	/** The active editor of the active workbench page. */
	public SWTBotEditor activeEditor() {
		return UIThreadRunnable.syncExec(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null && workbench.getWorkbenchWindowCount() > 0) {
				window = workbench.getWorkbenchWindows()[0];
			}
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			IEditorPart editor = page == null ? null : page.getActiveEditor();
			if (editor == null) {
				throw new WidgetNotFoundException("There is no active editor"); //$NON-NLS-1$
			}
			return new SWTBotEditor((IEditorReference) page.getReference(editor), this);
		});
	}

	/** The open editor titled {@code title}, waiting up to {@code SWTBotPreferences.TIMEOUT} for it. */
	public SWTBotEditor editorByTitle(String title) {
		Matcher<IEditorReference> matcher = new CustomTypeSafeMatcher<IEditorReference>("editor titled '" + title + "'") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			protected boolean matchesSafely(IEditorReference reference) {
				return title.equals(reference.getTitle());
			}
		};
		WaitForObjectCondition<SWTBotEditor> condition = new WaitForObjectCondition<SWTBotEditor>(matcher) {
			@Override
			protected List<SWTBotEditor> findMatches() {
				return UIThreadRunnable.syncExec(() -> {
					List<SWTBotEditor> editors = new ArrayList<>();
					for (IWorkbenchPage page : pages()) {
						for (IEditorReference reference : page.getEditorReferences()) {
							if (matcher.matches(reference)) {
								editors.add(new SWTBotEditor(reference, SWTWorkbenchBot.this));
							}
						}
					}
					return editors;
				});
			}
		};
		waitUntil(condition);
		return condition.getAllMatches().get(0);
	}

	/** The pages of every workbench window. Call on the UI thread. */
	private static List<IWorkbenchPage> pages() {
		List<IWorkbenchPage> pages = new ArrayList<>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			pages.addAll(List.of(window.getPages()));
		}
		return pages;
	}
}
