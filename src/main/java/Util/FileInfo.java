/*
 * Mutable record describing one file for display: its location, name, size and icon, set in the
 * constructor and changeable through setters. Nothing here checks or reads the file itself; the
 * values are whatever the creator supplied.
 */
package Util;

import android.graphics.drawable.Drawable;

public class FileInfo {
    private String FileLocation;
    private long FileSize;
    private String FileName;
    private Drawable FileIcon;

    /**
     * Arguments are stored as given, with no null or range checks.
     */
    public FileInfo(String fileLocation, long fileSize,
                    String fileName,Drawable FileIcon) {
        FileLocation = fileLocation;
        FileSize = fileSize;
        FileName = fileName;
        this.FileIcon = FileIcon;
    }

    public String getFileLocation() {
        return FileLocation;
    }

    public void setFileLocation(String FileLocation) {
        this.FileLocation = FileLocation;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long FileSize) {
        this.FileSize = FileSize;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public Drawable getFileIcon() {
        return FileIcon;
    }

    public void setFileIcon(Drawable fileIcon) {
        this.FileIcon = fileIcon;
    }
}
