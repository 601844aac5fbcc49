/*
 * Reads the current state from the proxy service into the widgets when the dialog area is built,
 * and writes it back only when OK is pressed. The combo index doubles as the provider code
 * (DIRECT, NATIVE or MANUAL) and matches the order of PROVIDERS. The host and port fields are
 * parallel arrays indexed like TYPES. If a write fails, an error dialog shows the failure's status
 * and the dialog stays open.
 */
package com.velrator.e2studio.net.internal.ui;

import java.util.Arrays;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Edits the proxy settings of org.eclipse.core.net (through its proxy
 * service, which keeps them in the configuration scope): the active provider
 * (direct, native or manual), the manual HTTP/HTTPS proxies and the hosts that
 * bypass them.
 */
public class ProxySettingsDialog extends Dialog {

	/**
	 * These values are combo indices, so they must stay in step with the order of PROVIDERS.
	 */
	private static final int DIRECT = 0;
	private static final int NATIVE = 1;
	private static final int MANUAL = 2;
	private static final String[] PROVIDERS = { "Direct", "Native", "Manual" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] TYPES = { IProxyData.HTTP_PROXY_TYPE, IProxyData.HTTPS_PROXY_TYPE };

	private final IProxyService fProxyService;
	private Combo fProviderCombo;
	/**
	 * Index i holds the field for TYPES[i]; okPressed relies on this to match each proxy entry
	 * from the service to its fields.
	 */
	private final Text[] fHostTexts = new Text[TYPES.length];
	private final Text[] fPortTexts = new Text[TYPES.length];
	private Text fBypassText;

	public ProxySettingsDialog(Shell parentShell) {
		super(parentShell);
		BundleContext bc = FrameworkUtil.getBundle(ProxySettingsDialog.class).getBundleContext();
		// The service is looked up once per dialog, through this bundle's context.
		fProxyService = bc.getService(bc.getServiceReference(IProxyService.class));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Proxy Settings"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(3, false));

		new Label(container, SWT.NONE).setText("Active provider:"); //$NON-NLS-1$
		fProviderCombo = new Combo(container, SWT.READ_ONLY);
		fProviderCombo.setItems(PROVIDERS);
		fProviderCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fProviderCombo.addListener(SWT.Selection, e -> updateEnablement());

		for (int i = 0; i < TYPES.length; i++) {
			new Label(container, SWT.NONE).setText(TYPES[i] + " proxy:"); //$NON-NLS-1$
			fHostTexts[i] = new Text(container, SWT.BORDER);
			GridData hostData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			hostData.widthHint = 250;
			fHostTexts[i].setLayoutData(hostData);
			fPortTexts[i] = new Text(container, SWT.BORDER);
			GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
			portData.widthHint = 60;
			fPortTexts[i].setLayoutData(portData);
		}

		new Label(container, SWT.NONE).setText("No proxy for:"); //$NON-NLS-1$
		fBypassText = new Text(container, SWT.BORDER);
		fBypassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fBypassText.setToolTipText("Comma-separated host names"); //$NON-NLS-1$

		loadSettings();
		return container;
	}

	private void loadSettings() {
		// Proxies off maps to Direct, proxies on with system proxies maps to Native, and proxies
		// on without them maps to Manual.
		fProviderCombo.select(!fProxyService.isProxiesEnabled() ? DIRECT
				: fProxyService.isSystemProxiesEnabled() ? NATIVE : MANUAL);
		for (int i = 0; i < TYPES.length; i++) {
			IProxyData data = fProxyService.getProxyData(TYPES[i]);
			if (data != null && data.getHost() != null) {
				fHostTexts[i].setText(data.getHost());
				// A port of zero or less shows as an empty field.
				fPortTexts[i].setText(data.getPort() > 0 ? Integer.toString(data.getPort()) : ""); //$NON-NLS-1$
			}
		}
		fBypassText.setText(String.join(", ", fProxyService.getNonProxiedHosts())); //$NON-NLS-1$
		updateEnablement();
	}

	private void updateEnablement() {
		boolean manual = fProviderCombo.getSelectionIndex() == MANUAL;
		for (int i = 0; i < TYPES.length; i++) {
			fHostTexts[i].setEnabled(manual);
			fPortTexts[i].setEnabled(manual);
		}
	}

	@Override
	protected void okPressed() {
		try {
			int provider = fProviderCombo.getSelectionIndex();
			// Each choice sets both flags: Direct gives false/false, Native true/true and Manual
			// true/false, the reverse of the mapping in loadSettings.
			fProxyService.setProxiesEnabled(provider != DIRECT);
			fProxyService.setSystemProxiesEnabled(provider == NATIVE);
			if (provider == MANUAL) {
				// Starts from the service's existing entries, so entries of types other than HTTP
				// and HTTPS are written back unchanged.
				IProxyData[] proxies = fProxyService.getProxyData();
				for (IProxyData data : proxies) {
					int index = Arrays.asList(TYPES).indexOf(data.getType());
					if (index >= 0)
						applyProxy(data, fHostTexts[index].getText().trim(), fPortTexts[index].getText().trim());
				}
				fProxyService.setProxyData(proxies);
			}
			// The bypass list is saved for every provider, not only for Manual. The split works on
			// runs of commas, vertical bars and whitespace, and the filter drops the empty first
			// item that a leading separator produces; for example, " a, b|c" gives a, b and c.
			fProxyService.setNonProxiedHosts(Arrays.stream(fBypassText.getText().split("[,|\\s]+")) //$NON-NLS-1$
					.filter(host -> !host.isEmpty()).toArray(String[]::new));
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), getShell().getText(), null, e.getStatus());
			return;
		}
		super.okPressed();
	}

	private static void applyProxy(IProxyData data, String host, String port) {
		// An empty host disables that proxy type instead of storing a blank host.
		if (host.isEmpty()) {
			data.disable();
			return;
		}
		data.setHost(host);
		try {
			data.setPort(Integer.parseInt(port));
		} catch (NumberFormatException e) {
			// A port that is empty or not a number is stored as -1, which loadSettings later shows
			// as an empty field.
			data.setPort(-1);
		}
	}
}
