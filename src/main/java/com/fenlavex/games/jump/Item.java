/*
 * Pickup placed on a platform: a bouncy pad, a spring, a rocket or a jukebox, chosen at
 * construction. activate applies its effect to the game once. update drives the squash timer and
 * the rocket's flight, and draw scales or rotates the sprite from that state.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Item {
	protected static final int NORMAL = 99;
	protected static final int BOUNCY = 0;
	protected static final int SPRING = 1;
	protected static final int ROCKET = 2;
	protected static final int JUKEBOX = 3;
	
	private int type;
	private float timer, rocketTimer, rocketAcc, rocketRot;
	private int bouncyId;
	private float delta;
	boolean timerActive, rocketActive;

	Rectangle bounds = new Rectangle();
	ParticleEffect flame;
	boolean active;
	Random gen = new Random();
	Jump game;
	SpriteBatch batch;
	
	Item(Jump g, float x, float y, int allowedType) {
		game = g;
		batch = game.b;
		active = true;
		
		bouncyId = gen.nextInt(3);

		// Outside rocket slots the type is bouncy or spring. It has a 10% chance of becoming a
		// jukebox while game.jukeboxCD is below zero, and taking a jukebox resets that cooldown to
		// 30.
		if(allowedType == ROCKET) {
			type = ROCKET;
		} else {
			type = gen.nextInt(2);
			if(gen.nextFloat() < 0.1f && game.jukeboxCD < 0) {
				type = JUKEBOX;
				game.jukeboxCD = 30;
			}
		}

		switch(type) {
		case BOUNCY:
			bounds.set(x + 15, y + 20, 42, 20);
			break;
		case SPRING:
			bounds.set(x + 16, y + 20, 46, 20);
			break;
		case ROCKET:
			flame = new ParticleEffect();
			flame.load(Gdx.files.internal("games/jump/data/rocketFlame"), Gdx.files.internal("games/jump/data"));
			bounds.set(x + 21, y + 45, 40, 80);
			break;
		case JUKEBOX:
			bounds.set(x + 22, y + 20, 36, 40);
			break;
		}
	}
	
	void activate() {
		// Pads and springs fire only while game.vSpeed is not positive; rockets and jukeboxes fire
		// on any contact.
		if(type != ROCKET && game.vSpeed > 0 && type != JUKEBOX)
			return;
		active = false;
		switch(type) {
		case BOUNCY:
			timerActive = true;
			game.jump(1500);
			game.jelly_jumpS.play();
			break;
		case SPRING:
			timerActive = true;
			game.spring_jumpS.play();
			game.jump(1500);
			break;
		case ROCKET:
			game.rocketS.play(0.7f);
			rocketActive = true;
			rocketTimer = 4;
			game.activateRocket(this);
			break;
		case JUKEBOX:
			game.newSong();
			break;
		}
	}
	
	public void update(float d) {
		delta = d;
		if(timerActive) {
			timer += d;
			// Clamping at 1 lets computeSpring return its exact resting value.
			if(timer > 1)
				timer = 1;
		}
		switch(type) {
		case ROCKET:
			if(rocketActive) {
				rocketTimer -= d;
				// If it is still the game's rocket when the 4 s run out, it calls deactivateRocket
				// and plays the finish sound. After that, rocketAcc falls by 1250 per second to
				// about -600. Before the timer expires, rocketAcc rises by 2500 per second and
				// reaches 1100 in about 0.44 s.
				if(rocketTimer <= 0) {
					if(game.rocket == this) {
						game.deactivateRocket();
						game.rocket_finishS.play();
					}
					if(rocketAcc > -600)
						rocketAcc -= 1250 * d;
				} else {
					if(rocketAcc < 1100)
						rocketAcc += 2500 * d;
				}
				
				// Once it is no longer the game's rocket, it drifts right at 100 per second while
				// spinning.
				if(game.rocket != this) {
					bounds.x += 100 * d;
					rocketRot -= 60 * d;
				}
				
				bounds.y += rocketAcc * d * 0.8f;
			}
			break;
		}
	}
	
	public void draw() {
		switch(type) {
		case NORMAL:
			break;
		case BOUNCY:
			// Pad height runs from 60% at timer 0 to 100% at rest, and overshoots in between.
			batch.draw(game.bouncyR[bouncyId], bounds.x, bounds.y - 3, game.a.w(game.bouncyR[bouncyId]),
					game.a.h(game.bouncyR[bouncyId]) * (computeSpring(timer) * 0.4f + 0.6f));
			break;
		case SPRING:
			batch.draw(game.springR, bounds.x, bounds.y, game.a.w(game.springR),
					game.a.h(game.springR) * (computeSpring(timer) * 0.6f + 0.4f));
			batch.draw(game.springTopR, bounds.x - 4, bounds.y + 10 + game.a.h(game.springR) * 0.6f * computeSpring(timer));
			break;
		case ROCKET:
			if(game.rocket == this) {
				flame.setPosition(bounds.x + 28, bounds.y + 10);
				flame.draw(batch, delta);
			}
			batch.draw(game.rocketR, bounds.x - 20, bounds.y - 28, game.a.w(game.rocketR), game.a.h(game.rocketR),
					game.a.w(game.rocketR), game.a.h(game.rocketR), 1, 1, rocketRot);
			break;
		case JUKEBOX:
			batch.draw(game.jukeboxR, bounds.x, bounds.y);
			break;
		}
	}
	
	// elastic ease-out curve used for the squash animation
	final float computeSpring(float time) {
        if (time == 0)
            return 0;
        if (time == 1)
            return 1;
        // For example, at time 0.1: 2^-1 = 0.5, times sin(20.94 * 0.025) = 0.5, plus 1 gives 1.25.
        // That is an overshoot before the curve settles at 1.
        float p = 0.3f;
        float s = p / 4;
        return (float) Math.pow(2, -10 * time) * (float) Math.sin(2 * (float) Math.PI / p * (time - s)) + 1;
    }
}
