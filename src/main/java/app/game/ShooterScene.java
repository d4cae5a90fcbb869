/*
 * Runs a vertical bouncing game: the player climbs by landing on platforms that a spawner keeps
 * placing above the view. Enemies, player shots, ammo pickups and enemy bullets live in fixed
 * pools of PooledObject. World Y grows upward and scrollY is the world Y at the bottom of the
 * screen; toScreenX and toScreenY map 640 world units across and 640 up onto a 320 by 480 screen.
 * Each updateState reads input for the current phase, lands the player, moves everything, scrolls,
 * frees and spawns platforms and enemies, then handles firing and pickups. Platforms live in four
 * parallel arrays indexed by slot, and resetCanvas rebuilds the pools and the first platforms
 * before changing to state 2.
 */
package app.game;

import java.util.ArrayList;
import q6.Ammo;
import q6.Label;
import q6.MathUtil;
import q6.Painter;
import q6.Pointer;
import q6.PrefStore;
import q6.TextUtil;

public final class ShooterScene extends GameScene {
    private static final int ENEMY_SPAWN_AHEAD = 8;

    private static final int ENEMY_MAX         = 32;
    private static final int ENEMY_HIT_HALF_X      = 27;
    private static final int ENEMY_HIT_HALF_Y      = 32;

    private static final int ENEMY_MARGIN_X    = 27;
    private static final int ENEMY_TYPE_INTERVAL = 16;
    private static final int JUMP_MIN_FACTOR   = 30;
    private static final int JUMP_MAX_FACTOR   = 100;
    private static final int BONUS_GAP_DIVISOR = 4;
    private static final int PACE_START_SPACING = 20;
    private static final int PACE_MIN_SPACING   = 4;

    private static final int PLAYER_HALF_W  = 32;
    private static final int PLAYER_START_VY = -10;
    private static final int FALL_STOP_OFFSET = 350;
    private static final int SCROLL_HALF_PERIOD = 160;

    private static final int PLAYER_MOVE_MULT = 64;

    private static final int AMMO_START = 3;
    /**
     * Cube root of 0.9375, so knockback shrinks by that factor every three updates.
     */
    public static float SCROLL_DECAY = (float) Math.pow(0.9375, 1.0f / 3);

    public int phase = 0;
    public int scrollY;
    public float playerX;
    public float playerY;
    public boolean showHint = true;
    /**
     * Each update moves positions by a third of velocity and takes a third off velY. The same
     * one-third step scales platform motion.
     */
    private static final float PLAYER_GRAVITY = 1.0f / 3.0f;
    public float velX;
    public float velY;
    public float knockX;
    public float knockY;
    public int recoilTimer;
    public int prevInput;

    public int[] targetX;
    public int[] targetY;
    public float[] targetVelY;
    /**
     * Slot states: 0 free, 1 untouched platform, 2 landed-on platform, 3 untouched bonus platform,
     * 4 landed-on bonus platform. States 2 and 4 fall away under double gravity.
     */
    public int[] targetState;
    /**
     * World Y of the highest regular platform placed so far.
     */
    public int spawnFrontier;

    public ArrayList<PooledObject> seekers;
    public ArrayList<PooledObject> shooters;
    public ArrayList<PooledObject> orbiters;
    public ArrayList<PooledObject> enemyShots;

    public Ammo ammo;
    public ArrayList<PooledObject> playerShots;

    public boolean wasFiring;

    public ArrayList<PooledObject> pickups;

    private static final int PICKUP_MARGIN_X   = 64;
    public int nextPickupY;

    /**
     * World Y at which the next enemy spawns, once scrollY reaches it.
     */
    public int spawnY;

    public Label ammoLabel;
    public boolean labelDirty = true;

