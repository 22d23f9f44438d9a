// Stand-in for the app's backend (tests and the start command): the v3 city lookup of the local
// news settings, over data/cities.json.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Cities {

    static void routes(Router router) {
        router.post("/v3/{service}/{uid}/service/city", Cities::lookup);
    }

    /** Body {name}: the cities whose name starts with it (any case), as "Name, Region". */
    @SuppressWarnings("unchecked")
    private static Reply lookup(Request request, State state) {
        state.requireValidUser(request.param("uid"));
        Object name = request.jsonObject().get("name");
        String prefix = name instanceof String ? ((String) name).trim().toLowerCase(Locale.ROOT) : "";
        List<Object> found = new ArrayList<>();
        for (Object item : (List<Object>) ((Map<String, Object>) StubServer.data("cities.json")).get("cities")) {
            Map<String, Object> city = (Map<String, Object>) item;
            if (prefix.isEmpty() || !((String) city.get("name")).toLowerCase(Locale.ROOT).startsWith(prefix)) continue;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("Id", city.get("id"));
            result.put("Fullname", city.get("name") + ", " + city.get("region"));
            // the app reads the key with this spelling
            result.put("Longtitude", city.get("longitude"));
            result.put("Latitude", city.get("latitude"));
            found.add(result);
        }
        return Reply.json(Map.of("LookupCitiesResult", found));
    }
}
