/*
 * Runs a short intro conversation as a per-frame state machine. A portrait slides in from the
 * right, and each dialog line is typed out one character at a time. A blinking cursor then waits
 * for a confirm key, and in the first two scenes a menu choice follows that can add 100 to the
 * music, sport and game totals in the canvas's gameData. The owner calls tick once per frame: tick
 * keeps the menu music playing, draws through render, advances the typing, then lets update read
 * keys and return the screen code. These methods share state, sceneIndex, lineIndex, lineChars and
 * visibleCharCount, and render itself ends MODE_FADE_IN.
 */
package calviro;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro dialog shown one character at a time, then a choice that adds points to gameData. tick()
 * returns update()'s code: SCREEN_KEEP keeps the scene running and SCREEN_STORY means the last
 * dialog has been dismissed.
 */
public class DialogScene {

    private MainCanvas canvas;
    /**
     * Current mode, one of the MODE_ constants. It starts at MODE_FADE_IN, and render, tick and
     * update each move it forward at different points.
     */
    private byte state;

    private static final byte MODE_FADE_IN = -1;
    private static final byte MODE_TEXT = 0;
    private static final byte MODE_WAIT = 1;
    private static final byte MODE_CHOICE = 2;

    /**
     * The current line as split by Effects.splitChars. Render reads it by position with elementAt,
     * casts each element to String and draws one element per grid cell.
     */
    private Vector lineChars;
    private int charWidth;

    /**
     * Highlighted option in MODE_CHOICE. It is kept in 0..1 for scene 0 and 0..2 for scene 1, and
     * reset to 0 when a scene ends.
     */
    private int choiceIndex;
    /**
     * Index into dialogLines of the scene being shown. It also decides which option list render
     * draws and which points a confirm awards.
     */
    private int sceneIndex;
    /**
     * How many elements of lineChars are drawn. In MODE_TEXT it grows by one every 4 frames, so 20
     * elements take 80 frames.
     */
    private int visibleCharCount;
    /**
     * Index of the line within the current scene. Every scene here holds one line, so it stays 0
     * and MODE_WAIT goes straight to MODE_CHOICE.
     */
    private int lineIndex;
    /**
     * X position of the portrait during MODE_FADE_IN. It starts at the screen width, so the
     * portrait begins fully off screen to the right.
     */
    private int slideOffset;

    private Image portrait;
    private Image cursorImage;
    private Image background;

    /**
     * Kept equal to dialogLines[sceneIndex]. update checks the row length through dialogLines but
     * reads the text through this field, so both must refer to the same row.
     */
    private String[] currentLines;

    /**
     * One row per scene, each holding that scene's lines. After the last row's text, update
     * returns SCREEN_STORY, so that row never gets a choice.
     */
    private static final String[][] dialogLines = {
        {
            "善良的人啊，你来到了这个世界,你打算挽救这个世界吗？"
        },
        {
            "你需要有一颗拯救世人的心，对了。你喜欢什么？"
        },
        {
            "善良的人，祝你好运！"
        }
    };

