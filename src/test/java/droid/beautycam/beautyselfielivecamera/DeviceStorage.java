package droid.beautycam.beautyselfielivecamera;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Lays Robolectric's storage out as a device does, with the public Pictures folder under external
 * storage, where the app's FileProvider root is. One folder serves every test, because FileProvider
 * keeps the roots it found first; it is emptied on each call. Call it before the app saves or shares.
 */
public final class DeviceStorage {

    public static void setUp() throws IOException {
        Path root = Paths.get("target", "test-storage").toAbsolutePath();
        if (Files.exists(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(root);
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }
}
