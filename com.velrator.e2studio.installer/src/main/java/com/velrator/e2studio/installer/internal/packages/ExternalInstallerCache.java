/*
 * Keeps downloaded package files in a local cache under the installer's data folder, with one
 * subfolder per download URI named by the SHA-1 hex of that URI. loadIntoCache is the main entry
 * point. It checks for a cached copy and verifies it against the package's expected SHA-512 hash.
 * If the copy is missing or wrong, it downloads a fresh one through the p2 transport into a
 * ".partial" file, verifies that file and renames it into place. On success the package's download
 * info is given the cached file's OS path.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.codesourcery.installer.Installer;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.repository.Transport;
import org.eclipse.equinox.internal.p2.transport.ecf.RepositoryTransport;
import org.eclipse.osgi.util.NLS;

public class ExternalInstallerCache {

	private Transport transport = new RepositoryTransport();
	
	/**
	 * Hashes the URI text only to build a folder name, so any URI yields 40 lowercase hex
	 * characters. It returns null if the JVM lacks SHA-1, which makes getCacheLocation return
	 * null.
	 */
	protected String getHash(URI uri) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			byte[] bytes = md.digest(uri.toString().getBytes());
			return Hex.encodeHexString(bytes);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	/**
	 * Builds <data folder>/cache/<URI hash>/<package file>. Returns null when the package has no
	 * download info or the hash fails, and each public method here treats null as not cached.
	 */
	protected IPath getCacheLocation(IComponentPackage installer) {
		if (installer.getDownloadInfo() == null)
			return null;
		
		String udiHash = getHash(URI.create(installer.getDownloadInfo().getUri()));
		if (udiHash != null) {
			IPath cacheFolder = Installer.getDefault().getDataFolder().addTrailingSeparator();
			cacheFolder = cacheFolder.append("cache"); //$NON-NLS-1$
			cacheFolder = cacheFolder.addTrailingSeparator();
			cacheFolder = cacheFolder.append(udiHash);
			cacheFolder = cacheFolder.addTrailingSeparator();
			cacheFolder = cacheFolder.append(installer.getPackageFile());
			return cacheFolder;
		} else {
			return null;
		}
	}
	
	public boolean isInCache(IComponentPackage installer) {
		IPath cachePath = getCacheLocation(installer);
		if (cachePath != null) {
			return cachePath.toFile().exists();
		} else 
			return false;
	}
	
	/**
	 * Compares the file's SHA-512 as lowercase hex with the expected value using case-sensitive
	 * equals, so an expected hash written in uppercase never matches; read errors count as a
	 * mismatch.
	 */
	protected boolean checkFileHash(File toCheck, String toMatch) {
		try {
			String fileHash = getHash(toCheck);
			if (fileHash == null)
				return false;
			
			return fileHash.equals(toMatch);
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean validateCache(IComponentPackage installer) {
		IPath cachePath = getCacheLocation(installer);
		if (cachePath != null && cachePath.toFile().exists()) 
			return checkFileHash(cachePath.toFile(), installer.getDownloadInfo().getHash());
		else
			return false;
	}

	public boolean deleteFromCache(IComponentPackage installer) {
		IPath cachePath = getCacheLocation(installer);
		if (cachePath != null && cachePath.toFile().exists()) 
			return cachePath.toFile().delete();
		else
			return false;
	}
	
	/**
	 * Reports 100 units of progress: 1 for the cache check, then either 90 for the download or 99
	 * at once when the cached copy is valid. Returns OK, the transport's own status on failure or
	 * cancel, or an ERROR status.
	 */
	public IStatus loadIntoCache(IComponentPackage installer, SubMonitor monitor) {
		IStatus status = null;
		monitor.beginTask(NLS.bind("Fetching {0}", installer.getPackageFile()), 100); //$NON-NLS-1$
		 
		boolean needsDownload = true;
		IPath cachePath = getCacheLocation(installer);
		
		if (isInCache(installer)) {
			monitor.subTask(NLS.bind("Verifying {0}...", installer.getPackageFile())); //$NON-NLS-1$
			// A cached file whose hash doesn't match is removed so the download below replaces it.
			needsDownload = !validateCache(installer);
			if (needsDownload) {
				deleteFromCache(installer);
			}
		}
		monitor.worked(1);
		
		if (needsDownload) {
			monitor.subTask(NLS.bind("Downloading {0}...", installer.getPackageFile())); //$NON-NLS-1$
			if (cachePath != null) {
				File targetFile = cachePath.toFile();
				// Downloading into a sibling .partial file means a file appears at the cache path
				// only after a verified download, so isInCache never mistakes an interrupted
				// transfer for a cached copy.
				IPath tempPath = cachePath.addFileExtension("partial"); //$NON-NLS-1$
				File tempFile = tempPath.toFile();
				// A partial file left by a failed or cancelled earlier attempt is cleared before
				// writing.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				if (!tempFile.getParentFile().exists()) {
					tempFile.getParentFile().mkdirs();
				}
				
				try {
					tempFile.createNewFile();
					IStatus downloadStatus = null;
					// The stream is closed before hashing so the whole download is on disk when
					// checkFileHash reads it.
					try(FileOutputStream outStream = new FileOutputStream(tempFile)) {
						try {
							downloadStatus = transport.download(URI.create(installer.getDownloadInfo().getUri()),
																outStream, 
																monitor.newChild(90));
						} catch (OperationCanceledException e) {
							// Cancellation becomes a non-OK status and is handed back to the
							// caller below.
							downloadStatus = Status.CANCEL_STATUS;
						}
					}
					
					if (downloadStatus != null) {
						if (downloadStatus.isOK()) {
							monitor.subTask(NLS.bind("Verifying {0}...", installer.getPackageFile())); //$NON-NLS-1$
							if (checkFileHash(tempFile, installer.getDownloadInfo().getHash())) {
								if (targetFile.exists())
									targetFile.delete();
								tempFile.renameTo(targetFile);
								installer.getDownloadInfo().setLocalLoc(cachePath.toOSString());
								status = Status.OK_STATUS;
							} else {
								tempFile.delete();
								status = new Status(IStatus.ERROR,RIDEInstallPlugin.PLUGIN_ID,NLS.bind("Failed to verify download of {0}", installer.getDownloadInfo().getUri())); //$NON-NLS-1$
							}
						} else {
							status = downloadStatus;
						}
					} else {
						status = new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, NLS.bind("Unknown error downloading {0}", installer.getDownloadInfo().getUri())); //$NON-NLS-1$
					}
				} catch (IOException e) {
					status = new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, NLS.bind("Unknown error downloading {0}", installer.getDownloadInfo().getUri())); //$NON-NLS-1$
				}
				
			} else {
				status = new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, NLS.bind("Unable to get cache location for {0}", installer.getDownloadInfo().getUri())); //$NON-NLS-1$
			}
		} else {
			// cachePath is non-null here, because needsDownload can only be false after isInCache
			// found a file at that path.
			installer.getDownloadInfo().setLocalLoc(cachePath.toOSString());
			status = Status.OK_STATUS;
			monitor.worked(99);
		}
		monitor.subTask("");
		monitor.done();
		return status;
	}

	
	protected String getHash(File file) throws IOException, NoSuchAlgorithmException {
	    MessageDigest md = MessageDigest.getInstance("SHA-512"); //$NON-NLS-1$
	    try(FileInputStream fis = new FileInputStream(file)) {
	        FileChannel fc = fis.getChannel();
	        ByteBuffer bbf = ByteBuffer.allocateDirect(8192);
	        int b = fc.read(bbf);
	        // Reads in 8192-byte chunks and feeds each chunk's bytes to the digest until read
	        // reports end of file or returns no bytes.
	        while((b != -1) && (b != 0)) {
	            bbf.flip();
	            byte[] bytes = new byte[b];
	            bbf.get(bytes);
	            md.update(bytes, 0, b);
	            bbf.clear();
	            b = fc.read(bbf);
	        }
	    }
	    byte[] mdbytes = md.digest();

	    return Hex.encodeHexString(mdbytes);
	}
}
