/*
 * Builds and animates one enemy, choosing from the type a Spine skeleton, its looping animation
 * and a collision circle, all placed relative to the given start point. The game calls update and
 * then draw each frame. update only moves the gingerman's circle. draw syncs skeleton and circle,
 * advances the animation and renders through the game's skeleton renderer. Cannon and catapult
 * animations raise a "fire" event that adds a Particle to the game's particle list. Skeleton data,
 * the batch and the particle list all come from the shared Jump instance.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

public class Monster {
	
	Circle bounds = new Circle();

	Random gen = new Random();
	
	Jump g;
	
	private float delta, timer;
	
	private int type;
	
	SpriteBatch b;
	Skeleton skel;
	AnimationState anim;
	
	//Ember effects
	ParticleEffect flame;
	ParticleEffect flame2;
	
	boolean rocketActive;
	boolean timerActive;
	

	
	//Types
	protected static final int BALL = 0;
	protected static final int GINGERMAN = 1;
	protected static final int SNOWMAN = 2;
	protected static final int TREE = 3;
	protected static final int CANNON = 4;
	protected static final int CATAPULT = 5;
	
	/**
	 * type must be one of the constants above; any other value leaves skel and anim null, and draw
	 * then calls methods on them.
	 */
	Monster(Jump g, float startX, float startY, int type) {
		this.g = g;
		
		this.type = type;
		b = g.b;
		switch (type) {
		case BALL:
			// The skeleton root sits 40 right of startX, and the circle centre sits above the root
			// by a per-type body offset; e.g. startY 100 gives root y 120, circle centre y 156 and
			// radius 35.
			bounds.set(startX + 40, startY + 20 + 36, 35);
			skel = new Skeleton(g.ballData);
			if (gen.nextBoolean())
				skel.setSkin("Blue");
			else
				skel.setSkin("Red");
			// Resetting slots after the random skin change makes the chosen skin's attachments
			// show.
			skel.setSlotsToSetupPose();
			skel.setX(startX + 40);
			skel.setY(startY + 20);
			anim = new AnimationState(g.ballAnimData);
			anim.setAnimation(0, "animation", true);
			break;
		case GINGERMAN:
			bounds.set(startX + 40, startY + 20 + 35, 30);
			skel = new Skeleton(g.gingermanData);
			skel.setX(startX + 40);
			skel.setY(startY + 20);
			anim = new AnimationState(g.gingerAnimData);
			anim.setAnimation(0, "animation", true);
			
			// Both effects load the same file; draw places them 8 units either side of the Body
			// bone.
			flame = new ParticleEffect();
	    	flame.load(Gdx.files.internal("games/jump/data/gingerFlame"), Gdx.files.internal("games/jump/data"));
			flame2 = new ParticleEffect();
			flame2.load(Gdx.files.internal("games/jump/data/gingerFlame"), Gdx.files.internal("games/jump/data"));
			break;
		case SNOWMAN:
			bounds.set(startX + 40, startY + 20 + 34, 26);
			skel = new Skeleton(g.snowmanData);
			skel.setX(startX + 40);
			skel.setY(startY + 20);
			anim = new AnimationState(g.snowmanAnimData);
			anim.setAnimation(0, "animation", true);
			break;
		case TREE:
			bounds.set(startX + 40, startY + 15 + 56, 36);
			skel = new Skeleton(g.treeData);
			skel.setX(startX + 40);
			skel.setY(startY + 15);
			anim = new AnimationState(g.treeAnimData);
			anim.setAnimation(0, "animation", true);
			break;
		case CANNON:
			bounds.set(startX + 40, startY + 18 + 24, 24);
			skel = new Skeleton(g.cannonData);
			skel.setX(startX + 40);
			skel.setY(startY + 18);
			anim = new AnimationState(g.cannonAnimData);
			anim.setAnimation(0, "animation", true);
			// shootParticle runs each time the looping animation reaches its "fire" event, so the
			// fire rate follows the animation speed.
			anim.addListener(new AnimationState.AnimationStateAdapter() {
				public void event(AnimationState.TrackEntry entry, Event event) {
					if (event.getData().getName().equals("fire")) {
						shootParticle();
					}
				}
			});
			break;
		case CATAPULT:
			bounds.set(startX + 40, startY + 18 + 24, 24);
			skel = new Skeleton(g.catapultData);
			skel.setX(startX + 40);
			skel.setY(startY + 18);
			// The catapult skeleton is mirrored horizontally; its particle flies toward negative
			// x.
			skel.setFlipX(true);
			anim = new AnimationState(g.catapultAnimData);
			anim.setAnimation(0, "animation", true);
			anim.addListener(new AnimationState.AnimationStateAdapter() {
				public void event(AnimationState.TrackEntry entry, Event event) {
					if (event.getData().getName().equals("fire")) {
						shootParticle();
					}
				}
			});
			break;
		}
	}
	
	/**
	 * Spawn points are offsets from the skeleton root; e.g. a cannon root at (200, 118) spawns at
	 * (240, 133). Other types spawn nothing.
	 */
	void shootParticle() {
		if (type == CANNON) {
			g.particleArray.add(new Particle(g, skel.getX() + 40, skel.getY() + 15, Particle.CANNON));
		} else if (type == CATAPULT) {
			g.particleArray.add(new Particle(g, skel.getX() + 20, skel.getY() + 42, Particle.CATAPULT));
		}
	}
	
	public void update(float delta) {
		// Kept for draw, which passes it to the flame effects.
		this.delta = delta;
		if (type == GINGERMAN) {
			// Bone x is relative to the skeleton, so adding the root x gives the circle's
			// horizontal position. Vertically it works the other way: draw sets the skeleton's y
			// from bounds.y.
			bounds.setX(skel.findBone("Body").getX() + skel.getX());
		}
	}
	
	public void draw() {
		if (type == GINGERMAN) {
			skel.setY(bounds.y);
			flame.setPosition(skel.findBone("Body").getX() + skel.getX() + 8, skel.getY() + 10);
			flame.draw(b, delta);
			flame2.setPosition(skel.findBone("Body").getX() + skel.getX() - 8, skel.getY() + 10);
			flame2.draw(b, delta);
		} else if (type == SNOWMAN) {
			// The snowman's vertical position is driven by the circle, with the root 19 below its
			// centre.
			skel.setY(bounds.y - 19);
		} else if (type == BALL) {
			// For BALL it is the other way round: bounds follow the Eyes bone. These world
			// positions come from the previous frame's updateWorldTransform, so the circle lags
			// one frame. World positions already include the skeleton's position.
			bounds.x = skel.findBone("Eyes").getWorldX();
			bounds.y = skel.findBone("Eyes").getWorldY();
		}
		
		if (type == CANNON) {
			// The cannon animation runs at double speed, so its fire events come twice as often.
			anim.update(delta * 2);
		} else {
			anim.update(delta);
		}
		anim.apply(skel);
		// World transforms must be updated after apply and before drawing; BALL reads these bone
		// positions on the next frame.
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	
	
	
	public void drawDebug (ShapeRenderer renderer) {
		// Draws only the circle outline; the caller must have begun the ShapeRenderer.
		renderer.circle(bounds.x, bounds.y, bounds.radius);
	}
	
}
