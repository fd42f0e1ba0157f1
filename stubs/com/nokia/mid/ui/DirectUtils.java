// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
// DirectGraphics that draws on a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minX = Math.min(minX, xPoints[xOffset + i]);
                    maxX = Math.max(maxX, xPoints[xOffset + i]);
                    minY = Math.min(minY, yPoints[yOffset + i]);
                    maxY = Math.max(maxY, yPoints[yOffset + i]);
                }
                int width = maxX - minX;
                int height = maxY - minY;
                if (width <= 0 || height <= 0) {
                    return;
                }
                // A pixel is filled when its centre lies inside the polygon (even-odd rule); the
                // others stay transparent. The pixels are drawn as an image, which blends them by
                // their alpha.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    double centreY = minY + y + 0.5;
                    for (int x = 0; x < width; x++) {
                        double centreX = minX + x + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                            int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                            if ((yi > centreY) != (yj > centreY)
                                    && centreX < xj + (double) (xi - xj) * (centreY - yj) / (yi - yj)) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            pixels[y * width + x] = argbColor;
                        }
                    }
                }
                graphics.drawImage(Image.createRGBImage(pixels, width, height, true), minX, minY,
                        Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
