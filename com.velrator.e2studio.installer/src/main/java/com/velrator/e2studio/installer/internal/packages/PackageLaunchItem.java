package com.velrator.e2studio.installer.internal.packages;

import com.codesourcery.installer.LaunchItem;

import org.apache.commons.text.StringSubstitutor;

/*
 * A local, serializable class for use with loading launch items from packages
 */
public class PackageLaunchItem {
	private String name;
	private String path;
	private LaunchItem.LaunchItemType type;
	private LaunchItem.LaunchItemPresentation presentation;
	
	/**
	 * Only this constructor applies the restart/logout rule below; deserialized items keep
	 * whatever presentation the data holds.
	 */
	public PackageLaunchItem(LaunchItem.LaunchItemType type,
							 String name,
							 String path,
							 LaunchItem.LaunchItemPresentation presentation) {
		
		this.type = type;
		this.name = name;
		this.path = path;
		this.presentation = presentation;
		
		//restart and logout items are shown checked instead of as links
		if ((type == LaunchItem.LaunchItemType.RESTART || type == LaunchItem.LaunchItemType.LOGOUT) &&
			presentation == LaunchItem.LaunchItemPresentation.LINK) {
			this.presentation = LaunchItem.LaunchItemPresentation.CHECKED;
		}
	}
	
	/**
	 * Constructor for use when deserializing
	 */
	public PackageLaunchItem() {
		super();
	}
	
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public LaunchItem.LaunchItemType getType() {
		return type;
	}

	public LaunchItem.LaunchItemPresentation getPresentation() {
		return presentation;
	}
	
	/**
	 * Name and path are resolved on each call and this object keeps them unexpanded; type and
	 * presentation pass through as they are.
	 */
	public LaunchItem createInstallerLaunchItem(StringSubstitutor pathSubstitutor) {
		return new LaunchItem(this.type, pathSubstitutor.replace(this.name), pathSubstitutor.replace(this.path), this.presentation);
	}
}
