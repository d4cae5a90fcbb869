/*
 * Ammo pickup that waits in the world until the player touches it, then adds three to the scene's
 * ammo and shows its "Fire +3" label for a fixed number of updates before returning to its pool.
 * Mode 0 is the waiting state and mode 1 the label state. spawn resets both, and ShooterScene
 * places pickups just above the top of the view.
 */
package app.game;

import q6.Label;
import q6.MathUtil;
import q6.Painter;

public class AmmoPickup extends PooledObject {

    public ShooterScene owner;

    public Label sprite;

    public float posX;
    public float posY;

    public int mode;
    public int timer;

    private static final int HIT_HALF = 64;

    private static final int LIFETIME = 60;

    public AmmoPickup(ShooterScene scene) {
        owner = scene;

        sprite = owner.getGame().createLabel(
                owner.getCanvas());
        sprite.setup(0xFFFFFF00, 22, 1,
                128, 32);
        sprite.setShadow(0xFF000000, 1, 1);
        sprite.setText("Fire +3");
    }

    @Override
    public void draw() {
        Painter c = owner.getCanvas();
        if (mode == 0) {
            c.drawImage(9,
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
            // Touches are ignored while the scene's recoilTimer is running, so a knocked-back
            // player cannot collect it. The test box reaches 64 world units each way.
            if (owner.recoilTimer == 0
                    && Math.abs(dx) <= HIT_HALF
                    && Math.abs(dy) <= HIT_HALF) {
                mode = 1;
                posX = MathUtil.clamp(posX,
                        96.0f,
                        544.0f);
                timer = LIFETIME;
                owner.addAmmo(3);
                owner.getSoundPlayer().play(2);
            }
            // World Y grows upward, so an untaken pickup is freed once it is 64 units below the
            // bottom of the view.
            if (posY < owner.scrollY - 64) deactivate();
        } else if (mode == 1) {
            timer--;
            if (timer <= 0) deactivate();
        }
    }

    public void spawn(int x, int y) {
        super.activate();
        posX = x;
        posY = y;
        mode = 0;
        timer = 0;
    }
}
