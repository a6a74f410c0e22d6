/*
 * Runs the stand-in servers where the app's settings (res/values/settings.xml) point: the backend
 * API on 127.0.0.1:18080 and OSS on 127.0.0.1:18081, with the sample mini programs of
 * stubs/data/mp packed into the OSS folder, beside the objects of stubs/data/oss (pictures the
 * app's data names). Used by the start and by the tests.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StubServers {
    public static final int API_PORT = 18080;
    public static final int OSS_PORT = 18081;
    private static final File OSS_ROOT = new File("target/oss");
    private static BackendServer backend;
    private static OssServer oss;

    private StubServers() {
    }

    /** Starts both servers, the backend afresh (its data as in its files). */
    public static synchronized BackendServer start() throws IOException {
        startOss();
        stopBackend();
        backend = BackendServer.start(API_PORT, new File("stubs/data/backend"), OSS_ROOT);
        return backend;
    }

    public static synchronized void startOss() throws IOException {
        if (oss == null) {
            MpkPacker.packAll(new File("stubs/data/mp"), OSS_ROOT);
            copyObjects(new File("stubs/data/oss").toPath(), OSS_ROOT.toPath());
            oss = OssServer.start(OSS_PORT, OSS_ROOT);
        }
    }

    private static void copyObjects(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path target = to.resolve(from.relativize(file));
            Files.createDirectories(target.getParent());
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static synchronized void stopOss() {
        if (oss != null) {
            oss.stop();
            oss = null;
        }
    }

    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }
}
