package net.http.client;

/**
 * Keeps the app's pending requests by tag. Minimal form: BaseActivity cancels by tag when a screen
 * closes; the networking layer fills in the requests.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Cancels every pending request made with this tag; with none pending nothing happens.
     */
    public void cancelTag(Object tag) {
    }
}
