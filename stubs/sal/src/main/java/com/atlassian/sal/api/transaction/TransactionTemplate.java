// Replacement for the plug-in host's transaction template (not served by Maven Central).
package com.atlassian.sal.api.transaction;

/** Runs callbacks one at a time, so no two transactions of this template interleave. */
public class TransactionTemplate {

    public synchronized <T> T execute(TransactionCallback<T> action) {
        return action.doInTransaction();
    }
}
