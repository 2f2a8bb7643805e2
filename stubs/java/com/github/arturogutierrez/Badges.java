// Stand-in for the launcher badge library (Badges): no launcher shows a badge here, so it only
// keeps the last count set, which a test can read with getBadgeCount().
package com.github.arturogutierrez;

import android.content.Context;

public final class Badges {

	private static int badgeCount;

	private Badges() {
	}

	public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
		badgeCount = count;
	}

	public static int getBadgeCount() {
		return badgeCount;
	}
}
