package com.velrator.e2studio.common.ui.smartdemo.views;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.matchers.WithPartId;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotEditor;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotMultiPageEditor;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.keyboard.Keystrokes;
import org.eclipse.swtbot.swt.finder.matchers.WidgetOfType;
import org.eclipse.swtbot.swt.finder.results.VoidResult;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;
import org.eclipse.swtbot.swt.finder.widgets.AbstractSWTBotControl;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotCCombo;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotText;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyList;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.hamcrest.Matcher;

/**
 * A handler to select a view. This view might be property view, parts view, etc.
 */
public class ViewHandler {
    
    /**
     * Only the static factories are meant to be used, so instances are never created.
     */
    private ViewHandler() {
        // do nothing
    }
    
    /**
     * ID of the Properties view.
     */
    public static final @NonNull String PROPERTY_VIEW_ID = "org.eclipse.ui.views.PropertySheet";   //$NON-NLS-1$
    
    
    /**
     * Select the multi page editor tab.
     * 
     * @param pageTitle - Title of the page to activate.
     * @param delayInMilliSed - Delay time.
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep selectTabbedPageInMultiPageEditor(@NonNull String pageTitle, int delayInMilliSed) {
        // The step acts on whichever editor is active when it runs, not on the one active when it
        // is built.
        return new AbstractDemo() {
            
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);

                // get the current active editor, then select the tab
                SWTBotEditor editor = bot.activeEditor();
                editor.show();
                // getEditor(false) does not restore an editor that was never created and returns
                // null instead. The instanceof test then fails, and both the page switch and its
                // delay are skipped.
                if (editor.getReference().getEditor(false) instanceof MultiPageEditorPart) {
                    SWTBotMultiPageEditor multiPage = new SWTBotMultiPageEditor(editor.getReference(), bot);
                    multiPage.activatePage(pageTitle);
                    bot.sleep(delayInMilliSed);
                }
                super.apply(bot);
            }
            
            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }
        };
    }
    
    /**
     * This demo can make an IDemoStep to select Properties view.<br>
     * <dl>
     * <dt><b>Pre-condition</b>: Any view is active</dt>
     * <dd>the Properties view will be selected thanks to the menu.</dd>
     * </dl>
     * 
     * @param tabName - The name of the tab which will be selected.
     * @param delayInMilliSed - The delay time.
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep showPropertiesView(@NonNull String tabName, int delayInMilliSed) {
        return new AbstractDemo() {
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);

                // click on the menu
                List<SWTBotView> propertiesViews = bot.views(WithPartId.withPartId(PROPERTY_VIEW_ID));
                // The menu route runs only when no Properties view exists. A view that exists but
                // is hidden is brought forward by show() below.
                if (propertiesViews.isEmpty()) {
                    MenuHandler.openMenu(
                            Messages.ViewHandler_window_menu, Messages.ViewHandler_window_menu_mnemonic.charAt(0), 
                            Messages.ViewHandler_other_menu_item, 0, delayInMilliSed)
                        .apply(bot);
                    bot.sleep(delayInMilliSed);
                    
                    //set input text
                    MenuHandler.typeText(0, Messages.ViewHandler_properties, delayInMilliSed)
                            .apply(bot);
                    bot.sleep(delayInMilliSed);
                    
                    //click on ok button
                    MenuHandler.highlightClick(Messages.ViewHandler_ok_button)
                            .apply(bot);
                    bot.sleep(delayInMilliSed);
                }
                
                // select the Properties view
                SWTBotView view = bot.viewById(PROPERTY_VIEW_ID);
                // show() runs only when the view is not already active.
                if (!view.isActive()) {
                    view.show();
                }
                // Tab selection runs as a nested step with the same bot and delay.
                selectTabbedPropertyItem(tabName, delayInMilliSed).apply(bot);
                
                super.apply(bot);
            }
            
            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }
        };
    }
    
    /**
     * Select menu item in tab bar of Properties view.<br>
     * <dl>
     * <dt><b>Pre-condition</b>: Properties view is active</dt>
     * <dd>@param tabName - A string contains name of the tab going to be selected.</dd>
     * </dl>
     * 
     * @param delayInMilliSed - Delay time.
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep selectTabbedPropertyItem(@NonNull String tabName, int delayInMilliSed) {
        return new AbstractDemo() {
            
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);

                // Get Properties view
                SWTBotView view = bot.viewById(PROPERTY_VIEW_ID);
                // get tab items
                Matcher<TabbedPropertyList.ListElement> matcher = WidgetOfType.<TabbedPropertyList.ListElement> widgetOfType(TabbedPropertyList.ListElement.class);
                // The search is recursive (true) and limited to controls under the Properties
                // view.
                List<TabbedPropertyList.ListElement> tabListElements = bot.getFinder().findControls(view.getWidget(), matcher, true);
                // select tab
                for (final TabbedPropertyList.ListElement item : tabListElements) {
                    // Tab names must match exactly, including case. Every matching tab gets the
                    // event. If no tab matches, the step leaves the tabs unchanged and raises no
                    // error.
                    if (item.getTabItem().getText().equals(tabName)) {
                        // SWT widgets may only be touched on the UI thread, while the step itself
                        // runs on the bot's thread.
                        UIThreadRunnable.syncExec((VoidResult) () -> {
                            // A synthesised left-button MouseUp is sent straight to the element's
                            // listeners in place of a real mouse click.
                            Event event = new Event();
                            event.type = SWT.MouseUp;
                            event.widget = item;
                            event.button = 1;
                            item.notifyListeners(SWT.MouseUp, event);
                        });
                    }
                    // The delay is paid once per tab element, matched or not. For example, five
                    // tabs with a 200 ms delay wait 1 s in all.
                    bot.sleep(delayInMilliSed);
                }                
                super.apply(bot);
            }
            
            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }
        };
    }
    
    /**
     * Select tree item and edit the Text field.<br>
     * <dl>
     * <dt><b>Pre-condition</b>: </dt>
     * <dd>
     * @param viewId - View ID of a view.
     * @param propertyKey - Key of property.
     * @param value - Text to type into the editor.
     * @param delayInMilliSed - Delay time.
     * </dd>
     * </dl>
     * 
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep selectTreeItemTextEditor(@NonNull String viewId, @NonNull String propertyKey, @NonNull String value, int delayInMilliSed) {
        return new AbstractDemo() {
            
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);
                // Get the view
                SWTBotView view = bot.viewById(viewId);
                SWTBotTree tree = DemoHandler.getInViewRootTree(bot, view);
                // The search is depth first and returns null when no item matches.
                SWTBotTreeItem treeItem = findTreeItem(propertyKey, tree.getAllItems());
                
                Matcher<ScrolledComposite> matcher = WidgetOfType.<ScrolledComposite> widgetOfType(ScrolledComposite.class);
                List<ScrolledComposite> compList =  bot.getFinder().findControls(view.getWidget(), matcher, true);
                // If there is no scrolled composite or no matching item, the edit is skipped
                // silently and only super.apply runs.
                if (!compList.isEmpty() && treeItem != null) {
                    UIThreadRunnable.syncExec((VoidResult) () -> {
                        // Only the first ScrolledComposite found in the view is scrolled.
                        ScrolledComposite comp = compList.get(0);
                        ScrollBar bar = comp.getVerticalBar();
                        if (bar != null) {
                            // The bar is moved to the item's y offset so the row comes into view.
                            // setSelection sends no event by itself, so Selection is fired by hand
                            // to make the composite move its content.
                            bar.setSelection(treeItem.widget.getBounds().y);
                            Event event = new Event();
                            event.item = bar;
                            bar.notifyListeners(SWT.Selection, event);
                        }
                    });
                    
                    bot.sleep(delayInMilliSed);
                    // Clicking column 1 of the row opens the cell editor that is looked up next.
                    treeItem.click(1);
                    

                    // after clicking on sub-item, editor appear in the tree
                    Text text = bot.widget(WidgetOfType.widgetOfType(Text.class), tree.widget);
                    // typing a key on the editor
                    SWTBotText swtBotText = new SWTBotText(text);
                    DemoHandler.highlightControl(text, bot);
                    // The value is typed one prefix per delay. For "ab" the calls set "", "a",
                    // "ab", which is length + 1 calls, so the field is cleared first.
                    for (int j = 0; j <= value.length(); j++) {
                        bot.sleep(delayInMilliSed);
                        swtBotText.setText(value.substring(0, j));
                    }
                    bot.sleep(delayInMilliSed);
                    // Enter commits the typed text to the property.
                    swtBotText.pressShortcut(Keystrokes.CR);                
                }
                super.apply(bot);
            }

            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }
        };
    }
    
    /**
     * This class extends functions for SWTBot Combo control.
     *
     */
    private static class ClickableSWTBotCCombo extends SWTBotCCombo {

