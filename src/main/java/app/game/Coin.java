/*
 * Runs one pooled pickup for SpawnGame. In mode 0 it waits for the player to touch it, then scores
 * 300 and shows its fixed "300" label in mode 1 for 60 updates before it deactivates.
 */
package app.game;

import engine.Label;
import engine.MathUtil;
import engine.Painter;

public class Coin
extends PooledObject {
    public SpawnGame level;
    public float x;
    public float y;
    public int mode;
    public int timer;
    public Label label;

    public Coin(SpawnGame spawnGame) {
        this.level = spawnGame;
        this.label = spawnGame.getContext().newLabel(spawnGame.getCanvas());
        this.label.configure(-256, 22.0f, 1, 128.0f, 32.0f);
        this.label.setShadow(-16777216, 1.0f, 1.0f);
        this.label.setText("300");
    }

    @Override
    public void draw() {
        Painter painter = this.level.getCanvas();
        int current = this.mode;
        if (current == 0) {
            painter.drawSprite(9, this.level.toScreenX((int)this.x), this.level.toScreenY((int)this.y), 0.5f, 0.5f);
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
            // Pickup needs the player within 64 units on both axes. The x is clamped to 96..544
            // before the label is drawn in place of the sprite.
            if (Math.abs(dx) <= 64.0f && Math.abs(dy) <= 64.0f) {
                this.mode = 1;
                this.x = MathUtil.clamp(this.x, 96.0f, 544.0f);
                this.timer = 60;
                this.level.addScore(300);
                this.level.getSoundPlayer().playSound(2);
            }
            // A coin more than 64 units below scrollY is dropped. The check still runs in the
            // update that collects it, so a coin picked up that low vanishes before its label
            // shows.
            if (this.y < this.level.scrollY - 64) {
                this.deactivate();
            }
        } else if (current == 1 && --this.timer <= 0) {
            this.deactivate();
        }
    }

    public void reset(int x, int y) {
        super.activate();
        this.x = x;
        this.y = y;
        this.mode = 0;
        this.timer = 0;
    }
}
