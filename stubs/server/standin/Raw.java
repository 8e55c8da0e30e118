package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

/** A reply sent as is instead of the JSON envelope (files, images). */
public record Raw(byte[] bytes, String contentType) {
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
            Map.entry("gif", "image/gif"), Map.entry("webp", "image/webp"), Map.entry("bmp", "image/bmp"),
            Map.entry("mp3", "audio/mpeg"), Map.entry("m4a", "audio/mp4"), Map.entry("aac", "audio/aac"),
            Map.entry("wav", "audio/wav"), Map.entry("amr", "audio/amr"), Map.entry("mp4", "video/mp4"),
            Map.entry("txt", "text/plain; charset=utf-8"), Map.entry("html", "text/html; charset=utf-8"),
            Map.entry("json", "application/json; charset=utf-8"), Map.entry("pdf", "application/pdf"));

    /** The file's bytes with a content type from its extension. */
    public static Raw of(File f) {
        try {
            return new Raw(Files.readAllBytes(f.toPath()), contentType(f.getName()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String contentType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }
}
