/*
 * Builds one row of a selectable list: a checkbox, a logo image, and a bold title above a
 * description, all drawn on the list background color. The checkbox and the logo each span two
 * rows of a three-column grid, and the title and description stack in the third column. The row
 * owns any logo image it creates from a descriptor. It disposes that image when the image is
 * replaced or when the row is disposed. Selection state and listeners pass straight through to the
 * checkbox.
 */
package com.velrator.e2studio.installer.internal.ui;

import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.FormattedLabel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class ComponentListItem extends Composite
{
	private FormattedLabel lblTitle;
	private FormattedLabel lblDescription;
	private Label lblLogo;
	private Button checkButton;
	
	private Image logo;

	/**
	 * Create the composite. The style argument is ignored.
	 */
	public ComponentListItem(Composite parent, int style)
	{
		// The style argument is dropped; the row is always created with SWT.NONE.
		super(parent, SWT.NONE);
		setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		checkButton = new Button(this, SWT.CHECK);
		// Spanning two grid rows keeps the checkbox centered beside both the title line and the
		// description line.
		GridData gd_checkButton = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 2);
		checkButton.setLayoutData(gd_checkButton);
		
		lblLogo = new Label(this, SWT.CENTER | SWT.SHADOW_NONE);
		// Until setImageDescriptor is called, the label shows the registry image under
		// UPDATE_INSTALL. The row does not own that image, so logo stays null and the row never
		// disposes it.
		lblLogo.setImage(Installer.getDefault().getImageRegistry().get("UPDATE_INSTALL")); //$NON-NLS-1$
		lblLogo.setSize(new Point(122,50));
		GridData gd_lblLogo = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 2);
		gd_lblLogo.heightHint = 50;
		gd_lblLogo.widthHint = 120;
		gd_lblLogo.minimumHeight = 50;
		gd_lblLogo.minimumWidth = 120;
		lblLogo.setLayoutData(gd_lblLogo);
		lblLogo.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		lblTitle = new FormattedLabel(this, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		lblTitle.setText("Title");
		lblTitle.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		lblDescription = new FormattedLabel(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		lblDescription.setText("Description");
		lblDescription.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// Three empty labels fill a third grid row across all three columns, below the
		// description.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		// On dispose, this releases the owned logo image through setImageDescriptor(null) and
		// clears it from the label.
		addDisposeListener(e -> setImageDescriptor(null));
	}

	@Override
	public void dispose()
	{
		// The logo is released after the children are disposed; the dispose listener has usually
		// done this already, leaving logo null here.
		super.dispose();
		
		if (logo != null)
		{
			logo.dispose();
			logo = null;
		}
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		int width = wHint;
		int height = hHint;
		
		// Any height hint below 50, including SWT.DEFAULT (-1), is raised to 50. A
		// computeSize(SWT.DEFAULT, SWT.DEFAULT) call therefore asks the superclass for a
		// 50-pixel-high row, matching the logo height.
		if (height < 50) height = 50;	
		return super.computeSize(width, height, changed);
	}
	
	public void setImageDescriptor(ImageDescriptor image)
	{
		// The old image is removed from the label before it is disposed, so the label never holds
		// a disposed image.
		if (logo != null)
		{
			lblLogo.setImage(null);
			logo.dispose();
			logo = null;
		}
		
		// A null descriptor only releases an image the row created earlier; if none was created,
		// the registry default stays shown.
		if (image != null)
		{
			logo = image.createImage();
			lblLogo.setImage(logo);
		}
	}
	
	public void setTitle(String title)
	{
		// The title is wrapped in bold markup tags for the FormattedLabel.
		lblTitle.setText("<b>" + title + "</b>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void setDescription(String description)
	{
		lblDescription.setText(description);
	}
	
	public boolean isSelected()
	{
		return checkButton.getSelection();
	}
	
	public void setSelected(boolean selected)
	{
		checkButton.setSelection(selected);
	}
	
	public void setGrayed(boolean grayed)
	{
		checkButton.setGrayed(grayed);
	}
	
	public void addSelectionListener(SelectionListener itemListener)
	{
		checkButton.addSelectionListener(itemListener);
	}
}
