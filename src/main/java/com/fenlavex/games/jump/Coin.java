/*
 * Collectible coin with a collision circle of radius 25. It loops a 20-frame animation and draws
 * the current frame at the circle's x and y.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.math.Circle;

public class Coin {
    Circle bounds = new Circle();
    boolean golden;
    int coinF = 0;
    float coinTime;
    float delta;
    Jump game;

    Coin(Jump g, float x, float y, boolean gold) {
        game = g;
        golden = gold;
        bounds.set(x, y, 25);

    }

    public void update(float delta) {
        this.delta = delta;
        updateAnimation();
    }

    public void updateAnimation() {
        coinTime += delta;
        // Frames advance every 0.04 s, so one full loop takes 0.8 s.
        if (coinTime >= 0.04f) {
            coinTime = 0;
            coinF++;
            if (coinF > 19) {
                coinF = 0;
            }
        }
    }

    public void draw() {
        game.m.drawTexture(game.a.coinR[coinF], bounds.x, bounds.y);
    }

}
