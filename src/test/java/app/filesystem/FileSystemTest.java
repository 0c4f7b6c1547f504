package app.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {

    private Inspection inspection;

    /** Sends a file-system request with the given "name", value pairs as its data. */
    private JsonNode ask(String request, String... fields) throws Exception {
        ObjectNode data = new ObjectMapper().createObjectNode();
        // Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
        // at the last name.
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        return inspection.answer("file-system." + request, data.toString());
    }

    private JsonNode data(JsonNode answer) {
        assertTrue(answer.toString(), answer.get("success").asBoolean());
        return answer.get("data");
    }

    private void assertError(String expected, JsonNode answer) {
        assertFalse(answer.toString(), answer.get("success").asBoolean());
        assertEquals(expected, answer.get("error").asText());
    }

    private static JsonNode named(JsonNode files, String name) {
        for (JsonNode file : files) {
            if (name.equals(file.get("name").asText())) {
                return file;
            }
        }
        // Fails with the whole listing in the message, so a missing entry shows what was there.
        throw new AssertionError(name + " not in " + files);
    }

    @Test
    public void listsReadsCreatesRenamesAndDeletesInTheDataDirectory() throws Exception {
        try (Inspection connected = Inspection.connected()) {
            inspection = connected;
            File dir = connected.app.getDataDir();
            File notes = new File(dir, "notes.txt");
            // Five bytes, which the size checks below expect.
            Files.write(notes.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

            // "/" lists the roots by their display names, the data directory first.
            JsonNode root = data(ask("list-directory", "path", "/")).get("files").get(0);
            // The get(0) above relies on the data directory being listed first.
            assertEquals("DataDirectory", root.get("name").asText());
            assertEquals(dir.getAbsolutePath(), root.get("path").asText());
            assertTrue(root.get("isDirectory").asBoolean());

            JsonNode listed = named(data(ask("list-directory", "path", dir.getPath())).get("files"), "notes.txt");
            assertEquals(notes.getAbsolutePath(), listed.get("path").asText());
            assertEquals(5, listed.get("size").asLong());
            assertFalse(listed.get("isDirectory").asBoolean());

            JsonNode info = data(ask("get-file-info", "path", notes.getPath())).get("file");
            assertEquals("notes.txt", info.get("name").asText());
            assertEquals(5, info.get("size").asLong());
            assertEquals(notes.lastModified(), info.get("lastModified").asLong());

            assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8),
                    data(ask("read-file", "path", notes.getPath())).get("content").binaryValue());

            // Content goes as base64 text, which the SDK decodes into the bytes written.
            byte[] bytes = {0, 1, (byte) 0xff, 'a', (byte) 0x80};
            File created = new File(dir, "created.bin");
            // 0xff and 0x80 are not valid UTF-8 on their own, so any text round trip would alter
            // them and fail the byte comparison.
            JsonNode createdInfo = data(ask("create-file", "path", created.getPath(),
                    "content", Base64.getEncoder().encodeToString(bytes)));
            assertArrayEquals(bytes, Files.readAllBytes(created.toPath()));
            assertEquals(bytes.length, createdInfo.get("size").asLong());

            File folder = new File(dir, "folder");
            assertTrue(data(ask("create-directory", "path", folder.getPath())).get("isDirectory").asBoolean());
            assertTrue(folder.isDirectory());

            File renamed = new File(dir, "renamed.bin");
            // newName is a bare name, so the file stays in its directory.
            assertTrue(ask("rename-file", "path", created.getPath(), "newName", "renamed.bin").get("success").asBoolean());
            assertFalse(created.exists());
            assertArrayEquals(bytes, Files.readAllBytes(renamed.toPath()));

            // A directory goes with everything in it, but a link in it to a folder outside the
            // root goes alone, leaving that folder's files.
            File inner = new File(folder, "inner");
            // The inner folder and its file check that deletion goes deeper than one level.
            assertTrue(inner.mkdir());
            Files.write(new File(inner, "deep.txt").toPath(), bytes);
            File outside = new File(dir.getParentFile(), "outside");
            assertTrue(outside.mkdir());
            File kept = new File(outside, "kept.txt");
            Files.write(kept.toPath(), bytes);
            Files.createSymbolicLink(new File(folder, "link").toPath(), outside.toPath());
            assertTrue(ask("delete-file", "path", folder.getPath()).get("success").asBoolean());
            assertFalse(folder.exists());
            assertTrue(kept.exists());
            assertTrue(ask("delete-file", "path", renamed.getPath()).get("success").asBoolean());
            assertFalse(renamed.exists());
        }
    }

    @Test
    public void pathsOutsideTheRootsMissingFilesAndExistingTargetsAreRefused() throws Exception {
        try (Inspection connected = Inspection.connected()) {
            inspection = connected;
            File dir = connected.app.getDataDir();
            File notes = new File(dir, "notes.txt");
            Files.write(notes.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

            // Outside: another tree, a way out through "..", and a sibling whose name starts like the root.
            assertError("Provided path is not valid: /etc", ask("list-directory", "path", "/etc"));
            // This starts inside the root but resolves above it, so refusing it requires checking
            // the resolved path, not the raw text.
            String up = dir.getPath() + "/../..";
            assertError("Provided path is not valid: " + up, ask("list-directory", "path", up));
            // This shares the root's text prefix, so a plain string-prefix match would accept it;
            // refusing it requires comparing whole path segments.
            File sibling = new File(dir.getPath() + "2", "x.txt");
            assertError("Provided path is not valid: " + sibling.getPath(),
                    ask("create-file", "path", sibling.getPath(), "content", "aGk="));
            // The refused create must leave nothing on disk.
            assertFalse(sibling.exists());
            assertError("Provided path is not valid: " + up, ask("delete-file", "path", up));

            File missing = new File(dir, "missing.txt");
            // Messages quote the absolute path, so the expected texts are built with
            // getAbsolutePath.
            assertError("File does not exist: " + missing.getAbsolutePath(), ask("get-file-info", "path", missing.getPath()));
            assertError("File does not exist: " + missing.getAbsolutePath(), ask("read-file", "path", missing.getPath()));
            assertError("File does not exist: " + missing.getAbsolutePath(),
                    ask("rename-file", "path", missing.getPath(), "newName", "other.txt"));
            assertError("File does not exist: " + missing.getAbsolutePath(), ask("delete-file", "path", missing.getPath()));
            // Unlike the other missing-file errors, this one names no path.
            assertError("Folder does not exist", ask("list-directory", "path", missing.getPath()));

            // An existing target is not overwritten.
            assertError("The file is already exist: " + notes.getAbsolutePath(),
                    ask("create-file", "path", notes.getPath(), "content", "aGk="));
            // Still "hello": the refused create wrote nothing.
            assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(notes.toPath()));
            assertError("The file is already exist: " + notes.getAbsolutePath(),
                    ask("create-directory", "path", notes.getPath()));

            // A rename may not lead out of the roots.
            assertError("Provided path is not valid: " + new File(dir, "../../moved.txt").getPath(),
                    ask("rename-file", "path", notes.getPath(), "newName", "../../moved.txt"));
            // A refused rename leaves the source where it was.
            assertTrue(notes.exists());

            // Read refuses directories and files over 40 MiB.
            assertError("You're trying to download the folder", ask("read-file", "path", dir.getPath()));
            // Folders are refused by read-file even though they are inside the root.
            File large = new File(dir, "large.bin");
            try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
                // One byte over 40 MiB, 41943041 bytes, the smallest size refused; setLength makes
                // it without writing data.
                file.setLength(40L * 1024 * 1024 + 1);
            }
            assertError("You're trying to download a too large file", ask("read-file", "path", large.getPath()));
        }
    }

    @Test
    public void externalStorageIsOpenOnlyAsFarAsItsPermissionsAreGranted() throws Exception {
        // Before API 29's scoped storage the external roots are offered, guarded by the permissions.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        try (Inspection connected = Inspection.connected()) {
            inspection = connected;
            File storage = Environment.getExternalStorageDirectory();
            File photo = new File(storage, "photo.jpg");
            Files.write(photo.toPath(), "jpg".getBytes(StandardCharsets.UTF_8));

            JsonNode root = named(data(ask("list-directory", "path", "/")).get("files"), "ExternalStorageDirectory");
            assertEquals(storage.getAbsolutePath(), root.get("path").asText());
            // Without read permission the root is still listed, but its size is null rather than
            // zero.
            assertTrue(root.get("size").isNull());
            assertError("Read permission is not granted", ask("read-file", "path", photo.getPath()));
            assertError("Read permission is not granted", ask("list-directory", "path", storage.getPath()));

            // Permissions are checked on each request, so a grant made mid-session takes effect at
            // once.
            shadowOf(connected.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            root = named(data(ask("list-directory", "path", "/")).get("files"), "ExternalStorageDirectory");
            assertFalse(root.get("size").isNull());
            assertArrayEquals("jpg".getBytes(StandardCharsets.UTF_8),
                    data(ask("read-file", "path", photo.getPath())).get("content").binaryValue());
            // Read permission alone does not allow a delete.
            assertError("Write permission is not granted", ask("delete-file", "path", photo.getPath()));
            assertTrue(photo.exists());

            shadowOf(connected.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertTrue(ask("delete-file", "path", photo.getPath()).get("success").asBoolean());
            assertFalse(photo.exists());
        }
    }
}
