/*
 * Stand-in for the vendor IDE's UI (e2 studio): the "Settings" tab of the Properties view for a thread of
 * the FSP Configuration editor. A property tree (Property | Value) whose values are edited in place, with a
 * Text or, for a choice, a CCombo; each edit is saved to configuration.xml through the editor.
 */
package e2studio.standin.editor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ThreadSettingsSection extends AbstractPropertySection {

	private TreeViewer viewer;
	private FspThread thread;
	private ConfigurationEditor editor;
	private final Map<FspThread.Property, CellEditor> cellEditors = new HashMap<>();

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage page) {
		super.createControls(parent, page);
		Composite composite = getWidgetFactory().createComposite(parent);
		composite.setLayout(new FillLayout());
		Tree tree = getWidgetFactory().createTree(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// Each row is one of the FspThread.PROPERTIES entries: name, symbol, priority and
				// memory allocation. The thread settings in e2 studio list more properties, such
				// as the stack size.
				return input == null ? new Object[0] : FspThread.PROPERTIES.toArray();
			}

			@Override
			public Object[] getChildren(Object parent) {
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
		});
		// a click on a value edits it
		TreeViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				return event.eventType != ColumnViewerEditorActivationEvent.KEY_PRESSED;
			}
		}, ColumnViewerEditor.DEFAULT);

		TreeViewerColumn property = new TreeViewerColumn(viewer, SWT.NONE);
		property.getColumn().setText("Property"); //$NON-NLS-1$
		property.getColumn().setWidth(200);
		property.setLabelProvider(ColumnLabelProvider.createTextProvider(p -> ((FspThread.Property) p).label()));
		TreeViewerColumn value = new TreeViewerColumn(viewer, SWT.NONE);
		value.getColumn().setText("Value"); //$NON-NLS-1$
		value.getColumn().setWidth(300);
		value.setLabelProvider(ColumnLabelProvider.createTextProvider(p -> thread.get(((FspThread.Property) p).key())));
		value.setEditingSupport(new EditingSupport(viewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return cellEditors.computeIfAbsent((FspThread.Property) element, p -> p.choices().length == 0
						? new TextCellEditor(tree)
						: new ComboBoxCellEditor(tree, p.choices(), SWT.READ_ONLY) {
							@Override
							protected Control createControl(Composite comboParent) {
								Control combo = super.createControl(comboParent);
								// a choice counts once it is selected
								combo.addListener(SWT.Selection, e -> focusLost());
								return combo;
							}
						});
			}

			@Override
			protected boolean canEdit(Object element) {
				return thread != null;
			}

			@Override
			protected Object getValue(Object element) {
				FspThread.Property p = (FspThread.Property) element;
				String current = thread.get(p.key());
				return p.choices().length == 0 ? current : Integer.valueOf(Arrays.asList(p.choices()).indexOf(current));
			}

			@Override
			protected void setValue(Object element, Object newValue) {
				FspThread.Property p = (FspThread.Property) element;
				String text = newValue instanceof Integer index
						? (index >= 0 ? p.choices()[index] : null)
						: (String) newValue;
				if (text != null && !text.equals(thread.get(p.key()))) {
					thread.set(p.key(), text);
					viewer.update(element, null);
					if (editor != null) {
						editor.changed();
					}
				}
			}
		});
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		editor = part instanceof ConfigurationEditor configurationEditor ? configurationEditor : null;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		thread = element instanceof FspThread fspThread ? fspThread : null;
	}

	@Override
	public void refresh() {
		viewer.setInput(thread);
	}

	@Override
	public boolean shouldUseExtraSpace() {
		return true;
	}
}
