// Stand-in for MuPDF's com.artifex.mupdfdemo.MuPDFCore (a native PDF renderer, not served): the
// members CaptureCommitActivity calls, handing the work to PDFBox.
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * One open document. A file that is not a PDF throws from the constructor; one locked by a user
 * password stays closed until authenticatePassword opens it. Page sizes are in points.
 */
public class MuPDFCore {
    private final File file;
    private PDDocument document;

    /**
     * Takes only a path, where MuPDF's constructor also takes a Context.
     */
    public MuPDFCore(String path) throws IOException {
        file = new File(path);
        try {
            document = PDDocument.load(file);
        } catch (InvalidPasswordException e) {
            document = null;
        }
    }

    public boolean needsPassword() {
        return document == null;
    }

    public boolean authenticatePassword(String password) {
        try {
            document = PDDocument.load(file, password == null ? "" : password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    public PointF getPageSize(int page) {
        PDPage pdPage = document.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        // A page turned a quarter shows its box on its side.
        if (pdPage.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the page at pageW points wide (pageH follows the page's own shape) and draws the
     * patch at (patchX, patchY) of that rendering into the bitmap's top left corner.
     */
    public synchronized void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
        // The cookie is never read, so a draw here can't be stopped part-way, unlike MuPDF, where
        // Cookie.abort ends a running draw.
        try {
            float scale = pageW / getPageSize(page).x;
            BufferedImage image = new PDFRenderer(document).renderImage(page, scale, ImageType.RGB);
            int width = Math.min(Math.min(patchW, bitmap.getWidth()), image.getWidth() - patchX);
            int height = Math.min(Math.min(patchH, bitmap.getHeight()), image.getHeight() - patchY);
            int[] pixels = image.getRGB(patchX, patchY, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the document; the core is not used afterwards. */
    public synchronized void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            // nothing left to release
        }
        document = null;
    }

    /** Rendering in progress; the callers only pass it along. */
    public class Cookie {
    }
}
