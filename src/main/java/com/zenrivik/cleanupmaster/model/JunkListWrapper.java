package com.zenrivik.cleanupmaster.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One junk item found by the junk scan: its kind ("appcache", "usercache", "temp", "apk",
 * "empty" or "boost"), names, path, size in bytes, the files it stands for and its selection.
 */
public class JunkListWrapper {
	public String type, name, path, pkg, appname = "";
	public long size;
	public boolean ischecked;
	public List<String> fileslist = new ArrayList<String>();
}
