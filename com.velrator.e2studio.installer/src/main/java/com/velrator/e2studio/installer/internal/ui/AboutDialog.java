/*
 * Shows a modal, resizable title-area dialog with two tabs: a table with the installer component
 * and its build id, and a scrollable read-only license text. The constructor keeps the parent
 * shell so that createDialogArea can reuse its image and window text. The title is built by
 * binding that text into a message. createDialogArea builds the Versions tab through
 * createVersionsTable and populateVersions, then the License tab through createLicenseTab. The
 * table, its two columns and the columnResizer listener are fields because the width split runs
 * after construction and again on every table resize.
 */
package com.velrator.e2studio.installer.internal.ui;

import com.codesourcery.internal.installer.ContributorRegistry;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.ui.about.AboutItem;
import com.velrator.e2studio.installer.internal.ui.about.AboutTextManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings("restriction")
public class AboutDialog extends TitleAreaDialog
{
	private String title;
	private Shell parentShell;
	private Table table;
	private TableColumn idColumn;
	private TableColumn versionColumn;

	public AboutDialog(Shell parentShell)
	{
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.parentShell = parentShell;
		// The parent shell's text is read here, so it must already be set before this dialog is
		// constructed; it fills the first placeholder of the title message.
		this.title = NLS.bind(E2InstallMessages.AboutDialog_Title, parentShell.getText());
	}
	
	/**
	 * Gives the component column all table width not taken by the version column, less the
	 * vertical scroll bar when it is visible. For example, a 500-pixel table with a visible
	 * 17-pixel bar and a 120-pixel version column leaves 363 pixels for the id column. It reads
	 * the table and both columns, so it must not run before createVersionsTable assigns them. The
	 * event argument is unused, which lets populateVersions pass null.
	 */
	private ControlAdapter columnResizer = new ControlAdapter()
	{
		@Override
		public void controlResized(ControlEvent e)
		{
			Point size = table.getSize();
			ScrollBar bar = table.getVerticalBar();
			if (bar != null && bar.isVisible())
				size.x -= bar.getSize().x;
			idColumn.setWidth(size.x - versionColumn.getWidth());
		}
	};
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setImage(parentShell.getImage());
		getShell().setText(parentShell.getText());
		
		setTitle(title);
		setTitleImage(ContributorRegistry.getDefault().getTitleIcon());

		Composite parentComposite = (Composite) super.createDialogArea(parent);
		
		TabFolder tabFolder = new TabFolder(parentComposite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		TabItem tbtmVersions = new TabItem(tabFolder, SWT.NONE);
		tbtmVersions.setText(E2InstallMessages.AboutDialog_VersionsTab);
		
		Composite versionsComposite = new Composite(tabFolder, SWT.NONE);
		tbtmVersions.setControl(versionsComposite);
		GridLayout gl_versionsComposite = new GridLayout(1, false);
		gl_versionsComposite.marginHeight = 0;
		gl_versionsComposite.marginWidth = 0;
		versionsComposite.setLayout(gl_versionsComposite);
		createVersionsTable(versionsComposite);
		
		TabItem tbtmLicense = new TabItem(tabFolder, SWT.NONE);
		tbtmLicense.setText(E2InstallMessages.AboutDialog_LicenseTab);
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		tbtmLicense.setControl(composite);
		composite.setLayout(new GridLayout());
		
		createLicenseTab(composite);

		return parentComposite;
	}

	private void createLicenseTab(Composite composite)
	{
		AboutItem item = AboutTextManager.scan(E2InstallMessages.AboutDialog_LicenseInfo);
		// The 400-pixel width is both the layout width hint and the scroller's minimum width, so a
		// narrower window gets a horizontal scroll bar instead of squeezing the text.
		final int minWidth = 400;
		final ScrolledComposite scroller = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = minWidth;
		scroller.setLayoutData(data);
		final Composite textComposite = new Composite(scroller, SWT.NONE);

		GridLayout layout = new GridLayout();
		textComposite.setLayout(layout);

		final StyledText text = new StyledText(textComposite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		text.setCursor(null);
		AboutTextManager aboutTextManager= new AboutTextManager(text);
		aboutTextManager.setItem(item);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		
		scroller.getHorizontalBar().setIncrement(20);
		scroller.getVerticalBar().setIncrement(20);

		// A one-element array lets the anonymous listener change the flag; layout(true) inside the
		// handler can resize textComposite again and re-enter this listener.
		final boolean[] inresize = new boolean[1];   /* Recursion blocker */
		textComposite.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				if (inresize[0])
					return;
				inresize[0] = true;  /* Avoid recursing because of the following layout call. */
				textComposite.layout(true);
				// Recomputes the wrapped text height at the composite's current client width, so
				// the vertical scroll range follows re-wrapping when the dialog is resized, while
				// the minimum width stays at minWidth.
				int width = textComposite.getClientArea().width;
				Point p = textComposite.computeSize(width, SWT.DEFAULT);
				scroller.setMinSize(minWidth, p.y);
				inresize[0] = false;
			}
		});

		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);

		// The height of the text wrapped at 400 pixels becomes the first minimum height, so the
		// scroll range is right before any resize event arrives.
		Point p = textComposite.computeSize(minWidth, SWT.DEFAULT);
		textComposite.setSize(p.x, p.y);
		scroller.setMinWidth(minWidth);
		scroller.setMinHeight(p.y);
		scroller.setContent(textComposite);
	}
	
	private void createVersionsTable(Composite parent)
	{
		table = new Table(parent, SWT.V_SCROLL | SWT.RESIZE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The id column refills the table width on every table resize.
		table.addControlListener(columnResizer);

		idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setText(E2InstallMessages.AboutDialog_ComponentColumn);
		// Both columns are fixed so user drags cannot undo the width split computed by
		// columnResizer.
		idColumn.setResizable(false);
		idColumn.setMoveable(false);
		
		versionColumn = new TableColumn(table, SWT.NONE);
		versionColumn.setText(E2InstallMessages.AboutDialog_VersionColumn);
		versionColumn.setResizable(false);
		versionColumn.setMoveable(false);
		populateVersions();
	}

	private void populateVersions()
	{
		TableItem installerTableItem = new TableItem(table, SWT.NONE);
		installerTableItem.setText(0, E2InstallMessages.AboutDialog_Component_Installer);
		
		// The build id comes from the installer.fullBuildId system property; when it is unset, the
		// unknown-build message is shown.
		String version = System.getProperty("installer.fullBuildId", E2InstallMessages.AboutDialog_UnknownBuildString); //$NON-NLS-1$
		installerTableItem.setText(1, version); 
		// pack fits the version column to its text, then 30 pixels of padding are added;
		// columnResizer uses this final width.
		versionColumn.pack();
		versionColumn.setWidth(versionColumn.getWidth() + 30);
		// The width split is deferred with asyncExec so it runs after the dialog has been laid
		// out; at this point the table may not yet have its final size.
		table.getDisplay().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				columnResizer.controlResized(null);
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Only a Close button is created, under the OK id, so closing through it makes open()
		// return OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
