/*
 * Holds installer-wide state in a lazily created singleton: the JSON install configuration, the
 * chosen install type, the package catalog manager, collected warnings, a .NET availability flag
 * and shared licenses. Choosing an install type appends that type's IUs to the roots of the
 * current install description. Selecting a package turns its configured IU ids into p2 install
 * components, marks them and forces on the targets of matching constraints. Selection reads the
 * type and the .NET flag when it is called, so the result depends on what was set beforehand.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallConstraint;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LicenseDescriptor;
import com.codesourcery.internal.installer.RepositoryManager;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.velrator.e2studio.installer.internal.config.E2InstallDeviceFamily;
import com.velrator.e2studio.installer.internal.config.E2InstallExtraFeature;
import com.velrator.e2studio.installer.internal.config.E2InstallerConfig;
import com.velrator.e2studio.installer.internal.config.E2PackageCatalogConfig;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;
import com.velrator.e2studio.installer.internal.config.IE2InstallerConfig;
import com.velrator.e2studio.installer.internal.config.IHasIus;
import com.velrator.e2studio.installer.internal.config.IP2IuPackage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.p2.transport.ecf.RepositoryTransport;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.metadata.VersionedId;

@SuppressWarnings("restriction")
public final class E2InstallManager
{
	/**
	 * Evaluated once at class load, and true only when the property equals exactly "true".
	 */
	public static final boolean IS_TEST_BUILD = "true".equals(System.getProperty(
			"com.velrator.installer.isTestBuild"));

	private static E2InstallManager INSTANCE;

	/**
	 * The first call creates the instance and runs init. A URISyntaxException is printed and the
	 * instance is still returned with init unfinished.
	 */
	public static synchronized E2InstallManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new E2InstallManager();
			try
			{
				INSTANCE.init();
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
		}

		return INSTANCE;
	}

	private Map<String, LicenseDescriptor> fSharedLicenses = new HashMap<String, LicenseDescriptor>();

	private IE2InstallerConfig fInstallerConfig;
	private IE2InstallTypeConfig fTypeConfig;

	private E2PackageCatalogManager fPackageCatalogManager;
	private List<IStatus> installWarnings = new ArrayList<IStatus>();
	/**
	 * Starts false, so .NET IUs are marked not-to-install until setDotNetAvailable(true) is
	 * called.
	 */
	private AtomicBoolean fIsDotNetAvailable = new AtomicBoolean(false);

	private static final Map<String, String> systemPropertiesMap;

	/**
	 * Snapshot of the system properties taken at class load and used to match extra-feature
	 * default selectors. If the conversion fails, the map is empty and the error is logged.
	 */
	static
	{
		Map<String, String> convertedMap = null;

		try
		{
			convertedMap = Maps.fromProperties(System.getProperties());
		}
		catch (ClassCastException | NullPointerException e)
		{
			convertedMap = Collections.emptyMap();
			Platform.getLog(E2InstallManager.class).error("Error parsing System properties", e);
		}

		systemPropertiesMap = convertedMap;
	}

	private void init() throws URISyntaxException
	{
		// IO and transport errors are printed rather than thrown and leave fInstallerConfig null.
		// A catalog manager with an empty catalog array is still built below.
		URI configFile = InstallerUtils.resolveFile("./install-config.json");
		if (configFile != null)
		{
			try
			{
				try (InputStream in = new RepositoryTransport().stream(configFile, new NullProgressMonitor());
						Reader reader = new InputStreamReader(in, "UTF-8");)
				{
					fInstallerConfig = new Gson().fromJson(reader, E2InstallerConfig.class);
				}
			}
			catch (IOException | CoreException e)
			{
				e.printStackTrace();
			}
		}

		E2PackageCatalogConfig[] catalogConfigs = new E2PackageCatalogConfig[0];

		if (fInstallerConfig != null && fInstallerConfig.getPackageCatalogs() != null)
		{
			catalogConfigs = fInstallerConfig.getPackageCatalogs();
		}

		fPackageCatalogManager = new E2PackageCatalogManager(catalogConfigs);

		// When there are zero types or several, fTypeConfig stays null until a caller sets it.
		if (fInstallerConfig != null && fInstallerConfig.getTypeConfigs().size() == 1)
		{
			// Only one install type so apply it automatically
			setTypeConfig(fInstallerConfig.getTypeConfigs().toArray(new IE2InstallTypeConfig[1])[0]);
		}
		
		//Set up shared licenses
		
		//Common library shared license
		fSharedLicenses.put("com.velrator.commonlibraryeula", 
				new LicenseDescriptor("See https://vendor.example/document/disclaimer","Acme Common Library EULA"));
	}

	public IE2InstallerConfig getInstallerConfig()
	{
		return fInstallerConfig;
	}

	public void setInstallerConfig(IE2InstallerConfig config)
	{
		this.fInstallerConfig = config;
	}

	public IE2InstallTypeConfig getTypeConfig()
	{
		return fTypeConfig;
	}

	/**
	 * Appends the type's IUs to the required roots and its additional IUs to the default optional
	 * roots, treating null arrays as empty. A second call appends again rather than replacing, so
	 * roots from an earlier type stay. With no description or a null type, only the field changes.
	 */
	public void setTypeConfig(IE2InstallTypeConfig typeConfig)
	{
		fTypeConfig = typeConfig;

		IInstallDescription des = Installer.getDefault().getInstallManager().getInstallDescription();

		if (des != null && typeConfig != null)
		{
			IVersionedId[] requiredRoots = des.getRequiredRoots();
			if (requiredRoots == null)
			{
				requiredRoots = new IVersionedId[0];
			}
			IVersionedId[] optionalDefault = des.getDefaultOptionalRoots();
			if (optionalDefault == null)
			{
				optionalDefault = new IVersionedId[0];
			}

			des.setRequiredRoots(joinArrays(requiredRoots,
					stringArraryToVersionedIdArray(typeConfig.getIus())));

			des.setDefaultOptionalRoots(joinArrays(optionalDefault,
					stringArraryToVersionedIdArray(typeConfig.getAdditionalIus())));
		}
	}

	private IVersionedId[] stringArraryToVersionedIdArray(String[] arr)
	{
		return Stream.of(arr).map((s) -> VersionedId.parse(s)).toArray(IVersionedId[]::new);
	}

	@SuppressWarnings("unchecked")
	private <T> T[] joinArrays(T[] first, T[] second)
	{
		List<T> result = new ArrayList<T>(first.length + second.length);
		Collections.addAll(result, first);
		Collections.addAll(result, second);

		// Create an array with the same runtime component type as the input
		T[] resultArray = (T[]) Array.newInstance(first.getClass().getComponentType(),
				result.size());
		
		return result.toArray(resultArray);
	}

	public E2PackageCatalogManager getPackageCatalogManager()
	{
		return fPackageCatalogManager;
	}

	public void addInstallWarning(IStatus warning)
	{
		installWarnings.add(warning);
	}

	/**
	 * Returns a new array, so callers can't add to the internal list, and nothing in this class
	 * clears it.
	 */
	public IStatus[] getInstallWarnings()
	{
		return installWarnings.toArray(new IStatus[0]);
	}

	/**
	 * Returns true if any component is marked, or if any member at any depth of an unmarked group
	 * is marked. A marked group counts without its members being checked, and an empty array gives
	 * false.
	 */
	private boolean areAnyToInstall(IInstallComponent[] toCheck)
	{
		boolean isAnyEnabled = false;

		for (IInstallComponent component : toCheck)
		{
			isAnyEnabled |= component.getInstall();

			if (!component.getInstall() && component.hasMembers())
			{
				isAnyEnabled |= areAnyToInstall(component.getMembers());
			}
		}

		return isAnyEnabled;
	}

	/**
	 * Sets the install state on known IUs and skips ids the repository doesn't return. Additional
	 * IUs are touched only when selecting. .NET IUs are marked only when selecting and .NET is
	 * available, and they are listed only when .NET is available. The returned list is used for
	 * constraint matching.
	 */
	private List<IInstallComponent> internalSelectP2IuPackage(IHasIus componentPackage,
			boolean select)
	{
		List<IInstallComponent> ius = new ArrayList<IInstallComponent>();

		boolean isDotNetAvailable = isDotNetAvailable();

		for (String iu : componentPackage.getIus())
		{
			IInstallComponent component = RepositoryManager.getDefault().getInstallComponent(iu);

			if (component != null)
			{
				ius.add(component);
				component.setInstall(select);
			}
		}

		if (select)
		{
			for (String iu : componentPackage.getAdditionalIus())
			{
				IInstallComponent component = RepositoryManager.getDefault()
						.getInstallComponent(iu);

				if (component != null)
				{
					ius.add(component);
					component.setInstall(select);
				}
			}
		}

		for (String iu : componentPackage.getDotNetIus())
		{
			IInstallComponent component = RepositoryManager.getDefault().getInstallComponent(iu);

			if (component != null)
			{
				component.setInstall(select && isDotNetAvailable);

				if (isDotNetAvailable)
				{
					ius.add(component);
				}
			}
		}

		return ius;
	}

	public void selectP2IuPackage(IP2IuPackage componentPackage, boolean select)
	{
		List<IInstallComponent> ius = new ArrayList<IInstallComponent>();

		ius.addAll(internalSelectP2IuPackage(componentPackage, select));

		// Type-specific IUs are added only when a type is set and the package defines IUs for that
		// type id.
		IHasIus installTypeIus = fTypeConfig != null ? componentPackage.getIusForInstallType(
				fTypeConfig.getId()) : null;

		if (installTypeIus != null)
		{
			ius.addAll(internalSelectP2IuPackage(installTypeIus, select));
		}

		// Constraints act only on selection, forcing the targets of each matching source, and
		// their members, on. Deselecting does not undo them.
		if (select)
		{
			IInstallConstraint[] constraints = Installer.getDefault().getInstallManager()
					.getInstallDescription().getInstallConstraints();

			if (constraints != null)
			{
				for (IInstallConstraint constraint : constraints)
				{
					for (IInstallComponent component : ius)
					{
						if (component.equals(constraint.getSource()))
						{
							setInstallState(constraint.getTargets(), true);
						}
					}
				}
			}
		}
	}

	public void setInstallState(IInstallComponent[] components, boolean install)
	{
		for (IInstallComponent component : components)
		{
			component.setInstall(install);

			if (component.hasMembers())
			{
				setInstallState(component.getMembers(), install);
			}
		}
	}

	/**
	 * Selects each feature whose default selector matches the property snapshot. Features without
	 * a selector are left unchanged, and fInstallerConfig must already be loaded.
	 */
	public void applyDefaultExtraFeatures()
	{
		for (E2InstallExtraFeature feature : fInstallerConfig.getExtraFeatures())
		{
			if (feature.getDefaultSelectorExpression() != null
					&& feature.getDefaultSelectorExpression().match(systemPropertiesMap))
			{
				selectP2IuPackage(feature, true);
			}
		}
	}

	/**
	 * A family counts as selected when its known IUs contain a marked component, or an unmarked
	 * group with a marked member at any depth. A family with no known IUs is not selected.
	 */
	private boolean isDeviceFamilySelected(E2InstallDeviceFamily family)
	{
		List<IInstallComponent> ius = new ArrayList<IInstallComponent>();
		for (String iu : family.getIus())
		{
			IInstallComponent component = RepositoryManager.getDefault().getInstallComponent(iu);

			if (component != null)
			{
				ius.add(component);
			}
		}

		return areAnyToInstall(ius.toArray(new IInstallComponent[ius.size()]));
	}

	/**
	 * The LinkedHashSet keeps config order and drops repeated family ids.
	 */
	public String[] getSelectedDeviceFamilies()
	{
		Set<String> selected = new LinkedHashSet<String>();

		for (E2InstallDeviceFamily deviceFamily : fInstallerConfig.getDeviceFamilies())
		{
			if (isDeviceFamilySelected(deviceFamily))
			{
				selected.add(deviceFamily.getId());
			}
		}

		return selected.toArray(new String[selected.size()]);
	}

	public boolean isDotNetAvailable()
	{
		return fIsDotNetAvailable.get();
	}

	public void setDotNetAvailable(boolean dotNetAvailable)
	{
		fIsDotNetAvailable.set(dotNetAvailable);
	}

	public LicenseDescriptor getSharedLicense(String id)
	{
		return fSharedLicenses.get(id);
	}
}
