/*
 * Runs the gym: a Box2D world holds a ball inside four static walls, a tap on the ball kicks it,
 * and a contact listener plays a bounce sound whose volume follows the collision impulse. Taps
 * inside the treadmill polygon add to a run speed that decays over time and raises fitness while
 * the pet runs; when it reaches zero a 1.5 s timer returns the pet to idle. A guide hand is shown
 * until fitness passes 0.95. drawInFront switches to a camera in world units to draw the ball,
 * then restores the 480x800 pixel projection for the hand and any random event.
 */
package com.fenlavex.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;

public class Gym extends BaseClass {

	static final int[] POSSIBLE_EVENTS = {0, 2};

	OrthographicCamera cam;
	World world;

	SpineObject hand;

	private Body ball;
	/**
	 * Pixels per Box2D unit; the 480x800 screen spans 16 by about 26.7 units.
	 */
	static float worldScl = 30;

	/**
	 * Treadmill speed in 0..1.5, raised by tap and lowered by updateRunning.
	 */
	float runSpeed;
	boolean treadmillActive;
	float setIdleT;

	/**
	 * Vertices in screen pixels, compared directly with tap coordinates.
	 */
	Polygon treadmillBounds = new Polygon(new float[]{84, 170, 399, 170, 415, 259, 337, 428, 148, 427, 60, 257});
	Circle ballBounds = new Circle();

	public Gym(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480 / worldScl, 800 / worldScl);
		cam.position.set(240 / worldScl, 400 / worldScl, 0);

		// Gravity points down at 9.8, and resting bodies may sleep.
		world = new World(new Vector2(0, -9.8f), true);
		world.setContactListener(contactListener);

		BodyDef bodyDef = new BodyDef();
		//Create room colliders
		{
			//Left
			bodyDef.position.set(-0.1f, 400 / worldScl);
			bodyDef.type = BodyDef.BodyType.StaticBody;
			PolygonShape groundBox1 = new PolygonShape();
			// Half-height 600 / 30 = 20 units, so the wall reaches far past both screen edges.
			groundBox1.setAsBox(0.1f, 600 / worldScl);
			FixtureDef fixture1 = new FixtureDef();
			fixture1.shape = groundBox1;
			// Box2D copies the shape into each fixture, so the same definition serves the right
			// wall, is then reshaped for the floor and ceiling, and is disposed only after the
			// last body.
			world.createBody(bodyDef).createFixture(fixture1);
			//Right
			bodyDef.position.set(480.1f / worldScl, 400 / worldScl);
			world.createBody(bodyDef).createFixture(fixture1);
			//Bottom
			bodyDef.position.set(240 / worldScl, 126 / worldScl);
			groundBox1.setAsBox(240, 0.1f);
			fixture1.shape = groundBox1;
			world.createBody(bodyDef).createFixture(fixture1);
			//Top
			bodyDef.position.set(240 / worldScl, 800 / worldScl);
			world.createBody(bodyDef).createFixture(fixture1);
			groundBox1.dispose();
		}
		//Create ball
		{
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			bodyDef.position.set(240 / worldScl, 400 / worldScl);
			CircleShape shape = new CircleShape();
			// 36 pixels is 1.2 units.
			shape.setRadius(36 / worldScl);
			FixtureDef fixture = new FixtureDef();
			fixture.shape = shape;
			fixture.restitution = 0.4f;
			fixture.friction = 0.7f;
			fixture.density = 1f;
			ball = world.createBody(bodyDef);
			// The contact listener matches this user data.
			ball.setUserData("ball");
			ball.createFixture(fixture);
		}

