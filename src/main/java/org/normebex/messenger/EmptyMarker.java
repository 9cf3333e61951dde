/*
 * A final class with no members; it holds no state or behaviour.
 */
package org.normebex.messenger;

public final class EmptyMarker {
}
