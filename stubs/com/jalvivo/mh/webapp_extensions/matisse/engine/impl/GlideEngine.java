// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the engine that loads the
// images a web app shows, through Glide.
package com.jalvivo.mh.webapp_extensions.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine {
    public void loadImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }
}
