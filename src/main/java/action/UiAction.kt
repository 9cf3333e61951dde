package action

/** A step the UI takes when a screen hands on a command it read from data (a mini program to launch, ...). */
interface UiAction
