/*
 * Wraps one untyped public value, Data, which starts as null.
 */
package com.evteren.lib.cae;

public final class Result {
    public Object Data = null;
}
