/*
 * a pooled ammo pickup placed by CannonScene. while waiting, it checks each tick whether the
 * cannon is near and collects itself, then shows a "Fire +3" label for 60 ticks before returning
 * to the pool.
 */
package app.game;

public class PowerUpEntity
extends PooledObject {
   public CannonScene game;
   public float x;
   public float y;
   public int state;
   public int timer;
   public engine.Label label;

   public PowerUpEntity(CannonScene game) {
      this.game = game;
      this.label = game.getContext().createLabel(game.getPainter());
      this.label.setStyle(-256, 22.0f, 1, 128.0f, 32.0f);
      this.label.setShadow(-16777216, 1.0f, 1.0f);
      this.label.setText("Fire +3");
   }

   @Override
   public void draw() {
      engine.Painter painter = this.game.getPainter();
      if (this.state == 0) {
         painter.drawSprite(9, this.game.toScreenX((int)this.x), this.game.toScreenY((int)this.y), 0.5F, 0.5F);
      } else if (this.state == 1) {
         this.label.draw(this.game.toScreenX((int)this.x), this.game.toScreenY((int)this.y), 0.5F, 0.5F);
      }

   }

   @Override
   public void update() {
      if (this.state == 0) {
         float dx = this.game.cannonX - this.x;
         float dy = this.game.cannonY - this.y;
         // no pickup while the cannon is bumped; otherwise being within 64 units on both axes
         // counts as a touch, which adds three shots.
         if (this.game.bumpTimer == 0 && Math.abs(dx) <= 64.0f && Math.abs(dy) <= 64.0f) {
            this.state = 1;
            // x is pulled in from the edges for the label.
            this.x = engine.MathUtil.clamp(this.x, 96.0f, 544.0f);
            this.timer = 60;
            this.game.addAmmo(3);
            this.game.getSound().play(2);
         }

         // an uncollected pickup is retired once it is 64 below the view bottom.
         if (this.y < this.game.scrollY - 64) {
            this.deactivate();
         }
      } else if (this.state == 1) {
         --this.timer;
         if (this.timer <= 0) {
            this.deactivate();
         }
      }

   }

   public void respawn(int x, int y) {
      super.activate();
      this.x = x;
      this.y = y;
      this.state = 0;
      this.timer = 0;
   }
}
