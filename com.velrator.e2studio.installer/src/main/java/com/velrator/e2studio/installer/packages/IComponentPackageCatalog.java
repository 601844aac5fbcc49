package com.velrator.e2studio.installer.packages;

import java.util.Set;

/**
 * Packages are looked up by getId(), which IComponentPackage documents as the index key.
 */
public interface IComponentPackageCatalog {
	/**
	 * Get the name of the package catalog
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Get a specific package by id
	 * 
	 * @param id
	 * @return
	 */
	IComponentPackage getPackage(String id);

	/**
	 * Get all packages in the catalog
	 * 
	 * @return
	 */
	Set<IComponentPackage> getAllPackages();

	/**
	 * Get typed packages in the catalog.
	 * 
	 * @param type
	 * @return
	 */
	<T extends IComponentPackage> Set<T> getPackages(Class<T> type);

	/**
	 * Filter out packages based on the specified filter list.
	 * 
	 * @param filterElements
	 *            array of strings in the format "key=value", e.g.
	 *            "hosta_id=linux"
	 * @return array of packages that match the filter set
	 */
	IComponentPackage[] getFilteredPackages(String[] filterElements);

	IComponentPackageCategory[] getCategories();

	/**
	 * Set the list of packages as having "install == true".
	 * 
	 * @param packages
	 */
	void setToInstall(Set<IComponentPackage> packages);

	/**
	 * Set the list of packages as being "required".
	 * 
	 * @param packages
	 */
	void setRequired(Set<IComponentPackage> packages);

	Set<IComponentPackage> resolveRequired(Set<IComponentPackage> toInstall);
	
	/**
	 * Takes filter elements named like those of getFilteredPackages but returns nothing, so its
	 * effect can only be on the catalog's own state.
	 */
	void applyPackagesFilters(String[] filterElements);
}
