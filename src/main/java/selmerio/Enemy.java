/*
 * Runs a pool of enemies in g.enemies, linked by byte indices into per-layer doubly linked lists
 * whose head and tail sit side by side in g.bucketHeads, plus a free list from g.freeBucket.
 * loadMoveData reads movement scripts once; spawnEntity places an enemy, and updateEntity calls
 * advance each frame to fire volleys through Bullet.spawnPattern and step the script. updateEntity
 * then handles leaving the field, on-screen counting and contact with the player. An enemy whose
 * budget runs out plays a death sequence in advance before removal. loadMoveData must run before
 * any enemy advances.
 */
package selmerio;

import java.io.DataInputStream;

public class Enemy {
    boolean fresh;       // 为 true 时不计入在场计数
    byte poolIndex;
    short typeIndex;
    byte layer;
    short x;
    short y;
    short budget;        // 剩余血量
    byte direction;      // 方向帧
    short tick;
    short stage;
    short period;        
    short timer;
    byte prevLink;
    byte nextLink;
    boolean active;      // 出现过
    byte volley;
    byte level;
    byte source;         // 发射的子弹种类
    boolean moved;
    boolean blocked;
    /**
     * For each pattern, the index in patternSteps where its script starts, read from the file
     * header.
     */
    static short[] patternStarts;  // 移动图案起始下标
    static short[] patternSteps;   // 步骤数据
    /**
     * Maps EnemyType.kind to a list slot: bucketHeads[base] holds the head and bucketHeads[base +
     * 1] the tail, so kinds 0-1 share a list, as do kinds 2-3.
     */
    static final byte[] layerBases = new byte[] {0, 0, 2, 2, 4, 6}; // 层基数
    
    public Enemy(byte index) {
        this.poolIndex = index;
    }

    static void loadMoveData(Battle g) {
        try {
            byte[] buf = new byte[2];
            DataInputStream r = new DataInputStream(g.getClass().getResourceAsStream("/move.out"));
            r.readFully(buf, 0, 2);
            // Values are little-endian 16-bit: bytes 0x10 and 0x02 give 0x0210, which is 528.
            short count = (short) (buf[0] & 255 | buf[1] << 8 & 65280);
            patternStarts = new short[count];
            
            for (short i = 0; i < count; i++) {
                r.readFully(buf, 0, 2);
                patternStarts[i] = (short) (buf[0] & 255 | buf[1] << 8 & 65280);
            }
            
            patternSteps = new short[2000];
            short pos = 0;
            
            // Reads two-byte step values until end of file; the low byte's read detects the end.
            // More than 2000 values throws inside the try, which ends loading and keeps what was
            // read.
            while (r.read(buf, 0, 1) != -1) {
                r.readFully(buf, 1, 1);
                patternSteps[pos] = (short) (buf[0] & 255 | buf[1] << 8 & 65280);
                pos++;
            }
            
            r.close();
        } catch (Exception e) {
            // Any failure only prints a message, which can leave patternStarts null or the step
            // table partly filled.
            System.out.println("j-g error again: " + e.getMessage());
        }
    }
    
    /**
     * The new enemy is appended to the tail of its kind's layer list. A negative startTick delays
     * firing, because advance counts the timer up and spawnPattern returns while it is negative.
     */
    static void spawnEntity(Battle g, short template, short x, short y, short startTick, short period, byte volley, byte source) {
        if (g.freeBucket == -1)
            return;
        EnemyType t = g.waves[template];
        byte layer = layerBases[t.kind];
        Enemy e = g.enemies[g.freeBucket];
        g.freeBucket = e.nextLink;
        
        if (g.bucketHeads[layer + 1] != -1)
            g.enemies[g.bucketHeads[layer + 1]].nextLink = e.poolIndex;
        else
            g.bucketHeads[layer] = e.poolIndex;
        
        e.prevLink = g.bucketHeads[layer + 1];
        e.nextLink = -1;
        g.bucketHeads[layer + 1] = e.poolIndex;
        // fresh marks an enemy not yet counted in g.combo or g.score; updateEntity counts it on
        // its first in-range frame.
        e.fresh = true;
        e.typeIndex = template;
        e.layer = layer;
        e.x = x;
        e.y = y;
        e.budget = t.startBudget;
        e.direction = 0;
        e.tick = 0;
        e.stage = 0;
        e.timer = startTick;
        e.period = period;
        e.active = false;
        e.volley = volley;
        e.source = source;
    }

