package droid.beautycam.beautyselfielivecamera;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Lays Robolectric's storage out as a device does, with the public Pictures folder under external
 * storage, where the app's FileProvider root is. One folder serves every test, because FileProvider
 * keeps the roots it found first. Call it before the app saves or shares.
 */
public final class DeviceStorage {

    public static void setUp() throws IOException {
        Path root = Files.createDirectories(Paths.get("target", "test-storage").toAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }
}