        /**
         * Widens click(boolean) to public, so code outside the SWTBot class hierarchy can call it.
         */
        public ClickableSWTBotCCombo(CCombo w) throws WidgetNotFoundException {
            super(w);
        }
        
        /** Overriding the super function to public this API */
        @Override
        public AbstractSWTBotControl<CCombo> click(boolean post) {
            return super.click(post);
        }
    }
    
    /**
     * A demo to select a tree item and edit combo editor.
     * 
     * @param viewId - ID of a view.
     * @param propertyKey - Property to select in tree.
     * @param selection - Selection in combo editor or property.
     * @param delayInMilliSed - Delay time.
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep selectTreeItemComboEditor(@NonNull String viewId, @NonNull String propertyKey, int selection, int delayInMilliSed) {
        return new AbstractDemo() {
            
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);
                // Get the view
                SWTBotView view = bot.viewById(viewId);
                SWTBotTree tree = DemoHandler.getInViewRootTree(bot, view);
                SWTBotTreeItem treeItem = findTreeItem(propertyKey, tree.getAllItems());
                
                Matcher<ScrolledComposite> matcher = WidgetOfType.<ScrolledComposite> widgetOfType(ScrolledComposite.class);
                List<ScrolledComposite> compList =  bot.getFinder().findControls(view.getWidget(), matcher, true);
                if (!compList.isEmpty() && treeItem != null) {
                    UIThreadRunnable.syncExec((VoidResult) () -> {
                        ScrolledComposite comp = compList.get(0);
                        ScrollBar bar = comp.getVerticalBar();
                        if (bar != null) {
                            bar.setSelection(treeItem.widget.getBounds().y);
                            Event event = new Event();
                            event.item = bar;
                            bar.notifyListeners(SWT.Selection, event);
                        }
                    });
                    
                    bot.sleep(delayInMilliSed);
                    treeItem.click(1);
                    // The combo editor is looked up inside the tree only after the click has
                    // opened it.
                    CCombo ccomboWidget = bot.widget(WidgetOfType.widgetOfType(CCombo.class), tree.widget);
                    final ClickableSWTBotCCombo swtBotCCombo = new ClickableSWTBotCCombo(ccomboWidget);
                    bot.sleep(delayInMilliSed);
                    
                    DemoHandler.highlightControl(ccomboWidget, bot);
                    bot.sleep(delayInMilliSed);
                    // selection is an index into the combo's items, not a label.
                    swtBotCCombo.setSelection(selection);
                    bot.sleep(delayInMilliSed);
                }
                super.apply(bot);
            }
            
            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }
        };
    }
    
    /**
     * A handler to find a tree item containing a text.
     * 
     * @param text - The text you want to find in this view.
     * @param items - A collection containing all items from a root tree folder.
     * @return The item contains the text parameter. If not found, return null.
     */
    public static SWTBotTreeItem findTreeItem(@NonNull String text, SWTBotTreeItem[] items) {
            // Matches the trimmed label exactly, ignoring case.
            return findTreeItem(text, false, items);
    }
    
