// Stand-in for com.image.loader.ImageLoader (a Picasso-style loader no registry serves): loads
// through Picasso.
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {

    private final Picasso picasso;

    private ImageLoader(Context context) {
        picasso = Picasso.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request load(String url) {
        return new Request(picasso.load(url));
    }

    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public void into(ImageView target) {
            creator.into(target);
        }
    }
}
