package com.zenrivik.cleanupmaster.model;

import android.graphics.drawable.Drawable;

/**
 * One installed package as listed by AppDetails.
 */
public class PackageInfoStruct {
	public String appname;
	public String pname;
	public String datadir;
	public String saurcedir;
	public String apkPath;
	public String versionName;
	public int versionCode;
	public int installLocation;
	public Drawable appsicons;
	public long appsize;
	public boolean ischecked;
}
