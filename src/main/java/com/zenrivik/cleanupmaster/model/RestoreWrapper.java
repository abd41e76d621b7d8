/*
 * Holds an app's name, package, path, size and selection flag.
 */
package com.zenrivik.cleanupmaster.model;

public class RestoreWrapper {
	public String appname, packagename, path;
	public long size;
	public boolean ischecked;
}
