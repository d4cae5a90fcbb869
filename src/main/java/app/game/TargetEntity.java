/*
 * a pooled chaser that CannonScene respawns. in state 0 it homes in on the cannon and bumps it on
 * contact. once hit by a bullet, onHit switches it to state 1, which shows the points awarded for
 * 180 ticks before it returns to the pool.
 */
package app.game;

public class TargetEntity
extends PooledObject {
   public CannonScene game;
   public float x;
   public float y;
   public float vx;
   public float vy;
   public int state;
   public int timer;
   public static float damping = (float)Math.pow(0.9921875, 0.3333333432674408);
   public engine.Label label;

   public TargetEntity(CannonScene game) {
      this.game = game;
      this.label = game.getContext().createLabel(game.getPainter());
      this.label.setStyle(-40864, 22.0f, 1, 128.0f, 32.0f);
      this.label.setShadow(-16777216, 1.0f, 1.0f);
   }

   @Override
   public void draw() {
      engine.Painter painter = this.game.getPainter();
      if (this.state == 0) {
         painter.drawSprite(11, this.game.toScreenX((int)this.x), this.game.toScreenY((int)this.y), 0.5F, 0.5F);
      } else if (this.state == 1) {
         this.label.draw(this.game.toScreenX((int)this.x), this.game.toScreenY((int)this.y), 0.5F, 0.5F);
      }

   }

   @Override
   public void update() {
      float dx;
      float dy;
      int value;
      if (this.state == 0) {
         dx = this.game.cannonX - this.x;
         dy = this.game.cannonY - this.y;
         if (this.game.bumpTimer == 0 && Math.abs(dx) <= 54.0f && Math.abs(dy) <= 54.0f) {
            // a touch starts a 90-tick bump that adds a 20 to 30 sideways push toward the centre
            // to the cannon's velocity; no new bump starts while one is running.
            this.game.bumpTimer = 90;
            value = engine.MathUtil.randomRange(20, 30);
            this.game.bumpX = value * (this.game.cannonX > 320.0f ? -1 : 1);
            this.game.getSound().play(3);
         }

         // steer towards the cannon
         value = 25 + this.game.gapFor(this.game.scrollY) / 200;
         this.vx += (dx < 0.0f ? -value : value) * 0.33333334F;
         this.vy += (dy < 0.0f ? -value : value) * 0.33333334F;
         this.vx *= damping;
         this.vy *= damping;
         this.x += this.vx * 0.33333334F / 256.0f;
         this.y += this.vy * 0.33333334F / 256.0f;
      } else if (this.state == 1) {
         --this.timer;
         if (this.timer <= 0) {
            this.deactivate();
         }
      }

   }

   public void onHit(int combo) {
      this.state = 1;
      this.x = engine.MathUtil.clamp(this.x, 96.0f, 544.0f);
      this.timer = 180;
      this.game.addScore(combo);
      this.game.getSound().play(4);
      this.label.setText(combo + " pts.");
   }

   public void respawn(float x, float y) {
      super.activate();
      this.x = x;
      this.y = y;
      this.vx = 0.0f;
      this.vy = 0.0f;
      this.state = 0;
      this.timer = 0;
   }
}
