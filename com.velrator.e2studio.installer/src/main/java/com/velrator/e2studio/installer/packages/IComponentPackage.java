package com.velrator.e2studio.installer.packages;

import com.codesourcery.installer.LicenseDescriptor;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.metadata.expression.ExpressionParseException;
import org.eclipse.equinox.p2.metadata.expression.IFilterExpression;

/**
 * Interface that represents component packages.
 *
 */
public interface IComponentPackage {
	/**
	 * Return the package id (index key)
	 * 
	 * @return
	 */
	String getId();

	/**
	 * Get the display name of the component.
	 * 
	 * @return
	 */
	String getDisplayName();

	/**
	 * Get the description of the component (short blurb)
	 * 
	 * @return
	 */
	String getDescription();

	/**
	 * Get the version String.
	 * 
	 * @return
	 */
	String getVersionString();

	/**
	 * Is this package marked as required?
	 * 
	 * @return
	 */
	boolean isRequired();

	/**
	 * Should this package be marked for install when the package is loaded?
	 * 
	 * @return
	 */
	boolean isInstall();
	
	/**
	 * Get the path of the package file.
	 * @return
	 */
	String getPackageFile();

	/**
	 * Set whether or not this package should be marked for install.
	 * 
	 * @param installable
	 */
	void setInstall(boolean installable);

	/**
	 * Set whether or not this package is required.
	 * 
	 * @param required
	 */
	void setRequired(boolean required);

	/**
	 * Does this package need admin access to install?
	 * 
	 * @return
	 */
	boolean requireAdmin();

	/**
	 * Get the license descriptor.
	 * 
	 * @return declaration for the license displayed in the installer that a user has to accept
	 * in order to install the component.
	 */
	LicenseDescriptor getLicenseDescriptor();
	
	/**
	 * Get the list of license descriptors.
	 * 
	 * @return declaration for the license displayed in the installer that a user has to accept
	 * in order to install the component.
	 */
	LicenseDescriptor[] getLicenseDescriptors();
	
	/**
	 * Returns an empty array rather than null, so callers can loop over the result without a null
	 * check.
	 */
	default String[] getSharedLicenseIds() {
		return new String[0];
	}

	/**
	 * Get the install size of the package in bytes
	 * 
	 * @return
	 */
	long getInstallSize();
	
	/**
	 * Is this package installed?  (Assume not)
	 * 
	 * @return
	 */
	default public boolean isInstalled() {
		// Defaults to not installed, so only implementations that override this can report a
		// package as already present.
		return false;
	}

	/**
	 * Get the xml filter element.
	 * 
	 * @return
	 */
	String getFilter();

	/**
	 * Get the filter expression that represents the filter.
	 * 
	 * @return
	 */
	IFilterExpression getFilterExpression();

	/**
	 * Does this package match the specified filter?
	 * 
	 * @param filterProperties
	 * @return
	 */
	default boolean matchesFilter(Map<String, String> filterProperties) {
		try {
			// A package with no filter expression matches every property set.
			return getFilterExpression() != null ? getFilterExpression().match(filterProperties) : true;
		} catch (ExpressionParseException ex) {
			// A filter that fails to parse is logged with the package id and counts as no match,
			// so the package is filtered out rather than the whole load failing.
			RIDEInstallPlugin.logException(MessageFormat.format("Error parsing filter for {0}", getId()), ex);
			return false;
		}
	}

    IPackageDownloadInfo getDownloadInfo();
    
    /**
     * These defaults return null, not an empty array or id, unlike getSharedLicenseIds, so callers
     * must check for null.
     */
    default String getCategoryId() {return null;};
    
    default String[] getRequires() { return null; }

	/**
	 * Get the type of the package.
	 * @return
	 */
	String getType();
	
    /**
     * Default install matching: packages whose default install matcher matches the given
     * properties are selected for install by default.
     */
	boolean isFilterAsDefault();
    String getDefaultInstallMatcher();
    IFilterExpression getDefaultInstallMatcherExpression();
    public default boolean matchesDefaultInstallMatcher(Map<String, String> filterProperties) {
        try {
            // With no matcher the package is not selected by default. This is the opposite of
            // matchesFilter, where a missing filter means a match.
            return getDefaultInstallMatcherExpression() != null ? getDefaultInstallMatcherExpression().match(filterProperties) : false;
        }
        catch (ExpressionParseException ex) {
            // A matcher that fails to parse leaves the package unselected by default.
            RIDEInstallPlugin.logException(MessageFormat.format("Error parsing filter for {0}", getId()), ex);
            return false;
        }
    }

    VersionRange getRequireProductVersion();
}
