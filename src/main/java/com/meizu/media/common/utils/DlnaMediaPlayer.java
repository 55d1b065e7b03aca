/*
 * Makes a MediaPlayer that either behaves as the platform player or, once a renderer id is set,
 * drives a remote UPnP/DLNA renderer through the AVTransport and RenderingControl actions of the
 * DlnaService binder. Each overridden playback call checks the static mDeviceId: null sends the
 * call to super, otherwise it becomes a service call made by callService. In remote mode,
 * setDataSource resolves the path to a URL for the renderer, builds DIDL-Lite metadata and sends
 * SetAVTransportURI, whose result fires the prepared listener. Status requests report to
 * infoCallback, and callService and postError deliver failures through the main-looper handler.
 * Because mDeviceId and preparedListener are static, all instances share one mode and one prepared
 * listener.
 */
package com.meizu.media.common.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.media.common.service.DlnaService;
import com.meizu.media.common.service.IDlnaCallback;
import com.meizu.media.common.service.IDlnaService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaMediaPlayer extends MediaPlayer {
    private int playerType = 0;
    /**
     * Mime lookup tables used by setDataSourceInternal and buildDidlMetadata: the first is keyed
     * by the first five characters of a mime type, such as "audio", the other two by a lower-case
     * file extension.
     */
    private static Map<String, String> upnpClassByMimeType = new DlnaMediaPlayer$7();
    private static Map<String, String> audioMimeTypes = new DlnaMediaPlayer$8();
    private static Map<String, String> videoMimeTypes = new DlnaMediaPlayer$9();
    /**
     * Transport state as the flag value from parseTransportState: 1 no media, 2 stopped, 4
     * transitioning, 8 playing, 16 paused; prepare and prepareAsync set it back to 1.
     */
    int dlnaState = 1;
    int position = 0;
    int positionOffset = 0;
    /**
     * Renderer volume on a 0 to 100 scale once setRemoteVolume stores one; until it is updated,
     * getVolume returns -0.3.
     */
    int remoteVolume = -30;
    int duration = 0;
    int pendingCalls = 0;
    private boolean stopRequested = false;
    String currentUri = null;
    String lastUri = null;
    long playPosition = -1L;
    /**
     * Static, so selecting a renderer on one instance switches every instance to remote mode; null
     * means local playback.
     */
    protected static String mDeviceId = null;
    MediaPlayer.OnCompletionListener completionListener = null;
    /**
     * Static like mDeviceId: the latest listener set on any instance is the one the
     * SetAVTransportURI result fires.
     */
    static MediaPlayer.OnPreparedListener preparedListener = null;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
    private MediaPlayer.OnErrorListener errorListener = null;
    MediaPlayer.OnInfoListener infoListener = null;
    private boolean playingFlag = false;
    /**
     * Gates stop() and the stop sent by setPlayer; setPlayer and dlnaPlay set it to true.
     */
    boolean ready = true;
    private boolean suppressPlaying = false;
    /**
     * Seek target in milliseconds, held while the renderer is not playing; -1 means none, and
     * getCurrentPosition reports it in place of position while it is set.
     */
    long pendingSeekPosition = -1L;
    private IDlnaCallback infoCallback = new DlnaMediaPlayer$4(this);
    /**
     * Bound to the main looper, so runnables posted by callService and postError run on the main
     * thread; message 3485 is the state poll queued by scheduleStatePolling.
     */
    final Handler handler = new DlnaMediaPlayer$5(this, Looper.getMainLooper());
    private IDlnaCallback controlCallback = new DlnaMediaPlayer$6(this);
    public static final String URL_KEY = "url";
    public static final String DIDL_KEY = "didl";
    public static final String TITLE_KEY = "title";
    public static final String MIMETYPE_KEY = "mimetype";
    public static final String DURATION_KEY = "duration";
    public static final String ARTIST_KEY = "artist";
    public static final String ALBUM_KEY = "album";
    public static final int DLNA_ERROR_LOSTFOCUS = -9999;
    public static final int DLNA_ERROR_REMOTE_PAUSE_ITSELF = -9998;

    public DlnaMediaPlayer() {
    }

    public int getCurrentPosition() {
        // In remote mode a queued seek target wins over the last known position, so a caller reads
        // back its own seek at once.
        return mDeviceId == null?super.getCurrentPosition():(this.pendingSeekPosition >= 0L?(int)this.pendingSeekPosition:this.position);
    }

    public int getDuration() {
        return mDeviceId == null?super.getDuration():this.duration;
    }

    public void prepare() throws IOException {
        if(mDeviceId == null) {
            super.prepare();
        } else {
            // Remote mode sends nothing here; prepare only clears position, duration and seek
            // bookkeeping and returns to state 1. The prepared listener fires from the
            // SetAVTransportURI result in setDataSourceWithInfo, so in remote mode setDataSource
            // is the call that loads the media.
            this.duration = this.position = this.positionOffset = 0;
            this.pendingSeekPosition = this.playPosition = -1L;
            this.dlnaState = 1;
        }

    }

    public void prepareAsync() {
        if(mDeviceId == null) {
            super.prepareAsync();
        } else {
            // Same reset as prepare; no prepared callback is raised from here in remote mode.
            this.duration = this.position = this.positionOffset = 0;
            this.pendingSeekPosition = this.playPosition = -1L;
            this.dlnaState = 1;
        }

    }

    public void setDataSource(String path) throws IOException {
        if(mDeviceId == null) {
            super.setDataSource(path);
        } else {
            this.setDataSourceWithInfo(path, (Map<String, String>)null);
        }

    }

    public boolean isPlaying() {
        return mDeviceId == null?super.isPlaying():this.isRemotePlaying();
    }

    public void pause() {
        if(mDeviceId == null) {
            super.pause();
        } else if(this.isPlaying()) {
            this.dlnaPause();
        }

    }

    public void reset() {
        if(mDeviceId == null) {
            super.reset();
        } else {
            // Unlike stop(), reset sends Stop whatever ready is and leaves stopRequested and the
            // position fields untouched.
            this.dlnaStop();
        }

    }

    public void setVolume(float left, float right) {
        if(mDeviceId == null) {
            super.setVolume(left, right);
        } else {
            // The two channels are averaged into one renderer volume, e.g. left 0.4 and right 0.6
            // give 0.5, which setRemoteVolume turns into 50.
            this.setRemoteVolume((left + right) / 2.0F);
        }

    }

    public void start() {
        if(mDeviceId == null) {
            super.start();
        } else {
            this.dlnaPlay(this.controlCallback);
        }

    }

    public void stop() {
        if(mDeviceId == null) {
            super.stop();
        } else if(this.isReady()) {
            this.stopRequested = true;
            this.dlnaStop();
        }

    }

    public void seekTo(int msec) {
        if(mDeviceId == null) {
            super.seekTo(msec);
        } else {
            this.seekToPosition((long)msec);
        }

    }

    /**
     * Each listener setter stores the listener for remote mode and passes it to the platform
     * player only in local mode, so a listener set during remote mode is not registered with
     * super.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
        if(mDeviceId == null) {
            super.setOnCompletionListener(listener);
        }

    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
        if(mDeviceId == null) {
            super.setOnPreparedListener(listener);
        }

    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
        if(mDeviceId == null) {
            super.setOnSeekCompleteListener(listener);
        }

    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
        if(mDeviceId == null) {
            super.setOnErrorListener(listener);
        }

    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
        if(mDeviceId == null) {
            super.setOnInfoListener(listener);
        }

    }

    public void setPlayerObjectType(int objectType) {
        this.playerType = objectType;
    }

    /**
     * Scales the stored 0 to 100 value to 0 to 1, e.g. 50 gives 0.5.
     */
    public float getVolume() {
        return (float)this.remoteVolume / 100.0F;
    }

    public void setDataSourceWithInfo(String path, Map<String, String> info) throws IOException {
        if(mDeviceId == null) {
            super.setDataSource(path);
        } else {
            // Runs when the renderer answers SetAVTransportURI: success with a listener set fires
            // onPrepared; any other case goes to onUpnpError, which ignores a result of 0.
            this.setDataSourceInternal(path, new IDlnaCallback.Stub() {
                public void onResult(int result, String msg, Map extras) {
                    if(result == 0 && DlnaMediaPlayer.preparedListener != null) {
                        DlnaMediaPlayer.preparedListener.onPrepared(DlnaMediaPlayer.this);
                    } else {
                        DlnaMediaPlayer.this.onUpnpError(result);
                    }

                }
            }, info);
        }

    }

    public void setPlayer(String deviceId) {
        // Acts only when the id really changes, counting null as a value: the same id, or null to
        // null, returns at once.
        if((mDeviceId == null || !mDeviceId.equals(deviceId)) && (mDeviceId != null || deviceId != null)) {
            // Leaving remote mode stops the renderer first, but only if ready.
            if(mDeviceId != null && deviceId == null && this.isReady()) {
                this.dlnaStop();
            }

            this.ready = true;
            mDeviceId = deviceId;
            this.currentUri = null;
            this.lastUri = null;
            // Local mode stops polling and drops the static prepared listener; remote mode asks
            // the new renderer for its volume and transport state right away.
            if(mDeviceId == null) {
                this.cancelStatePolling();
                preparedListener = null;
            } else {
                this.requestVolume();
                this.requestTransportInfo();
            }

        }
    }

    /**
     * Returns true only when the service accepted the call with code 0; the action's result
     * arrives later through callback.
     */
    private final boolean callService(String serviceName, String cmd, String[] args, IDlnaCallback callback) {
        IDlnaService service = DlnaService.getService();
        if(service == null) {
            Log.e("DlnaMediaPlayer", "service not ready !");
            return false;
        } else {
            final int rc;

            try {
                rc = service.call(mDeviceId, serviceName, cmd, args, callback);
            } catch (Exception e) {
                Log.e("DlnaMediaPlayer", "dlna service call FAILED !");
                this.postError(MediaPlayer.MEDIA_ERROR_SERVER_DIED);
                return false;
            }

            // A non-zero return or a thrown exception is reported through the handler, so the error
            // listener runs on the main looper. A missing service only logs and returns false.
            if(rc != 0) {
                Runnable errorReport = new Runnable() {
                    public void run() {
                        DlnaMediaPlayer.this.onUpnpError(rc);
                    }
                };
                this.handler.post(errorReport);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Posted to the main looper and checked again when it runs, so an error raised after switching
     * back to local mode is dropped.
     */
    private void postError(final int what) {
        this.handler.post(new Runnable() {
            public void run() {
                if(DlnaMediaPlayer.this.errorListener != null && mDeviceId != null) {
                    DlnaMediaPlayer.this.errorListener.onError(DlnaMediaPlayer.this, what, 0);
                }
            }
        });
    }

    /**
     * Returns null for null, empty or "<unknown>" values, so callers omit the element. The
     * ampersand is replaced first so the entities added after it are not escaped again: "A&B <x>"
     * becomes "A&amp;B &lt;x&gt;".
     */
    private String escapeXml(String s) {
        return s != null && s.length() > 0 && !"<unknown>".equals(s)?s.replaceAll("\\&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;"):null;
    }

    private String getUrlPath(String url) {
        Pattern p = Pattern.compile("http://[^/]*(/[^\\.]*)");
        Matcher m = p.matcher(url);
        return m.find()?m.group(1):"/";
    }

    /**
     * "/music/a" gives "/music"; a path whose only slash is its first character, or that has no
     * slash, gives "/".
     */
    private String getParentPath(String path) {
        int idx = path.lastIndexOf("/");
        return idx <= 0?"/":path.substring(0, idx);
    }

    /**
     * Takes the text after the last dot anywhere in the string, e.g. "song.MP3" gives "MP3"; no
     * dot, or a dot only at index 0, gives null.
     */
    private String getFileExtension(String url) {
        int idx = url.lastIndexOf(".");
        return idx <= 0?null:url.substring(idx + 1, url.length());
    }

    /**
     * Builds the DIDL-Lite item sent as CurrentURIMetaData. The item id is the URL path and its
     * parent the path above it; title, album and artist are added only when escapeXml returns
     * text.
     */
    private String buildDidlMetadata(String url, Map<String, String> map) {
        String mimeType = map.containsKey("mimetype")?(String)map.get("mimetype"):"audio/mpeg";
        // The class is looked up by the first five characters of the mime type, e.g. "video/mp4"
        // looks up "video".
        String objectType = (String)upnpClassByMimeType.get(mimeType.substring(0, 5));
        String size = "";
        if(map.containsKey("size")) {
            size = (String)map.get("size");
        }

        String parentPath = this.getUrlPath(url);
        String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" xmlns:sec=\"http://www.sec.co.kr/\"><item id=\"" + parentPath + "\" parentID=\"" + this.getParentPath(parentPath) + "\" restricted=\"0\">";
        metadata = metadata + "<upnp:class>" + objectType + "</upnp:class>";
        String escaped;
        if(map.containsKey("title")) {
            String title = (String)map.get("title");
            escaped = this.escapeXml(title);
            if(escaped != null) {
                metadata = metadata + "<dc:title>" + escaped + "</dc:title>";
            }
        }

        if(map.containsKey("album")) {
            String album = (String)map.get("album");
            escaped = this.escapeXml(album);
            if(escaped != null) {
                metadata = metadata + "<upnp:album>" + escaped + "</upnp:album>";
            }
        }

        if(map.containsKey("artist")) {
            String artist = (String)map.get("artist");
            escaped = this.escapeXml(artist);
            if(escaped != null) {
                metadata = metadata + "<dc:creator>" + escaped + "</dc:creator>";
                metadata = metadata + "<upnp:artist>" + escaped + "</upnp:artist>";
            }
        }

        String dlnaFlags = "01700000000000000000000000000000";
        metadata = metadata + "<res protocolInfo=\"http-get:*:" + mimeType + ":*;DLNA.ORG_OP=11;DLNA.ORG_FLAGS=" + dlnaFlags + "\"";
        metadata = metadata + " size=\"" + size + "\"";
        if(map.containsKey("duration")) {
            // The duration entry is read as milliseconds: 3723456 gives ms 456 and 3723 whole
            // seconds, then 62 minutes, so minutes 2, hours 1 and "01:02:03.456". Hours are kept
            // modulo 10.
            long seconds = Long.parseLong((String)map.get("duration"));
            long msec_remainder = seconds / 1000L;
            long ms = seconds % 1000L;
            seconds = msec_remainder;
            msec_remainder = msec_remainder / 60L;
            long minutes = msec_remainder % 60L;
            long hours = msec_remainder / 60L % 10L;
            metadata = metadata + String.format(" %s=\"%02d:%02d:%02d.%03d\"", new Object[]{"duration", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds % 60L), Long.valueOf(ms)});
        }

        // A "url" entry in the info map replaces the resolved URL in the res body, while the item
        // id above still comes from the resolved URL.
        if(map.containsKey("url")) {
            url = (String)map.get("url");
        }

        String escapedUrl = this.escapeXml(url);
        metadata = metadata + ">" + (escapedUrl != null ? escapedUrl : "") + "</res></item></DIDL-Lite>";
        Log.d("DlnaMediaPlayer", "DIDL=" + metadata);
        return metadata;
    }

    /**
     * Returns the URL handed to the renderer, or null when the service is missing or the lookup
     * fails.
     */
    private String resolveMediaUrl(String url) {
        IDlnaService service = DlnaService.getService();
        if(service == null) {
            return null;
        } else {
            // Anything not starting with "http" is treated as a local file, and the map from the
            // service's getFileMeta supplies its "url" entry.
            if(!"http".equals(url.substring(0, 4))) {
                try {
                    Map e = service.getFileMeta(url);
                    String deviceMediaUrl = (String)e.get("url");
                    Log.i("DlnaMediaPlayer", url + " -> " + deviceMediaUrl);
                    return deviceMediaUrl;
                } catch (Exception ex) {
                    Log.e("DlnaMediaPlayer", "dlna service call error [share media file] : " + ex.getMessage());
                    return null;
                }
            } else {
                int index = url.indexOf("&pos=");
                return index > 0?url.substring(0, index):url;
            }
        }
    }

    /**
     * When a map is passed in, it is filled in place with mimetype, size and title, so the
     * caller's map changes.
     */
    private boolean setDataSourceInternal(String path, IDlnaCallback callback, Map<String, String> info) {
        if(info == null) {
            info = new HashMap<>();
        }

        // With no mime type, the path's extension (default "mp3") picks one from the audio table,
        // or from the video table when playerType is 2; a miss falls back to "audio/mpeg".
        if(!info.containsKey("mimetype")) {
            String extension = this.getFileExtension(path);
            String mimeType;
            if(extension == null) {
                extension = "mp3";
            }

            mimeType = (String)audioMimeTypes.get(extension.toLowerCase());
            // For type 2 the video lookup replaces the audio one even when it finds nothing, and
            // that case then falls back to "audio/mpeg".
            if(this.playerType == 2) {
                mimeType = (String)videoMimeTypes.get(extension.toLowerCase());
            }

            if(mimeType == null) {
                mimeType = "audio/mpeg";
            }

            info.put("mimetype", mimeType);
        } else if(((String)info.get("mimetype")).indexOf("/") < 0) {
            String file = (String)audioMimeTypes.get(((String)info.get("mimetype")).toLowerCase());
            if(this.playerType == 2) {
                file = (String)videoMimeTypes.get(((String)info.get("mimetype")).toLowerCase());
            }

            if(file != null) {
                info.put("mimetype", file);
            } else {
                info.remove("mimetype");
            }
        }

        // Polling starts here, before the URL is resolved, so it keeps running even when
        // resolution fails below.
        this.scheduleStatePolling();
        long length;
        // Size is added only for a path naming a non-empty local file; File.length is 0 for an
        // HTTP URL or a missing file.
        if(!info.containsKey("size") && (length = (new File(path)).length()) > 0L) {
            info.put("size", "" + length);
        }

        if(!info.containsKey("title")) {
            int pathIdx = path.lastIndexOf("/");
            int idx = path.lastIndexOf(".");
            if(pathIdx >= 0) {
                ++pathIdx;
            } else {
                pathIdx = 0;
            }

            // The title is the file name without extension: "/sdcard/Music/song.mp3" gives "song";
            // in "/a.b/c" the dot lies before the name, so the whole "c" is kept.
            info.put("title", path.substring(pathIdx, idx >= 0 && idx > pathIdx?idx:path.length()));
        }

        // On failure the error listener gets MEDIA_ERROR_UNKNOWN through the handler, and the
        // prepared callback never fires.
        String deviceMediaUrl = this.resolveMediaUrl(path);
        if(deviceMediaUrl == null) {
            Log.e("DlnaMediaPlayer", "media url not resolved : " + path);
            this.postError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            return false;
        }
        String didl = this.buildDidlMetadata(deviceMediaUrl, info);
        String[] args = new String[]{"InstanceID", "0", "CurrentURI", deviceMediaUrl, "CurrentURIMetaData", didl};
        this.pendingCalls = 0;
        // Set before the call, so currentUri holds the new URL even if the service rejects it.
        this.currentUri = deviceMediaUrl;
        Log.d("DlnaMediaPlayer", "setdatasource url sent = " + deviceMediaUrl);
        return this.callService("AVTransport", "SetAVTransportURI", args, callback);
    }

    /**
     * Sets ready before sending Play, which re-enables stop() and the stop in setPlayer.
     */
    protected boolean dlnaPlay(IDlnaCallback controlCallback) {
        Log.d("DlnaMediaPlayer", "dlna play");
        String[] args = new String[]{"InstanceID", "0", "Speed", "1"};
        this.ready = true;
        return this.callService("AVTransport", "Play", args, controlCallback);
    }

    private boolean dlnaStop() {
        Log.d("DlnaMediaPlayer", "dlna stop");
        String[] args = new String[]{"InstanceID", "0"};
        return this.callService("AVTransport", "Stop", args, this.controlCallback);
    }

    private boolean dlnaPause() {
        Log.d("DlnaMediaPlayer", "dlna pause");
        String[] args = new String[]{"InstanceID", "0"};
        return this.callService("AVTransport", "Pause", args, this.controlCallback);
    }

    /**
     * Seeks at once only while the renderer reports PLAYING; in any other state the target is
     * queued in pendingSeekPosition, and the call still returns true.
     */
    private boolean seekToPosition(long msec) {
        if(msec < 1000L && msec != 0L) {
            Log.d("dlna. FIXME XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "position ERROR " + msec);
        }

        if(this.dlnaState == 8) {
            this.dlnaSeek(msec);
        } else {
            this.pendingSeekPosition = msec;
        }

        return true;
    }

    /**
     * The target is whole seconds as H:MM:SS, e.g. 3723456 ms gives "1:02:03"; hours are kept
     * modulo 10 and the millisecond part is dropped.
     */
    private boolean dlnaSeek(long msec) {
        final long seconds = msec / 1000L;
        long minutes = seconds / 60L;
        long hours = minutes / 60L;
        Log.d("DlnaMediaPlayer", "dlna seek position = " + seconds);
        String[] args = new String[]{"InstanceID", "0", "Unit", "REL_TIME", "Target", String.format("%d:%02d:%02d", new Object[]{Long.valueOf(hours % 10L), Long.valueOf(minutes % 60L), Long.valueOf(seconds % 60L)})};
        this.callService("AVTransport", "Seek", args, new IDlnaCallback.Stub() {
            public void onResult(int result, String msg, Map extras) {
                Log.d("DlnaMediaPlayer", "dlna seek " + seconds + " result " + result);
                // Clears the queued seek and stores playPosition as whole seconds, e.g. 3723000
                // for 3723456, then fires the seek-complete listener before checking result, so
                // the listener runs whatever the outcome.
                DlnaMediaPlayer.this.pendingSeekPosition = -1L;
                DlnaMediaPlayer.this.playPosition = 1000L * seconds;
                if(DlnaMediaPlayer.this.seekCompleteListener != null) {
                    DlnaMediaPlayer.this.seekCompleteListener.onSeekComplete(DlnaMediaPlayer.this);
                }

                DlnaMediaPlayer.this.onUpnpError(result);
            }
        });
        return true;
    }

    /**
     * Negative values are ignored and return false. The value is scaled to 0 to 100 and taken
     * modulo 101, e.g. 0.5 gives 50 and 1.5 gives 49.
     */
    private boolean setRemoteVolume(float vol) {
        if(vol < 0.0F) {
            return false;
        } else {
            int volume = (int)(vol * 100.0F) % 101;
            // A value equal to the stored remote volume makes no call and returns true.
            if(volume == this.remoteVolume) {
                return true;
            } else {
                int delta = volume - this.remoteVolume;
                Log.d("DlnaMediaPlayer", "volume delta bettween local and remote:" + delta);
                // A rise of 1 to 7 steps is raised to 8, but never above 100. From remote 45, a
                // request of 50 is sent as 53. Drops and larger rises are sent as asked.
                if(delta > 0 && delta < 8) {
                    volume = Math.min(100, volume + 8 - delta);
                }

                // Stored before the call, so remoteVolume holds the sent value even if the
                // renderer rejects it.
                this.remoteVolume = volume;
                Log.d("DlnaMediaPlayer", "dlna set volume " + vol + ", real volume set " + volume);
                String[] args = new String[]{"InstanceID", "0", "Channel", "Master", "DesiredVolume", String.valueOf(volume)};
                return this.callService("RenderingControl", "SetVolume", args, this.controlCallback);
            }
        }
    }

    final boolean isReady() {
        return this.ready;
    }

    private boolean isSameMediaSource(String url1, String url2) {
        if(url1.indexOf("meizu.media.duomi.com") >= 0 && url2.indexOf("meizu.media.duomi.com") >= 0) {
            String[] urlfields1 = this.currentUri.split("/");
            String[] urlfields2 = this.lastUri.split("/");
            return urlfields1.length <= 1 || urlfields2.length <= 1?false:urlfields1[urlfields1.length - 1].equals(urlfields2[urlfields2.length - 1]);
        } else {
            return false;
        }
    }

    /**
     * Removing any queued 3485 first leaves at most one poll message pending; volume and transport
     * state are requested now and the next poll is queued 300 ms later.
     */
    private void scheduleStatePolling() {
        this.handler.removeMessages(3485);
        this.requestVolume();
        this.requestTransportInfo();
        this.handler.sendEmptyMessageDelayed(3485, 300L);
    }

    private void cancelStatePolling() {
        this.handler.removeMessages(3485);
    }

    /**
     * Reports DLNA_ERROR_LOSTFOCUS as the extra, with what 1; polling is canceled only when a
     * listener is set.
     */
    final void onFocusLost() {
        Log.d("DlnaMediaPlayer", "DLNA LOST FOCUS, Error listener = " + this.errorListener);
        if(this.errorListener != null) {
            this.cancelStatePolling();
            this.errorListener.onError(this, 1, -9999);
        }

    }

    final boolean requestVolume() {
        String[] args = new String[]{"InstanceID", "0", "Channel", "Master"};
        return this.callService("RenderingControl", "GetVolume", args, this.infoCallback);
    }

    final boolean requestPositionInfo() {
        String[] args = new String[]{"InstanceID", "0"};
        return this.callService("AVTransport", "GetPositionInfo", args, this.infoCallback);
    }

    final boolean requestTransportInfo() {
        String[] args = new String[]{"InstanceID", "0"};
        return this.callService("AVTransport", "GetTransportInfo", args, this.infoCallback);
    }

    /**
     * Transitioning counts as playing, as does playingFlag, and suppressPlaying overrides all of
     * them.
     */
    private boolean isRemotePlaying() {
        return !this.suppressPlaying && (this.playingFlag || this.dlnaState == 8 || this.dlnaState == 4);
    }

    /**
     * A result of 0 is ignored, and nothing is reported after leaving remote mode.
     */
    private void onUpnpError(int result) {
        if(result != 0) {
            Log.e("DlnaMediaPlayer", "upnp call error: " + result);
            if(this.errorListener != null) {
                if(mDeviceId == null) {
                    Log.d("DlnaMediaPlayer", "app is not in dlna mode anymore, don\'t report, ignore the errcode: " + result);
                } else if(result != -207 && result >= -1000) {
                    this.errorListener.onError(this, 1, result);
                } else {
                    this.errorListener.onError(this, 100, 0);
                }
            }
        }

    }

    /**
     * Any string starting with "PAUSED" maps to 16; unrecognized strings give 0, which stateName
     * shows as "unknown state 0".
     */
    final int parseTransportState(String s) {
        int state = 0;
        if(s.equals("NO_MEDIA_PRESENT")) {
            state = 1;
        } else if(s.equals("STOPPED")) {
            state = 2;
        } else if(s.equals("TRANSITIONING")) {
            state = 4;
        } else if(s.equals("PLAYING")) {
            state = 8;
        } else if(s.startsWith("PAUSED")) {
            state = 16;
        } else {
            Log.e("DlnaMediaPlayer", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXX unknow state string : " + s);
        }

        return state;
    }

    private String stateName(int state) {
        Object stateName;
        switch(state) {
        case 1:
            stateName = "No Media";
            break;
        case 2:
            stateName = "Stopped";
            break;
        case 4:
            stateName = "Transitioning";
            break;
        case 8:
            stateName = "Playing";
            break;
        case 16:
            stateName = "Paused";
            break;
        default:
            stateName = "unknown state " + state;
        }

        return (String)stateName;
    }
}
