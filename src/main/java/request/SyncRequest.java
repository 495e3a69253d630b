/*
 * An immutable URL and JSON body. equals is not overridden, so the store treats two equal-looking
 * requests as separate entries.
 */
package request;

/**
 * A request waiting to be synced: its body is posted to its URL.
 */
public final class SyncRequest {
    public final String url;
    public final String body;

    public SyncRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
