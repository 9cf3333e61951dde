package app.sourcepos

/** Records name lookups together with the place they were made from. */
interface LookupRecorder {
    /** Whether this recorder does real work. */
    val isEnabled: Boolean

    /** Records a lookup of [name] from [filePath] at [position] in the given scope. */
    fun record(
        filePath: String,
        position: Position,
        scopeFqName: String,
        scopeKind: ScopeKind,
        name: String,
    )

    /** Recorder that does nothing. */
    object NoOpRecorder : LookupRecorder {
        override val isEnabled get() = false
        override fun record(
            filePath: String,
            position: Position,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String) { /* intentionally empty */ }
    }
}
