/*
 * Plain mutable record of one file entry's metadata, whose public fields callers set and read
 * directly, with a toString that prints every field.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean;

public class DocInfo {
    public String type;
    public String zone;
    public String extension;
    public String token;
    public String name;
    public String drivewsid;
    public String docwsid;
    public String url;
    public String ownerRecordName;
    public long size;
    public long dateModified;
    public boolean iWorkDownload;
    public long exportedFileSize;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers and booleans are not, so a null
        // name prints as name='null'.
        return "DocInfo{" +
                "type='" + type + '\'' +
                ", zone='" + zone + '\'' +
                ", extension='" + extension + '\'' +
                ", token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", drivewsid='" + drivewsid + '\'' +
                ", docwsid='" + docwsid + '\'' +
                ", url='" + url + '\'' +
                ", ownerRecordName='" + ownerRecordName + '\'' +
                ", size=" + size +
                ", dateModified=" + dateModified +
                ", iWorkDownload=" + iWorkDownload +
                ", exportedFileSize=" + exportedFileSize +
                '}';
    }
}
