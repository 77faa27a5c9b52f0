/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): the attributes of a resource.
 */
package com.evernote.edam.type;

public class ResourceAttributes {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
