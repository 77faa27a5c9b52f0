/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): the bytes of a resource and their MD5 hash.
 */
package com.evernote.edam.type;

public class Data {
    private byte[] body;
    private byte[] bodyHash;

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }
}
