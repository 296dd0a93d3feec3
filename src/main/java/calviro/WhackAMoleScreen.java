/*
 * Runs a timed demon-hitting round as three states in order: a rules page, the round itself, and a
 * result page. The canvas calls nextState once per frame, which draws the current state with
 * drawScreen and then reads keys or calls updateRound. updateRound counts down each field's demon
 * timer, places new demons at random, and counts seconds from the shared MainCanvas.frameCounter.
 * hitCount and demonCount are compared when the round ends to add 50 or 10 to the shared
 * educationScore, and a later confirm returns SCREEN_MAP. Demons are drawn at
 * SoldierGuessScreen.gridPositions, indexed the same way as fieldKeys and demonTimers.
 */
package calviro;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Farm mini-game: during a timed round demons pop up on the nine fields of a 3x3 grid, and the
 * keys 1 to 9, laid out as on the keypad, hit the field in the same place.
 */
public class WhackAMoleScreen implements ScreenState {

    /**
     * The state only moves forward, from intro to round to result, and is never set back.
     */
    public static final byte STATE_INTRO = 0;
    public static final byte STATE_ROUND = 1;
    public static final byte STATE_RESULT = 2;

    /**
     * Bounds both random offsets: Math.abs(nextInt() % 20) is 0 to 19, so a demon lives 15 to 34
     * frames and the next spawn comes 5 to 24 frames later.
     */
    public static final int RANDOM_RANGE = 20;

    /**
     * Drawn one per line at y = 8, 28, 48 and 68, centred on the screen.
     */
    private final static String[] rules = new String[]{"农场里到处都是恶魔", "它们会在九块田地里出现", "用数字键1-9打它们", "打中一半以上就算成功"};

    // one key per field, row by row
    private static final int[] fieldKeys = new int[]{MainCanvas.FLAG_DIGIT_1, MainCanvas.FLAG_DIGIT_2, MainCanvas.FLAG_DIGIT_3,
        MainCanvas.FLAG_DIGIT_4, MainCanvas.FLAG_DIGIT_5, MainCanvas.FLAG_DIGIT_6,
        MainCanvas.FLAG_DIGIT_7, MainCanvas.FLAG_DIGIT_8, MainCanvas.FLAG_DIGIT_9};

    private Random random;
    private Image demonImage;
    /**
     * Frames until the demon on each field vanishes; 0 means the field is empty.
     */
    private int[] demonTimers;
    /**
     * Frames until the next spawn attempt; the first attempt comes on the tenth round frame.
     */
    private int spawnTimer;
    /**
     * Whole seconds left in the round, dropped once every 20 frames.
     */
    private int timeLeft;
    /**
     * Counts only demons actually placed, so a spawn skipped on a busy field never counts against
     * the player.
     */
    private int demonCount;
    private int hitCount;
    /**
     * 1 for a win and 0 for a loss; only the result page reads it.
     */
    private int resultWon;
    private byte state;
    private MainCanvas game;

