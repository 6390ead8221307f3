/*
 * Declares an empty public class with no fields or methods.
 */
package com.obbevel.blockouthd.util;

public class MAXDynamic {
}
