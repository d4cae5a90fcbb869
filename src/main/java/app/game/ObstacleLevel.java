/*
 * Runs a vertical climbing level in which the player bounces upward off platforms held in 32-slot
 * arrays and wraps across the left and right edges. Each updateState step steers by the input the
 * phase selects, resolves a landing and moves the player by a third of its velocity. It then ends
 * the run if the player drops below the view, or else scrolls up, scores the climb, frees
 * platforms below the view and refills slots through spawnObstacle. resetCanvas, called from the
 * constructor, seeds a platform under the player and enters intro state 2.
 */
package app.game;

import app.engine.MathUtil;
import app.engine.Painter;
import app.engine.PrefStore;
import app.engine.TouchState;

public final class ObstacleLevel extends GameScene {
    static final int WIDTH = 640;

    static final int GROUND_Y = 200;

    /**
     * World y of the most recently spawned platform; the next platform is placed above it.
     */
    public int spawnCursor;
    /**
     * World y of the bottom edge of the view; toScreenY maps it to screen row 480.
     */
    public int scrollOffset;
    public int[] obstacleX = new int[32];
    public int[] obstacleY = new int[32];
    /**
     * A value of 1 marks a live platform slot and 0 a free one; the three arrays share the same
     * index.
     */
    public int[] obstacleActive = new int[32];
    public float playerX;
    public float playerY;
    public float playerVelX;
    public float playerVelY;
    /**
     * Selects the input: 0 is the accelerometer, 1 is touch and 2 is keys.
     */
    public int phase = 0;
    public boolean showHint = true;

    static final int HUD_TEXT_COLOR = -1;
    static final int HUD_MSG_COLOR = -256;
    static final int HUD_TEXT_SIZE = 24;
    private static final int HUD_SHADOW_COLOR = -16777216;
    private static final int HUD_SHADOW_OFFSET = 2;
    
    public ObstacleLevel(PrefStore cfg) {
        super(cfg);
        createHud(HUD_TEXT_SIZE, HUD_TEXT_COLOR, HUD_SHADOW_COLOR, HUD_SHADOW_OFFSET);
        createMessage(HUD_TEXT_SIZE, HUD_MSG_COLOR, HUD_SHADOW_COLOR, HUD_SHADOW_OFFSET);
        setPace(1500);
        resetCanvas();
    }

