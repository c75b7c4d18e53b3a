// Replacement for the plug-in host's transaction callback (not served by Maven Central).
package com.atlassian.sal.api.transaction;

/** Work to run inside one transaction. */
@FunctionalInterface
public interface TransactionCallback<T> {

    T doInTransaction();
}
