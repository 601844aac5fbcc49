/*
 * Loads a sample catalog with Gson and checks how ComponentPackageCatalog picks a class per
 * package type, filters packages by device family, sets default install flags and closes a
 * selection over the requires lists. The sample holds a requires cycle between lib.x and lib.y, an
 * unknown required id, an unknown type and a package marked required. applyPackagesFilters and
 * setToInstall change the flags of the loaded packages, so each test loads its own catalog.
 */
package com.velrator.e2studio.installer.internal.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** A package catalog as E2PackageCatalogManager loads it (the tests run with osgi.nl=ja_JP). */
class ComponentPackageCatalogTest {

	/**
	 * The type field picks the package class; the requireProductVersion range uses interval syntax
	 * with an inclusive lower and exclusive upper bound.
	 */
	private static final String CATALOG = """
			{ "categories": [ { "id": "tools", "name": "Tools" } ],
			  "packages": {
			    "tool": { "type": "extract", "name": "Tool", "name_nl": { "ja": "ツール" }, "filter": "(famA=true)",
			              "requires": ["lib.x"], "requireProductVersion": "[2.0.0,3.0.0)" },
			    "lib.x": { "type": "p2", "ius": ["lib.x.feature.group"], "requires": ["lib.y", "missing"] },
			    "lib.y": { "type": "installer", "runArgs": ["/S"], "defaultInstallMatcher": "(famB=true)", "requires": ["lib.x"] },
			    "drv": { "type": "driver", "inf_x86_64": ["drivers/a.inf"], "required": true },
			    "odd": { "type": "bogus" } } }
			""";

	private static ComponentPackageCatalog load(String json) {
		return new Gson().fromJson(json, ComponentPackageCatalog.class);
	}

	private static List<String> ids(Stream<IComponentPackage> packages) {
		return packages.map(IComponentPackage::getId).toList();
	}

	@Test
	void readsPackagesKeyedByIdOrInAnArrayWithTheClassOfTheirType() {
		ComponentPackageCatalog catalog = load(CATALOG);
		assertInstanceOf(ExtractablePackage.class, catalog.getPackage("tool"));
		assertInstanceOf(P2ComponentPackage.class, catalog.getPackage("lib.x"));
		assertInstanceOf(InstallableComponentPackage.class, catalog.getPackage("lib.y"));
		assertInstanceOf(DriverComponentPackage.class, catalog.getPackage("drv"));
		// A package of unknown type is dropped rather than failing the load.
		assertNull(catalog.getPackage("odd"));
		assertEquals("ツール", catalog.getPackage("tool").getDisplayName());
		assertEquals("tools", catalog.getCategories()[0].getId());

		// In the array form each entry carries its own id.
		ComponentPackageCatalog array = load("{ \"packages\": [ { \"id\": \"p\", \"type\": \"p2\" } ] }");
		assertInstanceOf(P2ComponentPackage.class, array.getPackage("p"));
	}

	@Test
	void filtersByFamilyAndSelectsDefaultsOfTheFamily() {
		ComponentPackageCatalog catalog = load(CATALOG);
		// famB drops tool, whose filter needs famA=true; packages without a filter stay for both
		// families, in catalog order.
		assertEquals(List.of("lib.x", "lib.y", "drv"), ids(Stream.of(catalog.getFilteredPackages(new String[] { "famB" }))));
		assertEquals(List.of("tool", "lib.x", "lib.y", "drv"), ids(Stream.of(catalog.getFilteredPackages(new String[] { "famA" }))));

		// lib.y's defaultInstallMatcher (famB=true) marks it for install under famB; applying famA
		// afterwards clears the flag, so each apply recomputes the defaults.
		catalog.applyPackagesFilters(new String[] { "famB" });
		assertEquals(true, catalog.getPackage("lib.y").isInstall());
		catalog.applyPackagesFilters(new String[] { "famA" });
		assertEquals(false, catalog.getPackage("lib.y").isInstall());
	}

	@Test
	void installsTheSelectionWithWhatItRequires() {
		ComponentPackageCatalog catalog = load(CATALOG);
		// tool requires lib.x, which requires lib.y and the unknown id missing, and lib.y requires
		// lib.x again; the cycle ends, missing is skipped, drv joins as required, and tool itself
		// is not in the result.
		Set<IComponentPackage> required = catalog.resolveRequired(Set.of(catalog.getPackage("tool")));
		assertEquals(Set.of("drv", "lib.x", "lib.y"), Set.copyOf(ids(required.stream())));

		// a required package is installed even when it is not selected
		catalog.setToInstall(Set.of(catalog.getPackage("lib.x")));
		// Only lib.x and drv end up flagged, in catalog order: lib.x's own requirement lib.y is
		// not added by setToInstall.
		assertEquals(List.of("lib.x", "drv"), ids(catalog.getAllPackages().stream().filter(IComponentPackage::isInstall)));
	}
}
