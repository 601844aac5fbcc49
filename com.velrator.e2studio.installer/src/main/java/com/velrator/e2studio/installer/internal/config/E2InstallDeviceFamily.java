/*
 * Holds one device family entry read from JSON by Gson and names the installable units to
 * provision for it. Display name and description prefer the localized field when it is present.
 * Besides the family-wide lists of units, additional units and .NET units, a map gives separate
 * lists for each install type, looked up by type id. The filter is exposed both as raw text and as
 * a parsed LDAP expression.
 */
package com.velrator.e2studio.installer.internal.config;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.config.gson.E2InstallDeviceFamilyDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.NlStringDeserializer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.p2.metadata.expression.ExpressionUtil;
import org.eclipse.equinox.p2.metadata.expression.IFilterExpression;

/**
 * Implementation of a DeviceFamily
 *
 */
public class E2InstallDeviceFamily implements IP2IuPackage
{

    /**
     * Unit lists for one install type, built by the type-config deserializer. Each list starts as
     * an empty array, so a JSON key that is missing gives an empty list rather than null.
     */
    public static class TypeConfigMappedIus implements IHasIus
    {
        @SerializedName("ius")
        private String[]	fIus			= new String[0];

        @SerializedName("iusAdditional")
        private String[]	fAdditionalIus	= new String[0];
        
        @SerializedName("iusDotNet")
        private String[]	fDotNetIus		= new String[0];

        @Override
        public String[] getIus()
        {

            return fIus;
        }

        @Override
        public String[] getAdditionalIus()
        {

            return fAdditionalIus;
        }

        @Override
        public String[] getDotNetIus()
        {
            return fDotNetIus;
        }
    }

    @SerializedName("id")
    private String fId;

    @SerializedName("name")
    private String fDisplayName;

    /**
     * Read through NlStringDeserializer; whenever this is non-null, getDisplayName returns it
     * instead of the plain name.
     */
    @SerializedName("name_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fDisplayNameNl;

    @SerializedName("icon")
    private String fIconPath;

    @SerializedName("description")
    private String fDescription;

    @SerializedName("description_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fDescriptionNl;

    /**
     * Starts empty, so a family with no "ius" key still returns an array.
     */
    @SerializedName("ius")
    private String[]		fIus				= new String[0];

    @SerializedName("iusAdditional")
    private String[]		fAdditionalIus		= new String[0];

    @SerializedName("iusDotNet")
    private String[]		fDotNetIus			= new String[0];

    @SerializedName("filter")
    private String			fFilter;

    /**
     * Keyed by install type id and filled by a dedicated deserializer. getIusForInstallType
     * returns null for any id that has no entry.
     */
    @SerializedName("installTypeIus")
    @JsonAdapter(E2InstallDeviceFamilyDeserializer.TypeConfigMappedPackagesDeserializer.class)
    private Map<String, IHasIus>	fTypeConfigIus		= new HashMap<String, IHasIus>();


    @Override
    public String getId()
    {
        return fId;
    }

    /**
     * Setter
     * @param id the id to set
     */
    public void setId(String id)
    {
        this.fId = id;
    }

    @Override
    public String getDisplayName()
    {
        // Localized text wins whenever it is non-null, even if it is empty; otherwise the plain
        // name is returned, which may itself be null.
        String toReturn = "";
        if(fDisplayNameNl != null)
        {
            toReturn = fDisplayNameNl;
        }
        else
        {
            toReturn = fDisplayName;
        }
        return toReturn;
    }

    @Override
    public String getIconPath()
    {
        return fIconPath;
    }

    @Override
    public String getDescription()
    {
        String toReturn = "";
        if(fDescriptionNl != null)
        {
            toReturn = fDescriptionNl;
        }
        else
        {
            toReturn = fDescription;
        }
        return toReturn;
    }

    @Override
    public String[] getIus()
    {
        return fIus;
    }
    
    @Override
    public String[] getDotNetIus()
    {
    	return fDotNetIus;
    }

    @Override
    public String[] getAdditionalIus()
    {
        return fAdditionalIus;
    }

    @Override
    public String getFilter()
    {
        // A missing filter reads as an empty string here, while getFilterExpression passes the raw
        // field, possibly null, to the parser.
        return fFilter != null ? fFilter : "";
    }

    @Override
    public IFilterExpression getFilterExpression()
    {
        return ExpressionUtil.parseLDAP(fFilter);
    }

    @Override
    public IHasIus getIusForInstallType(String typeId)
    {
        return fTypeConfigIus.get(typeId);
    }
}
