/*
 * Caches remote assets as files. createEmptyEntity maps a URL to a fixed path under the cache
 * directory. getAssetEntity returns at once if that file exists, or else queues a download on a
 * single background thread and posts the outcome to the main looper. Downloads are written to a
 * .part file and renamed into place, so an interrupted download never leaves a file at the final
 * path, and later calls find the finished file and skip the network.
 */
package com.instabug.library.internal.storage.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.network.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads assets once into the app's cache; results are handed back on the main thread. */
public final class AssetsCacheManager {
    /**
     * One thread serves all downloads, so they run one after another in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface OnDownloadFinished {
        void onSuccess(AssetEntity assetEntity);

        void onFailed(Throwable throwable);
    }

    private AssetsCacheManager() {}

    public static AssetEntity createEmptyEntity(Context context, String url, AssetEntity.AssetType type) {
        File directory = new File(context.getCacheDir(), "instabug_assets");
        // The file name is the URL's hashCode in hex, so a hash of 255 gives "ff"; a null URL is
        // hashed as the string "null".
        return new AssetEntity(url, type, new File(directory, Integer.toHexString(String.valueOf(url).hashCode())));
    }

    /** Hands back the cached file, or downloads it first. */
    public static void getAssetEntity(Context context, final AssetEntity entity, final OnDownloadFinished listener) {
        // On a cache hit the listener runs synchronously on the caller's thread instead of being
        // posted to the main thread.
        if (entity.getFile().exists()) {
            listener.onSuccess(entity);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                download(entity);
                main.post(() -> listener.onSuccess(entity));
            } catch (IOException e) {
                main.post(() -> listener.onFailed(e));
            }
        });
    }

    private static void download(AssetEntity entity) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
        try {
            // Any status other than 200, including other 2xx codes, fails the download before any
            // file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download failed with status " + connection.getResponseCode());
            }
            entity.getFile().getParentFile().mkdirs();
            File partial = new File(entity.getFile().getPath() + ".part");
            try (OutputStream out = new FileOutputStream(partial)) {
                NetworkManager.copy(connection.getInputStream(), out);
            }
            if (!partial.renameTo(entity.getFile())) {
                throw new IOException("Cannot save " + entity.getFile());
            }
        } finally {
            connection.disconnect();
        }
    }
}
