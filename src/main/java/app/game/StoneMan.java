/*
 * An enemy that stays where it spawned and pushes the player away on contact, like the flying
 * hazard. It also fires a FlyingHazard at the player from the level's debris pool each time its
 * countdown runs out. A fireball kill switches it to state 1, which shows a score label for 180
 * updates. shootInterval records the last countdown length so that draw can animate around each
 * shot.
 */
package app.game;

import engine.Label;
import engine.MathUtil;
import engine.Painter;

public class StoneMan extends PooledObject {

  public float posX, posY;
  public int state, timer;
  public int shootCountdown, shootInterval;
  public ShooterLevel game;
  public Label sprite;

  public StoneMan(ShooterLevel g) {
    game = g;
    sprite = g.getFactory().createLabel(game.getPainter());
    sprite.setStyle(0xffff6060, 22f, 1, 128f, 32f);
    sprite.setShadow(0xff000000, 1, 1);
  }
  
  @Override
  public void draw() {
    Painter painter = game.getPainter();
    if (state == 0) {
      // Grows slightly just before and just after shooting.
      float scale = 1;
      // The sprite grows over the last 100 updates before a shot, from 1.0 up to 1.2. For example,
      // a countdown of 50 gives a scale of 1.1.
      if (shootCountdown < 100) {
        scale += (100 - shootCountdown) * 0.2f / 100;
      } else if (shootCountdown <= shootInterval - 25) {
        scale = 1;
      } else {
        // Right after a shot the countdown equals the interval, so the scale is 1.2 and it eases
        // back to 1 over 25 updates. For example, with an interval of 340, a countdown of 328
        // gives 1.104.
        scale += (shootCountdown - (shootInterval - 25)) * 0.2f / 25;
      }
      if (scale != 1) {
        painter.drawSpriteScaled(15, game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f, scale, scale);
      } else {
        painter.drawSprite(15, game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
      }
    } else if (state == 1) {
      sprite.draw(game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
    }
  }

  @Override
  public void update() {
    if (state == 0) {
      float dx = game.playerX - posX;
      float dy = game.playerY - posY;
      if (game.cooldown == 0 && Math.abs(dx) <= 54 && Math.abs(dy) <= 54) {
        game.cooldown = 90;
        game.boostX = MathUtil.randomRange(20, 30) * (game.playerX > 320 ? -1 : 1);
        game.getSoundPlayer().play(3);
      }
      if (--shootCountdown <= 0) {
        double a = 0;
        // If the player sits exactly on the enemy, the angle stays 0 and the shot flies toward +x.
        if (dx != 0 || dy != 0) {
          a = Math.atan2(dy, dx);
        }
        FlyingHazard h = (FlyingHazard) PooledObject.findInactive(game.debris);
        // When every debris slot is in use the shot is skipped, but the countdown below is still
        // reset.
        if (h != null) {
          game.getSoundPlayer().play(8);
          h.spawn(posX, posY, 6 * (float) Math.cos(a), 6 * (float) Math.sin(a));
        }
        // Both fields are set together because draw compares the countdown against the interval.
        shootCountdown = shootInterval = randomCooldown();
      }
      
      // The off-screen margin here is 100, larger than the pickup's 64.
      if (posY < game.scrollY - 100) deactivate();
    } else if (state == 1) {
      if (--timer <= 0) deactivate();
    }
  }

  public void onKilled(int score) {
    state = 1;
    // The score label is kept at an x between 96 and 544.
    posX = MathUtil.clamp(posX, 96, 544);
    timer = 180;
    game.addScore(score);
    game.getSoundPlayer().play(4);
    sprite.setText(score + " pts.");
  }
  
  public void spawn(float x, float y) {
    activate();
    posX = x;
    posY = y;
    state = 0;
    timer = 0;
    // The interval is set at spawn because draw reads it before the first shot.
    shootCountdown = shootInterval = randomCooldown();
  }

  public int randomCooldown() {
    // The result counts updates: the interpolated value plus 100, divided by 10 with integer
    // division.
    return (100 + MathUtil.interpolate(3000, 4096, game.getSpeedFor(game.scrollY))) / 10;
  }
  
}
