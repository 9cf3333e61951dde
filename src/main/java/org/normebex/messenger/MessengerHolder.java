/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package org.normebex.messenger;

public final class MessengerHolder {
}
