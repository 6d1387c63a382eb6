/*
 * Exercises the backup log kept by BackupDBHelper and the archives that ZipUtil writes. The log
 * test records three paths, deletes the middle one by id and reads the history back. The zip tests
 * build a small tree under files/data, archive it, then read each entry with ZipInputStream and
 * ZipUtil.unzipEntry. Entry names hold the source file's absolute path, so the tests cut the
 * root's path off to compare names such as /raldebex.db.
 */
package com.raldebex.homework.backup;

import com.raldebex.homework.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The backup log and the zip archive a backup is made of. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTest {

    @Test
    public void backupLogListsNewestFirstAndHidesDeleted() throws Exception {
        BackupDBHelper helper = new BackupDBHelper(app());
        long before = System.currentTimeMillis();
        // setBackup returns the new row's id; the 20 ms sleeps keep the three stored times
        // distinct, so the newest-first order is strict.
        long first = helper.setBackup("/backup/first.zip");
        Thread.sleep(20);
        long second = helper.setBackup("/backup/second.zip");
        Thread.sleep(20);
        long third = helper.setBackup("/backup/third.zip");
        long after = System.currentTimeMillis();

        // delBackupItem takes an int id, so the long id is cast.
        helper.delBackupItem((int) second);

        List<BackupListItem> history = helper.getBackupHistory();
        assertEquals(2, history.size());
        assertEquals(third, history.get(0).getId());
        assertEquals("/backup/third.zip", history.get(0).getPath());
        assertEquals(first, history.get(1).getId());
        assertEquals("/backup/first.zip", history.get(1).getPath());
        assertTrue(history.get(1).getDate() >= before && history.get(0).getDate() <= after);
        assertTrue(history.get(0).getDate() > history.get(1).getDate());
    }

    @Test
    public void zipSkipsExcludedAndMetadataAndRestoresByteForByte() throws Exception {
        File root = new File(app().getFilesDir(), "data");
        Map<String, byte[]> kept = new HashMap<>();
        // A fixed seed gives the same 10000 bytes on every run, so a failure repeats.
        byte[] big = new byte[10000];
        new Random(6).nextBytes(big);
        kept.put("/raldebex.db", big);
        kept.put("/type_8/stamp_1_2.png", "png".getBytes("UTF-8"));
        write(root, "/raldebex.db", big);
        write(root, "/type_8/stamp_1_2.png", "png".getBytes("UTF-8"));
        // backup_log.db matches the excluded name, and both metadata files sit under a directory
        // named .metadata or .METADATA; none of these three may reach the archive.
        write(root, "/backup_log.db", "log".getBytes("UTF-8"));
        write(root, "/.metadata/state", "meta".getBytes("UTF-8"));
        write(root, "/type_8/.METADATA/state", "meta".getBytes("UTF-8"));

        File archive = new File(app().getCacheDir(), "backup.zip");
        ZipUtil.zip(root, archive, new String[]{"backup_log"});

        File restored = new File(app().getCacheDir(), "restored");
        List<String> names = new ArrayList<>();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(archive));
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            // With root at /x/files/data, an entry named /x/files/data/type_8/stamp_1_2.png
            // becomes /type_8/stamp_1_2.png, the key used in kept.
            String name = entry.getName().substring(root.getAbsolutePath().length());
            names.add(name);
            File out = new File(restored, name);
            // Parents such as restored/type_8 are made here before unzipEntry writes the file.
            out.getParentFile().mkdirs();
            ZipUtil.unzipEntry(zin, out);
        }
        zin.close();

        // Comparing as sets ignores entry order; only the two kept files may be present.
        assertEquals(kept.keySet(), new java.util.HashSet<>(names));
        for (String name : names) {
            assertArrayEquals(name, kept.get(name), Files.readAllBytes(new File(restored, name).toPath()));
        }

        try {
            // The overload without exclusions must throw when the source directory does not exist.
            ZipUtil.zip(new File(root, "missing"), archive);
            fail("a missing source must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void zipOfSeveralFilesHoldsEachAndAFailedArchiveThrows() throws Exception {
        File root = new File(app().getFilesDir(), "data");
        write(root, "/raldebex.db", "db".getBytes("UTF-8"));
        write(root, "/type_8/stamp_1_2.png", "png".getBytes("UTF-8"));
        // One plain file and one directory: the directory's contents are added beneath it.
        File[] files = {new File(root, "raldebex.db"), new File(root, "type_8")};

        File archive = new File(app().getCacheDir(), "backup.zip");
        ZipUtil.zip(files, archive);
        List<String> names = new ArrayList<>();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(archive));
        for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
            names.add(entry.getName().substring(root.getAbsolutePath().length()));
        }
        zin.close();
        // A list, so the entries must come in the order of the files array.
        assertEquals(Arrays.asList("/raldebex.db", "/type_8/stamp_1_2.png"), names);

        try {
            // The archive's parent directory is never created, so opening the output fails.
            ZipUtil.zip(files, new File(app().getCacheDir(), "no-such-dir/backup.zip"));
            fail("an archive that cannot be written must throw");
        } catch (Exception expected) {
        }
    }

    private static void write(File root, String name, byte[] bytes) throws Exception {
        // Creates missing parent directories so that nested names like /type_8/stamp_1_2.png can
        // be written.
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
    }
}
