/*
 * An enemy that orbits a point which itself sways left and right while the orbit radius pulses.
 * Each update advances three phases from speed, moves the enemy and pushes the player away on
 * contact. A fireball kill shows a score label for 180 updates. The enemy is dropped by baseY
 * rather than posY, so its swings cannot remove it early.
 */
package app.game;

import engine.Label;
import engine.MathUtil;
import engine.Painter;

public class WaveEnemy extends PooledObject {
  
  public float posX, posY;
  public float baseY, speed, angle;
  public float swing, radius;
  public int state, timer;
  public ShooterLevel game;
  public Label sprite;
  
  public WaveEnemy(ShooterLevel g) {
    game = g;
    sprite = g.getFactory().createLabel(game.getPainter());
    sprite.setStyle(0xffff6060, 22f, 1, 128f, 32f);
    sprite.setShadow(0xff000000, 1, 1);
  }
  
  @Override
  public void draw() {
    Painter painter = game.getPainter();
    if (state == 0) {
      painter.drawSprite(16, game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
    } else if (state == 1) {
      sprite.draw(game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
    }
  }

  @Override
  public void update() {
    if (state == 0) {
      angle += speed * 0.33333334f;
      // The sway and pulse phases advance at 0.7 and 0.3 times the orbit rate.
      swing += speed * 0.7f * 0.33333334f;
      radius += speed * 0.3f * 0.33333334f;
      updatePosition();
      float dx = game.playerX - posX;
      float dy = game.playerY - posY;
      if (game.cooldown == 0 && Math.abs(dx) <= 54 && Math.abs(dy) <= 54) {
        game.cooldown = 90;
        game.boostX = MathUtil.randomRange(20, 30) * (game.playerX > 320 ? -1 : 1);
        game.getSoundPlayer().play(3);
      }
      if (baseY < game.scrollY - 100) deactivate();
    } else if (state == 1) {
      if (--timer <= 0) deactivate();
    }
  }

  public void onKilled(int score) {
    state = 1;
    posX = MathUtil.clamp(posX, 96, 544);
    timer = 180;
    game.addScore(score);
    game.getSoundPlayer().play(4);
    sprite.setText(score + " pts.");
  }
  
  // Circles around a point that swings left and right, with a pulsing radius.
  public final void updatePosition() {
    // The radius ranges from 60 to 140, so posX spans about -20..660 and posY stays within about
    // 93 of baseY.
    float r = 100 + (float) Math.sin(radius) * 40;
    // At spawn, with swing and radius both 0, the radius is 100 and angle 0 places the enemy at
    // (420, baseY).
    posX = 320 + (float) Math.sin(swing) * 200 + (float) Math.cos(angle) * r;
    posY = baseY + (float) Math.sin(angle) * r * 0.6666667f;
  }
  
  public void spawn(float y, float speed, float angle) {
    activate();
    this.baseY = y;
    this.speed = speed;
    this.angle = angle;
    swing = 0;
    radius = 0;
    // The position is computed here so that a draw before the first update shows the enemy at the
    // right place.
    updatePosition();
    state = 0;
    timer = 0;
  }
  
}
