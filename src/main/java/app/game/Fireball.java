/*
 * A projectile that moves sideways and leaves its pool beyond x -100..740. Each update it tests
 * fixed pools of eight aliens, stone men and wave enemies for a 54-unit box overlap and scores
 * every enemy it touches. The fireball keeps flying after a hit, so one shot can kill several
 * enemies. Its hitCount makes later kills from the same shot worth more.
 */
package app.game;

import engine.Painter;

public class Fireball extends PooledObject {
  
  public float posX, posY;
  public float speed;
  public int hitCount;
  public ShooterLevel game;
  
  public Fireball(ShooterLevel g) { game = g; }

  @Override
  public void draw() {
    // The sign of speed chooses the sprite (12 or 13) and a 20-unit draw offset.
    int icon = (speed < 0 ? 12 : 13);
    Painter painter = game.getPainter();
    painter.drawSprite(icon, game.toScreenX((int) posX) + (speed < 0 ? 20 : -20), game.toScreenY((int) posY), 0.5f, 0.5f);
  }
  
  @Override
  public void update() {
    posX += speed * 0.33333334f;
    // Deactivating does not return, so the collision loops below still run during this update.
    if (posX < -100 || posX > 740) deactivate();

    // Each further hit by the same fireball scores more.
    for (int i = 0; i < 8; i++) {
      // Each loop reads indices 0..7, so every pool must hold at least eight entries.
      Alien a = (Alien) game.aliens.get(i);
      if (!a.isActive() || a.mode != 0) continue;
      if (Math.abs(a.x - posX) <= 54 && Math.abs(a.y - posY) <= 54) {
        hitCount++;
        int score = hitCount * 500;
        a.onHit(score);
      }
    }
    for (int i = 0; i < 8; i++) {
      StoneMan s = (StoneMan) game.meteors.get(i);
      // onKilled sets state to 1, so this check stops the same enemy from scoring twice.
      if (!s.isActive() || s.state != 0) continue;
      if (Math.abs(s.posX - posX) <= 54 && Math.abs(s.posY - posY) <= 54) {
        hitCount++;
        // hitCount is raised before scoring, so the first kill gives 500, the second 1000 and the
        // third 1500.
        int score = hitCount * 500;
        s.onKilled(score);
      }
    }
    for (int i = 0; i < 8; i++) {
      WaveEnemy s = (WaveEnemy) game.rockets.get(i);
      if (!s.isActive() || s.state != 0) continue;
      if (Math.abs(s.posX - posX) <= 54 && Math.abs(s.posY - posY) <= 54) {
        hitCount++;
        // Rockets share the same counter at 200 per step, so a rocket killed third scores 600.
        int score = hitCount * 200;
        s.onKilled(score);
      }
    }
  }
  
  public void spawn(float x, float y, float speed) {
    activate();
    posX = x;
    posY = y;
    this.speed = speed;
    // The counter is reset so a reused fireball starts again at the 500-point rate.
    hitCount = 0;
  }

}
