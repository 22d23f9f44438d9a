// Stand-in for the app's backend (tests and the start command): thrown by a handler or a
// Request helper to answer with this status and a JSON error body.
package stubserver;

public class HttpError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
