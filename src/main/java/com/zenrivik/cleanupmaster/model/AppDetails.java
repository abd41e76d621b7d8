/*
 * Builds lists of installed packages from the PackageManager, turning each into a
 * PackageInfoStruct with its label, package name, directories and version. It uses four filters:
 * any package with a version name, packages whose source directory lies under /data/app/, packages
 * with the system flag, and packages without it. Every method appends to the one shared res list
 * and returns that list, so a second call on the same instance returns the earlier entries plus
 * the new ones, duplicates included. Exceptions are printed and not rethrown; when one reaches an
 * outer try, the list holds what was gathered before it.
 */
package com.zenrivik.cleanupmaster.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ListView;

import com.zenrivik.cleanupmaster.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDetails {

	public ListView list;

	public Context context;

	public AppDetails(Context mContext) {
		context = mContext;
	}

	/**
	 * Shared result list; no method clears it before adding.
	 */
	public ArrayList<PackageInfoStruct> res = new ArrayList<PackageInfoStruct>();

	public ArrayList<PackageInfoStruct> getInstalledApps() {
		// Icons come from the application-wide context's PackageManager, while labels and the
		// package list use the constructor's context.
		final PackageManager mPM = App.getContext().getPackageManager();
		// Flag 0 requests the basic PackageInfo with no extra component lists.
		List<PackageInfo> packs = this.context.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {

			PackageInfo p = packs.get(i);
			// Packages without a versionName are left out of every list.
			if ((p.versionName == null)) {
				continue;
			}
			PackageInfoStruct newInfo = new PackageInfoStruct();
			newInfo.appname = p.applicationInfo.loadLabel(this.context.getPackageManager()).toString();

			try {
				// Exclusions match the displayed label, ignoring case, not the package name.
				if (newInfo.appname.equalsIgnoreCase("Google play services")) {
					continue;
				}
				if (newInfo.appname.equalsIgnoreCase("Google play store")) {
					continue;
				}
				if (newInfo.appname.equalsIgnoreCase("CleanUp Master")) {
					continue;
				}

				newInfo.pname = p.packageName;
				newInfo.datadir = p.applicationInfo.dataDir;
				newInfo.saurcedir = p.applicationInfo.sourceDir;
				newInfo.apkPath = p.applicationInfo.publicSourceDir;
				newInfo.versionName = p.versionName;
				newInfo.versionCode = p.versionCode;
				// getApplicationIcon throws NameNotFoundException for an unknown package; the
				// catch below prints it.
				newInfo.appsicons = mPM.getApplicationIcon(p.applicationInfo.packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			res.add(newInfo);

		}
		return res;
	}

	/**
	 * Keeps packages whose sourceDir starts with /data/app/, which is a path test rather than the
	 * system flag, and also fills appsize and marks each entry checked. An exception outside the
	 * inner catches ends the loop and returns the list so far.
	 */
	public ArrayList<PackageInfoStruct> getInstalledGameUserApps() {
		try {

			List<PackageInfo> packs = this.context.getPackageManager().getInstalledPackages(0);

			for (int i = 0; i < packs.size(); i++) {

				PackageInfo p = packs.get(i);
				PackageInfoStruct appUnInstallStruct = new PackageInfoStruct();

				if (p.applicationInfo.sourceDir.startsWith("/data/app/")) {
					Log.d("Systemmm ", "no system");
					if ((p.versionName == null)) {
						continue;
					}

					appUnInstallStruct.appname = p.applicationInfo.loadLabel(this.context.getPackageManager()).toString();
					try {
						if (appUnInstallStruct.appname.equalsIgnoreCase("Google play services")) {
							continue;
						}
						if (appUnInstallStruct.appname.equalsIgnoreCase("Google play store")) {
							continue;
						}
						if (appUnInstallStruct.appname.equalsIgnoreCase("Free Cleaner for Android")) {
							continue;
						}
						// Unlike the checks above, this label test is case-sensitive.
						if (appUnInstallStruct.appname.equals("CleanUp Master")) {
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					appUnInstallStruct.pname = p.packageName;
					try {
						// Size is the byte length of the public APK file; File.length gives 0 when
						// the file is absent. If the package is gone, NameNotFoundException leaves
						// appsize unset.
						appUnInstallStruct.appsize = new File(context.getPackageManager().getApplicationInfo(appUnInstallStruct.pname, 0).publicSourceDir).length();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					appUnInstallStruct.datadir = p.applicationInfo.dataDir;
					appUnInstallStruct.saurcedir = p.applicationInfo.sourceDir;
					appUnInstallStruct.apkPath = p.applicationInfo.publicSourceDir;
					appUnInstallStruct.versionName = p.versionName;
					appUnInstallStruct.versionCode = p.versionCode;
					// Entries start selected.
					appUnInstallStruct.ischecked = true;
					appUnInstallStruct.appsicons = p.applicationInfo.loadIcon(this.context.getPackageManager());

					res.add(appUnInstallStruct);
				} else {
					Log.d("Systemmm ", "Systemm");
				}
			}
			Log.d("------ ", "SIZE OF RES " + res.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Keeps packages with FLAG_SYSTEM set, records installLocation, and sets no icon or size; this
	 * app's own package is dropped by package name rather than label.
	 */
	public ArrayList<PackageInfoStruct> getInstalledSystemApps() {
		try {

			List<PackageInfo> packs = this.context.getPackageManager().getInstalledPackages(0);

			for (int i = 0; i < packs.size(); i++) {

				PackageInfo p = packs.get(i);
				if ((p.versionName == null)) {
					continue;
				}

				PackageInfoStruct newInfo = new PackageInfoStruct();

				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					newInfo.appname = p.applicationInfo.loadLabel(this.context.getPackageManager()).toString();
					newInfo.pname = p.packageName;
					newInfo.datadir = p.applicationInfo.dataDir;
					newInfo.saurcedir = p.applicationInfo.sourceDir;
					newInfo.apkPath = p.applicationInfo.publicSourceDir;
					newInfo.versionName = p.versionName;
					newInfo.versionCode = p.versionCode;
					newInfo.installLocation = p.installLocation;

					if (!newInfo.pname.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
						res.add(newInfo);
						Log.d("PackageInfoStruct", newInfo.appname + "  " + newInfo.pname);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Keeps packages without FLAG_SYSTEM, drops the two Google labels and this app's own package
	 * name, and sets appsize from the APK file, or 0 when apkPath is null.
	 */
	public ArrayList<PackageInfoStruct> getInstalledUserApps() {
		try {
			List<PackageInfo> packs = this.context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {

				PackageInfo p = packs.get(i);
				if ((p.versionName == null)) {
					continue;
				}

				PackageInfoStruct newInfo = new PackageInfoStruct();

				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					newInfo.appname = p.applicationInfo.loadLabel(this.context.getPackageManager()).toString();
					try {
						if (newInfo.appname.equalsIgnoreCase("Google play services")) {
							continue;
						}
						if (newInfo.appname.equalsIgnoreCase("Google play store")) {
							continue;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					newInfo.pname = p.packageName;
					newInfo.datadir = p.applicationInfo.dataDir;
					newInfo.saurcedir = p.applicationInfo.sourceDir;
					newInfo.apkPath = p.applicationInfo.publicSourceDir;
					newInfo.appsize = newInfo.apkPath == null ? 0 : new File(newInfo.apkPath).length();
					newInfo.versionName = p.versionName;
					newInfo.versionCode = p.versionCode;
					newInfo.installLocation = p.installLocation;
					newInfo.appsicons = p.applicationInfo.loadIcon(this.context.getPackageManager());
					if (!newInfo.pname.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
						res.add(newInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
