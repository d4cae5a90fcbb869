/*
 * Moves one pooled enemy projectile through the world coordinates of its owning ShooterScene. It
 * retires the projectile once it leaves a margin around the view, and on contact with the player
 * it starts the scene's recoil and sets a sideways knockback.
 */
package app.game;

import app.engine.MathUtil;

public class EnemyBullet extends PooledObject {
    public float posX;
    public float posY;
    public float velX;
    public float velY;

    public ShooterScene owner;

    public EnemyBullet(ShooterScene scene) {
        this.owner = scene;
    }

    @Override
    public void update() {
        // Only a third of the velocity is applied per call, so three calls cover one full velocity
        // step.
        this.posX += this.velX * (1.0f / 3.0f);
        this.posY += this.velY * (1.0f / 3.0f);
        // The horizontal limits are the 640-unit field plus a 100-unit margin on each side.
        if (this.posX < -100.0f || this.posX > 740.0f) {
            deactivate();
        }
        // The vertical limits follow the scene's scrollY: from 100 below the view bottom to 100
        // past its 640-unit height.
        if (this.posY < this.owner.scrollY - 100) {
            deactivate();
        } else if (this.posY > this.owner.scrollY + 640 + 100) {
            deactivate();
        }
        float dx = this.owner.playerX - this.posX;
        float dy = this.owner.playerY - this.posY;
        // a hit starts the recoil period and knocks the player towards the screen centre
        if (this.owner.recoilTimer == 0 && Math.abs(dx) <= 54.0f && Math.abs(dy) <= 54.0f) {
            this.owner.recoilTimer = 90;
            int knockback = MathUtil.randomInt(20, 30);
            int direction = 1;
            // A player right of the centre x 320 is pushed left; for example, playerX 400 with
            // knockback 25 gives knockX -25.
            if (this.owner.playerX > 320.0f) {
                direction = -1;
            }
            this.owner.knockX = knockback * direction;
            this.owner.getSoundPlayer().play(3);
        }
    }

    /**
     * Takes the object from its pool through activate, then sets its position and velocity.
     */
    public void launch(float px, float py, float vx, float vy) {
        super.activate();
        this.posX = px;
        this.posY = py;
        this.velX = vx;
        this.velY = vy;
    }

    @Override
    public void draw() {
        this.owner.getCanvas().drawSprite(17, this.owner.toScreenX((int) this.posX), this.owner.toScreenY((int) this.posY), 0.5f, 0.5f);
    }
}
