/*
 * Records 16-bit mono PCM from the microphone at 22050 Hz into a file, plays such a file back, and
 * can rewrite it in place as a WAV file. Recording and playback each run on a new thread that
 * keeps the AudioRecord or AudioTrack it started with. That thread moves one buffer at a time
 * while the device stays recording or playing, then releases the device. The stop methods only
 * change that state, which ends the loop. Volume, timeout and end events are posted to the main
 * thread for the listener given to setRecordListener.
 */
package app.fileutil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmRecorder {
    /**
     * Limit used by recordToDefaultFile, in milliseconds; 60_000 is one minute. A value of zero or
     * below turns the timeout off in recordAudio.
     */
    public static final long DEFAULT_TIMEOUT_MS = 60_000L;

    private static PcmRecorder sInstance;

    private int sampleRate = 22050;
    private int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int playChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Field initializers run in order, so these sizes use the rate, channel and format values set
     * above. Changing one of those later does not resize the buffers.
     */
    private int recordBufferSize = AudioRecord.getMinBufferSize(sampleRate,
            recordChannelConfig, audioFormat);

    private int playBufferSize = AudioTrack.getMinBufferSize(sampleRate,
            playChannelConfig, audioFormat);
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int playMode = AudioTrack.MODE_STREAM;

    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    private Activity activity;
    private RecordListener listener;
    /**
     * Listener callbacks go through this handler, so they run on the main thread and never on the
     * recording thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Called on the main thread: onVolume once per buffer read, onRecordFinished when the timeout
     * stops a recording, and stop when the recording thread ends.
     */
    public interface RecordListener{
        void onVolume(float volume);
        void onRecordFinished();
        void stop();
    }

    public PcmRecorder(Activity activity){
        this.activity = activity;
    }

    // Writes the 44-byte RIFF/WAVE header for 16-bit PCM data
    private void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        // Lengths and rates are stored low byte first. For example, 44100 bytes of audio give a
        // totalDataLen of 44136, whose first byte is 44136 & 255 = 104. The fixed fields are the
        // standard PCM values: a 16-byte fmt chunk, format 1, block align 2 and 16 bits, which fit
        // mono 16-bit data.
        byte[] header = new byte[]{'R', 'I', 'F', 'F', (byte)(totalDataLen & 255L), (byte)(totalDataLen >> 8 & 255L), (byte)(totalDataLen >> 16 & 255L), (byte)(totalDataLen >> 24 & 255L), 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte)channels, 0, (byte)(longSampleRate & 255L), (byte)(longSampleRate >> 8 & 255L), (byte)(longSampleRate >> 16 & 255L), (byte)(longSampleRate >> 24 & 255L), (byte)(byteRate & 255L), (byte)(byteRate >> 8 & 255L), (byte)(byteRate >> 16 & 255L), (byte)(byteRate >> 24 & 255L), 2, 0, 16, 0, 'd', 'a', 't', 'a', (byte)(totalAudioLen & 255L), (byte)(totalAudioLen >> 8 & 255L), (byte)(totalAudioLen >> 16 & 255L), (byte)(255L & totalAudioLen >> 24)};
        out.write(header, 0, 44);
    }

    public static File getDefaultSaveFile(Context context){
        File dir = new File(context.getCacheDir() + "/RecordDefaultPath");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return new File(dir,"/default.pcm");
    }

    /**
     * Later calls return the first instance and ignore the activity passed in.
     */
    public static PcmRecorder getInstance(Activity activity)
    {
        if(sInstance==null)
            sInstance = new PcmRecorder(activity);
        return sInstance;
    }

    private void recordAudio(File savePath,long timeOutMills) throws Exception {
        // This recording's own recorder: a new recording may replace the field before this
        // thread has finished with it.
        AudioRecord record = audioRecord;
        long startTime = System.currentTimeMillis();
        // Audio goes to savePath plus "temp" and replaces savePath only after the loop, so an
        // earlier recording there stays readable until then.
        File tempFile = new File(savePath+"temp");
        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
        BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        int bufferSize;
        byte[] buffer = new byte[bufferSize = this.recordBufferSize];
        try {
            while(record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                int read = record.read(buffer, 0, bufferSize);
                if (-1 < read) {
                    dataOutputStream.write(buffer, 0, read);
                    notifyVolume(buffer, read);
                    // The check runs after each buffer, so a recording can run up to one buffer
                    // past the limit. stopRecording ends the loop at its next state check, and
                    // onRecordFinished is posted before the thread posts stop.
                    if(timeOutMills>0 && System.currentTimeMillis()-startTime>=timeOutMills){
                        stopRecording();
                        notifyListenerFinished();
                    }
                } else {
                    break;
                }
            }
        } finally {
            // Also when a write fails (a full disk), so the microphone is let go. Release happens
            // here, after the last read, rather than in stopRecording, and before the closes,
            // whose flush may fail again on a full disk.
            record.release();
            if (audioRecord == record) audioRecord = null;
            dataOutputStream.close();
            outputStream.close();
            fileOutputStream.close();
        }

        // Reached only if every write and close succeeded; an exception leaves the temp file
        // behind, and the thread still posts stop.
        if(savePath.exists())
            savePath.delete();
        tempFile.renameTo(savePath);
    }

    private void requestRecordPermission(Activity activity){
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    /**
     * Runs on the playback thread and writes the file to the track until end of file or until
     * stopPlayback takes the track out of the playing state.
     */
    private void playPcmFile(File file) throws Exception {
        // This playback's own track: a new play may replace the field before this thread ends.
        AudioTrack track = audioTrack;
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            try {
                track.play();
                int bufferSize;
                byte[] buffer = new byte[bufferSize = this.playBufferSize];
                while(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    int read = dis.read(buffer, 0, bufferSize);
                    if (-1 < read)
                        track.write(buffer,0,read);
                    else
                        break;
                }
            } finally {
                dis.close();
                bis.close();
                fis.close();
            }
        } finally {
            // Also when the file is missing or a read fails.
            track.release();
            if (audioTrack == track) audioTrack = null;
        }
    }

    private boolean hasRecordPermission(){
        return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns ten times log10 of the mean squared sample. Samples all equal to 100 give a mean of
     * 10000, which is 40 dB. Each square fits in an int, at most 32768 squared. A silent chunk
     * gives negative infinity, and fewer than two bytes give NaN.
     */
    private double calculateVolume( short[] buffer, int bytesRead) {
        // Only the samples of the bytes read, two bytes each, are this chunk's.
        int samples = bytesRead / 2;
        long v = 0;
        for (int i = 0; i < samples; i++) {
            v = v + buffer[i] * buffer[i];
        }
        double result = (double) v / samples;
        result = 10 * Math.log10(result);
        return result;
    }

    /**
     * The file keeps its name, for example default.pcm, but now holds a WAV header followed by the
     * same samples.
     */
    public void saveAsWav(File savePath){
        File tempFile = new File(savePath+"temp");
        // A failed conversion keeps the recording as it is.
        if(!this.pcmToWav(savePath, tempFile))
            return;
        if(savePath.exists())
            savePath.delete();
        tempFile.renameTo(savePath);
    }

    /**
     * byteRate is bits times rate times channels over 8: 16 * 22050 * 1 / 8 = 44100 bytes per
     * second. The data length is the input size taken before copying. On failure the output may
     * hold a partial copy.
     */
    public boolean pcmToWav(File inFileName, File outFileName) {
        long totalAudioLen;
        long totalDataLen;
        int channels = 1;
        int sampleRate = this.sampleRate;
        long byteRate = 16 * sampleRate * channels/8;
        byte[] data = new byte[AudioTrack.getMinBufferSize(sampleRate,
                playChannelConfig, audioFormat)];//pcm文件缓冲区大小
        // Both streams are closed, also when a write fails; false tells the caller it failed.
        try (FileInputStream in = new FileInputStream(inFileName);
             FileOutputStream out = new FileOutputStream(outFileName)) {
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            writeWavHeader(out, totalAudioLen, totalDataLen, sampleRate,
                    channels, byteRate);
            int len;
            while ((len = in.read(data)) > -1) {
                out.write(data, 0, len);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setRecordListener(RecordListener listener){
        this.listener = listener;
    }

    /**
     * Does nothing while the current track is playing. Otherwise it creates a new stream-mode
     * track and hands it to a new playback thread, which releases it.
     */
    public void play(final File saveFile){
        if(audioTrack!=null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            return;
        }

        audioTrack = new AudioTrack(streamType, sampleRate, playChannelConfig,
                audioFormat, playBufferSize, playMode);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playPcmFile(saveFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the file at once, before any audio is written. If permission had to be requested,
     * nothing is recorded into it.
     */
    public File recordToDefaultFile(){
        File file = getDefaultSaveFile(activity);
        recordToFileWithTimeout(file,DEFAULT_TIMEOUT_MS);
        return file;
    }

    public File recordToDefaultFileWithTimeout(long timeout){
        File file = getDefaultSaveFile(activity);
        recordToFileWithTimeout(file,timeout);
        return file;
    }

    /**
     * A timeout of -1 records until stopRecording is called.
     */
    public void recordToFile(final File savePath){
        recordToFileWithTimeout(savePath,-1);
    }

    /**
     * Does nothing while a recording runs. Without RECORD_AUDIO it only asks for the permission,
     * with request code 1, so the caller must start again once it is granted. Otherwise recording
     * starts here, before the worker thread begins reading.
     */
    public void recordToFileWithTimeout(final File savePath, final long timeOutMills){
        if(audioRecord!=null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
            return;
        }

        if(!hasRecordPermission()){
            requestRecordPermission(activity);
        }else{
            audioRecord = new AudioRecord(audioSource,sampleRate,recordChannelConfig,audioFormat,recordBufferSize);
            audioRecord.startRecording();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recordAudio(savePath,timeOutMills);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted whether recordAudio returned or threw, so each started recording ends
                    // with one stop.
                    notifyListenerStop();
                }
            }).start();
        }

    }

    private void notifyVolume(byte[] data,int read){
        if(listener == null)
            return;
        // The volume is computed on the recording thread; only the number crosses to the main
        // thread.
        final float volume = (float) calculateVolume(AudioDataUtils.toShortArray(data), read);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener may have been cleared since the volume was read.
                if(listener!=null)
                    listener.onVolume(volume);
            }
        });
    }

    private void notifyListenerFinished(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener!=null)
                    listener.onRecordFinished();
            }
        });
    }

    private void notifyListenerStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener!=null)
                    listener.stop();
            }
        });
    }

    /**
     * Only stops the track; the playback loop then exits and releases it.
     */
    public void stopPlayback(){
        // Read once: the playback thread clears the field when it ends.
        AudioTrack track = audioTrack;
        if(track!=null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            track.stop();
        }
    }

    /**
     * Only stops the device; recordAudio then finishes the file and releases the recorder.
     */
    public void stopRecording(){
        // Read once: the recording thread clears the field when it ends.
        AudioRecord record = audioRecord;
        if(record!=null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
            record.stop();
        }
    }
}
