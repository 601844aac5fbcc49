// Stand-in for the CodeSourcery installer framework (install description of com.codesourcery.installer.IInstallDescription), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.metadata.VersionedId;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallConstraint;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IProductRange;
import com.codesourcery.installer.IRepositoryLocation;
import com.codesourcery.installer.LaunchItem;
import com.codesourcery.installer.LicenseDescriptor;
import com.codesourcery.installer.LinkDescription;

/**
 * The install description, a plain properties file of the install area. Keys:
 * <pre>
 * product.id, product.name, product.version, product.category
 * product.requires      = id[@range];...      products a patch needs
 * product.root          = default install folder (~ and ${system property} expanded)
 * product.installFolder = folder inside the root that p2 installs into
 * product.data          = the installer's data folder
 * install.patch         = true for a patch
 * install.mirrorMode    = NONE | REMOTE_ONLY | ALL
 * install.repositories  = p2 repository URIs, comma separated (relative ones are in the install area)
 * install.roots, install.optionalRoots, install.defaultOptionalRoots = id[/version], comma separated
 * install.constraints   = source:target target;...
 * install.modules       = ids of the install modules to use
 * license.N.name, license.N.file | license.N.text
 * link.N.name, link.N.target, link.N.folder (DESKTOP | PROGRAMS), link.N.default
 * launch.N.name, launch.N.path, launch.N.type, launch.N.presentation
 * </pre>
 * Any other key is a text of {@link #getText(String, String)}.
 */
public class InstallDescription implements IInstallDescription {
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

	private final Properties properties = new Properties();
	private final File baseFolder;
	private IPath rootLocation;
	private IVersionedId[] requiredRoots;
	private IVersionedId[] defaultOptionalRoots;
	private LaunchItem[] launchItems;

