/*
 * Declares an empty class with no fields, constructors or behavior.
 */
package org.normebex.ui.Cells;

public class EmptyCell {
}
