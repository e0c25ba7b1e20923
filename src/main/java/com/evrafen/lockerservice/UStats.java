/*
 * Returns the system's daily usage-stats buckets for the 24 hours ending now.
 */
package com.evrafen.lockerservice;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

public class UStats {

	public static List<UsageStats> getUsageStatsList(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long endTime = System.currentTimeMillis();
		// 24 * 60 * 60 * 1000L is 86,400,000 ms; the L keeps the product a long.
		return usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, endTime - 24 * 60 * 60 * 1000L, endTime);
	}
}
