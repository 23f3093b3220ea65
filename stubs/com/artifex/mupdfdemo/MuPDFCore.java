/*
 * This stub draws pages with PDFBox into a java.awt image and copies its pixels into the Bitmap,
 * unlike MuPDF, which renders through its own native library.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Stand-in for MuPDF's MuPDFCore (not the real library): opens a PDF file and hands page count,
 * page size and page drawing on to Apache PDFBox (pdfbox runs on the JVM; the pixels are copied
 * into an android Bitmap).
 */
public class MuPDFCore {
    private PDDocument document;
    private PDFRenderer renderer;

    public MuPDFCore(Context context, String filename) throws Exception {
        document = PDDocument.load(new File(filename));
        renderer = new PDFRenderer(document);
    }

    public synchronized int countPages() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Page size in points (1/72 inch). */
    public synchronized PointF getPageSize(int page) {
        PDRectangle box = document.getPage(page).getCropBox();
        int rotation = document.getPage(page).getRotation();
        if (rotation % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH.
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY,
                                        int patchW, int patchH) {
        Bitmap bm = Bitmap.createBitmap(Math.max(1, patchW), Math.max(1, patchH), Bitmap.Config.ARGB_8888);
        drawPageBitmap(bm, page, pageW, pageH, patchX, patchY, patchW, patchH);
        return bm;
    }

    public synchronized void drawPageBitmap(Bitmap bm, int page, int pageW, int pageH, int patchX,
                                            int patchY, int patchW, int patchH) {
        if (document == null || patchW <= 0 || patchH <= 0) {
            return;
        }
        int w = Math.min(patchW, bm.getWidth());
        int h = Math.min(patchH, bm.getHeight());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, h);
            PointF size = getPageSize(page);
            AffineTransform t = new AffineTransform();
            t.translate(-patchX, -patchY);
            t.scale(pageW / size.x, pageH / size.y);
            g.transform(t);
            renderer.renderPageToGraphics(page, g);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            g.dispose();
        }
        int[] pixels = new int[w * h];
        img.getRGB(0, 0, w, h, pixels, 0, w);
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public synchronized boolean isDestory() {
        return document == null;
    }

    public synchronized void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception ignored) {
        }
        document = null;
        renderer = null;
    }
}
