/*
 * Drives the workbench's Package Explorer or Project Explorer through SWTBot so that a scripted
 * demo step can open a file. openFileInProject returns a step whose apply finds the explorer view
 * by its localized title and takes its root tree. It then finds the top-level item holding the
 * named IProject, highlights and expands it, and selects, highlights and double-clicks the named
 * child before running the base apply. The lookup helpers are public static and can be used on
 * their own.
 */
package com.velrator.e2studio.common.ui.smartdemo.project;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.results.Result;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;

/**
 * Project explorer handler
 *
 */
public class ProjectHandler {
    
    private ProjectHandler() {
        // do nothing
    }
    
    
    /**
     * This demo will open a file by double click on that file.
     * 
     * @param fileName - Name of file in this project explorer.
     * @param projectName - Name of the project contains that file.
     * @param delayInMilliSed - Delay time.
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep openFileInProject(@NonNull String fileName, @NonNull String projectName, int delayInMilliSed) {
        return new AbstractDemo() {
            
            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }

            /**
             * In order to select the tree item, first we must highlight it 
             * then expand it.
             */
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);
                SWTBotTree tree = getProjectRootTree(bot);
                SWTBotTreeItem project = getProject(tree, projectName);
                if (project != null) {
                    // SWT widgets may only be touched on the display thread, so the item's bounds
                    // are read through syncExec before being passed to the highlight.
                    Rectangle rect = UIThreadRunnable.syncExec(project.widget::getBounds);
                    DemoHandler.highlightControlWithText(bot, tree.widget, rect, "Open project", delayInMilliSed); //$NON-NLS-1$ 
                    
                    // A project that is already expanded is left as it is and is not refreshed by
                    // the collapse and expand below.
                    if (!project.isExpanded()) {
                        project.expand();
                        // collapse and expand once more to refresh the project
                        project.collapse();
                        project.expand();
                    }
                    bot.sleep(delayInMilliSed);
                    
                    // Find and double click the file
                    SWTBotTreeItem fileItem = project.getNode(fileName);
                    // getNode looks among the project item's children for one whose text equals
                    // fileName, so a file nested inside a folder is not reached by this call.
                    fileItem.select();
                    rect = UIThreadRunnable.syncExec(fileItem.widget::getBounds);
                    DemoHandler.highlightControlWithText(bot, tree.widget, rect, "Double click", delayInMilliSed); //$NON-NLS-1$ 
                    fileItem.doubleClick();
                    // The base step runs only after the double click has been sent.
                    super.apply(bot);
                    
                } else {
                    // The project lookup returns null rather than throwing, so a missing project
                    // is reported here as a DemoException.
                    throw new DemoException("Unable to find project with name: " + projectName); //$NON-NLS-1$
                }
            }
        };
    }
    
    public static SWTBotTreeItem getProject(SWTBotTree rootTree, String projectName) {
        for (SWTBotTreeItem item : rootTree.getAllItems()) {
            // Reading the item's data also happens on the UI thread. Items whose data is not an
            // IProject are skipped, and the first item with a matching name wins.
            if (UIThreadRunnable
                    .syncExec((Result<Boolean>) () -> item.widget.getData() instanceof IProject
                            && ((IProject) item.widget.getData()).getName().equals(projectName))) {
                return item;
            }
        }
        return null;
    }
    
    public static SWTBotView getPackageExplorer(SWTWorkbenchBot bot) { 
        for (SWTBotView v : bot.views()) {
            String viewTitle = v.getTitle();
            // The check accepts either localized explorer title, and the first matching view in
            // the order given by bot.views() is used.
            if (Messages.ProjectHandler_package_explorer_name.equals(viewTitle) || Messages.ProjectHandler_project_explorer_name.equals(viewTitle)) { 
                return v;
            }
        }
        // This is an unchecked SWTBot exception, so it passes through callers even though their
        // throws clause lists only DemoException.
        throw new WidgetNotFoundException("Project Explorer view not found"); //$NON-NLS-1$
    }
    
    public static SWTBotTree getProjectRootTree(SWTWorkbenchBot bot) throws DemoException {
        SWTBotView projectView = getPackageExplorer(bot);                    
        return DemoHandler.getInViewRootTree(bot, projectView);
    }
}
