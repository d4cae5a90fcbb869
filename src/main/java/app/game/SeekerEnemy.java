/*
 * Enemy that homes on the player with damped acceleration, bumps the player on contact and shows a
 * points label after being shot. In mode 0, each update steers velX and velY toward the player
 * with a pull that grows with the scene's scrollY. hit switches to mode 1, which counts timer down
 * and then returns the enemy to its pool.
 */
package app.game;

import q6.Label;
import q6.MathUtil;
import q6.Painter;

public class SeekerEnemy extends PooledObject {

    public ShooterScene owner;

    public Label sprite;

    public float posX;
    public float posY;

    public float velX;
    public float velY;

    public int mode;
    public int timer;

    private static final int HIT_HALF  = 54;

    private static final int RECOIL_FRAMES = 90;

    private static final int DEAD_FRAMES = 180;

    private static final int MOVE_SPEED_DIV   = 200;
    private static final int MOVE_SPEED_BASE  = 25;

    /**
     * Cube root of 0.9921875, so three updates together damp velocity by exactly that factor.
     */
    public static float DAMPING = (float) Math.pow(0.9921875, 1.0f / 3);

    public SeekerEnemy(ShooterScene scene) {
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
            c.drawImage(11,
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

            // getSpeedAt(y) is 2y/3, so at scrollY 3000 the pull is 25 + 2000 / 200 = 35.
            int moveSpeed = MOVE_SPEED_BASE + owner.getSpeedAt(owner.scrollY) / MOVE_SPEED_DIV;

            // Only the sign of each distance is used, so the pull has the same strength at any
            // range.
            velX += (dx < 0 ? -moveSpeed : moveSpeed) * 0.33333334f;
            velY += (dy < 0 ? -moveSpeed : moveSpeed) * 0.33333334f;

            velX *= DAMPING;
            velY *= DAMPING;

            // Velocity is in 1/256 world units. Under a steady pull of 25 in one direction it
            // settles near 3180, about 4 world units per update.
            posX += velX * 0.33333334f / 256;
            posY += velY * 0.33333334f / 256;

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

    public void spawn(float x, float y) {
        super.activate();
        posX = x;
        posY = y;
        velX = 0;
        velY = 0;
        mode = 0;
        timer = 0;
    }
}
