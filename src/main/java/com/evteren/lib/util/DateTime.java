/*
 * Non-instantiable class: the private constructor blocks construction, and it declares no other
 * members.
 */
package com.evteren.lib.util;

public final class DateTime {

	private DateTime() {
	}
}