    static boolean isOutOfRange(Enemy e, EnemyType t) {
        // The margin is half the sprite size in tenths of a pixel (frameWidth * 10 / 2), so an
        // enemy is dropped only once it is fully off the 2400 by 3200 field.
        return e.y < -t.frameHeight * 5 || e.y > 3200 + t.frameHeight * 5 || e.x < -t.frameWidth * 5 || e.x > 2400 + t.frameWidth * 5;
    }

    static void releaseEntity(Battle g, Enemy e) {
        // kind < 4 且仍有血量时：清空血量，并撤销在场计数
        if (g.waves[e.typeIndex].kind < 4 && e.budget > 0) {
            e.budget = 0;
            if (!e.fresh) {
                if (g.waves[e.typeIndex].kind < 2)
                    g.combo--;
                else
                    g.score--;
                e.fresh = true;
            }
        }
        
        // Unlinking moves the layer's head or tail slot when the enemy sits at either end; the
        // node then goes on the free list.
        if (e.prevLink == -1)
            g.bucketHeads[e.layer] = e.nextLink;
        else
            g.enemies[e.prevLink].nextLink = e.nextLink;
        
        if (e.nextLink != -1)
            g.enemies[e.nextLink].prevLink = e.prevLink;
        else
            g.bucketHeads[e.layer + 1] = e.prevLink;
        
        e.nextLink = g.freeBucket;
        g.freeBucket = e.poolIndex;
    }

	static void updateEntity(Battle g, Enemy e) {
	    e.blocked = false;
	    e.moved = false;
	    
	    // advance returns true only once the death sequence of a moveMode 0 enemy has run for
	    // attackStage frames.
	    if (advance(g, e, g.waves[e.typeIndex]) && g.waves[e.typeIndex].moveMode == 0) {
	        releaseEntity(g, e);
	        return;
	    }
	    
	    // Enemies spawned off the field keep moving but are kept until they have once been inside
	    // it; after that, leaving the field releases them.
	    if (isOutOfRange(e, g.waves[e.typeIndex])) {
	        if (e.active)
	            releaseEntity(g, e);
	        return;
	    }
	    
	    // The first in-range frame of a living enemy of kind below 4 adds one to g.combo for kinds
	    // 0-1 or to g.score for kinds 2-3; the death paths undo this.
	    if (!e.active && e.budget > 0 && g.waves[e.typeIndex].kind < 4) {
	        if (g.waves[e.typeIndex].kind < 2)
	            g.combo++;
	        else
	            g.score++;
	        e.fresh = false;
	    }
	    
	    e.active = true;
	    e.moved = true;
	    
	    // Only kinds 0-1 hurt on contact: each touch while g.attackPhase is 0 takes 100 off the
	    // enemy's budget and sets the phase to 1.
	    if (g.waves[e.typeIndex].kind < 2 && e.budget > 0 && g.attackPhase == 0
	            && MathUtil.overlaps(g.playerX, g.playerY, 80, 130,
	                    e.x, e.y, g.waves[e.typeIndex].hitWidth,
	                    g.waves[e.typeIndex].hitHeight)) {
	        e.budget -= 100;
	        g.attackPhase = 1;
	    }
	}

	static void drawShadow(Battle g, Enemy e) {
	    EnemyType t = g.waves[e.typeIndex];
	    // The shadow is a two-thirds-size region taken just above the sprite's source rows, drawn
	    // 26 pixels right and down from the sprite's top-left corner.
	    SpriteDrawer.drawRegion(g.game.bufferGraphics, g.frames[t.kind],
	            t.srcX, t.srcY - t.frameHeight * 2 / 3,
	            (e.x - t.frameWidth * 5) / 10 + 26,
	            (e.y - t.frameHeight * 5) / 10 + 26,
	            t.frameWidth * 2 / 3, t.frameHeight * 2 / 3);
	}
	
