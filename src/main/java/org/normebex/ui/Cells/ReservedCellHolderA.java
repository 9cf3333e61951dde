/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package org.normebex.ui.Cells;

public final class ReservedCellHolderA {}
