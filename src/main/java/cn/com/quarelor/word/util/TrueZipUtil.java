/*
 * Reads, writes and packs note documents kept under the app's "true" base folder. A document is a
 * directory holding a "contents" JSON index, a "pages" folder with one JSON shape list per page,
 * and a "resources" folder with copied images and attachments, plus the underlying PDF in mode 10.
 * unZipTrueFile extracts a packed file into a cache folder; readContentFile then fills the shared
 * FileObject's mode, base file and page list; readPageFile turns one page file into a
 * ShapesHistory scaled to the screen. zipTrueFile and saveTrueFile go the other way from the
 * user's ShapeCache: the first packs a staging copy into a new archive, the second writes in
 * place. The readers and writers share state through the ToolBox singleton's FileObject and shape
 * cache.
 */
package cn.com.quarelor.word.util;

import android.graphics.PointF;
import android.text.TextUtils;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrueZipUtil {

    /**
     * Creates directory, or directory/subDirectory when subDirectory is non-blank, including
     * missing parents through mkdirs; an existing folder is left as is.
     */
    private static void createDirectory(String directory, String subDirectory) {
        File file = new File(directory);
        if (subDirectory != null && !subDirectory.trim().equals("")) {
            file = new File(directory + "/" + subDirectory);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Extracts every entry of zipFile under outputDir, creating folders for directory entries and
     * parent folders for file entries. Any IOException inside, including one from an entry's
     * stream, is rethrown wrapped with a localized message.
     */
    public static void unZip(File zipFile, String outputDir) throws IOException {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            createDirectory(outputDir, null);
            // The trailing separator makes the prefix test exact, so a sibling folder such as
            // "outputX" next to "output" does not pass as being inside it.
            String outputRoot = new File(outputDir).getCanonicalPath() + File.separator;
            Enumeration<?> enums = zip.getEntries();
            // One 4 KB buffer is reused for all entries, since each copy loop writes only the len
            // bytes just read.
            byte[] buffer = new byte[4096];
            while (enums.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enums.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) {
                    createDirectory(outputDir, name);
                } else {
                    File localFile = new File(outputDir + "/" + name);
                    // skip entries that would be written outside the output directory
                    if (!localFile.getCanonicalPath().startsWith(outputRoot)) {
                        continue;
                    }
                    // File entries may arrive before their directory entries, so the parent folder
                    // is created here for each file.
                    createDirectory(localFile.getParent() + "/", null);
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = zip.getInputStream(entry);
                        out = new FileOutputStream(localFile);
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Both streams are closed for each entry even when the copy fails, so a
                        // bad entry does not leave the output file open.
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                    }
                }
            }
        } catch (IOException e) {
            throw new IOException(MyApplication.getContext().getString(R.string.word_unzip_exception), e);
        } finally {
            // The archive is closed whether extraction succeeded or not; a failure to close is
            // reported with its own localized message.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    throw new IOException(MyApplication.getContext().getString(R.string.word_close_zip_exception), e);
                }
            }

        }
    }

    /**
     * Returns the cache folder true/<name> under the base path, extracting trueFile into it only
     * when that folder does not yet exist. An existing folder is reused as is, so a second call
     * with the same name does no extraction.
     */
    public static File unZipTrueFile(File trueFile, String name) throws IOException {
        File file = new File(FileUtil.getBasePath(), "true");
        if (!file.exists()) {
            // mkdir creates only this last level, so the base path itself must already exist.
            file.mkdir();
        }
        File unZipFile = new File(file, name);
        if (!unZipFile.exists()) {
            unZipFile.mkdir();
            try {
                unZip(trueFile, unZipFile.getAbsolutePath());
            } catch (IOException e) {
                FileUtil.deleteDir(unZipFile);
                throw e;
            }
        }
        return unZipFile;
    }

    /**
     * Loads the document index from file/contents into the shared FileObject. Without an index the
     * document gets a single empty page. With one, it sets the mode from basicfile, sets the temp
     * file from basicpath inside resources and builds one ContentPage per pages entry.
     */
    public static void readContentFile(File file) throws Exception {
        File contentsFile = new File(file, "contents");
        if (!contentsFile.exists()) {
            FileObject fileObject = ToolBox.getInstance().getFileObject();
            FileObject.ContentPage page = new FileObject.ContentPage();
            List<FileObject.ContentPage> pages = new ArrayList<>();
            pages.add(page);
            fileObject.setPages(pages);
        } else {
            BufferedReader reader = new BufferedReader(new FileReader(contentsFile));
            StringBuffer buffer = new StringBuffer();
            // Lines are appended without their line breaks; the JSON is parsed from the joined
            // text.
            while (reader.ready()) {
                buffer.append(reader.readLine());
            }
            reader.close();
            JSONObject fileJson = new JSONObject(buffer.toString());
            FileObject fileObject = ToolBox.getInstance().getFileObject();
            JSONObject docinfo = fileJson.getJSONObject("docinfo");
            String fileType = docinfo.getString("basicfile");
            // the base file type decides the editing mode
            if ("pdf".equals(fileType)) {
                fileObject.setMode(10);
            } else if ("true".equals(fileType)) {
                fileObject.setMode(9);
            }
            // basicpath must resolve inside the resources folder, or resolveInside throws and
            // loading stops; in mode 10 zipTrueFile writes the PDF's plain file name here, which
            // resolves to resources/<name>.
            fileObject.setTempFile(resolveInside(new File(file + File.separator + "resources"), docinfo.getString("basicpath")).getAbsolutePath());
            JSONArray pages = fileJson.getJSONArray("pages");
            List<FileObject.ContentPage> contentPages = new ArrayList<>();
            File pagesDir = new File(file, "pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                FileObject.ContentPage contentPage = new FileObject.ContentPage();
                String pagePath = page.getString("path");
                // The resolved file is discarded; the call serves only as a check that each page
                // path stays inside pages, throwing before any page is stored.
                resolveInside(pagesDir, pagePath);
                contentPage.setFilename(pagePath);
                contentPages.add(contentPage);
            }
            fileObject.setPages(contentPages);
        }
    }

    /**
     * Returns dir/name, after checking that its canonical path is dir itself or lies below it;
     * ".." parts and symbolic links are resolved before comparing. Example: dir /d/pages with name
     * "../contents" resolves to /d/contents, which fails the test and throws.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String root = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as /d/pages2 from matching the root
        // /d/pages.
        if (!path.equals(root) && !path.startsWith(root + File.separator)) {
            throw new IOException("Entry outside of " + dir.getName() + ": " + name);
        }
        return target;
    }

    /**
     * Builds the ShapesHistory for one page from true/<folderId>/pages/<filename>. A page with no
     * file name, with no file yet, or whose file fails to parse yields an empty history rather
     * than an error.
     */
    public static ShapesHistory readPageFile(int page, String userId) {
        List<FileObject.ContentPage> pages = ToolBox.getInstance().getFileObject().getPages();
        // A FileObject without a page list gets a new empty one stored back, so the padding below
        // also updates the shared object.
        if (pages == null) {
            pages = new ArrayList<>();
            ToolBox.getInstance().getFileObject().setPages(pages);
        }
        // Pads the list up to the requested index so pages.get(page) cannot go out of range; each
        // added page gets an MD5 of the current time and its index as its file name, and no file
        // with that name exists yet.
        while (page >= pages.size()) {
            pages.add(new FileObject.ContentPage(TrueManager.Md5String(System.currentTimeMillis() + "_" + pages.size())));
        }
        FileObject.ContentPage contentPage = pages.get(page);
        String filename = contentPage.getFilename();
        if (TextUtils.isEmpty(filename)) {
            return new ShapesHistory();
        }
        File basePathFile = new File(FileUtil.getBasePath(), "true");
        String folder = ToolBox.getInstance().getFileObject().getFolderId();
        File pageFile = new File(basePathFile + File.separator + folder + File.separator + "pages", filename);
        if (!pageFile.exists()) {
            return new ShapesHistory();
        }
        ShapesHistory shapesHistory = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(pageFile));
            StringBuffer buffer = new StringBuffer();
            while (reader.ready()) {
                buffer.append(reader.readLine());
            }
            reader.close();
            JSONObject jsonObject = new JSONObject(buffer.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("datas");

            // The screen size from MyApplication gives the scale factors. Example: a point of 2048
            // x 2896 gives px = 2.0 and py = 2.0, doubling every stored coordinate.
            PointF pointF = MyApplication.getPointF();
            shapesHistory = new ShapesHistory();
            // stored shapes are relative to a 1024 x 1448 page
            float px = pointF.x / 1024.0F;
            float py = pointF.y / 1448.0F;
            int length = jsonArray.length();
            for (int j = 0; j < length; j++) {
                JSONObject shapeObject = jsonArray.getJSONObject(j);
                // Lines, images and sound or video attachments are scaled by px alone, text by
                // both px and py; any other type is skipped.
                String type = shapeObject.getString("type");
                Shape objectShape = null;
                if ("line".equals(type)) {
                    objectShape = new SuperLine(shapeObject, px);
                } else if ("image".equals(type)) {
                    objectShape = new MoveImage(shapeObject, px, userId);
                } else if ("text".equals(type)) {
                    objectShape = new MoveText(shapeObject, px, py, 0);
                    // For modes other than 2 and 6, each text shape gets its own time set as its
                    // comment.
                    if (ToolBox.getInstance().getFileObject().getMode() != 2
                            && ToolBox.getInstance().getFileObject().getMode() != 6) {
                        ((MoveText) objectShape).setComment(((MoveText) objectShape).getTime());
                    }
                } else if ("sound".equals(type) || "video".equals(type)) {
                    objectShape = new MoveAttach(shapeObject, px);
                }
                if (objectShape != null) {
                    shapesHistory.addShape(objectShape);
                }
            }
        } catch (Exception e) {
            // Any parse or shape construction error discards the shapes read so far and returns an
            // empty history.
            shapesHistory = new ShapesHistory();
        }
        return shapesHistory;
    }

    /**
     * Packs the current document into a new archive true/<md5>.true and returns its absolute path.
     * The cached folder of the current folder id is copied into a staging folder named by the
     * current time. Page files are rewritten for every cached page, and a new contents index is
     * written. The staging folder's children are then zipped and the staging folder deleted.
     */
    public static String zipTrueFile(String userName) throws Exception {

        // The user's ShapeCache maps page indices, kept as strings, to the shapes edited on that
        // page; only these pages get their files rewritten.
        ShapeCache shapeCache = ToolBox.getInstance().getShapeCache(userName);

        List<FileObject.ContentPage> pages = ToolBox.getInstance().getFileObject().getPages();

        File base = new File(FileUtil.getBasePath(), "true");
        if (!base.exists()) {
            base.mkdir();
        }

        File currentFile = new File(base, String.valueOf(System.currentTimeMillis()));
        currentFile.mkdir();

        File cashFile = new File(base + File.separator + ToolBox.getInstance().getFileObject().getFolderId());
        if (cashFile.exists()) {
            File[] files = cashFile.listFiles();
            // Top-level files are copied directly and folders recursively, so pages and resources
            // of the saved document carry over before edited pages overwrite them.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    FileUtil.copyFile(files[i], new File(currentFile, files[i].getName()));
                }
                if (files[i].isDirectory()) {
                    String source = cashFile.getAbsolutePath() + File.separator + files[i].getName();
                    String target = currentFile.getAbsolutePath() + File.separator + files[i].getName();
                    FileUtil.copyDirectiory(source, target);
                }
            }
        }

        File pagesFile = new File(currentFile, "pages");
        if (!pagesFile.exists()) {
            pagesFile.mkdir();
        }
        File sourceFile = new File(currentFile, "resources");
        if (!sourceFile.exists()) {
            sourceFile.mkdir();
        }

        if (!shapeCache.findAll().isEmpty()) {
            for (Map.Entry<String, ShapesHistory> entry : shapeCache.findAll().entrySet()) {
                // Keys must be decimal numbers; a non-numeric key throws NumberFormatException out
                // of this method. Indices past the end of the page list are skipped.
                int index = Integer.parseInt(entry.getKey());
                if (index < pages.size()) {
                    String pageTemp = pages.get(index).getFilename();
                    if (TextUtils.isEmpty(pageTemp)) {
                        // A page without a file name gets "<index>.true", such as "3.true" for
                        // index 3. It is written back to the page so the contents index below
                        // lists it.
                        pageTemp = index + ".true";
                        pages.get(index).setFilename(pageTemp);
                    }

                    File pageTempFile = new File(pagesFile, pageTemp);
                    // An existing page file is deleted and recreated so the generator starts from
                    // an empty file.
                    if (pageTempFile.exists()) {
                        pageTempFile.delete();
                    }
                    pageTempFile.createNewFile();

                    JsonFactory f = new JsonFactory();
                    JsonGenerator g = f.createJsonGenerator(pageTempFile, JsonEncoding.UTF8);
                    g.writeStartObject();
                    // The background fields are always written as empty strings.
                    g.writeStringField("bgcg", "");
                    g.writeStringField("bgcalpha", "");
                    g.writeStringField("bgpath", "");
                    g.writeStringField("bgalpha", "");
                    g.writeStringField("bgcr", "");
                    g.writeStringField("bgcb", "");
                    g.writeStringField("bgtype", "");
                    g.writeArrayFieldStart("datas");
                    ShapesHistory shapesHistory = entry.getValue();
                    for (Shape shape : shapesHistory.getShapes()) {
                        // An image whose local path is empty or points to no file is left out of
                        // the page entirely.
                        if (shape instanceof MoveImage) {
                            MoveImage image = (MoveImage) shape;
                            String path = image.getLocalPath();
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // Resources are named by the MD5 of the original path; the
                                    // shape carries that resource name only while it is written,
                                    // and the source path is restored afterwards.
                                    File moveFile = new File(sourceFile, TrueManager.Md5String(path));
                                    moveFile.createNewFile();
                                    FileUtil.copyFile(file, moveFile);
                                    image.setLocalPath(TrueManager.Md5String(path));
                                    shape.obj2Json(g);
                                    image.setLocalPath(path);
                                }
                            }
                        } else {
                            shape.obj2Json(g);
                        }
                    }
                    // Attachments keep their own file name in resources. One with an empty path is
                    // still written; one whose file is missing is left out.
                    for (MoveAttach shape : shapesHistory.getAttachShapes()) {
                        String path = shape.getLocalPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                File moveFile = new File(sourceFile, file.getName());
                                moveFile.createNewFile();
                                FileUtil.copyFile(file, moveFile);
                                shape.obj2Json(g);
                            }
                        } else {
                            shape.obj2Json(g);
                        }
                    }
                    g.writeEndArray();
                    g.writeEndObject();
                    g.close();
                }
            }
        }

        File contentFile = new File(currentFile, "contents");
        if (contentFile.exists()) {
            contentFile.delete();
        }

        contentFile.createNewFile();
        JsonFactory tF = new JsonFactory();
        JsonGenerator gg = tF.createJsonGenerator(contentFile, JsonEncoding.UTF8);
        gg.writeStartObject();
        gg.writeObjectFieldStart("docinfo");
        String fileMode = "true";
        // In mode 10 the PDF held in the temp file is copied into resources, and its bare name
        // becomes basicpath, which readContentFile later resolves inside resources.
        if (ToolBox.getInstance().getFileObject().getMode() == 10) {
            fileMode = "pdf";
            gg.writeStringField("basicpath", new File(ToolBox.getInstance().getFileObject().getTempFile()).getName());
            FileUtil.copyFile(new File(ToolBox.getInstance().getFileObject().getTempFile()), new File(sourceFile,
                    new File(ToolBox.getInstance().getFileObject().getTempFile()).getName()));
        } else {
            gg.writeStringField("basicpath", "");
        }
        gg.writeStringField("docid", "");
        gg.writeStringField("basicfile", fileMode);
        gg.writeStringField("title", ToolBox.getInstance().getFileObject().getFileTitle());
        gg.writeStringField("subtitle", "");
        gg.writeStringField("description", "");
        gg.writeStringField("keywords", "");
        gg.writeStringField("author", "");
        gg.writeNumberField("contentsdisplay", 1);
        gg.writeNumberField("version", 3);
        gg.writeStringField("lastmodifydate", DisplayUtil.getCurrentDate());
        gg.writeStringField("cover", "");
        gg.writeObjectFieldStart("contents");
        gg.writeStringField("title", "");
        gg.writeNumberField("num", 0);
        gg.writeNumberField("level", 1);
        gg.writeNumberField("link", 0);
        gg.writeEndObject();
        gg.writeEndObject();
        gg.writeArrayFieldStart("pages");
        // Every page is listed in order, including pages without cached edits, with its file name
        // as both id and path.
        for (FileObject.ContentPage page : pages) {
            gg.writeStartObject();
            gg.writeStringField("id", page.getFilename());
            gg.writeStringField("path", page.getFilename());
            gg.writeStringField("digest", "");
            gg.writeStringField("name", "");
            gg.writeStringField("page", "0");
            gg.writeEndObject();
        }
        gg.writeEndArray();
        gg.writeEndObject();
        gg.close();

        // The archive name is the MD5 of the current time, so each call produces a new file beside
        // the staging folder rather than overwriting an earlier one.
        File file = new File(base, TrueManager.Md5String(String.valueOf(System.currentTimeMillis())) + ".true");
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(file), new CRC32());
        ZipOutputStream out = new ZipOutputStream(cos);
        byte[] buffer = new byte[4096];
        File[] listFile = currentFile.listFiles();
        try {
            // Each child of the staging folder is added at the archive root, so entries read
            // "contents", "pages/…" and "resources/…", the layout readContentFile expects after
            // unZip.
            for (File cfile : listFile) {
                zip(cfile, out, "", buffer);
            }
        } catch (IOException e) {
            // On a write failure the staging folder is removed and the stream closed before the
            // exception is rethrown.
            FileUtil.deleteDir(currentFile);
            try {
                out.close();
            } catch (IOException ignored) {
            }
            throw e;
        }

        out.closeEntry();
        out.flush();
        out.close();
        // The staging folder is only needed for packing and is deleted once the archive is closed.
        FileUtil.deleteDir(currentFile);
        return file.getAbsolutePath();
    }

    /**
     * Adds file to out under the prefix dir, recursing into folders with the folder name appended.
     * Example: staging/pages/3.true, reached with dir "", becomes the entry "pages/3.true". Empty
     * folders add no entry, since only regular files create one. The caller's buffer is reused for
     * every file.
     */
    public static void zip(File file, ZipOutputStream out, String dir, byte[] buffer) throws IOException {
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            for (File cfile : listFile) {
                zip(cfile, out, dir + file.getName() + "/", buffer);
            }
        } else if (file.isFile()) {
            ZipEntry ze = new ZipEntry(dir + file.getName());
            // The entry size is set from the file length before its data is written.
            ze.setSize(file.length());
            out.putNextEntry(ze);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // A read or write failure is rethrown with a localized message; the input stream
                // is still closed in the finally block.
                throw new IOException(MyApplication.getContext().getString(R.string.word_write_zip_exception), e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        throw new IOException(MyApplication.getContext().getString(R.string.word_close_stream_exception));
                    }
                }
            }
        }
    }

    /**
     * Writes the current document's pages and contents index straight into
     * FileUtil.getTurePath()/folderId, with no staging copy and no archive, and returns that
     * folder's absolute path. Page writing follows zipTrueFile, except that a stored file name of
     * "null" is treated like an empty one.
     */
    public static String saveTrueFile(String userName, String folderId) throws Exception {
        File currentFile;

        ShapeCache shapeCache = ToolBox.getInstance().getShapeCache(userName);

        List<FileObject.ContentPage> pages = ToolBox.getInstance().getFileObject().getPages();

        currentFile = new File(FileUtil.getTurePath(), folderId);

        // mkdir creates only the last level, so the folderId folder must already exist for pages
        // and resources to be created inside it.
        File pagesFile = new File(currentFile, "pages");
        if (!pagesFile.exists()) {
            pagesFile.mkdir();
        }
        File sourceFile = new File(currentFile, "resources");
        if (!sourceFile.exists()) {
            sourceFile.mkdir();
        }

        if (!shapeCache.findAll().isEmpty()) {
            for (Map.Entry<String, ShapesHistory> entry : shapeCache.findAll().entrySet()) {
                int index = Integer.parseInt(entry.getKey());
                if (index < pages.size()) {
                    ShapesHistory shapesHistory = entry.getValue();
                    FileObject.ContentPage contentPage = pages.get(index);
                    String pageTemp = contentPage.getFilename();
                    // Example: page 2 with no name, or with the text "null", is written as
                    // "2.true". The name is stored back on the page either way.
                    if (TextUtils.isEmpty(pageTemp) || "null".equals(pageTemp)) {
                        pageTemp = index + ".true";
                    }
                    contentPage.setFilename(pageTemp);
                    File pageTempFile = new File(pagesFile, pageTemp);
                    if (pageTempFile.exists()) {
                        pageTempFile.delete();
                    }
                    pageTempFile.createNewFile();

                    JsonFactory f = new JsonFactory();
                    JsonGenerator g = f.createJsonGenerator(pageTempFile, JsonEncoding.UTF8);
                    g.writeStartObject();
                    g.writeStringField("bgcg", "");
                    g.writeStringField("bgcalpha", "");
                    g.writeStringField("bgpath", "");
                    g.writeStringField("bgalpha", "");
                    g.writeStringField("bgcr", "");
                    g.writeStringField("bgcb", "");
                    g.writeStringField("bgtype", "");
                    g.writeArrayFieldStart("datas");

                    for (Shape shape : shapesHistory.getShapes()) {
                        if (shape instanceof MoveImage) {
                            MoveImage image = (MoveImage) shape;
                            String path = image.getLocalPath();
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // As in zipTrueFile, the image is stored under the MD5 of its
                                    // path, and the shape holds that name only while its JSON is
                                    // written.
                                    File moveFile = new File(sourceFile, TrueManager.Md5String(path));
                                    moveFile.createNewFile();
                                    FileUtil.copyFile(file, moveFile);
                                    image.setLocalPath(TrueManager.Md5String(path));
                                    shape.obj2Json(g);
                                    image.setLocalPath(path);
                                }
                            }
                        } else {
                            shape.obj2Json(g);
                        }
                    }
                    // Attachments keep their own file name in resources. One with an empty path is
                    // still written; one whose file is missing is left out.
                    for (MoveAttach shape : shapesHistory.getAttachShapes()) {
                        String path = shape.getLocalPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                File moveFile = new File(sourceFile, file.getName());
                                moveFile.createNewFile();
                                FileUtil.copyFile(file, moveFile);
                                shape.obj2Json(g);
                            }
                        } else {
                            shape.obj2Json(g);
                        }
                    }
                    g.writeEndArray();
                    g.writeEndObject();
                    g.close();
                }
            }
        }

        File contentFile = new File(currentFile, "contents");
        if (contentFile.exists()) {
            contentFile.delete();
        }

        contentFile.createNewFile();
        JsonFactory tF = new JsonFactory();
        JsonGenerator gg = tF.createJsonGenerator(contentFile, JsonEncoding.UTF8);
        gg.writeStartObject();
        gg.writeObjectFieldStart("docinfo");
        String fileMode = "true";
        // In mode 10 the PDF from the temp file is copied into this folder's resources, and its
        // name is recorded as basicpath.
        if (ToolBox.getInstance().getFileObject().getMode() == 10) {
            fileMode = "pdf";
            gg.writeStringField("basicpath", new File(ToolBox.getInstance().getFileObject().getTempFile()).getName());
            FileUtil.copyFile(new File(ToolBox.getInstance().getFileObject().getTempFile()), new File(sourceFile,
                    new File(ToolBox.getInstance().getFileObject().getTempFile()).getName()));
        } else {
            gg.writeStringField("basicpath", "");
        }
        gg.writeStringField("docid", "");
        gg.writeStringField("basicfile", fileMode);
        gg.writeStringField("title", ToolBox.getInstance().getFileObject().getFileTitle());
        gg.writeStringField("subtitle", "");
        gg.writeStringField("description", "");
        gg.writeStringField("keywords", "");
        gg.writeStringField("author", "");
        gg.writeNumberField("contentsdisplay", 1);
        gg.writeNumberField("version", 3);
        gg.writeStringField("lastmodifydate", DisplayUtil.getCurrentDate());
        gg.writeStringField("cover", "");
        gg.writeObjectFieldStart("contents");
        gg.writeStringField("title", "");
        gg.writeNumberField("num", 0);
        gg.writeNumberField("level", 1);
        gg.writeNumberField("link", 0);
        gg.writeEndObject();
        gg.writeEndObject();
        gg.writeArrayFieldStart("pages");
        // All pages are listed in order, so the index matches the shared page list even for pages
        // whose files were not rewritten in this call.
        for (FileObject.ContentPage page : pages) {
            gg.writeStartObject();
            gg.writeStringField("id", page.getFilename());
            gg.writeStringField("path", page.getFilename());
            gg.writeStringField("digest", "");
            gg.writeStringField("name", "");
            gg.writeStringField("page", "0");
            gg.writeEndObject();
        }
        gg.writeEndArray();
        gg.writeEndObject();
        gg.close();

        // The folder itself is the result; unlike zipTrueFile, nothing is packed or deleted.
        return currentFile.getAbsolutePath();
    }

}
