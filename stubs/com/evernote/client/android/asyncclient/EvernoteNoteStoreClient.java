/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): the note store. The user's notes are the local
 * folder <external storage>/cloud/Evernote: a note is a folder named by its title that holds its
 * content as content.enml and each resource under its file name.
 */
package com.evernote.client.android.asyncclient;

import android.os.Environment;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EvernoteNoteStoreClient {
    public Note createNote(Note note) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "cloud/Evernote/" + note.getTitle());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can not create " + dir);
        }
        write(new File(dir, "content.enml"), note.getContent().getBytes("UTF-8"));
        for (Resource resource : note.getResources()) {
            write(new File(dir, resource.getAttributes().getFileName()), resource.getData().getBody());
        }
        // Hands back the same Note; the service returns a new one carrying its guid.
        return note;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
