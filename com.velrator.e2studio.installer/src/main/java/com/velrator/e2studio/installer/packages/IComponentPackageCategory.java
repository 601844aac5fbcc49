package com.velrator.e2studio.installer.packages;

/**
 * Describes a category of component packages.
 * @see IComponentPackage
 *
 */
public interface IComponentPackageCategory {
	/**
	 * IComponentPackage.getCategoryId() defaults to null, so a package need not belong to a
	 * category.
	 */
	String getId();
	String getName();
	String getDescription();
}
