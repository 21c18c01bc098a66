package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 處理圖像載入和繪製
public final class ImageRef {

    public Image image;

    // Constructor 從檔案載入圖像
    public ImageRef(String filename) {
        this(ResourceUtil.loadImage(filename));
    }

    // 私有建構子
    private ImageRef(Image image) {
        this.image = image;
    }

    // 繪製圖像的指定區域
    public final void drawRegion(Graphics g, int sx, int sy, int dx, int dy, int width, int height) {
        g.drawRegion(image, sx, sy, width, height, 0, dx, dy, 0);
    }

    // 繪製完整圖像
    public final void drawImage(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    // 檢查圖像是否為空
    public final boolean isEmpty() {
        return image == null;
    }

    public final void release() {
        if (image != null) {
            image = null;
        }
    }
}
