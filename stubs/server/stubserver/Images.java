// Stand-in for the app's backend (tests and the start command): every image the app asks for,
// generated at the requested size (width/height query, else 200x120) as one solid colour taken
// from its path, as PNG.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Images {

    private static final int MAX_SIDE = 2400;

    static void routes(Router router) {
        router.get("/images/**", Images::image);
    }

    private static Reply image(Request request, State state) {
        int width = side(request.queryLong("width", 200));
        int height = side(request.queryLong("height", 120));
        float hue = (request.param("**").hashCode() & 0xffff) / 65535f;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Reply.bytes(200, "image/png", out.toByteArray());
    }

    private static int side(long requested) {
        if (requested < 1 || requested > MAX_SIDE) throw new HttpError(400, "bad image size: " + requested);
        return (int) requested;
    }
}
