// Stand-in for the app's backend (tests and the start command): maps a method and a path
// pattern to a handler. A pattern is a path whose segments are literal, "{name}" (any one
// segment, read with Request.param("name")) or, last, "**" (the rest of the path, maybe
// empty, read with Request.param("**")). A trailing slash on the request is ignored.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    /** Computes a reply from the request and the state; runs holding the state's lock. */
    public interface Handler {
        Reply handle(Request request, State state);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        /** The path parameters when the path matches, else null. */
        Map<String, String> match(String[] path) {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.equals("**") && i == segments.length - 1) {
                    List<String> rest = new ArrayList<>();
                    for (int j = i; j < path.length; j++) rest.add(decode(path[j]));
                    params.put("**", String.join("/", rest));
                    return params;
                }
                if (i >= path.length) return null;
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), decode(path[i]));
                } else if (!segment.equals(path[i])) {
                    return null;
                }
            }
            return path.length == segments.length ? params : null;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler handler) {
        return route("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return route("POST", pattern, handler);
    }

    public Router delete(String pattern, Handler handler) {
        return route("DELETE", pattern, handler);
    }

    /** Routes are tried in the order they were added. */
    public Router route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /** Finds the handler (setting the request's path parameters) and runs it: 404 or 405 if none. */
    Reply dispatch(Request request, State state) {
        String[] path = split(request.path());
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            if (params == null) continue;
            pathKnown = true;
            if (!route.method.equals(request.method())) continue;
            request.setPathParams(params);
            return route.handler.handle(request, state);
        }
        if (pathKnown) throw new HttpError(405, "method not allowed: " + request.method() + " " + request.path());
        throw new HttpError(404, "not found: " + request.method() + " " + request.path());
    }

    private static String[] split(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        if (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/", -1);
    }

    /** Percent-decoding of one path segment ('+' stays a plus). */
    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "bad percent-encoding: " + segment);
        }
    }
}
