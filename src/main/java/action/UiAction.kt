package action

/** What a web page asks the app to do through its JavaScript bridge; each request type is one. */
/** A step the UI takes when a screen hands on a command it read from data (a mini program to launch, ...). */
interface UiAction
