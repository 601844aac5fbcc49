/*
 * Parses a sample install-config.json into E2InstallerConfig with Gson and checks the getters:
 * type configs and device families keyed by id in objects, localized texts, a family dropped by an
 * OS filter, per-type IU lists, extra features and catalogs given in an array.
 */
package com.velrator.e2studio.installer.internal.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.util.List;

import org.junit.jupiter.api.Test;

/** install-config.json as E2InstallManager reads it (the tests run with osgi.nl=ja_JP). */
class InstallConfigParsingTest {

	/**
	 * Object keys become the ids; the _nl maps hold localized texts keyed by a full locale such as
	 * ja_JP or by a language alone such as ja.
	 */
	private static final String CONFIG = """
			{ "typeConfigsDescription": "Choose", "typeConfigsDescription_nl": { "ja_JP": "選択" },
			  "typeConfigs": {
			    "quick":  { "name": "Quick", "installType": "QUICK" },
			    "custom": { "name": "Custom", "name_nl": { "ja": "カスタム" }, "installType": "CUSTOM",
			                "requiredIus": ["ide.feature.group"], "requiredPackages": ["pkg.a"], "optional-default": ["pkg.b"] } },
			  "deviceFamilies": {
			    "famA": { "name": "Family A", "ius": ["famA.feature.group"],
			              "installTypeIus": { "custom": { "ius": ["famA.custom.feature.group"] } } },
			    "famWin": { "name": "Windows only", "filter": "(os=win32)" } },
			  "extraFeatures": [ { "id": "feat1", "name": "Feature 1", "description": "Plain",
			                       "description_nl": { "en": "English" }, "defaultSelector": "(feat1=true)" } ],
			  "packageCatalogs": [ { "id": "main", "name": "Main", "uri": "catalog.json", "allowedTypes": ["extract"] } ] }
			""";

	@Test
	void readsObjectKeyedAndArrayFormsWithLocalizedTexts() {
		E2InstallerConfig config = new Gson().fromJson(CONFIG, E2InstallerConfig.class);

		List<IE2InstallTypeConfig> types = List.copyOf(config.getTypeConfigs());
		assertEquals(List.of("quick", "custom"), types.stream().map(IE2InstallTypeConfig::getId).toList());
		// Quick has no name_nl and keeps its name, while Custom's ja entry applies under ja_JP, so
		// a language-only key matches the full locale.
		assertEquals(List.of("Quick", "カスタム"), types.stream().map(IE2InstallTypeConfig::getDisplayName).toList());
		assertEquals(IE2InstallTypeConfig.E2InstallType.CUSTOM, types.get(1).getType());
		// The hyphenated "optional-default" key is what getOptionalDefaultPackages returns.
		assertArrayEquals(new String[] { "pkg.b" }, types.get(1).getOptionalDefaultPackages());
		assertEquals("選択", config.getTypeConfigsDescription());

		// the Windows-only family is filtered out on this OS
		List<E2InstallDeviceFamily> families = List.copyOf(config.getDeviceFamilies());
		// The expected list assumes the (os=win32) filter fails, that is, the tests do not run on
		// Windows.
		assertEquals(List.of("famA"), families.stream().map(E2InstallDeviceFamily::getId).toList());
		// Only the list given under installTypeIus for "custom" is returned here, not the family's
		// general ius.
		assertArrayEquals(new String[] { "famA.custom.feature.group" }, families.get(0).getIusForInstallType("custom").getIus());

		E2InstallExtraFeature feature = config.getExtraFeatures().iterator().next();
		assertEquals("feat1", feature.getId());
		// description_nl has only an en entry, which does not apply under ja_JP, so the plain
		// description stays.
		assertEquals("Plain", feature.getDescription());

		E2PackageCatalogConfig catalog = config.getPackageCatalogs()[0];
		assertEquals("main", catalog.getId());
		// The allowedTypes array is read as a Set.
		assertEquals(java.util.Set.of("extract"), catalog.getAllowedTypes());
	}
}
