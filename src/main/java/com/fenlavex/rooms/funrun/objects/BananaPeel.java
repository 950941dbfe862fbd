/*
 * A banana peel that falls until it lands on a blocked tile and then stays put. With
 * playerCollision set, it trips the local player once, but only while they stand on the ground and
 * f.player.damagedT is not above zero. Without it, in multiplayer, the peel is used up when any
 * active dummy touches it. Being used up only sets active to false.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class BananaPeel extends BaseObject {
    
    Rectangle bounds = new Rectangle();
    boolean onGround;
    float velY;
    boolean playerCollision;

    public BananaPeel(FunRun fr, float x, float y, boolean playerCollision) {
        super(fr);
        this.playerCollision = playerCollision;
        // The box is centred horizontally on x: the left edge is x minus half the width. Its
        // bottom sits at y.
        bounds.set(x - a.w(fr.powerupR[FunRun.BANANA]) / 2, y, a.w(fr.powerupR[FunRun.BANANA]), a.h(fr.powerupR[FunRun.BANANA]));
        drawOrder = 1;
    }

    @Override
    public void update(float d) {
        if (!onGround) {
            // Gravity lowers velY by 1500 per second (d*60*25). The cap is checked before the
            // subtraction, so speed can pass -500 by one step: at 60 fps, -480 becomes -505.
            if (velY > -500) velY -= d * 60 * 25;
            bounds.y += velY * d;
            // Ground is tested at the bottom centre and at both bottom corners, so a peel hanging
            // over a tile edge still lands.
            if (f.th.tileContainsProperty(bounds.x + bounds.width / 2, bounds.y, "blocked") || f.th.tileContainsProperty(bounds.x, bounds.y, "blocked") || f.th.tileContainsProperty(bounds.x + bounds.width, bounds.y, "blocked")) {
                // The bottom snaps to the top of the tile row that holds bounds.y. With 32-unit
                // tiles and row 3, the peel rests at 3*32+32 = 128.
                bounds.y = f.th.getTileYFromPosY(bounds.y) * f.groundLayer.getTileHeight() + f.groundLayer.getTileHeight();
                onGround = true;
            }
        }


        // A jumping player passes over the peel, and one hit uses it up.
        if (playerCollision && bounds.overlaps(f.player.bounds) && f.player.onGround && f.player.damagedT <= 0) {
            f.player.incapacitate(1.5f);
            f.g.playSound(f.hitS);
            active = false;
        }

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
        // The sprite is drawn 8 units below the box bottom.
        b.draw(f.powerupR[FunRun.BANANA], bounds.x, bounds.y - 8);
    }

    @Override
    public void drawDebug() {

    }
}
