package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.config.ComponentPackageMap;
import com.velrator.e2studio.installer.internal.packages.gson.ComponentPackageMapDeserializer;
import com.velrator.e2studio.installer.packages.IComponentPackage;
import com.velrator.e2studio.installer.packages.IComponentPackageCatalog;
import com.velrator.e2studio.installer.packages.IComponentPackageCategory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A package catalog, read from the catalog JSON:
 * <code>{"name": .., "categories": [{"id", "name", "description"}], "packages": {id: {..}} or [..]}</code>.
 */
public class ComponentPackageCatalog implements IComponentPackageCatalog {

	public static class Category implements IComponentPackageCategory {
		@SerializedName("id")
		private String fId;

		@SerializedName("name")
		private String fName;

		@SerializedName("description")
		private String fDescription;

		@Override
		public String getId() {
			return fId;
		}

		@Override
		public String getName() {
			return fName;
		}

		@Override
		public String getDescription() {
			return fDescription;
		}
	}

	@SerializedName("name")
	private String fName;

	@SerializedName("categories")
	private Category[] fCategories = new Category[0];

	// Gson takes a Map subclass as a map: the adapter of the class is named here again
	@SerializedName("packages")
	@JsonAdapter(ComponentPackageMapDeserializer.class)
	private ComponentPackageMap fPackages = new ComponentPackageMap();

	public ComponentPackageCatalog() {
		// needed by Gson, and for an empty catalog
	}

	@Override
	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	@Override
	public IComponentPackage getPackage(String id) {
		return fPackages.get(id);
	}

	@Override
	public Set<IComponentPackage> getAllPackages() {
		// A new set, so callers can change it without touching the catalog.
		return new LinkedHashSet<>(fPackages.values());
	}

	@Override
	public <T extends IComponentPackage> Set<T> getPackages(Class<T> type) {
		Set<T> packages = new LinkedHashSet<>();
		for (IComponentPackage pkg : fPackages.values()) {
			if (type.isInstance(pkg))
				packages.add(type.cast(pkg));
		}
		return packages;
	}

	/**
	 * Removes the packages the predicate selects.
	 */
	public void filterPackages(Predicate<IComponentPackage> exclude) {
		// Removing through the values view takes the entries out of the package map itself.
		fPackages.values().removeIf(exclude);
	}

	/**
	 * Returns the packages whose filter matches the base filter properties (nl,
	 * os, arch) plus the given elements: "key=value", or a plain name (e.g. a
	 * device family id) that stands for "name=true".
	 */
	@Override
	public IComponentPackage[] getFilteredPackages(String[] filterElements) {
		Map<String, String> properties = getFilterProperties(filterElements);
		return fPackages.values().stream().filter(p -> p.matchesFilter(properties)).toArray(IComponentPackage[]::new);
	}

	/**
	 * Selects for install the packages whose default install matcher (or whose
	 * filter, for "filterAsDefault" packages) matches the filter elements, and
	 * deselects those that no longer match. Packages with neither are left as
	 * they are.
	 */
	@Override
	public void applyPackagesFilters(String[] filterElements) {
		Map<String, String> properties = getFilterProperties(filterElements);
		for (IComponentPackage pkg : fPackages.values()) {
			// When a package has both, filterAsDefault wins and its default install matcher is
			// ignored.
			if (pkg.isFilterAsDefault())
				pkg.setInstall(pkg.matchesFilter(properties));
			else if (pkg.getDefaultInstallMatcher() != null)
				pkg.setInstall(pkg.matchesDefaultInstallMatcher(properties));
		}
	}

	private static Map<String, String> getFilterProperties(String[] filterElements) {
		Map<String, String> properties = RIDEInstallPlugin.getBaseFilterMap();
		if (filterElements != null) {
			for (String element : filterElements) {
				// Splits at the first '=' only. "os = win32" gives os=win32, "a=b=c" gives
				// a="b=c", and "RX" gives RX=true.
				String[] keyValue = element.split("=", 2); //$NON-NLS-1$
				// An element replaces a base property with the same key.
				properties.put(keyValue[0].trim(), keyValue.length == 2 ? keyValue[1].trim() : "true"); //$NON-NLS-1$
			}
		}
		return properties;
	}

	@Override
	public IComponentPackageCategory[] getCategories() {
		return fCategories;
	}

	@Override
	public void setToInstall(Set<IComponentPackage> packages) {
		// Packages missing from the set are deselected. Required ones still report isInstall as
		// true.
		for (IComponentPackage pkg : fPackages.values())
			pkg.setInstall(packages.contains(pkg));
	}

	@Override
	public void setRequired(Set<IComponentPackage> packages) {
		for (IComponentPackage pkg : fPackages.values())
			pkg.setRequired(packages.contains(pkg));
	}

	/**
	 * Returns the packages that must be installed with the given ones and are
	 * not among them: the packages marked required, and everything reachable
	 * through "requires". Unknown ids are skipped.
	 */
	@Override
	public Set<IComponentPackage> resolveRequired(Set<IComponentPackage> toInstall) {
		// The result keeps discovery order. It never holds a package from toInstall.
		Set<IComponentPackage> resolved = new LinkedHashSet<>();
		// Packages marked required are walked along with toInstall, even when nothing asks for
		// them.
		Deque<IComponentPackage> pending = new ArrayDeque<>(toInstall);
		fPackages.values().stream().filter(IComponentPackage::isRequired).forEach(pending::add);

		while (!pending.isEmpty()) {
			// pop takes from the head and add appends to the tail, so requirements are walked
			// breadth first.
			IComponentPackage pkg = pending.pop();
			// Packages of toInstall are always expanded but never added. Any other package is
			// expanded once: a second visit fails the add, which also ends cycles in "requires".
			if (!toInstall.contains(pkg) && !resolved.add(pkg))
				continue;
			if (pkg.getRequires() != null) {
				for (String id : pkg.getRequires()) {
					IComponentPackage required = getPackage(id);
					// This check keeps the queue short. A package queued twice before being
					// processed is caught by the add above.
					if (required != null && !toInstall.contains(required) && !resolved.contains(required))
						pending.add(required);
				}
			}
		}
		return resolved;
	}
}
