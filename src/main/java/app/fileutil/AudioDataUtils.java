package app.fileutil;

/** Conversions of raw 16-bit PCM audio data. */
public class AudioDataUtils {
    /** Little-endian 16-bit samples of the bytes (a trailing odd byte is dropped). */
    public static short[] toShortArray(byte[] data) {
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked so it adds no sign bits. The high byte keeps its sign, giving
            // -32768 to 32767.
            samples[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
        }
        return samples;
    }
}
