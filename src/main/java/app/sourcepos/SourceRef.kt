/*
 * Pairs a file path with a Position inside that file.
 */
package app.sourcepos

interface SourceRef {
    val filePath: String
    val position: Position
}
