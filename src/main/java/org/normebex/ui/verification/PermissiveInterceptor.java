/*
 * Permission interceptor whose intercept returns true for every call, ignoring the action, the
 * permissions and the message.
 */
package org.normebex.ui.verification;

import agent.PermissionInterceptor;

public final class PermissiveInterceptor implements PermissionInterceptor {

    @Override
    public boolean intercept(String action, String[] permissions, String message) {
        return true;
    }
}
