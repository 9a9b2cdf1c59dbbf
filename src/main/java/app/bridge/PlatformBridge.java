package app.bridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.brarito.milelia.MileLiaGame;

import app.client.ClientContext;
import json.objects.storage.User;

/**
 * The platform's services to the game: threads, files, formats, downloads and local data. The
 * declared methods are what the implementations provide; the defaults below are the other names
 * the callers use for them.
 */
public interface PlatformBridge {

    /** Told how a download for a language's word list goes. */
    interface StatusListener {
    }

    /** Receives a downloaded image, or the error that stopped it. */
    interface DownloadCallback {
        void onError(Throwable t);

        void onLoaded(Pixmap pixmap);
    }

    String formatNumber(float n, int fractionDigits);

    void saveLocalData(String json);

    ClientContext createConnection();

    String readDataJson(String name);

    int getTimeOffset(long time);

    String countryCode();

    Object createInstance(Class<?> type) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    void setStatusListener(String language, StatusListener statusListener);

    void sleep(int millis);

    boolean isSslError(Throwable th);

    FileHandle getFile(String name);

    void downloadImage(String url, DownloadCallback downloadCallback);

    String formatDate(Date date);

    String loadLocalData();

    void runAsync(Runnable runnable, String name, boolean daemon, boolean forceThread);

    void savePixmap(FileHandle file, Pixmap pixmap);

    String getLanguageCode();

    String uppercase(String text);

    void replaceFile(String name, String content, boolean encode);

    String threadName();

    long freeSpace();

    ByteArrayOutputStream unzip(FileHandle file) throws IOException;

    default void runInBackground(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default void scheduleTask(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default void runTask(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default void runThreaded(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default void startThread(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default void runThread(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default String toLocalAlphabet(String text) {
        return uppercase(text);
    }

    default void queueTask(Runnable runnable, String name, boolean daemon, boolean forceThread) {
        runAsync(runnable, name, daemon, forceThread);
    }

    default ClientContext getConnectionContext() {
        return createConnection();
    }

    default Object create(Class<?> loadClass) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return createInstance(loadClass);
    }

    default FileHandle findFile(String name) {
        return getFile(name);
    }

    default void addStatusListener(String language, StatusListener statusListener) {
        setStatusListener(language, statusListener);
    }

    default byte[] readFileBytes(String name) {
        return getFile(name).readBytes();
    }

    /** The name of the platform the game runs on, as its crash reports and keys use it. */
    default String getPlatformName() {
        return Gdx.app == null ? "Unknown" : Gdx.app.getType().name();
    }

    /** Loads the localisation bundle for the language. */
    default void loadLocalisation(String language, Locale locale) {
        MileLiaGame.loadBundle(Gdx.files.internal(MileLiaGame.getAssetPath() + "Local/Local"), locale != null ? locale : new Locale(language));
    }

    /** The platform holds no user key. */
    default String getUserKey() {
        return null;
    }

    default User getUser() {
        return MileLiaGame.getSocialCache().getLocalUser();
    }

    default Map<String, User> getFriends() {
        return MileLiaGame.getPlayerState().getFriends2();
    }

    /** True when the local user is logged into Facebook. */
    default boolean isConnected() {
        return MileLiaGame.getPlayerState().hasFacebook();
    }
}
