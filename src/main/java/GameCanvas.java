/*
 * Draws a static splash screen: a white background, one title image and a row of four pet images.
 * Both images are loaded from resources on the first paint and kept in fields after that.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas {
	
    Image titleImage;
    Image petImage;
    
    private int pendingInput = 0;
    private int tickCounter = 0;

    public void paint(Graphics g) {
        // white background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, DivaDeeDancing.screenWidth, DivaDeeDancing.screenHeight);

        g.setColor(ImageCache.colorBlack);
        
        // images are loaded on first paint
        if (titleImage == null) {
	        // A failed load is ignored and leaves the field null, so the next paint tries to load
	        // it again.
	        try {
	        	titleImage = Image.createImage("/image/l_text.png");
	        } catch (IOException e) {
	        }
        }

        g.drawImage(titleImage,
                DivaDeeDancing.offsetX + 44,
                DivaDeeDancing.offsetY + 66,
                Graphics.LEFT | Graphics.TOP);

        if (petImage == null) {
	        try {
	        	petImage = Image.createImage("/image/g_pet0.png");
	        } catch (IOException e) {
	        }
        }

        // Four copies 15 pixels apart, at x = 34, 49, 64 and 79 past offsetX, all with their
        // bottom edge on y 49.
        for (int i = 0; i < 4; i++) {
	        g.drawImage(petImage,
	                DivaDeeDancing.offsetX + 34 + i * 15,
	                DivaDeeDancing.offsetY + 49,
	                Graphics.LEFT | Graphics.BOTTOM);
        }
    }
}
