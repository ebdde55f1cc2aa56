/*
 * isExpired receives the whole result, so a policy can judge by its update time or by its items.
 */
package com.telbenex.launcher.theme.base.result.themelist;

/**
 * Replaces PagedResult's own 30-minute expiry rule when a result has one.
 */
public interface ExpiryPolicy {
    boolean isExpired(PagedResult result);
}
