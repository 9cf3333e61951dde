/*
 * Declares an empty class in the player package, with no fields or methods.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

public class SeekPreviewUtils {
}
