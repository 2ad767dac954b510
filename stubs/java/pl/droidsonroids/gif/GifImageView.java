// Stand-in for android-gif-drawable's GifImageView (see GifDrawable): an ImageView that shows a GIF it is given by
// URI as an animated GifDrawable, and any other image as ImageView does.
package pl.droidsonroids.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

@SuppressLint("AppCompatCustomView")
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null) {
            try {
                setImageDrawable(new GifDrawable(getContext().getContentResolver(), uri));
                return;
            } catch (IOException | RuntimeException notAGif) {
                // shown as a still image below
            }
        }
        super.setImageURI(uri);
    }
}