    /**
     * This function shall be used when the fixed text is not found.
     * 
     * @param pattern - This pattern shall be similar with {@code text} in {@code findTreeItem(text, items)}. 
     *                  specifying extra regular expression texts which shall be matched with the input of
     *                  {@code text} variable.
     * @param useMatch - Define if you will be using pattern as regular expression.
     * @param items - Items of a tree. 
     * @see {@code ViewHandler.findTreeItem(@NonNull String text, SWTBotTreeItem[] items)}
     * @return The found item.
     */
    public static @Nullable SWTBotTreeItem findTreeItem(@NonNull String pattern, boolean useMatch, SWTBotTreeItem[] items) {
        // Pre-order, depth-first search: a parent is tested before its children, and the first hit
        // anywhere wins.
        for (SWTBotTreeItem item : items) {
            boolean matchFound;
            if (useMatch) {
                // String.matches needs the whole trimmed label to match the regex. So "s.*"
                // matches "src", but "r" does not.
                matchFound = item.getText().trim().matches(pattern);
            } else {
                matchFound = item.getText().trim().equalsIgnoreCase(pattern);
            }
            if (matchFound) {
                return item;
            }
           
            // find in sub item
            if (item.getItems().length > 0) {
                // Expanded items stay expanded after the search, even when nothing matched.
                if (!item.isExpanded()) {
                    item.expand();
                }
                item = findTreeItem(pattern, useMatch, item.getItems());
                if (item != null) {
                    return item;
                }                
            }
        }
        // Returns null for an empty array or when no item in any subtree matches.
        return null;
    }
    
    /**
     * Select an editor in workbench environment.<br>
     * <dl>
     * <dt><b>Pre-condition</b>: </dt>
     * <dd>@param editorTitle - the title of the editor.</dd>
     * </dl>
     * 
     * @param delayInMilliSed - The selection time.
     * @return An instance of {@code AbstractDemo}.
     */
    public static IDemoStep selectEditor(@NonNull String editorTitle, int delayInMilliSed) {
        return new AbstractDemo() {
            @Override
            public void apply(SWTWorkbenchBot bot) throws DemoException {
                validate(bot);
                // TIMEOUT is a global static. It is raised to 10 s only for this lookup and
                // restored in finally even when no editor has that title, so later waits keep
                // their usual timeout.
                long timeout = SWTBotPreferences.TIMEOUT;
                SWTBotPreferences.TIMEOUT = 10000;
                try {
                    bot.editorByTitle(editorTitle).show();
                } finally {
                    SWTBotPreferences.TIMEOUT = timeout;
                }
                bot.sleep(delayInMilliSed);
                super.apply(bot);
            }
            @Override
            public void validate(SWTBot bot) throws DemoException { /* do nothing */ }
        };
    }

}
