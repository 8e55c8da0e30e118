package standin;

import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for speech recognition, which can't be had here: it does not understand speech.
 * It "hears" whatever text the recording's samples spell as UTF-8 (a test feeds the microphone
 * such samples): a WAV header is skipped, silence (zero bytes) splits the recording into
 * fragments, and bytes that are no valid text are dropped. A silent recording hears nothing.
 */
public final class Recognizer {
    private Recognizer() {}

    /** The fragments heard in a recording (WAV or raw PCM), in order; empty for silence or null. */
    public static List<String> recognize(byte[] recording) {
        List<String> heard = new ArrayList<>();
        if (recording == null) return heard;
        boolean wav = recording.length >= 44 && new String(recording, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF");
        int start = wav ? 44 : 0;
        for (int i = start; i <= recording.length; i++) {
            if (i < recording.length && recording[i] != 0) continue;
            if (i > start) {
                String text = decode(recording, start, i - start).replaceAll("[\\p{Cntrl}\\uFFFD]", "").trim();
                if (!text.isEmpty()) heard.add(text);
            }
            start = i + 1;
        }
        return heard;
    }

    private static String decode(byte[] bytes, int offset, int length) {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.IGNORE)
                .onUnmappableCharacter(CodingErrorAction.IGNORE);
        try {
            return decoder.decode(ByteBuffer.wrap(bytes, offset, length)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return "";
        }
    }
}
