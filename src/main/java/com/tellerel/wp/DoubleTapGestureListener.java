/*
 * Turns a double tap into a request for the gallery engine to show a new image, only when the
 * engine allows click-to-change.
 */
package com.tellerel.wp;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final GalleryWallpaper.GalleryEngine galleryEngine;

    public DoubleTapGestureListener(GalleryWallpaper.GalleryEngine galleryEngine) {
        this.galleryEngine = galleryEngine;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (galleryEngine.allowClickToChange()){
            galleryEngine.showNewImage();
        }
        // Returns true even when changing is disallowed, so the double tap counts as handled
        // either way.
        return true;
    }
}
