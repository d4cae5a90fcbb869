/*
 * Runs a side-scrolling platform level in which the player bounces rightward across platforms held
 * in 32-slot arrays, where state 0 is a free slot, 1 a standing platform and 2 a platform falling
 * after being landed on. Each updateState step steers by the phase's input, resolves a landing and
 * moves the player by a third of its velocity. It then ends the run below world y −32, or else
 * scrolls and scores by horizontal progress, drops and frees platforms and refills slots ahead of
 * the view through spawnObstacle. resetCanvas stacks three platforms under the player and enters
 * intro state 2, which showIntro counts through before play.
 */
package app.game;

import app.engine.MathUtil;
import app.engine.Painter;
import app.engine.PrefStore;
import app.engine.TouchState;

public final class SidescrollLevel extends GameScene {
    static final int WIDTH = 640;

    /**
     * The upper limit for the world y of a newly spawned platform.
     */
    static final int VERTICAL_SPAN = 440;

    /**
     * The world x at which the next platform will be placed.
     */
    public int spawnCursor;
    public int scrollX;
    public int scrollY;
    public int[] obstacleX = new int[32];
    public int[] obstacleY = new int[32];
    /**
     * The falling speed of a platform in state 2; it is zeroed at spawn and on landing.
     */
    public float[] obstacleVelY = new float[32];
    public int[] obstacleState = new int[32];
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
    
