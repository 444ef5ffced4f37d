/*
 * Loads PNG images from the /image/ resources into fields and arrays grouped for lobby, in-game
 * and menu use, and hands them out through getters. loadAll runs the three group loaders in turn
 * and then sets the loaded flag, which the MIDlet's startApp checks so loading happens once. Each
 * group is read inside its own try block, so an IOException ends only the rest of that group,
 * leaving those entries null while later groups still load. Getters index the arrays directly, so
 * an out-of-range index throws and an entry that failed to load comes back null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageCache {

    // Diva colors
    static final int colorRed = 0x00FF0000;
    static final int colorBlack = 0x00000000;
    static final int colorDarkBlue = 0x00000099;
    static final int colorDarkRed = 0x00BF0000;
    static final int colorBrightRed = 0x00FF0000;
    static final int colorBlue = 0x000000FF;
    static final int colorGreen = 0x0000FF00;
    static final int colorYellow = 0x00FFFF00;
    static final int colorPurple = 0x0024FFFF;
    static final int colorOrange = 0x00FFDB00;
    static final int colorMaroon = 0x00E1DB00;
    static final int colorDarkOrange = 0x00DB4900;
    static final int colorCream = 0x00FFFFAA;

    // Game Images
    Image unusedImage;
    /**
     * Array sizes are fixed by the loaders: 7 diva frames and 4 each of pet, arrow, arrow-effect
     * and message images.
     */
    Image[] divaFrames;
    Image[] petImages;
    Image[] arrowImages;
    Image[] arrowEffectImages;
    Image[] messageImages;
    Image gameBackground;
    Image gameLight;
    /**
     * Stays false until loadAll finishes, including while loading is in progress.
     */
    private boolean loaded = false;

    // Menu Images
    Image titleImage;
    Image[] menuDivaImages;
    Image[] balloonImages;
    Image[] menuArrowImages;
    Image spareImage;

    // Lobby Images
    Image lobbyPressImage;
    Image lobbyBackground;

    /* ************************************************************************** *
     * Load All
     * ************************************************************************** */

    public void loadAll(){
        loadLobbyImages();
        loadGameImages();
        loadMenuImages();
        // Set even when files failed, since each loader swallows its IOException; true means
        // loading ran, not that every image exists.
        loaded = true;
    }

    public boolean isLoaded(){
        return loaded;
    }
    
    /* ************************************************************************** *
     * Game Images
     * ************************************************************************** */

    // Load the Game Images
    public void loadGameImages(){

        int index;

        // Files are named by index, e.g. index 3 reads /image/g_diva3.png; the first failure ends
        // the loop and leaves that frame and all later ones null.
        divaFrames = new Image[7];        
        try {
            for(index=0; index < divaFrames.length; index++){
                divaFrames[index] = Image.createImage("/image/g_diva" + index + ".png");
            }
        }
        catch (IOException e) {}

        petImages = new Image[4];
        arrowImages = new Image[4];
        arrowEffectImages = new Image[4];
        messageImages = new Image[4];
        // One loop fills four arrays per index, so if g_arw2.png fails, petImages[2] is already
        // set, arrowImages, arrowEffectImages and messageImages are null from index 2, and every
        // index-3 entry is null.
        try {
            for(index=0; index < petImages.length; index++){
                petImages[index] = Image.createImage("/image/g_pet" + index + ".png");
                arrowImages[index] = Image.createImage("/image/g_arw" + index + ".png");
                arrowEffectImages[index] = Image.createImage("/image/g_arweff" + index + ".png");
                messageImages[index] = Image.createImage("/image/g_msg" + index + ".png");
            }
        }
        catch (IOException e) {}

        // Background and light share one try, so a failed background also leaves gameLight null.
        try {
            gameBackground = Image.createImage("/image/g_back.png");
            gameLight = Image.createImage("/image/g_light.png");
        }
        catch (IOException e) {}
    }


    /**
     * Throws outside 0 to 6, and before loadGameImages runs divaFrames itself is null.
     */
    public Image getDivaFrame(int image){
        return divaFrames[image];
    }
    
    public Image getPetImage(int image){
        return petImages[image];
    }

    public Image getArrowImage(int image){
        return arrowImages[image];
    }

    public Image getArrowEffectImage(int image){
        return arrowEffectImages[image];
    }
    
    public Image getGameBackground(){
        return gameBackground;
    }

    public Image getGameLight(){
        return gameLight;
    }

    public Image getMessageImage(int image){
        return messageImages[image];
    }
    
    /* ************************************************************************** *
     * Menu Images
     * ************************************************************************** */

    public void loadMenuImages(){
        
        int index;

        balloonImages = new Image[2];
        try {
            for(index=0; index < balloonImages.length; index++){
                balloonImages[index] = Image.createImage("/image/m_balloon" + index + ".png");
            }
        }
        catch (IOException e) {}

        menuDivaImages = new Image[6];
        try {
            for(index=0; index < menuDivaImages.length; index++){
                menuDivaImages[index] = Image.createImage("/image/m_diva" + index + ".png");
            }
        }
        catch (IOException e) {}

        menuArrowImages = new Image[4];
        try {
            for(index=0; index < menuArrowImages.length; index++){
                menuArrowImages[index] = Image.createImage("/image/m_arrow" + index + ".png");
            }
        }
        catch (IOException e) {}

        // The title has its own try, so it still loads when a balloon, diva or arrow image failed.
        try {
            titleImage = Image.createImage("/image/m_title.png");
        }
        catch (IOException e) {}
    }

    public Image getTitleImage(){
        return titleImage;
    }

    public Image getMenuDivaImage(int image){
        return menuDivaImages[image];
    }

    public Image getBalloonImage(int image){
        return balloonImages[image];
    }

    public Image getMenuArrowImage(int image){
        return menuArrowImages[image];
    }
    
    /* ************************************************************************** *
     * Lobby Images
     * ************************************************************************** */
    
    public void loadLobbyImages(){
        // A failed background also leaves lobbyPressImage null, as both share one try.
        try {
            lobbyBackground = Image.createImage("/image/l_back.png");
            lobbyPressImage = Image.createImage("/image/l_press.png");
        }
        catch (IOException e) {}
    }

    public Image getLobbyBackground(){
        return lobbyBackground;
    }

    public Image getLobbyPressImage(){
        return lobbyPressImage;
    }

}
