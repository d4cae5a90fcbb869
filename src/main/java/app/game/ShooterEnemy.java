/*
 * Enemy that stays where it spawns, fires aimed bullets from the scene's enemyShots pool on a
 * countdown, bumps the player on contact and shows a points label after being shot. shotTimer
 * counts down from shotInterval on each update. At zero it launches a bullet toward the player's
 * current position and takes a new interval from nextShotDelay; draw also reads these two values
 * to time the swelling. hit moves the enemy to mode 1, where only hitTimer counts down to its
 * release.
 */
package app.game;

import q6.Label;
import q6.MathUtil;
import q6.Painter;

public class ShooterEnemy extends PooledObject {

    public ShooterScene owner;

    public Label sprite;

    public float posX;
    public float posY;

    public int mode;
    public int hitTimer;
    public int shotTimer;
    public int shotInterval;

    private static final int HIT_HALF = 54;

    private static final int RECOIL_FRAMES = 90;

    private static final int DEAD_FRAMES = 180;

    public ShooterEnemy(ShooterScene scene) {
        owner = scene;

        sprite = owner.getGame().createLabel(
                owner.getCanvas());
        sprite.setup(0xFFFF6060, 22, 1,
                128, 32);
        sprite.setShadow(0xFF000000, 1, 1);
    }

    @Override
    public void draw() {
        Painter c = owner.getCanvas();
        if (mode == 0) {
            // Swell shortly after and before each shot.
            float scale = 1.0f;
            // The scale rises linearly from 1.0 with 100 updates left to 1.2 at the shot, e.g. 1.1
            // when shotTimer is 50. If shotInterval is under 125, the two windows overlap and this
            // branch wins.
            if (shotTimer < 100) {
                scale = 1.0f + 0.2f * (100 - shotTimer) / 100;
            } else if (shotTimer > shotInterval - 25) {
                // Right after a reload, shotTimer equals shotInterval and the scale is 1.2, easing
                // back to 1.0 over 25 updates.
                scale = 1.0f
                        + 0.2f * (shotTimer - (shotInterval - 25)) / 25;
            }
            if (scale != 1.0f) {
                c.drawImageScaled(15,
                    owner.toScreenX((int) posX),
                    owner.toScreenY((int) posY),
                    0.5f, 0.5f, scale, scale);
            } else {
                c.drawImage(15,
                    owner.toScreenX((int) posX),
                    owner.toScreenY((int) posY), 0.5f, 0.5f);
            }
        } else if (mode == 1) {
            sprite.draw(
                owner.toScreenX((int) posX),
                owner.toScreenY((int) posY), 0.5f, 0.5f);
        }
    }

    @Override
    public void update() {
        if (mode == 0) {
            float dx = owner.playerX - posX;
            float dy = owner.playerY - posY;

            if (owner.recoilTimer == 0
                    && Math.abs(dx) <= HIT_HALF
                    && Math.abs(dy) <= HIT_HALF) {
                owner.recoilTimer = RECOIL_FRAMES;
                int knockback = MathUtil.randomRange(20, 30);
                owner.knockX = (owner.playerX > 320.0f ? -1 : 1) * knockback;
                owner.getSoundPlayer().play(3);
            }

            shotTimer--;
            if (shotTimer <= 0) {
                // atan2 gives the direction to the player, and the X and Y parts always combine to
                // a speed of 6.
                double angle = (dx == 0 && dy == 0) ? 0.0 : Math.atan2(dy, dx);
                EnemyBullet bullet = (EnemyBullet)PooledObject.findInactive(owner.enemyShots);
                if (bullet != null) {
                    owner.getSoundPlayer().play(8);
                    bullet.launch(posX, posY,
                                  6.0f * (float) Math.cos(angle),
                                  6.0f * (float) Math.sin(angle));
                }
                // The timer reloads even when the pool had no free bullet, so a skipped shot waits
                // a full interval.
                shotInterval = nextShotDelay();
                shotTimer = shotInterval;
            }

            // World Y grows upward, so the shooter is freed once it sits 100 units below the
            // bottom of the view.
            if (posY < owner.scrollY - 100) deactivate();

        } else if (mode == 1) {
            hitTimer--;
            if (hitTimer <= 0) deactivate();
        }
    }

    public void hit(int points) {
        mode = 1;
        posX = MathUtil.clamp(posX,
                96.0f,
                544.0f);
        hitTimer = DEAD_FRAMES;
        owner.addScore(points);
        owner.getSoundPlayer().play(4);
        sprite.setText(points + " pts.");
    }

    public void spawn(float x, float y) {
        super.activate();
        posX = x;
        posY = y;
        mode = 0;
        hitTimer = 0;
        shotInterval = nextShotDelay();
        shotTimer = shotInterval;
    }

    public int nextShotDelay() {
        return (MathUtil.ramp(
                3000, 4096,
                owner.getSpeedAt(owner.scrollY)) + 100) / 10;
    }
}
