package action

/** What a web page asks the app to do through its JavaScript bridge; each request type is one. */
interface UiAction
