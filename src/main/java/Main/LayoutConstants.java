package Main;

import javax.microedition.lcdui.Font;

/**
 * Pixel sizes and spacing shared by screen layout code.
 */
public final class LayoutConstants {

    /**
     * Uses the device's small system font.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    static int fontSize = 8;
    static int lineHeight = 12;
    static int zero = 0;
    static int wideWidth = 150;
    static int narrowWidth = 130;
    static int panelWidth = 210;

    static int iconSize = 19;

    static int gap =15;
    static int marginSmall = 10;
    static int marginLarge = 10;
}
