/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): a file attached to a note.
 */
package com.evernote.edam.type;

public class Resource {
    private Data data;
    private String mime;
    private ResourceAttributes attributes;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public ResourceAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }
}
