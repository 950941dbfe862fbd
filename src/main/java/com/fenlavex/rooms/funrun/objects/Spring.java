/*
 * A launch pad. When the player overlaps it while falling and it isn't cooling down, it starts its
 * timer and plays a sound. It then makes the player airborne with upward speed force and sends a
 * reliable multiplayer message with the player's index, the force and the position. The timer runs
 * from 0 to 1 and then resets. This blocks another launch and drives the squash animation.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.multiplayer.Multi;

public class Spring extends BaseObject {

    public Rectangle bounds = new Rectangle();
    float timer;
    int force;
    boolean timerActive;

    public Spring(FunRun fr, float x, float y, int forceLevel) {
        super(fr);
        // The width is taken from springTopR, while the x offset uses half of springR's a.w. The
        // height is 40% of springR's a.h.
        bounds.set(x - a.w(fr.springR) / 2, y, a.w(fr.springTopR), a.h(fr.springR) * 0.4f);
        drawOrder = 0;
        // Launch speed grows with forceLevel: 0 gives 700, 2 gives 960.
        force = 700 + forceLevel * 130;
    }

    @Override
    public void update(float d) {
        if (timerActive) {
            // At 1.2 per second, the timer passes 1 after about 0.83 seconds. It then resets to 0
            // and the cooldown ends.
            timer += d * 1.2f;
            if (timer > 1) {
                timer = 0;
                timerActive = false;
            }
        }

        if (bounds.overlaps(f.player.bounds) && !timerActive) {
            // Only a falling player (velY below zero) triggers a launch, so a player still rising
            // from it isn't launched again.
            if (f.player.velY < 0) {
                activate();
                f.g.playSound(f.springS);
                f.player.onGround = false;
                f.player.velY = force;
                // 89: spring activation message for the other players
                f.sendReliableMessage(Multi.FUNRUN_SPRING, f.player.index, force, (int)f.player.bounds.x, (int)f.player.bounds.y);
            }
        }
    }

    /**
     * Starts the cooldown and the animation. update calls it on each launch.
     */
    public void activate() {
        timerActive = true;
    }

    @Override
    public void draw() {
        // The coil's height scales from 0.4 to 1.0 of full as the ease goes from 0 to 1. The idle
        // spring (timer 0) therefore draws at 40%, and a launch stretches it with overshoot.
        b.draw(f.springR, bounds.x, bounds.y, a.w(f.springR), a.h(f.springR) * (computeSpring(timer) * 0.6f + 0.4f));
        // The top plate sits 10 units above the coil's eased top.
        b.draw(f.springTopR, bounds.x - 10, bounds.y + 10 + a.h(f.springR) * 0.6f * computeSpring(timer));
    }

    // elastic ease-out with period 0.3
    final float computeSpring(float y) {
        // Early returns give exact endpoints, so the idle spring draws fully compressed.
        if (y == 0)
            return 0;
        if (y == 1)
            return 1;
        float s = 0.047746483f * (float)Math.asin(1);
        // The overshoot shrinks by 2^(-10y). At y=0.5 it is scaled by 1/32, so the wobble has
        // mostly faded halfway through.
        return (float)Math.pow(2, -10 * y) * 1 * (float)Math.sin((y - s) * 6.2831855f / 0.3f) + 1;
    }

    @Override
    public void drawDebug() {

    }
}
