// Stand-in for Matisse's AlbumMediaAdapter (com.zhihu.matisse): only its OnPhotoCapture callback is used by the app.
package com.zhihu.matisse.internal.ui.adapter;

public class AlbumMediaAdapter {

    public interface OnPhotoCapture {
        void capture();
    }
}
