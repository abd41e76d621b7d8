/*
 * Holds one running process's id, sizes and selection flag.
 */
package com.zenrivik.cleanupmaster.model;

public class ProcessWrapper {
	public String appname, name;
	public int pid;
	public long size, sizeshared;
	public boolean ischecked;
}
