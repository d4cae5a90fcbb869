/*
 * runs a climbing game in which a cannon bounces up randomly spaced platforms, steered by tilt,
 * pointer or keys depending on phase, while the view scrolls up after it and the climb is scored.
 * each updateState tick moves the cannon in one-third steps, lands it on platforms, scrolls, and
 * refills the 32-slot platform pool through spawnObject. it also spaces out chasing targets and
 * ammo pickups by height. the pooled TargetEntity, BulletEntity and PowerUpEntity objects read and
 * change the cannon, bump and ammo fields directly. resetCanvas builds the pools and first
 * platforms and enters intro state 2.
 */
package app.game;

import java.util.ArrayList;

public final class CannonScene
extends GameScene {
   public float cannonX;
   public float cannonY;
   public float cannonVx;
   public float cannonVy;
   public int scrollY;
   public int spawnY;
   public int nextTargetY;
   /**
    * parallel arrays for 32 platform slots; objectState 0 marks a free slot and 1 a platform that
    * can be landed on.
    */
   public int[] objectX = new int[32];
   public int[] objectY = new int[32];
   public int[] objectState = new int[32];
   public int nextPowerUpY;
   public engine.Label ammoLabel;
   public boolean labelDirty = true;
   public ArrayList<PooledObject> targets = new ArrayList<>();
   public engine.IntValue ammo = new engine.IntValue();
   public ArrayList<PooledObject> bullets = new ArrayList<>();
   public boolean prevTriggerDown;
   public ArrayList<PooledObject> powerUps = new ArrayList<>();
   public int prevKeys;
   public float bumpX;
   public float bumpY;
   public int bumpTimer;
   /**
    * per-tick factor chosen so that three ticks shrink the bump by 0.9375, in step with the
    * one-third motion step used throughout.
    */
   public static float decay = (float)Math.pow(0.9375, 0.3333333432674408);
   public int phase = 0;
   public boolean hintPending = true;

   public CannonScene(engine.PrefStore store) {
      super(store);
      this.createHud(24, -1, -16777216, 2);
      this.initAmmoLabel(24, -1, -16777216, 2);
      this.createMessage(24, -256, -16777216, 2);
      this.setPace(1500);
      this.resetCanvas();
   }

   @Override
   public void updateState() {
      switch (this.phase) {
         case 0:
            // tilt sets the speed outright, truncated to a whole number, whereas pointer and keys
            // below only nudge it by 0.4 per tick.
            this.cannonVx = (int)(this.getContext().getTilt().getX() * 64.0F);
            break;
         case 1:
            engine.Pointer pointer;
            pointer = this.getPainter().getPointer();
            if (pointer.isDown()) {
               if (pointer.getX() < 160.0F) {
                  this.cannonVx -= 0.40000004F;
               } else {
                  this.cannonVx += 0.40000004F;
               }
            }

            if (this.hintPending) {
               this.hintPending = false;
            }
            break;
         case 2:
            int keys = this.getContext().getKeys().getState();
            boolean leftDown = engine.MathUtil.hasBit(keys, 2);
            boolean rightDown = engine.MathUtil.hasBit(keys, 3);
            if (leftDown) {
               this.cannonVx -= 0.40000004F;
            }

            if (rightDown) {
               this.cannonVx += 0.40000004F;
            }

            // the fire hint is shown only at state time 300, and not at all if a shot has already
            // cleared hintPending.
            if (this.hintPending && this.getStateTime() == 300) {
               this.showMessage("D / F keys to fire!", 300);
            }
      }

      float bumpOffsetX = 0.0F;
      float bumpOffsetY = 0.0F;
      if (this.bumpTimer > 0) {
         bumpOffsetX = this.bumpX;
         bumpOffsetY = this.bumpY;
      }

      // find the highest platform the cannon crosses while falling this tick
      int bestTop = -100000;
      int index = -1;

      for(int i = 0; i < 32; ++i) {
         if (this.objectState[i] == 1) {
            int top = this.objectY[i] + 32;
            int objX = this.objectX[i];
            // the spans overlap (platform half-width 27, cannon 32), the cannon is at or above the
            // top now, and this tick's step would take it below; the highest such top wins.
            if (objX - 27 < this.cannonX + 32.0F && this.cannonX - 32.0F < objX + 27 && this.cannonY >= top && this.cannonY + (this.cannonVy + bumpOffsetY) * 0.33333334F < top && top > bestTop) {
               bestTop = top;
               index = i;
            }
         }
      }

      if (index >= 0) {
         this.cannonY = bestTop;
         // the bounce speed is spawnStep at this height, 20 near the bottom, which is the speed
         // spawnObject assumes when spacing platforms.
         this.cannonVy = this.spawnStep((int)this.cannonY);
         this.getSound().play(1);
      }

      this.cannonX += (this.cannonVx + bumpOffsetX) * 0.33333334F;
      this.cannonY += (this.cannonVy + bumpOffsetY) * 0.33333334F;
      // wrap around horizontally
      if (this.cannonX < -16.0f) {
         this.cannonX = 656.0f;
      }

      if (this.cannonX > 656.0f) {
         this.cannonX = -16.0f;
      }

      // once the cannon is more than 32 units below the view's bottom edge, the scene switches to
      // state 1 with sound 0.
      float heightAboveBottom = this.cannonY - this.scrollY + 32.0F;
      if (heightAboveBottom < 0.0F) {
         this.getSound().play(0);
         this.setState(1);
      } else {
         this.cannonVy -= 0.33333334F;
         int screenHeight = (int)this.cannonY - this.scrollY;
         // the view only moves up. once the cannon is over 350 units above the view's bottom,
         // scrollY follows it and the rise is passed to addScore.
         if (screenHeight > 350) {
            int newScroll = (int)this.cannonY - 350;
            this.addScore(newScroll - this.scrollY);
            this.scrollY = newScroll;
         }

         for(int i = 0; i < 32; ++i) {
            if (this.objectState[i] != 0 && this.objectY[i] - this.scrollY < 0) {
               this.objectState[i] = 0;
            }
         }

         while(this.spawnObject()) {
         }

         // each time the view passes nextTargetY, one chaser is placed 680 above that mark and 200
         // to 340 units off centre, if the pool has a free one. the mark then rises by the
         // triangular number of spawnStep times 5, e.g. 20 × 21 / 2 × 5 = 1050.
         if (this.nextTargetY <= this.scrollY) {
            TargetEntity target = (TargetEntity)PooledObject.findInactive(this.targets);
            if (target != null) {
               int side = engine.MathUtil.randomInt(2) != 0 ? 1 : -1;
               target.respawn((float)(320 + side * engine.MathUtil.randomRange(200, 340)), (float)(this.nextTargetY + 680));
            }

            int step = this.spawnStep(this.nextTargetY);
            this.nextTargetY += step * (step + 1) / 2 * 5;
         }

         if (this.bumpTimer > 0) {
            --this.bumpTimer;
            this.bumpX *= decay;
            this.bumpY *= decay;
         }

         PooledObject.updateAll(this.targets);
         byte bullet = 0;
         if (this.phase == 2) {
            int keys = this.getContext().getKeys().getState();
            int pressed = ~this.prevKeys & keys;
            // bit 5 wins when both fire keys are pressed at once
            if (engine.MathUtil.hasBit(pressed, 5)) {
               bullet = 30;
            } else if (engine.MathUtil.hasBit(pressed, 4)) {
               bullet = -30;
            }

            // any fire attempt with ammo left clears the hint, even if all four bullets are in
            // flight.
            if (bullet != 0 && this.ammo.get() > 0) {
               this.hintPending = false;
               BulletEntity bulletEntity = (BulletEntity)PooledObject.findInactive(this.bullets);
               if (bulletEntity != null) {
                  bulletEntity.launch(this.cannonX + bullet, this.cannonY, bullet);
                  this.addAmmo(-1);
                  this.getSound().play(5);
               }
            }

            this.prevKeys = keys;
         } else {
            engine.Pointer pointer = this.getPainter().getPointer();
            boolean down = pointer.isDown();
            // fires on the press edge, toward whichever side of the cannon the pointer is on,
            // compared in screen pixels.
            if (!this.prevTriggerDown && down && this.ammo.get() > 0) {
               BulletEntity bulletEntity = (BulletEntity)PooledObject.findInactive(this.bullets);
               if (bulletEntity != null) {
                  int screenX = this.toScreenX((int)this.cannonX);
                  if (pointer.getX() < (float)screenX) {
                     bullet = -30;
                  } else {
                     bullet = 30;
                  }

                  bulletEntity.launch(this.cannonX + bullet, this.cannonY, bullet);
                  this.addAmmo(-1);
                  this.getSound().play(5);
               }
            }

            this.prevTriggerDown = down;
         }

         PooledObject.updateAll(this.bullets);
         if (this.nextPowerUpY <= this.scrollY) {
            PowerUpEntity powerUp = (PowerUpEntity)PooledObject.findInactive(this.powerUps);
            if (powerUp != null) {
               int spawnX = engine.MathUtil.randomRange(64, 576);
               powerUp.respawn(spawnX, this.scrollY + 700);
            }

            int gap = this.gapFor(this.nextTargetY);
            int step = this.spawnStep(this.nextTargetY);
            // at nextTargetY 0 the step is 20 and gap is 0, giving 210 × 1024 / 256 = 840 units to
            // the next power-up. higher marks raise gap, which lengthens the spacing, while the
            // shrinking step shortens it.
            this.nextPowerUpY += step * (step + 1) / 2 * (gap / 5 + 1024) / 256;
         }

         PooledObject.updateAll(this.powerUps);
      }
   }

   @Override
   public void onTimeout() {
      // keeps the view falling with the cannon. the view drops by the cannon's step, the cannon
      // stays 64 below it, and the fall speeds up until the speed reaches -70.
      this.scrollY += (int)(this.cannonVy * 0.33333334F);
      this.cannonY = this.scrollY - 64;
      if (this.cannonVy > -70.0f) {
         this.cannonVy -= 0.33333334F;
      }

      super.onTimeout();
   }

   @Override
   public void runState(int state) {
      switch (state) {
         case 2:
            this.updateIntro();
            break;
         default:
            super.runState(state);
      }

   }

   public void addAmmo(int amount) {
      this.ammo.set(this.ammo.get() + amount);
      this.labelDirty = true;
   }

   public boolean spawnObject() {
      // stops once the next platform would be over 648 units above the view bottom, just past the
      // 640-unit view, or when all 32 slots are taken; callers loop until it returns false.
      if (this.spawnY - this.scrollY - 8 > 640) {
         return false;
      } else {
         int slot;
         for(slot = 0; slot < 32 && this.objectState[slot] != 0; ++slot) {
         }

         if (slot >= 32) {
            return false;
         } else {
            float step = this.spawnStep(this.spawnY + 32);
            // roughly step squared over two, the height a bounce at speed step climbs with
            // one-third steps and one-third gravity per tick; step 20 gives 20 × 20.33 / 2 = 203.
            int gap = (int)(step * (step + 0.33333334F) / 2.0f);
            int offset = this.gapFor(this.spawnY) * engine.MathUtil.randomRange(30, 100) / 100;
            // a random 30 to 100 percent share of gapFor(spawnY) goes through MathUtil.scale
            // together with the spare room above baseSpacing and 8192, and the result is cut from
            // the gap.
            offset = engine.MathUtil.scale(Math.max(0, gap - this.baseSpacing()), 8192, offset);
            gap -= offset;
            this.spawnY += gap;
            this.objectX[slot] = engine.MathUtil.randomRange(27, 613);
            this.objectY[slot] = this.spawnY;
            this.objectState[slot] = 1;
            return true;
         }
      }
   }

   public final void initAmmoLabel(int size, int color, int shadowColor, int shadowOffset) {
      this.ammoLabel = this.getContext().createLabel(this.getPainter());
      this.ammoLabel.setStyle(color, (float)size, 0, 256.0f, 32.0f);
      if (shadowOffset != 0) {
         this.ammoLabel.setShadow(shadowColor, (float)shadowOffset, (float)shadowOffset);
      }

   }

   public final void drawAmmo(int x, int y) {
      if (this.labelDirty) {
         StringBuilder builder = this.ammoLabel.editText(true);
         builder.append("Fire: ");
         engine.StringUtil.appendInt(builder, this.ammo.get());
         this.ammoLabel.applyText(builder);
         this.labelDirty = false;
      }

      this.ammoLabel.draw(x, y, 0.0f, 0.0f);
   }

   public final void drawScene() {
      engine.Painter painter = this.getPainter();
      int tileY, i;
      for(i = 0; i < 320; i += 160) {
         for(tileY = this.scrollY / 2 % 160 - 160; tileY < 480; tileY += 160) {
            painter.drawSprite(14, i, tileY, 0.0F, 0.0F);
         }
      }

      for(i = 0; i < 32; ++i) {
         if (this.objectState[i] != 0) {
            painter.drawSprite(4, this.toScreenX(this.objectX[i]), this.toScreenY(this.objectY[i]), 0.5F, 0.5F);
         }
      }

      PooledObject.drawAll(this.powerUps);
      PooledObject.drawAll(this.targets);
      PooledObject.drawAll(this.bullets);
      // the cannon blinks while it is bumped
      int visible = 1;
      if (this.bumpTimer > 0) {
         // hidden while bumpTimer mod 9 is 4 to 8, which is five ticks in every nine.
         visible = this.bumpTimer % 9 > 3 ? 0 : 1;
      }

      if (visible != 0) {
         painter.drawSprite(this.bumpTimer > 0 ? 3 : 1, this.toScreenX((int)this.cannonX), this.toScreenY((int)this.cannonY - 32), 0.5F, 1.0F);
      }

   }

   public void setPhase(int phase) {
      this.phase = phase;
   }

   public final void updateIntro() {
      int time = this.getStateTime();
      // a new intro message appears at 1, 51 and 101, then play state 0 starts at 150.
      if (time % 50 == 1) {
         this.showMessage(this.getContext().getMessages().nextMessage(), 25);
      }

      if (time == 150) {
         this.setState(0);
      }

   }

   @Override
   public void render() {
      this.drawScene();
      this.drawHud(12, 12);
      this.drawAmmo(190, 12);
      this.drawMessage(this.getHeight() / 2);
      this.drawGround(200);
   }

   @Override
   public float getTickRate() {
      return 10.0f;
   }

   @Override
   public void onResume() {
      this.tick();
   }

   @Override
   public void resetCanvas() {
      super.resetCanvas();
      this.getContext().configure(-27, 25);
      this.scrollY = 0;
      this.cannonX = 320.0f;
      this.cannonY = 100.0f;
      this.cannonVx = 0.0f;
      this.cannonVy = -10.0f;
      this.bumpX = 0.0f;
      this.bumpY = 0.0f;
      this.bumpTimer = 0;
      this.ammo.set(3);
      this.labelDirty = true;
      this.prevTriggerDown = false;
      this.prevKeys = 0;

      int i;
      for(i = 0; i < 32; ++i) {
         this.objectState[i] = 0;
      }

      // pools are rebuilt on each reset: 8 targets, the count BulletEntity's hit loop expects,
      // plus 4 bullets and 4 power-ups.
      this.targets.clear();
      this.bullets.clear();
      this.powerUps.clear();
      for(i = 0; i < 8; ++i) {
         this.targets.add(new TargetEntity(this));
      }

      for(i = 0; i < 4; ++i) {
         this.bullets.add(new BulletEntity(this));
      }

      for(i = 0; i < 4; ++i) {
         this.powerUps.add(new PowerUpEntity(this));
      }

      // the first platform's top is at 92, just under the cannon at 100, so the opening speed of
      // -10 drops the cannon onto it within a few ticks.
      this.spawnY = (int)(this.cannonY - 32.0f - 8.0f);
      this.objectX[0] = (int)this.cannonX;
      this.objectY[0] = this.spawnY;
      this.objectState[0] = 1;

      while(this.spawnObject()) {
      }

      this.nextTargetY = 0;
      this.nextPowerUpY = 1000;
      this.setState(2);
   }

   public int toScreenX(int x) {
      return x * 320 / 640;
   }

   public int toScreenY(int y) {
      // world y grows upward: scrollY maps to screen 480 and scrollY + 640 maps to 0, three pixels
      // per four units.
      return 480 - (y - this.scrollY) * 480 / 640;
   }

   public final int baseSpacing() {
      return 30;
   }

   public final int spawnStep(int height) {
      // step drops by one per 8192 of gapFor, which is per 12288 of height, with a floor of 4;
      // height 24576 gives gapFor 16384 and step 18.
      int step = 20 - this.gapFor(height) / 8192;
      return step < 4 ? 4 : step;
   }

   public int gapFor(int height) {
      return height * 2 / 3;
   }
}
