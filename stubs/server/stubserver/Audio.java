// Stand-in for the app's backend (tests and the start command): the audio briefing of an article
// (its "audio.url", /audio/article/{id}), generated as a WAV tone whose length follows the words
// read: the title, with include_summary=true its summary, with include_text=true its text.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Audio {

    private static final int RATE = 8000;
    /** A tenth of a second of tone per word read. */
    private static final int SAMPLES_PER_WORD = RATE / 10;

    static void routes(Router router) {
        router.get("/audio/article/{id}", Audio::article);
    }

    /** The "audio" object of an article as the app reads it. */
    static Map<String, Object> of(String host, Object articleId) {
        return new LinkedHashMap<>(Map.of("url", host + "/audio/article/" + articleId));
    }

    @SuppressWarnings("unchecked")
    private static Reply article(Request request, State state) {
        String id = request.param("id");
        for (Map<String, Object> article : Feed.articles()) {
            if (!String.valueOf(article.get("id")).equals(id)) continue;
            int words = words((String) article.get("title"));
            if ("true".equals(request.query("include_summary"))) {
                for (Object line : (List<Object>) article.getOrDefault("summary", List.of())) words += words((String) line);
            }
            if ("true".equals(request.query("include_text"))) {
                words += words(((String) article.getOrDefault("text", "")).replaceAll("<[^>]*>", " "));
            }
            return Reply.bytes(200, "audio/wav", wav(words * SAMPLES_PER_WORD, 220 + Math.floorMod(id.hashCode(), 440)));
        }
        throw new HttpError(404, "no article " + id);
    }

    private static int words(String text) {
        return text == null || text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    /** 8-bit mono PCM at 8 kHz: a sine of the given pitch. */
    private static byte[] wav(int samples, int hertz) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        int32(out, 36 + samples);
        out.writeBytes("WAVEfmt ".getBytes());
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, RATE);
        int32(out, RATE);
        int16(out, 1);
        int16(out, 8);
        out.writeBytes("data".getBytes());
        int32(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / RATE)));
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        int16(out, value & 0xffff);
        int16(out, value >>> 16);
    }

    private static void int16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
