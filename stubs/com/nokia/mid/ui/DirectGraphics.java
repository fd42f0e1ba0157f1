// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
// program calls.
package com.nokia.mid.ui;

public interface DirectGraphics {

    /**
     * Fills the polygon whose corners are xPoints[xOffset + i], yPoints[yOffset + i] for i below
     * nPoints with argbColor, blended over what is already drawn by its alpha.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
