package org.normebex.logstatistic

// The records the log handler chain knows by key (GsonLogHandler1 to 13). Nothing in the app
// reports them yet; a handler that gets one sends it as its JSON with its key.

class StatRecord1

class StatRecord2

class StatRecord3

class StatRecord4

class StatRecord5

class StatRecord6

class StatRecord7

class StatRecord8

class StatRecord11

class StatRecord13
