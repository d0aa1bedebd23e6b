// Stand-in for android-gif-drawable's GifDrawable, whose native decoder cannot run here: it
// shows the first frame of a GIF file, and throws IOException for a file that is not a GIF.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(filePath)) {
            if (in.read(head) != 6 || !new String(head, "US-ASCII").startsWith("GIF8")) {
                throw new IOException("Not a GIF: " + filePath);
            }
        }
        // Gives one still frame, unlike the library's GifDrawable, which animates.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        return bitmap;
    }
}
