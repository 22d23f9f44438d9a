// Stand-in for the app's backend (tests and the start command): theme recommendations for the
// intro and the explore screen, scored from the articles in data/articles.json against the tags
// the request names.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Recommendations {

    /** A recommended theme's tracking code: the app sends it back for the themes it shows, picks or likes. */
    private static final String CODE_PREFIX = "rec-";

    static void routes(Router router) {
        router.post("/v4/recommendations/tags/{count}", Recommendations::tags);
    }

    /**
     * Body {PrimaryTag, DisplayedTags[], SelectedTags[], LikedTags[], QueryType}. A theme scores
     * one point for each article it shares with a selected or liked tag, three with the primary
     * one; ties go to the theme with more articles. Themes already displayed, selected, liked or
     * primary are left out, and so are categories (top stories, local news).
     */
    @SuppressWarnings("unchecked")
    private static Reply tags(Request request, State state) {
        state.requireValidUser(request.header("N360-USER"));
        int count;
        try {
            count = Integer.parseInt(request.param("count"));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "not a number: " + request.param("count"));
        }
        Map<String, Object> body = request.jsonObject();
        Object primary = body.get("PrimaryTag");
        Set<Long> displayed = ids(body.get("DisplayedTags"));
        Set<Long> interests = ids(body.get("SelectedTags"));
        interests.addAll(ids(body.get("LikedTags")));
        Set<Long> left = new HashSet<>(displayed);
        left.addAll(interests);
        if (primary instanceof Number) left.add(((Number) primary).longValue());

        List<Map<String, Object>> candidates = new ArrayList<>();
        Map<Object, long[]> scores = new LinkedHashMap<>();
        for (Object item : (List<Object>) Profiles.catalog().get("themes")) {
            Map<String, Object> theme = (Map<String, Object>) item;
            long id = ((Number) theme.get("id")).longValue();
            String type = (String) theme.get("type");
            if (left.contains(id) || type.equals("category") || type.equals("geo")) continue;
            long score = 0;
            long articles = 0;
            for (Map<String, Object> article : Feed.articles()) {
                Set<Long> tags = articleTags(article);
                if (!tags.contains(id)) continue;
                articles++;
                for (Long tag : tags) {
                    if (interests.contains(tag)) score++;
                    if (primary instanceof Number && tag == ((Number) primary).longValue()) score += 3;
                }
            }
            candidates.add(theme);
            scores.put(theme.get("id"), new long[] {score, articles});
        }
        candidates.sort((a, b) -> {
            long[] x = scores.get(a.get("id"));
            long[] y = scores.get(b.get("id"));
            return x[0] != y[0] ? Long.compare(y[0], x[0]) : Long.compare(y[1], x[1]);
        });
        List<Object> tags = new ArrayList<>();
        for (Map<String, Object> theme : candidates.subList(0, Math.min(count, candidates.size()))) {
            tags.add(tracked(theme));
        }
        return Reply.json(Map.of("tags", tags));
    }

    /** A copy of the theme with its tracking code, as recommended themes go to the app. */
    static Map<String, Object> tracked(Map<String, Object> theme) {
        Map<String, Object> tag = new LinkedHashMap<>(theme);
        tag.put("tracking_code", CODE_PREFIX + theme.get("id"));
        return tag;
    }

    /** The theme ids of tracking codes this server gave out; other codes name nothing here. */
    private static Set<Long> ids(Object codes) {
        Set<Long> ids = new HashSet<>();
        if (!(codes instanceof List)) return ids;
        for (Object code : (List<?>) codes) {
            if (code instanceof String && ((String) code).startsWith(CODE_PREFIX)) {
                try {
                    ids.add(Long.parseLong(((String) code).substring(CODE_PREFIX.length())));
                } catch (NumberFormatException e) {
                    // not one of ours
                }
            }
        }
        return ids;
    }

    /** The source and the tags of an article. */
    @SuppressWarnings("unchecked")
    private static Set<Long> articleTags(Map<String, Object> article) {
        Set<Long> ids = new HashSet<>();
        ids.add(((Number) ((Map<String, Object>) article.get("source")).get("id")).longValue());
        for (Object tag : (List<Object>) article.get("tags")) {
            ids.add(((Number) ((Map<String, Object>) tag).get("id")).longValue());
        }
        return ids;
    }
}
