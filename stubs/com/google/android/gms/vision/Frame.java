/*
 * Stand-in for Google Play services' vision Frame (Play services is a host program on the phone
 * and can't be had here): an image with its id and rotation.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Metadata metadata = new Metadata();
    private Bitmap bitmap;

    public Metadata getMetadata() {
        return metadata;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Metadata {
        int id;
        int rotation;

        public int getId() {
            return id;
        }

        public int getRotation() {
            return rotation;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        /**
         * No image check here; Play services throws when none was set.
         */
        public Frame build() {
            return frame;
        }
    }
}
