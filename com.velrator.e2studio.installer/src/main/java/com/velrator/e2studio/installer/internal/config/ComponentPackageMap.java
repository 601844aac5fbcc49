/*
 * String-keyed map of IComponentPackage that keeps insertion order and is read from JSON through
 * ComponentPackageMapDeserializer instead of Gson's default map handling.
 */
package com.velrator.e2studio.installer.internal.config;

import com.google.gson.annotations.JsonAdapter;
import com.velrator.e2studio.installer.internal.packages.gson.ComponentPackageMapDeserializer;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.util.LinkedHashMap;

@JsonAdapter(ComponentPackageMapDeserializer.class)
public class ComponentPackageMap extends LinkedHashMap<String, IComponentPackage>
{

}
