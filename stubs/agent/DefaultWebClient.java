// Stand-in for AgentWeb (package agent), the WebView wrapper library, which no registry here
// serves: how a link that leaves the web (another app's scheme) is handled.
package agent;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Opens the other app at once. */
        DERECT,
        /** Opens it too (no prompt in this stand-in). */
        ASK,
        /** Keeps the page where it is. */
        DISALLOW
    }
}
