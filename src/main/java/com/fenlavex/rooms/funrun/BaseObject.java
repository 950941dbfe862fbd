/*
 * Abstract base for run-level objects: the constructor copies the owning FunRun's sprite batch,
 * debug shape renderer, main and asset references into fields and marks the object active.
 * Subclasses supply draw, update and drawDebug.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.hamster.Main;
import com.fenlavex.utils.Assets;

public abstract class BaseObject {
    public int drawOrder;
    protected FunRun f;
    protected SpriteBatch b;
    protected ShapeRenderer debug;
    protected Main m;
    protected Assets a;

    public boolean active;

    public BaseObject(FunRun funRun) {
        this.f = funRun;
        this.b = funRun.b;
        this.debug = funRun.debug;
        this.m = funRun.m;
        this.a = funRun.a;
        this.active = true;
    }

    public abstract void draw();
    public abstract void update(float delta);
    public abstract void drawDebug();
}