    public SidescrollLevel(PrefStore cfg) {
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
            // Tilt replaces the velocity on each step instead of nudging it, truncated to a whole
            // number.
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
            // Bits 2 and 3 are the left and right keys; the mask 0xC checks for either.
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
        // Touch and key input accumulate, so the velocity is capped at ±50.
        this.playerVelX = MathUtil.clamp(this.playerVelX, -50.0f, 50.0f);
        int bestY = -100000;
        int bestIdx = -1;
        for (int i = 0; i < 32; i++) {
            if (this.obstacleState[i] == 1) {
                int obsX = this.obstacleX[i];
                // The player's half-width of 32 must overlap the platform's half-width of 27.
                if (obsX - 27 < this.playerX + 32.0f && this.playerX - 32.0f < obsX + 27) {
                    float py = this.playerY;
                    int obsY = this.obstacleY[i];
                    // only platforms crossed from above during this step count as a landing
                    if (py >= obsY + 32 && py + this.playerVelY * (1.0f / 3.0f) < obsY + 32) {
                        // If more than one platform is crossed in the same step, the player lands
                        // on the highest.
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
            // The bounce speed shrinks with distance travelled: 18 early on, never below 4.
            this.playerVelY = getGapSize((int) this.playerX);
            // the platform that was landed on starts to fall
            this.obstacleState[bestIdx] = 2;
            this.obstacleVelY[bestIdx] = 0.0f;
            getSoundPlayer().play(1);
        }
        this.playerX += this.playerVelX * (1.0f / 3.0f);
        this.playerY += this.playerVelY * (1.0f / 3.0f);
        // The view's left edge is a wall 32 units inside, which stops sideways motion.
        if ((this.playerX - this.scrollX) - 32.0f < 0.0f) {
            this.playerX = this.scrollX + 32;
            this.playerVelX = 0.0f;
        }
        // The run ends with state 1 once the player falls below world y −32.
        if ((this.playerY + 32.0f) < 0.0f) {
            getSoundPlayer().play(0);
            setState(1);
            return;
        }
        this.playerVelY -= 1.0f / 3.0f;
        // The view trails the player by 300 and scores the scroll; for example, playerX 900 with
        // scrollX 550 moves scrollX to 600 and adds 50.
        if (this.playerX - this.scrollX > 300.0f) {
            int newOffset = ((int) this.playerX) - 300;
            addScore(newOffset - this.scrollX);
            this.scrollX = newOffset;
        }
        for (int i = 0; i < 32; i++) {
            // A platform is freed once it is fully left of the view.
            if (this.obstacleState[i] != 0 && (this.obstacleX[i] - this.scrollX) + 54 < 0) {
                this.obstacleState[i] = 0;
            }
            if (this.obstacleState[i] == 2) {
                // Speed gains 2/3 per step, but the move is truncated: −0.67, −1.33 and −2 move 0,
                // 1 and 2 units.
                this.obstacleVelY[i] -= 2.0f / 3.0f;
                this.obstacleY[i] += (int) this.obstacleVelY[i];
                // Once below y −8, the slot is freed for respawning.
                if (this.obstacleY[i] + 8 < 0) {
                    this.obstacleState[i] = 0;
                }
            }
        }
        // Keeps spawning until the cursor is past the view or no slot is free.
        while (spawnObstacle()) {
        }
    }

    public void setPhase(int p) {
        this.phase = p;
    }

    @Override
    public void onTimeout() {
        // After the run ends, the view drifts with the player's last velocity while the player is
        // held 64 behind and below it.
        this.scrollX += (int) (this.playerVelX * (1.0f / 3.0f));
        this.scrollY += (int) (this.playerVelY * (1.0f / 3.0f));
        this.playerX = this.scrollX - 64;
        this.playerY = this.scrollY - 64;
        if (this.playerVelY > -70.0f) {
            this.playerVelY -= 1.0f / 3.0f;
        }
        super.onTimeout();
    }

    @Override
    public void runState(int state) {
        // State 2 runs the intro here; other states are handled by the base class.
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
        // The start text flashes every 50 ticks, and state 0 begins at tick 150.
        if (t % 50 == 1) {
            showMessage(getContext().getTexts().getStartText(), 25);
        }
        if (t == 150) {
            setState(0);
        }
    }

    public boolean spawnObstacle() {
        // Spawning stops when the cursor is more than 694 ahead of the view's left edge.
        if ((this.spawnCursor - this.scrollX) - 54 > WIDTH) {
            return false;
        }
        int i = 0;
        while (i < 32 && this.obstacleState[i] != 0) {
            i++;
        }
        if (i >= 32) {
            return false;
        }
        int minY = 1000;
        int maxY = 0;
        // Finds the highest and lowest standing platforms; falling ones are ignored.
        for (int j = 0; j < 32; j++) {
            if (this.obstacleState[j] == 1) {
                int y = this.obstacleY[j];
                if (maxY < y) {
                    maxY = y;
                }
                if (minY > y) {
                    minY = y;
                }
            }
        }
        int gap = getGapSize(this.spawnCursor);
        // The reachable rise at this x; for example, the minimum gap of 4 gives 4 × 4.33 / 2 ≈ 8,
        // so step is 4.
        int maxRise = (int) ((gap * ((1.0f / 3.0f) + gap)) / 2.0f);
        int step = Math.max(0, maxRise - 4);
        // The new platform stays within step of the standing range and under VERTICAL_SPAN, with
        // 20 as the lowest lower bound.
        int upperBound = Math.min(maxY + step, VERTICAL_SPAN);
        int lowerBound = MathUtil.clampInt(minY - step, 20, upperBound);
        this.obstacleY[i] = MathUtil.randomInt(lowerBound, upperBound);
        this.obstacleX[i] = this.spawnCursor;
        this.obstacleVelY[i] = 0.0f;
        this.obstacleState[i] = 1;
        // The spacing limit grows by one per 128 units scrolled, from 160 up to 600, and the
        // cursor advances by half to all of it.
        int limit = Math.min(600, (this.scrollX / 128) + 160);
        this.spawnCursor += MathUtil.randomInt((1 * limit) / 2, limit);
        return true;
    }

    public final void drawFrame() {
        Painter canvas = getCanvas();
        // Tile columns start between −159 and 0, because the constant keeps the remainder's
        // operand non-negative.
        int x = -((((this.scrollX / 2) + 1073741824) % 160));
        while (x < 320) {
            int y = (((this.scrollY / 2) % 160) - 160);
            while (y < 480) {
                canvas.drawSprite(14, x, y, 0.0f, 0.0f);
                y += 160;
            }
            x += 160;
        }
        for (int i = 0; i < 32; i++) {
            if (this.obstacleState[i] != 0) {
                canvas.drawSprite(5, toScreenX(this.obstacleX[i]), toScreenY(this.obstacleY[i]), 0.5f, 0.5f);
            }
        }
        // The player sprite is anchored at its bottom centre, 32 below playerY, so it rests on the
        // platform after a landing.
        canvas.drawSprite(2, toScreenX((int) this.playerX), toScreenY(((int) this.playerY) - 32), 0.5f, 1.0f);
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

    static final int OBSTACLE_STACK_OFFSET = 50;
    static final int MAX_MOVE_SPEED = 64;

    static final int GROUND_Y = 200;

    @Override
    public void resetCanvas() {
        super.resetCanvas();
        getContext().configure(-27, 25);
        this.scrollX = 0;
        this.scrollY = 0;
        this.playerX = 60.0f;
        this.playerY = 300.0f;
        this.playerVelX = 0.0f;
        this.playerVelY = -10.0f;
        for (int i = 0; i < 32; i++) {
            this.obstacleState[i] = 0;
        }
        // Three starting platforms are stacked at the player's x, at y 268, 218 and 168.
        for (int j = 0; j < 3; j++) {
            this.obstacleState[j] = 1;
            this.obstacleX[j] = (int) this.playerX;
            this.obstacleY[j] = ((int) this.playerY) - 32 - (OBSTACLE_STACK_OFFSET * j);
        }
        // Random spawning begins 80 units right of the player.
        this.spawnCursor = ((int) this.playerX) + 80;
        while (spawnObstacle()) {
        }
        setState(2);
    }

    public int getDifficulty(int worldX) {
        // Difficulty is zero until worldX 3200 and then rises one for one.
        return Math.max(0, worldX - (getSpawnGap() * 20));
    }

    public int toScreenX(int worldX) {
        return ((worldX - this.scrollX) * 320) / WIDTH;
    }

    public int toScreenY(int worldY) {
        // 640 world units of height fill the 480-pixel screen, with scrollY at the bottom row.
        return 480 - (((worldY - this.scrollY) * 480) / WIDTH);
    }

    public final int getSpawnGap() {
        return 160;
    }

    public final int getGapSize(int worldX) {
        // Each full 8192 of difficulty lowers the bounce speed by one from 18; for example, worldX
        // 11392 gives 17.
        int diff = getDifficulty(worldX) / 8192;
        int result = 18 - diff;
        if (result < 4) {
            return 4;
        }
        return result;
    }
}
