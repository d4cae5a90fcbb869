/*
 * Enemy that loops along a combined circular and sideways sweep path, bumps the player on contact
 * and shows a points label after being shot. Each update advances three angles from angularSpeed,
 * and updatePosition turns them into posX and posY. PlayerShot calls hit, which switches to the
 * label state (mode 1) until the timer runs out. ShooterScene spawns these in threes with the same
 * speed, 2π/3 apart in angle, so they hold a rotating triangle around one center.
 */
package app.game;

import q6.Label;
import q6.MathUtil;
import q6.Painter;

/**
 * Enemy circling a drifting center. centerY is the center's world Y, while X always swings
 * around 320.
 */
public class OrbitEnemy extends PooledObject {

    public ShooterScene owner;

    public Label sprite;

    public float posX;
    public float posY;

    public int mode;
    public int timer;

    public float centerY;
    public float angularSpeed;
    public float angle;
    public float phase;
    public float radius;

    private static final int HIT_HALF  = 54;

    private static final int RECOIL_FRAMES = 90;

    private static final int DEAD_FRAMES = 180;

    public OrbitEnemy(ShooterScene scene) {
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
            c.drawImage(16,
                owner.toScreenX((int) posX),
                owner.toScreenY((int) posY), 0.5f, 0.5f);
        } else if (mode == 1) {
            sprite.draw(
                owner.toScreenX((int) posX),
                owner.toScreenY((int) posY), 0.5f, 0.5f);
        }
    }

    @Override
    public void update() {
        if (mode == 0) {
            // phase moves at 0.7 and radius at 0.3 times the rate of angle, so the sideways sweep
            // and the pulsing of the ring run slower than the orbit.
            angle += angularSpeed * 0.33333334f;
            phase += 0.7f * angularSpeed * 0.33333334f;
            radius += angularSpeed * 0.3f * 0.33333334f;

            updatePosition();

            float dx = owner.playerX - posX;
            float dy = owner.playerY - posY;

            if (owner.recoilTimer == 0
                    && Math.abs(dx) <= HIT_HALF
                    && Math.abs(dy) <= HIT_HALF) {
                owner.recoilTimer = RECOIL_FRAMES;
                int knockback = MathUtil.randomRange(20, 30);
                // Knockback pushes toward the middle: a player right of X 320 gets a negative
                // knockX.
                owner.knockX = (owner.playerX > 320.0f ? -1 : 1) * knockback;
                owner.getSoundPlayer().play(3);
            }

            // Removal tests centerY rather than posY, so each member of a group is kept until the
            // shared center is 100 units below the view.
            if (centerY < owner.scrollY - 100) deactivate();

        } else if (mode == 1) {
            timer--;
            if (timer <= 0) deactivate();
        }
    }

    public void hit(int points) {
        mode = 1;
        posX = MathUtil.clamp(posX,
                96.0f,
                544.0f);
        timer = DEAD_FRAMES;
        owner.addScore(points);
        owner.getSoundPlayer().play(4);
        sprite.setText(points + " pts.");
    }

    public final void updatePosition() {
        // innerR stays between 60 and 140, so X spans 320 ± 340 and Y spans centerY ± about 93
        // (140 × 2/3).
        float innerR = 100 + (float) Math.sin(radius) * 40;
        posX = 320.0f
                + 200 * (float) Math.sin(phase)
                + innerR * (float) Math.cos(angle);
        posY = centerY
                + innerR * (float) Math.sin(angle)
                * 0.6666667f;
    }

    public void spawn(float cy, float speed, float ang) {
        super.activate();
        centerY = cy;
        angularSpeed = speed;
        angle = ang;
        phase = 0;
        radius = 0;
        updatePosition();
        mode = 0;
        timer = 0;
    }
}
