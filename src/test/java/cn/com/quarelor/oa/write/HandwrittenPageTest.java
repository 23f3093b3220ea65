/*
 * Drives the handwriting page under Robolectric and checks what its shapes become when they are
 * saved. Some tests open TrueActivity from a FileObject intent and draw with synthetic touch
 * events on its ReaderView. Others build SuperLine, StraightLine and MoveImage shapes directly,
 * then pass them through Jackson JSON or through TrueZipUtil.zipTrueFile. The zip tests place a
 * FileObject and a ShapesHistory in the ToolBox singleton, which is shared by every test in the
 * JVM, so each one restores the earlier FileObject in a finally block. The reader lookup and the
 * stroke gesture come from WorkflowDocumentTest.
 */
package cn.com.quarelor.oa.write;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;
import cn.com.quarelor.word.view.ReaderView;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: write a handwritten page (the mail editor's pen button) and get it back as a .true file. */
@RunWith(RobolectricTestRunner.class)
public class HandwrittenPageTest {

    /** Opens a blank page as MailEditActivity's pen action does, and waits for it to show. */
    private static TrueActivity openBlankPage() {
        // External storage is marked mounted before the activity is built, so the activity sees it
        // as available from its first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileObject obj = new FileObject();
        obj.setFileTitle("手写");
        obj.setMode(9);
        Intent intent = new Intent().putExtra("type", 0).putExtra("itemid", "note1").putExtra("fileobj", obj);
        TrueActivity activity = Robolectric.buildActivity(TrueActivity.class, intent).setup().get();
        ReaderView reader = WorkflowDocumentTest.reader(activity);
        // waitFor returns whether the condition became true within the timeout. Asserting on it
        // makes a page that never shows fail here, instead of causing a null later.
        assertTrue(TestSupport.waitFor(() -> reader.getDisplayedView() != null, 5000));
        return activity;
    }

    @Test
    public void blankPageWrittenOnIsSavedAsTrueZip() throws Exception {
        TrueActivity activity = openBlankPage();
        ReaderView reader = WorkflowDocumentTest.reader(activity);

        activity.findViewById(R.id.normal_edit).performClick();
        // A condition that is never true turns waitFor into a plain 1200 ms pause, which lets the
        // switch to the handwriting tab settle before the stroke is drawn.
        TestSupport.waitFor(() -> false, 1200);
        WorkflowDocumentTest.stroke(reader, 50, 90);
        // One DOWN/MOVE/UP gesture must give exactly one shape in the current page's history.
        assertEquals(1, ((ReaderViewListener) reader).getCurrentShapes().getShapes().size());

        View save = activity.findViewById(R.id.button2);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Tapping save is expected to finish the activity, and up to 10 s is allowed for the save
        // to complete.
        assertTrue(TestSupport.waitFor(activity::isFinishing, 10000));
        // The result code is 1, not RESULT_OK (which is -1). The result intent's "path" extra
        // names the written file.
        assertEquals(1, shadowOf(activity).getResultCode());
        File trueFile = new File(shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(trueFile.getName().endsWith(".true"));
        ZipFile zip = new ZipFile(trueFile);
        // The .true file must open as a zip archive with at least one entry.
        assertTrue(zip.size() > 0);
        zip.close();
    }

    /**
     * Serialises one SuperLine through its obj2Json into a string. The generator is closed before
     * the writer is read, so buffered output is flushed into it.
     */
    private static String saved(SuperLine line) throws Exception {
        StringWriter out = new StringWriter();
        JsonGenerator g = new JsonFactory().createJsonGenerator(out);
        line.obj2Json(g);
        g.close();
        return out.toString();
    }

    @Test
    public void aStepOnTheBiggerPenSliderMovesTheWidthOneStepFromItsDefault() throws Exception {
        Dialog dialog = new TwPickDialogBuilder(openBlankPage()).createBiggerPaintDialog();
        // The slider is looked up through the word module's R class, not the app's, because the
        // dialog layout comes from that module.
        SeekBar slider = (SeekBar) dialog.findViewById(cn.com.quarelor.word.R.id.brush);
        slider.setProgress(slider.getProgress() + 1);
        // One step up from the slider's starting position must give a bigger-pen width of 1.85.
        // The 0.001 tolerance absorbs float rounding.
        assertEquals(1.85f, ToolBox.getInstance().getBigSuperPenWidth(), 0.001f);
    }

    @Test
    public void aPenColourIsKeptOverSaveAndReload() throws Exception {
        // The page is opened but not used further; the line below is built directly.
        openBlankPage();

        SuperLine line = new SuperLine(Arrays.asList(new LinePointF(10, 10, 2), new LinePointF(40, 40, 2)),
                Color.rgb(7, 14, 21), 2, false, 1);
        JSONObject first = new JSONObject(saved(line));
        // Round trip: serialise the line, parse it, rebuild it with scale 1, then serialise again.
        // Colour is written as separate red, green and blue fields. Each field is compared with
        // zero tolerance, so 7, 14 and 21 must come back exactly.
        JSONObject again = new JSONObject(saved(new SuperLine(first, 1)));
        for (String channel : new String[] {"red", "green", "blue"}) {
            assertEquals(channel, first.getDouble(channel), again.getDouble(channel), 0);
        }
    }

    @Test
    public void aStrokesPointWidthsAreKeptOverSaveAndReload() throws Exception {
        openBlankPage();
        SuperLine line = new SuperLine(Arrays.asList(new LinePointF(10, 10, 3), new LinePointF(40, 40, 5)), Color.BLACK, 2, false, 1);
        // The reload scale is the inverse of getScaleXLocalToWeb. The second point's width of 5
        // must survive the round trip through that scale.
        SuperLine again = new SuperLine(new JSONObject(saved(line)), 1 / DisplayUtil.getScaleXLocalToWeb());
        assertEquals(5, again.getPoints().get(1).getStrokeWidth(), 0.001f);
    }

    @Test
    public void aTapWhosePointsStayWithinOneUnitIsDrawnAsADotTheEraserCatches() {
        // All three points lie within 0.6 of (50, 50) in x and 0.3 in y, so the stroke barely
        // moves.
        SuperLine tap = new SuperLine(Arrays.asList(new LinePointF(50, 50, 0), new LinePointF(50.4f, 50.3f, 0),
                new LinePointF(50.6f, 50.2f, 0)), Color.BLACK, 2, false, 1);
        tap.draw(new Canvas(), 1);
        // After drawing on a bare Canvas, the stroke's path must meet a 10 by 10 region centred on
        // (50, 50); that region is the area an eraser touch would test.
        assertTrue(tap.isContainPath(new Region(45, 45, 55, 55)));
    }

    @Test
    public void aNewPageWithAPictureSavesAndKeepsThePictureOnASecondSave() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The current ToolBox FileObject is kept so that the finally block can put it back for
        // later tests.
        FileObject before = ToolBox.getInstance().getFileObject();
        // a new document: one page that has no file yet, with a picture placed on it
        FileObject obj = new FileObject();
        obj.setFileTitle("手写");
        obj.setMode(9);
        // The folder id is the key used by both getShapeCache and zipTrueFile, so the two must
        // match.
        obj.setFolderId("picturetwice");
        List<FileObject.ContentPage> pages = new ArrayList<>();
        pages.add(new FileObject.ContentPage());
        obj.setPages(pages);
        File picture = new File(FileUtil.getBasePath(), "picture.jpg");
        // Writes a small file at the picture path so the image's source exists on disk. Its text
        // content does not matter.
        FileUtil.writeStringToFile(picture.getParent(), picture.getName(), "jpg");
        MoveImage image = new MoveImage();
        // Places a 4 by 4 bitmap at (10, 20), with the file path recorded as its source.
        image.initImage(10, 20, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), picture.getAbsolutePath());
        ShapesHistory history = new ShapesHistory();
        history.addShape(image);
        try {
            ToolBox.getInstance().setFileObject(obj);
            // The history is stored for page index 0, which is the single ContentPage added above.
            ToolBox.getInstance().getShapeCache("picturetwice").put(0, history);
            // The document is zipped twice. The second pass checks that a save which follows an
            // earlier one still writes the image and its resource.
            for (int save = 1; save <= 2; save++) {
                ZipFile zip = new ZipFile(TrueZipUtil.zipTrueFile("picturetwice"));
                // The page's filename is read only after zipTrueFile has run, so whatever name the
                // save gave the new page is the one that gets looked up.
                String page = FileUtil.readStringFromInputStream(zip.getInputStream(zip.getEntry("pages/" + pages.get(0).getFilename())));
                assertTrue("save " + save + ": " + page, page.contains("\"image\""));
                // The resource entry is named by TrueManager.Md5String of the picture's absolute
                // path.
                assertNotNull(zip.getEntry("resources/" + TrueManager.Md5String(picture.getAbsolutePath())));
                zip.close();
            }
        } finally {
            ToolBox.getInstance().setFileObject(before);
        }
    }

    @Test
    public void anErasedStraightLineIsLeftOutOfTheSavedPageSoItStaysGoneOnReload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileObject before = ToolBox.getInstance().getFileObject();
        FileObject obj = new FileObject();
        obj.setFileTitle("手写");
        obj.setMode(9);
        obj.setFolderId("erasedline");
        List<FileObject.ContentPage> pages = new ArrayList<>();
        pages.add(new FileObject.ContentPage());
        obj.setPages(pages);
        // a straight line drawn, then rubbed out with the eraser
        StraightLine line = new StraightLine(10, 10, 60, 60, Color.BLACK, 2, false);
        ShapesHistory history = new ShapesHistory();
        history.addShape(line);
        // The erasure is a second history entry that refers to the line, not a change to the line
        // itself.
        history.addShape(new RemovedShape(Collections.singletonList(line)));
        try {
            ToolBox.getInstance().setFileObject(obj);
            ToolBox.getInstance().getShapeCache("erasedline").put(0, history);
            ZipFile zip = new ZipFile(TrueZipUtil.zipTrueFile("erasedline"));
            String page = FileUtil.readStringFromInputStream(zip.getInputStream(zip.getEntry("pages/" + pages.get(0).getFilename())));
            zip.close();
            // The saved page must not contain the "straight" key at all, so a reload has no line
            // to bring back.
            assertFalse(page, page.contains("\"straight\""));
        } finally {
            ToolBox.getInstance().setFileObject(before);
        }
    }
}
