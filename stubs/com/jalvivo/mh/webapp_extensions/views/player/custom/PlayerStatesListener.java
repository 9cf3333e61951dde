// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: told of a player's state; the
// player interface takes one and nothing in the app calls it.
package com.jalvivo.mh.webapp_extensions.views.player.custom;

public interface PlayerStatesListener {
}
