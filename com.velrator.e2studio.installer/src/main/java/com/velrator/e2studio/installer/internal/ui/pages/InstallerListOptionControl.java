/*
 * Base for an installer page row that shows a status icon next to a bold title, with a
 * subclass-built contents area under the title. createContents makes the two-column grid and then
 * calls createDataContents. Afterwards subclasses switch the row between pending, ok, fail and
 * warning looks; each one sets the title, swaps the icon and raises the row's minimum height to
 * fit. doUiUpdate posts work to the display of the shell captured in createContents, so validation
 * code can change the row without touching widgets directly.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.velrator.e2studio.installer.internal.ui.InstallerImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class InstallerListOptionControl implements IInstallPageContribution
{
	private Label lblTitle;
	private Label lblImage;

	private Composite area;

	/**
	 * Holds the title so a setTitle call made before createContents, as subclass constructors do,
	 * still shows once the label exists.
	 */
	private String fTitle = "";
	private Shell fShell;
	
	@Override
	public Control createContents(Composite parent)
	{
		// Shell kept for doUiUpdate; until this runs, doUiUpdate drops whatever it is given.
		fShell = parent.getShell();
		area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2, false));

		lblImage = new Label(area, SWT.NONE);
		// The icon spans two rows so it sits beside both the title and the contents composite.
		lblImage.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 2));
		lblImage.setImage(InstallerImages.getDescriptor(InstallerImages.STATE_PENDING).createImage());
		// Disposes whatever image the label holds when it is disposed, including ones set later
		// through setImage.
		lblImage.addDisposeListener(e -> lblImage.getImage().dispose());

		lblTitle = new Label(area, SWT.WRAP);
		lblTitle.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblTitle.setText(fTitle);

		lblTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite contents = new Composite(area, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));

		
		
		// Hook for subclasses; the base version adds nothing to the empty composite.
		createDataContents(contents);
		
		return area;
	}
	
	@Override
    public void finalize() throws Throwable 
	{
		if (lblImage != null)
		{
			lblImage.getImage().dispose();
		}
		
        super.finalize();
    }

	protected void  createDataContents(Composite contents)
	{
	}
	
	protected void updateHeightHints()
	{
		// Sets the minimum height to the preferred height so a longer wrapped title is not
		// clipped. Requires the parent to have given area a GridData as its layout data.
		Point size = area.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		GridData layoutData = (GridData) area.getLayoutData();
		layoutData.minimumHeight = size.y;
		area.setLayoutData(layoutData);
		area.requestLayout();
	}
	
	protected void setTitle(String title) 
	{
		fTitle = title;
		if (lblTitle != null)
		{
			lblTitle.setText(title);
		}
	}

	protected void setImage(ImageDescriptor image) 
	{
		// The new image is set before the old one is disposed, so the label never holds a disposed
		// image during the swap.
		Image oldImage = lblImage.getImage();
		lblImage.setImage(image.createImage());
		if (oldImage != null)
		{
			oldImage.dispose();
		}
	}
	
	/**
	 * Runs the runnable later on the UI thread through asyncExec; called before createContents it
	 * does nothing.
	 */
	protected void doUiUpdate(Runnable runnable)
	{
		if (fShell != null)
		{
			fShell.getDisplay().asyncExec(runnable);
		}
	}

	protected void setPendingState(String title) 
	{
		setTitle(title);
		setImage(InstallerImages.getDescriptor(InstallerImages.STATE_PENDING));
		updateHeightHints();
	}
	
	protected void setOkState(String title) 
	{
		setTitle(title);
		setImage(InstallerImages.getDescriptor(InstallerImages.STATE_OK));
		updateHeightHints();
	}
	
	protected void setFailState(String title) 
	{
		setTitle(title);
		setImage(InstallerImages.getDescriptor(InstallerImages.STATE_FAIL));
		updateHeightHints();
	}
	
	protected void setWarningState(String title) 
	{
		setTitle(title);
		setImage(InstallerImages.getDescriptor(InstallerImages.STATE_WARNING));
		updateHeightHints();
	}
}
