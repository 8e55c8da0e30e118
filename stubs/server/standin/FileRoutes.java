package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Pictures: /app/loadPicture serves an upload by name, else a placeholder (uploads themselves are served at /uploads/). */
final class FileRoutes {
    private static byte[] placeholder;

    private FileRoutes() {}

    static void register(StandInServer s) {
        // AppUrls.toImageUrl(name) → /app/loadPicture?childDirId=1&picName=<name>
        s.route("/app/loadPicture", r -> {
            String name = r.str("picName");
            File f = name == null ? null : s.upload(name.substring(name.lastIndexOf('/') + 1));
            return f != null ? Raw.of(f) : new Raw(placeholderPng(), "image/png");
        });
    }

    /** A 64×64 solid pink square. */
    static synchronized byte[] placeholderPng() {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, 0xF4C2C2);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            placeholder = out.toByteArray();
        }
        return placeholder;
    }
}
