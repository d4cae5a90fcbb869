package app.game;

import app.engine.MathUtil;

public class EnemyBullet extends PooledObject {
    public float posX;
    public float posY;
    public float velX;
    public float velY;

    public ShooterScene player;

    public EnemyBullet(ShooterScene main) {
        this.player = main;
    }

    @Override
    public void update() {
        // Each call moves a third of the velocity, so velX 9 advances posX by 3.
        float newX = this.posX + this.velX * (1.0f / 3.0f);
        this.posX = newX;
        this.posY += this.velY * (1.0f / 3.0f);
        if (newX < -100.0f || newX > 740.0f) {
            deactivate();
        }
        float y = this.posY;
        ShooterScene scene = this.player;
        // The vertical window follows the scene: outside scrollY - 100 to scrollY + 740 the bullet
        // is deactivated.
        if (y < scene.scrollY - 100) {
            deactivate();
        } else if (y > scene.scrollY + 640 + 100) {
            deactivate();
        }
        ShooterScene target = this.player;
        float dx = target.playerX - this.posX;
        float dy = target.playerY - this.posY;
        // a hit starts the recoil period and knocks the player towards the screen centre
        if (target.recoilTimer == 0 && Math.abs(dx) <= 54.0f && Math.abs(dy) <= 54.0f) {
            target.recoilTimer = 90;
            // The magnitude comes from MathUtil.randomInt(20, 30). The sign is set below from
            // which side of x 320 the player is on.
            int knockback = MathUtil.randomInt(20, 30);
            ShooterScene hitScene = this.player;
            int direction = 1;
            if (hitScene.playerX > 320.0f) {
                direction = -1;
            }
            hitScene.knockX = knockback * direction;
            hitScene.getSoundPlayer().play(3);
        }
    }

    public void launch(float px, float py, float vx, float vy) {
        super.activate();
        this.posX = px;
        this.posY = py;
        this.velX = vx;
        this.velY = vy;
    }

    @Override
    public void draw() {
        this.player.getCanvas().drawSprite(17, this.player.toScreenX((int) this.posX), this.player.toScreenY((int) this.posY), 0.5f, 0.5f);
    }
}
