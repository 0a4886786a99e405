/*
 * Groups the package's layout settings as static fields: a small plain system font, text and menu
 * placement in pixels, line height, scroll and sleep steps, and grid size.
 */
package Main;

import javax.microedition.lcdui.Font;

public final class LayoutConstants {

    static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    static int scrollStep = 8;
    static int lineHeight = 12;
    static int eyeOffsetX = 0;
    static int textHeight = 150;
    static int menuTop = 130;
    static int textWidth = 210;

    static int textOffsetY = 19;

    static int gridRows =15;
    static int sleepStep = 10;
    static int gridCols = 10;
}
