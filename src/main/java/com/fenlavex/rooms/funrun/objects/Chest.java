/*
 * A chest that pays ten coins the first time its bounds overlap the player. On that update it adds
 * to the game's coin total, plays the coin sound and spawns ten coin effects from the chest
 * centre. It uses its own CoinManager for the coins, which it updates every frame and draws
 * between the open chest's back and front sprites.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.CoinManager;

public class Chest extends BaseObject {
    
    boolean opened;
    /**
     * A vertical shift added to every chest sprite and to the coin spawn point.
     */
    float chestOffsetY = -5;
    CoinManager coinManager;
    public Rectangle bounds = new Rectangle();

    public Chest(FunRun fr, float x, float y) {
        super(fr);
        bounds.set(x - a.w(fr.chestClosedR) / 2, y, a.w(fr.chestClosedR), a.h(fr.chestClosedR));
        coinManager = new CoinManager(f.g);
    }

    @Override
    public void update(float d) {
        // The manager is updated on every frame, so spawned coins keep animating after the chest
        // opens.
        coinManager.update(d);
        // The opened latch makes the payout happen once only.
        if (Intersector.overlaps(bounds, f.player.bounds) && !opened) {
            f.g.addCoins(10);
            f.g.playSound(f.g.a.coinS);
            coinManager.addCoins(10, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2 + chestOffsetY);
            opened = true;
        }
    }

    @Override
    public void draw() {
        float centerX = bounds.x + bounds.width / 2;
        if (!opened) {
            b.draw(f.chestClosedR, centerX - a.w(f.chestClosedR) / 2, bounds.y + chestOffsetY);
        } else {
            // The back of the open chest is drawn 25 units above the front.
            b.draw(f.chestOpenBackR, centerX - a.w(f.chestOpenBackR) / 2, bounds.y + 25 + chestOffsetY);
            // Coins are drawn between the back and front sprites, so they appear to rise out of
            // the chest.
            coinManager.draw();
            b.draw(f.chestOpenFrontR, centerX - a.w(f.chestOpenFrontR) / 2, bounds.y + chestOffsetY);
        }
    }

    @Override
    public void drawDebug() {

    }
}
