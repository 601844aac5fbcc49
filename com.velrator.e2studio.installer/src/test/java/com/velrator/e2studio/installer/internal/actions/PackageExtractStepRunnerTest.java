/*
 * Builds small zip, tar.xz and tar.bz2 archives in a temp folder and feeds them to
 * PackageExtractStepRunner through a package parsed from JSON, then checks the extracted files, a
 * written property file and the resolved launch item path. Steps pass results along by variables:
 * ${packageFile} and ${installDir} come from the runner, and a step's outVarName lets later steps
 * and launch items refer to its output as ${name}. A second case expects an archive entry that
 * climbs out of the target folder to fail the run without writing outside.
 */
package com.velrator.e2studio.installer.internal.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.velrator.e2studio.installer.internal.packages.ExtractablePackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/** The extract steps of an extractable catalog package. */
class PackageExtractStepRunnerTest {

	@TempDir
	File dir;

	/**
	 * Every archive entry holds these five bytes.
	 */
	private static final byte[] TEXT = "hello".getBytes(StandardCharsets.UTF_8);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static <E extends ArchiveEntry> void write(ArchiveOutputStream out, E entry) throws IOException {
		out.putArchiveEntry(entry);
		out.write(TEXT);
		out.closeArchiveEntry();
		// finish writes the archive's closing records and close releases the underlying stream, so
		// the file on disk is complete once write returns.
		out.finish();
		out.close();
	}

	private File zip(String name, String entry) throws IOException {
		File file = new File(dir, name);
		ZipArchiveOutputStream out = new ZipArchiveOutputStream(file);
		ZipArchiveEntry zipEntry = new ZipArchiveEntry(entry);
		write(out, zipEntry);
		return file;
	}

	/**
	 * Takes an open compressed stream already writing the target file and returns the File for
	 * name, so name must be the file that stream writes; each tar holds the one entry
	 * bin/tool.txt.
	 */
	private File tar(String name, OutputStream compressed) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry("bin/tool.txt");
		// A tar header carries the entry size before the data, and writing more bytes than it
		// declares fails.
		entry.setSize(TEXT.length);
		write(new TarArchiveOutputStream(compressed), entry);
		return new File(dir, name);
	}

	private IStatus run(File packageFile, File installDir, String steps) {
		// The download uri is a placeholder; setLocalLoc then points the package at the archive
		// already on disk, which ${packageFile} names.
		ExtractablePackage pkg = new Gson().fromJson("{ \"downloadInfo\": { \"uri\": \"https://example.invalid/p\", \"size\": 1 }, "
				+ "\"launchItems\": [ { \"name\": \"Readme\", \"path\": \"${zipDir}/a/readme.txt\", \"type\": \"FILE\", \"presentation\": \"LINK\" } ], "
				+ "\"extractSteps\": " + steps + " }", ExtractablePackage.class);
		pkg.getDownloadInfo().setLocalLoc(packageFile.getAbsolutePath());
		PackageExtractStepRunner runner = new PackageExtractStepRunner(pkg, new Path(installDir.getAbsolutePath()));
		IStatus status = runner.runExtract(SubMonitor.convert(null));
		// Only a successful run has its launch item checked: ${zipDir} in the item's path is
		// expected to become the absolute install/zip folder.
		if (status.isOK())
			assertEquals(new File(installDir, "zip/a/readme.txt").getAbsolutePath(), runner.getLaunchItems().get(0).getPath());
		return status;
	}

	@Test
	void extractsZipTarXzAndTarBz2AndWritesAPropertyFile() throws Exception {
		File zip = zip("p.zip", "a/readme.txt");
		// tar() is given the same name the XZ stream writes to, so the returned File is the
		// compressed archive.
		File xz = tar("p.tar.xz", new XZOutputStream(new FileOutputStream(new File(dir, "p.tar.xz")), new LZMA2Options()));
		File bz2 = tar("p.tar.bz2", new BZip2CompressorOutputStream(new FileOutputStream(new File(dir, "p.tar.bz2"))));
		File install = new File(dir, "install");
		// The zip step extracts ${packageFile} into install/zip and stores that folder as zipDir;
		// the xz step takes a literal path; EXTRACT_TEMP has no target argument and keeps its
		// output in tmp; WRITE_PROP_FILE writes the key tool.home with the value of ${zipDir}.
		String steps = "[ { \"function\": \"EXTRACT\", \"args\": [\"zip\", \"${packageFile}\", \"${installDir}/zip\"], \"outVarName\": \"zipDir\" },"
				+ " { \"function\": \"EXTRACT\", \"args\": [\"tar.xz\", \"" + xz + "\", \"${installDir}/xz\"] },"
				+ " { \"function\": \"EXTRACT_TEMP\", \"args\": [\"tar.bz2\", \"" + bz2 + "\"], \"outVarName\": \"tmp\" },"
				+ " { \"function\": \"WRITE_PROP_FILE\", \"args\": [\"${installDir}/tool.properties\", \"tool.home\", \"${zipDir}\"] } ]";

		assertTrue(run(zip, install, steps).isOK());

		assertTrue(new File(install, "zip/a/readme.txt").isFile());
		// The tar entry bin/tool.txt lands below the xz target folder.
		assertTrue(new File(install, "xz/bin/tool.txt").isFile());
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(install, "tool.properties"))) {
			props.load(in);
		}
		// The property holds the resolved absolute folder, not the ${zipDir} text.
		assertEquals(new File(install, "zip").getAbsolutePath(), props.getProperty("tool.home"));
	}

	@Test
	void rejectsAnEntryOutsideTheTarget() throws Exception {
		// ../escaped.txt, taken from the install folder, would land at dir/escaped.txt beside the
		// target.
		File zip = zip("evil.zip", "../escaped.txt");
		File install = new File(dir, "install");
		IStatus status = run(zip, install, "[ { \"function\": \"EXTRACT\", \"args\": [\"zip\", \"${packageFile}\", \"${installDir}\"] } ]");

		// The run must fail and must not have written the escaped file.
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertFalse(new File(dir, "escaped.txt").exists());
	}
}
