/*
 * Extracts every entry of a zip file into a target directory, creating folders as needed and
 * copying each file through one 8 KB buffer. The output and input streams are closed even when a
 * step fails.
 */
package cn.com.quarelor.ldbook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压
 */
public class ZipUtils {

    /**
     * 把 zip 文件解压到目录 outPathString 下
     */
    public static void unZipFolder(String zipFileString, String outPathString) throws Exception {
        File outDir = new File(outPathString);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                // The trailing separator on both sides stops a sibling such as "out2" from
                // counting as inside "out". An entry that resolves outside the target aborts the
                // whole run, and entries written before it stay on disk.
                if (!(file.getCanonicalPath() + File.separator).startsWith(outDir.getCanonicalPath() + File.separator)) {
                    throw new java.io.IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each pass of this loop copies exactly one file.
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            in.close();
        }
    }
}
