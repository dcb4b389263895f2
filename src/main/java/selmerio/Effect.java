package selmerio;

/**
 * Effects live in battle.coins and are linked by index. type is an effect's own index, and -1 ends
 * a list.
 */
public class Effect {

    /**
     * Each kind has five shorts: source x, source y, frame width, frame height and frame count.
     * Kind 3 draws 48×48 cells from (0,54) and is released on tick 10, since each frame lasts two
     * ticks.
     */
    static final short[] kindData = {
        0, 0, 21, 42, 6,
        126, 0, 19, 33, 6,
        126, 33, 13, 20, 6,
        0, 54, 48, 48, 5,
        0, 101, 46, 46, 6
    };
    byte type;
    byte kind;
    boolean moving;
    byte ticks;
    short posX;
    short posY;
    byte nextIndex;
    byte prevIndex;

    public Effect(byte type) {
        this.type = type;
    }

    // unlinks the effect from the active list and returns it to the free list
    static void release(Battle battle, Effect effect) {
        if (effect.prevIndex == -1) {
            battle.coinHead = effect.nextIndex;
        } else {
            battle.coins[effect.prevIndex].nextIndex = effect.nextIndex;
        }
        if (effect.nextIndex != -1) {
            battle.coins[effect.nextIndex].prevIndex = effect.prevIndex;
        } else {
            battle.coinTail = effect.prevIndex;
        }
        // The free list is a stack headed by freeCoin and linked only through nextIndex. coinHead
        // and coinTail are the head and tail of the active list.
        effect.nextIndex = battle.freeCoin;
        battle.freeCoin = effect.type;
    }

    // takes an effect from the free list and appends it to the active list
    static void acquire(Battle battle, byte kind, boolean moving, short posX, short posY) {
        // When the pool is empty the request is dropped silently.
        if (battle.freeCoin == -1) {
            return;
        }
        Effect effect = battle.coins[battle.freeCoin];
        battle.freeCoin = effect.nextIndex;
        if (battle.coinTail != -1) {
            battle.coins[battle.coinTail].nextIndex = effect.type;
        } else {
            battle.coinHead = effect.type;
        }
        effect.prevIndex = battle.coinTail;
        effect.nextIndex = -1;
        battle.coinTail = effect.type;
        effect.kind = kind;
        effect.moving = moving;
        effect.ticks = 0;
        effect.posX = posX;
        effect.posY = posY;
        if (battle.game.canvas.menu.sound == 1) {
            GameScreen3.startSound(1);
        }
    }

    static void update(Battle battle, Effect effect) {
        if (effect.moving) {
            // Moving effects shift by timeStep to keep pace with the scrolling map.
            effect.posY += battle.game.timeStep;
        }
        if (++effect.ticks / 2 >= kindData[effect.kind * 5 + 4]) {
            release(battle, effect);
        } else {
            draw(battle, effect);
        }
    }

    static void draw(Battle battle, Effect effect) {
        SpriteDrawer.drawRegion(battle.game.bufferGraphics, battle.bannerImage,
                kindData[effect.kind * 5] + effect.ticks / 2 * kindData[effect.kind * 5 + 2],
                kindData[effect.kind * 5 + 1],
                effect.posX / 10 - kindData[effect.kind * 5 + 2] / 2,
                effect.posY / 10 - kindData[effect.kind * 5 + 3] / 2,
                kindData[effect.kind * 5 + 2],
                kindData[effect.kind * 5 + 3]);
    }
}
