/*
 * Wraps another response handler so that its result or exception passes through unchanged, and the
 * response entity is consumed afterwards.
 */
package com.atlassian.connect.capabilities.client;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Decorates the given {@link ResponseHandler#handleResponse(HttpResponse)} with the {@link
 * org.apache.http.util.EntityUtils#consume(org.apache.http.HttpEntity)} invocation, so the response entity is
 * always consumed after the delegate has handled the response.
 */
public class EntityEatingResponseHandler<T> implements ResponseHandler<T> {

    private final ResponseHandler<T> delegatee;

    public EntityEatingResponseHandler(@Nonnull ResponseHandler<T> delegatee) {
        // A null delegate is rejected here with a NullPointerException rather than on the first
        // response.
        this.delegatee = Preconditions.checkNotNull(delegatee);
    }

    @Override
    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        try {
            return this.delegatee.handleResponse(response);
        } finally {
            // Runs after both a normal return and a thrown exception. If consuming the entity
            // throws an IOException, that exception replaces whatever the delegate threw.
            this.cleanUp(response);
        }
    }

    private void cleanUp(@Nullable HttpResponse response) throws IOException {
        // A null response is skipped, so cleanup adds no NullPointerException of its own.
        if (response != null) {
            EntityUtils.consume(response.getEntity());
        }
    }
}
