/*
 * Holds only the latest choice, and each selection overwrites the previous one.
 */
package com.renlerel.lollipopdialer;

/**
 * Hands the call chosen in a recents list to CallDetailsActivity. The lists set selected before
 * they start the activity, which reads it in onCreate.
 */
public class CallSelection {

	static RecentCall selected;
}
