// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.ui.AbstractYesNoInstallPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.codesourcery.installer.IInstallData;

/** A page with a question and two answers; the answer is saved as install data property <code>true</code> (yes) or <code>false</code> (no, the default). */
public abstract class AbstractYesNoInstallPage extends InstallWizardPage {
	private final String prompt;
	private final String yesLabel;
	private final String noLabel;
	private final String yesDescription;
	private final String noDescription;
	private final String note;
	private final String property;
	private Button yesButton;

	/**
	 * @param prompt the question
	 * @param yesLabel, noLabel the answers
	 * @param yesDescription, noDescription texts under the answers (may be empty)
	 * @param note a text under both answers (may be empty)
	 * @param property the install data property set to the answer
	 */
	protected AbstractYesNoInstallPage(String pageName, String title, String prompt, String yesLabel, String noLabel,
			String yesDescription, String noDescription, String note, String property) {
		super(pageName, title);
		this.prompt = prompt;
		this.yesLabel = yesLabel;
		this.noLabel = noLabel;
		this.yesDescription = yesDescription;
		this.noDescription = noDescription;
		this.note = note;
		this.property = property;
	}

	@Override
	public Control createContents(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(area, SWT.WRAP).setText(prompt);
		yesButton = createAnswer(area, yesLabel, yesDescription);
		createAnswer(area, noLabel, noDescription).setSelection(true);
		if (note != null && !note.isEmpty())
			new Label(area, SWT.WRAP).setText(note);
		return area;
	}

	private static Button createAnswer(Composite area, String label, String description) {
		Button button = new Button(area, SWT.RADIO);
		button.setText(label);
		if (description != null && !description.isEmpty()) {
			Label text = new Label(area, SWT.WRAP);
			text.setText(description);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalIndent = 20;
			text.setLayoutData(data);
		}
		return button;
	}

	@Override
	public void saveInstallData(IInstallData data) {
		data.setProperty(property, Boolean.toString(yesButton != null && yesButton.getSelection()));
	}
}
