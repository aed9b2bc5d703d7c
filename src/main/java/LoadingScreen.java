/*
 * Shows the logo with a progress bar while runLoop() loads each named image that is still missing
 * into RacingCanvas.images, repainting after every step. A load failure shows an error alert and
 * sets RacingCanvas.exiting, which stops the loop. The right soft key exits at any time. When the
 * loop ends, the intro splash becomes the next screen and the menus are built.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Preloads all game resources.
class LoadingScreen extends BaseScreen {

    int loadProgress;
    /**
     * Runs when the screen is constructed, so a missing logo also raises the error alert.
     */
    Image logo = loadImage("intro");
    /**
     * Loads /<filename>.png as a resource. On IOException it shows an error Alert that returns to
     * the canvas when dismissed, flags the game to exit and returns null.
     */
    static Image loadImage(String filename) {
        try {
            return Image.createImage("/"+ filename +".png");
        } catch (IOException ex) {
            RacingCanvas.instance.display.setCurrent(new Alert("IF Racing 2", "Cannot load\n/"
                      + filename +".png", null, AlertType.ERROR), RacingCanvas.instance);
            RacingCanvas.exiting = true;
            return null;
        }
    }

    void runLoop() {
        engine.setInfoLabels(null, "Exit");
        RacingCanvas.repaintCanvas();
        int i = 0;
        while(i < RacingCanvas.resourceNames.length && ! RacingCanvas.exiting) {
            IF_Racing2.pauseIfNeed();
            // Skips empty slots and images already loaded, so a later pass only fills the gaps.
            if(RacingCanvas.resourceNames[i] != null
                    && RacingCanvas.images[i] == null) {
                RacingCanvas.images[i] = loadImage(RacingCanvas.resourceNames[i]);
            }
            ++i;
            // Scales progress to a 170-pixel bar; with 21 names, i = 20 gives 170 and i = 21 gives
            // 178, so the clamp below is needed on the final step.
            loadProgress = 170 * i / (RacingCanvas.resourceNames.length - 1);
            if(loadProgress > 170) loadProgress = 170;
            RacingCanvas.repaintCanvas();
        }
        // Create the menus ahead of use.
        nextScreen = SplashScreen.createIntro();
        MenuScreen.getMainMenu();
        MenuScreen.getPauseMenu(null);
        MenuScreen.getSettingsMenu();
        MenuScreen.getHelpMenu();
        MenuScreen.getQuitMenu();
        MenuScreen.getNewGameMenu();
        MenuScreen.getStartMenu();
        MenuScreen.getDeleteGhostMenu();
    }

    void paint(Graphics g) {
        int screenWidth = 176;
        int screenHeight = 188;
        int middleX = screenWidth / 2;
        int middleY = screenHeight / 2;
        g.drawImage(logo, middleX, middleY, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xf3961c);
        // The bar fill and its outline sit at y = 94 + 78 = 172, near the bottom of the 188-pixel
        // screen.
        g.fillRect(1, middleY + 94 - 16, loadProgress, 15);
        g.setColor(0);
        g.drawRect(1, middleY + 94 - 16, screenWidth - 3, 14);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0);
        g.drawString("loading...", 11, middleY + 94 - 14, Graphics.TOP | Graphics.LEFT);
    }

    void onKey(int code) {
        // right soft key
        if(code == -7) {
            IF_Racing2.exit();
        }
    }
}
