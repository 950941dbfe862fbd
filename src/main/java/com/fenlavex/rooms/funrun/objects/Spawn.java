package com.fenlavex.rooms.funrun.objects;

import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;

/**
 * The start of the map; FunRun has already put the player there, so it only marks the point and
 * draws nothing.
 */
public class Spawn extends BaseObject {

    public Spawn(FunRun fr, float x, float y) {
        super(fr);
    }

    @Override
    public void update(float d) {
    }

    @Override
    public void draw() {
    }

    @Override
    public void drawDebug() {
    }
}
