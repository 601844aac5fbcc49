/*
 * Modal dialog that lets the user choose an install folder through a text field with browse and
 * restore buttons. Before opening it, the caller sets the starting folder with setFolder, and the
 * field is filled from it. Each edit, browse or restore rebuilds the stored path from the trimmed
 * text, so getFolder after OK returns the last value in the field. Cancel does not restore the
 * stored path; InstallerLocationControl reads it only after OK.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.ui.BrowseDefaultEditor;
import com.codesourcery.installer.ui.BrowseDirectoryDefaultEditor;
import com.codesourcery.internal.installer.InstallMessages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings({ "restriction" })
public class LocationChangeDialog extends Dialog {

    protected BrowseDefaultEditor valueEditor;
    private IPath fDefaultLocation;
    // Holds the starting folder at first, then the path last built by validate.
    private IPath fInitialPath;

    /**
     * Create the dialog.
     *
     * @param parentShell
     */
    public LocationChangeDialog(Shell parentShell, IPath defaultLocation) {
        super(parentShell);
        fDefaultLocation = defaultLocation;
        // A null default becomes the empty path, so the toOSString call in createDialogArea still
        // works.
        if (fDefaultLocation == null) {
            fDefaultLocation = Path.EMPTY;
        }
        fInitialPath = Path.EMPTY;
    }

    /**
     * Create contents of the dialog.
     *
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayout(new GridLayout());
        getShell().setText("Select install location");


        Label lblFolder = new Label(container, SWT.NONE);
        lblFolder.setText("Select install location:"); //$NON-NLS-1$

        // The default location is passed to the editor as its default value.
        valueEditor = new BrowseDirectoryDefaultEditor(container, SWT.NONE, true, true, fDefaultLocation.toOSString());
        valueEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        valueEditor.getEditor().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e)
            {
                validate();
            }
        });

        // The restore and browse buttons also update the selected folder.
        valueEditor.getRestoreButton().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                validate();
            }
        });
        valueEditor.getBrowseButton().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                validate();
            }
        });
        valueEditor.setBrowseMessage(InstallMessages.SelectInstallFolderMessage);
        // Fills the field with the path given to setFolder, or with empty text if setFolder was
        // not called.
        valueEditor.setText(fInitialPath.toOSString());

        container.layout();

        return container;
    }
    
    protected String getFolderString() {
        // Trimmed so that spaces the user types around the path do not become part of it.
        return valueEditor.getText().trim();
    }

    protected IPath getFolder() {
        // Returns the path built by the last validate call, or the setFolder value if the field
        // never changed.
        return fInitialPath;
    }

    public void setFolder(IPath path) {
    	fInitialPath = path;
    }


    /**
     * Create contents of the button bar.
     *
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        // Width fixed at 450 pixels; the height is whatever the contents need at that width.
        return super.getShell().computeSize(450, SWT.DEFAULT, true);
    }

    private void validate() {
    	// Example: the text "  C:\tools  " is stored as the path C:\tools, and an empty field is
    	// stored as an empty path.
    	fInitialPath = new Path(getFolderString());
	}
}
