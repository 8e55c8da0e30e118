/*
 * Converts a JSON array of emoji records into Emoji objects for EmojiManager. parseEmojis reads
 * the whole stream as UTF-8 text, builds a JSONArray and passes each object to parseEmoji,
 * dropping records without an emoji field. JSON errors are rethrown unchecked through sneakyThrow,
 * so the public methods declare only IOException.
 */
package emoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiParser {

    private EmojiParser(){
    }

    public static Emoji parseEmoji(JSONObject object) throws UnsupportedEncodingException {
        try {
            if (!object.has("emoji")) {
                return null;
            }
            // The emoji text is handed to Emoji as its UTF-8 bytes.
            byte[] unicode = object.getString("emoji").getBytes("UTF-8");
            String description = null;
            if (object.has("description")) {
                description = object.getString("description");
            }
            boolean supportsFitzpatrick = false;
            if (object.has("supports_fitzpatrick")) {
                supportsFitzpatrick = object.getBoolean("supports_fitzpatrick");
            }
            // When absent, description stays null and supports_fitzpatrick stays false. Aliases
            // and tags are required, and a missing array raises JSONException.
            List<String> aliases = readStringList(object.getJSONArray("aliases"));
            List<String> tags = readStringList(object.getJSONArray("tags"));

            return new Emoji(description, supportsFitzpatrick, aliases, tags, unicode);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        // Line breaks are dropped while joining. JSON allows none inside string values, so the
        // parsed content is unchanged.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        // Closing the reader also closes the stream passed in.
        r.close();
        return sb.toString();
    }

    private static List<String> readStringList(JSONArray array) {
        try {
            List<String> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static List<Emoji> parseEmojis(final InputStream inputStream)
            throws IOException {
        try {
            JSONArray array = new JSONArray(readStream(inputStream));

            List<Emoji> list = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                Emoji emoji = parseEmoji(array.getJSONObject(i));
                if (emoji != null) {
                    list.add(emoji);
                }
            }

            return list;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, and callers leave T inferred as an unchecked type, so the original
        // exception propagates unchanged. The RuntimeException return type only lets callers write
        // throw sneakyThrow(e), so the compiler sees that branch end.
        throw (T) thrown;
    }
}