    @Override
    public void updateState() {
        int m = phase;
        if (m == 0) {
            // Tilt replaces the velocity on each step rather than nudging it, so it is scaled by
            // MAX_MOVE_SPEED and truncated to a whole number.
            playerVelX = (int) (getContext().getAccelerometer().getX() * MAX_MOVE_SPEED);
        } else if (m == 1) {
            TouchState t = getCanvas().getTouch();
            if (t.isDown()) {
                // touching the left half steers left, the right half steers right
                if (t.getX() < 160.0f) {
                    playerVelX -= 0.40000004f;
                } else {
                    playerVelX += 0.40000004f;
                }
            }
            if (showHint) {
                showHint = false;
            }
        } else if (m == 2) {
            int buttons = getContext().getKeys().getState();
            // Bits 2 and 3 are left and right; the mask 0xC below tests either one.
            if (MathUtil.hasBit(buttons, 2)) {
                playerVelX -= 0.40000004f;
            }
            if (MathUtil.hasBit(buttons, 3)) {
                playerVelX += 0.40000004f;
            }
            if (showHint) {
                if ((buttons & 0xC) != 0) {
                    showHint = false;
                } else if (getStateTime() % 500 == 300) {
                    getMessage().setStyle(HUD_MSG_COLOR, 20.0f, 1, 256.0f, 32.0f);
                    showMessage("LEFT / RIGHT keys to move!", 300);
                }
            }
        }
        int bestY = -100000;
        int bestIdx = -1;
        for (int i = 0; i < 32; i++) {
            if (this.obstacleActive[i] == 1) {
                int obsX = this.obstacleX[i];
                // The test overlaps the player's half-width of 32 with the platform's half-width
                // of 27.
                if (obsX - 27 < this.playerX + 32.0f && this.playerX - 32.0f < obsX + 27) {
                    float py = this.playerY;
                    int obsY = this.obstacleY[i];
                    // only platforms crossed from above during this step count as a landing
                    if (py >= obsY + 32 && py + this.playerVelY * (1.0f / 3.0f) < obsY + 32) {
                        // If several platforms are crossed in one step, the highest top surface
                        // wins.
                        int topSurface = obsY + 32;
                        if (topSurface > bestY) {
                            bestY = topSurface;
                            bestIdx = i;
                        }
                    }
                }
            }
        }
        if (bestIdx >= 0) {
            this.playerY = bestY;
            // The bounce speed comes from the height of the landing, so it is 20 low down and
            // shrinks by one for every 8192 units of difficulty, with a floor of 4.
            this.playerVelY = getGapSize(bestY);
            getSoundPlayer().play(1);
        }
        this.playerX += this.playerVelX * (1.0f / 3.0f);
        this.playerY += this.playerVelY * (1.0f / 3.0f);
        // wrap around horizontally
        if (this.playerX < -32.0f) {
            this.playerX = 672.0f;
        }
        if (this.playerX > 672.0f) {
            this.playerX = -32.0f;
        }
        // A run ends with state 1 once the player is 32 units below the view bottom.
        if ((this.playerY - this.scrollOffset) + 32.0f < 0.0f) {
            getSoundPlayer().play(0);
            setState(1);
            return;
        }
        // Gravity is applied after the move, so a landing's full bounce speed is used for that
        // step.
        this.playerVelY -= 1.0f / 3.0f;
        int playerY = (int) this.playerY;
        // The view trails the player by 350 and the score grows by the scroll; for example,
        // playerY 1000 with offset 600 moves the offset to 650 and adds 50.
        if (playerY - this.scrollOffset > 350) {
            int newOffset = playerY - 350;
            addScore(newOffset - this.scrollOffset);
            this.scrollOffset = newOffset;
        }
        for (int i = 0; i < 32; i++) {
            // Platforms below the view bottom give their slots back for respawning.
            if (this.obstacleActive[i] != 0 && this.obstacleY[i] - this.scrollOffset < 0) {
                this.obstacleActive[i] = 0;
            }
        }
        // Fills every free slot until the spawn cursor is far enough above the view.
        while (spawnObstacle()) {
        }
    }

    public void setPhase(int p) {
        this.phase = p;
    }

    @Override
    public void onTimeout() {
        // After the run ends, the view follows the player's falling speed and the player is pinned
        // 64 below the view bottom. The speed gains 1/3 per call until it passes -70.
        this.scrollOffset += (int) (this.playerVelY * (1.0f / 3.0f));
        this.playerY = this.scrollOffset - 64;
        if (this.playerVelY > -70.0f) {
            this.playerVelY -= 1.0f / 3.0f;
        }
        super.onTimeout();
    }

    @Override
    public void runState(int state) {
        // Intro state 2 is handled here; every other state goes to the base class.
        if (state != 2) {
            super.runState(state);
        } else {
            showIntro();
        }
    }

    @Override
    public float getScrollSpeed() {
        return 10.0f;
    }

    @Override
    public void onFinish() {
        tick();
    }

    public final void showIntro() {
        int t = getStateTime();
        // The start text flashes every 50 ticks, and play begins in state 0 at tick 150.
        if (t % 50 == 1) {
            showMessage(getContext().getTexts().getStartText(), 25);
        }
        if (t == 150) {
            setState(0);
        }
    }

