/*
 * Packs files and directory trees into a zip archive, and extracts or lists archive entries.
 * zipFiles hands each source to addToZip, which recurses into directories and builds each entry
 * path by joining the parent path and the child name with the platform separator. unzip streams
 * the entries back to disk under a target directory, creating folders as needed and skipping any
 * entry whose canonical path leaves that directory. The listing methods pass each name through
 * decodeEntryName and then apply the same UTF-8-to-ISO-8859-1 conversion once more.
 */
package hydration.watertracker.waterreminder.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Each source goes in at the archive root because the starting path is empty. An empty
     * collection gives an archive with no entries, and the stream is closed only after every
     * source has been added.
     */
    public static void zipFiles(Collection<File> srcFiles, File zipFile) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 10240));
        for (File srcFile : srcFiles) {
            addToZip(srcFile, zipOut, "");
        }
        zipOut.close();
    }

    /**
     * Entries are handled in stream order, and the target directory and any of its missing parents
     * are created first.
     */
    public static void unzip(File zipFile, String parentPath) throws IOException {
        File parent = new File(parentPath);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        FileInputStream inputStream = new FileInputStream(zipFile);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        ZipEntry entry = null;
        File dirFile = null;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            // Entry names resolve relative to parent, so "a/../../x" lands above parent and fails
            // the check below; appending the separator stops a sibling such as "/data/out2" from
            // matching the prefix "/data/out".
            File saveFile = new File(parent, entry.getName());
            // skip entries that would end up outside the target directory
            if (!saveFile.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator))
                continue;

            // A directory entry is created as a folder; every other entry is written as a
            // regular file.
            if (entry.isDirectory()) {
                saveFile.mkdirs();
                zipInputStream.closeEntry();
                continue;
            }
            // Missing parent folders are created here because an archive need not hold directory
            // entries, or may list a file before its folder.
            if (!saveFile.exists()) {
                dirFile = saveFile.getParentFile();
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                saveFile.createNewFile();
            }

            // An existing file is truncated and overwritten; read returns only the current entry's
            // bytes and signals its end, which stops the loop.
            OutputStream out = new FileOutputStream(saveFile);
            try {
                byte[] buffer = new byte[10240];
                int cou = 0;
                while ((cou = zipInputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, cou);
                }
            } finally {
                out.close();
            }
            zipInputStream.closeEntry();
        }
        zipInputStream.close();
        inputStream.close();
    }

    /**
     * Names come back in the order the ZipFile enumerates its entries, obtained through
     * openEntries.
     */
    public static ArrayList<String> listEntryNames(File zipFile) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        Enumeration<?> entrys = openEntries(zipFile);
        while (entrys.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) entrys.nextElement();
            String name = decodeEntryName(zipEntry);
            names.add(new String(name.getBytes("UTF-8"), "8859_1"));
        }
        return names;
    }

    public static Enumeration<?> openEntries(File zipFile) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        return zip.entries();
    }

    /**
     * Walks the stream with getNextEntry until it returns null, collecting names without reading
     * any entry data.
     */
    public static ArrayList<String> listStreamEntryNames(InputStream in) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(in));
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String name = decodeEntryName(zipEntry);
            names.add(new String(name.getBytes("UTF-8"), "8859_1"));
        }
        return names;
    }

    /**
     * Encodes the name as UTF-8 bytes and reads each byte back as one ISO-8859-1 character, so
     * ASCII names stay as they are while "é", which is two UTF-8 bytes, becomes a two-character
     * string.
     */
    public static String decodeEntryName(ZipEntry entry) throws UnsupportedEncodingException {
        String entryName = entry.getName();
        return new String(entryName.getBytes("UTF-8"), "8859_1");
    }

    private static void addToZip(File srcFile, ZipOutputStream zipOut, String path) throws IOException {
        // At the top level the path is empty, so the name is just the file name; path "logs" with
        // file "a.txt" gives "logs/a.txt" where the separator is '/'.
        String name = path + (path.trim().length() == 0 ? "" : File.separator) + srcFile.getName();
        // Reverses the conversion that decodeEntryName applies, reading the name's ISO-8859-1
        // bytes as UTF-8.
        String entryName = new String(name.getBytes("8859_1"), "UTF-8");
        // A file is copied in 10240-byte chunks into one entry, but a directory gets no entry of
        // its own, so an empty directory leaves nothing in the archive.
        if (!srcFile.isDirectory()) {
            byte[] buffer = new byte[10240];
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(srcFile), 10240);
            ZipEntry entity = new ZipEntry(entryName);
            zipOut.putNextEntry(entity);
            int read;
            while ((read = input.read(buffer)) != -1) {
                zipOut.write(buffer, 0, read);
            }
            input.close();
            zipOut.flush();
            zipOut.closeEntry();
        } else {
            File[] files = srcFile.listFiles();
            for (File file : files) {
                addToZip(file, zipOut, entryName);
            }
        }
    }
}
