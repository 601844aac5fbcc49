// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.AbstractListSetupPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstalledProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.InstallManager;
import com.codesourcery.internal.installer.InstallMode;

/**
 * A page that offers a list of options (image, label, description); the chosen one is handed to
 * {@link #saveOption(Option)} when the user goes on. Options may be added before or after the page is shown.
 */
public abstract class AbstractListSetupPage extends InstallWizardPage {
	/** An option of the page. */
	public static class Option {
		private final Object data;
		private final Image image;
		private final String label;
		private final String description;

		public Option(AbstractListSetupPage page, Object data, Image image, String label, String description) {
			this.data = data;
			this.image = image;
			this.label = label;
			this.description = description;
		}

		public Object getData() {
			return data;
		}

		public Image getImage() {
			return image;
		}

		public String getLabel() {
			return label;
		}

		public String getDescription() {
			return description;
		}
	}

	private final String prompt;
	private final List<Option> options = new ArrayList<>();
	private Composite optionsArea;
	private Option selected;
	private IInstallMode modeBefore;
	private IInstallMode modeSet;

	protected AbstractListSetupPage(String pageName, String title, String prompt) {
		super(pageName, title);
		this.prompt = prompt;
	}

	/** Adds the options of the page (called when the page is created). */
	protected abstract void createOptions();

	/** Acts on the chosen option. */
	protected abstract void saveOption(Option option) throws CoreException;

	/** Adds controls between the prompt and the options. None by default. */
	public void createDescriptionArea(Composite parent) {
	}

	@Override
	public Control createContents(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (prompt != null && !prompt.isEmpty()) {
			Label label = new Label(area, SWT.WRAP);
			label.setText(prompt);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		createDescriptionArea(area);
		optionsArea = new Composite(area, SWT.NONE);
		optionsArea.setLayout(new GridLayout(2, false));
		optionsArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		List<Option> added = new ArrayList<>(options);
		options.clear();
		for (Option option : added)
			addOption(option);
		createOptions();
		return area;
	}

	/** Adds an option; the first one is chosen. */
	public void addOption(Option option) {
		options.add(option);
		if (selected == null)
			selected = option;
		if (optionsArea == null || optionsArea.isDisposed())
			return;
		Label image = new Label(optionsArea, SWT.NONE);
		image.setImage(option.getImage());
		image.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 2));
		Button button = new Button(optionsArea, SWT.RADIO);
		button.setText(option.getLabel());
		button.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		button.setSelection(option == selected);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection())
					selected = option;
			}
		});
		Label description = new Label(optionsArea, SWT.WRAP);
		description.setText(option.getDescription() != null ? option.getDescription() : ""); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.widthHint = 400;
		description.setLayoutData(data);
		optionsArea.layout(true, true);
	}

	/** @return the image of the installer's image registry */
	protected Image getImage(String name) {
		return Installer.getDefault().getImageRegistry().get(name);
	}

	/** Sets the installed product the install acts on, or <code>null</code> for a new install. */
	protected void setProduct(IInstalledProduct product) {
		((InstallManager) Installer.getDefault().getInstallManager()).setTargetProduct(product);
	}

	/** Saves the chosen option; a mode this page set when it was saved before is taken back first. */
	@Override
	public void saveInstallData(IInstallData data) throws CoreException {
		InstallManager manager = (InstallManager) Installer.getDefault().getInstallManager();
		if (modeSet != null && manager.getInstallMode() == modeSet)
			manager.setInstallMode((InstallMode) modeBefore);
		modeBefore = manager.getInstallMode();
		if (selected != null)
			saveOption(selected);
		modeSet = manager.getInstallMode() != modeBefore ? manager.getInstallMode() : null;
	}
}
