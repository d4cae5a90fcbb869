/*
 * Runs a side-scrolling level in which the player bounces rightward across platforms held in
 * 32-slot arrays (state 0 free, 1 standing, 2 falling). Pooled Seeker, Bullet and FireEnemy
 * objects from three lists spawn ahead of the view and update and draw themselves. Each
 * updateState step steers by the phase's input, resolves a landing and moves the player by a third
 * of its velocity plus any boost. It then scrolls and scores by horizontal progress, drops and
 * frees platforms, spawns more, fires bullets while ammo lasts and updates the pools. The ammo
 * label is rebuilt only when labelDirty is set.
 */
package app.game;

import app.engine.IntValue;
import app.engine.Label;
import app.engine.MathUtil;
import app.engine.Painter;
import app.engine.PrefStore;
import app.engine.TextUtil;
import app.engine.TouchState;
import java.util.ArrayList;

public final class ShooterLevel2 extends GameScene {
    // per-step decay of the boost, applied three times per frame
    public static float speedDecay = (float) Math.pow(0.9375d, 1.0f / 3.0f);
    /**
     * The upper limit for the world y of a newly spawned platform.
     */
    static final int ENEMY_WORLD_HEIGHT_HI = 440;

    static final int WIDTH = 640;
    public int[] enemyX = new int[32];
    public int[] enemyY = new int[32];
    /**
     * The falling speed of a platform in state 2; it is reset to 0 when the platform starts
     * falling or spawns.
     */
    public float[] enemyVelY = new float[32];
    public int[] enemyState = new int[32];
    /**
     * A pool of 8 Seeker objects, rebuilt by resetCanvas.
     */
    public ArrayList<PooledObject> enemies = new ArrayList<>();
    /**
     * Shots left; change it through addAmmo so that the HUD label is refreshed.
     */
    public IntValue ammo = new IntValue();
    /**
     * A pool of 4 Bullet objects, so at most four shots are live at once.
     */
    public ArrayList<PooledObject> missiles = new ArrayList<>();
    /**
     * A pool of 4 FireEnemy objects.
     */
    public ArrayList<PooledObject> pickups = new ArrayList<>();
    public int spawnCursor;
    public int phase = 0;
    /**
     * While this is true, the key-phase fire hint may appear; touch mode or the first key shot
     * with ammo clears it.
     */
    public boolean tutorialShown = true;
    public Label fireLabel;
    public boolean labelDirty = true;
    /**
     * Touch state from the previous step, so that a held touch fires only once.
     */
    public boolean fireHeld;
    /**
     * The scrollX at which the next Seeker spawns; nextPickupTime plays the same role for pickups.
     */
    public int nextEnemyTime;
    public int nextPickupTime;
    /**
     * The key bitmask from the previous step, used to find keys newly pressed.
     */
    public int lastInput;
    public int scrollX;
    public int scrollY;
    public float playerX;
    public float playerY;
    public float playerVelX;
    public float playerVelY;
    /**
     * While boostTimer is positive, boostSpeed is added to horizontal motion and boostBonus to
     * vertical motion; both shrink by speedDecay on each step.
     */
    public float boostSpeed;
    public float boostBonus;
    public int boostTimer;
    static final int HUD_TEXT_COLOR = -1;
    static final int HUD_MSG_COLOR = -256;
    static final int HUD_TEXT_SIZE = 24;
    private static final int HUD_SHADOW_COLOR = -16777216;
    private static final int HUD_SHADOW_OFFSET = 2;

    public ShooterLevel2(PrefStore cfg) {
        super(cfg);
        createHud(HUD_TEXT_SIZE, HUD_TEXT_COLOR, HUD_SHADOW_COLOR, HUD_SHADOW_OFFSET);
        initFireLabel(HUD_TEXT_SIZE, HUD_TEXT_COLOR, HUD_SHADOW_COLOR, HUD_SHADOW_OFFSET);
        createMessage(HUD_TEXT_SIZE, HUD_MSG_COLOR, HUD_SHADOW_COLOR, HUD_SHADOW_OFFSET);
        setPace(1500);
        resetCanvas();
    }

