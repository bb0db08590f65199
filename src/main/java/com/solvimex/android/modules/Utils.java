/*
 * Asks the package manager which activities accept an action with a given MIME type. One method
 * returns those matches as they are. The other runs the query for two MIME types and keeps only
 * the package names found in both results. Both methods use default-category matching only, and
 * the second method logs the list sizes and each package it keeps.
 */
package com.solvimex.android.modules;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Utils {
	/**
	 * Log tag used for the debug output of the two-type lookup.
	 */
	final static String TAG = "PIMUtils";


	/**
	 * MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, which are the
	 * ones an implicit startActivity call could reach. An empty list means nothing handles the
	 * action for this type.
	 */
	public static List<ResolveInfo> getIntentResolverList(Context context, String intentAction, String intentType) {
		Intent mainIntent;
		mainIntent = new Intent(intentAction);
		mainIntent.setType(intentType);
		List<ResolveInfo> list =  context.getPackageManager().queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list;      
	}

	// Returns the packages that can handle the action for both MIME types
	public static List<String> getCommonIntentresolverList(Context context, String intentAction, String intentType,String intentType2) {
		Intent mainIntent;
		mainIntent = new Intent(intentAction);
		mainIntent.setType(intentType);
		Intent mainIntent2 = new Intent(intentAction);
		mainIntent2.setType(intentType2);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list =  packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
		List<ResolveInfo> list2 =  packageManager.queryIntentActivities(mainIntent2, PackageManager.MATCH_DEFAULT_ONLY);


		// Package names are collected in query order, so a package with several matching
		// activities appears once per activity.
		List<String> strList1 = new ArrayList<String>();
		List<String> strList2 = new ArrayList<String>();

		for (Iterator<ResolveInfo> iterator = list.iterator(); iterator.hasNext();) {
			ResolveInfo resolveinfo = iterator.next();
			strList1.add(resolveinfo.activityInfo.packageName);
		}      

		for (Iterator<ResolveInfo> iterator = list2.iterator(); iterator.hasNext();) {
			ResolveInfo resolveinfo = iterator.next();
			strList2.add(resolveinfo.activityInfo.packageName);
		}

		Log.d(TAG, "strList1 size: " + Integer.toString(strList1.size()));
		Log.d(TAG, "strList2 size: " + Integer.toString(strList2.size()));

		
		// Keeps each entry of strList1 that occurs anywhere in strList2, in strList1's order and
		// with its repeats. For example, [a, a, b] against [a, c] gives [a, a]. The result is
		// empty if either query found nothing.
		strList1.retainAll(strList2);
		
		Log.d(TAG, "strList1 size after retainAll: " + Integer.toString(strList1.size()));
		for (Iterator<String> iterator = strList1.iterator(); iterator.hasNext();) {
			String strres2 = iterator.next();
			Log.d(TAG, "ListResult: " + strres2);
		}

		return strList1;      
	}

	
}
