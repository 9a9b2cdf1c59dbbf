/*
 * An enum with no constants and no members, so no instance exists.
 */
package com.brarito.analytics;

public enum AnalyticsConsts
{
	;
}
