/*
 * Holds one catalog package entry, with Gson filling its fields from the JSON keys named on them.
 * The getters add fallbacks: localized name and description over plain ones, the id as last-resort
 * name, the display name as license name, and the download size as install size. The install flag
 * is forced on by the required flag. The filter and default install matcher strings are parsed
 * into LDAP filter expressions each time they are asked for.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.codesourcery.installer.LicenseDescriptor;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.config.gson.NlStringDeserializer;
import com.velrator.e2studio.installer.internal.packages.toolchains.IToolchainInstance;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.metadata.expression.ExpressionUtil;
import org.eclipse.equinox.p2.metadata.expression.IFilterExpression;

/**
 * Base of the packages of a package catalog, as read from the catalog JSON.
 * The concrete class is picked from the entry's "type" by
 * {@link com.velrator.e2studio.installer.internal.packages.gson.ComponentPackageMapDeserializer}.
 */
public abstract class AbstractComponentPackage implements IComponentPackage {

	@SerializedName("id")
	private String fId;

	@SerializedName("type")
	private String fType;

	@SerializedName("name")
	private String fDisplayName;

	/**
	 * Whenever a "name_nl" value is present it wins over "name" in getDisplayName;
	 * "description_nl" wins over "description" the same way.
	 */
	@SerializedName("name_nl")
	@JsonAdapter(NlStringDeserializer.class)
	private String fDisplayNameNl;

	@SerializedName("description")
	private String fDescription;

	@SerializedName("description_nl")
	@JsonAdapter(NlStringDeserializer.class)
	private String fDescriptionNl;

	@SerializedName("version")
	private String fVersion;

	@SerializedName("category")
	private String fCategoryId;

	@SerializedName("requires")
	private String[] fRequires;

	/**
	 * Absent booleans stay false, and a true "required" also makes isInstall true.
	 */
	@SerializedName("required")
	private boolean fRequired;

	@SerializedName("install")
	private boolean fInstall;

	@SerializedName("packageFile")
	private String fPackageFile;

	@SerializedName("license")
	private String fLicense;

	@SerializedName("licenseName")
	private String fLicenseName;

	/**
	 * Starts as an empty array, so an entry without the key gives no shared ids instead of null,
	 * as long as Gson builds the object through its no-argument constructor.
	 */
	@SerializedName("sharedLicenses")
	private String[] fSharedLicenseIds = new String[0];

	/**
	 * Boxed, so a missing "installSize" (null) can be told apart from a stated size of 0.
	 */
	@SerializedName("installSize")
	private Long fInstallSize;

	@SerializedName("filter")
	private String fFilter;

	@SerializedName("filterAsDefault")
	private boolean fFilterAsDefault;

	@SerializedName("defaultInstallMatcher")
	private String fDefaultInstallMatcher;

	@SerializedName("requireProductVersion")
	private String fRequireProductVersion;

	@SerializedName("downloadInfo")
	private PackageDownloadInfo fDownloadInfo;

	@SerializedName("toolchain")
	private PackageToolchainInstance fToolchain;

	@SerializedName("launchItems")
	private PackageLaunchItem[] fLaunchItems = new PackageLaunchItem[0];

	@Override
	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	@Override
	public String getType() {
		return fType;
	}

	@Override
	public String getDisplayName() {
		// Order: localized name, then plain name, then the id, so a package with neither name
		// shows its id.
		if (fDisplayNameNl != null)
			return fDisplayNameNl;
		return fDisplayName != null ? fDisplayName : fId;
	}

	@Override
	public String getDescription() {
		if (fDescriptionNl != null)
			return fDescriptionNl;
		// An absent description gives an empty string, not null.
		return fDescription != null ? fDescription : ""; //$NON-NLS-1$
	}

	@Override
	public String getVersionString() {
		return fVersion;
	}

	@Override
	public String getCategoryId() {
		return fCategoryId;
	}

	@Override
	public String[] getRequires() {
		return fRequires;
	}

	@Override
	public boolean isRequired() {
		return fRequired;
	}

	@Override
	public void setRequired(boolean required) {
		fRequired = required;
	}

	/**
	 * A required package is always installed.
	 */
	@Override
	public boolean isInstall() {
		// Calling setInstall(false) on a package marked required still leaves it installed.
		return fInstall || fRequired;
	}

	@Override
	public void setInstall(boolean install) {
		fInstall = install;
	}

	@Override
	public String getPackageFile() {
		return fPackageFile;
	}

	@Override
	public LicenseDescriptor getLicenseDescriptor() {
		// No "license" key means no descriptor. The license name falls back to getDisplayName, so
		// an entry with id "gcc", a license and no names gets "gcc".
		if (fLicense == null)
			return null;
		return new LicenseDescriptor(fLicense, fLicenseName != null ? fLicenseName : getDisplayName());
	}

	@Override
	public LicenseDescriptor[] getLicenseDescriptors() {
		LicenseDescriptor license = getLicenseDescriptor();
		// Wraps the single descriptor, giving an empty array rather than null when there is none.
		return license != null ? new LicenseDescriptor[] { license } : new LicenseDescriptor[0];
	}

	@Override
	public String[] getSharedLicenseIds() {
		return fSharedLicenseIds;
	}

	/**
	 * The install size given by the catalog, else the download size.
	 */
	@Override
	public long getInstallSize() {
		if (fInstallSize != null)
			return fInstallSize;
		// With neither an install size nor download info, the result is 0.
		return fDownloadInfo != null ? fDownloadInfo.getSize() : 0;
	}

	@Override
	public String getFilter() {
		return fFilter;
	}

	@Override
	public IFilterExpression getFilterExpression() {
		// The filter string is parsed again on each call; nothing is cached.
		return ExpressionUtil.parseLDAP(fFilter);
	}

	@Override
	public boolean isFilterAsDefault() {
		return fFilterAsDefault;
	}

	@Override
	public String getDefaultInstallMatcher() {
		return fDefaultInstallMatcher;
	}

	@Override
	public IFilterExpression getDefaultInstallMatcherExpression() {
		return ExpressionUtil.parseLDAP(fDefaultInstallMatcher);
	}

	/**
	 * The product versions the package is offered for (all when not given).
	 */
	@Override
	public VersionRange getRequireProductVersion() {
		return fRequireProductVersion != null ? VersionRange.create(fRequireProductVersion) : VersionRange.emptyRange;
	}

	@Override
	public PackageDownloadInfo getDownloadInfo() {
		return fDownloadInfo;
	}

	public IToolchainInstance getToolchainInfo() {
		return fToolchain;
	}

	public PackageLaunchItem[] getLaunchItems() {
		return fLaunchItems;
	}
}
