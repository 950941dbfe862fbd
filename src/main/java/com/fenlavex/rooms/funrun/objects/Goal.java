/*
 * A finish line with a bonus chest beside it. The first time the player overlaps the 25-by-150
 * strip, it latches victorious, calls player.victory, opens the chest and plays the victory sound.
 * Opening the chest adds value to the coin total and spawns value/10 coin effects. The mirror flag
 * moves both the strip and the chest to the other side of centerX.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.CoinManager;

public class Goal extends BaseObject {

    /**
     * chestOffsetX is the chest's horizontal distance from centerX. It becomes -100 when mirrored.
     */
    public int value = 200, chestOffsetX = 100 , chestOffsetY = -8;
    float centerX;
    boolean victorious, opened;
    Rectangle bounds = new Rectangle();
    CoinManager coinManager;

    public Goal(FunRun fr, float x, float y, boolean mirror) {
        super(fr);
        centerX = x;
        // Without mirroring, the strip spans x+25 to x+50.
        bounds.set(x + 25, y, 25, 150);
        coinManager = new CoinManager(fr.g);
        if (mirror) {
            // With mirroring, the strip spans x-50 to x-25, which reflects it about centerX.
            bounds.setX(x - 50);
            chestOffsetX = -100;
        }
    }

    @Override
    public void update(float d) {
        coinManager.update(d);
        if (Intersector.overlaps(bounds, f.player.bounds)) {
            // The latch makes victory fire only once, however long the player stays inside.
            if (!victorious) {
                victorious = true;
                f.player.victory();
                openChest();
                f.g.playSound(f.victoryS);
            }
        }
    }

    private void openChest() {
        f.g.addCoins(value);
        // With value 200, this spawns 20 coin effects at the chest's x. They start at y+75-8,
        // halfway up the strip plus the chest offset.
        coinManager.addCoins(value / 10, centerX + chestOffsetX, bounds.y + chestOffsetY + bounds.height / 2);

        opened = true;
    }

    @Override
    public void draw() {
        // The goal sprite is centred on centerX and drawn 8 units below the strip.
        b.draw(f.goalR, centerX - a.w(f.goalR) / 2, bounds.y - 8);

        if (!opened) {
            b.draw(f.chestClosedR, centerX + chestOffsetX - a.w(f.chestClosedR) / 2, bounds.y + chestOffsetY);
        } else {
            b.draw(f.chestOpenBackR, centerX + chestOffsetX - a.w(f.chestOpenBackR) / 2, bounds.y + 25 + chestOffsetY);
            coinManager.draw();
            b.draw(f.chestOpenFrontR, centerX + chestOffsetX - a.w(f.chestOpenFrontR) / 2, bounds.y + chestOffsetY);
        }
    }

    @Override
    public void drawDebug() {

    }
}
