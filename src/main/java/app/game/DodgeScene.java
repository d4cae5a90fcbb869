/*
 * runs a climbing variant without shooting, in which platforms fall away once used, so each can be
 * landed on only once. updateState reads tilt, pointer or keys by phase and lands on the highest
 * unused platform crossed. it then scrolls the view, drops and frees used platforms, and refills
 * the pool through spawnObject. spawnObject now and then adds an extra springy platform that
 * doubles the bounce. spawnStep and gapFor start from an offset and grow harder with height;
 * resetCanvas sets up three opening platforms and the intro state.
 */
package app.game;

public final class DodgeScene
extends GameScene {
   public float cannonX;
   public float cannonY;
   public float cannonVx;
   public float cannonVy;
   public int scrollY;
   public int spawnY;
   public int[] objectX = new int[32];
   public int[] objectY = new int[32];
   public float[] objectVy = new float[32];
   /**
    * per-slot state: 0 free, 1 plain platform, 2 plain platform already landed on, 3 springy
    * platform, 4 springy platform already landed on; only 1 and 3 can be landed on.
    */
   public int[] objectState = new int[32];
   public int phase = 0;
   public boolean hintPending = true;

   public DodgeScene(engine.PrefStore store) {
      super(store);
      this.createHud(24, -1, -16777216, 2);
      this.createMessage(24, -256, -16777216, 2);
      this.setPace(1500);
      this.resetCanvas();
   }

   @Override
   public void updateState() {
      switch (this.phase) {
         case 0:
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

            if (this.hintPending) {
               // bits 2 and 3 are the move keys (12 covers both). pressing either ends the hint;
               // otherwise it reappears at state time 300, 800, 1300 and so on.
               if ((keys & 12) != 0) {
                  this.hintPending = false;
               } else if (this.getStateTime() % 500 == 300) {
                  this.getMessage().setStyle(-256, 20.0f, 1, 256.0f, 32.0f);
                  this.showMessage("LEFT / RIGHT keys to move!", 300);
               }
            }
      }

      // find the highest platform the player crosses while falling this tick
      int bestTop = -100000;
      int index = -1;

      for(int i = 0; i < 32; ++i) {
         // unlike CannonScene, both unused kinds count, and bump offsets play no part.
         if (this.objectState[i] == 1 || this.objectState[i] == 3) {
            int top = this.objectY[i] + 32;
            int objX = this.objectX[i];
            if (objX - 27 < this.cannonX + 32.0F && this.cannonX - 32.0F < objX + 27 && this.cannonY >= top && this.cannonY + this.cannonVy * 0.33333334F < top && top > bestTop) {
               bestTop = top;
               index = i;
            }
         }
      }

      if (index >= 0) {
         this.cannonY = bestTop;
         // landing marks the platform used and starts it falling from rest; a springy one doubles
         // the bounce speed.
         this.objectVy[index] = 0.0f;
         if (this.objectState[index] == 1) {
            this.objectState[index] = 2;
            this.cannonVy = this.spawnStep((int)this.cannonY);
         } else {
            this.objectState[index] = 4;
            this.cannonVy = this.spawnStep((int)this.cannonY) * 2;
         }

         this.getSound().play(1);
      }

      this.cannonX += this.cannonVx * 0.33333334F;
      this.cannonY += this.cannonVy * 0.33333334F;
      // wrap around horizontally
      if (this.cannonX < -32.0f) {
         // the wrap margin here is 32 units rather than CannonScene's 16.
         this.cannonX = 672.0f;
      }

      if (this.cannonX > 672.0f) {
         this.cannonX = -32.0f;
      }

      float heightAboveBottom = this.cannonY - this.scrollY + 32.0F;
      // more than 32 units below the view bottom, the scene switches to state 1 with sound 0.
      if (heightAboveBottom < 0.0F) {
         this.getSound().play(0);
         this.setState(1);
      } else {
         this.cannonVy -= 0.33333334F;
         int screenHeight = (int)this.cannonY - this.scrollY;
         if (screenHeight > 350) {
            int newScroll = (int)this.cannonY - 350;
            this.addScore(newScroll - this.scrollY);
            this.scrollY = newScroll;
         }

         for(int i = 0; i < 32; ++i) {
            // platforms that were stepped on fall down
            if (this.objectState[i] == 2 || this.objectState[i] == 4) {
               // used platforms accelerate downward at two thirds per tick, twice the cannon's
               // gravity, and are freed with the rest once below the view.
               this.objectVy[i] -= 0.6666667F;
               this.objectY[i] = (int)(this.objectY[i] + this.objectVy[i] * 0.33333334F);
            }

            if (this.objectState[i] != 0 && this.objectY[i] - this.scrollY < 0) {
               this.objectState[i] = 0;
            }
         }

         while(this.spawnObject()) {
         }

      }
   }

   @Override
   public void onTimeout() {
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

   public boolean spawnObject() {
      // the same stop rules as CannonScene.spawnObject apply: past 648 above the view bottom, or
      // no free slot.
      if (this.spawnY - this.scrollY - 8 > 640) {
         return false;
      } else {
         int slot;
         for(slot = 0; slot < 32 && this.objectState[slot] != 0; ++slot) {
         }

         if (slot >= 32) {
            return false;
         } else {
            // springy platforms appear only above height 1000, and only when randomInt(16) returns
            // 0.
            boolean isJump = this.spawnY > 1000 && engine.MathUtil.randomInt(16) == 0;
            float step = this.spawnStep(this.spawnY + 32);
            int gap = (int)(step * (step + 0.33333334F) / 2.0f);
            int offset = this.gapFor(this.spawnY) * engine.MathUtil.randomRange(30, 100) / 100;
            offset = engine.MathUtil.scale(Math.max(0, gap - this.baseSpacing()), 8192, offset);
            gap -= offset;
            this.objectX[slot] = engine.MathUtil.randomRange(27, 613);
            if (isJump) {
               // a springy platform goes a quarter to three quarters of the way into the gap
               // without moving spawnY. it is an extra step, and the plain sequence keeps its
               // spacing.
               this.objectY[slot] = this.spawnY + engine.MathUtil.randomRange(gap / 4, gap * 3 / 4);
               this.objectState[slot] = 3;
            } else {
               this.spawnY += gap;
               this.objectY[slot] = this.spawnY;
               this.objectState[slot] = 1;
            }

            return true;
         }
      }
   }

   public final void drawScene() {
      int tileY;
      int sprite;
      engine.Painter painter = this.getPainter();
      int i;
      for(i = 0; i < 320; i += 160) {
         for(tileY = this.scrollY / 2 % 160 - 160; tileY < 480; tileY += 160) {
            painter.drawSprite(14, i, tileY, 0.0F, 0.0F);
         }
      }

      for(i = 0; i < 32; ++i) {
         if (this.objectState[i] != 0) {
            // sprite 5 is for plain platforms and 6 for springy ones, used or not.
            sprite = this.objectState[i] != 1 && this.objectState[i] != 2 ? 6 : 5;
            painter.drawSprite(sprite, this.toScreenX(this.objectX[i]), this.toScreenY(this.objectY[i]), 0.5F, 0.5F);
         }
      }

      painter.drawSprite(1, this.toScreenX((int)this.cannonX), this.toScreenY((int)this.cannonY - 32), 0.5F, 1.0F);
   }

   public void setPhase(int phase) {
      this.phase = phase;
   }

   public final void updateIntro() {
      int time = this.getStateTime();
      // the intro timing matches CannonScene: messages at 1, 51 and 101, then play at 150.
      if (time % 50 == 1) {
         this.showMessage(this.getContext().getMessages().nextMessage(), 25);
      }

      if (time == 150) {
         this.setState(0);
      }

   }

   public int toScreenX(int x) {
      return x * 320 / 640;
   }

   public int toScreenY(int y) {
      // the same mapping as CannonScene: scrollY to screen 480, scrollY + 640 to 0.
      return 480 - (y - this.scrollY) * 480 / 640;
   }

   public final int baseSpacing() {
      return 30;
   }

   public final int spawnStep(int height) {
      int step = 20 - this.gapFor(height) / 8192;
      return step < 4 ? 4 : step;
   }

   public int gapFor(int height) {
      // the 5000 offset starts the scene as if 7500 units higher: step reaches 19 once height
      // passes 4788, instead of 12288 in CannonScene.
      return height * 2 / 3 + 5000;
   }

   @Override
   public void render() {
      this.drawScene();
      this.drawHud(12, 12);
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
      this.cannonY = 200.0f;
      this.cannonVx = 0.0f;
      this.cannonVy = -10.0f;

      int i;
      for(i = 0; i < 32; ++i) {
         this.objectState[i] = 0;
      }

      this.spawnY = (int)this.cannonY - 32 - 8;

      // three stacked platforms, 50 apart, under the start position give the opening fall a
      // landing.
      for(i = 0; i < 3; ++i) {
         this.objectState[i] = 1;
         this.objectX[i] = (int)this.cannonX;
         this.objectY[i] = this.spawnY - i * 50;
      }

      while(this.spawnObject()) {
      }

      this.setState(2);
   }
}
