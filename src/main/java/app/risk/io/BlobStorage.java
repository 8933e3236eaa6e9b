/*
 * Reports whether external storage can be read and written, and reads a whole file from the chosen
 * directory as UTF-8 text.
 */
package app.risk.io;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Small files in a directory on external storage. */
public final class BlobStorage
  {
    /**
     * The caller must set this before calling readFile; nothing here assigns it.
     */
    public File directory;
    public final boolean available;
    public final boolean writable;

    public BlobStorage()
    {
      String state = Environment.getExternalStorageState();
      // Writable holds only for a read-write mount; available also covers read-only mounts.
      writable = Environment.MEDIA_MOUNTED.equals(state);
      available = writable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** The file's text; a missing file throws FileNotFoundException. */
    public String readFile(String name) throws IOException
    {
      try (InputStream stream = new FileInputStream(new File(directory, name))) {
        // The buffer is sized to the file's length when the read starts. The stream is already
        // open at this point, so a missing file has already failed on the line above.
        byte[] bytes = new byte[(int) new File(directory, name).length()];
        int read = 0;
        // A single read may return fewer bytes than asked, so the loop repeats. If the file ends
        // early, only the bytes actually read are decoded.
        while (read < bytes.length) {
          int count = stream.read(bytes, read, bytes.length - read);
          if (count < 0)
            break;
          read += count;
        }
        return new String(bytes, 0, read, StandardCharsets.UTF_8);
      }
    }
  }
