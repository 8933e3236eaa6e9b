/*
 * Immutable holder of the source URL, the asset type and the target file; AssetsCacheManager
 * treats the file's existence as a cache hit and writes the download there.
 */
package com.instabug.library.model;

import java.io.File;

/** A file downloaded for the SDK's screens, kept in its cache under a name made from its URL. */
public final class AssetEntity {
    public enum AssetType {
        IMAGE
    }

    private final String url;
    private final AssetType type;
    private final File file;

    public AssetEntity(String url, AssetType type, File file) {
        this.url = url;
        this.type = type;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
