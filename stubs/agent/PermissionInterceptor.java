// Stand-in for AgentWeb (package agent), the WebView wrapper library, which no registry here
// serves: asked before a page gets a permission it requests; true keeps it from the page.
package agent;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
