package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Placeholder pictures: a solid colour image for any path ending in .png, .jpg/.jpeg or .gif.
 * A name ending in _WIDTHxHEIGHT (e.g. /img/goods/tb1_800x800.png) sets the size, else 300x300.
 * The colour comes from the path, so one URL always gives the same picture.
 */
public final class Images {
    private static final Pattern NAME = Pattern.compile("(?:_(\\d{1,4})x(\\d{1,4}))?\\.(png|jpe?g|gif)$");
    private static final int MAX_SIDE = 2000;
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    /** The image for a path, or a 404 when the path names no image type. */
    public static Response serve(Request req) {
        String path = req.path.toLowerCase();
        Matcher m = NAME.matcher(path);
        if (!m.find()) {
            return Response.notFound(req.path);
        }
        String type = m.group(3).startsWith("jp") ? "jpeg" : m.group(3);
        int w = m.group(1) == null ? 300 : clamp(Integer.parseInt(m.group(1)));
        int h = m.group(2) == null ? 300 : clamp(Integer.parseInt(m.group(2)));
        byte[] bytes = CACHE.computeIfAbsent(path, p -> draw(w, h, colourOf(p), type));
        return new Response(200, "image/" + type, bytes);
    }

    private static int clamp(int side) {
        return Math.max(1, Math.min(MAX_SIDE, side));
    }

    /** A soft, fairly light colour picked by the hash of the path. */
    private static Color colourOf(String path) {
        float hue = (path.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.35f, 0.92f);
    }

    private static byte[] draw(int w, int h, Color c, String type) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, c.getRGB());
        for (int y = 0; y < h; y++) {
            img.setRGB(0, y, w, 1, row, 0, w);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, type, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
