// Stand-in for the native library "photoprocess" behind com.microsoft.office.officelens.photoprocess.PhotoProcessor
// (JNI, can't be had): a Robolectric shadow, on the test class path, that finds the page in a preview frame.
package stubshadows;

import com.microsoft.office.officelens.photoprocess.CroppingQuad;
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;
import com.microsoft.office.officelens.photoprocess.PhotoProcessor;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The page is the bright part of the frame's luma plane (NV21: the first width * height bytes),
 * split from the ground at Otsu's threshold (OpenCV's, as in ScannerEngine); its corners are the
 * bright pixels lying furthest towards each corner of the frame. A frame without such a part
 * (under a twentieth of it, or nearly all of it) has no page and gives null.
 */
@Implements(PhotoProcessor.class)
public class ShadowPhotoProcessor {
    private CroppingQuad lastQuad;

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    @Implementation
    protected LiveEdgeQuad getLiveEdgeQuad(byte[] imageData, int width, int height) {
        int size = width * height;
        Mat luma = new Mat(height, width, CvType.CV_8UC1);
        luma.put(0, 0, imageData, 0, size);
        int threshold = (int) Imgproc.threshold(luma, luma, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        luma.release();
        // Corner scores: top-left min(x + y), bottom-right max(x + y), top-right max(x - y),
        // bottom-left min(x - y).
        int[] best = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        int[][] corners = new int[4][2];
        int bright = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((imageData[y * width + x] & 0xff) <= threshold) {
                    continue;
                }
                bright++;
                int[] scores = {x + y, x + y, x - y, x - y};
                for (int c = 0; c < 4; c++) {
                    boolean further = c == 0 || c == 3 ? scores[c] < best[c] : scores[c] > best[c];
                    if (further) {
                        best[c] = scores[c];
                        corners[c][0] = x;
                        corners[c][1] = y;
                    }
                }
            }
        }
        if (bright < size / 20 || bright > size - size / 20) {
            lastQuad = null;
            return null;
        }
        // CroppingQuad's array order is top-left, bottom-left, bottom-right, top-right.
        CroppingQuad quad = new CroppingQuad(new float[]{
                corners[0][0], corners[0][1], corners[3][0], corners[3][1],
                corners[1][0], corners[1][1], corners[2][0], corners[2][1]});
        LiveEdgeQuad result = new LiveEdgeQuad(quad, quad.equals(lastQuad));
        lastQuad = quad.clone();
        return result;
    }
}
