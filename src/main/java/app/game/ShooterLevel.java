/*
 * Runs a shooter with a rising camera. The player bounces up a column of landing platforms kept in
 * 32 array slots, and scrollY, the view's bottom edge, only moves up to keep the player at most
 * 350 units above it. Each updateState reads input, lands and moves the player, scrolls and
 * scores, refills platforms, then spawns and updates six object pools. Hazards are triggered by
 * the height spawnTimer and FireItem pickups by the height nextBonusY. Aliens write boostX and
 * cooldown back into this class, and firing spends the ammo counter, whose label is rebuilt only
 * when marked dirty.
 */
package app.game;

import java.util.ArrayList;
import engine.Counter;
import engine.Label;
import engine.MathUtil;
import engine.NumberText;
import engine.Painter;
import engine.Pointer;
import engine.PrefStore;

public final class ShooterLevel
extends GameScene {
    /**
     * The cube root of 0.9375, so three updates of the cooldown shrink the knockback by that
     * factor.
     */
    public static float SCROLL_DECAY;
    public int scrollY;
    // 0 = random demo movement, 1 = touch, 2 = keys
    public int inputMode = 0;
    public int[] enemyX = new int[32];
    public int[] enemyY = new int[32];
    public int nextSpawnY;
    public int[] enemyActive = new int[32];
    public float playerX;
    public float playerY;
    public float velocityX;
    public float velocityY;
    public int spawnTimer;
    public float boostX;
    public float boostY;
    public int cooldown;
    public Label fireLabel;
    public boolean labelDirty = true;
    public int nextBonusY;
    /**
     * Object pools. resetCanvas fills each one with fresh instances, so a pool's size caps how
     * many of that kind can be active at once; for example, at most four fireballs.
     */
    public ArrayList<PooledObject> aliens = new ArrayList<>();
    public ArrayList<PooledObject> meteors = new ArrayList<>();
    public ArrayList<PooledObject> rockets = new ArrayList<>();
    public ArrayList<PooledObject> debris = new ArrayList<>();
    public Counter ammo = new Counter();
    public boolean wasTouching;
    public ArrayList<PooledObject> bullets = new ArrayList<>();
    /**
     * Holds the key bits from the last update, so a shot fires only on the update a key goes down.
     */
    public int previousKeys;
    public ArrayList<PooledObject> powerups = new ArrayList<>();
    public boolean firstFrame = true;

    public ShooterLevel(PrefStore prefStore) {
        super(prefStore);
        this.createHud(24, -1, -16777216, 2);
        this.createFireLabel(24, -1, -16777216, 2);
        this.createMessage(24, -256, -16777216, 2);
        this.setPace(1500);
        this.resetCanvas();
    }

    @Override
    public void updateState() {
        int mode = this.inputMode;
        if (mode == 0) {
            this.velocityX = (int)(this.getContext().getRandom().nextFloat() * 64.0f);
        } else if (mode == 1) {
            Pointer pointer = this.getCanvas().getPointer();
            if (pointer.isDown()) {
                this.velocityX = pointer.getX() < 160.0f ? this.velocityX - 0.40000004f : this.velocityX + 0.40000004f;
            }
            if (this.firstFrame) {
                this.firstFrame = false;
            }
        } else if (mode == 2) {
            int keys = this.getContext().getInput().getKeys();
            if (MathUtil.hasBit(keys, 2)) {
                this.velocityX -= 0.40000004f;
            }
            if (MathUtil.hasBit(keys, 3)) {
                this.velocityX += 0.40000004f;
            }
            // The key hint appears only if no shot has been fired by state time 300, because
            // firing clears firstFrame.
            if (this.firstFrame && this.getStateTime() == 300) {
                this.showMessage("D / F keys to fire!", 300);
            }
        }
        // the knockback only applies while the hit cooldown runs
        float pushX;
        float pushY;
        if (this.cooldown > 0) {
            pushX = this.boostX;
            pushY = this.boostY;
        } else {
            pushX = 0.0f;
            pushY = 0.0f;
        }
        // pick the highest platform the player falls through during this step
        int landingY = -100000;
        int landingIndex = -1;
        for (int i = 0; i < 32; ++i) {
            if (this.enemyActive[i] != 1) continue;
            int top = this.enemyY[i] + 32;
            // Landing uses the same vertical step as the move below, including the knockback.
            if (this.enemyX[i] - 27 < this.playerX + 32.0f && this.playerX - 32.0f < this.enemyX[i] + 27 && this.playerY >= top && this.playerY + (this.velocityY + pushY) * 0.33333334f < top && top > landingY) {
                landingIndex = i;
                landingY = top;
            }
        }
        if (landingIndex >= 0) {
            this.playerY = landingY;
            // The bounce speed is getSpawnRate of the platform height, so jumps weaken as the
            // player climbs: 20 near the start, 19 from height 12288, and never below 4.
            this.velocityY = this.getSpawnRate(landingY);
            this.getSoundPlayer().playSound(1);
        }
        this.playerX += (this.velocityX + pushX) * 0.33333334f;
        this.playerY += (pushY + this.velocityY) * 0.33333334f;
        if (this.playerX < -16.0f) {
            this.playerX = 656.0f;
        }
        if (this.playerX > 656.0f) {
            this.playerX = -16.0f;
        }
        // Dropping below the view's bottom ends the run in state 1.
        if (this.playerY - this.scrollY + 32.0f < 0.0f) {
            this.getSoundPlayer().playSound(0);
            this.setState(1);
            return;
        }
        this.velocityY -= 0.33333334f;
        // The camera only follows upward: with the player 400 above scrollY, the view rises 50 and
        // the score gains 50.
        int scrollBy = (int)this.playerY - this.scrollY;
        if (scrollBy > 350) {
            scrollBy -= 350;
            this.addScore(scrollBy);
            this.scrollY += scrollBy;
        }
        for (int i = 0; i < 32; ++i) {
            if (this.enemyActive[i] == 0 || this.enemyY[i] - this.scrollY >= 0) continue;
            this.enemyActive[i] = 0;
        }
        while (this.spawnEnemy()) {
        }
        // This is an if, not a loop, so at most one hazard group spawns per update even when
        // scrollY has passed several thresholds at once.
        if (this.spawnTimer <= this.scrollY) {
            // Above height 2560, when randomBelow(3) is 0, three WaveEnemy objects spawn 740 above
            // spawnTimer with phases 0, 2π/3 and 4π/3. At scrollY 3000 their speed is (2000 +
            // 5000) / 150000, about 0.047, and a full pool simply skips a member.
            if (this.scrollY > 2560 && MathUtil.randomBelow(3) == 0) {
                int spawnY = this.spawnTimer + 640 + 100;
                float speed = (this.getSpeedFor(this.scrollY) + 5000) / 150000.0f;
                for (int k = 0; k < 3; ++k) {
                    WaveEnemy rocket = (WaveEnemy)PooledObject.findInactive(this.rockets);
                    if (rocket == null) continue;
                    rocket.spawn(spawnY, speed, (float)(Math.PI * 2 / 3 * k));
                }
            } else if (this.scrollY >= 1280 && MathUtil.randomBelow(2) != 0) {
                Alien alien = (Alien)PooledObject.findInactive(this.aliens);
                if (alien != null) {
                    // The alien starts at 320 plus or minus randomRange(200, 340), which puts it
                    // toward one edge or past it, and 680 above spawnTimer.
                    alien.reset((MathUtil.randomBelow(2) != 0 ? 1 : -1) * MathUtil.randomRange(200, 340) + 320, this.spawnTimer + 680);
                }
            } else {
                StoneMan meteor = (StoneMan)PooledObject.findInactive(this.meteors);
                if (meteor != null) {
                    meteor.spawn(MathUtil.randomRange(100, 640 - 100), this.spawnTimer + 640 + 40);
                }
            }
            float rate = this.getSpawnRate(this.spawnTimer);
            // The next threshold lies five times the triangular step for the current rate higher:
            // rate 20 gives 5 * (int)(20 * 20.333 / 2) = 5 * 203 = 1015 units.
            this.spawnTimer += 5 * (int)(rate * (0.33333334f + rate) / 2.0f);
        }
        // The cooldown counts down once per update and decays the push with it, while render
        // blinks the player.
        int remaining = this.cooldown;
        if (remaining > 0) {
            this.cooldown = remaining - 1;
            this.boostX *= SCROLL_DECAY;
            this.boostY *= SCROLL_DECAY;
        }
        PooledObject.updateAll(this.aliens);
        PooledObject.updateAll(this.meteors);
        PooledObject.updateAll(this.rockets);
        PooledObject.updateAll(this.debris);
        int direction = 30;
        int leftDirection = -30;
        if (this.inputMode == 2) {
            int keys = this.getContext().getInput().getKeys();
            // pressed holds bits that are down now but were not on the last update. Bit 5 fires
            // right at +30, otherwise bit 4 fires left at -30, and otherwise direction is 0 and
            // nothing fires.
            int pressed = ~this.previousKeys & keys;
            if (!MathUtil.hasBit(pressed, 4)) {
                leftDirection = 0;
            }
            if (!MathUtil.hasBit(pressed, 5)) {
                direction = leftDirection;
            }
            // A shot needs ammo and a free Fireball; when findInactive returns none, the press is
            // lost and no ammo is spent.
            if (direction != 0 && this.ammo.get() > 0) {
                this.firstFrame = false;
                Fireball fireball = (Fireball)PooledObject.findInactive(this.bullets);
                if (fireball != null) {
                    float offset = direction;
                    fireball.spawn(this.playerX + offset, this.playerY, offset);
                    this.addAmmo(-1);
                    this.getSoundPlayer().playSound(5);
                }
            }
            this.previousKeys = keys;
        } else {
            // Modes 0 and 1 both fire from the pointer, on the update it goes down. The shot goes
            // left when the touch is left of the player's screen x.
            Pointer pointer = this.getCanvas().getPointer();
            if (!this.wasTouching && pointer.isDown() && this.ammo.get() > 0) {
                Fireball fireball = (Fireball)PooledObject.findInactive(this.bullets);
                if (fireball != null) {
                    float offset = pointer.getX() < (float)this.toScreenX((int)this.playerX) ? -30 : direction;
                    fireball.spawn(this.playerX + offset, this.playerY, offset);
                    this.addAmmo(-1);
                    this.getSoundPlayer().playSound(5);
                }
            }
            this.wasTouching = pointer.isDown();
        }
        // Bullets are updated after firing, so a fireball spawned here is already in the list when
        // updateAll runs.
        PooledObject.updateAll(this.bullets);
        if (this.nextBonusY <= this.scrollY) {
            FireItem item = (FireItem)PooledObject.findInactive(this.powerups);
            if (item != null) {
                item.spawn(MathUtil.randomRange(64, 640 - 64), this.scrollY + 640 + 60);
            }
            int speed = this.getSpeedFor(this.spawnTimer);
            int rate = this.getSpawnRate(this.spawnTimer);
            // Bonus spacing is based on spawnTimer's height. At spawnTimer 0 the rate is 20 and
            // the speed 0, so the next pickup comes 210 * 1024 / 256 = 840 units later.
            this.nextBonusY += rate * (rate + 1) / 2 * (speed / 5 + 1024) / 256;
        }
        PooledObject.updateAll(this.powerups);
    }

    @Override
    public void onTimeout() {
        float speed = this.velocityY;
        // When onTimeout runs, the camera follows velocityY with the player pinned 64 below
        // scrollY, and the speed grows until it passes -70.
        this.scrollY += (int)(speed * 0.33333334f);
        this.playerY = this.scrollY - 64.0f;
        if (speed > -70.0f) {
            this.velocityY = speed - 0.33333334f;
        }
        super.onTimeout();
    }

    @Override
    public void runState(int state) {
        if (state != 2) {
            super.runState(state);
            return;
        }
        this.updateIntro();
    }

    public void addAmmo(int amount) {
        this.ammo.set(this.ammo.get() + amount);
        this.labelDirty = true;
    }

    public boolean spawnEnemy() {
        // Stops once the next platform would be more than 648 units above scrollY, or when all 32
        // slots are used. Callers loop until it returns false.
        if (this.nextSpawnY - this.scrollY - 8 > 640) {
            return false;
        }
        int slot;
        for (slot = 0; slot < 32 && this.enemyActive[slot] != 0; ++slot) {
        }
        if (slot >= 32) {
            return false;
        }
        float rate = this.getSpawnRate(this.nextSpawnY + 32);
        // For rate 20, maxGap is (int)(20 * 20.333 / 2) = 203. getMinGap and a spread that scales
        // with height feed approach, and its result is subtracted from maxGap.
        int maxGap = (int)(rate * (0.33333334f + rate) / 2.0f);
        int spread = this.getSpeedFor(this.nextSpawnY) * MathUtil.randomRange(30, 100) / 100;
        int gap = maxGap - MathUtil.approach(Math.max(0, maxGap - this.getMinGap()), 8192, spread);
        // nextSpawnY advances before it is stored, so each new platform sits one gap above the
        // last.
        this.nextSpawnY += gap;
        // The x stays 27 from each edge, which is the platform's half-width in the landing test.
        this.enemyX[slot] = MathUtil.randomRange(27, 640 - 27);
        this.enemyY[slot] = this.nextSpawnY;
        this.enemyActive[slot] = 1;
        return true;
    }

    public final int getMinGap() {
        return 30;
    }

    public final int getSpawnRate(int y) {
        int rate = 20;
        rate = rate - this.getSpeedFor(y) / 8192;
        // getSpeedFor(y) is two thirds of y, so the rate drops by one per 12288 units of height
        // and is floored at 4.
        return rate < 4 ? 4 : rate;
    }

    public final void createFireLabel(int size, int color, int shadowColor, int shadow) {
        this.fireLabel = this.getContext().newLabel(this.getCanvas());
        this.fireLabel.configure(color, size, 0, 256.0f, 32.0f);
        if (shadow != 0) {
            this.fireLabel.setShadow(shadowColor, shadow, shadow);
        }
    }

    public final void drawFireLabel(int x, int y) {
        // The text is rebuilt only after addAmmo or a reset marks it dirty.
        if (this.labelDirty) {
            StringBuilder stringBuilder = this.fireLabel.beginText(true);
            stringBuilder.append("Fire: ");
            NumberText.append(stringBuilder, this.ammo.get());
            this.fireLabel.setTextBuilder(stringBuilder);
            this.labelDirty = false;
        }
        this.fireLabel.draw(x, y, 0.0f, 0.0f);
    }

    public final void render() {
        Painter painter = this.getCanvas();
        for (int i = 0; i < 320; i += 160) {
            for (int j = this.scrollY / 2 % 160 - 160; j < 480; j += 160) {
                painter.drawSprite(14, i, j, 0.0f, 0.0f);
            }
        }
        for (int i = 0; i < 32; ++i) {
            if (this.enemyActive[i] == 0) continue;
            painter.drawSprite(4, this.toScreenX(this.enemyX[i]), this.toScreenY(this.enemyY[i]), 0.5f, 0.5f);
        }
        PooledObject.drawAll(this.powerups);
        PooledObject.drawAll(this.aliens);
        PooledObject.drawAll(this.bullets);
        PooledObject.drawAll(this.meteors);
        PooledObject.drawAll(this.rockets);
        PooledObject.drawAll(this.debris);
        int remaining = this.cooldown;
        // blink the player while the hit cooldown runs
        if (remaining == 0 || remaining % 9 <= 3) {
            painter.drawSprite(remaining > 0 ? 3 : 1, this.toScreenX((int)this.playerX), this.toScreenY((int)this.playerY - 32), 0.5f, 1.0f);
        }
    }

    public final void updateIntro() {
        int time = this.getStateTime();
        // Hints appear at ticks 1, 51 and 101 for 25 each, and tick 150 starts play.
        if (time % 50 == 1) {
            this.showMessage(this.getContext().getHints().nextHint(), 25);
        }
        if (time == 150) {
            this.setState(0);
        }
    }

    @Override
    public void paint() {
        this.render();
        this.drawHud(12, 12);
        this.drawFireLabel(190, 12);
        this.drawMessage(this.getWidth() / 2);
        this.drawGround(200);
    }

    @Override
    public void resetCanvas() {
        super.resetCanvas();
        this.getContext().setCamera(-27, 25);
        this.scrollY = 0;
        this.playerX = 320.0f;
        this.playerY = 100.0f;
        this.velocityX = 0.0f;
        this.velocityY = -10.0f;
        this.boostX = 0.0f;
        this.boostY = 0.0f;
        this.cooldown = 0;
        // Each run starts with 3 shots, and the dirty flag makes the next drawFireLabel show that
        // count.
        this.ammo.set(3);
        this.labelDirty = true;
        this.wasTouching = false;
        this.previousKeys = 0;
        for (int i = 0; i < 32; ++i) {
            this.enemyActive[i] = 0;
        }
        // Pools are emptied and refilled with new objects, which drops any left active from the
        // last run.
        this.aliens.clear();
        this.bullets.clear();
        this.powerups.clear();
        this.meteors.clear();
        this.rockets.clear();
        this.debris.clear();
        for (int i = 0; i < 8; ++i) {
            this.aliens.add(new Alien(this));
        }
        for (int i = 0; i < 4; ++i) {
            this.bullets.add(new Fireball(this));
        }
        for (int i = 0; i < 4; ++i) {
            this.powerups.add(new FireItem(this));
        }
        for (int i = 0; i < 8; ++i) {
            this.meteors.add(new StoneMan(this));
        }
        for (int i = 0; i < 8; ++i) {
            this.rockets.add(new WaveEnemy(this));
        }
        for (int i = 0; i < 8; ++i) {
            this.debris.add(new FlyingHazard(this));
        }
        // Platform 0 goes under the player with its top at 92, below the start height of 100, and
        // spawning continues upward from it.
        this.enemyX[0] = (int)this.playerX;
        this.enemyY[0] = (int)this.playerY - 32 - 8;
        this.enemyActive[0] = 1;
        this.nextSpawnY = this.enemyY[0];
        while (this.spawnEnemy()) {
        }
        // A spawnTimer of 0 makes the first hazard group due on the first update; the first pickup
        // waits until scrollY reaches 1000.
        this.spawnTimer = 0;
        this.nextBonusY = 1000;
        this.setState(2);
    }

    public int toScreenX(int x) {
        return x * 320 / 640;
    }

    public int toScreenY(int y) {
        return 480 - (y - this.scrollY) * 480 / 640;
    }

    public int getSpeedFor(int y) {
        // Integer two thirds of y: 3000 gives 2000.
        return y * 2 / 3;
    }

    public void setInputMode(int mode) {
        this.inputMode = mode;
    }

    @Override
    public float getScrollSpeed() {
        return 10.0f;
    }

    @Override
    public void onTick() {
        this.tick();
    }

    static {
        SCROLL_DECAY = (float)Math.pow(0.9375, 0.33333334f);
    }
}
