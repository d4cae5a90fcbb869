/*
 * Models a pooled enemy that homes in on the player and then turns into a floating score label
 * once collected. spawnAt activates it in state 0, where update steers it toward the player and
 * draw shows an icon. collect switches it to state 1, where draw shows the label and update counts
 * the timer down to deactivation. While chasing, touching the player starts a sideways boost on
 * the shared GameWorld, but only if no boost is already running.
 */
package app.game;

import engine.Label;
import engine.MathUtil;
import engine.Painter;

public class Seeker extends PooledObject {
    /**
     * Cube root of 255/256, so the three updates that run together multiply velocity by exactly
     * 255/256.
     */
    public static float DAMPING = (float) Math.pow(0xff / 256f, 1f / 3f);

    public GameWorld game;
    public float x, y;
    public float vx, vy;
    public int state;
    public int timer;
    public Label label;

    public Seeker(GameWorld game) {
        this.game = game;
        this.label = game.getFactory().createLabel(game.getPainter());
        label.setStyle(0xffff6060, 22f, 1, 128, 32);
        label.setOutline(0xff000000, 1, 1);
    }

    @Override
    public void draw() {
        Painter painter = game.getPainter();
        switch (state) {
            case 0:
                painter.drawIcon(11, game.toScreenX((int) x), game.toScreenY((int) y), 0.5f, 0.5f);
                break;
            case 1:
                label.draw(game.toScreenX((int) x), game.toScreenY((int) y), 0.5f, 0.5f);
                break;
        }
    }

    @Override
    public void update() {
        switch (state) {
            case 0: {
                float dx = game.playerX - x;
                float dy = game.playerY - y;
                // Contact is a 108-unit square around the player, not a circle; setting boostTimer
                // to 90 blocks a second trigger while it stays non-zero.
                if (game.boostTimer == 0 && Math.abs(dx) <= 54f && Math.abs(dy) <= 54f) {
                    game.boostTimer = 90;
                    // The boost points toward the middle: with playerX at 400 (past 320) the
                    // randRange value is negated.
                    game.boostSpeed = MathUtil.randRange(20, 30) * (game.playerX > 320f ? -1 : 1);
                    game.getSoundPlayer().play(3);
                }
                // Integer division adds 1 to the speed per 200 difficulty, e.g. difficulty 450
                // gives 25 + 2 = 27.
                int speed = 25 + game.getDifficulty(game.scrollY) / 200;
                // Only the sign of the distance matters, so pull is constant, not proportional; dx
                // of exactly 0 counts as positive.
                vx += speed * (dx < 0 ? -1 * 0.3333333333f : 1 * 0.3333333333f);
                vy += speed * (dy < 0 ? -1 * 0.3333333333f : 1 * 0.3333333333f);
                vx *= DAMPING;
                vy *= DAMPING;
                // Velocity is in 1/256 units and scaled by a third, e.g. vx of 768 moves x by 1.
                x += vx * 0.3333333333f / 256f;
                y += vy * 0.3333333333f / 256f;
                // Released once it trails 1280 units behind the scroll position.
                if (x < game.scrollX - 1280) {
                    deactivate();
                }
                break;
            }
            case 1:
                // Counts down the 180 set in collect.
                if (--timer <= 0) {
                    deactivate();
                }
                break;
        }
    }

    public void collect(int points) {
        state = 1;
        // Keeps the label at least 96 units inside each edge of the 640-wide view, e.g. scrollX 0
        // and x 20 gives 96.
        this.x = MathUtil.clamp(x, game.scrollX + 96f, game.scrollX + 640 - 96f);
        timer = 180;
        game.addScore(points);
        game.getSoundPlayer().play(4);
        label.setText(points + " pts.");
    }

    public void spawnAt(float x, float y) {
        // Activates first, then resets every field, so reused pool entries carry no motion or
        // state over.
        super.activate();
        this.x = x;
        this.y = y;
        vx = 0;
        vy = 0;
        state = 0;
        timer = 0;
    }
}