	static void drawEntity(Battle g, Enemy e) {
	    EnemyType t = g.waves[e.typeIndex];
	    int row = 0;
	    
	    // Row 3 is used once a moving enemy's death stage reaches attackStage, row 1 when blocked,
	    // and row 2 flashes below half budget: with budget 300 and fireRate 50, every 6th tick.
	    if (e.stage >= t.attackStage && t.moveMode > 0)
	        row = 3;
	    else if (e.blocked)
	        row = 1;
	    else if (e.budget < (t.startBudget >> 1)
	            && e.tick % MathUtil.max(2, e.budget / t.fireRate) == 0)
	        row = 2;
	    
	    SpriteDrawer.drawRegion(g.game.bufferGraphics, g.frames[t.kind],
	            e.direction * t.frameWidth + t.srcX,
	            t.srcY + row * t.frameHeight,
	            (e.x - t.frameWidth * 5) / 10,
	            (e.y - t.frameHeight * 5) / 10,
	            t.frameWidth, t.frameHeight);
	}

    // 返回true表示本帧移除该敌人
    static boolean advance(Battle g, Enemy e, EnemyType t) {
        // 阶段达到 attackStage 且 moveMode 为 0 时移除
        if (e.stage >= t.attackStage && t.moveMode == 0)
            return true;
        
        // Budget at or below zero runs the death sequence. Stage 0 marks the first such frame,
        // which adds distance and uncounts the enemy once; each later frame raises the stage.
        if (e.budget <= 0) {
            // 血量耗尽的第一帧：累加距离，并撤销在场计数
            if (e.stage == 0) {
                g.distance += t.distanceGain;
                g.checkMilestone();
                
                if (!e.fresh) {
                    if (g.waves[e.typeIndex].kind < 2)
                        g.combo--;
                    else
                        g.score--;
                    e.fresh = true;
                }
            }
            
            e.stage++;
            if (t.moveMode < 2) {
                // For moveMode 0 and 1 the body drifts down by timeStep and skips the script;
                // moveMode 2 and up keeps following it.
                e.y += g.game.timeStep;
            }
            
            // 进入阶段 1 时生成特效，并按需生成弹幕
            if (e.stage == 1) {
                Effect.acquire(g, t.effectType, true, e.x, e.y);
                if (t.projectileKind > 0)
                    Projectile2.spawn(g, (byte) (t.projectileKind - 1), e.x, e.y, (byte) (e.tick % 36));
            }
            
            if (t.moveMode < 2)
                return false;
        } else {
            // While alive, the timer counts up and wraps to 0 at period, so patterns keyed on
            // timer 0 fire once per period.
            if (++e.timer >= e.period)
                e.timer = 0;
            Bullet.spawnPattern(g, e, e.volley, false);
        }
        
        // 第一帧只递增tick，不读取移动数据
        if (e.tick == 0) {
            e.tick++;
            return false;
        }
        
        // 执行移动图案脚本（每步4个short: tick, dx, dy, direction；direction 为 99 时不变）
        short idx;
        // Stops at the first step whose tick is not below e.tick and applies the step before it.
        // For example, with steps (0, 10, 0, 99) and (50, ...), tick 30 stops on 50 and moves x by
        // 10. A pattern's first step needs a tick below 1.
        for (idx = Enemy.patternStarts[t.pattern]; Enemy.patternSteps[idx] < e.tick; idx += 4)
            ;

        e.x += patternSteps[idx - 3];
        e.y += patternSteps[idx - 2];
        if (patternSteps[idx - 1] != 99)
            e.direction = (byte) Enemy.patternSteps[idx - 1];
        
        // 图案 30：方向帧朝向玩家
        if (t.pattern == 30)
            e.direction = (byte) ((MathUtil.angleSector(g.playerX - e.x, g.playerY - e.y) + 1) % 36 / 3);
        
        e.tick++;
        return false;
    }
}
