/*
 * Permission interceptor whose intercept ignores its permission, arguments and message and always
 * returns false.
 */
package org.normebex.ui;

import agent.PermissionInterceptor;

public final class NoopPermissionInterceptor implements PermissionInterceptor {
    @Override
    public final boolean intercept(String permission, String[] arguments, String message) {
        return false;
    }
}