    public boolean spawnObstacle() {
        // Stops once the cursor is more than 648 above the view bottom.
        if ((this.spawnCursor - this.scrollOffset) - 8 > 640) {
            return false;
        }
        int i = 0;
        while (i < 32 && this.obstacleActive[i] != 0) {
            i++;
        }
        if (i >= 32) {
            return false;
        }
        // The peak rise of a bounce at that height; for example, gap 20 gives 20 × 20.33 / 2 ≈
        // 203.
        int gap = getGapSize(this.spawnCursor + 32);
        int maxY = (int) ((gap * ((1.0f / 3.0f) + gap)) / 2.0f);
        // Difficulty at the cursor is reduced to a random 30–100% of itself.
        int diff = getDifficulty(this.spawnCursor) * MathUtil.randomInt(30, 100) / 100;
        // The spacing starts from the peak rise and is reduced by the amount MathUtil.scale
        // derives from the excess over the spawn gap of 30 and the scaled difficulty.
        int offset = maxY - MathUtil.scale(Math.max(0, maxY - getSpawnGap()), 8192, diff);
        this.spawnCursor += offset;
        // An x of 27 to 613 keeps the platform's half-width of 27 inside the 640-unit field.
        this.obstacleX[i] = MathUtil.randomInt(27, 613);
        this.obstacleY[i] = this.spawnCursor;
        this.obstacleActive[i] = 1;
        return true;
    }

    public final void drawFrame() {
        Painter canvas = getCanvas();
        for (int x = 0; x < 320; x += 160) {
            // 160-pixel background tiles scroll at half the view speed, and the first row starts
            // up to 160 above the top.
            for (int y = ((this.scrollOffset / 2) % 160) - 160; y < 480; y += 160) {
                canvas.drawSprite(14, x, y, 0.0f, 0.0f);
            }
        }
        for (int i = 0; i < 32; i++) {
            if (this.obstacleActive[i] != 0) {
                canvas.drawSprite(4, toScreenX(this.obstacleX[i]), toScreenY(this.obstacleY[i]), 0.5f, 0.5f);
            }
        }
        // The sprite's base is drawn 32 below playerY; after a landing, when playerY is the
        // platform y plus 32, it sits at the platform's y.
        canvas.drawSprite(1, toScreenX((int) this.playerX), toScreenY(((int) this.playerY) - 32), 0.5f, 1.0f);
    }

    static final int HUD_Y = 12;
    static final int HUD_X = 12;

    @Override
    public void update() {
        drawFrame();
        drawHud(HUD_X, HUD_Y);
        drawMessage(getWidth() / 2);
        drawGround(GROUND_Y);
    }

    static final int MAX_MOVE_SPEED = 64;

    @Override
    public void resetCanvas() {
        super.resetCanvas();
        getContext().configure(-27, 25);
        this.scrollOffset = 0;
        this.playerX = 320.0f;
        this.playerY = 100.0f;
        this.playerVelX = 0.0f;
        this.playerVelY = -10.0f;
        for (int i = 0; i < 32; i++) {
            this.obstacleActive[i] = 0;
        }
        // The cursor starts at 60 (100 − 32 − 8), and the first platform is placed there, directly
        // under the player.
        this.spawnCursor = (int) (((this.playerY - 32.0f) - 8.0f));
        this.obstacleX[0] = (int) this.playerX;
        this.obstacleY[0] = this.spawnCursor;
        this.obstacleActive[0] = 1;
        while (spawnObstacle()) {
        }
        setState(2);
    }

    public int getDifficulty(int y) {
        // Difficulty stays zero up to y 600 (30 × 20) and then rises one for one with height.
        return Math.max(0, y - (getSpawnGap() * 20));
    }

    public int toScreenX(int worldX) {
        // The 640-unit world width is halved onto the 320-pixel screen.
        return (worldX * 320) / WIDTH;
    }

    public int toScreenY(int worldY) {
        // World y grows upward while screen y grows downward; 640 world units span the 480-pixel
        // height.
        return 480 - (((worldY - this.scrollOffset) * 480) / WIDTH);
    }

    public final int getSpawnGap() {
        return 30;
    }

    public final int getGapSize(int y) {
        // Each full 8192 of difficulty removes one; for example, y 8792 gives difficulty 8192 and
        // a result of 19.
        int diff = getDifficulty(y) / 8192;
        int result = 20 - diff;
        if (result < 4) {
            return 4;
        }
        return result;
    }
}
