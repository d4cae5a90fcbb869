/*
 * Runs a jumper with a falling camera. scrollY, the view's bottom edge, moves down on every update
 * while the player bounces off platforms kept in 32 parallel array slots. updateState handles
 * input, landing, moving and scrolling, frees platforms above the view and refills slots through
 * spawnPlatform; the run ends in state 1 on either of two edge checks. resetCanvas seeds a
 * platform under the player and starts intro state 2, which hands over to state 0 at tick 150.
 * World y grows upward, and 640 units map onto the 320 by 480 screen.
 */
package app.game;

import engine.MathUtil;
import engine.Painter;
import engine.Pointer;
import engine.PrefStore;

public final class JumpLevel
extends GameScene {
    public int scrollY;
    // 0 = random demo movement, 1 = touch, 2 = keys
    public int inputMode = 0;
    /**
     * Parallel platform arrays indexed by slot; platformActive holds 1 for a live platform and 0
     * for a free slot.
     */
    public int[] platformX = new int[32];
    public int[] platformY = new int[32];
    public int nextSpawnY;
    public int[] platformActive = new int[32];
    public float playerX;
    public float playerY;
    public float velocityX;
    public float velocityY;
    /**
     * Records how the run ended: 1 from the top-edge check and 2 from dropping below the view.
     * onTimeout and render both read it.
     */
    public int phase;
    public boolean firstRun = true;

    public JumpLevel(PrefStore prefStore) {
        super(prefStore);
        this.createHud(24, -1, -16777216, 2);
        this.createMessage(24, -256, -16777216, 2);
        this.setPace(1500);
        this.resetCanvas();
    }

    @Override
    public void updateState() {
        int mode = this.inputMode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    int keys = this.getContext().getInput().getKeys();
                    if (MathUtil.hasBit(keys, 2)) {
                        this.velocityX -= 0.40000004f;
                    }
                    if (MathUtil.hasBit(keys, 3)) {
                        this.velocityX += 0.40000004f;
                    }
                    if (this.firstRun) {
                        if ((keys & 12) != 0) {
                            this.firstRun = false;
                        } else if (this.getStateTime() % 500 == 300) {
                            this.getMessage().configure(-256, 20.0f, 1, 256.0f, 32.0f);
                            this.showMessage("LEFT / RIGHT keys to move!", 300);
                        }
                    }
                }
            } else {
                Pointer pointer = this.getCanvas().getPointer();
                if (pointer.isDown()) {
                    this.velocityX = pointer.getX() < 160.0f ? this.velocityX - 0.40000004f : this.velocityX + 0.40000004f;
                }
                if (this.firstRun) {
                    this.firstRun = false;
                }
            }
        } else {
            // Demo mode replaces velocityX on each update with a random whole number from 0 to 63,
            // so the player only drifts right and wraps around.
            this.velocityX = (int)(this.getContext().getRandom().nextFloat() * 64.0f);
        }
        // pick the highest platform the player falls through during this step
        int landingY = -100000;
        int landingIndex = -1;
        for (int i = 0; i < 32; ++i) {
            if (this.platformActive[i] != 1) continue;
            int top = this.platformY[i] + 32;
            // A platform is 54 wide and the player 64, so they overlap when their centres are
            // closer than 59. A landing counts only when this step's move carries playerY from at
            // or above the platform's top (its y plus 32) to below it.
            if (this.platformX[i] - 27 < this.playerX + 32.0f && this.playerX - 32.0f < this.platformX[i] + 27 && this.playerY >= top && this.playerY + this.velocityY * 0.33333334f < top && top > landingY) {
                landingIndex = i;
                landingY = top;
            }
        }
        if (landingIndex >= 0) {
            this.playerY = landingY;
            // getJumpSpeed ignores its argument, so every landing sets the same upward speed of
            // 10.
            this.velocityY = this.getJumpSpeed(landingY);
            this.getSoundPlayer().playSound(1);
        }
        // Scroll speed rises with depth. At scrollY -480 the step is (480 / 2048 + 3) / 3,
        // truncated to 1, and from -6144 on it becomes 2.
        int step = (int)((this.adjustScroll(-this.scrollY) / 2048 + 3) * 0.33333334f);
        this.playerX += this.velocityX * 0.33333334f;
        this.playerY += this.velocityY * 0.33333334f;
        // Above the view's top, the player is pinned there and sent down faster than the scroll.
        // Only when a landing happened in this step and left the player below it does the run end
        // in phase 1.
        if (this.playerY - this.scrollY + 32.0f > 640.0f) {
            this.playerY = this.scrollY + 640 - 32;
            this.velocityY = -Math.abs(this.velocityY) - step - 1.0f;
            this.getSoundPlayer().playSound(3);
            if (this.playerY < landingY) {
                this.phase = 1;
                this.getSoundPlayer().playSound(0);
                this.setState(1);
                return;
            }
        }
        if (this.playerX < -32.0f) {
            this.playerX = 672.0f;
        }
        if (this.playerX > 672.0f) {
            this.playerX = -32.0f;
        }
        if (this.playerY - this.scrollY + 32.0f < 0.0f) {
            this.phase = 2;
            this.getSoundPlayer().playSound(0);
            this.setState(1);
            return;
        }
        // Gravity takes one third from velocityY on each update, and the score grows by the scroll
        // step.
        this.velocityY -= 0.33333334f;
        this.addScore(step);
        this.scrollY -= step;
        for (int i = 0; i < 32; ++i) {
            if (this.platformActive[i] == 0) continue;
            // Platforms more than 8 units above the view's top are freed for reuse.
            if (this.platformY[i] - this.scrollY - 8 <= 640) continue;
            this.platformActive[i] = 0;
        }
        while (this.spawnPlatform()) {
        }
    }

    @Override
    public void onTimeout() {
        if (this.phase == 2) {
            // In phase 2 the camera follows the fall, pinning the player 64 below scrollY, and the
            // speed grows until it passes -70.
            this.scrollY += (int)(this.velocityY * 0.33333334f);
            this.playerY = this.scrollY - 64.0f;
            if (this.velocityY > -70.0f) {
                this.velocityY -= 0.33333334f;
            }
        } else if (this.phase == 1) {
            int scroll = this.scrollY;
            // In phase 1, scrollY eases toward playerY - 656 by one eighteenth of the gap per
            // call, so a gap of 180 moves it by 10.
            this.scrollY = scroll + (int)((this.playerY - 16.0f - 640.0f - scroll) / 6.0f * 0.33333334f);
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

    public boolean spawnPlatform() {
        // Stops once the next spawn point is more than 8 units below the view, or when all 32
        // slots are taken. Callers loop until it returns false.
        if (this.nextSpawnY - this.scrollY < -8) {
            return false;
        }
        int slot;
        for (slot = 0; slot < 32 && this.platformActive[slot] != 0; ++slot) {
        }
        if (slot >= 32) {
            return false;
        }
        this.platformY[slot] = this.nextSpawnY;
        this.platformX[slot] = MathUtil.randomRange(54, 586);
        this.platformActive[slot] = 1;
        // The gap widens with depth and is capped at 460. At scrollY -480 it is 480 / 128 + 120 =
        // 123, so the next platform goes randomRange(61, 123) units lower.
        int gap = Math.min(460, this.adjustScroll(-this.scrollY) / 128 + this.getSpawnGap());
        this.nextSpawnY -= MathUtil.randomRange(gap * 1 / 2, gap);
        return true;
    }

    public final void render() {
        Painter painter = this.getCanvas();
        for (int i = 0; i < 320; i += 160) {
            // Background tiles scroll at half speed. With scrollY negative the remainder lies in
            // -159..0, so rows start between -319 and -160 and still reach row 480.
            for (int j = this.scrollY / 2 % 160 - 160; j < 480; j += 160) {
                painter.drawSprite(14, i, j, 0.0f, 0.0f);
            }
        }
        for (int i = 0; i < 32; ++i) {
            if (this.platformActive[i] == 0) continue;
            painter.drawSprite(4, this.toScreenX(this.platformX[i]), this.toScreenY(this.platformY[i]), 0.5f, 0.5f);
        }
        int state = this.getState();
        if (state != 1 || this.phase != 2) {
            painter.drawSprite(10, 160.0f, 6.0f, 0.5f, 0.5f);
        }
        if (state == 1 && this.phase == 1) {
            // squash the player sprite after landing on the bottom
            int width = Math.min(72, (int)(this.getStateTime() * 2 * 0.33333334f) + 32);
            float scaleY = Math.max(8, 32 - (int)(this.getStateTime() * 2 * 0.33333334f)) / 32.0f;
            painter.drawSpriteScaled(1, this.toScreenX((int)this.playerX), this.toScreenY((int)(this.playerY - 32.0f + (1.0f - scaleY) * 16.0f)), 0.5f, 1.0f, width / 32.0f, scaleY);
        } else {
            painter.drawSprite(1, this.toScreenX((int)this.playerX), this.toScreenY((int)this.playerY - 32), 0.5f, 1.0f);
        }
    }

    public final void updateIntro() {
        int time = this.getStateTime();
        // Shows a hint at ticks 1, 51 and 101, each for 25, then starts play at tick 150.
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
        this.drawMessage(this.getWidth() / 2);
        this.drawGround(200);
    }

    @Override
    public void resetCanvas() {
        super.resetCanvas();
        this.getContext().setCamera(-27, 25);
        // The first platform's top is at -208, just below the player, who starts at -200 falling
        // at speed 20.
        this.scrollY = -480;
        this.playerX = 320.0f;
        this.playerY = -200.0f;
        this.velocityX = 0.0f;
        this.velocityY = -20.0f;
        this.phase = 0;
        for (int i = 0; i < 32; ++i) {
            this.platformActive[i] = 0;
        }
        this.platformActive[0] = 1;
        this.platformX[0] = (int)this.playerX;
        this.platformY[0] = (int)this.playerY - 32 - 8;
        this.nextSpawnY = this.platformY[0] - 50;
        while (this.spawnPlatform()) {
        }
        this.setState(2);
    }

    public int toScreenX(int x) {
        return x * 320 / 640;
    }

    public int toScreenY(int y) {
        // Maps the 640 world units above scrollY onto screen rows 480 to 0; for example, y =
        // scrollY + 320 gives row 240.
        return 480 - (y - this.scrollY) * 480 / 640;
    }

    public final int getSpawnGap() {
        return 120;
    }

    public final int getJumpSpeed(int y) {
        return 10;
    }

    public int adjustScroll(int value) {
        return value;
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
}
