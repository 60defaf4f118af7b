// Stand-in for PictureSelector 2.x's LocalMedia: one picked file. path is where it came from (a
// file path, or the content:// uri); compressPath is a local file holding it, ready to upload.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String compressPath;

    public LocalMedia() {
    }

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
