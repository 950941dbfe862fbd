/*
 * This cooking countdown serves one appliance, indexed 0 to 3. startTimer binds a customer, queues
 * the appliance animation and starts a looping sound. update advances the timer to TOTAL_TIME,
 * then stops that sound, plays the ready sound and sets completed. After completion, update makes
 * the timer icon pulse in scale. getCustomer releases the appliance and hands the customer back.
 * draw renders an outline and a progress arc at a fixed spot per appliance.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.utils.Assets;

import java.util.Random;

public class Timer {
    public boolean active, completed;
    private float timer;
    /**
     * The cooking duration in seconds, and the value the timer is clamped to on completion.
     */
    protected static final float TOTAL_TIME = 4.1f;
    public int appliance, progress, dish;
    private float delta, scale, targetShake, shakeCD;
    /**
     * Scale change per second while pulsing, so moving from 0.9 to 1.1 takes one second.
     */
    private float SCALE_SPEED = .2f;
    private boolean scaleUp;
    private float expAlpha, expY;
    Random gen = new Random();

    Customer customer;
    Restaurant rest;
    Assets assets;
    SpriteBatch batch;
    ShapeRenderer shapeRenderer;
    /**
     * The sound-instance id returned by loop, which update uses to stop exactly this loop.
     */
    long soundLoop;

    public Timer (Restaurant rest, int appliance) {
        this.appliance = appliance;
        this.rest = rest;
        assets = rest.a;
        batch = rest.b;
        shapeRenderer = rest.shapeRenderer;
    }

    public void startTimer(Customer customer) {
        this.customer = customer;
        active = true;
        // timer reset to 0 restarts the countdown. scaleUp keeps its previous value.
        timer = 0; scale = 1; expAlpha = 0;
        switch (appliance) {
            case 0:
                // Action then Idle are queued on track 0, so the appliance plays its action once
                // and settles back to idle. Appliance 2 has no animation; its shake comes from
                // updateApplianceSpecials.
                rest.potState.addAnimation(0, "Action", false, 0);
                rest.potState.addAnimation(0, "Idle", false, 0);

                if (rest.g.soundOn) soundLoop = rest.boilS.loop(.6f);
                break;
            case 1:
                rest.fryingState.addAnimation(0, "Action", false, 0);
                rest.fryingState.addAnimation(0, "Idle", false, 0);

                if (rest.g.soundOn) soundLoop = rest.fryS.loop();
                break;
            case 2:
                if (rest.g.soundOn) soundLoop = rest.blenderS.loop();
                break;
            case 3:
                rest.cuttingState.addAnimation(0, "Action", false, 0);
                rest.cuttingState.addAnimation(0, "Idle", false, 0);
                customer.dishPrepared = customer.step;

                if (rest.g.soundOn) soundLoop = rest.cut_foodS.loop();
                break;
        }
    }
    public Customer getCustomer() {
        active = false;
        completed = false;

        // The cutting board has its own flags. Every other appliance frees the player slot named
        // by customer.applianceUsed.
        if (appliance != 3) {
            rest.player.applianceUsed[customer.applianceUsed] = false;
            customer.usingAppliance = false;
        } else {
            rest.player.applianceUsed[3] = false;
            customer.cuttingUsed = false;
        }

        return customer;
    }
    public void update (float delta) {
        this.delta = delta;

        // Fades expAlpha at 2 per second while moving expY up 60 units per second.
        if (expAlpha > 0) {
            expAlpha -= delta * 2;
            expY += delta * 60;
        }

        if (timer < TOTAL_TIME) {
            updateApplianceSpecials();
            timer += delta;
            if (timer >= TOTAL_TIME) {
                // Clamping to exactly TOTAL_TIME is what lets the equality branch below, and the
                // full circle in drawTimer, hold on later frames.
                timer = TOTAL_TIME;
                completed = true;
                switch (appliance) {
                    case 0: rest.boilS.stop(soundLoop); break;
                    case 1: rest.fryS.stop(soundLoop); break;
                    case 2: rest.blenderS.stop(soundLoop); break;
                    case 3: rest.cut_foodS.stop(soundLoop); break;
                }
                rest.g.playSound(rest.food_readyS, .8f);
            }
        } else if (timer == TOTAL_TIME) {
            // The blender is reset to rest on every frame after completion.
            rest.blenderShake = 0;

            // The scale ping-pongs between 0.9 and 1.1 at SCALE_SPEED.
            if (scaleUp) {
                scale += delta * SCALE_SPEED;
                if (scale > 1.1f) {
                    scale = 1.1f;
                    scaleUp = false;
                }
            } else {
                scale -= delta * SCALE_SPEED;
                if (scale < .9f) {
                    scale = .9f;
                    scaleUp = true;
                }
            }
        }
    }

    void updateApplianceSpecials () {
        if (appliance == 2) {
            shakeCD -= delta;
            if (shakeCD < 0) {
                // Every 0.01–0.06 s a new shake target is picked in [−4, 4).
                shakeCD = gen.nextFloat() * .05f + .01f;
                targetShake = (gen.nextFloat() - .5f) * 2 * 4;
            } if (rest.blenderShake < targetShake) {
                // The shake moves toward the target at 160 units per second without overshooting;
                // with delta 0.016 that is 2.56 per frame.
                rest.blenderShake += delta * 160;
                if (rest.blenderShake > targetShake) rest.blenderShake = targetShake;
            } else {
                rest.blenderShake -= delta * 160;
                if (rest.blenderShake < targetShake) rest.blenderShake = targetShake;
            }
        }
    }

    public void draw() {
        if (!active) return;

        if (appliance == 0) {
            drawTimer(636, 382);
        } else if (appliance == 1) {
            drawTimer(524, 373);
        } else if (appliance == 2) {
            drawTimer(546, 55);
        } else if (appliance == 3) {
            drawTimer(751, 196);
        }
    }

    /**
     * The caller must have the batch begun. It is ended for the ShapeRenderer pass and begun again
     * before returning.
     */
    public void drawTimer (float x, float y) {
        batch.setColor(1, 1, 1, .6f);
        // The outline is drawn at 60% alpha and scaled about its centre.
        batch.draw(rest.timerOutlineR, x - assets.w(rest.timerOutlineR) / 2, y - assets.h(rest.timerOutlineR) / 2,
                assets.w(rest.timerOutlineR) / 2, assets.h(rest.timerOutlineR) / 2,
                assets.w(rest.timerOutlineR), assets.h(rest.timerOutlineR), scale, scale, 0);
        batch.setColor(1, 1, 1, 1);

        //Progress Shape
        batch.end();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor (5f / 255f, 255f / 255f, 83f / 255f, 1);
        if (timer == TOTAL_TIME) shapeRenderer.circle(x, y, 20 * scale, 40);
        else shapeRenderer.arc(x, y, 20 * scale, 90, timer / TOTAL_TIME * -360, 40);
        shapeRenderer.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
        batch.begin();
    }
}
