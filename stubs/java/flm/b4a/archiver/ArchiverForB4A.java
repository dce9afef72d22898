// Replacement for the Archiver library's ArchiverForB4A zip members (own code, written from the host's callers): uses java.util.zip.
package flm.b4a.archiver;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Zip archives. */
public class ArchiverForB4A {

    /**
     * Extracts dir/zipFile into destDir (entry paths kept, folders created) before returning, then raises
     * {@code <prefix>_unzipdone(boolean success, int nbOfFiles)}. Errors are thrown (after raising the event
     * with success false). dir may be File.DirAssets.
     */
    public void UnZip(BA ba, String dir, String zipFile, String destDir, String eventName) throws IOException {
        String ev = eventName.toLowerCase() + "_unzipdone";
        int count = 0;
        Path dest = Paths.get(destDir).toAbsolutePath().normalize();
        try (ZipInputStream zin = new ZipInputStream(File.OpenInput(dir, zipFile).getObject())) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest))
                    throw new IOException("Zip entry outside the target folder: " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (OutputStream out = Files.newOutputStream(target)) {
                        zin.transferTo(out);
                    }
                    count++;
                }
            }
        } catch (IOException | RuntimeException ex) {
            ba.postEvent(this, ev, false, count);
            throw ex;
        }
        ba.postEvent(this, ev, true, count);
    }

    /**
     * Zips every file under folder (paths relative to folder) into destDir/zipName on a background thread,
     * then raises {@code <prefix>_zipdone(boolean success, int nbOfFiles)}. The zip file itself is skipped if
     * it lies inside folder.
     */
    public void AsyncZipFolder(final BA ba, final String folder, final String destDir, final String zipName, String eventName) {
        final String ev = eventName.toLowerCase() + "_zipdone";
        Thread t = new Thread(() -> {
            int count = 0;
            boolean success = true;
            Exception error = null;
            Path root = Paths.get(folder).toAbsolutePath().normalize();
            Path zip = Paths.get(destDir, zipName).toAbsolutePath().normalize();
            try {
                List<Path> files = new ArrayList<>();
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(Files::isRegularFile).filter(p -> !p.equals(zip)).forEach(files::add);
                }
                Files.createDirectories(zip.getParent());
                try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
                    for (Path p : files) {
                        zout.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/')));
                        try (InputStream in = Files.newInputStream(p)) {
                            in.transferTo(zout);
                        } catch (IOException unreadable) {
                            // a file that vanished or cannot be read is left empty
                        }
                        zout.closeEntry();
                        count++;
                    }
                }
            } catch (Exception e) {
                success = false;
                error = e;
            }
            final boolean ok = success;
            final int n = count;
            final Exception err = error;
            ba.post(() -> {
                if (err != null)
                    ba.setLastException(err);
                ba.raiseEvent2(this, false, ev, false, ok, n);
            });
        }, "AsyncZipFolder");
        t.setDaemon(true);
        t.start();
    }
}
