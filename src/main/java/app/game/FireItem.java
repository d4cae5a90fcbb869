/*
 * A pickup that waits for the player and, on contact, adds three ammo and plays a sound. It then
 * turns into a "Fire +3" label that stays for 60 updates before it returns to its pool. The state
 * field picks the phase: 0 is the uncollected item drawn as sprite 9, and 1 is the floating label.
 * Because pool members are reused, spawn must reset position, state and timer before each use.
 */
package app.game;

import engine.Label;
import engine.MathUtil;
import engine.Painter;

public class FireItem extends PooledObject {
  
  public float posX, posY;
  public int state, timer;
  public ShooterLevel game;
  public Label sprite;

  public FireItem(ShooterLevel g) {
    game = g;
    sprite = g.getFactory().createLabel(game.getPainter());
    sprite.setStyle(0xffffff00, 22f, 1, 128f, 32f);
    sprite.setShadow(0xff000000, 1, 1);
    sprite.setText("Fire +3");
  }

  @Override
  public void draw() {
    Painter painter = game.getPainter();
    if (state == 0) {
      painter.drawSprite(9, game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
    } else if (state == 1) {
      sprite.draw(game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
    }
  }
  
  @Override
  public void update() {
    if (state == 0) {
      float dx = game.playerX - posX;
      float dy = game.playerY - posY;
      // Contact is a 64-unit box test on each axis, and it counts only while the level's cooldown
      // is 0. For example, the player at (300, 500) collects an item at (350, 440), since 50 and
      // 60 are both within 64.
      if (game.cooldown == 0 && Math.abs(dx) <= 64 && Math.abs(dy) <= 64) {
        state = 1;
        // The label is kept at an x between 96 and 544 for as long as it shows.
        posX = MathUtil.clamp(posX, 96, 544);
        timer = 60;
        game.addAmmo(3);
        game.getSoundPlayer().play(2);
      }
      // The item is dropped once posY is below scrollY - 64. For example, with scrollY 1000 it is
      // dropped under 936.
      if (posY < game.scrollY - 64) deactivate();
    } else if (state == 1) {
      // Pre-decrement means the label, starting at 60, deactivates on the 60th update.
      if (--timer <= 0) deactivate();
    }
  }
  
  public void spawn(int x, int y) {
    activate();
    posX = x;
    posY = y;
    state = 0;
    timer = 0;
  }

}
