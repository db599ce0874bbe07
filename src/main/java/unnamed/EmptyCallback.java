package unnamed;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Implements Deferred.DeferredHandler with an empty body, so any result passed in is dropped.
 */
public final class EmptyCallback implements Deferred.DeferredHandler {
    @Override
    public final void handle(Provider result) {}
}
