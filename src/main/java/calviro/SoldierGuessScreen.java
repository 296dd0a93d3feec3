/*
 * Runs a counting mini-game: soldiers walk into and out of a house, and the player must guess how
 * many remain inside. The owner calls `nextState` once per tick. It keeps the music going, handles
 * the canvas-wide pause, then calls `drawScreen`, which both paints and advances animation and
 * simulation for the current state. After that it reads keys and decrements the spawn timers. The
 * states run in this order: intro rules, house scroll-in, two sliding captions, the timed round,
 * guess entry, house scroll-out, then the result. The result hands control back with `SCREEN_MAP`.
 * A correct guess adds 50 to the saved `healthScore` and a wrong one adds 10.
 */
package calviro;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoldierGuessScreen implements ScreenState {

    public static final byte STATE_INTRO = -2;
    public static final byte STATE_SCROLL_IN = -1;
    public static final byte STATE_FIRST_CAPTION = 0;
    public static final byte STATE_SECOND_CAPTION = 1;
    public static final byte STATE_ROUND = 2;
    public static final byte STATE_PAUSED = 3;
    public static final byte STATE_COUNT = 4;
    public static final byte STATE_SCROLL_OUT = 5;
    public static final byte STATE_RESULT = 6;

    /**
     * Each sheet column is held for two ticks, so the walk cycle runs columns 0,1,2,1 over eight
     * ticks.
     */
    private static final int[] frameTable = new int[]{0, 0, 1, 1, 2, 2, 1, 1};

    private final static String[] rules = new String[]{"酒吧的老板要你玩算术游戏", "在一定的时间内会有很多士兵", "在一个房间内进进出出", "在结束以后你要正确的", "猜出房间里还有几个士兵"};

    private Random random;

    private int scrollSpeed;

    /*the number of soldiers in the room*/
    private int soldierCount;
    /**
     * Each spawn timer restarts at `Math.abs(random.nextInt() % RANDOM_RANGE) + 15`, which gives
     * 15 to 74 ticks.
     */
    public static final int RANDOM_RANGE = 60;
    private Image bgImage;
    private Image wordImage;
    private Image houseImage;
    private int houseY;
    private Image manImage;
    private Image holdImage;
    private AnimatedSprite currentSoldier;
    private Vector enteringSoldiers;
    private Vector leavingSoldiers;
    private int enterTimer;
    private int leaveTimer;
    private int timeLeft;
    private int soldierSpeed;
    private byte state;

    private int captionIndex;
    /**
     * One entry is used per tick, 24 in all. The caption comes in from 256 pixels left of centre,
     * halving its distance each tick. It rests at centre for eight ticks, then accelerates off to
     * the right.
     */
    public static final int[] captionOffsets = new int[]{-256, -128, -64, -32, -16, -8, -4, -2, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 8, 16, 32, 64, 128, 256};
    //x of the three columns of the soldier stack
    public static final int[] soldierXs = new int[]{88, 74, 102};
    //x,y of 9 positions on a 3x3 grid
    public static final int[][] gridPositions = {{38, 82}, {88, 82}, {140, 82}, {38, 128}, {88, 128}, {140, 128}, {38, 174}, {88, 174}, {140, 174}};
    private Image arrowImage;
    private int roundCount;

    private int guessCount;
    private int resultWon;
    private MainCanvas game;

    public SoldierGuessScreen(MainCanvas g) {
        this.game = g;
        try {
            bgImage = Image.createImage("/res/pub/bg.png");
            wordImage = Image.createImage("/res/word.png");
            houseImage = Image.createImage("/res/pub/house.png");
            manImage = Image.createImage("/res/pub/man.png");
            holdImage = Image.createImage("/res/pub/hold.png");
            arrowImage = Image.createImage("/res/pub/arrow.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        random = new Random();
        enteringSoldiers = new Vector(10);
        leavingSoldiers = new Vector(10);
        // Sets the starting number of soldiers already inside the house, before the round begins.
        this.soldierCount = Math.abs(random.nextInt()) % 9 + 1;
        this.houseY = 0;
        this.roundCount = 0;
        this.guessCount = 0;
        // The house moves `scrollSpeed / 10` pixels per tick, which is 6 by integer division.
        this.scrollSpeed = 64;
        // Counts down once every 20 frames during the round, so the round lasts about 360 frames
        // plus the time needed to drain the walkers.
        this.timeLeft = 18;
        this.soldierSpeed = 2;
        this.enterTimer = Math.abs(random.nextInt() % RANDOM_RANGE) + 15;
        this.leaveTimer = Math.abs(random.nextInt() % RANDOM_RANGE) + 15;
        state = STATE_INTRO;
    }

    private void setState(byte newState) {
        if (state != newState) {
            state = newState;
        }
    }

    /**
     * Drops the six images loaded by the constructor. Nothing in this class loads them again.
     */
    public void reset() {
        bgImage = null;
        wordImage = null;
        houseImage = null;
        manImage = null;
        holdImage = null;
        arrowImage = null;
    }

    /**
     * Draws `soldierCount` figures three to a row, each row 8 pixels higher than the last. For a
     * count of 5, index 4 goes in column 1 (x 74) of row 1, at y = screenHeight-44. The loop runs
     * from the highest index down, so lower rows are painted last and overlap the rows above them.
     */
    private void drawSoldierStack(Graphics g) {
        int y, column;
        for (int i = soldierCount - 1; i >= 0; --i) {
            column = i % 3;
            y = i / 3;
            y = GameConfig.screenHeight - 36 - y * 8;
            g.drawImage(holdImage, soldierXs[column], y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Moves and animates the walkers as well as painting them, so each call advances the round.
     * `soldierCount` was already changed when a group spawned. Walkers here are only visual, and
     * their arrival changes nothing.
     */
    private void drawSoldierRows(Graphics g) {
        for (int i = 0; i < enteringSoldiers.size(); ++i) {
            currentSoldier = (AnimatedSprite) enteringSoldiers.elementAt(i);
            // Entering soldiers walk right until they reach the middle of the screen, where they
            // vanish into the house.
            if (currentSoldier.getX() < GameConfig.screenWidth >> 1) {
                currentSoldier.move(soldierSpeed, 0);
                currentSoldier.nextFrame();
                currentSoldier.paint(g);
            } else {
                enteringSoldiers.removeElement(currentSoldier);
                // `removeElement` shifts later elements down, so the index steps back to avoid
                // skipping the one that moved into this slot.
                --i;
            }
        }
        for (int i = 0; i < leavingSoldiers.size(); ++i) {
            currentSoldier = (AnimatedSprite) leavingSoldiers.elementAt(i);
            // Leaving soldiers start at the house and walk until they are a full sprite width past
            // the right edge.
            if (currentSoldier.getX() < GameConfig.screenWidth + 14) {
                currentSoldier.move(soldierSpeed, 0);
                currentSoldier.nextFrame();
                currentSoldier.paint(g);
            } else {
                leavingSoldiers.removeElement(currentSoldier);
                --i;
            }
        }
    }

    private void drawScreen(Graphics g) {
        // While the canvas-wide pause is set, nothing is drawn or advanced.
        if (game.paused) {
            return;
        }
        switch (state) {
            case STATE_INTRO:
                game.drawBackground();

                g.setColor(0xffff00);
                g.drawRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                for (int i = 0; i < rules.length; ++i) {
                    g.drawString(rules[i], GameConfig.screenWidth >> 1, 8 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(0xffffff);
                g.drawString("按确定键继续....", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
                break;
            // The house's bottom edge moves down 6 pixels per tick. Once it reaches
            // screenHeight-24 or beyond, the next tick changes state. Because of the 6-pixel step,
            // the house can overshoot that line by up to 5 pixels.
            case STATE_SCROLL_IN://house slides down into view
                g.drawImage(bgImage, 0, 0, 0);
                drawSoldierStack(g);
                if (houseY < GameConfig.screenHeight - 24) {
                    houseY += scrollSpeed / 10;
                } else {
                    setState(STATE_FIRST_CAPTION);
                }
                g.drawImage(houseImage, GameConfig.screenWidth >> 1, houseY, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case STATE_FIRST_CAPTION:
                g.drawImage(bgImage, 0, 0, 0);
                g.drawImage(houseImage, GameConfig.screenWidth >> 1, houseY, Graphics.BOTTOM | Graphics.HCENTER);
                // The clip is a 118x40 window that moves with the same caption offset as the image,
                // so only one 40-pixel strip of wordImage shows. Drawing the image at y offset 0,
                // -40 or -80 picks the first, second or third strip, and this state shows the
                // first.
                g.setClip((GameConfig.screenWidth >> 1) + captionOffsets[captionIndex] - 59, GameConfig.screenHeight >> 1, 118, 40);
                g.drawImage(wordImage, (GameConfig.screenWidth >> 1) + captionOffsets[captionIndex], GameConfig.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Each caption takes 24 ticks. The index is reset so the next caption starts its
                // slide from the left.
                if (captionIndex < captionOffsets.length - 1) {
                    ++captionIndex;
                } else {
                    captionIndex = 0;
                    setState(STATE_SECOND_CAPTION);
                }
                break;
            case STATE_SECOND_CAPTION:
                g.drawImage(bgImage, 0, 0, 0);
                g.drawImage(houseImage, GameConfig.screenWidth >> 1, houseY, Graphics.BOTTOM | Graphics.HCENTER);
                g.setClip((GameConfig.screenWidth >> 1) + captionOffsets[captionIndex] - 59, GameConfig.screenHeight >> 1, 118, 40);
                // Drawn 40 pixels higher than in STATE_FIRST_CAPTION, so the clip window shows
                // the second strip of wordImage.
                g.drawImage(wordImage, (GameConfig.screenWidth >> 1) + captionOffsets[captionIndex], (GameConfig.screenHeight >> 1) - 40, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (captionIndex < captionOffsets.length - 1) {
                    ++captionIndex;
                } else {
                    captionIndex = 0;
                    setState(STATE_ROUND);
                }
                break;
            case STATE_ROUND:
                g.drawImage(bgImage, 0, 0, 0);
                // Blue text for the countdown.
                g.setColor(0x000000ff);
                g.drawString("剩余时间:" + timeLeft, GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                drawSoldierRows(g);
                g.drawImage(houseImage, GameConfig.screenWidth >> 1, houseY, Graphics.BOTTOM | Graphics.HCENTER);
                // Once `enterTimer` has run out and time remains, a group of 1 to 3 spawns in
                // single file off the left edge at x -14, -28, -42. Each soldier adds one to
                // `soldierCount` as it is created, and the timer restarts.
                if (enterTimer <= 0 && timeLeft > 0) {
                    int c = Math.abs(random.nextInt() % 3) + 1;
                    enterTimer = Math.abs(random.nextInt() % RANDOM_RANGE) + 15;
                    for (int i = 0; i < c; ++i) {
                        currentSoldier = new AnimatedSprite(manImage, 14, 26);
                        currentSoldier.setPosition(0 - 14 - i * 14, GameConfig.screenHeight - 64);
                        currentSoldier.setFrames(frameTable);
                        enteringSoldiers.addElement(currentSoldier);
                        soldierCount++;
                    }
                }
                // A group of 1 to 3 leaves from the house centre, stepping back 14 pixels each.
                // The inner check stops the group once the count hits zero, so `soldierCount`
                // never goes negative.
                if (leaveTimer <= 0 && timeLeft > 0 && soldierCount > 0) {
                    int c = Math.abs(random.nextInt() % 3) + 1;
                    leaveTimer = Math.abs(random.nextInt() % RANDOM_RANGE) + 15;
                    for (int i = 0; i < c; ++i) {
                        if (soldierCount > 0) {
                            currentSoldier = new AnimatedSprite(manImage, 14, 26);
                            currentSoldier.setPosition((GameConfig.screenWidth >> 1) - i * 14, GameConfig.screenHeight - 64);
                            currentSoldier.setFrames(frameTable);
                            leavingSoldiers.addElement(currentSoldier);
                            soldierCount--;
                        }
                    }
                }
                // Walkers speed up as time runs low: 2 px per tick above 12 seconds, 3 above 6,
                // and 4 until zero. At zero the last speed stays in effect while the remaining
                // walkers drain.
                if (timeLeft > 12) {
                    soldierSpeed = 2;
                } else if (timeLeft > 6) {
                    soldierSpeed = 3;
                } else if (timeLeft > 0) {
                    soldierSpeed = 4;
                }
                // Spawning stops at `timeLeft` 0. The guess phase starts only on a 20-frame
                // boundary after both walker lists have emptied, so no soldier is still on screen
                // when the player is asked.
                if (MainCanvas.frameCounter % 20L == 0L) {
                    if (timeLeft > 0) {
                        timeLeft--;
                    } else if (enteringSoldiers.size() <= 0 && leavingSoldiers.size() <= 0) {
                        setState(STATE_COUNT);
                    }
                }
                break;
            // Draws only the banner and no background. The round's soldiers and `timeLeft` stay
            // frozen because this state skips the `STATE_ROUND` logic.
            case STATE_PAUSED:
                Effects.drawFrame(g, 0, GameConfig.screenHeight >> 1, GameConfig.screenWidth, 24);
                g.setColor(0xffffff);
                g.drawString("暂停", GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + 4, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_COUNT:
                g.drawImage(bgImage, 0, 0, 0);
                g.drawImage(houseImage, GameConfig.screenWidth >> 1, houseY, Graphics.BOTTOM | Graphics.HCENTER);
                // The third caption slides in once over 23 ticks, starting from index 0 left by
                // `STATE_SECOND_CAPTION`. After that the guess prompt takes over.
                if (captionIndex < captionOffsets.length - 1) {
                    g.setClip((GameConfig.screenWidth >> 1) + captionOffsets[captionIndex] - 59, GameConfig.screenHeight >> 1, 118, 40);
                    // Drawn 80 pixels higher, showing the third strip. captionIndex stops at the
                    // last entry instead of wrapping, so once the slide ends the guess prompt
                    // stays up.
                    g.drawImage(wordImage, (GameConfig.screenWidth >> 1) + captionOffsets[captionIndex], (GameConfig.screenHeight >> 1) - 80, Graphics.TOP | Graphics.HCENTER);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    ++captionIndex;
                } else {
                    g.setColor(0xff0000);
                    g.drawString("房间还有多少士兵？", GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(guessCount), GameConfig.screenWidth >> 1, 48, Graphics.TOP | Graphics.HCENTER);
                    // `arrowImage` holds two 8-pixel arrows side by side. This clip shows its left
                    // half beside the number.
                    g.setClip((GameConfig.screenWidth >> 1) - 24, 48, 8, 15);
                    g.drawImage(arrowImage, (GameConfig.screenWidth >> 1) - 24, 48, Graphics.TOP | Graphics.LEFT);
                    g.setClip((GameConfig.screenWidth >> 1) + 16, 48, 8, 15);
                    // The image is drawn 8 pixels left of the clip window, so only its right half,
                    // the second arrow, shows on the other side of the number.
                    g.drawImage(arrowImage, (GameConfig.screenWidth >> 1) + 8, 48, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
                break;
            // The house rises 6 pixels per tick until `houseY` reaches 0 or below. This uncovers
            // the stack, now drawn with the final `soldierCount`, so the player sees the true
            // answer before the result screen.
            case STATE_SCROLL_OUT:
                g.drawImage(bgImage, 0, 0, 0);
                drawSoldierStack(g);
                if (houseY > 0) {
                    houseY -= scrollSpeed / 10;
                } else {
                    setState(STATE_RESULT);
                }
                g.drawImage(houseImage, GameConfig.screenWidth >> 1, houseY, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case STATE_RESULT:
                game.drawBackground();
                // `resultWon` is set only when the guess is submitted in `nextState`, before this
                // state is reached.
                if (resultWon == 1) {
                    g.setColor(0x00ffff00);
                    g.drawString("恭喜您,答对拉！！", GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("您的洞察力非常敏锐", GameConfig.screenWidth >> 1, 32 + 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("获得健康评价50", GameConfig.screenWidth >> 1, 32 + 40, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(0x00ffff00);
                    g.drawString("真可惜,答错了...", GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("您还需要更加努力", GameConfig.screenWidth >> 1, 32 + 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("获得健康评价10", GameConfig.screenWidth >> 1, 32 + 40, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(0xffffff);
                g.drawString("按确定键继续....", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 24, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Does nothing for this screen.
     */
    public void setActive(boolean flag) {
    }

    /**
     * Returns `SCREEN_KEEP` to stay on this screen, or `SCREEN_MAP` to leave it from the result
     * state.
     */
    public byte nextState() {
        // Checked every tick, so the mini-game track starts again whenever it is not playing and
        // sound is on.
        if (game.gameData.soundEnabled && !game.audio.isPlaying(AudioManager.TRACK_MINI_GAME)) {
            game.audio.playTrack(AudioManager.TRACK_MINI_GAME);
        }
        // While paused, only a confirm key clears the pause. Drawing, key handling and the timer
        // countdown are all skipped until then.
        if (game.paused) {
            //resume
            if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                    game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                    game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {

                game.paused = false;
            }
            return MainCanvas.SCREEN_KEEP;
        }

        // Update the screen
        drawScreen(game.graphics);
        // Do we need to shift states?
        switch (state) {
            // Confirm keys are Fire, left soft key and 5. They are checked through
            // `checkKeyFlag(..., true)`, which each branch here uses to read a key press.
            case STATE_INTRO:
                // confirm keys
                if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    setState(STATE_SCROLL_IN);
                }
                break;
            // Left or 4 lowers the guess, stopping at 0. Right or 6 raises it, stopping at 99.
            case STATE_COUNT:
                if (game.checkKeyFlag(MainCanvas.FLAG_LEFT, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_4, true)) {
                    guessCount = Math.max(0, guessCount - 1);
                }
                if (game.checkKeyFlag(MainCanvas.FLAG_RIGHT, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_6, true)) {
                    guessCount = Math.min(99, guessCount + 1);
                }
                // confirm keys submit the guess
                if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                } else {
                    // This path keeps waiting for a guess. It does the same timer countdown as the
                    // common exit below, then stays on the screen.
                    enterTimer--;
                    leaveTimer--;
                    return MainCanvas.SCREEN_KEEP;
                }
                // A correct guess adds 50 to healthScore and a wrong one adds 10, matching the figures
                // shown in STATE_RESULT.
                if (guessCount == soldierCount) {
                    // `soldierCount` here includes every group spawned during the round, not just
                    // the starting figure.
                    resultWon = 1;
                    game.gameData.healthScore += 50;
                } else {
                    resultWon = 0;
                    game.gameData.healthScore += 10;
                }
                // The guess is locked in. The house scrolls away to reveal the real count.
                setState(STATE_SCROLL_OUT);
                break;
            // The right soft key toggles this screen's own pause state, separate from the
            // canvas-wide `game.paused` flag.
            case STATE_ROUND:
                // pause key
                if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)) {
                    setState(STATE_PAUSED);
                }
                break;
            case STATE_PAUSED:
                if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)) {
                    setState(STATE_ROUND);
                }
                break;
            case STATE_RESULT:
                if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    // Leaves this screen; every other path returns SCREEN_KEEP to stay on it.
                    return MainCanvas.SCREEN_MAP;
                }
        }
        // The spawn timers count down on every unpaused tick in every state, including the intro
        // and captions. They may already be at or below zero when `STATE_ROUND` begins, so the
        // first groups can appear on its first tick.
        enterTimer--;
        leaveTimer--;
        return MainCanvas.SCREEN_KEEP;
    }
}
