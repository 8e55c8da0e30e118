/*
 * Loads the emoji catalogue from a bundled JSON resource once, at class initialisation, and
 * answers lookups by unicode text, alias and tag. The static block parses the list with
 * EmojiParser, fills a tag index and an alias index, and builds an EmojiTrie for matching raw
 * characters. A read failure surfaces as a RuntimeException, which makes class initialisation
 * fail.
 */
package emoji;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmojiManager {

    private EmojiManager() {
    }

    private static final String emojiResourcePath = "/emojis.json";

    private static final List<Emoji> emojis;
    private static final EmojiTrie trie;
    private static final Map<String, Emoji> byAlias = new HashMap<>();
    private static final Map<String, Set<Emoji>> byTag = new HashMap<>();

    static {
        try {
            InputStream inputStream = EmojiParser.class.getResourceAsStream(emojiResourcePath);

            emojis = EmojiParser.parseEmojis(inputStream);

            for (Emoji emoji : emojis) {
                for (String tag : emoji.getTags()) {
                    if (byTag.get(tag) == null) {
                        byTag.put(tag, new HashSet<Emoji>());
                    }
                    byTag.get(tag).add(emoji);
                }

                for (String alias : emoji.getAliases()) {
                    // When two emojis share an alias, the later one replaces the earlier one in
                    // this map.
                    byAlias.put(alias, emoji);
                }
            }

            trie = new EmojiTrie(emojis);

            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Collection<Emoji> getAllEmojis() {
        // Returns the internal list itself, the same one the indexes were built from.
        return emojis;
    }

    public static Collection<String> getAllTags() {
        return byTag.keySet();
    }

    public static Emoji getEmojiByUnicode(final String unicode) {
        if (unicode == null) {
            return null;
        }
        return trie.getEmoji(unicode);
    }

    public static Emoji getEmojiByAlias(final String alias) {
        if (alias == null) {
            return null;
        }
        // Accepts the bare or colon-wrapped form: ":smile:" and "smile" both look up "smile".
        return byAlias.get(stripColons(alias));
    }

    public static Set<Emoji> getEmojisByTag(final String tag) {
        if (tag == null) {
            return null;
        }
        // Returns null for a tag that no emoji carries.
        return byTag.get(tag);
    }

    public static EmojiTrie.TrieMatch findMatch(char[] chars){
        return trie.match(chars);
    }

    public static boolean isSingleEmoji(String input){
        if(null==input){
            return false;
        }
        EmojiScanner.EmojiMatch match = EmojiScanner.matchAt(input.toCharArray(),0);

        // True only when the match found at index 0 spans the whole string, so any text before or
        // after the emoji gives false.
        return (null != match) && (0 == match.getStart()) && (match.getEnd() == input.length());
    }

    public static boolean hasNoEmoji(String input){
        // Null input yields false rather than true.
        return (null != input) && (EmojiScanner.scan(input).isEmpty());
    }

    private static String stripColons(String string) {
        if (string.startsWith(":")) {
            string = string.substring(1, string.length());
        }

        if (string.endsWith(":")) {
            string = string.substring(0, string.length() - 1);
        }

        return string;
    }
}
