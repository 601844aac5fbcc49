/*
 * Describes an installable package with display data and an optional filter expression that
 * decides, against a property map, whether the package applies.
 */
package com.velrator.e2studio.installer.internal.config;

import java.util.Map;

import org.eclipse.equinox.p2.metadata.expression.IFilterExpression;

public interface IP2IuPackage extends IHasIus {

    public String getId();

    public String getDisplayName();

    public String getIconPath();

    public String getDescription();

    public String getFilter();

    public IFilterExpression getFilterExpression();

    public default boolean matchesFilter(Map<String, String> properties) {
        // A package with no filter expression matches every property map.
        return getFilterExpression() != null ? getFilterExpression().match(properties) : true;
    }

    public default IHasIus getIusForInstallType(String installTypeId) {
        // Returns null unless an implementation supplies per-install-type IUs.
        return null;
    }

}
