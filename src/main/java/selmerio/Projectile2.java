/*
 * Pickup items held in Battle's shot pool. Kinds 0 and 1 fly off along a spawn angle and bounce
 * off the field edges up to ten times, while kind 2 moves down by the level's timeStep. spawn()
 * pops a slot from Battle's free list and appends it to the doubly linked active list. update()
 * moves the item, bounces it, tests it against the player, unlinks it on pickup or once it is far
 * outside, and then draws it. A pickup raises bombs, waveLevel or distance and sets the flash that
 * Battle.drawBody() shows.
 */
package selmerio;

public class Projectile2 {
   byte kind;
   byte index;
   /**
    * Five bytes per kind, on spriteSheet: source x, source y, width, height and animation frame
    * count; kinds run from 0 to 2.
    */
   static final byte[] sizeTable = new byte[]{0, 8, 20, 13, 5, 0, 21, 23, 12, 5, 0, 0, 14, 8, 8};
   short posX;
   short posY;
   short velX;
   short velY;
   /**
    * Links within Battle.shots, with -1 at either end; on the free list only nextIndex is kept.
    */
   byte nextIndex;
   byte prevIndex;
   byte lifeLeft;

   public Projectile2(byte idx) {
      this.index = idx;
   }

   /**
    * Reports which inner band the item is in, 100 units from each side: 1 top, 2 bottom, 3 left, 4
    * right, 0 none. Vertical is checked first, so a corner counts as top or bottom.
    */
   static int edgeCode(Projectile2 obj) {
      if (obj.posY < 100) {
         return 1;
      } else if (obj.posY > 3100) {
         return 2;
      } else if (obj.posX < 100) {
         return 3;
      } else {
         return obj.posX > 2300 ? 4 : 0;
      }
   }

   /**
    * True only beyond a 100-unit margin past the field, outside the bands that edgeCode() reports.
    */
   static boolean isOutside(Projectile2 obj) {
      return obj.posX < -100 || obj.posX > 2500 || obj.posY < -100 || obj.posY > 3300;
   }

   static void unlink(Battle game, Projectile2 obj) {
      // remove from active list
      if (obj.prevIndex == -1) {
         game.shotHead = obj.nextIndex;
      } else {
         game.shots[obj.prevIndex].nextIndex = obj.nextIndex;
      }
      if (obj.nextIndex != -1) {
         game.shots[obj.nextIndex].prevIndex = obj.prevIndex;
      } else {
         game.shotTail = obj.prevIndex;
      }

      // push onto free list
      obj.nextIndex = game.freeShotHead;
      game.freeShotHead = obj.index;
   }

   static void spawn(Battle game, byte type, short x, short y, byte angle) {
      // A full pool drops the spawn silently.
      if (game.freeShotHead == -1) return;

      // pop from free list
      Projectile2 obj = game.shots[game.freeShotHead];
      game.freeShotHead = obj.nextIndex;

      // append to active list
      if (game.shotTail != -1) {
         game.shots[game.shotTail].nextIndex = obj.index;
      } else {
         game.shotHead = obj.index;
      }
      obj.prevIndex = game.shotTail;
      obj.nextIndex = -1;
      game.shotTail = obj.index;

      obj.kind = type;
      obj.posX = x;
      obj.posY = y;
      // Speed is 15 times the angle's table values, divided by 1000, with x negated. Kind 2 keeps
      // its old velocity and lifeLeft, which its update never reads.
      if (type < 2) {
         obj.velX = (short)(-15 * MathUtil.cosTable(angle) / 1000);
         obj.velY = (short)(15 * MathUtil.sinTable(angle) / 1000);
         obj.lifeLeft = 10;
      }
   }

   static void update(Battle game, Projectile2 obj) {
      if (obj.kind < 2) {
         obj.posX += obj.velX;
         obj.posY += obj.velY;
      } else {
         obj.posY += game.game.timeStep;
      }

      int edge = edgeCode(obj);
      if (edge > 0) {
         // Each bounce turns the velocity back toward the field and uses one of the ten bounces;
         // with none left, the item keeps going and is removed once isOutside() holds.
         if (obj.kind < 2 && obj.lifeLeft > 0) {
            if (edge == 1) {
               obj.velY = (short)MathUtil.abs(obj.velY);
            } else if (edge == 2) {
               obj.velY = (short)(-MathUtil.abs(obj.velY));
            } else if (edge == 3) {
               obj.velX = (short)MathUtil.abs(obj.velX);
            } else if (edge == 4) {
               obj.velX = (short)(-MathUtil.abs(obj.velX));
            }
            --obj.lifeLeft;
         }

         if (isOutside(obj)) {
            unlink(game, obj);
            return;
         }
      }

      // No pickup during the destruction sequence (attackPhase 1 to 23). Item sizes from sizeTable
      // are scaled by 5 and tested against a fixed 95 by 150 for the player.
      if ((game.attackPhase <= 0 || game.attackPhase >= 24) &&
            MathUtil.overlaps(obj.posX, obj.posY, sizeTable[obj.kind * 5 + 2] * 5, sizeTable[obj.kind * 5 + 3] * 5, game.playerX, game.playerY, 95, 150)) {
         if (game.game.canvas.menu.sound == 1) {
            GameScreen3.startSound(0);
         }

         if (obj.kind == 1) {
            ++game.bombs;
         } else if (obj.kind == 0) {
            game.flashTimer = 30;
            game.flashX = (short)(obj.posX / 10);
            game.flashY = (short)(obj.posY / 10);
            // Below level 5, a kind 0 pickup raises waveLevel and spawnLimit; at level 5 it pays
            // 4000 distance instead.
            if (game.waveLevel < 5) {
               game.currentWave = 1;
               ++game.waveLevel;
               game.spawnLimit += 2;
               game.distance += 200;
               game.checkMilestone();
            } else {
               game.currentWave = 0;
               game.distance += 4000;
               game.checkMilestone();
            }
         } else {
            // Kind 2 takes a flash entry from 2 up and scores by it: 2 gives 200, 3 gives 500, 4
            // gives 1000, and any other value gives 2000.
            game.currentWave = (byte)(MathUtil.random(game.game.frame, 4) + 2);
            game.flashTimer = 30;
            game.flashX = (short)(obj.posX / 10);
            game.flashY = (short)(obj.posY / 10);
            game.distance += game.currentWave == 2 ? 200 : (game.currentWave == 3 ? 500 : (game.currentWave == 4 ? 1000 : 2000));
            game.checkMilestone();
         }

         unlink(game, obj);
      }

      // Runs even after unlink, so a collected item still shows for this frame.
      draw(game, obj);
   }

   /**
    * The animation frame advances every 4 game frames and wraps at the kind's frame count. Example
    * for kind 2 at frame 20: (20 >> 2) % 8 = 5, so source x is 5 * 14 = 70. The sprite is drawn
    * centred on the position in pixels.
    */
   static void draw(Battle game, Projectile2 obj) {
      SpriteDrawer.drawRegion(game.game.bufferGraphics, game.spriteSheet,
            (game.game.frame >> 2) % sizeTable[obj.kind * 5 + 4] * sizeTable[obj.kind * 5 + 2] + sizeTable[obj.kind * 5],
            sizeTable[obj.kind * 5 + 1], obj.posX / 10 - sizeTable[obj.kind * 5 + 2] / 2, obj.posY / 10 - sizeTable[obj.kind * 5 + 3] / 2,
            sizeTable[obj.kind * 5 + 2], sizeTable[obj.kind * 5 + 3]);
   }
}