    public ShooterScene(PrefStore store) {
        super(store);

        targetX     = new int[ENEMY_MAX];
        targetY     = new int[ENEMY_MAX];
        targetVelY  = new float[ENEMY_MAX];
        targetState = new int[ENEMY_MAX];

        seekers   = new ArrayList<>();
        shooters  = new ArrayList<>();
        orbiters  = new ArrayList<>();
        enemyShots = new ArrayList<>();
        ammo = new Ammo();
        playerShots = new ArrayList<>();
        pickups = new ArrayList<>();

        createHud(24, 0xFFFFFFFF, 0xFF000000, 2);
        initAmmoLabel(24, 0xFFFFFFFF, 0xFF000000, 2);
        createMessage(24, 0xFFFFFF00, 0xFF000000, 2);
        setPace(1500);

        resetCanvas();
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    @Override
    public float getFrameRate() {
        return 10;
    }

    @Override
    public void onTick() {
        tick();
    }

    @Override
    public void updateState() {
        switch (phase) {
        case 0:
            // Phase 0 sets velX directly from tilt, truncated to a whole number. Phases 1 and 2
            // instead nudge it by about 0.4 per update.
            velX = (int) (getGame().getAccelerometer().getX() * PLAYER_MOVE_MULT);
            break;
        case 1: {
            Pointer input = getCanvas().getPointer();
            if (input.isPressed()) {
                // The screen is 320 wide, so a press on its left half steers left.
                velX = input.getX() < 160.0f ? velX - 0.40000004f : velX + 0.40000004f;
            }
            if (showHint) showHint = false;
            break;
        }
        case 2: {
            int key = getGame().getKeys().getState();
            if (MathUtil.isBitSet(key, 2)) velX -= 0.40000004f;
            if (MathUtil.isBitSet(key, 3)) velX += 0.40000004f;
            if (showHint && getStateTime() == 300) {
                showMessage("D / F keys to fire!", 300);
            }
            break;
        }
        }

        float drawKnockX = 0f;
        float drawKnockY = 0f;
        if (recoilTimer > 0) {
            drawKnockX = knockX;
            drawKnockY = knockY;
        }

        // Find the highest platform the player falls through during this step.
        int bestY = -100000;
        int bestIdx = -1;
        for (int j = 0; j < ENEMY_MAX; j++) {
            if (targetState[j] != 1 && targetState[j] != 3) continue;
            int ey = targetY[j] + ENEMY_HIT_HALF_Y;
            // A platform counts only if it overlaps the player horizontally and its top, targetY +
            // 32, lies between this update's playerY and the next one's, i.e. the player is moving
            // down through it. The highest such top wins.
            if ((targetX[j] - ENEMY_HIT_HALF_X) < (playerX + PLAYER_HALF_W) &&
                (targetX[j] + ENEMY_HIT_HALF_X) > (playerX - PLAYER_HALF_W) &&
                playerY >= ey && (playerY + (velY + drawKnockY) * PLAYER_GRAVITY) < ey && ey > bestY) {
                bestY = ey;
                bestIdx = j;
            }
        }
        if (bestIdx >= 0) {
            playerY = bestY;
            targetVelY[bestIdx] = 0;
            if (targetState[bestIdx] == 1) {
                targetState[bestIdx] = 2;
                // The bounce velocity is getSpacing at the landing height, doubled for bonus
                // platforms. Near Y 0 it is 20, which rises about 203 units before velY reaches
                // zero.
                velY = getSpacing(bestY);
            } else {
                targetState[bestIdx] = 4;
                velY = getSpacing(bestY) * 2;
            }
            getSoundPlayer().play(1);
        }

        playerX += (velX + drawKnockX) * PLAYER_GRAVITY;
        playerY += (velY + drawKnockY) * PLAYER_GRAVITY;

        // Horizontal wrap: leaving past either edge puts the player at the other.
        if (playerX < -16.0f) playerX = 656.0f;
        if (playerX > 656.0f) playerX = -16.0f;
        // Once the player's Y plus 32 falls below scrollY, the scene switches to state 1 and skips
        // the rest of the update.
        if ((playerY - scrollY + PLAYER_HALF_W) < 0) {
            getSoundPlayer().play(0);
            changeState(1);
            return;
        }
        velY -= PLAYER_GRAVITY;
        // The view only follows upward, keeping the player at most 350 units above its bottom.
        // Each unit scrolled adds one point.
        if ((int) playerY - scrollY > FALL_STOP_OFFSET) {
            int newScroll = (int) playerY - FALL_STOP_OFFSET;
            addScore(newScroll - scrollY);
            scrollY = newScroll;
        }

        for (int i = 0; i < ENEMY_MAX; i++) {
            if (targetState[i] == 2 || targetState[i] == 4) {
                targetVelY[i] -= PLAYER_GRAVITY * 2;
                targetY[i] = (int) (targetY[i] + targetVelY[i] * PLAYER_GRAVITY);
            }
            // Any platform whose Y drops below scrollY is freed for reuse.
            if (targetState[i] != 0 && targetY[i] - scrollY < 0) {
                targetState[i] = 0;
            }
        }

        // Fills free slots until the frontier is far enough ahead or all 32 slots are in use.
        while (spawnTarget()) {}

        if (spawnY <= scrollY) {
            // Above scrollY 2560, one spawn in three is a trio of orbiters. From 1280, half of the
            // rest are seekers, and shooters fill the remainder. Each is placed 680 to 740 units
            // above spawnY, which is at or below scrollY.
            if (scrollY > 2560 && MathUtil.randomInt(3) == 0) {
                int groupY = spawnY + 640 + 100;
                float speed = (getSpeedAt(scrollY) + 5000) / 150000.0f;
                for (int k = 0; k < 3; k++) {
                    OrbitEnemy e = (OrbitEnemy)PooledObject.findInactive(orbiters);
                    if (e != null) e.spawn(groupY, speed, (float) (2 * Math.PI / 3 * k));
                }
            } else if (scrollY >= 1280 && MathUtil.randomInt(2) != 0) {
                SeekerEnemy e = (SeekerEnemy)PooledObject.findInactive(seekers);
                // X lands in roughly -20..120 or 520..660, near one side.
                if (e != null) e.spawn(((MathUtil.randomInt(2) != 0 ? 1 : -1)) * MathUtil.randomRange(200, 340) + 320, spawnY + 680);
            } else {
                ShooterEnemy e = (ShooterEnemy)PooledObject.findInactive(shooters);
                if (e != null) e.spawn(MathUtil.randomRange(100, 540), spawnY + 640 + 40);
            }

            float spacing = getSpacing(spawnY);
            // Enemies are spaced at five times the bounce rise used in spawnTarget, e.g. 203 × 5 =
            // 1015 units at the start.
            spawnY += (int) (spacing * (0.33333334f + spacing) / 2.0f) * 5;
        }

        if (recoilTimer > 0) {
            recoilTimer--;
            knockX *= SCROLL_DECAY;
            knockY *= SCROLL_DECAY;
        }
        PooledObject.updateAll(seekers);
        PooledObject.updateAll(shooters);
        PooledObject.updateAll(orbiters);
        PooledObject.updateAll(enemyShots);

        int dx = 30;
        int leftDx = -30;
        if (phase == 2) {
            int key = getGame().getKeys().getState();
            // justPressed holds keys that are down now but were not down last update. Bit 5 gives
            // +30, otherwise bit 4 gives -30, otherwise dx is 0 and nothing fires.
            int justPressed = ~prevInput & key;
            // A fresh right press wins over a fresh left press.
            if (!MathUtil.isBitSet(justPressed, 4)) {
                leftDx = 0;
            }
            if (!MathUtil.isBitSet(justPressed, 5)) {
                dx = leftDx;
            }
            if (dx != 0 && ammo.getValue() > 0) {
                showHint = false;
                PlayerShot bullet = (PlayerShot)PooledObject.findInactive(playerShots);
                if (bullet != null) {
                    bullet.spawn(playerX + dx, playerY, dx);
                    addAmmo(-1);
                    getSoundPlayer().play(5);
                }
            }
            prevInput = key;
        } else {
            Pointer input = getCanvas().getPointer();
            // Touch firing triggers only on the press edge, and the shot goes left or right
            // depending on where the pointer is relative to the player on screen.
            if (!wasFiring && input.isPressed() && ammo.getValue() > 0) {
                PlayerShot bullet = (PlayerShot)PooledObject.findInactive(playerShots);
                if (bullet != null) {
                    int shotDx = input.getX() < toScreenX((int) playerX) ? -30 : dx;
                    bullet.spawn(playerX + shotDx, playerY, shotDx);
                    addAmmo(-1);
                    getSoundPlayer().play(5);
                }
            }
            wasFiring = input.isPressed();
        }

        PooledObject.updateAll(playerShots);

        if (nextPickupY <= scrollY) {
            AmmoPickup pickup = (AmmoPickup)PooledObject.findInactive(pickups);
            if (pickup != null) {
                int px = MathUtil.randomRange(PICKUP_MARGIN_X, 640 - PICKUP_MARGIN_X);
                pickup.spawn(px, scrollY + 700);
            }
            int speed = getSpeedAt(spawnY);
            int spacing = getSpacing(spawnY);
            // Spacing is taken at spawnY. At spawnY 0 it is 210 × 1024 / 256 = 840 units.
            nextPickupY += (spacing * (spacing + 1) / 2) * (speed / 5 + 1024) / 256;
        }
        PooledObject.updateAll(pickups);
    }

    @Override
    public void onTimeout() {
        // Each call scrolls by velY / 3 and keeps the player 64 units below the view. velY falls
        // by a third per call only while it is above -70.
        scrollY += (int) (velY * PLAYER_GRAVITY);
        playerY = scrollY - 64;
        if (velY > -70.0f) {
            velY -= PLAYER_GRAVITY;
        }
        super.onTimeout();
    }

    @Override
    public void runState(int state) {
        switch (state) {
        case 2: updateHint(); break;
        default: super.runState(state); break;
        }
    }

    public void addAmmo(int delta) {
        ammo.setValue(ammo.getValue() + delta);
        labelDirty = true;
    }

    public boolean spawnTarget() {
        if (spawnFrontier - scrollY - ENEMY_SPAWN_AHEAD > 640) return false;

        int slot = 0;
        while (slot < ENEMY_MAX && targetState[slot] != 0) slot++;
        if (slot >= ENEMY_MAX) return false;

        boolean bonus = spawnFrontier > 1000 && (MathUtil.randomInt(ENEMY_TYPE_INTERVAL) == 0);

        float spacing = getSpacing(spawnFrontier + 32);
        // base is how high a bounce starting at velY = spacing rises: the steps of velY/3 sum to
        // spacing × (spacing + 1/3) / 2.
        int base = (int) (spacing * (0.33333334f + spacing) / 2.0f);

        int jump = getSpeedAt(spawnFrontier) * MathUtil.randomRange(JUMP_MIN_FACTOR, JUMP_MAX_FACTOR) / 100;

        int headroom = Math.max(0, base - getMinGap());
        int gap = base - MathUtil.ramp(headroom, 8192, jump);

        targetX[slot] = MathUtil.randomRange(ENEMY_MARGIN_X,
                640 - ENEMY_MARGIN_X);

        if (bonus) {
            // A bonus platform sits between a quarter and three quarters of the next gap above the
            // frontier and does not advance it.
            targetY[slot] = spawnFrontier +
                MathUtil.randomRange(gap / BONUS_GAP_DIVISOR,
                           gap * (BONUS_GAP_DIVISOR - 1) / BONUS_GAP_DIVISOR);
            targetState[slot] = 3;
        } else {
            spawnFrontier += gap;
            targetY[slot] = spawnFrontier;
            targetState[slot] = 1;
        }

        return true;
    }

    public final void initAmmoLabel(int hudSize, int hudColor, int hudShadow, int hudShadowOff) {
        ammoLabel = getGame().createLabel(getCanvas());
        ammoLabel.setup(hudColor, hudSize, 0, 256, 32);
        if (hudShadowOff != 0) {
            ammoLabel.setShadow(hudShadow, (float)hudShadowOff, (float)hudShadowOff);
        }
    }

    public final void drawAmmo(int x, int y) {
        // The label is rebuilt only after addAmmo or a reset marks it dirty.
        if (labelDirty) {
            StringBuilder sb = ammoLabel.getBuilder(true);
            sb.append("Fire: ");
            TextUtil.appendInt(sb, ammo.getValue());
            ammoLabel.commitText(sb);
            labelDirty = false;
        }
        ammoLabel.draw(x, y, 0.0f, 0.0f);
    }

    public final void drawWorld() {
        Painter c = getCanvas();
        {
            // Background tiles move at half the scroll speed and repeat every 160 screen units,
            // starting one row higher so the top edge stays covered.
            int baseY = scrollY / 2 % SCROLL_HALF_PERIOD;
            for (int tx = 0; tx < 320; tx += SCROLL_HALF_PERIOD) {
                for (int ty = baseY - SCROLL_HALF_PERIOD; ty < 480; ty += SCROLL_HALF_PERIOD) {
                    c.drawImage(14, tx, ty, 0.0f, 0.0f);
                }
            }
        }

        for (int i = 0; i < ENEMY_MAX; i++) {
            if (targetState[i] != 0) {
                // Regular platforms use image 5 and bonus platforms image 6, whether landed on or
                // not.
                int icon = (targetState[i] == 1 || targetState[i] == 2) ? 5 : 6;
                c.drawImage(icon, toScreenX(targetX[i]), toScreenY(targetY[i]), 0.5f, 0.5f);
            }
        }
        PooledObject.drawAll(pickups);
        PooledObject.drawAll(seekers);
        PooledObject.drawAll(playerShots);
        PooledObject.drawAll(shooters);
        PooledObject.drawAll(orbiters);
        PooledObject.drawAll(enemyShots);

        // Blink while recoiling.
        if (recoilTimer == 0 || (recoilTimer % 9) <= 3) {
            // Visible when recoilTimer mod 9 is 0 to 3, i.e. 4 of every 9 updates.
            c.drawImage(recoilTimer > 0 ? 3 : 1,
                toScreenX((int) playerX), toScreenY((int) playerY - PLAYER_HALF_W), 0.5f, 1.0f);
        }
    }

    public final void updateHint() {
        int stateTime = getStateTime();
        // The prompt shows at state times 1, 51 and 101 for 25 each, and at 150 the scene moves to
        // state 0.
        if (stateTime % 50 == 1) {
            showMessage(getGame().getStrings().getPrompt(), 25);
        }
        if (stateTime == 150) {
            changeState(0);
        }
    }

    @Override
    public void draw() {
        drawWorld();
        drawHud(12, 12);
        drawAmmo(190, 12);
        drawMessage(getScreenSize() / 2);
        drawGround(200);
    }

    @Override
    public void resetCanvas() {
        super.resetCanvas();
        getGame().setMargins(-27, 25);

        scrollY = 0;
        playerX = 320.0f;
        playerY = 200.0f;
        velX = 0;
        velY = PLAYER_START_VY;
        knockX = 0;
        knockY = 0;
        recoilTimer = 0;
        ammo.setValue(AMMO_START);
        labelDirty = true;
        wasFiring = false;
        prevInput = 0;

        for (int i = 0; i < ENEMY_MAX; i++) targetState[i] = 0;

        // Refilling the pools gives 8 seekers, shooters, orbiters and enemy bullets, and 4 player
        // shots and pickups. PlayerShot scans eight of each enemy kind.
        seekers.clear();
        playerShots.clear();
        pickups.clear();
        shooters.clear();
        orbiters.clear();
        enemyShots.clear();
        for (int i = 0; i < 8; i++) seekers.add(new SeekerEnemy(this));
        for (int i = 0; i < 4; i++) playerShots.add(new PlayerShot(this));
        for (int i = 0; i < 4; i++) pickups.add(new AmmoPickup(this));
        for (int i = 0; i < 8; i++) shooters.add(new ShooterEnemy(this));
        for (int i = 0; i < 8; i++) orbiters.add(new OrbitEnemy(this));
        for (int i = 0; i < 8; i++) enemyShots.add(new EnemyBullet(this));

        // The frontier starts at 200 - 32 - 8 = 160, and three platforms sit under the player at Y
        // 160, 110 and 60 before spawnTarget fills upward.
        spawnFrontier = (int) playerY - PLAYER_HALF_W - ENEMY_SPAWN_AHEAD;
        for (int i = 0; i < 3; i++) {
            targetState[i] = 1;
            targetX[i] = (int) playerX;
            targetY[i] = spawnFrontier - i * 50;
        }
        while (spawnTarget()) {}

        spawnY = 0;
        nextPickupY = 1000;

        changeState(2);
    }

    public int toScreenX(int wx) { return wx * 320 / 640; }
    public int toScreenY(int wy) { return 480 - (wy - scrollY) * 480 / 640; }

    public final int getMinGap() {
        return 30;
    }
    public final int getSpacing(int y) {
        // Spacing drops by one per 8192 of speed, i.e. per 12288 units of Y, and bottoms out at 4
        // from Y 196608.
        int s = PACE_START_SPACING - getSpeedAt(y) / 8192;
        return s < PACE_MIN_SPACING ? PACE_MIN_SPACING : s;
    }
    public int getSpeedAt(int y) { return y * 2 / 3; }
}