		if (game.treadmillGuide) createTreadmillGuide();
	}

	public void createTreadmillGuide() {
		hand = new SpineObject(g, a.tutorialD, "push");
		hand.setSize(0.7f);
	}

	public void update(float delta) {
		this.delta = delta;

		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;

		updateBasketBall();
		updateTreadmillGuide();
		updateRunning();
		// A fixed 1/30 s step each update, whatever delta is, with 4 velocity and 6 position
		// iterations.
		world.step(1 / 30f, 4, 6);

		updateRandomEvents();
	}

	private void updateBasketBall() {
		// The ball position is converted to pixels, with a touch radius of 45, wider than the 36
		// pixel ball.
		ballBounds.set(ball.getPosition().x * worldScl, ball.getPosition().y * worldScl, 45);
		if (justTouched && ballBounds.contains(x, y)) {
			g.playSound(a.throwS[MathUtils.random(a.throwS.length - 1)]);
			// Kick of -50..50 sideways and 60..150 upward at the centre, waking the body.
			ball.applyLinearImpulse(MathUtils.random(-50, 50), MathUtils.random(60, 150), ball.getPosition().x, ball.getPosition().y, true);
		}
	}

	private void updateTreadmillGuide() {
		//Treadmill guide
		if (hand == null) return;
		hand.update(delta * 3);
		// The flag is cleared as well so a later Gym does not recreate the guide.
		if (g.stats.stat[Stats.FITNESS] > 0.95f) {
			g.treadmillGuide = false;
			hand = null;
		}
	}

	private void updateRandomEvents() {
		if (g.mainRoom.randomEventT <= 0) {
			g.mainRoom.randomEventT = MathUtils.random(60, 180);
			g.mainRoom.roomWithEvent = MainRoom.GYM;

			int index = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length - 1)];

			g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
			g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[index], false);
		}
	}

	private void updateRunning() {
		if (runSpeed > 0) {
			g.pet.setAnimation("treadmill", true);
			// Gain per frame grows with speed: at the cap of 1.5 it is 0.006.
			g.stats.modifyStat(Stats.FITNESS, runSpeed * 0.004f);
			// Falls 0.2 per second, so from the cap it stops after about 7.5 s.
			runSpeed -= delta * 0.2f;

			if (runSpeed <= 0) {
				runSpeed = 0;
				setIdleT = 1.5f;
			}
		}

		if (setIdleT > 0) {
			setIdleT -= delta;
			if (setIdleT <= 0) {
				treadmillActive = false;
				g.pet.setIdle();
			}
		}
	}

	private void handleAccelerometer() {
		float accel = Gdx.input.getAccelerometerX();
		// Tilt is negated and scaled then clamped: a reading of 1.5 gives a force of -18, and 3
		// gives -36, clamped to -25.
		accel *= -12f;
		accel = MathUtils.clamp(accel, -25, 25);
		ball.applyForceToCenter(accel, 0, true);
	}

	void tap(float x, float y) {
		if (treadmillBounds.contains(x, y)) {
			treadmillActive = true;
			setIdleT = 0;
			// The first tap gives 0.17, later ones 0.1 each, capped at 1.5; a tap also cancels a
			// pending return to idle.
			runSpeed += runSpeed == 0 ? 0.17f : 0.1f;
			if (runSpeed > 1.5f) runSpeed = 1.5f;
		}
	}

	public void draw(float x, TextureRegion[] TR) {
		b.disableBlending();
		{
			b.draw(TR[MainRoom.FLOOR], x, 0);
			b.draw(TR[MainRoom.WALL], x, 800 - 480);
		}
		b.enableBlending();

		TextureRegion mirrorR = TR[MainRoom.MIRROR];
		m.drawTexture(mirrorR, x + 151, 800 - 277);
		b.draw(TR[MainRoom.WALL_BARS], x + 336, 800 - 491);
		b.draw(TR[MainRoom.TREADMILL], x + 240 - TR[MainRoom.TREADMILL].getRegionWidth() / 2f, 800 - 669);
	}

	public void drawInFront(float x, TextureRegion treadmillBallR) {
		// The batch is flushed and restarted with the world camera; the room offset becomes units,
		// 1 / worldScl sizes the pixel texture in units, and the body angle is converted from
		// radians.
		b.end();
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();

		m.drawTexture(treadmillBallR, ball.getPosition().x + x / worldScl, ball.getPosition().y, 1 / worldScl, ball.getAngle() * MathUtils.radiansToDegrees);

		b.end();
		// Restores the pixel projection for everything drawn after the ball.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();

		//Guide hand.
		if (hand != null) {
			hand.setPosition(270 + x, 240);
			hand.draw();
		}

		if (g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent == MainRoom.GYM) {
			g.mainRoom.randomEvent.render(delta);
			g.mainRoom.randomEvent.setPosition(x + 240, 400);
		}
	}

	/**
	 * Stops the treadmill outright so the pet is not left running in another room.
	 */
	public void onLeaveRoom() {
		treadmillActive = false;
		setIdleT = 0;
		runSpeed = 0;
		g.pet.setIdle();
	}

	ContactListener contactListener = new ContactListener() {
		@Override
		public void beginContact(Contact contact) {}

		@Override
		public void endContact(Contact contact) {}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
			if (contact.getFixtureB().getBody().getUserData().equals("ball") ||
					contact.getFixtureA().getBody().getUserData().equals("ball")) {
				// The first normal impulse sets volume: above 10 a random bounce sound plays at
				// power / 30, so 15 gives 0.5 and 30 or more plays at full volume.
				float power = impulse.getNormalImpulses()[0];

				if (power > 10) g.playSound(a.basketS[MathUtils.random(a.basketS.length - 1)],
						MathUtils.clamp(power / 30f, 0, 1));
			}
		}
	};
}
