/*
 * Runs a scripted conversation screen selected by dialogType, which picks a background, the rows
 * of dialogTexts, prompts and faceIndexTable, and what the accept choice does. Each tick, update
 * plays the map track if needed, paints the current stage, advances the character reveal, and then
 * returns the result of updateState. The stage field links painting and input: 0 types the line
 * out, 1 shows the full line and waits, 2 offers the two choices, and 3 shows the player report.
 * Call release once the screen is left, because it drops every image that paint uses.
 */
package calviro;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScreen {

    public static final byte kindZero = 0;
    public static final byte kindMinusOne = -1;
    public static final byte kindOne = 1;
    public static final byte kindTwo = 2;
    public static final byte kindThree = 3;
    public static final byte kindFour = 4;
    public static final byte kindFive = 5;
    public static final byte kindSix = 6;
    public static final byte kindSeven = 7;
    public static final byte kindEight = 8;
    /**
     * One row per dialog type, and each entry is one line shown in turn. The length of a row sets
     * how many key presses in stage 1 advance the text before the prompt or the exit.
     */
    public static final String[][] dialogTexts = new String[][]{
        {""},
        {"老约翰，最近农场的状况怎么样？", "黑暗界的恶魔仍然在阻挠我们的工作。", "我会借助女神的力量驱赶他们，现在就出发吧！"},
        {"酒吧老板：你好，年轻人，想来放松下吗？", "好的~"},
        {"美丽的精灵，我是格利城的建设者，请问有什么可以帮忙的吗？", "善良的格利人，谢谢你的关心，我们仍然在抵抗恶魔的侵袭，似乎他们来自农场。", "我会很快把他们全部都消灭，那时我们一起重建神殿。", "如果恶魔不再是威胁，我会考虑你的建议。"},
        {"自从战争之后，这里就出现越来越多的恶魔，根本无法种植任何东西。", "哼！今天我会把他们全数消灭！"},
        {"你回来了，这是神界最新的报告"},
        {"这次可没那么容易了哦"},
        {"继续努力吧，善良的人"},
        {"这次恶魔好象又变多了"}
    };
    /**
     * Question drawn above the choices in stage 2, indexed by dialog type.
     */
    public static final String[] prompts = new String[]{"", "要查看报告吗？", "要开始游戏吗？", "要开始游戏吗？", "要开始游戏吗？", "要查看报告吗？", "要开始游戏吗？", "要开始游戏吗？", "要开始游戏吗？"};
    /**
     * Index 0 is the accept option, which updateState interprets per type; index 1 always returns
     * to the map.
     */
    public static final String[] choices = new String[]{"好的", "离开"};
    /**
     * Face number for each dialog type and line. Numbers are 1-based, and paint subtracts 1 to
     * index faces.
     */
    public final static byte[][] faceIndexTable = new byte[][]{
        {0},
        {1, 4, 1},
        {2, 1},
        {1, 3, 1, 3},
        {4, 1},
        {3},
        {5},
        {2},
        {3},
        {4}
    };

    private MainCanvas game;
    /**
     * 0 reveals the line, 1 shows the whole line, 2 shows the choice menu, and 3 shows the report.
     * Both update and updateState branch on it.
     */
    private byte stage;
    private int dialogType;
    /**
     * Highlighted choice, kept between 0 and choices.length - 1 without wrapping. Returning from
     * the report leaves it unchanged.
     */
    private int optionIndex;
    private Image background;
    private Image frameImage;
    private Image[] faces;
    private Image bookImage;
    private String[] lines;
    private int lineIndex;
    /**
     * Fixed horizontal advance for every character, measured from one sample CJK glyph in the game
     * font.
     */
    private int charWidth;
    /**
     * Number of leading characters of lineChars that stage 0 paints.
     */
    private int charCount;
    /**
     * The current line split by Effects.splitChars into one string per character, so paint can
     * place each character on its own grid cell.
     */
    private Vector lineChars;

    private static final byte kindNone = 0;
    private static final byte kindTwoAlt = 2;
    private static final byte kindOneAlt = 1;
    private static final byte kindThreeAlt = 3;

    /**
     * Builds the dialog for the type in game.gameData.dialogType, which indexes dialogTexts, prompts
     * and faceIndexTable, so it must be 1 to 8: type 0 loads no background and its face number 0
     * has no image, so it cannot be painted.
     */
    public DialogScreen(MainCanvas game) {
        this.game = game;
        this.dialogType = game.gameData.dialogType;
        this.lines = dialogTexts[dialogType];
        this.charCount = 0;
        this.lineIndex = 0;
        this.stage = 0;
        // The first line is split here so stage 0 has characters to reveal on the first tick.
        this.lineChars = Effects.splitChars(lines[lineIndex]);
        this.charWidth = GameConfig.font.stringWidth("啊");

        try {
            // Types n and n+4 share background n, for example types 3 and 7 both use 3.png.
            if (dialogType == 1 || dialogType == 5) {
                background = Image.createImage("/res/dialog/1.png");
            } else if (dialogType == 2 || dialogType == 6) {
                background = Image.createImage("/res/dialog/2.png");
            } else if (dialogType == 3 || dialogType == 7) {
                background = Image.createImage("/res/dialog/3.png");
            } else if (dialogType == 4 || dialogType == 8) {
                background = Image.createImage("/res/dialog/4.png");
            }

            // Loads 1.png to 5.png into slots 0 to 4, which matches face numbers 1 to 5 after
            // paint subtracts 1.
            faces = new Image[5];
            for (int i = 0; i < faces.length; i++) {
                faces[i] = Image.createImage("/res/face/" + (i + 1) + ".png");
            }

            frameImage = Image.createImage("/res/face/frame.png");
            bookImage = Image.createImage("/res/dialog/book.png");
        } catch (Exception ex) {
            // A failed load is only printed, and the loads after it in the block are skipped, so
            // those images stay null.
            ex.printStackTrace();
        }
    }

    /**
     * Clears every image reference, including the faces array itself, so paint cannot run after
     * this call.
     */
    public void release() {
        background = null;

        for (int i = 0; i < faces.length; i++) {
            faces[i] = null;
        }

        faces = null;
        frameImage = null;
        bookImage = null;
    }

    /**
     * Returns SCREEN_KEEP to keep the dialog open, or the mini-game or the map to go to next.
     */
    private byte updateState() {
        byte nextScreen = MainCanvas.SCREEN_KEEP;

        // While paused, only fire, soft key 1 or digit 5 resume, and no stage handling happens on
        // that tick.
        if (game.paused) {
            if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
                    || game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
                    || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                game.paused = false;
            }

            return nextScreen;
        }

        switch (stage) {
            case 0:
                // skip the typing effect and show the whole line
                if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    // Stage 1 paints the whole line without reading charCount, so this value only
                    // affects stage 0, and charCount is reset when the next line starts.
                    charCount = lineChars.size() - 1;
                    stage = 1;
                }
                break;

            case 1:
                if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    // Moves to the next line while one remains. For example, type 3 has four
                    // lines, so three presses in stage 1 reach the last line and the fourth opens
                    // the prompt. Type 1 returns to the map after its last line instead of
                    // prompting.
                    if (lineIndex < dialogTexts[dialogType].length - 1) {
                        lineIndex++;
                        charCount = 0;
                        lineChars = Effects.splitChars(lines[lineIndex]);
                        stage = 0;
                    } else if (dialogType == 1) {
                        nextScreen = MainCanvas.SCREEN_MAP;
                    } else {
                        stage = 2;
                    }
                }
                break;

            case 2:
                if (game.checkKeyFlag(MainCanvas.FLAG_UP, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true)) {
                    if (optionIndex > 0) {
                        optionIndex--;
                    }
                }

                if (game.checkKeyFlag(MainCanvas.FLAG_DOWN, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true)) {
                    if (optionIndex < choices.length - 1) {
                        optionIndex++;
                    }
                }

                if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
                        || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    // Option 0 depends on the type: 1 or 5 opens the report page, 2 or 6 starts
                    // mini-game 1, 3 or 7 returns to the map, and 4 or 8 starts mini-game 0.
                    // Type 0 keeps the dialog open.
                    switch (optionIndex) {
                        case 0:
                            if (dialogType != 1 && dialogType != 5) {
                                if (dialogType != 2 && dialogType != 6) {
                                    if (dialogType != 3 && dialogType != 7) {
                                        if (dialogType == 4 || dialogType == 8) {
                                            game.miniGame = 0;
                                            nextScreen = MainCanvas.SCREEN_MINI_GAME;
                                        }
                                    } else {
                                        nextScreen = MainCanvas.SCREEN_MAP;
                                    }
                                } else {
                                    game.miniGame = 1;
                                    nextScreen = MainCanvas.SCREEN_MINI_GAME;
                                }
                            } else {
                                stage = 3;
                            }
                            break;

                        case 1:
                            nextScreen = MainCanvas.SCREEN_MAP;
                            break;
                    }
                }
                break;

            // Only soft key 2 leaves the report, returning to the choice menu with the same option
            // highlighted.
            case 3:
                if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)) {
                    stage = 2;
                }
                break;
        }

        return nextScreen;
    }

    public void paint(Graphics g) {
        // Nothing is drawn while paused.
        if (game.paused) {
            return;
        }

        // The background and frame are drawn first so the text and faces of each stage land on top
        // of them.
        g.drawImage(background, 0, 0, 0);
        game.drawDialogFrame();
        g.setColor(0xFFFFFF);

        if (stage == 0) {
            // text wraps after 13 characters per row
            for (int i = 0; i < charCount; i++) {
                // Character i goes to row i/13, column i%13. With charWidth 12, i = 15 gives x = 8
                // + 180 - 156 = 32 and y = screenHeight - 44.
                g.drawString((String) lineChars.elementAt(i),
                        8 + i * charWidth - (i / 13) * (charWidth * 13),
                        GameConfig.screenHeight - 64 + (i / 13) * 20,
                        Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(frameImage, 4, GameConfig.screenHeight - 78, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(faces[faceIndexTable[dialogType][lineIndex] - 1], 8, GameConfig.screenHeight - 82,
                    Graphics.BOTTOM | Graphics.LEFT);
        } else if (stage == 1) {
            for (int i = 0; i < lineChars.size(); i++) {
                g.drawString((String) lineChars.elementAt(i),
                        8 + i * charWidth - (i / 13) * (charWidth * 13),
                        GameConfig.screenHeight - 64 + (i / 13) * 20,
                        Graphics.TOP | Graphics.LEFT);
            }

            // animated book icon: three 19-pixel frames, each shown for 5 ticks
            g.setClip(GameConfig.screenWidth - 28, GameConfig.screenHeight - 23, 24, 19);
            // The strip moves up 0, 19 or 38 pixels inside the 19-pixel clip. For example,
            // frameCounter 12 gives 12 % 15 / 5 = 2, which shows the third frame.
            g.drawImage(bookImage, GameConfig.screenWidth - 28,
                    GameConfig.screenHeight - 23 - 19 * (int) (MainCanvas.frameCounter % 15L / 5L),
                    Graphics.TOP | Graphics.LEFT);
            // The clip is restored to the full screen so that the frame and face drawn next are
            // not cut to the icon area.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(frameImage, 4, GameConfig.screenHeight - 78, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(faces[faceIndexTable[dialogType][lineIndex] - 1], 8, GameConfig.screenHeight - 82,
                    Graphics.BOTTOM | Graphics.LEFT);
        } else if (stage == 2) {
            g.drawString(prompts[dialogType], GameConfig.screenWidth >> 1,
                    GameConfig.screenHeight - 48,
                    Graphics.TOP | Graphics.HCENTER);

            for (int i = 0; i < choices.length; i++) {
                // Boxes sit at y 32 and 64, and each label is drawn 4 pixels lower inside its box.
                // The highlighted label is white and the others are grey.
                game.drawMenuFrame(GameConfig.screenWidth >> 1, 32 + i * 32,
                        Graphics.TOP | Graphics.HCENTER);

                if (i == optionIndex) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x646464);
                }

                g.drawString(choices[i], GameConfig.screenWidth >> 1, 36 + i * 32,
                        Graphics.TOP | Graphics.HCENTER);
            }

            g.drawImage(frameImage, 4, GameConfig.screenHeight - 78, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(faces[0], 8, GameConfig.screenHeight - 82, Graphics.BOTTOM | Graphics.LEFT);
            // Soft key labels are set on every paint because each stage shows different ones.
            game.setSoftLabels("确定", "");
        } else if (stage == 3) {
            game.drawBackground();
            g.drawImage(faces[0], 4, 4, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString("姓名：" + game.gameData.playerName, 48, 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("等级:" + GameConfig.categoryNames[game.gameData.titleCategory]
                    + GameConfig.personTitles[game.gameData.titleRank], 48, 24,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("健康评价：" + game.gameData.healthScore, 4, 60,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("教育评价：" + game.gameData.educationScore, 4, 80,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("政治评价：" + game.gameData.politicsScore, 4, 100,
                    Graphics.TOP | Graphics.LEFT);
            // Each relation level is its score divided by 1000. For example, 2500 shows
            // levelNames[2], so scores must be non-negative and below 1000 times the length of
            // levelNames.
            g.drawString("与老板的关系：" + GameConfig.levelNames[game.gameData.healthScore / 1000], 4, 120,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("与妖精的关系：" + GameConfig.levelNames[game.gameData.educationScore / 1000], 4, 140,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("与女神的关系：" + GameConfig.levelNames[game.gameData.politicsScore / 1000], 4, 160,
                    Graphics.TOP | Graphics.LEFT);
            game.setSoftLabels("", "返回");
        }
    }

    /**
     * Called once per tick by the owner, which switches screens according to the returned value.
     */
    public byte update() {
        // Restarts the map track whenever sound is on and it is not playing.
        if (game.gameData.soundEnabled && !game.audio.isPlaying(AudioManager.TRACK_MAP)) {
            game.audio.playTrack(AudioManager.TRACK_MAP);
        }

        // Paint runs before any state change, so a key press becomes visible only on the next
        // tick.
        paint(game.graphics);

        switch (stage) {
            case 0:
                // reveal one more character every 4 ticks
                if (MainCanvas.frameCounter % 4L == 0L) {
                    if (charCount < lineChars.size()) {
                        charCount++;
                    } else {
                        stage = 1;
                    }
                }
                break;
        }

        return updateState();
    }
}
