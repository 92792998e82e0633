/*
 * Copies byte streams and replaces files. copyStream moves bytes in 8 KB blocks until the input
 * reports its end, and it closes both streams whether it succeeds or fails. copyToFile builds on
 * it: it writes into a sibling file and renames that file over the target only after the whole
 * copy has succeeded, so a reader of the target never sees half a copy.
 */
package com.velnono.apps.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Copies every byte of in to out, then closes both streams.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream, and it may fill less than the buffer,
            // so only the first read bytes of each block are written.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Copies every byte of in to target through the file target.part, which replaces target only
     * once the copy is complete. A failed copy leaves target as it was.
     */
    public static void copyToFile(InputStream in, File target) throws IOException {
        // For target files/bg/bg_tmp the partial file is files/bg/bg_tmp.part, in the same
        // directory as the target.
        File part = new File(target.getPath() + ".part");
        try {
            copyStream(in, new FileOutputStream(part));
            // On Android's file systems a rename replaces an existing target in one step.
            if (!part.renameTo(target))
                throw new IOException("Cannot replace " + target);
        } catch (IOException e) {
            // Any failure, including a failed rename, removes the partial file before the
            // exception reaches the caller.
            part.delete();
            throw e;
        }
    }
}
