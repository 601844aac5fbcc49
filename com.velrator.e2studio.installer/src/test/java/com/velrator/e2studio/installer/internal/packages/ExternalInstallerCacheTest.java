/*
 * Points user.home at a temp folder, writes a file where ExternalInstallerCache expects a
 * package's cached download, and checks that validateCache accepts it only when the package's
 * declared hash is the file's SHA-512 digest in hex.
 */
package com.velrator.e2studio.installer.internal.packages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SHA-512 check of a cached download. */
class ExternalInstallerCacheTest {

	@TempDir
	File home;

	private static InstallableComponentPackage packageWithHash(String hash) {
		return new Gson().fromJson("{ \"packageFile\": \"setup.bin\", \"downloadInfo\": { \"uri\": \"https://example.invalid/setup.bin\", \"size\": 7, \"hash\": \""
				+ hash + "\" } }", InstallableComponentPackage.class);
	}

	@Test
	void acceptsACachedFileOnlyWhenItsHashMatches() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getAbsolutePath()); // the installer's data folder lies below it
		try {
			byte[] content = "payload".getBytes(StandardCharsets.UTF_8);
			// HexFormat gives lowercase hex: 128 digits for the 64-byte SHA-512 digest.
			String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(content));
			ExternalInstallerCache cache = new ExternalInstallerCache();

			InstallableComponentPackage matching = packageWithHash(hash);
			// The test creates the parent folders and writes the content itself, as a finished
			// download would leave it.
			File cached = cache.getCacheLocation(matching).toFile();
			cached.getParentFile().mkdirs();
			Files.write(cached.toPath(), content);
			assertTrue(cache.validateCache(matching));

			// A well-formed 128-digit hash that is not the content's digest is rejected.
			assertFalse(cache.validateCache(packageWithHash("0".repeat(128))));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
