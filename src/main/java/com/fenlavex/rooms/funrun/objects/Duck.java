/*
 * A duck projectile that moves sideways at 800 units per second and is removed after 1300 units.
 * With playerCollision set, hitting the local player incapacitates them for 2, plays a sound,
 * shows a crash cloud and removes the duck. Otherwise, in multiplayer, touching any active dummy
 * removes it.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class Duck extends BaseObject {
    
    /**
     * A circle of radius 17 centred on the spawn point.
     */
    Circle bounds = new Circle();
    float travelDistance;
    boolean dirRight;
    boolean playerCollision;

    public Duck(FunRun fr, float x, float y, boolean playerCollision, boolean dirRight) {
        super(fr);
        this.dirRight = dirRight;
        this.playerCollision = playerCollision;
        bounds.set(x, y, 17);
    }

    @Override
    public void update(float d) {
        float xInc = d * 800;
        bounds.x += xInc * (dirRight ? 1 : -1);
        // The step is added without its sign, so the range limit works in both directions.
        travelDistance += xInc;
        // At 800 units per second, 1300 units take 1.625 seconds.
        if (travelDistance > 1300) {
            active = false;
        }

        // While f.player.damagedT is above zero, the duck passes through the player and keeps
        // flying.
        if (playerCollision && f.player.damagedT <= 0 && Intersector.overlaps(bounds, f.player.bounds)) {
            f.player.incapacitate(2);
            f.g.playSound(f.itemHitS);
            // The crash cloud appears at the duck's centre.
            f.player.showCrashCloud(bounds.x, bounds.y);
            active = false;
        }
        
        // Ducks not aimed at the local player are used up by remote dummies. The loop doesn't stop
        // early, and another overlap only clears active again.
        if (f.multiplayer && !playerCollision) {
            for (int i = 0; i < f.dummies.size; i++) {
                Dummy dummy = f.dummies.get(i);
                if (dummy.active) {
                    if (Intersector.overlaps(bounds, dummy.bounds)) {
                        active = false;
                    }
                }
            }
        }
        
    }

    @Override
    public void draw() {
        // The texture is placed at the circle's centre coordinates.
        m.drawTexture(f.powerupR[FunRun.DUCK], bounds.x, bounds.y);
    }

    @Override
    public void drawDebug() {

    }
}
