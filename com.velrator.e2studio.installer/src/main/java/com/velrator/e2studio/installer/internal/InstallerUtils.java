package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallMessages;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

public class InstallerUtils
{
	/**
	 * @param nl The locale string to parse into variants
	 * @return The variants from most specific to least specific
	 */
	private static String[] buildNLVariants( String nl )
	{
		// Example: "en_US" gives "en/US", "en_US", "en".
		ArrayList<String> result = new ArrayList<String>();
		IPath base = new Path( "" ); //$NON-NLS-1$
		IPath path = new Path( nl.replace( '_', '/' ) );
		while ( path.segmentCount() > 0 )
		{
			result.add( base.append( path ).toString() );
			// Add segment as is from the original
			if ( path.segmentCount() > 1 )
				result.add( base.append( path.toString().replace( '/', '_' ) ).toString() );
			path = path.removeLastSegments( 1 );
		}
		return result.toArray( new String[result.size()] );
	}

	private static URI[] resolveFiles( String site, String filename ) throws URISyntaxException
	{
		URI[] resolved;

		// A -install.desc value replaces the file name.
		if ( site == null )
			site = filename;

		ArrayList<URI> propsURIs = new ArrayList<URI>();

		URI propsURI = URIUtil.fromString( site );
		// Absolute URIs are returned as they are, without checking that they exist.
		if ( !propsURI.isAbsolute() )
		{
			String installerInstallArea = System.getProperty( "osgi.install.area" ); //$NON-NLS-1$
			if ( installerInstallArea == null )
				throw new IllegalStateException( InstallMessages.Error_NoInstallArea );

			// prefer direct file path over NL aware paths
			propsURI = URIUtil.append( URIUtil.fromString( installerInstallArea ), site );
			File installerDescription = URIUtil.toFile( propsURI );
			installerDescription = URIUtil.toFile( propsURI );
			// Order is the plain path first, then locale variants from most to least specific;
			// every candidate that exists is collected.
			if ( installerDescription.exists() )
			{
				propsURIs.add( propsURI );
			}
			
			String platformlocale = Platform.getNL();

			String[] nlVars = buildNLVariants( platformlocale );
			for ( String locale : nlVars )
			{
				propsURI = URIUtil.append( URIUtil.fromString( installerInstallArea ), locale );
				propsURI = URIUtil.append( propsURI, site );

				installerDescription = URIUtil.toFile( propsURI );
				if ( installerDescription.exists() )
				{
					
					propsURIs.add( propsURI );
				}
			}

		}
		else
		{
			propsURIs.add(propsURI);
		}
		
		if (!propsURIs.isEmpty())
		{
			resolved = propsURIs.toArray(new URI[propsURIs.size()]);
		}
		else
		{
			// Null, not an empty array, when no candidate exists.
			resolved = null;
		}
		return resolved;

	}
		
	public static IPath resolveLocalPath( String path )
	{
		try
		{
			URI uri = InstallerUtils.resolveFile( path );
			if ( uri == null )
				return null;

			// Only URISyntaxException is caught; the method also returns null when nothing
			// resolves.
			java.nio.file.Path localPath = Paths.get( uri );
			localPath = localPath.toAbsolutePath();
			return new Path( localPath.toString() );
		}
		catch ( URISyntaxException ex )
		{
			ex.printStackTrace();
		}

		return null;
	}
	
	public static URI resolveFile( String site, String filename ) throws URISyntaxException
	{
		URI propsURI = null;
		if ( site == null )
			site = filename;

		propsURI = URIUtil.fromString( site );
		if ( !propsURI.isAbsolute() )
		{
			String installerInstallArea = System.getProperty( "osgi.install.area" ); //$NON-NLS-1$
			if ( installerInstallArea == null )
				throw new IllegalStateException( InstallMessages.Error_NoInstallArea );

			String locale = Platform.getNL();

			propsURI = URIUtil.append( URIUtil.fromString( installerInstallArea ), locale );
			propsURI = URIUtil.append( propsURI, site );

			File installerDescription = URIUtil.toFile( propsURI );
			if ( !installerDescription.exists() )
			{
				// default to non locale aware path
				propsURI = URIUtil.append( URIUtil.fromString( installerInstallArea ), site );
				installerDescription = URIUtil.toFile( propsURI );
				if ( !installerDescription.exists() )
				{
					// Null when neither candidate exists.
					propsURI = null;
				}
			}
		}

		return propsURI;
	}

	/**
	 * Resolves the location of the given file that is in the current Installer.
	 * If the install description option is given on the command line, its value is used instead of the file name.
	 * A relative location is searched for using the following paths:
	 * 	<ul>
	 * 		<li>osgi.install.area locale/fileName</li>
	 * 		<li>osgi.install.area fileName</li>
	 * 	</ul>
	 * The first one that exists from this list is used.
	 * @param fileName The file name
	 * @return The URI for the resolved file or <code>null</code> if none exists
	 * @exception IllegalStateException if the installer install area is not known
	 */
	public static URI resolveFile( String fileName ) throws URISyntaxException
	{
		String site = Installer.getDefault().getCommandLineOption( "-install.desc" ); //$NON-NLS-1$
		return resolveFile( site, fileName );
	}
	
	public static URI[] resolveFiles( String fileName ) throws URISyntaxException 
	{
		String site = Installer.getDefault().getCommandLineOption( "-install.desc" ); //$NON-NLS-1$

		return resolveFiles( site, fileName );
	}

}
