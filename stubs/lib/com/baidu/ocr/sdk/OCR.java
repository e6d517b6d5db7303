/* Stand-in for the Baidu OCR SDK (a cloud service, not served): general recognition done on this machine by Debian's tesseract (tesseract-ocr, chi_sim and eng data). */
package com.baidu.ocr.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.Location;
import com.baidu.ocr.sdk.model.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs tesseract on the image in a worker thread and reads its TSV output: each text line of the
 * page becomes a Word with the line's width, and the listener is called on the main thread.
 */
public class OCR {
    private static final OCR INSTANCE = new OCR();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void recognizeGeneral(final GeneralParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GeneralResult result = recognize(params.getImageFile());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (final IOException | InterruptedException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new OCRError("recognition failed: " + e.getMessage(), e));
                        }
                    });
                }
            }
        }, "ocr").start();
    }

    private static GeneralResult recognize(File image) throws IOException, InterruptedException {
        // Only the image file is taken from params, and the languages are fixed to simplified
        // Chinese and English. The Baidu SDK's GeneralParams also choose options such as the
        // language type.
        ProcessBuilder builder = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng", "tsv");
        builder.redirectError(new File("/dev/null"));
        Process process = builder.start();
        GeneralResult result = new GeneralResult();
        Word line = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String row = reader.readLine(); // column names
            while ((row = reader.readLine()) != null) {
                // level, page, block, paragraph, line, word, left, top, width, height, confidence, text
                String[] cells = row.split("\t", -1);
                if (cells.length < 12) {
                    continue;
                }
                if ("4".equals(cells[0])) {
                    line = new Word();
                    line.words = "";
                    line.location = new Location();
                    // Only the width of each line's location is set here; the Baidu service also
                    // reports where each line lies on the image.
                    line.location.width = Integer.parseInt(cells[8]);
                    result.getWordList().add(line);
                } else if ("5".equals(cells[0]) && line != null && !cells[11].trim().isEmpty()) {
                    line.words = join(line.words, cells[11].trim());
                }
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException("tesseract exit " + process.exitValue() + " on " + image);
        }
        for (int i = result.getWordList().size() - 1; i >= 0; i--) {
            if (result.getWordList().get(i).words.isEmpty()) {
                result.getWordList().remove(i);
            }
        }
        return result;
    }

    /** Words of Latin text keep a space between them; Chinese characters are written without one. */
    private static String join(String text, String word) {
        if (text.isEmpty()) {
            return word;
        }
        boolean wide = text.charAt(text.length() - 1) >= 0x2E80 || word.charAt(0) >= 0x2E80;
        return wide ? text + word : text + " " + word;
    }
}
