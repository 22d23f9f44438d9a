// Stand-in for the app's backend (tests and the start command): one incoming request, with
// helpers for path parameters, query, headers and a JSON or form body.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    private final HttpExchange exchange;
    private final Map<String, List<String>> query;
    private Map<String, String> pathParams = Map.of();
    private byte[] body;

    Request(HttpExchange exchange) {
        this.exchange = exchange;
        this.query = decodePairs(exchange.getRequestURI().getRawQuery());
    }

    void setPathParams(Map<String, String> params) {
        pathParams = params;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The raw (still encoded) path, e.g. "/v5/feed/12". */
    public String path() {
        return exchange.getRequestURI().getRawPath();
    }

    /** A decoded path parameter: "{uid}" in the route gives param("uid"); a final "**" gives param("**"). */
    public String param(String name) {
        return pathParams.get(name);
    }

    /** The first value of a query parameter, or null. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String query(String name, String fallback) {
        String value = query(name);
        return value == null ? fallback : value;
    }

    /** A whole-number query parameter; absent gives the fallback, not a number gives 400. */
    public long queryLong(String name, long fallback) {
        String value = query(name);
        if (value == null) return fallback;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "query parameter " + name + " is not a number: " + value);
        }
    }

    /** A query parameter that must be there (400 otherwise). */
    public String requireQuery(String name) {
        String value = query(name);
        if (value == null) throw new HttpError(400, "missing query parameter " + name);
        return value;
    }

    /** Every query parameter, with each of its values in order. */
    public Map<String, List<String>> queryParams() {
        return Collections.unmodifiableMap(query);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        if (body == null) {
            try {
                body = exchange.getRequestBody().readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return body;
    }

    public String text() {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body parsed as JSON; 400 when it is not JSON. */
    public Object json() {
        try {
            return Json.parse(text());
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "body is not JSON: " + e.getMessage());
        }
    }

    /** The body as a JSON object; 400 when it is not one. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> jsonObject() {
        Object value = json();
        if (!(value instanceof Map)) throw new HttpError(400, "body is not a JSON object");
        return (Map<String, Object>) value;
    }

    /** An application/x-www-form-urlencoded body: the first value of each field. */
    public Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        decodePairs(text()).forEach((key, values) -> fields.put(key, values.get(0)));
        return fields;
    }

    @Override
    public String toString() {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        return method() + " " + path() + (rawQuery == null ? "" : "?" + rawQuery);
    }

    private static Map<String, List<String>> decodePairs(String raw) {
        Map<String, List<String>> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return pairs;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            pairs.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return pairs;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "bad percent-encoding: " + s);
        }
    }
}
