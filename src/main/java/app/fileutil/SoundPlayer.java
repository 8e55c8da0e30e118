/*
 * Plays sound from a URL or a local file through one shared MediaPlayer, downloading URLs first
 * into a cache directory. play keeps a CacheEntry per key and marks it loading. It then plays an
 * existing file at once or queues a DownloadTask. The task downloads, renames the file into place
 * and plays it only if the entry is still loading. stopAll ends playback and clears every loading
 * flag, which also cancels the playback of running downloads. Listener callbacks are posted to the
 * main thread, and exceptions they throw are dropped.
 */
package app.fileutil;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundPlayer {
    /**
     * One player serves all sounds, so starting one sound stops the one before.
     */
    private static final MediaPlayer player = new MediaPlayer();
    /**
     * At most three downloads run at once; further ones wait in the queue.
     */
    private static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
    /**
     * Keyed by URL, or by file path for playFromFile, and never emptied. Read and changed only
     * while holding the SoundPlayer class lock.
     */
    private static final Map<String,CacheEntry> entryCache = new HashMap<String,CacheEntry>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * loading is true from play until playback starts or fails, or stopAll runs. While it is true,
     * play for the same key returns without any callback. listener is the one from the latest play
     * for the key.
     */
    public static class CacheEntry{
        public PlaybackListener listener;
        public boolean loading = false;
    }

    public static interface PlaybackListener{
        void onLoading();
        void start();
        void onComplete();
        void stop();
        void onError(Exception e);
    }

    public static class DownloadTask implements Runnable{

        private String url;
        private File savePath;
        private PlaybackListener listener;

        private DownloadTask(String url,File savePath,PlaybackListener listener){
            this.url = url;
            this.savePath = savePath;
            this.listener = listener;
        }

        @Override
        public void run() {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // The download goes to savePath plus "temp" and is renamed only after the whole
                // body is read.
                File tempFile = new File(savePath+"temp");
                if(!tempFile.exists()){
                    tempFile.createNewFile();
                }

                URLConnection conn = new URL(this.url).openConnection();
                conn.connect();
                in = conn.getInputStream();
                out = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                if(savePath.exists())
                    savePath.delete();
                tempFile.renameTo(savePath);

                // Posted before playback, so onComplete marks the end of the download, not of the
                // sound.
                notifyComplete(listener);

                // Playback starts only if the entry is still loading. stopAll clears the flag, so
                // stopping during a download keeps the file but skips playback. The cache and the
                // player are shared with the main thread, so they are used under one lock.
                synchronized (SoundPlayer.class) {
                    CacheEntry entry = entryCache.get(url);
                    if(entry.loading == true){
                        //可以停止播放其他的，播放本语音
                        stopAll();
                        notifyStart(listener);

                        boolean playSuccess = playMediaPlayer(savePath,listener);
                        if(!playSuccess){
                            //播放失败，删除文件
                            savePath.delete();
                            notifyStop(listener);
                        }
                        entryCache.get(url).loading = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag lets a later play for this URL try again. The listener then
                // hears onComplete, stop and onError, in that order.
                synchronized (SoundPlayer.class) {
                    entryCache.get(url).loading = false;
                }
                notifyComplete(listener);
                notifyStop(listener);
                notifyError(listener,e);

            } finally {
                if(in!=null){
                    try{
                        in.close();
                    }catch(Exception ignored){
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private static void download(final String url,final File savePath,PlaybackListener listener){
        downloadExecutor.execute(new DownloadTask(url, savePath, listener));
    }

    /**
     * Cached files live in the SoundCache folder of the app cache, named by
     * CacheFileNames.toFileName for the URL. play reuses a file found there instead of downloading
     * it.
     */
    private static File getCacheFile(Context context,String url){
        File dir = new File(context.getCacheDir() + "/SoundCache");
        if(!dir.exists()){
            dir.mkdirs();
        }
        String fileName = CacheFileNames.toFileName(url);
        return new File(dir,fileName);
    }

    private static void notifyError(final PlaybackListener listener,final Exception error){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(listener!=null)
                        listener.onError(error);
                }catch(Exception ignored){}
            }
        });
    }

    private static void notifyComplete(final PlaybackListener listener){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(listener!=null)
                        listener.onComplete();
                }catch(Exception ignored){}
            }
        });
    }

    private static void notifyLoading(final PlaybackListener listener){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(listener!=null)
                        listener.onLoading();
                }catch(Exception ignored){}
            }
        });
    }

    /**
     * Expects an idle player, which stopAll's reset provides before each call; setDataSource on a
     * player in another state throws, and any failure becomes false. On completion, stop is
     * posted.
     */
    private static boolean playMediaPlayer(File file,final PlaybackListener listener){
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
            player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyStop(listener);
                        }
                    }
            );
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the file path as the cache key and passes no listener; a null or missing file is
     * ignored.
     */
    public static void playFromFile(Context context,File file){
        if(file!=null && file.exists()){
            play(context, file.getPath(), file, null);
        }
    }

    public static void playUrl(Context context, String url, PlaybackListener listener){
        play(context, url, null, listener);
    }

    /**
     * Holds the class lock shared with stopAll and the download threads, and a null or empty url
     * does nothing. For a cached file, the listener hears onLoading, onComplete, stop and start,
     * in that order. The stop comes from stopAll, which also reaches this entry.
     */
    public static synchronized void play(Context context,String url,File savePath,PlaybackListener listener){
        if(url!=null && url.length()>0){
            CacheEntry entry = null;
            if(entryCache.containsKey(url)){
                entry = entryCache.get(url);
            }else{
                entry = new CacheEntry();
                entryCache.put(url, entry);
            }

            if(entry.loading==true){
                return;
            }

            entry.loading = true;
            entry.listener = listener;
            notifyLoading(listener);
            // savePath is null for playUrl; playFromFile passes its own file.
            if(savePath == null)
                savePath = getCacheFile(context,url);
            if(savePath.exists()){
                notifyComplete(listener);
                //可以停止播放其他的，播放本语音
                stopAll();
                notifyStart(listener);
                // A cached file that doesn't play is dropped, so the next play downloads it again.
                if(!playMediaPlayer(savePath, listener)){
                    savePath.delete();
                    notifyStop(listener);
                }
                entryCache.get(url).loading = false;
            }else{
                download(url, savePath, listener);
            }
        }
    }

    private static void notifyStart(final PlaybackListener listener){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(listener!=null)
                        listener.start();
                }catch(Exception ignored){}
            }
        });
    }

    /**
     * Posts stop to the latest listener of every entry, playing or not. It then stops the player
     * if it is playing and resets it to the idle state that playMediaPlayer needs.
     */
    public static synchronized void stopAll(){
        Iterator<Map.Entry<String,CacheEntry>> iterator = entryCache.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,CacheEntry> entry = iterator.next();
            CacheEntry value = entry.getValue();
            notifyStop(value.listener);
            value.loading = false;
        }
        if(player!=null){
            if(player.isPlaying()){
                player.stop();
            }
            player.reset();
        }
    }

    private static void notifyStop(final PlaybackListener listener){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(listener!=null)
                        listener.stop();
                }catch(Exception ignored){}
            }
        });
    }
}
