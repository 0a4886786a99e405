/*
 * Wraps the obstacle images from GameView in MIDP sprites, one slot per image index, and draws one
 * slot at a time. setFrame maps an obstacle type to a slot, frame and rotation and makes that slot
 * current. setPosition, paint, getWidth and getHeight then act on the current slot only, so
 * setFrame comes first.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Sprite2 {

    private Image[] images;
    private int count;
    Sprite[] sprites;
    int current;

    /**
     * Indices 0 to 4 become single-frame sprites; index 5 is cut into a six-by-two frame grid,
     * index 6 five-by-two and higher ones two-by-one, each only when wider than image 0, else the
     * slot stays null. Example: a 120 by 40 image at index 5 gives 20 by 20 frames.
     */
    public Sprite2() {
        count = GameView.imageCount;
        current = 0;
        images = new Image[count];
        sprites = new Sprite[count];
        for (int i = 0; i < count; i++) {
            images[i] =  GameView.obstacleImages[i];
            if (i < 5) {
                sprites[i] = new Sprite(images[i], images[i].getWidth(), images[i].getHeight());
            }
            else if((i == 5) && (images[i].getWidth()>images[0].getWidth())){
                sprites[i] = new Sprite(images[i], images[i].getWidth()/6, images[i].getHeight()/2);
            }else if((i == 6) && (images[i].getWidth()>images[0].getWidth())){
                sprites[i] = new Sprite(images[i], images[i].getWidth()/5, images[i].getHeight()/2);
            }else if (images[i].getWidth()>images[0].getWidth()){
                sprites[i] = new Sprite(images[i], images[i].getWidth()/2, images[i].getHeight());
            }
        }
    }

    // Types 6 and 8 reuse sprites 5 and 6 rotated by 180 degrees.
    public final void setFrame(int val, int frm) {
        // Type 7 shows slot 6 unrotated and type 9 slot 7, whose transform is never set here;
        // other values leave current unchanged. frm must be a valid frame of the chosen sprite, or
        // Sprite.setFrame throws IndexOutOfBoundsException.
        switch (val) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                current = val;
                sprites[current].setFrame(frm);
                sprites[current].setTransform(Sprite.TRANS_NONE);
            }
            break;
            case 6: {
                current = 5;
                sprites[current].setFrame(frm);
                sprites[current].setTransform(Sprite.TRANS_ROT180);
            }
            break;
            case 7:{
                current = 6;
                sprites[current].setFrame(frm);
                sprites[current].setTransform(Sprite.TRANS_NONE);
            }
            break;
             case 8:{
                current = 6;
                sprites[current].setFrame(frm);
                sprites[current].setTransform(Sprite.TRANS_ROT180);
            }
            break;
             case 9:{
                current = 7;
                sprites[current].setFrame(frm);
            }
            break;

        }
    }

    /**
     * Each sprite keeps its own position, so after setFrame switches slot the position must be set
     * again.
     */
    public final void setPosition(int x, int y) {
        sprites[current].setPosition(x, y);
    }

    public final void paint(Graphics g) {
        sprites[current].paint(g);
    }

    /**
     * Halving slots 5 and 6 matches their two-row frame grids, giving one frame's height.
     */
    public final int getHeight() {

        if(current == 5||current == 6){
            return (images[current].getHeight()/2);
        }else{
            return (images[current].getHeight());
        }
    }

    /**
     * Divisors mirror the constructor's frame widths, so a 120-pixel-wide slot 5 image reports 20.
     */
    public final int getWidth() {
        if (current == 5) {
            return (images[current].getWidth() / 6);

        } else if (current == 6) {
            return (images[current].getWidth() / 5);
        }else if (current == 7) {
            return (images[current].getWidth()/2);
        } else {
            return (images[current].getWidth());
        }
    }
}
