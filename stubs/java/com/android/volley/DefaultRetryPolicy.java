/*
 * Stand-in for the Volley variant whose classes lie in com.android.volley and com.android.volley.error
 * (no registry serves it). Written for this app: only what its requests call.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Timeout of each attempt and how many retries follow a timed-out one. Each retry's timeout grows
 * by backoffMultiplier times the previous one: 10000 ms with multiplier 1.0 retries at 20000 ms.
 */
public class DefaultRetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Readies the next attempt, or throws error when no retry is left.
     */
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
