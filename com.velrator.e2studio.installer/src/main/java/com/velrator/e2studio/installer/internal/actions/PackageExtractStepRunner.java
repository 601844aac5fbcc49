/*
 * Runs a package's ordered extract steps: it unpacks zip, tar.xz or tar.bz2 archives into a given
 * or temporary directory, or sets one key in a properties file. Each step's arguments are expanded
 * with StringSubstitutor against a shared variable map. The map is seeded with packageFile and
 * installDir, and each step's result may be stored under the step's output name, so a later step
 * can use an earlier step's result. runExtract resets the map, runs the steps in order, stops at
 * the first failure and deletes the temporary directories before returning its status.
 * getLaunchItems expands the package's launch items with the same map.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.LaunchItem;
import com.velrator.e2studio.installer.internal.InstallerUtils;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.packages.ExtractablePackage;
import com.velrator.e2studio.installer.internal.packages.PackageLaunchItem;
import com.velrator.e2studio.installer.packages.IPackageExtractSteps;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.tukaani.xz.XZInputStream;

public class PackageExtractStepRunner {

    /**
     * Chunk size, in bytes, for copying a tar entry's data to disk.
     */
    private static final int FILE_COPY_BUFFER_SIZE = 1024;
    /**
     * Octal mask of the owner, group and other execute bits, used to test a tar entry's mode.
     */
    private static final int MASK_EXECUTABLE = 0111;

    private ExtractablePackage fPackage;

    // Map of var names to var values. The map primarily contains the values
    // created by running the extractSteps.
    private Map<String, String> fStepVars;
    // List of temporary files to be deleted when we're done.
    private List<File> fTempDirs;

    private IPath fInstallRoot;

    public PackageExtractStepRunner(ExtractablePackage pack, IPath installRoot) {
        fPackage = pack;
        fInstallRoot = installRoot;

        fStepVars = new HashMap<>();
        fTempDirs = new ArrayList<>();
    }

    /**
     * The package file comes from the download's local location when download info exists, and
     * otherwise from the package file path resolved to a local path.
     */
    private void initMaps() {
        fStepVars.clear();
        fTempDirs.clear();

        // install steps can use the downloaded file path if necessary
        if (fPackage.getDownloadInfo() != null) {
            fStepVars.put("packageFile", fPackage.getDownloadInfo().getLocalLoc()); //$NON-NLS-1$
        } else {
            IPath packageFile = InstallerUtils.resolveLocalPath(fPackage.getPackageFile());
            fStepVars.put("packageFile", packageFile.toOSString()); //$NON-NLS-1$
        }
        // they can also use the install root
        fStepVars.put("installDir", fInstallRoot.toOSString()); //$NON-NLS-1$
    }

    /**
     * Launch items are expanded with the variables from the latest runExtract, including step
     * outputs; before any run the map is empty.
     */
    public List<LaunchItem> getLaunchItems() {
        List<LaunchItem> items = new ArrayList<>();
        StringSubstitutor sub = new StringSubstitutor(fStepVars);
        for (PackageLaunchItem packageItem : fPackage.getLaunchItems()) {
            items.add(packageItem.createInstallerLaunchItem(sub));
        }
        return items;
    }

    /**
     * A CoreException from any step skips the remaining steps, but temporary directories are still
     * deleted and the error comes back as the returned status rather than being thrown.
     */
    public IStatus runExtract(SubMonitor monitor) {
        initMaps();
        IStatus status = Status.OK_STATUS;
        SubMonitor stepMon = monitor.newChild(fPackage.getExtractSteps().length);
        try {
            for (IPackageExtractSteps step : fPackage.getExtractSteps()) {
                runCustomStep(step);
                stepMon.worked(1);
            }
        } catch (CoreException e) {
            status = e.getStatus();
        }
        cleanupTempFiles();

        stepMon.worked(1);
        monitor.done();

        return status;
    }

    /**
     * Returns a new array of the same length, so the step's own arguments are left unchanged.
     */
    private String[] substituteVariables(String[] args, StringSubstitutor substitutor) {
        String[] replaced = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            replaced[i] = substitutor.replace(args[i]);
        }
        return replaced;
    }
    /**
     * The substitutor is created per step after earlier outputs were added to the map, so ${name}
     * references see the results of every step before this one.
     */
    private void runCustomStep(IPackageExtractSteps step) throws CoreException {
        StringSubstitutor sub = new StringSubstitutor(fStepVars);

        String out = null;
        String[] args = substituteVariables(step.getArgs(), sub);
        try {

            switch (step.getFunction()) {
            case EXTRACT:
                out = doFunctionExtract(args);
                break;
            case EXTRACT_TEMP:
                out = doFunctionExtractTemp(args);
                break;
            case WRITE_PROP_FILE:
                out = doFunctionAppendPropFile(args);
                break;
            // Any other function does nothing and leaves out null, so no output variable is set.
            default:
            }
        } catch (Exception ex) {
            throw new CoreException(new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, "Error running extract step", ex)); //$NON-NLS-1$
        }

        // The output is stored only when the step names a variable and produced a value; a reused
        // name replaces the earlier value.
        if (step.getOutVarName() != null && out != null) {
            fStepVars.put(step.getOutVarName(), out);
        }
    }

    /**
     * Arguments are type, input archive and output directory; the returned absolute output path
     * can become a step variable.
     */
    private String doFunctionExtract(String[] args) throws IllegalArgumentException, IOException, CoreException {
        if (args.length != 3) {
            throw new IllegalArgumentException("EXTRACT requires 3 arguments"); //$NON-NLS-1$
        }
        String type = args[0];
        String input = args[1];
        String output = args[2];

        File inputFile = new File(input);
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("Input file does not exist: " + inputFile.getAbsolutePath()); //$NON-NLS-1$
        }
        File outputFile = new File(output);

        doArchiveExtract(type, inputFile, outputFile);
        return outputFile.getAbsolutePath();
    }

    /**
     * The directory gets a unique name from the platform temp location with the given prefix, and
     * is recorded for deletion when the run ends.
     */
    private File createTempDir() throws IOException {
        Path tempDirPath = Files.createTempDirectory("e2_inst"); //$NON-NLS-1$
        File tempFile = tempDirPath.toFile();
        // keep a record of the temp file to delete it later
        fTempDirs.add(tempFile);
        return tempFile;
    }

    /**
     * Arguments are type and input archive; the archive is unpacked into a new temporary directory
     * whose path is returned, which later steps in the same run can use before it is deleted.
     */
    private String doFunctionExtractTemp(String[] args) throws IllegalArgumentException, IOException, CoreException {
        if (args.length != 2) {
            throw new IllegalArgumentException("EXTRACT_TEMP requires 2 arguments"); //$NON-NLS-1$
        }
        String type = args[0];
        String input = args[1];

        File inputFile = new File(input);
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("Input file does not exist: " + inputFile.getAbsolutePath()); //$NON-NLS-1$
        }
        File outputFile = createTempDir();
        doArchiveExtract(type, inputFile, outputFile);

        return outputFile.getAbsolutePath();
    }

    private void doArchiveExtract(String type, File inputFile, File outputFile)
            throws IOException, IllegalArgumentException, CoreException {
        // Only the exact strings zip, tar.xz and tar.bz2 are accepted; anything else throws
        // IllegalArgumentException.
        switch (type) {
        case "zip": {
            extractZipArchive(inputFile, outputFile);
            break;
        }
        case "tar.xz": {
            extractTarXzArchive(inputFile, outputFile);
            break;
        }
        case "tar.bz2": {
        	extractTarBz2Archive(inputFile, outputFile);
        	break;
        }
        default:
            throw new IllegalArgumentException("type but be one of 'zip'"); //$NON-NLS-1$
        }
    }

    /**
     * Each entry is checked by resolveEntryFile before anything is written, so an entry escaping
     * dest stops the extraction with an IOException.
     */
    private void extractZipArchive(File archiveFile, File dest) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(archiveFile);
            Enumeration<ZipArchiveEntry> enteries = zipFile.getEntries();
            while (enteries.hasMoreElements()) {
                ZipArchiveEntry entry = enteries.nextElement();
                File entryDestination = resolveEntryFile(dest, entry.getName());
                if (entry.isDirectory()) {
                    entryDestination.mkdirs();
                } else {
                    // Parent directories are made for each file because an archive need not list
                    // directory entries before the files inside them.
                    entryDestination.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry);
                            OutputStream out = new FileOutputStream(entryDestination)) {
                        IOUtils.copy(in, out);
                        IOUtils.closeQuietly(in);
                    }
                }
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * Extracts a tar.xz archive into the given destination.
     * 
     * @throws CoreException
     */
    @SuppressWarnings("resource")
    private void extractTarXzArchive(File archiveFile, File dest) throws CoreException {
    	// The file stream is decompressed by XZ and then read as tar; try-with-resources closes
    	// all three streams in reverse order.
    	try (InputStream originalInput = new FileInputStream(archiveFile);
    			InputStream compressInputStream = new XZInputStream(originalInput);
    			TarArchiveInputStream archiveInput = new TarArchiveInputStream(compressInputStream)) {
    		extractTarArchive(archiveInput, dest);
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            throw new CoreException(
                    new Status(IStatus.ERROR, "unknown", "Internal error extracting support files", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Extracts a tar.bz2 archive into the given destination.
     * 
     * @throws CoreException
     */
    @SuppressWarnings("resource")
    private void extractTarBz2Archive(File archiveFile, File dest) throws CoreException {
    	// Same chain as the tar.xz case, but with BZip2 decompression in place of XZ.
    	try (InputStream originalInput = new FileInputStream(archiveFile);
    			InputStream compressInputStream = new BZip2CompressorInputStream(originalInput);
    			TarArchiveInputStream archiveInput = new TarArchiveInputStream(compressInputStream)) {
    		extractTarArchive(archiveInput, dest);
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            throw new CoreException(
                    new Status(IStatus.ERROR, "unknown", "Internal error extracting support files", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Entries are read in archive order; after getNextTarEntry, reads from archiveInput return
     * only the current entry's data and end with -1 at its end.
     */
    private void extractTarArchive(TarArchiveInputStream archiveInput, File dest) throws IOException {
		TarArchiveEntry entry = archiveInput.getNextTarEntry();
		while (entry != null) {

			File destPath = resolveEntryFile(dest, entry.getName());
			if (entry.isDirectory()) {
				destPath.mkdirs();
			} else {
				// Symbolic links are created only on Linux, and only after their target, resolved
				// against the link's own directory, is checked to stay inside dest.
				if (entry.isSymbolicLink() && Platform.OS_LINUX.equals(Platform.getOS()) ) {
					checkSymbolicLinkTarget(dest, destPath, entry.getLinkName());
					if (!destPath.getParentFile().exists()) {
						destPath.getParentFile().mkdirs();
					}
					Files.createSymbolicLink(FileSystems.getDefault().getPath(dest.getPath(), entry.getName()),
							FileSystems.getDefault().getPath(entry.getLinkName()));
				} else if (entry.isLink() && Platform.OS_LINUX.equals(Platform.getOS()) ) {
					// The result is discarded; the call only throws if the hard link's target lies
					// outside dest.
					resolveEntryFile(dest, entry.getLinkName());
					if (!destPath.getParentFile().exists()) {
						destPath.getParentFile().mkdirs();
					}
					// The target path is resolved under dest and Files.createLink needs it to
					// exist, so the archive must list the target before the link.
					Files.createLink(FileSystems.getDefault().getPath(dest.getPath(), entry.getName()),
							FileSystems.getDefault().getPath(dest.getPath(), entry.getLinkName()));
				}else if (entry.isFile()) {

					byte[] btoRead = new byte[FILE_COPY_BUFFER_SIZE];
					if (!destPath.getParentFile().exists()) {
						destPath.getParentFile().mkdirs();
					}
					BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(destPath));

					try {
						int len = 0;
						while ((len = archiveInput.read(btoRead)) != -1) {
							bout.write(btoRead, 0, len);
						}
					} finally {
						// Closing in finally keeps the file handle from leaking when a read or
						// write fails partway.
						bout.close();
					}
					
					// Set executable permission on posix systems if the entry
					// has been marked executable
					if (isFileExecutable(entry) && Platform.OS_LINUX.equals(Platform.getOS())) {
						// Passing false for ownerOnly sets execute permission for all users, not
						// just the owner.
						destPath.setExecutable(true, false);
					}
				}
			}
			entry = archiveInput.getNextTarEntry();
		}
    }

    /**
     * Path.startsWith compares whole name parts after normalizing, so with dest /opt/x, the entry
     * ../etc/p becomes /opt/etc/p and is rejected, and /opt/xy would not count as inside /opt/x.
     */
    private File resolveEntryFile(File dest, String entryName) throws IOException {
        Path base = dest.toPath().toAbsolutePath().normalize();
        File entryFile = new File(dest, entryName);
        if (!entryFile.toPath().toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Archive entry is outside of the destination directory: " + entryName); //$NON-NLS-1$
        }
        return entryFile;
    }

    private void checkSymbolicLinkTarget(File dest, File link, String linkName) throws IOException {
        Path base = dest.toPath().toAbsolutePath().normalize();
        Path linkParent = link.toPath().toAbsolutePath().normalize().getParent();
        // The target is resolved from the link's parent, as the filesystem would do: for link
        // dest/a/b, ../c gives dest/c and passes, but ../../c leaves dest and throws; an absolute
        // target is taken as is.
        Path target = linkParent.resolve(FileSystems.getDefault().getPath(linkName)).normalize();
        if (!target.startsWith(base)) {
            throw new IOException("Archive link target is outside of the destination directory: " + linkName); //$NON-NLS-1$
        }
    }

    private boolean isFileExecutable(TarArchiveEntry entry) {
        // Any single execute bit is enough: mode 0755 masked with 0111 gives 0111, so true, while
        // 0644 gives 0, so false.
        if ((entry.getMode() & MASK_EXECUTABLE) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Arguments are file, key and value; the whole file is read, the key set or replaced, and the
     * file rewritten, and the file path is returned as the step output.
     */
    private String doFunctionAppendPropFile(String[] args) throws IllegalArgumentException, IOException {
        if (args.length != 3) {
            throw new IllegalArgumentException("WRITE_PROP_FILE requires 3 arguments"); //$NON-NLS-1$
        }

        String file = args[0];
        String key = args[1];
        String value = args[2];

        Properties toEdit = readProperites(file);
        toEdit.put(key, value);
        writeProperites(file, toEdit);

        return file;
    }

    /**
     * A missing file gives empty properties, so WRITE_PROP_FILE creates the file with just the new
     * key.
     */
    private Properties readProperites(String file) {
        File propFile = new File(file);
        Properties toReturn = new Properties();
        // If the properties file could not be loaded return an empty properties
        // file
        if (propFile.exists()) {
            try (InputStream is = new FileInputStream(propFile)) {
                toReturn.load(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Properties.store rewrites the whole file, with the empty comment line and a timestamp
     * comment at the top; write errors are printed and rethrown so the step fails.
     */
    private void writeProperites(String file, Properties toWrite) throws IOException {
        File propFile = new File(file);
        try (Writer wri = new FileWriter(propFile)) {
            toWrite.store(wri, ""); //$NON-NLS-1$
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A failure on one entry is ignored so the remaining temporary directories are still deleted.
     */
    private void cleanupTempFiles() {
        for (File tempFile : fTempDirs) {
            try {
                if (tempFile.exists()) {
                    if (tempFile.isDirectory()) {
                        FileUtils.deleteDirectory(tempFile);
                    } else {
                        tempFile.delete();
                    }
                }
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
