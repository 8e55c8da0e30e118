package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Pictures: /app/loadPicture serves an upload by name, else a placeholder (uploads themselves are served at /uploads/). */
final class FileRoutes {
    private static byte[] placeholder, silence;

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

    /** One second of silence: 8 kHz, mono, 16-bit PCM in a WAV file. */
    static synchronized byte[] silentWav() {
        if (silence == null) {
            int rate = 8000, bytes = rate * 2;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVE".getBytes()).put("fmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(header.array());
            out.writeBytes(new byte[bytes]);
            silence = out.toByteArray();
        }
        return silence;
    }
}
