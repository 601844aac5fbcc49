/*
 * Builds and drives an installer page section that lists installable component packages under
 * collapsible category headings, each package shown as a checkbox row with its version,
 * description and resolved requirements. The expected call order is createContents first (it
 * creates the expand bar, fonts and colours), then populateCategories (one section per catalog
 * category plus a trailing uncategorised one), then populateSoftware (files packages into
 * sections, drops empty ones and sizes the scroll area). Every category panel reports checkbox
 * changes to the single listener given to the constructor. getSelection and setSelections read and
 * write the checked state across all sections, and dispose releases the font and colours made
 * here.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.Installer;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.packages.IComponentPackage;
import com.velrator.e2studio.installer.packages.IComponentPackageCatalog;
import com.velrator.e2studio.installer.packages.IComponentPackageCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class AdditionalSoftwareControl {
    /**
     * Registered on every category panel in populateCategories, so it receives one event per panel
     * whose selection is set or toggled.
     */
    private ISelectionChangedListener fListener;
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_VERSION = 1;
    private static final int COMPONENTS_MARGIN = 2;
    /**
     * Public column indices used with ComponentLabelProvider.getColumnText; 0 and 1 are the
     * private name and version columns.
     */
    public static final int COLUMN_DESCRIPTION = 3;
    public static final int COLUMN_REQUIRES = 4;
    /**
     * Left indent in pixels for the description and requirements text under each title row.
     */
    private static final int COMPONENT_DESCRIPTION_INDENT = 16;
    /**
     * Per-category allowance added to the scroll area's minimum height in populateSoftware, on top
     * of each panel's computed height.
     */
    private static final int COMPONENT_HEADER_HEIGHT = 45;

    public AdditionalSoftwareControl(ISelectionChangedListener listener) {
        fListener = listener;
    }

    /**
     * A null id is usable because the categories map is a LinkedHashMap, which accepts a null key;
     * packages whose own category id is null therefore land in this section too.
     */
    private static final String CATAGORY_ID_UNCATEGORISED = null;
    /**
     * Nameless pseudo-category for the trailing section that collects packages whose category id
     * has no matching catalog category.
     */
    private static final IComponentPackageCategory CATAGORY_UNCATEGORISED = new IComponentPackageCategory() {
        @Override
        public String getId() {
            return CATAGORY_ID_UNCATEGORISED;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getDescription() {
            return "";
        }
    };

    /**
     * Set by populateCategories and read when building the requirements text, so it must be set
     * before any package row is added.
     */
    private IComponentPackageCatalog fCatalog;

    /**
     * Vertical list of package rows inside one category; its checkbox buttons carry their package
     * as widget data, and it acts as a selection provider whose selection is the set of checked
     * packages.
     */
    private class ComponentsPanel extends Composite implements ISelectionProvider {
        private ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();

        private ArrayList<Composite> items = new ArrayList<Composite>();
        private ArrayList<Button> titleButtons = new ArrayList<Button>();

        public ComponentsPanel(Composite parent) {
            super(parent, SWT.NONE);

            Display display = getShell().getDisplay();
            setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));

            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = COMPONENTS_MARGIN;
            layout.marginWidth = COMPONENTS_MARGIN;
            layout.verticalSpacing = 0;
            setLayout(layout);
        }

        /**
         * Appends one row: a title line (icon, name as a checkbox or plain label, optional
         * version) followed by wrapped read-only description and requirements text. With optional
         * false the row has no checkbox, so it can never appear in getSelection.
         */
        public void addSoftwareItem(IComponentPackage software, boolean optional, boolean hideVersion) {
            ComponentLabelProvider labelProvider = new ComponentLabelProvider();

            // Add item
            Composite itemArea = new Composite(this, SWT.NONE);
            itemArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            GridLayout itemLayout = new GridLayout(1, false);
            itemLayout.marginWidth = 0;
            itemLayout.marginHeight = COMPONENTS_MARGIN;
            itemLayout.verticalSpacing = 0;
            itemArea.setLayout(itemLayout);
            itemArea.setBackground(getBackground());

            items.add(itemArea);

            Composite titleArea = new Composite(itemArea, SWT.NONE);
            GridLayout titleLayout = new GridLayout(3, false);
            titleLayout.marginWidth = 0;
            titleLayout.marginHeight = 0;
            titleArea.setLayout(titleLayout);
            titleArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            titleArea.setBackground(getBackground());

            Label icon = new Label(titleArea, SWT.NONE);
            icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
            icon.setImage(labelProvider.getImage(software));

            String componentName = labelProvider.getColumnText(software, COLUMN_NAME);
            String componentVersion = labelProvider.getColumnText(software, COLUMN_VERSION);
            String componentDescription = labelProvider.getColumnText(software, COLUMN_DESCRIPTION);
            String componentRequires = labelProvider.getColumnText(software, COLUMN_REQUIRES);

            if (optional) {
                Button titleButton = new Button(titleArea, SWT.CHECK);
                titleButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
                titleButton.setText(componentName);
                titleButton.setFont(getTitleFont());
                titleButton.setData(software);
                titleButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        fireSelectionChanged();
                    }
                });

                titleButton.setBackground(getBackground());
                titleButtons.add(titleButton);
                // Initial checked state comes from the package; required packages are shown but
                // the checkbox is disabled so the user cannot change that state.
                titleButton.setSelection(software.isInstall());
                titleButton.setEnabled(!software.isRequired());
            } else {
                Label titleLabel = new Label(titleArea, SWT.NONE);
                titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
                titleLabel.setText(componentName);
                titleLabel.setFont(getTitleFont());

                titleLabel.setBackground(getBackground());
                titleLabel.setForeground(getForeground());
            }

            if (!hideVersion) {
                Label versionLabel = new Label(titleArea, SWT.NONE);
                versionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1));
                versionLabel.setText(componentVersion);
                versionLabel.setForeground(getDimColor2());

                versionLabel.setBackground(getBackground());
            }

            if (componentDescription != null) {
                Text descriptionText = new Text(itemArea, SWT.WRAP | SWT.MULTI);
                descriptionText.setEditable(false);
                GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
                descriptionData.horizontalIndent = COMPONENT_DESCRIPTION_INDENT;
                descriptionText.setLayoutData(descriptionData);
                descriptionText.setText(componentDescription);
                descriptionText.setForeground(getDimColor1());

                descriptionText.setBackground(getBackground());
            }

            // The requirements column yields an empty string when the package lists no
            // requirements, so this test skips the text box in that case.
            if (componentRequires != null && !componentRequires.isEmpty()) {
                Text requiresText = new Text(itemArea, SWT.WRAP | SWT.MULTI);
                requiresText.setEditable(false);
                GridData requiresData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
                requiresData.horizontalIndent = COMPONENT_DESCRIPTION_INDENT;
                requiresText.setLayoutData(requiresData);
                requiresText.setText(componentRequires);
                requiresText.setForeground(getDimColor1());

                requiresText.setBackground(getBackground());
            }

            // Forces a relayout so the new row is measured before CatagoryItem.addItem computes
            // the panel size.
            layout(true);
        }

        /**
         * Takes a snapshot of the listeners and builds one event with the current checked set; an
         * exception from one listener is printed and does not stop delivery to the rest.
         */
        private void fireSelectionChanged() {
            Object[] listeners = selectionListeners.getListeners();
            SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
            for (Object listener : listeners) {
                try {
                    ((ISelectionChangedListener) listener).selectionChanged(event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            selectionListeners.add(listener);
        }

        @Override
        public ISelection getSelection() {
            // Walks only the checkbox buttons, in the order rows were added, and collects the
            // package of each checked one.
            ArrayList<IComponentPackage> items = new ArrayList<IComponentPackage>();
            for (Button titleButton : titleButtons) {
                if (titleButton.getSelection()) {
                    items.add((IComponentPackage) titleButton.getData());
                }
            }
            return new StructuredSelection(items.toArray(new IComponentPackage[items.size()]));
        }

        @Override
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            selectionListeners.remove(listener);
        }

        @Override
        public void setSelection(ISelection selection) {
            if (selection instanceof IStructuredSelection) {
                for (Button titleButton : titleButtons) {
                    IComponentPackage buttonComponent = (IComponentPackage) titleButton.getData();

                    boolean selected = false;
                    for (Iterator<?> iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
                        IComponentPackage selectedComponent = (IComponentPackage) iter.next();
                        if (buttonComponent.equals(selectedComponent)) {
                            selected = true;
                            break;
                        }
                    }

                    titleButton.setSelection(selected);
                }
                // Fires even when no checkbox actually changed state.
                fireSelectionChanged();
            }

        }

    }

    /**
     * Turns a package into the display strings for one row; images are always null, so the icon
     * label stays empty.
     */
    private class ComponentLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public Image getImage(Object element) {
            return getColumnImage(element, COLUMN_NAME);
        }

        @Override
        public String getText(Object element) {
            return getColumnText(element, COLUMN_NAME);
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Returns null for non-package elements and for any column index other than the four
         * defined ones.
         */
        @Override
        public String getColumnText(Object element, int columnIndex) {
            String text = null;
            if (element instanceof IComponentPackage) {
                IComponentPackage component = (IComponentPackage) element;

                if (columnIndex == COLUMN_NAME) {
                    text = component.getDisplayName();
                } else if (columnIndex == COLUMN_VERSION) {
                    // Example: a null or empty version string yields "" so the version label shows
                    // nothing.
                    if (component.getVersionString() != null && !component.getVersionString().isEmpty()) {
                        text = component.getVersionString();
                    } else {
                        text = "";
                    }
                } else if (columnIndex == COLUMN_DESCRIPTION) {
                    // The description gets a second line with the download size when download info
                    // is present, e.g. "...\n" plus the size message and "4.8 MB".
                    StringBuilder builder = new StringBuilder();
                    builder.append(component.getDescription());
                    if (component.getDownloadInfo() != null) {
                        builder.append("\n");
                        builder.append(E2InstallMessages.AdditionalSoftwarePage_DownloadSize_Desc);
                        builder.append(humanReadableByteCount(component.getDownloadInfo().getSize()));
                    }
                    text = builder.toString();
                } else if (columnIndex == COLUMN_REQUIRES) {
                    StringBuilder builder = new StringBuilder();

                    // For each required id found in the catalog a bullet line "\n\t• Name -
                    // version" is added; ids the catalog cannot resolve are not listed but trigger
                    // the trailing error text once.
                    if (component.getRequires() != null) {
                        builder.append("Requires:");
                        boolean missingItems = false;
                        for (String id : component.getRequires()) {
                            IComponentPackage requiredItem = fCatalog.getPackage(id);
                            if (requiredItem != null) {
                                builder.append("\n\t\u2022 ");
                                builder.append(requiredItem.getDisplayName());
                                builder.append(" - ");
                                // Reuses the version column so a missing version prints as an
                                // empty string after the dash.
                                builder.append(getColumnText(requiredItem, COLUMN_VERSION));
                            } else {
                                missingItems = true;
                            }
                        }

                        if (missingItems) {
                            builder.append("\n\tError: Unable to resolve all required software.\n\tYou can continue installation but may encounter issues.");
                        }
                    }
                    text = builder.toString();
                }
            }
            return text;
        }
    }

    /**
     * One expandable section: an ExpandItem header whose control is a ComponentsPanel holding that
     * category's packages.
     */
    private class CatagoryItem {
        private ExpandItem expandList;
        private ComponentsPanel componentsPanel;
        private IComponentPackageCategory category;
        /**
         * Becomes true on the first addItem; populateSoftware disposes sections still false.
         */
        private boolean hasItems = false;

        private CatagoryItem(ExpandBar parent, IComponentPackageCategory category) {
            expandList = new ExpandItem(componentsBar, SWT.NONE);
            expandList.setText(category.getName());
            expandList.setImage(Installer.getDefault().getImageRegistry().get("COMPONENT_OPTIONAL")); //$NON-NLS-1$

            componentsPanel = new ComponentsPanel(componentsBar);
            expandList.setControl(componentsPanel);

            this.category = category;
        }

        public IComponentPackageCategory getCategory() {
            return category;
        }

        /**
         * Every package is added as an optional checkbox row with its version shown. After each
         * row the panel's preferred height is recomputed and set on the expand item, because the
         * item's height does not follow its control on its own; the section is expanded and the
         * scrolled composite relaid out.
         */
        public void addItem(IComponentPackage software) {
            hasItems = true;
            componentsPanel.addSoftwareItem(software, true, false);
            Point requiredSize = componentsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            expandList.setHeight(requiredSize.y);
            expandList.setExpanded(true);
            componentsBar.getParent().layout(true);
        }

        /**
         * Disposes both the header item and its panel.
         */
        public void dispose() {
            expandList.dispose();
            componentsPanel.dispose();
        }

        public void addSelectionListener(ISelectionChangedListener listener) {
            componentsPanel.addSelectionChangedListener(listener);
        }

        public void removeSelectionListener(ISelectionChangedListener listener) {
            componentsPanel.removeSelectionChangedListener(listener);
        }

        /**
         * List of checked packages from this section's panel.
         */
        public List<?> getSelection() {
            return ((IStructuredSelection) componentsPanel.getSelection()).toList();
        }

        public void setSelection(List<IComponentPackage> toSelectFrom) {
            componentsPanel.setSelection(new StructuredSelection(toSelectFrom));
        }

        public Point getRequiredSize() {
            return componentsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        }

        public boolean hasItems() {
            return hasItems;
        }
    }

    private boolean fHasItems = false;

    /**
     * Detaches the listener from and disposes every existing section before clearing the map, so
     * repeated calls rebuild from scratch. A null category array is treated as empty, giving just
     * the uncategorised section.
     */
    public void populateCategories(IComponentPackageCatalog catalog) {
        fCatalog = catalog;

        for (CatagoryItem cat : categories.values()) {
            cat.removeSelectionListener(fListener);
            cat.dispose();
        }

        categories.clear();

        // Add all the categories as empty sections
        IComponentPackageCategory[] newCategories = catalog.getCategories();

        if (newCategories == null) {
            newCategories = new IComponentPackageCategory[0];
        }

        for (IComponentPackageCategory cat : newCategories) {
            CatagoryItem newItem = new CatagoryItem(componentsBar, cat);
            newItem.addSelectionListener(fListener);
            // Sections are keyed by category id in insertion order, which is also their on-screen
            // order.
            categories.put(cat.getId(), newItem);
        }

        // Add category for uncategorized stuff
        CatagoryItem newItem = new CatagoryItem(componentsBar, CATAGORY_UNCATEGORISED);
        newItem.addSelectionListener(fListener);
        // Added last, so it appears below all catalog categories; populateSoftware depends on this
        // null-keyed entry being present.
        categories.put(CATAGORY_UNCATEGORISED.getId(), newItem);

    }

    /**
     * Files each package into the section matching its category id, or the uncategorised one
     * otherwise, then removes sections that received nothing. The minimum scroll size is the
     * widest panel by the summed heights: for example a panel 120 px high adds 120 + 45 + 2 = 167.
     * The array must not be null.
     */
    public void populateSoftware(IComponentPackage[] newSoftware) {
        fHasItems = (newSoftware.length > 0);
        // Sort the software into the categories
        for (IComponentPackage item : newSoftware) {
            if (categories.containsKey(item.getCategoryId())) {
                categories.get(item.getCategoryId()).addItem(item);
            } else {
                categories.get(CATAGORY_ID_UNCATEGORISED).addItem(item);
            }
        }

        int requiredHeight = 0;
        int minWidth = 0;

        // An explicit iterator is used so empty sections can be removed from the map while
        // iterating.
        Iterator<CatagoryItem> iter = categories.values().iterator();
        while (iter.hasNext()) {
            CatagoryItem cat = iter.next();

            // Remove any empty categories
            if (!cat.hasItems()) {
                cat.dispose();
                iter.remove();
                continue;
            }

            Point requiredSize = cat.getRequiredSize();
            if (requiredSize.x > minWidth) {
                minWidth = requiredSize.x;
            }

            requiredHeight += requiredSize.y + COMPONENT_HEADER_HEIGHT + componentsBar.getSpacing();
        }

        // With expand horizontal and vertical set on the scrolled composite, these minimums decide
        // when its scroll bars appear.
        componentContainer.setMinHeight(requiredHeight);
        componentContainer.setMinWidth(minWidth);
    }

    /**
     * True when the last populateSoftware call received at least one package.
     */
    public boolean hasItems() {
        return fHasItems;
    }

    private Map<String, CatagoryItem> categories = new LinkedHashMap<String, CatagoryItem>();
    private ScrolledComposite componentContainer;
    private Font titleFont;
    private Color dimColor1;
    private Color dimColor2;
    private ExpandBar componentsBar;

    /**
     * Creates the bold title font, the two dimmed colours and the scrolled composite holding the
     * expand bar that sections are added to; it must run before populateCategories. The returned
     * control is the scrolled composite, not the outer area.
     */
    public Control createContents(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        GridLayout areaLayout = new GridLayout();
        areaLayout.verticalSpacing = 0;
        area.setLayout(areaLayout);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Bolding
        FontData[] fd = parent.getFont().getFontData();
        // Only the first font data entry is made bold and used for the new font, which this class
        // owns and frees in dispose.
        fd[0].setStyle(SWT.BOLD);
        titleFont = new Font(parent.getShell().getDisplay(), fd[0]);

        // Text color
        RGB dimRGB = blendRGB(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB(),
                parent.getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(), 45);
        // 45 percent list foreground blended with 55 percent background; for black on white each
        // channel is (0 + 55 × 255) / 100 = 140.
        dimColor1 = new Color(parent.getShell().getDisplay(), dimRGB);

        dimRGB = blendRGB(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB(),
                parent.getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(), 75);
        // Version text colour: 75 percent list selection colour over the list background.
        dimColor2 = new Color(parent.getShell().getDisplay(), dimRGB);

        // Scrolled composite
        componentContainer = new ScrolledComposite(area, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        componentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        componentContainer.setExpandHorizontal(true);
        componentContainer.setExpandVertical(true);

        componentsBar = new ExpandBar(componentContainer, SWT.NONE);
        componentsBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        componentsBar.setSpacing(COMPONENTS_MARGIN);
        componentsBar.setBackground(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        // Lets child panels and labels inherit the list background from the bar.
        componentsBar.setBackgroundMode(SWT.INHERIT_DEFAULT);

        componentContainer.setContent(componentsBar);

        return componentContainer;
    }

    /**
     * Frees only the font and colours created with new in createContents; null checks cover a
     * dispose without createContents.
     */
    public void dispose() {
        if (titleFont != null) {
            titleFont.dispose();
        }

        if (dimColor1 != null) {
            dimColor1.dispose();
        }

        if (dimColor2 != null) {
            dimColor2.dispose();
        }
    }

    /**
     * Merges checked packages from all sections in section order; the set keeps one entry per
     * distinct package.
     */
    public Set<IComponentPackage> getSelection() {
        Set<IComponentPackage> selectedSoftware = new LinkedHashSet<IComponentPackage>();
        for (CatagoryItem cat : categories.values()) {
            for (Object item : cat.getSelection()) {
                selectedSoftware.add((IComponentPackage) item);
            }
        }

        return selectedSoftware;
    }

    /**
     * Each section receives the whole list, so within every section packages absent from the array
     * become unchecked, and the listener gets one event per section.
     */
    public void setSelections(IComponentPackage[] select) {
        List<IComponentPackage> toSelect = Arrays.asList(select);
        for (CatagoryItem cat : categories.values()) {
            cat.setSelection(toSelect);
        }
    }

    /**
     * Mixes two colours channel by channel, ratio being the percentage taken from c1.
     */
    public RGB blendRGB(RGB c1, RGB c2, int ratio) {
        int r = blend(c1.red, c2.red, ratio);
        int g = blend(c1.green, c2.green, ratio);
        int b = blend(c1.blue, c2.blue, ratio);
        return new RGB(r, g, b);
    }

    /**
     * Integer weighted average, clamped to at most 255; ratio 75 with v1 = 200, v2 = 100 gives
     * (15000 + 2500) / 100 = 175.
     */
    private int blend(int v1, int v2, int ratio) {
        int b = (ratio * v1 + (100 - ratio) * v2) / 100;
        return Math.min(255, b);
    }

    private Font getTitleFont() {
        return titleFont;
    }

    private Color getDimColor1() {
        return dimColor1;
    }

    private Color getDimColor2() {
        return dimColor2;
    }

    /**
     * Formats a byte count with base-1024 units and one decimal place, formatted in the default
     * locale.
     */
    private String humanReadableByteCount(long bytes) {
        int unit = 1024;
        if (bytes < unit) {
            return bytes + " B"; //$NON-NLS-1$
        }
        // The integer part of log base 1024 picks the unit: 1536 gives 1 ("K", 1.5 KB) and
        // 5,000,000 gives 2 ("M", 4.8 MB); counts below 1024 are printed as plain bytes.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf("KMGTPE".charAt(exp - 1));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre); //$NON-NLS-1$
    }
}
