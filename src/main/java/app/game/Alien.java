/*
 * Runs one pooled chaser for ShooterLevel. In mode 0 it accelerates toward the level's player on
 * each update, and on contact it knocks the player sideways and starts the level's shared
 * cooldown. onHit moves it to mode 1, where it shows a points label until its timer runs out and
 * it deactivates. reset must be called to reactivate an instance taken from the pool.
 */
package app.game;

import engine.Label;
import engine.MathUtil;
import engine.Painter;

public class Alien
extends PooledObject {
    /**
     * Per-update velocity damping. It is the cube root of 0.9921875, so three updates scale the
     * velocity by about that factor, which matches the one-third scaling on every step.
     */
    public static float DECAY;
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public ShooterLevel level;
    public int mode;
    public Label label;
    public int timer;

    public Alien(ShooterLevel shooterLevel) {
        this.level = shooterLevel;
        this.label = shooterLevel.getContext().newLabel(shooterLevel.getCanvas());
        this.label.configure(-40864, 22.0f, 1, 128.0f, 32.0f);
        this.label.setShadow(-16777216, 1.0f, 1.0f);
    }

    @Override
    public void draw() {
        Painter painter = this.level.getCanvas();
        int current = this.mode;
        if (current == 0) {
            painter.drawSprite(11, this.level.toScreenX((int)this.x), this.level.toScreenY((int)this.y), 0.5f, 0.5f);
        } else if (current == 1) {
            this.label.draw(this.level.toScreenX((int)this.x), this.level.toScreenY((int)this.y), 0.5f, 0.5f);
        }
    }

    @Override
    public void update() {
        int current = this.mode;
        if (current == 0) {
            float dx = this.level.playerX - this.x;
            float dy = this.level.playerY - this.y;
            // Contact needs the player within 54 units on both axes and no running cooldown.
            // Because the cooldown lives on the level, no alien can hit again until its 90 updates
            // have counted down.
            if (this.level.cooldown == 0 && Math.abs(dx) <= 54.0f && Math.abs(dy) <= 54.0f) {
                this.level.cooldown = 90;
                int strength = MathUtil.randomRange(20, 30);
                // knock the player towards the middle of the screen
                this.level.boostX = strength * (this.level.playerX > 320.0f ? -1 : 1);
                this.level.getSoundPlayer().playSound(3);
            }
            // Acceleration grows with height. At scrollY 3000, getSpeedFor gives 2000, so accel is
            // 2000 / 200 + 25 = 35, and each update adds 35 / 3 toward the player on each axis
            // before damping.
            int accel = this.level.getSpeedFor(this.level.scrollY) / 200 + 25;
            this.velocityX += (dx < 0.0f ? -accel : accel) * 0.33333334f;
            float nextVelocityY = this.velocityY + (dy < 0.0f ? -accel : accel) * 0.33333334f;
            this.velocityX *= DECAY;
            this.velocityY = nextVelocityY * DECAY;
            this.x += this.velocityX * 0.33333334f / 256.0f;
            this.y += this.velocityY * 0.33333334f / 256.0f;
        } else if (current == 1 && --this.timer <= 0) {
            this.deactivate();
        }
    }

    public void onHit(int points) {
        this.mode = 1;
        // The x is clamped into 96..544 before the label replaces the sprite, and the label then
        // stays for 180 updates.
        this.x = MathUtil.clamp(this.x, 96.0f, 544.0f);
        this.timer = 180;
        this.level.addScore(points);
        this.level.getSoundPlayer().playSound(4);
        this.label.setText("" + points + " pts.");
    }

    public void reset(float x, float y) {
        super.activate();
        this.x = x;
        this.y = y;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.mode = 0;
        this.timer = 0;
    }

    static {
        DECAY = (float)Math.pow(0.9921875, 0.3333333432674408);
    }
}