	/** Reads the description file; relative files and repositories are taken from its folder. */
	public InstallDescription(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		baseFolder = file.getAbsoluteFile().getParentFile();
		rootLocation = InstallUtils.resolvePath(get("product.root")); //$NON-NLS-1$
		requiredRoots = getIds("install.roots"); //$NON-NLS-1$
		defaultOptionalRoots = getIds("install.defaultOptionalRoots"); //$NON-NLS-1$
		List<LaunchItem> items = new ArrayList<>();
		for (int n = 1; get("launch." + n + ".path") != null; n++) { //$NON-NLS-1$ //$NON-NLS-2$
			items.add(new LaunchItem(LaunchItem.LaunchItemType.valueOf(get("launch." + n + ".type", "FILE")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					get("launch." + n + ".name"), get("launch." + n + ".path"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					LaunchItem.LaunchItemPresentation.valueOf(get("launch." + n + ".presentation", "LINK")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		launchItems = items.toArray(new LaunchItem[0]);
	}

	/** @return the value with ${system property} expanded, or <code>null</code> */
	private String get(String key) {
		String value = properties.getProperty(key);
		if (value == null)
			return null;
		Matcher matcher = VARIABLE.matcher(value.strip());
		StringBuilder expanded = new StringBuilder();
		while (matcher.find())
			matcher.appendReplacement(expanded, Matcher.quoteReplacement(System.getProperty(matcher.group(1), ""))); //$NON-NLS-1$
		matcher.appendTail(expanded);
		return expanded.toString();
	}

	private String get(String key, String defaultValue) {
		String value = get(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	private String[] getList(String key, String separator) {
		String value = get(key);
		if (value == null || value.isBlank())
			return new String[0];
		return value.strip().split("\\s*" + separator + "\\s*"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private IVersionedId[] getIds(String key) {
		String[] ids = getList(key, ","); //$NON-NLS-1$
		IVersionedId[] result = new IVersionedId[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = VersionedId.parse(ids[i]);
		return result;
	}

	@Override
	public String getProductId() {
		return get("product.id"); //$NON-NLS-1$
	}

	@Override
	public String getProductName() {
		return get("product.name", getProductId()); //$NON-NLS-1$
	}

	@Override
	public Version getProductVersion() {
		return Version.parseVersion(getProductVersionString());
	}

	@Override
	public String getProductVersionString() {
		return get("product.version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getProductCategory() {
		return get("product.category"); //$NON-NLS-1$
	}

	@Override
	public IProductRange[] getRequires() {
		String[] entries = getList("product.requires", ";"); //$NON-NLS-1$ //$NON-NLS-2$
		if (entries.length == 0)
			return null;
		IProductRange[] ranges = new IProductRange[entries.length];
		for (int i = 0; i < entries.length; i++) {
			int at = entries[i].indexOf('@');
			ranges[i] = at < 0 ? new ProductRange(entries[i], null)
					: new ProductRange(entries[i].substring(0, at), new VersionRange(entries[i].substring(at + 1)));
		}
		return ranges;
	}

	@Override
	public String getText(String key, String defaultText) {
		return get(key, defaultText);
	}

	@Override
	public IPath getRootLocation() {
		return rootLocation;
	}

	@Override
	public void setRootLocation(IPath location) {
		rootLocation = location;
	}

	@Override
	public String getInstallFolder() {
		return get("product.installFolder"); //$NON-NLS-1$
	}

	@Override
	public IPath getDataLocation() {
		return InstallUtils.resolvePath(get("product.data")); //$NON-NLS-1$
	}

	public boolean isPatch() {
		return Boolean.parseBoolean(get("install.patch")); //$NON-NLS-1$
	}

	@Override
	public MirrorMode getMirrorMode() {
		return MirrorMode.valueOf(get("install.mirrorMode", "NONE")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public List<IRepositoryLocation> getRepositoryLocations() {
		List<IRepositoryLocation> locations = new ArrayList<>();
		for (String location : getList("install.repositories", ",")) { //$NON-NLS-1$ //$NON-NLS-2$
			URI uri = URI.create(location.replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
			if (!uri.isAbsolute())
				uri = new File(baseFolder, location).toURI();
			locations.add(new RepositoryLocation(new URI[] { uri }, new URI[] { uri }));
		}
		return locations;
	}

	@Override
	public IVersionedId[] getRequiredRoots() {
		return requiredRoots;
	}

	@Override
	public void setRequiredRoots(IVersionedId[] roots) {
		requiredRoots = roots;
	}

	@Override
	public IVersionedId[] getOptionalRoots() {
		return getIds("install.optionalRoots"); //$NON-NLS-1$
	}

	@Override
	public IVersionedId[] getDefaultOptionalRoots() {
		return defaultOptionalRoots;
	}

	@Override
	public void setDefaultOptionalRoots(IVersionedId[] roots) {
		defaultOptionalRoots = roots;
	}

	@Override
	public IInstallConstraint[] getInstallConstraints() {
		List<IInstallConstraint> constraints = new ArrayList<>();
		for (String entry : getList("install.constraints", ";")) { //$NON-NLS-1$ //$NON-NLS-2$
			String[] parts = entry.split(":", 2); //$NON-NLS-1$
			IInstallComponent source = RepositoryManager.getDefault().getInstallComponent(parts[0].strip());
			List<IInstallComponent> targets = new ArrayList<>();
			for (String target : parts.length > 1 ? parts[1].strip().split("\\s+") : new String[0]) { //$NON-NLS-1$
				IInstallComponent component = RepositoryManager.getDefault().getInstallComponent(target);
				if (component != null)
					targets.add(component);
			}
			if (source != null)
				constraints.add(new InstallConstraint(source, targets.toArray(new IInstallComponent[0])));
		}
		return constraints.toArray(new IInstallConstraint[0]);
	}

	@Override
	public LicenseDescriptor[] getLicenses() {
		List<LicenseDescriptor> licenses = new ArrayList<>();
		for (int n = 1; get("license." + n + ".name") != null; n++) { //$NON-NLS-1$ //$NON-NLS-2$
			String text = get("license." + n + ".text"); //$NON-NLS-1$ //$NON-NLS-2$
			String file = get("license." + n + ".file"); //$NON-NLS-1$ //$NON-NLS-2$
			if (file != null) {
				try {
					text = Files.readString(new File(baseFolder, file).toPath(), StandardCharsets.UTF_8);
				}
				catch (IOException e) {
					text = e.toString();
				}
			}
			licenses.add(new LicenseDescriptor(text, get("license." + n + ".name"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return licenses.toArray(new LicenseDescriptor[0]);
	}

	@Override
	public LinkDescription[] getLinks() {
		List<LinkDescription> links = new ArrayList<>();
		for (int n = 1; get("link." + n + ".target") != null; n++) { //$NON-NLS-1$ //$NON-NLS-2$
			links.add(new LinkDescription(LinkDescription.LinkFolder.valueOf(get("link." + n + ".folder", "PROGRAMS")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					get("link." + n + ".name", getProductName()), get("link." + n + ".target"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					Boolean.parseBoolean(get("link." + n + ".default", "true")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return links.toArray(new LinkDescription[0]);
	}

	@Override
	public LaunchItem[] getLaunchItems() {
		return launchItems;
	}

	@Override
	public void setLaunchItems(LaunchItem[] items) {
		launchItems = items;
	}

	@Override
	public String[] getModuleIds() {
		String[] ids = getList("install.modules", ","); //$NON-NLS-1$ //$NON-NLS-2$
		return ids.length == 0 ? null : ids;
	}
}
