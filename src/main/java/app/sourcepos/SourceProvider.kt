package app.sourcepos

interface SourceProvider {
    /** The source ref, or null if not available */
    val source: SourceRef?
}
