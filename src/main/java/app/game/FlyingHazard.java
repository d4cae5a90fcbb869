/*
 * A moving hazard that travels at a third of its velocity each update. It leaves its pool once it
 * is 100 units outside the x range 0..640 or the vertical window scrollY..scrollY+640. Touching
 * the player outside cooldown starts a 90-update cooldown, gives the player a sideways push and
 * plays a sound. The hazard itself stays active after the hit.
 */
package app.game;

import engine.MathUtil;
import engine.Painter;

public class FlyingHazard extends PooledObject {
  
  public float posX, posY;
  public float velX, velY;
  public ShooterLevel game;
  
  public FlyingHazard(ShooterLevel g) { game = g; }
  
  @Override
  public void update() {
    posX += velX * 0.33333334f;
    posY += velY * 0.33333334f;
    if (posX < -100 || posX > 740) {
      deactivate();
    }
    if (posY < game.scrollY - 100 || posY > game.scrollY + 640 + 100) {
      deactivate();
    }
    
    float dx = game.playerX - posX;
    float dy = game.playerY - posY;
    if (game.cooldown == 0 && Math.abs(dx) <= 54 && Math.abs(dy) <= 54) {
      game.cooldown = 90;
      // The push points toward the left when playerX is above 320. For example, playerX 400 gives
      // a boostX between -20 and -30.
      game.boostX = MathUtil.randomRange(20, 30) * (game.playerX > 320 ? -1 : 1);
      game.getSoundPlayer().play(3);
    }
  }
  
  public void spawn(float x, float y, float xv, float yv) {
    activate();
    posX = x;
    posY = y;
    velX = xv;
    velY = yv;
  }

  @Override
  public void draw() {
    Painter painter = game.getPainter();
    painter.drawSprite(17, game.toScreenX((int) posX), game.toScreenY((int) posY), 0.5f, 0.5f);
  }

}
