/*
 * Public final class that declares no fields, constructors or methods.
 */
package org.normebex.ui;

public final class NoOpHolder {
}
