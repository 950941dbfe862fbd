/*
 * A spike trap that calls player.damaged on every update where its box overlaps the player. It has
 * no latch, so it repeats on every frame of contact.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Trap extends BaseObject {
    
    Rectangle bounds = new Rectangle();

    public Trap(FunRun fr, float x, float y) {
        super(fr);
        // The box is centred on x. Its height is 0.7 of the a.h value, so only the lower part
        // hurts.
        bounds.set(x - a.w(fr.spikesR) / 2, y, a.w(fr.spikesR), a.h(fr.spikesR) * 0.7f);
        drawOrder = 1;
    }

    @Override
    public void update(float d) {
        if (bounds.overlaps(f.player.bounds)) {
            f.player.damaged();
        }
    }

    @Override
    public void draw() {
        m.drawTexture(f.spikesR, bounds.x + bounds.width / 2, bounds.y + a.h(f.spikesR) / 2 - 5);
    }

    @Override
    public void drawDebug() {

    }
}
