package org.normebex.messenger;

/** The edits made to a video before it is sent; the app sends videos as recorded, so it holds none. */
public class VideoEditedInfo {
}
