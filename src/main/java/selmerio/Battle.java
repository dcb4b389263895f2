/*
 * Runs one play session: the player ship with its automatic fire, bombs, lives and distance score,
 * plus fixed pools of enemies and of five other object kinds. The constructor loads wave templates
 * and allocates every pool once. reset() threads each pool into a free list and empties the active
 * lists, so it must run before anything is spawned. Each frame, render() calls updateGame() for
 * player state, then updates and draws the pools in a fixed back-to-front order, with drawBody()
 * and drawHud() on top. Pool members link to one another by byte index, with -1 ending a list.
 * Projectile2's static methods show the pattern, linking and unlinking through this object's head,
 * tail and free fields.
 */
package selmerio;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Battle {
   /**
    * Six source rectangles on spriteSheet, four values each: x, y, width and height. drawBody()
    * picks entry currentWave, so currentWave must stay from 0 to 5; for example, entry 2 starts at
    * index 8.
    */
   final short[] spriteRects = new short[]{100, 8, 18, 8, 118, 8, 37, 10, 112, 0, 13, 8, 125, 0, 13, 8, 138, 0, 17, 8, 155, 0, 17, 8};

   final byte maxWaves = 60;
   /**
    * Filled from /prom.out in the constructor; a slot that gets no record keeps whatever its
    * EnemyType constructor set.
    */
   EnemyType[] waves;

   final byte maxEnemies = 20;
   Enemy[] enemies;

   final byte maxMissiles;
   Bullet[] missiles;
   final byte maxCoins;
   Effect[] coins;
   final byte maxParticles;
   Bullet2[] particles;
   final byte maxExplosions;
   Projectile[] explosions;
   final byte maxShots;
   Projectile2[] shots;

   /**
    * For each pool, head and tail bound the active list and the free field heads the list of
    * unused slots, with -1 meaning empty. reset() sets every head and tail to -1 and every free
    * field to 0.
    */
   byte missileHead;
   byte freeMissile;
   byte missileTail;
   byte particleHead;
   byte freeParticle;
   byte particleTail;
   byte explosionHead;
   byte freeExplosion;
   byte explosionTail;
   byte coinHead;
   byte freeCoin;
   byte coinTail;
   byte shotHead;
   byte shotTail;
   byte freeShotHead;

   BossController effects;
   /**
    * Heads of eight enemy lists, each -1 when empty; render() walks only the lists named in
    * listOrder.
    */
   byte[] bucketHeads;
   /**
    * Head of the enemy free list: reset() chains all 20 enemies through nextLink, starting from
    * slot 0.
    */
   byte freeBucket;
   GameScreen game;

   // assets
   Image hudImage;
   Image backgroundImage;
   Image tileImage;
   Image spriteSheet;
   Image[] frames;
   Image extraImage;
   Image bannerImage;
   Image hudIcons;
   Image hudSheet;
   Image overlayImage;

   // player state
   short playerX;
   /**
    * Both coordinates are world units in tenths of a pixel, since drawing divides them by 10.
    */
   short playerY;

   // tuning / levels
   short speedLevel;
   short waveLevel;
   short spawnLimit;
   short bombs;

   // spawn control
   short tick5;
   short tick10;
   short spawned;

   // score / combo
   short score;
   short combo;

   // attack state
   byte attackPhase;

   // movement
   byte dxSpeed;
   byte dySpeed;

   // distance progress
   int distance;

   // current wave flash
   byte currentWave;
   byte flashTimer;
   short flashX;
   short flashY;

   /**
    * Set to 30 by fireBomb() and counted down by one each frame in updateGame().
    */
   byte hitTimer;
   byte lives;
   /**
    * 0 during play; set to 1 when lives run out, then counted up each frame until updateGame()
    * returns to the menu 200 frames later.
    */
   int gameOver;
   boolean bombRequested;
   /**
    * The distance as of the last checkMilestone() call.
    */
   int lastDistance;

   /**
    * Allocates every pool once; the pool links stay unset until reset() runs.
    */
   public Battle(GameScreen game) {
      this.maxMissiles = 100;
      this.maxCoins = 40;
      this.maxParticles = 40;
      this.maxExplosions = 10;
      this.maxShots = 15;
      this.waves = new EnemyType[this.maxWaves];
      this.enemies = new Enemy[this.maxEnemies];
      this.missiles = new Bullet[this.maxMissiles];
      this.particles = new Bullet2[this.maxParticles];
      this.explosions = new Projectile[this.maxExplosions];
      this.shots = new Projectile2[this.maxShots];
      this.coins = new Effect[this.maxCoins];
      this.bucketHeads = new byte[8];
      this.frames = new Image[6];
      this.game = game;
      this.effects = new BossController(this);
      // init waves
      for(byte i = 0; i < this.maxWaves; i++) {
         this.waves[i] = new EnemyType(this);
      }
      // load wave data from prom.out
      try {
         // prom.out holds 21-byte records, one per wave, at most 60. A record may arrive in
         // several reads; a short one at the end of the file is still loaded.
         // At end of file, or on any exception, the remaining waves keep their defaults.
         byte[] buf = new byte[21];
         InputStream is = this.getClass().getResourceAsStream("/prom.out");
         for(byte i = 0; i < this.maxWaves; i++) {
            int n = is.read(buf, 0, 21);
            if (n == -1) break;
            for (int got; n < 21 && (got = is.read(buf, n, 21 - n)) > 0; n += got) {
            }
            EnemyType.load(this.waves[i], buf, 0);
         }
         is.close();
      } catch (Exception e) {
         System.out.println("j-g error again: " + e.getMessage());
      }
      // enemy move data
      Enemy.loadMoveData(this);
      // init pools
      for(byte i = 0; i < this.maxEnemies; i++) {
         this.enemies[i] = new Enemy(i);
      }
      for(byte i = 0; i < this.maxMissiles; i++) {
         this.missiles[i] = new Bullet(i);
      }
      for(byte i = 0; i < this.maxShots; i++) {
         this.shots[i] = new Projectile2(i);
      }
      for(byte i = 0; i < this.maxParticles; i++) {
         this.particles[i] = new Bullet2(i);
      }
      for(byte i = 0; i < this.maxExplosions; i++) {
         this.explosions[i] = new Projectile(i);
      }
      for(byte i = 0; i < this.maxCoins; i++) {
         this.coins[i] = new Effect(i);
      }
   }

   /**
    * Starts a session by emptying every active list, chaining each pool's slots into its free list
    * in index order, and restoring the player. With game.level equal to 1, resetState(true) also
    * takes a life and restocks the firepower values; otherwise waveLevel, spawnLimit and bombs
    * carry over unchanged.
    */
   void reset() {
      this.spawned = 0;
      this.bombRequested = false;
      this.gameOver = 0;
      this.effects.state = 0;
      for(byte i = 0; i < 8; i++) {
         this.bucketHeads[i] = -1;
      }

      this.freeBucket = 0;
      for(byte i = 0; i < this.maxEnemies; i++) {
         this.enemies[i].nextLink = (byte)(i + 1);
      }
      this.enemies[this.maxEnemies - 1].nextLink = -1;

      for(byte i = 0; i < this.maxMissiles; i++) {
         this.missiles[i].nextIndex = (byte)(i + 1);
      }
      this.missiles[this.maxMissiles - 1].nextIndex = -1;
      this.missileTail = -1;
      this.missileHead = -1;
      this.freeMissile = 0;

      for(byte i = 0; i < this.maxShots; i++) {
         this.shots[i].nextIndex = (byte)(i + 1);
      }
      this.shots[this.maxShots - 1].nextIndex = -1;
      this.shotTail = -1;
      this.shotHead = -1;
      this.freeShotHead = 0;


      for(byte i = 0; i < this.maxParticles; i++) {
         this.particles[i].next = (byte)(i + 1);
      }
      this.particles[this.maxParticles - 1].next = -1;
      this.particleTail = -1;
      this.particleHead = -1;
      this.freeParticle = 0;

      for(byte i = 0; i < this.maxExplosions; i++) {
         this.explosions[i].nextIndex = (byte)(i + 1);
      }
      this.explosions[this.maxExplosions - 1].nextIndex = -1;
      this.explosionTail = -1;
      this.explosionHead = -1;
      this.freeExplosion = 0;

      for(byte i = 0; i < this.maxCoins; i++) {
         this.coins[i].nextIndex = (byte)(i + 1);
      }
      this.coins[this.maxCoins - 1].nextIndex = -1;

      this.coinTail = -1;
      this.coinHead = -1;
      this.freeCoin = 0;
      this.resetState(this.game.level == 1);
      this.combo = 0;
      this.score = 0;
      this.hitTimer = 0;
   }

   /**
    * Puts the player back at the start position and begins the entry phase. With restart true it
    * first costs a life. If lives then drop below 0, the session ends instead: the player is
    * parked off screen at -1000, the intro is asked for stage 100, and nothing else is reset.
    */
   void resetState(boolean restart) {
      if (restart) {
         --this.lives;
         if (this.lives < 0) {
            this.gameOver = 1;
            this.playerY = -1000;
            this.playerX = -1000;
            this.game.canvas.intro.requestStage((byte)100);
            return;
         }

         // Restart values come from firepower. Example: firepower 1 gives waveLevel 1, spawnLimit 2
         // and bombs 3.
         this.spawnLimit = (short)(this.game.canvas.menu.firepower * 2);
         this.waveLevel = this.game.canvas.menu.firepower;
         this.bombs = (short)(this.game.canvas.menu.firepower + 2);
      }

      this.game.targetY = -1;
      this.game.targetX = -1;
      // This start point lies below the 3040 clamp. attackPhase 100 makes updateGame() lift the
      // player 20 per frame for 24 frames, ending at y 2800, with no clamping along the way.
      this.playerX = 1200;
      this.playerY = 3280;
      this.speedLevel = 2;
      this.dySpeed = 0;
      this.dxSpeed = 0;
      this.tick5 = 0;
      this.tick10 = 0;
      this.attackPhase = 100;
      this.currentWave = 0;
      this.flashTimer = 0;
   }

   /**
    * Grants a life when distance enters a new block of 20000 since the last call: going from 19800
    * to 20200 compares 0 with 1 and adds one life. A jump over two boundaries, say 19000 to 41000,
    * still adds only one. No life is given once gameOver is set, but lastDistance is updated
    * either way.
    */
   void checkMilestone() {
      if (this.gameOver == 0 && this.distance / 20000 > this.lastDistance / 20000) {
         ++this.lives;
      }

      this.lastDistance = this.distance;
   }

   /**
    * Loops until the missile list is empty, so Bullet.recycle must remove the missile it is given
    * from that list.
    */
   void clearMissiles() {
      while(this.missileHead != -1) {
         Bullet.recycle(this, this.missiles[this.missileHead]);
      }
   }

   /**
    * The frame column on hudImage is 0 when moving left, 42 when moving right, and 21 when still
    * or while attackPhase is above 0. Position example: playerX 1200 gives screen x (1200 - 105) /
    * 10 + 26 = 135.
    */
   void drawPlayer() {
      SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudImage,
            this.dxSpeed != 0 && this.attackPhase <= 0 ? (this.dxSpeed < 0 ? 0 : 42) : 21,
            0, (this.playerX - 105) / 10 + 26, this.playerY / 10 + 10, 14, 21);
   }

   void drawBody() {
      // The body shows through attackPhase 7, is hidden from 8 to 24, and blinks on even frames
      // above 24.
      if (this.attackPhase < 8 || this.attackPhase > 24 && ((this.game.frame & 1) == 0)) {
         SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudImage, this.dxSpeed != 0 && this.attackPhase <= 0 ? (this.dxSpeed < 0 ? 0 : 42) : 21, 21, (this.playerX - 105) / 10, this.playerY / 10 - 16, 21, 32);
      }

      // On every second step of the destruction sequence, an effect is added at an offset from the
      // player chosen by MathUtil.random.
      if (this.attackPhase > 0 && this.attackPhase < 24 && this.attackPhase % 2 == 0) {
         Effect.acquire(this, (byte)(3 + MathUtil.random(1981, 2)), true, (short)(this.playerX - 120 + MathUtil.random(12, 240)), (short)(this.playerY - 160 + MathUtil.random(12, 320)));
      }

      // Draws spriteRects entry currentWave centred on flashX with its bottom edge at flashY, for
      // flashTimer frames; Projectile2 sets these values in screen pixels.
      if (this.flashTimer > 0) {
         SpriteDrawer.drawRegion(this.game.bufferGraphics, this.spriteSheet, this.spriteRects[this.currentWave * 4], this.spriteRects[this.currentWave * 4 + 1], this.flashX - this.spriteRects[this.currentWave * 4 + 2] / 2, this.flashY - this.spriteRects[this.currentWave * 4 + 3], this.spriteRects[this.currentWave * 4 + 2], this.spriteRects[this.currentWave * 4 + 3]);
         --this.flashTimer;
      }

   }

   /**
    * Needs a bomb in stock and no destruction sequence running (attackPhase 1 to 23). It removes
    * every missile and sets attackPhase to 70, so the body blinks until the count falls to 24. It
    * then makes ten Bullet2.spawn calls at x 120, 360, up to 2280, passing each x and 3200 less
    * the player's position.
    */
   void fireBomb() {
      if (this.bombs != 0 && (this.attackPhase <= 0 || this.attackPhase >= 24)) {
         --this.bombs;
         this.clearMissiles();
         this.attackPhase = 70;

         for(int spawn = 120; spawn <= 2280; spawn += 240) {
            Bullet2.spawn(this, (byte)(MathUtil.random(spawn, 7) + 10), (short)(spawn - this.playerX), (short)(3200 - this.playerY));
         }

         this.hitTimer = 30;
         if (this.game.canvas.menu.sound == 1) {
            this.game.canvas.display.vibrate(200);
         }

      }
   }

   /**
    * Advances player state by one frame. attackPhase drives three modes: 1 to 23 is a destruction
    * sequence that counts up and ends in resetState(true) at 24; values above 24 count down to 0,
    * and above 75 the player is lifted while nothing else runs; 0 or below is normal control.
    */
   void updateGame() {
      // After a game over the counter keeps running; past 200, the distance is handed to
      // menu.startEntry and the canvas returns to screen 0.
      if (this.gameOver > 0) {
         ++this.gameOver;
         if (this.gameOver > 200) {
            this.game.canvas.menu.startEntry(this.distance);
            this.game.canvas.screen = 0;
            this.game.canvas.paused = false;
            this.game.canvas.intro.requestStage((byte)0);
         }
      } else {
         // A bomb requested by input fires here, inside the frame, and the request is cleared even
         // if fireBomb() declined it.
         if (this.bombRequested) {
            this.fireBomb();
            this.bombRequested = false;
         }

         if (this.hitTimer > 0) {
            --this.hitTimer;
         }

         if (this.attackPhase > 0 && this.attackPhase < 24) {
            ++this.attackPhase;
            if (this.game.canvas.menu.sound == 1 && this.attackPhase == 4) {
               this.game.canvas.display.vibrate(200);
            }

            // At step 8 the ship drops pickups: kind 0 if waveLevel is above the firepower restart
            // value, and kind 1 if bombs exceed firepower + 1. Bombs then go to 0, and the
            // resetState(true) at step 24 refills them unless lives run out.
            if (this.attackPhase == 8) {
               if (this.waveLevel > this.game.canvas.menu.firepower) {
                  Projectile2.spawn(this, (byte)0, this.playerX, (short)(this.playerY - 40), (byte)MathUtil.random(this.attackPhase, 36));
               }

               if (this.bombs > this.game.canvas.menu.firepower + 1) {
                  Projectile2.spawn(this, (byte)1, this.playerX, (short)(this.playerY + 30), (byte)MathUtil.random(this.attackPhase + 10, 36));
               }

               this.bombs = 0;
            }

            if (this.attackPhase == 24) {
               this.resetState(true);
            }
            // No movement or firing happens during the sequence.
            return;
         }

         if (this.attackPhase > 24) {
            --this.attackPhase;
            // Reaching 24 from above jumps straight to 0, so the range 1 to 23 is never entered
            // from this side.
            if (this.attackPhase == 24) {
               this.attackPhase = 0;
            }

            if (this.attackPhase > 75) {
               this.playerY -= 20;
               return;
            }
         }

         this.playerX += this.dxSpeed;
         this.playerY += this.dySpeed;
         // Clamping applies only in normal control and when not exiting, so entry and exit moves
         // may leave the field.
         if (this.attackPhase == 0 && !this.game.exiting) {
            if (this.playerX < 120) {
               this.playerX = 120;
            }

            if (this.playerX > 2280) {
               this.playerX = 2280;
            }

            if (this.playerY < 160) {
               this.playerY = 160;
            }

            if (this.playerY > 3040) {
               this.playerY = 3040;
            }
         }

         if (!this.game.exiting) {
            // Automatic fire every 5 frames. The pattern grows with waveLevel: one shot at levels
            // 0 and 1, two at level 2, three at levels 3 to 5, and nothing above 5.
            ++this.tick5;
            if (this.tick5 == 5) {
               this.tick5 = 0;
               if (this.waveLevel < 2) {
                  // Level 0 fires type 1 and level 1 fires type 0.
                  Bullet2.spawn(this, (byte)(1 - this.waveLevel), (short)0, (short)-180);
               } else if (this.waveLevel == 2) {
                  Bullet2.spawn(this, (byte)1, (short)50, (short)-180);
                  Bullet2.spawn(this, (byte)1, (short)-50, (short)-180);
               } else if (this.waveLevel == 3) {
                  Bullet2.spawn(this, (byte)0, (short)0, (short)-180);
                  Bullet2.spawn(this, (byte)2, (short)80, (short)-160);
                  Bullet2.spawn(this, (byte)2, (short)-80, (short)-160);
               } else if (this.waveLevel == 4) {
                  Bullet2.spawn(this, (byte)0, (short)0, (short)-180);
                  Bullet2.spawn(this, (byte)1, (short)80, (short)-160);
                  Bullet2.spawn(this, (byte)1, (short)-80, (short)-160);
               } else if (this.waveLevel == 5) {
                  Bullet2.spawn(this, (byte)0, (short)0, (short)-180);
                  Bullet2.spawn(this, (byte)0, (short)90, (short)-160);
                  Bullet2.spawn(this, (byte)0, (short)-90, (short)-160);
               }
            }

            // Every 5 frames, while spawned is below spawnLimit, a kind 0 Projectile is spawned.
            // Its argument alternates between 120 at tick10 5 and -190 at tick10 10, which has
            // just been reset to 0. spawned is cleared only by reset(), so the count runs across
            // lives.
            ++this.tick10;
            if (this.tick10 % 5 == 0) {
               if (this.tick10 == 10) {
                  this.tick10 = 0;
               }

               if (this.spawned < this.spawnLimit) {
                  ++this.spawned;
                  Projectile.spawn(this, (byte)0, this.tick10 == 0 ? -190 : 120, 100);
               }
            }

         }
      }
   }

   /**
    * One full frame: state updates come first, then drawing in back-to-front order, so later
    * passes cover earlier ones. Each update pass reads the next index before the call, because the
    * call may unlink the current slot and reuse its link.
    */
   void render() {
      this.updateGame();
      this.effects.update();

      byte slot;
      byte next;
      // Updates enemies in lists 4, 2, 6 and 0, in that order.
      for(byte lane = 0; lane < 4; ++lane) {
         slot = this.bucketHeads[this.listOrder[lane]];

         while(slot != -1) {
            next = this.enemies[slot].nextLink;
            Enemy.updateEntity(this, this.enemies[slot]);
            slot = next;
         }
      }

      // On even frames only: drawPlayer(), then the shadows of list 0 enemies that moved.
      if (this.game.frame % 2 == 0) {
         this.drawPlayer();

         slot = this.bucketHeads[0];
         while(slot != -1) {
            if (this.enemies[slot].moved) {
               Enemy.drawShadow(this, this.enemies[slot]);
            }

            slot = this.enemies[slot].nextLink;
         }
      }

      // Particle pass
      slot = this.particleHead;
      while(slot != -1) {
         next = this.particles[slot].next;
         Bullet2.step(this, this.particles[slot]);
         slot = next;
      }

      // Explosion anim pass
      slot = this.explosionHead;
      while(slot != -1) {
         next = this.explosions[slot].nextIndex;
         Projectile.update(this, this.explosions[slot]);
         slot = next;
      }

      // List 2 enemies past stage 0 are drawn here, beneath the kind 2 shots; list 2 enemies at
      // stage 0 are drawn in the later pass with lists 4 and 6.
      slot = this.bucketHeads[2];
      while(slot != -1) {
         if (this.enemies[slot].stage > 0 && this.enemies[slot].moved) {
            Enemy.drawEntity(this, this.enemies[slot]);
         }

         slot = this.enemies[slot].nextLink;
      }

      // shots of kind 2
      slot = this.shotHead;
      while(slot != -1) {
         next = this.shots[slot].nextIndex;
         // Projectile2.update also draws, so splitting the shots by kind puts kind 2 below the
         // stage 0 enemies and kinds 0 and 1 above them.
         if (this.shots[slot].kind == 2) {
            Projectile2.update(this, this.shots[slot]);
         }
         slot = next;
      }

      for(byte lane = 0; lane < 3; ++lane) {
         slot = this.bucketHeads[this.listOrder[lane]];
         while(slot != -1) {
            if (this.enemies[slot].stage == 0 && this.enemies[slot].moved) {
               Enemy.drawEntity(this, this.enemies[slot]);
            }

            slot = this.enemies[slot].nextLink;
         }
      }

      // shots of kinds 0 and 1
      slot = this.shotHead;
      while(slot != -1) {
         next = this.shots[slot].nextIndex;
         if (this.shots[slot].kind < 2) {
            Projectile2.update(this, this.shots[slot]);
         }
         slot = next;
      }

      // List 0 enemies are drawn last among enemies, above both shot passes.
      slot = this.bucketHeads[0];

      while(slot != -1) {
         if (this.enemies[slot].moved) {
            Enemy.drawEntity(this, this.enemies[slot]);
         }

         slot = this.enemies[slot].nextLink;
      }

      this.effects.reset();

      // Particle pass
      slot = this.particleHead;
      while(slot != -1) {
         Bullet2.draw(this, this.particles[slot]);
         slot = this.particles[slot].next;
      }

      // explosion pass
      slot = this.explosionHead;
      while(slot != -1) {
         Projectile.draw(this, this.explosions[slot]);
         slot = this.explosions[slot].nextIndex;
      }

      // Missile updates
      slot = this.missileHead;
      while(slot != -1) {
         next = this.missiles[slot].nextIndex;
         Bullet.update(this, this.missiles[slot]);
         slot = next;
      }

      slot = this.coinHead;
      while(slot != -1) {
         next = this.coins[slot].nextIndex;
         Effect.update(this, this.coins[slot]);
         slot = next;
      }

      // The player body and HUD go over everything else. The game-over banner, or a second banner
      // while playerY is between -1200 and -5800, comes last.
      this.drawBody();
      this.drawHud();
      if (this.gameOver > 0) {
         SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudImage, 0, 0, 72, 128, 97, 24);
      } else if (this.playerY < -1200 && this.playerY > -5800) {
         SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudImage, 0, 24, 82, 130, 77, 19);
      }

   }

   /**
    * Draws one bomb icon per bomb along y 300, 20 pixels apart, and one life icon per life along y
    * 18, 16 pixels apart; a negative count draws none. Distance is drawn as digits at 8, 10.
    */
   void drawHud() {
      int i;
      for(i = 0; i < this.bombs; ++i) {
         SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudIcons, 0, 0, 18 + i * 20, 300, 15, 9);
      }

      for(i = 0; i < this.lives; ++i) {
         SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudIcons, 0, 9, 18 + i * 16, 18, 11, 16);
      }

      SpriteDrawer.drawDigits(this.game.bufferGraphics, this.hudSheet, 8, 10, 1, this.distance, 80, 4, true);
      SpriteDrawer.drawRegion(this.game.bufferGraphics, this.hudIcons, 0, 25, 214, 15, 12, 11);
   }

   /**
    * difficulty 0 scales delay and period by 3/2 and difficulty 2 by 2/3, with integer division:
    * delay 20 becomes 30 or 13. The delay is passed negated, as the enemy's start tick.
    */
   void spawnEnemy(int template, int x, int y, int delay, int period, int volley, int source) {
      if (this.game.canvas.menu.difficulty == 0) {
         delay = delay * 3 / 2;
         period = period * 3 / 2;
      } else if (this.game.canvas.menu.difficulty == 2) {
         delay = delay * 2 / 3;
         period = period * 2 / 3;
      }

      // The casts keep only the low bits, so every value must fit a short, and volley and source
      // must fit a byte. Difficulty 1 passes values through unchanged.
      Enemy.spawnEntity(this, (short)template, (short)x, (short)y, (short)(-delay), (short)period, (byte)volley, (byte)source);
   }

   /**
    * The order in which render() walks bucketHeads; the stage 0 draw pass uses only the first
    * three, lists 4, 2 and 6.
    */
   final byte[] listOrder = new byte[]{4, 2, 6, 0};
}
