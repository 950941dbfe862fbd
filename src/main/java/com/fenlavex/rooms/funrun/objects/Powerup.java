/*
 * A powerup box that can be picked up again. The player takes it when it is fully opaque and they
 * hold no powerup (currentPowerup -1). On pickup it calls collectedPowerup and drops to alpha 0.1.
 * It then regains 0.1 alpha per second, so it is usable again after 9 seconds.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

public class Powerup extends BaseObject {
    
    Rectangle bounds = new Rectangle();
    float alpha = 1;

    public Powerup(FunRun fr, float x, float y) {
        super(fr);
        // The box is centred on x and raised 15 units.
        bounds.set(x - a.w(fr.powerupPickupR) / 2, y + 15, a.w(fr.powerupPickupR), a.h(fr.powerupPickupR));
    }

    @Override
    public void update(float d) {
        // Comparing alpha == 1 exactly works because the refill clamps alpha to exactly 1.
        if (bounds.overlaps(f.player.bounds) && alpha == 1 && f.player.currentPowerup == -1) {
            alpha = 0.1f;
            f.player.collectedPowerup();
        }
        
        if (alpha < 1) {
            alpha += d * 0.1f;
            if (alpha > 1) {
                alpha = 1;
            }
        }
    }

    @Override
    public void draw() {
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(f.powerupPickupR, bounds.x + a.w(f.powerupPickupR) / 2, bounds.y + a.h(f.powerupPickupR) / 2, 0.9f);
        b.setColor(Color.WHITE);
    }

    @Override
    public void drawDebug() {

    }
}
