/*
 * a pooled shot fired sideways from the cannon. launch resets and activates it; each update moves
 * it a third of vx, retires it beyond -100 or 740, and scores every live target within 54 units on
 * both axes.
 */
package app.game;

public class BulletEntity
extends PooledObject {
   public CannonScene game;
   public float x;
   public float y;
   public float vx;
   public int comboCount;

   public BulletEntity(CannonScene game) {
      this.game = game;
   }

   @Override
   public void draw() {
      int sprite = this.vx < 0.0f ? 12 : 13;
      this.game.getPainter().drawSprite(sprite, this.game.toScreenX((int)this.x) + (this.vx < 0.0f ? 20 : -20), this.game.toScreenY((int)this.y), 0.5F, 0.5F);
   }

   @Override
   public void update() {
      this.x += this.vx * 0.33333334F;
      if (this.x < -100.0f || this.x > 740.0f) {
         this.deactivate();
      }

      for(int i = 0; i < 8; ++i) {
         TargetEntity target = (TargetEntity)this.game.targets.get(i);
         if (target.isActive() && target.state == 0) {
            float distX = Math.abs(target.x - this.x);
            float distY = Math.abs(target.y - this.y);
            if (distX <= 54.0f && distY <= 54.0f) {
               // the bullet is not retired on a hit, so one shot can pass through several targets,
               // and comboCount raises each award: 500, then 1000, then 1500.
               int points = ++this.comboCount * 500;
               target.onHit(points);
            }
         }
      }

   }

   public void launch(float x, float y, float vx) {
      super.activate();
      this.x = x;
      this.y = y;
      this.vx = vx;
      this.comboCount = 0;
   }
}
