// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{

    /** Draws the image, flipped horizontally for manipulation 8192 and as it is for 0. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

}
