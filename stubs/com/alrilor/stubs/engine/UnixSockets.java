// Part of the engine stand-in: Unix-domain socket addresses for the engine and the LocalSocket shadows.
package com.alrilor.stubs.engine;

import java.io.File;
import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Part of the engine stand-in, also used by the LocalSocket shadows: the address of a
 * Unix-domain socket file. A socket address holds at most 107 bytes, shorter than the data
 * directories a test machine gives the app, so a longer path is reached through a short link to
 * its folder in the temporary directory (the socket file itself stays where the path says).
 */
public class UnixSockets {

    private static final int MAX_PATH = 100;

    public static UnixDomainSocketAddress address(String path) throws IOException {
        // a device keeps the app's folders; under Robolectric a path fixed in an earlier test may point at a
        // data folder that has since been cleaned up
        Files.createDirectories(new File(path).getAbsoluteFile().getParentFile().toPath());
        if (path.getBytes(StandardCharsets.UTF_8).length < MAX_PATH) {
            return UnixDomainSocketAddress.of(path);
        }
        File file = new File(path).getAbsoluteFile();
        Path folder = file.getParentFile().toPath();
        Path link = Paths.get(System.getProperty("java.io.tmpdir"), "uds-" + Integer.toHexString(folder.toString().hashCode()));
        if (!Files.isSymbolicLink(link) || !Files.readSymbolicLink(link).equals(folder)) {
            Files.deleteIfExists(link);
            try {
                Files.createSymbolicLink(link, folder);
            } catch (FileAlreadyExistsException e) {
                // made at the same time by another thread for the same folder
            }
        }
        return UnixDomainSocketAddress.of(link.resolve(file.getName()));
    }
}