    public DialogScene(MainCanvas canvas) {
        this.canvas = canvas;
        this.choiceIndex = 0;
        this.sceneIndex = 0;
        this.visibleCharCount = 0;
        this.lineIndex = 0;
        this.slideOffset = GameConfig.screenWidth;
        this.state = MODE_FADE_IN;
        this.currentLines = dialogLines[lineIndex];
        this.lineChars = Effects.splitChars(currentLines[lineIndex]);
        // Every element of lineChars is placed on a fixed grid this wide, measured from one CJK glyph.
        charWidth = GameConfig.font.stringWidth("啊");
        // If an image fails to load, the exception is only printed and that field stays null, and
        // render later passes it to drawImage.
        try {
            cursorImage = Image.createImage("/res/dialog/book.png");
            portrait = Image.createImage("/res/create/nv.png"); 
            background = Image.createImage("/res/dialog/3.png"); 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte update() {
        if (canvas.paused) {
            // While paused, only these three keys resume, and the scene keeps returning SCREEN_KEEP.
            if (canvas.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || canvas.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) || canvas.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                canvas.paused = false;
            }
            return MainCanvas.SCREEN_KEEP;
        }
        // MODE_FADE_IN has no case, so keys pressed while the portrait slides in are not acted on.
        switch (state) {
        case MODE_TEXT:
            // any confirm key skips the typing effect
            if (!canvas.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) && !canvas.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true) && !canvas.checkKeyFlag(MainCanvas.FLAG_FIRE, true) && !canvas.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                break;
            }
            // Jumps straight to MODE_WAIT, where render draws every element of lineChars whatever
            // visibleCharCount holds.
            visibleCharCount = lineChars.size() - 1;
            state = MODE_WAIT;
            break;
        case MODE_WAIT:
            if (canvas.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) || canvas.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true) || canvas.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || canvas.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                // With three rows in dialogLines this is true only in scene 2, so dismissing its
                // line leaves the scene without a choice.
                if (sceneIndex >= dialogLines.length - 1) {
                    return MainCanvas.SCREEN_STORY;
                }
                if (lineIndex < (dialogLines[sceneIndex].length - 1)) {
                    lineIndex++;
                    visibleCharCount = 0;
                    lineChars = Effects.splitChars(currentLines[lineIndex]);
                    state = MODE_TEXT;
                } else {
                    state = MODE_CHOICE;
                }
            }
            break;
        case MODE_CHOICE:
            if (canvas.checkKeyFlag(MainCanvas.FLAG_UP, true) || canvas.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true)) {
                if (sceneIndex == 0) {
                    if (choiceIndex > 0) {
                        choiceIndex--;
                    }
                } else if (sceneIndex == 1) {
                    if (choiceIndex > 0) {
                        choiceIndex--;
                    }
                }
            }
            // The upper bounds match the options render lists: two for scene 0 and three for scene
            // 1.
            if (canvas.checkKeyFlag(MainCanvas.FLAG_DOWN, true) || canvas.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true)) {
                if (sceneIndex == 0) {
                    if (choiceIndex < 1) {
                        choiceIndex++;
                    }
                } else if (sceneIndex == 1) {
                    if (choiceIndex < 2) {
                        choiceIndex++;
                    }
                }
            }
            // SOFT_2 is not a confirm key here, although it does advance MODE_TEXT and MODE_WAIT.
            if (canvas.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) || canvas.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || canvas.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                if (sceneIndex < dialogLines.length - 1) {
                    if (sceneIndex == 0) {
                        // In scene 0 only the first option adds points, 100 to each of the three
                        // totals. The second option moves on with no change.
                        if (choiceIndex == 0) {
                            canvas.gameData.musicPoints += 100;
                            canvas.gameData.sportPoints += 100;
                            canvas.gameData.gamePoints += 100;
                        }
                    } else if (sceneIndex == 1) {
                        if (choiceIndex == 0) {
                            canvas.gameData.musicPoints += 100;
                        } else if (choiceIndex == 1) {
                            canvas.gameData.sportPoints += 100;
                        } else if (choiceIndex == 2) {
                            canvas.gameData.gamePoints += 100;
                        }
                    }
                    // The next scene resets the line, reveal and choice state and reloads the
                    // characters before typing starts again.
                    sceneIndex++;
                    lineIndex = 0;
                    visibleCharCount = 0;
                    choiceIndex = 0;
                    currentLines = dialogLines[sceneIndex];
                    lineChars = Effects.splitChars(currentLines[lineIndex]);
                    state = MODE_TEXT;
                } else {
                    sceneIndex++;
                }
            }
            break;
        }
        return MainCanvas.SCREEN_KEEP;
    }

    /**
     * Render passes these fields to drawImage, so it must not run again after this call.
     */
    public void releaseImages() {
        cursorImage = null;
        portrait = null;
        background = null;
    }

    public void render(Graphics g) {
        // Nothing is drawn while paused, and so MODE_FADE_IN does not advance either.
        if (canvas.paused) {
            return;
        }
        g.drawImage(background, 0, 0, 0);
        canvas.drawDialogFrame();

        if (state == MODE_FADE_IN) {
            // slideOffset drops 8 px per rendered frame. With a 240 px wide screen it reaches 0
            // after 30 frames, and the next frame switches to MODE_TEXT while drawing the portrait
            // at 0. A width that is not a multiple of 8 ends slightly negative before the switch.
            if (slideOffset > 0) {
                slideOffset -= 8;
            } else {
                state = MODE_TEXT;
            }
            // The portrait's bottom edge sits 74 px above the screen bottom.
            g.drawImage(portrait, slideOffset, GameConfig.screenHeight - 74, Graphics.BOTTOM | Graphics.LEFT);
            
        } else if (state == MODE_TEXT) {
            // text wraps after 13 characters per row
            for (int i = 0; i < visibleCharCount; i++) {
                g.setColor(0xFFFFFF);
                // The x term reduces to 8 + charWidth * (i % 13), and y steps 20 px per row. With
                // charWidth 12, element 14 lands at x 20 on the second row, at screenHeight - 44.
                g.drawString((String)lineChars.elementAt(i), charWidth * i + 8 - ((i / 13) * (charWidth * 13)), GameConfig.screenHeight - 64 + ((i / 13) * 20), Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(portrait, 0, GameConfig.screenHeight - 74, Graphics.BOTTOM | Graphics.LEFT);

        } else if (state == MODE_WAIT) {
            g.drawImage(portrait, 0, GameConfig.screenHeight - 74, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < lineChars.size(); i++) {
                g.drawString((String)lineChars.elementAt(i), charWidth * i + 8 - ((i / 13) * (charWidth * 13)), GameConfig.screenHeight - 64 + ((i / 13) * 20), Graphics.TOP | Graphics.LEFT);
            }
            // animated cursor: three 19px frames cycled by the frame counter
            g.setClip(GameConfig.screenWidth - 28, GameConfig.screenHeight - 23, 24, 19);
            // (frameCounter % 15) / 5 gives 0, 1 or 2, each held for 5 frames, and the image moves
            // up 19 px per step so the 24x19 clip shows one strip. For frameCounter 37 that is 7 /
            // 5 = 1, an offset of -19.
            g.drawImage(cursorImage, GameConfig.screenWidth - 28, GameConfig.screenHeight - 23 - ((int)(MainCanvas.frameCounter % 15L) / 5) * 19, Graphics.TOP | Graphics.LEFT);
            // Restoring the full-screen clip is needed, or later drawing on this Graphics would be
            // cut to the cursor box.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else if (state == MODE_CHOICE) {
            g.drawImage(portrait, 0, GameConfig.screenHeight - 74, Graphics.BOTTOM | Graphics.LEFT);
            if (sceneIndex == 0) {
                g.setColor(0x603811);
                // The highlight bar is 128 px wide and centred. It moves 20 px per choiceIndex,
                // matching the 20 px spacing of the option rows.
                g.fillRect((GameConfig.screenWidth >> 1) - 64, GameConfig.screenHeight - 64 + choiceIndex * 20, 128, GameConfig.fontHeight);
                g.setColor(0xFFFF00);
                g.drawString("是", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 64, Graphics.TOP | Graphics.HCENTER);
                g.drawString("否", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 44, Graphics.TOP | Graphics.HCENTER);
            } else if (sceneIndex == 1) {
                g.setColor(0x603811);
                g.fillRect((GameConfig.screenWidth >> 1) - 64, GameConfig.screenHeight - 64 + choiceIndex * 20, 128, GameConfig.fontHeight);
                g.setColor(0xFFFF00);
                g.drawString("音乐", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 64, Graphics.TOP | Graphics.HCENTER);
                g.drawString("运动", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 44, Graphics.TOP | Graphics.HCENTER);
                g.drawString("游戏", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 24, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public byte tick() {
        // Restarts the menu track whenever sound is on and the track has stopped.
        if (this.canvas.gameData.soundEnabled) {
            if (!this.canvas.audio.isPlaying(AudioManager.TRACK_MENU)) {
                this.canvas.audio.playTrack(AudioManager.TRACK_MENU);
            }
        }
        // Drawing comes before the reveal step below, so a character revealed in this tick first
        // shows in the next one.
        render(canvas.graphics);
        switch (state) {
        case MODE_TEXT:
            // Reveals one element every fourth frame. Once all are shown, the next fourth frame
            // switches to MODE_WAIT. This runs even while canvas.paused is set, since only render
            // and update check that flag.
            if (MainCanvas.frameCounter % 4L == 0L) {
                if (visibleCharCount < lineChars.size()) {
                    visibleCharCount++;
                } else {
                    state = MODE_WAIT;
                }
            }
            break;
        default:
            break;
        }
        // Keys are read after drawing and animation, and update's screen code goes straight back
        // to the caller.
        return update();
    }
}