    public WhackAMoleScreen(MainCanvas g) {
        this.game = g;
        try {
            // A failed load is only printed, and construction carries on with the remaining setup.
            demonImage = Image.createImage("/res/farm/demon.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        random = new Random();
        demonTimers = new int[9];
        // The counters keep their zero defaults, and nothing in this class sets them or the state
        // back.
        this.timeLeft = 15;
        this.spawnTimer = 10;
        state = STATE_INTRO;
    }

    /**
     * Drops the image reference; nothing here loads it again.
     */
    public void reset() {
        demonImage = null;
    }

    public void setActive(boolean flag) {
    }

    private void drawScreen(Graphics g) {
        // The background goes first so that each state's text and images draw over it.
        game.drawBackground();
        switch (state) {
            case STATE_INTRO:
                g.setColor(0xffff00);
                for (int i = 0; i < rules.length; ++i) {
                    g.drawString(rules[i], GameConfig.screenWidth >> 1, 8 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(0xffffff);
                g.drawString("按确定键继续....", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_ROUND:
                g.setColor(0xffffff);
                // timeLeft stays at 0 here while the last demons run out their timers.
                g.drawString("剩余时间:" + timeLeft, GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < demonTimers.length; ++i) {
                    // Only fields with a running timer are drawn, so a hit that zeroes a timer
                    // hides that demon on the next frame.
                    if (demonTimers[i] > 0) {
                        g.drawImage(demonImage, SoldierGuessScreen.gridPositions[i][0], SoldierGuessScreen.gridPositions[i][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case STATE_RESULT:
                g.setColor(0x00ffff00);
                if (resultWon == 1) {
                    g.drawString("恭喜您,赶走了恶魔！！", GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("获得教育评价50", GameConfig.screenWidth >> 1, 32 + 20, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("真可惜,恶魔跑掉了...", GameConfig.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("获得教育评价10", GameConfig.screenWidth >> 1, 32 + 20, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(0xffffff);
                g.drawString("按确定键继续....", GameConfig.screenWidth >> 1, GameConfig.screenHeight - 24, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Each frame runs three steps in order: hits and timer countdowns, then a spawn attempt, then
     * the once-a-second clock and the end check.
     */
    private void updateRound() {
        for (int i = 0; i < demonTimers.length; ++i) {
            // The key is read even on an empty field, so a miss does not wait for the next demon.
            if (game.checkKeyFlag(fieldKeys[i], true) && demonTimers[i] > 0) {
                hitCount++;
                // Zeroing the timer both hides the demon and frees the field, so one demon can be
                // counted as hit only once.
                demonTimers[i] = 0;
            } else if (demonTimers[i] > 0) {
                // A demon placed with timer 15 is counted down by one on every later frame and
                // leaves the grid when the timer reaches 0.
                demonTimers[i]--;
            }
        }
        // A new demon appears on a random field every 5 to 24 frames while time is left; a busy
        // field skips that turn.
        if (--spawnTimer <= 0 && timeLeft > 0) {
            // The remainder lies between -8 and 8, so the absolute value always picks a field from
            // 0 to 8.
            int field = Math.abs(random.nextInt() % 9);
            if (demonTimers[field] == 0) {
                demonTimers[field] = Math.abs(random.nextInt() % RANDOM_RANGE) + 15;
                demonCount++;
            }
            // The delay is reset even when the chosen field was busy, so a skipped turn still
            // waits 5 to 24 frames.
            spawnTimer = Math.abs(random.nextInt() % RANDOM_RANGE) + 5;
        }
        // One second is 20 frames. When time is up, the result opens once the last demon is gone.
        if (MainCanvas.frameCounter % 20L == 0L) {
            if (timeLeft > 0) {
                timeLeft--;
            } else {
                // This runs only on every twentieth frame, so the result can appear up to 20
                // frames after the last demon has gone.
                for (int i = 0; i < demonTimers.length; ++i) {
                    if (demonTimers[i] > 0) {
                        return;
                    }
                }
                // Hitting at least half of the demons that appeared wins 50, fewer wins 10.
                if (hitCount * 2 >= demonCount) {
                    resultWon = 1;
                    game.gameData.educationScore += 50;
                } else {
                    resultWon = 0;
                    game.gameData.educationScore += 10;
                }
                // Leaving the round state stops updateRound from being called, so the score is
                // added exactly once.
                state = STATE_RESULT;
            }
        }
    }

    /**
     * Called once per frame: draws the current state, then handles keys for it.
     */
    public byte nextState() {
        // This check runs every frame, even while paused, so the track is started again whenever
        // it has stopped and sound is on.
        if (game.gameData.soundEnabled && !game.audio.isPlaying(AudioManager.TRACK_MINI_GAME)) {
            game.audio.playTrack(AudioManager.TRACK_MINI_GAME);
        }
        // While paused nothing is drawn or updated, and a confirm key clears the pause.
        if (game.paused) {
            if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                    game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                    game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                // The pause ends, and drawing and updates resume on the next frame.
                game.paused = false;
            }
            return MainCanvas.SCREEN_KEEP;
        }

        // Drawing comes before the update, so each frame shows the state as it was before this
        // frame's keys were read.
        drawScreen(game.graphics);
        switch (state) {
            case STATE_INTRO:
                if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    // The round's first update runs on the next frame.
                    state = STATE_ROUND;
                }
                break;
            case STATE_ROUND:
                updateRound();
                break;
            case STATE_RESULT:
                if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) ||
                        game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
                    // This is the only return that is not SCREEN_KEEP, so the screen can be left
                    // only from the result page.
                    return MainCanvas.SCREEN_MAP;
                }
                break;
        }
        return MainCanvas.SCREEN_KEEP;
    }
}
