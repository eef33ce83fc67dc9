/*
 * A mutable bean for one listed file; every setter stores its argument as given, with no check or
 * copy, and every getter returns the stored field, so string fields read null and fileSize reads 0
 * until their setters run.
 */
package com.solvonix.third.party.bo;

/**
 * One file of the user's cloud storage, as listed in the room's cloud window. taskUUID and
 * taskToken are filled in when the file is converted for the whiteboard.
 */
public class CloudStorageFile {
    private String fileUUID;
    private String fileName;
    private String note;
    private long fileSize;
    /**
     * The creation time stays a string exactly as it was set; nothing here parses or formats it.
     */
    private String createAt;
    private String fileURL;
    private FileConvertStep convertStep;
    /**
     * taskUUID and taskToken read null until their setters run, so a caller must expect null for a
     * file that has not been converted.
     */
    private String taskUUID;
    private String taskToken;

    public void setFileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setConvertStep(FileConvertStep convertStep) {
        this.convertStep = convertStep;
    }

    public String getTaskUUID() {
        return taskUUID;
    }

    public void setTaskUUID(String taskUUID) {
        this.taskUUID = taskUUID;
    }

    public String getTaskToken() {
        return taskToken;
    }

    public void setTaskToken(String taskToken) {
        this.taskToken = taskToken;
    }
}