    @Override
    public void updateState() {
        int m = phase;
        if (m == 0) {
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
            if (tutorialShown) {
                tutorialShown = false;
            }
        } else if (m == 2) {
            int buttons = getContext().getKeys().getState();
            if (MathUtil.hasBit(buttons, 2)) {
                playerVelX -= 0.40000004f;
            }
            if (MathUtil.hasBit(buttons, 3)) {
                playerVelX += 0.40000004f;
            }
            if (tutorialShown && getStateTime() == 300) {
                showMessage("D / F keys to fire!", 300);
            }
        }
        // Touch and keys add to the velocity on every step, so it is capped at ±50.
        this.playerVelX = MathUtil.clamp(this.playerVelX, -50.0f, 50.0f);
        float dash = 0.0f;
        float dashBonus = 0.0f;
        if (this.boostTimer > 0) {
            dash = this.boostSpeed;
            dashBonus = this.boostBonus;
        }
        int bestY = -100000;
        int bestIdx = -1;
        for (int i = 0; i < 32; i++) {
            if (this.enemyState[i] == 1) {
                int obsX = this.enemyX[i];
                if (obsX - 27 < this.playerX + 32.0f && this.playerX - 32.0f < obsX + 27) {
                    float py = this.playerY;
                    int obsY = this.enemyY[i];
                    // only platforms crossed from above during this step count as a landing
                    if (py >= obsY + 32 && py + (this.playerVelY + dashBonus) * (1.0f / 3.0f) < obsY + 32) {
                        // The landing test above uses the velocity plus any vertical boost,
                        // matching the move applied below.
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
            // The bounce speed depends on how far right the player is: 18 near the start, falling
            // to a floor of 4.
            this.playerVelY = getGapSize((int) this.playerX);
            // The platform that was landed on switches to falling and can't be landed on again.
            this.enemyState[bestIdx] = 2;
            this.enemyVelY[bestIdx] = 0.0f;
            getSoundPlayer().play(1);
        }
        this.playerX += (this.playerVelX + dash) * (1.0f / 3.0f);
        this.playerY += (this.playerVelY + dashBonus) * (1.0f / 3.0f);
        // The left edge of the view acts as a wall: the player is held 32 inside it and loses
        // sideways speed.
        if ((this.playerX - this.scrollX) - 32.0f < 0.0f) {
            this.playerX = this.scrollX + 32;
            this.playerVelX = 0.0f;
        }
        // The run ends below world y −32; this test doesn't use scrollY.
        if ((this.playerY + 32.0f) < 0.0f) {
            getSoundPlayer().play(0);
            setState(1);
            return;
        }
        this.playerVelY -= 1.0f / 3.0f;
        // The view keeps the player at most 300 ahead of its left edge, and the score grows by the
        // scroll distance.
        if (this.playerX - this.scrollX > 300.0f) {
            int newOffset = ((int) this.playerX) - 300;
            addScore(newOffset - this.scrollX);
            this.scrollX = newOffset;
        }
        for (int i = 0; i < 32; i++) {
            // A platform is freed once its right side, 54 units out, is left of the view.
            if (this.enemyState[i] != 0 && (this.enemyX[i] - this.scrollX) + 54 < 0) {
                this.enemyState[i] = 0;
            }
            if (this.enemyState[i] == 2) {
                // Falling platforms gain 2/3 speed per step but move by the truncated speed: −0.67
                // moves 0, −1.33 moves 1, −2 moves 2.
                this.enemyVelY[i] -= 2.0f / 3.0f;
                this.enemyY[i] += (int) this.enemyVelY[i];
                if (this.enemyY[i] + 8 < 0) {
                    this.enemyState[i] = 0;
                }
            }
        }
        while (spawnEnemy()) {
        }
        if (this.nextEnemyTime <= this.scrollX) {
            // A Seeker spawns 720 beyond the view edge, at a height 200–500 above scrollY.
            Seeker seeker = (Seeker) PooledObject.findInactive(this.enemies);
            if (seeker != null) {
                seeker.spawnAt(this.scrollX + 720, this.scrollY + MathUtil.randomInt(200, 500));
            }
            // The schedule advances 800–1200 units even when no Seeker was free.
            this.nextEnemyTime += MathUtil.randomInt(800, 1200);
        }
        if (this.boostTimer > 0) {
            this.boostTimer--;
            this.boostSpeed *= speedDecay;
            this.boostBonus *= speedDecay;
        }
        PooledObject.updateAll(this.enemies);
        int mode = this.phase;
        if (mode != 2) {
            TouchState t = getCanvas().getTouch();
            // A shot needs a fresh touch, ammo left and a free bullet; if no bullet is free, no
            // ammo is spent.
            if (!this.fireHeld && t.isDown() && this.ammo.get() > 0) {
                Bullet bullet = (Bullet) PooledObject.findInactive(this.missiles);
                if (bullet != null) {
                    // fire towards the side of the player that was touched
                    int dir = t.getX() < toScreenX((int) this.playerX) ? -30 : 30;
                    bullet.reset(this.playerX + dir, this.playerY, dir);
                    addAmmo(-1);
                    getSoundPlayer().play(5);
                }
            }
            this.fireHeld = t.isDown();
        } else {
            int buttons = getContext().getKeys().getState();
            // keys that went down since the last step
            int pressed = (~this.lastInput) & buttons;
            int shootDir = 0;
            // Bit 4 fires left and bit 5 fires right; if both are pressed in the same step, right
            // wins.
            if (MathUtil.hasBit(pressed, 4)) {
                shootDir = -30;
            }
            if (MathUtil.hasBit(pressed, 5)) {
                shootDir = 30;
            }
            if (shootDir != 0 && this.ammo.get() > 0) {
                // Any key shot with ammo clears the hint, even when no bullet is free.
                this.tutorialShown = false;
                Bullet bullet = (Bullet) PooledObject.findInactive(this.missiles);
                if (bullet != null) {
                    bullet.reset(this.playerX + shootDir, this.playerY, shootDir);
                    addAmmo(-1);
                    getSoundPlayer().play(5);
                }
            }
            this.lastInput = buttons;
        }
        PooledObject.updateAll(this.missiles);
        if (this.nextPickupTime <= this.scrollX) {
            FireEnemy pickup = (FireEnemy) PooledObject.findInactive(this.pickups);
            if (pickup != null) {
                // A pickup appears 720 ahead at an absolute world y of 64 to 416, independent of
                // scrollY.
                pickup.reset(this.scrollX + 720, MathUtil.randomInt(64, 416));
            }
            // The next pickup is scheduled 500–1500 units further on.
            this.nextPickupTime += MathUtil.randomInt(500, 1500);
        }
        PooledObject.updateAll(this.pickups);
    }

    public void setPhase(int p) {
        this.phase = p;
    }

    public void addAmmo(int n) {
        // n may be negative, as in firing with −1; the label is redrawn on its next draw.
        ammo.set(ammo.get() + n);
        this.labelDirty = true;
    }

    @Override
    public void onTimeout() {
        // After the run ends, the view follows the player's last velocity on both axes and the
        // player is pinned 64 behind and below it. Falling speed grows until it passes −70.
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

    public boolean spawnEnemy() {
        // Stops once the cursor is more than 694 (640 + 54) ahead of the view's left edge.
        if ((this.spawnCursor - this.scrollX) - 54 > WIDTH) {
            return false;
        }
        int i = 0;
        while (i < 32 && this.enemyState[i] != 0) {
            i++;
        }
        if (i >= 32) {
            return false;
        }
        // Collects the height range of standing platforms; with none standing, it keeps 1000 and
        // 0.
        int minY = 1000;
        int maxY = 0;
        for (int j = 0; j < 32; j++) {
            if (this.enemyState[j] == 1) {
                int y = this.enemyY[j];
                if (maxY < y) {
                    maxY = y;
                }
                if (minY > y) {
                    minY = y;
                }
            }
        }
        int gap = getGapSize(this.spawnCursor);
        // The peak rise of a bounce at this x; for example, gap 18 gives 18 × 18.33 / 2 = 165.
        int maxRise = (int) ((gap * ((1.0f / 3.0f) + gap)) / 2.0f);
        int step = Math.max(0, maxRise - 4);
        // The new height stays within reach of the standing range; for example, platforms at
        // 200–268 with step 161 give an upper bound of min(429, 440) = 429 and a lower bound of
        // 39.
        int upperBound = Math.min(maxY + step, ENEMY_WORLD_HEIGHT_HI);
        int lowerBound = MathUtil.clampInt(minY - step, 20, upperBound);
        this.enemyY[i] = MathUtil.randomInt(lowerBound, upperBound);
        this.enemyX[i] = this.spawnCursor;
        this.enemyVelY[i] = 0.0f;
        this.enemyState[i] = 1;
        // Horizontal spacing widens with progress: at scrollX 0 the cursor advances 80–160, and
        // the limit reaches 600 at scrollX 56320.
        int limit = Math.min(600, (this.scrollX / 128) + 160);
        this.spawnCursor += MathUtil.randomInt((1 * limit) / 2, limit);
        return true;
    }

    public final void initFireLabel(int size, int color, int shadowColor, int shadowOffset) {
        // The label is created once in the constructor, and drawFireLabel only changes its text.
        this.fireLabel = getContext().createLabel(getCanvas());
        this.fireLabel.setStyle(color, size, 0, 256.0f, 32.0f);
        if (shadowOffset != 0) {
            this.fireLabel.setShadow(shadowColor, shadowOffset, shadowOffset);
        }
    }

    public final void drawFireLabel(int x, int y) {
        // The text is rebuilt as "Fire: n" only after addAmmo or a reset has set labelDirty.
        if (this.labelDirty) {
            StringBuilder sb = this.fireLabel.editText(true);
            sb.append("Fire: ");
            TextUtil.appendInt(sb, this.ammo.get());
            this.fireLabel.setText(sb);
            this.labelDirty = false;
        }
        this.fireLabel.draw(x, y, 0.0f, 0.0f);
    }

    public final void drawFrame() {
        Painter canvas = getCanvas();
        // The large constant keeps the sum non-negative for every int scrollX, so the first tile
        // column starts between −159 and 0.
        int x = -((((this.scrollX / 2) + 1073741824) % 160));
        while (x < 320) {
            // Rows use a plain remainder, so a negative scrollY shifts the first row further up.
            int y = (((this.scrollY / 2) % 160) - 160);
            while (y < 480) {
                canvas.drawSprite(14, x, y, 0.0f, 0.0f);
                y += 160;
            }
            x += 160;
        }
        // Draw order puts platforms first, then pickups, Seekers and bullets, with the player on
        // top.
        for (int i = 0; i < 32; i++) {
            if (this.enemyState[i] != 0) {
                canvas.drawSprite(5, toScreenX(this.enemyX[i]), toScreenY(this.enemyY[i]), 0.5f, 0.5f);
            }
        }
        PooledObject.drawAll(this.pickups);
        PooledObject.drawAll(this.enemies);
        PooledObject.drawAll(this.missiles);
        // blink while boosted
        if (this.boostTimer == 0 || this.boostTimer % 9 <= 3) {
            // Sprite 3 shows while boosted and sprite 2 otherwise, drawn with its base 32 below
            // playerY.
            canvas.drawSprite(this.boostTimer > 0 ? 3 : 2, toScreenX((int) this.playerX), toScreenY(((int) this.playerY) - 32), 0.5f, 1.0f);
        }
    }

    static final int HUD_Y = 12;
    static final int HUD_X = 12;

    @Override
    public void update() {
        drawFrame();
        drawHud(HUD_X, HUD_Y);
        // The ammo label sits at x 190 on the same row as the HUD.
        drawFireLabel(190, HUD_Y);
        drawMessage(getWidth() / 2);
        drawGround(GROUND_Y);
    }

    static final int GROUND_Y = 200;

    static final int OBSTACLE_STACK_OFFSET = 50;
    static final int MAX_MOVE_SPEED = 64;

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
        this.boostSpeed = 0.0f;
        this.boostBonus = 0.0f;
        this.boostTimer = 0;
        // Each run starts with three shots.
        this.ammo.set(3);
        this.labelDirty = true;
        this.fireHeld = false;
        this.lastInput = 0;
        for (int i = 0; i < 32; i++) {
            this.enemyState[i] = 0;
        }
        this.enemies.clear();
        this.missiles.clear();
        this.pickups.clear();
        for (int j = 0; j < 8; j++) {
            this.enemies.add(new Seeker(this));
        }
        for (int j = 0; j < 4; j++) {
            this.missiles.add(new Bullet(this));
        }
        for (int j = 0; j < 4; j++) {
            this.pickups.add(new FireEnemy(this));
        }
        // Three starting platforms are stacked under the player's x, 50 apart, at y 268, 218 and
        // 168.
        for (int j = 0; j < 3; j++) {
            this.enemyState[j] = 1;
            this.enemyX[j] = (int) this.playerX;
            this.enemyY[j] = ((int) this.playerY) - 32 - (OBSTACLE_STACK_OFFSET * j);
        }
        // Random spawning begins 80 units to the right of the player.
        this.spawnCursor = ((int) this.playerX) + 80;
        while (spawnEnemy()) {
        }
        // The first Seeker spawns on the first step of play, and the first pickup once the view
        // has scrolled 1000.
        this.nextEnemyTime = 0;
        this.nextPickupTime = 1000;
        setState(2);
    }

    public int getDifficulty(int worldX) {
        // Difficulty stays zero until worldX 3200 (160 × 20).
        return Math.max(0, worldX - (getSpawnGap() * 20));
    }

    public int toScreenX(int worldX) {
        // The distance from the view's left edge is halved onto the 320-pixel screen.
        return ((worldX - this.scrollX) * 320) / WIDTH;
    }

    public int toScreenY(int worldY) {
        return 480 - (((worldY - this.scrollY) * 480) / WIDTH);
    }

    public final int getSpawnGap() {
        return 160;
    }

    public final int getGapSize(int worldX) {
        // One is removed for each full 8192 past 3200; for example, worldX 11392 gives 17, and 4
        // is the floor.
        int diff = getDifficulty(worldX) / 8192;
        int result = 18 - diff;
        if (result < 4) {
            return 4;
        }
        return result;
    }
}
