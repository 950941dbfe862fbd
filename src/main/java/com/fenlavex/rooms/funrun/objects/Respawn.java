/*
 * A checkpoint flag. The first time its box overlaps the player, it plays a sound, starts raising
 * its flag and stores itself as the player's lastRespawn. The flag rises 200 units per second up
 * to 73.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Respawn extends BaseObject {
    
    public Rectangle bounds = new Rectangle();
    boolean flagRaised;
    float flagY;
    int id;

    public Respawn(FunRun fr, float x, float y, int id) {
        super(fr);
        this.id = id;
        bounds.set(x, y, a.w(fr.flagPoleR) / 2, a.h(fr.flagPoleR));
    }

    @Override
    public void update(float d) {
        if (!flagRaised && Intersector.overlaps(bounds, f.player.bounds)) {
            f.g.playSound(f.respawnS);
            flagRaised = true;
            // A later checkpoint replaces this one. Touching a flag that is already raised never
            // stores it again.
            f.player.lastRespawn = this;
        }
        // The rise takes 73/200 = 0.365 seconds and is clamped to exactly 73.
        if (flagRaised && flagY < 73) {
            flagY += d * 200;
            if (flagY > 73) flagY = 73;
        }
    }

    @Override
    public void draw() {
        m.drawTexture(f.flagPoleR, bounds.x, bounds.y + a.h(f.flagPoleR) / 2);
        // The flag is drawn 95 units above the base plus its rise, ending 168 units above the
        // base.
        b.draw(f.flagR, bounds.x + 1.6f, bounds.y + 95 + flagY);
    }

    @Override
    public void drawDebug() {

    }
}
