/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): a note.
 */
package com.evernote.edam.type;

import java.util.ArrayList;
import java.util.List;

public class Note {
    private String title;
    private String content;
    private final List<Resource> resources = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Never null here; the real Note gives null until a resource is added.
     */
    public List<Resource> getResources() {
        return resources;
    }

    public void addToResources(Resource resource) {
        resources.add(resource);
    }
}
