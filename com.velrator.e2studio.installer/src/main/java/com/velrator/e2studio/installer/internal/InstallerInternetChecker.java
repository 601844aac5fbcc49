/*
 * Downloads a version-check file over the p2 transport, reads the latest and the blocked installer
 * versions for one key from it, then probes extra URIs to confirm the connection. doCheck must run
 * before the getters, which return null until a parsed value exists. Property names are the key
 * followed by ".latestVersion" or ".blockVersions". A failed main download leaves both versions
 * null and isSucess false.
 */
package com.velrator.e2studio.installer.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.repository.Transport;
import org.eclipse.equinox.internal.p2.transport.ecf.RepositoryTransport;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;

public class InstallerInternetChecker
{
	private static final String SUFFIX_LATEST_VERSION = ".latestVersion"; //$NON-NLS-1$
	private static final String SUFFIX_BLOCK_VERSIONS = ".blockVersions"; //$NON-NLS-1$
	
	private Transport transport;
	/**
	 * Set only when the version-check file downloads; nothing sets it back to false.
	 */
	private boolean versionCheckSucess = false;
	/**
	 * Set together with the version flag, then cleared if any additional URI fails.
	 */
	private boolean internetCheckSucess = false;
	
	private String installerVersionKey;
	private Version latestVersion = null;
	/** Containing blocked installer versions */
	private VersionRange blockedVersions = null;
	
	public InstallerInternetChecker( String installerKey )
	{
		this.transport = new RepositoryTransport();

		// Without this a null key would be looked up as "null.latestVersion".
		if ( installerKey == null )
			installerVersionKey = ""; //$NON-NLS-1$
		else
			installerVersionKey = installerKey;
	}
	
	private void parseInfoFile( ByteArrayOutputStream outStrm )
	{
		InputStream inStream = new ByteArrayInputStream( outStrm.toByteArray() );
		Properties prop = new Properties();
		try
		{
			prop.load( inStream );

			String versionString = prop.getProperty( this.installerVersionKey + SUFFIX_LATEST_VERSION );
			String blockedString = prop.getProperty( this.installerVersionKey + SUFFIX_BLOCK_VERSIONS );

			// A missing property leaves its field unchanged; a malformed value throws
			// IllegalArgumentException, caught below, so a bad blocked range after a good version
			// keeps the parsed latest version.
			if ( versionString != null )
				this.latestVersion = Version.parseVersion( versionString );
			if ( blockedString != null )
				this.blockedVersions = new VersionRange( blockedString );
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
		}
		catch ( IllegalArgumentException ex )
		{
			ex.printStackTrace();
		}
	}
	
	public synchronized void doCheck( SubMonitor monitor )
	{
		// The downloads use zero-size child monitors, so only the single worked(1) at the end
		// advances progress.
		monitor.beginTask( "Checking internet connection...", /*size*/2 );
		
		// Check for existence of version info and availability of uris 
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		IStatus indexFileStatus = null;

		URI checkUri = E2InstallManager.getInstance().getInstallerConfig().getVersionCheckUri();
		// Without a check URI nothing is downloaded, both flags stay false and the extra URIs are
		// skipped.
		if ( checkUri != null )
			indexFileStatus = transport.download( checkUri, index,monitor.newChild( 0 ) );

		if ( indexFileStatus != null && indexFileStatus.isOK() )
		{
			versionCheckSucess = true;
			internetCheckSucess = true;
			parseInfoFile( index );
		}
		
		// Do additional checks only when internet connection is available
		URI[] additionalUris = E2InstallManager.getInstance().getInstallerConfig().getAdditionalInternetCheckUris();
		// Extra URIs are probed only after the main download succeeded.
		if ( internetCheckSucess && additionalUris != null && additionalUris.length > 0 )
			doAdditionalChecks( additionalUris,monitor );

		monitor.worked( 1 );
	}

	private void doAdditionalChecks( URI[] additionalUris,SubMonitor monitor )
	{
		for ( URI checkUri : additionalUris )
		{
			IStatus indexFileStatus = null;
			if ( checkUri != null )
			{
				// Only the download status matters; the bytes are discarded.
				ByteArrayOutputStream index = new ByteArrayOutputStream();
				indexFileStatus = transport.download( checkUri, index,monitor.newChild( 0 ) );
				try
				{
					index.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
			
			// A null URI gives no status and leaves the result alone; any non-OK download clears
			// the flag, and later successes don't restore it, e.g. URIs [ok, fail, ok] end false.
			if ( indexFileStatus != null && !indexFileStatus.isOK() )
			{
				internetCheckSucess = false;
			}
		}
	}
	
	/** Returns true if internet connection and info file could be successful checked */
	public boolean isSucess()
	{
		// Both the version file and every probed URI must have succeeded.
		if ( this.versionCheckSucess && this.internetCheckSucess )
			return true;

		return false;
	}
	
	public Version getLatestVersion()
	{
		return this.latestVersion;
	}
	
	public VersionRange getBlockedVersions()
	{
		return this.blockedVersions;
	}
}
