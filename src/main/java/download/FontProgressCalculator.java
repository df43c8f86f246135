/*
 * Download fraction of a font file, clamped to 0..1.
 */
package download;

/**
 * 字体下载进度: 已下载大小占文件大小的比例(0~1)
 */
public class FontProgressCalculator {

    public static double getProgress(int downloadSize, int fileSize) {
        if (fileSize <= 0 || downloadSize <= 0) {
            return 0;
        }
        // Example: 512 of 2048 gives 0.25; non-positive sizes give 0 and overshoot gives 1.
        return downloadSize >= fileSize ? 1 : (double) downloadSize / fileSize;
    }
}
