/*
 * Reads an image's EXIF rotation from an open file descriptor and turns every failure into no
 * rotation.
 */
package app.media;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Reads the EXIF orientation of an image.
 */
public abstract class ExifUtils {

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that shows the image upright. An image
     * without EXIF data, or one that cannot be read, gives 0; a read failure is logged. It reads
     * from the descriptor's offset, where BitmapFactory leaves it, and leaves the descriptor open.
     */
    public static int getRotation(final FileDescriptor fileDescriptor, final ErrorLogger errorLogger) {
        try {
            // getRotationDegrees maps the orientation tag to degrees; a tag meaning a quarter turn
            // clockwise gives 90.
            return new ExifInterface(new FileInputStream(fileDescriptor)).getRotationDegrees();
        }
        catch (final Exception e) {
            e.printStackTrace();
            // The stack trace is printed every time, while the logger is optional and may be null.
            if (errorLogger != null)
                errorLogger.log(e, "Exception");
            return 0;
        }
    }
}
