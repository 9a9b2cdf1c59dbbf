/*
 * Implements the platform bridge on libGDX: it keeps game data as files under the local data
 * directory, formats numbers, dates and text with the default or game locale, downloads and saves
 * images, and runs work on background threads. Data file names go through dataFile, saves are
 * written by replaceFile, and readJson is the shared reader that turns a missing or empty file
 * into null. Preferences use prefs, saveLocalData and loadLocalData. Download results reach the
 * caller only through the DownloadCallback, never as a return value.
 */
package app.platform;

import app.client.ClientContext;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;
import app.bridge.PlatformBridge;
import codec.Encoding;
import com.badlogic.gdx.Gdx;
import app.device.PreferenceSettings;
import com.badlogic.gdx.files.FileHandle;
import app.zip.ZipReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLHandshakeException;

import json.JsonManager;

public class PlatformServices implements PlatformBridge {
    /**
     * Location shared by saveLocalData and loadLocalData, resolved through the game's platform
     * object rather than directly through Gdx.files.
     */
    public static FileHandle prefs() {
        return MileLiaGame.getPlatform().getFile("data/prefs.dat");
    }

    public static FileHandle dataFile(String fileName) {
        // Rejecting either separator keeps the name a single file directly under data/, so "me"
        // maps to data/me.dat and a name such as "../x" is refused.
        if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0) {
            throw new IllegalArgumentException("Invalid data file name: " + fileName);
        }
        return Gdx.files.local("data/" + fileName + ".dat");
    }

    @Override
    public String formatNumber(float n, int i) {
        // Minimum and maximum fraction digits are both set to i, so the output always has exactly
        // i decimals: formatNumber(2.5f, 2) gives "2.50", with the default locale's separator and
        // grouping.
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(i);
        numberInstance.setMinimumFractionDigits(i);
        return numberInstance.format(n);
    }

    @Override
    public void saveLocalData(String json) {
        FileHandle prefs = PlatformServices.prefs();
        // When logging is enabled the JSON is stored as the bytes from Encoding.encode; otherwise
        // it is plain UTF-8 text. Both forms overwrite the file.
        if (MileLiaGame.isLoggingEnabled()) {
            prefs.writeBytes(Encoding.encode(json), false);
        } else {
            prefs.writeString(json, false, "UTF-8");
        }
    }

    @Override
    public ClientContext createConnection() {
        return new app.logging.SocketClientContext();
    }

    @Override
    public String readDataJson(String str) {
        // Data files are read only once the stored user version is 2, the value legacy migration
        // sets; any other version yields null, and UserManager.loadUser treats an empty result as
        // nothing stored.
        if (GamePrefs.getUserVersion() != 2) {
            return null;
        }
        return readJson(PlatformServices.dataFile(str));
    }

    @Override
    public int getTimeOffset(long time) {
        // Offset from UTC in milliseconds at that instant, so daylight saving in force then is
        // included.
        return TimeZone.getDefault().getOffset(time);
    }

    @Override
    public String countryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public Object createInstance(Class<?> type) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Only a public no-argument constructor is found; a class without one fails with
        // NoSuchMethodException.
        return type.getConstructor(new Class[0]).newInstance(new Object[0]);
    }

    @Override
    public void setStatusListener(String str, PlatformBridge.StatusListener statusListener) {
    }

    @Override
    public void sleep(int i) {
        try {
            // Interruption is printed and swallowed, so the call can return before i milliseconds
            // have passed.
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSslError(Throwable th) {
        // Only handshake failures count; other SSL exceptions give false.
        return th instanceof SSLHandshakeException;
    }

    @Override
    public FileHandle getFile(String name) {
        return Gdx.files.local(name);
    }

    @Override
    public void downloadImage(String str, PlatformBridge.DownloadCallback downloadCallback) {
        // Every outcome ends in a callback: setup failures go to the outer catch, and the listener
        // reports cancellation, transport failure, an empty body, an undecodable image or the
        // decoded pixmap.
        try {
            Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
            httpRequest.setUrl(str);
            Net.HttpResponseListener listener = new Net.HttpResponseListener() {
                @Override
                public void cancelled() {
                    // A cancelled request has no cause, so onError gets null; ImageLoadCallback
                    // uses that to skip error reporting.
                    downloadCallback.onError(null);
                }

                @Override
                public void failed(Throwable t) {
                    downloadCallback.onError(t);
                }

                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    byte[] result = response.getResult();
                    // A null or zero-length body is reported as an error instead of being decoded.
                    if (result != null && result.length != 0) {
                        Pixmap pixmap;
                        try {
                            pixmap = new Pixmap(result, 0, result.length);
                        } catch (Exception e) {
                            // an image that cannot be decoded is reported as an error
                            downloadCallback.onError(e);
                            return;
                        }
                        downloadCallback.onLoaded(pixmap);
                    } else {
                        downloadCallback.onError(new IOException("Empty image response"));
                    }
                }
            };
            // The request is sent asynchronously, so this method can return before any listener
            // method runs.
            Gdx.net.sendHttpRequest(httpRequest, listener);
        } catch (Exception e) {
            downloadCallback.onError(e);
        }
    }

    @Override
    public String formatDate(Date date) {
        return DateFormat.getDateInstance(1).format(date);
    }

    @Override
    public String loadLocalData() {
        // Reads the file saveLocalData writes; a missing or empty file yields null.
        return readJson(PlatformServices.prefs());
    }

    @Override
    public void runAsync(final Runnable runnable, String name, boolean daemon, boolean forceThread) {
        // Without a valid user key, and unless forceThread forces a thread, the runnable runs inline on the
        // caller, and the name and daemon flag are ignored.
        if (!MileLiaGame.hasValidUserKey() && !forceThread) {
            runnable.run();
            return;
        }
        // The wrapper reports a RuntimeException to the game instead of letting it end the thread
        // uncaught; other throwables are not caught here.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    MileLiaGame.reportError(e, true);
                }
            }
        }, name);
        thread.setDaemon(daemon);
        thread.start();
    }

    @Override
    public void savePixmap(FileHandle dataFile, Pixmap pixmap) {
        PixmapIO.writePNG(dataFile, pixmap);
    }

    @Override
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String uppercase(String str) {
        return str.toUpperCase(new Locale(PreferenceSettings.getLanguage()));
    }

    @Override
    public void replaceFile(String name, String content, boolean encode) {
        // Content goes to a name-temp file first and is then moved onto the target, so the target
        // is untouched until the whole write has finished; for "me" that is data/me-temp.dat moved
        // to data/me.dat.
        FileHandle tempFile = PlatformServices.dataFile(name + "-temp");
        FileHandle targetFile = PlatformServices.dataFile(name);
        // encode chooses between the bytes from Encoding.encode and plain UTF-8 text, the same two
        // forms saveLocalData writes.
        if (encode) {
            tempFile.writeBytes(Encoding.encode(content), false);
        } else {
            tempFile.writeString(content, false, "UTF-8");
        }
        tempFile.moveTo(targetFile);
    }

    @Override
    public String threadName() {
        return Thread.currentThread().getName();
    }

    @Override
    public long freeSpace() {
        FileHandle tempFile = Gdx.files.local("temp");
        // Writing one character makes sure the temp file exists, so its File names a real path
        // whose partition's usable bytes are returned.
        tempFile.writeString("a", false, "UTF-8");
        return tempFile.file().getUsableSpace();
    }

    @Override
    public ByteArrayOutputStream unzip(FileHandle file) throws IOException {
        String str;
        // The base directory depends on whether the app runs on the desktop; it is used only to
        // check the first entry's name.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            str = "C:";
        } else {
            str = "/wordlist";
        }
        InputStream input = file.read();
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(input));
            try {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                // An archive with no entries gives null rather than an empty stream.
                if (nextEntry == null) {
                    return null;
                }
                // The entry name is resolved against the base and canonicalised, so a name whose
                // .. segments lead outside the base is rejected with a SecurityException.
                String canonicalPath = new File(str, nextEntry.getName()).getCanonicalPath();
                if (!canonicalPath.startsWith(str)) {
                    throw new SecurityException("ZIP security error. Path is " + canonicalPath);
                }
                // The returned bytes come from ZipReader.readEntry over a separate ZipFile on the
                // same file; the streams opened above are closed in the finally blocks, the zip
                // stream first.
                ZipFile zipFile = new ZipFile(file.file());
                ByteArrayOutputStream output = ZipReader.readEntry(zipFile);
                zipFile.close();
                return output;
            } finally {
                zipInputStream.close();
            }
        } finally {
            input.close();
        }
    }

    public final String readJson(FileHandle dataFile) {
        // Missing and empty files both return null; any other bytes go to
        // JsonManager.getJsonFromBytes.
        if (!dataFile.exists()) {
            return null;
        }
        byte[] bytes = dataFile.readBytes();
        if (bytes.length == 0) {
            return null;
        }
        return JsonManager.getJsonFromBytes(bytes);
    }

}
