package app.sourcepos

/** The kind of scope a name is looked up in. */
enum class ScopeKind {
    PACKAGE,
    CLASSIFIER
}
