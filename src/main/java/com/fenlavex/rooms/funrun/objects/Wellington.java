/*
 * A spinning projectile that moves sideways at 800 units per second and is removed after 1300
 * units. With playerCollision set, hitting the local player incapacitates them for 2, plays a
 * sound, shows a crash cloud and removes it. Otherwise, in multiplayer, touching any active dummy
 * removes it.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class Wellington extends BaseObject {
    
    /**
     * A circle of radius 17 centred on the spawn point.
     */
    Circle bounds = new Circle();
    float travelDistance;
    float rotation;
    boolean dirRight;
    boolean playerCollision;

    public Wellington(FunRun fr, float x, float y, boolean playerCollision, boolean dirRight) {
        super(fr);
        this.dirRight = dirRight;
        this.playerCollision = playerCollision;
        bounds.set(x, y, 17);
    }

    @Override
    public void update(float d) {
        float xInc = d * 800;
        bounds.x += xInc * (dirRight ? 1 : -1);
        // The step is added without its sign, so the 1300-unit limit (1.625 seconds) applies in
        // both directions.
        travelDistance += xInc;
        // The spin grows with distance travelled, 800 per second, and is passed as the last
        // drawTexture argument.
        rotation += xInc;
        if (travelDistance > 1300) {
            active = false;
        }

        // While f.player.damagedT is above zero, the projectile passes through the player.
        if (playerCollision && f.player.damagedT <= 0 && Intersector.overlaps(bounds, f.player.bounds)) {
            f.player.incapacitate(2);
            f.g.playSound(f.itemHitS);
            f.player.showCrashCloud(bounds.x, bounds.y);
            active = false;
        }
        
        // Projectiles not aimed at the local player are used up by active remote dummies.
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
        m.drawTexture(f.powerupR[FunRun.WELLINGTON], bounds.x, bounds.y, 1, rotation);
    }

    @Override
    public void drawDebug() {

    }
}
