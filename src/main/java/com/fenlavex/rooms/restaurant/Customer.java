/*
 * Runs one restaurant customer: a pet figure that walks from the door to its desk slot, waits,
 * eats, pays and walks back out, plus a Box2D hourglass of sand balls shown while it waits to
 * order. The constructor builds the pet and puts a kinematic hourglass body and dynamic balls into
 * the restaurant's shared world. start() resets the state and picks an order, and update(delta)
 * then advances the fades, hourglass spin, walking, eating and crumbs each frame, while draw() and
 * drawOverhead() render through the restaurant's batch. Outside calls to eatDish(),
 * chargeCustomer() and leave() move it between phases, and start() and setAlpha() keep the
 * restaurant's customersActive count.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Pet;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.shop.Prices;

import java.util.Random;

public class Customer {
	Random gen = new Random();
	Restaurant rest;
	Body hourGlass;
	/**
	 * Seconds the hourglass body stays still before it spins at -0.9 rad/s; the first spin starts
	 * after 4 seconds.
	 */
	float hourGlassHoldTimer = 4;

	static final int BALLS_TO_CREATE = 25;
	static final float BALL_DIAMETER = 4.5f;
	Body[] balls = new Body[BALLS_TO_CREATE];

	/**
	 * Angle in degrees and pause timer used by updateHourglass, separate from the physics body's
	 * angle.
	 */
	float hgRot, hgCD;
	int index;
	int dishToOrder;
	float timeWaited;
	boolean checkpointComplete;
	/**
	 * Walk points as {x, y}: slots 1 and 2 pass through the checkpoint on the way in and out, and
	 * every customer spawns at the door and fades out there.
	 */
	float[] checkpoint = { 0, 85 };
	float[] door = { 12, 175 };
	Vector2 pos = new Vector2();
	Vector2 target = new Vector2();
	Vector2 dir = new Vector2();
	int customerTexture;
	float eatDishT = 0;
	boolean eatingDish;
	int frame, step;
	float delta;
	float targetAlpha;
	boolean waitingForFood, drawSmiley, atOrderDesk, waitingToOrder;
	boolean leaving, readyToPay;
	/**
	 * smile indexes smileyR and is set by chargeCustomer: 2 happy, 1 neutral, 0 mad.
	 */
	int smile, dishPrepared, applianceUsed;
	boolean usingAppliance, cuttingUsed;
	Pet pet;
	float alpha;

	float overheadAlpha;

	float coinX, coinY, coinFloatY, coinAlpha;

	Array<Crumble> crumble = new Array<Crumble>();
	float plateOffset = 0;
	float crumbleCD;

	/**
	 * index is the desk slot; plateOffset shifts the plate and crumbs by -10 for slot 0, +10 for
	 * slot 2 and 0 for slot 1.
	 */
	Customer(Restaurant rest, int index) {
		this.rest = rest;
		this.index = index;
		switch (index) {
		case 0:
			plateOffset = -10;
			break;
		case 2:
			plateOffset = 10;
			break;
		}

		pet = new Pet(rest.g, false);
		pet.setAnimation("idle0", true);
		pet.setSize(.6f);

		randomizeAppearence();

		pos.set(door[0], door[1]);

		// Base corners match the desk targets in start() and move(): slot 1 (130,96), slot 2
		// (96,10), slot 0 (165,184); the hourglass sits 65 right and 110 above, e.g. slot 0 gives
		// (230,294).
		float x = 165, y = 10;
		if (this.index == 1) {
			x = 130;
			y = 96;
		} else if (this.index == 2) {
			x = 96;
		} else {
			y = 184;
		}

		x = x + 130 / 2;
		y = y + 110;

		// Create hourGlass
		BodyDef def = new BodyDef();
		// Kinematic, so gravity and the balls never push it; it only turns through the angular
		// velocity set in update().
		def.type = BodyDef.BodyType.KinematicBody;
		def.position.set(x, y);
		hourGlass = rest.world.createBody(def);

		// One shape is reused for every fixture, since Box2D copies the shape into each fixture,
		// and it is disposed once all are created.
		PolygonShape shape = new PolygonShape();

		// Bottom and top bars
		shape.setAsBox(18.5f, 5, new Vector2(0, -27.5f), 0);

		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.friction = 1;
		fd.restitution = .8f;

		hourGlass.createFixture(fd);

		shape.setAsBox(18.5f, 5, new Vector2(0, 27.5f), 0);

		hourGlass.createFixture(fd);

		// Slanted corners of the glass walls
		shape.set(new float[] { 18.5f, -22.5f, 18.5f, -8.8f, 14.2f, -8.8f });

		hourGlass.createFixture(fd);

		shape.set(new float[] { -18.5f, -22.5f, -18.5f, -8.8f, -14.2f, -8.8f });

		hourGlass.createFixture(fd);

		shape.set(new float[] { 18.5f, 22.5f, 18.5f, 8.8f, 14.2f, 8.8f });

		hourGlass.createFixture(fd);

		shape.set(new float[] { -18.5f, 22.5f, -18.5f, 8.8f, -14.2f, 8.8f });

		hourGlass.createFixture(fd);

		// Narrow neck in the middle
		shape.set(new float[] { 18.5f, -8.8f, 18.5f, 8.8f, 14.2f, 8.8f, 5.2f, 0, 14.2f, -8.8f });

		hourGlass.createFixture(fd);

		shape.set(new float[] { -18.5f, -8.8f, -14.2f, -8.8f, -5.2f, 0, -14.2f, 8.8f, -18.5f, 8.8f });

		hourGlass.createFixture(fd);

		shape.dispose();

		createBalls(x, y);

	}

	/**
	 * Balls overlap at spawn, 2.25 apart for a 4.5 diameter: with 25 balls the first sits 28.125
	 * below y and the last 25.875 above, and the solver pushes them apart; the ±0.5 x jitter keeps
	 * them from balancing in a perfect column.
	 */
	void createBalls(float x, float y) {

		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x, y);
		def.gravityScale = 3.5f;

		// Create the circle
		CircleShape shape = new CircleShape();
		shape.setRadius(BALL_DIAMETER / 2);

		FixtureDef fd = new FixtureDef();
		fd.restitution = .1f;
		fd.friction = .2f;
		fd.density = 1;
		fd.shape = shape;

		// Stack the sand balls vertically inside the hourglass
		for (int i = 0; i < balls.length; i++) {
			// Random x
			def.position.set(MathUtils.random(-.5f, .5f) + x, y
					- (balls.length * BALL_DIAMETER / 2) / 2 + i
					* BALL_DIAMETER / 2);
			balls[i] = rest.world.createBody(def);
			balls[i].createFixture(fd);
		}

		shape.dispose();
	}

	/**
	 * Picks random indices into the shop price tables and clothing colors; skin and pupils change
	 * only with 30% and 20% chance, otherwise they keep the values the pet already had.
	 */
	private void randomizeAppearence() {
		pet.mood = MathUtils.random(2);
		pet.shirt = MathUtils.random(Prices.SHIRT.length - 1);
		pet.shirtColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
		pet.shirtVisible = MathUtils.randomBoolean(.8f);

		pet.hat = MathUtils.random(Prices.HAT.length - 1);
		pet.hatColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
		pet.hatVisible = MathUtils.randomBoolean(.8f);

		if (MathUtils.random() < .3f) {
			pet.skin = MathUtils.random(Prices.SKIN.length - 1);
			pet.skinColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
		}

		if (MathUtils.random() < .2f) {
			pet.pupils = MathUtils.random(Prices.PUPILS.length - 1);
		}

		pet.glasses = MathUtils.random(Prices.GLASSES.length - 1);
		pet.glassesVisible = MathUtils.randomBoolean(.4f);
		pet.glassesColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];

		pet.beard = MathUtils.random(Prices.BEARD.length - 1);
		pet.beardVisible = MathUtils.randomBoolean(.2f);
		pet.beardColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];

		pet.resetClothes();
	}

	void update(float delta) {
		this.delta = delta;

		setAlpha();

		// At -π the half turn is done; snapping the angle back to 0 looks the same because the
		// shape is symmetric, then it holds 2 seconds before spinning again, about 3.5 s per half
		// turn at 0.9 rad/s.
		if (hourGlass.getAngle() <= -Math.PI) {
			hourGlass.setAngularVelocity(0);
			hourGlass.setTransform(hourGlass.getPosition().x,
					hourGlass.getPosition().y, 0);
			hourGlassHoldTimer = 2;
		}

		if (hourGlassHoldTimer > 0) {
			hourGlassHoldTimer -= delta;
			if (hourGlassHoldTimer <= 0)
				hourGlass.setAngularVelocity(-.9f);
		}

		// How long the customer has been waiting at the desk.
		if (atOrderDesk)
			timeWaited += delta;

		// Crumbs fly off the plate while eating.
		if (eatingDish && atOrderDesk)
			updateCrumbles();

		// To show which customer you're currently intervening with.
		if (rest.player.customer != null && rest.player.customer != this) {
			if (overheadAlpha > .5f)
				overheadAlpha -= delta;

			if (overheadAlpha < .5f)
				overheadAlpha = .5f;
		} else {
			if (overheadAlpha < 1) {
				overheadAlpha += delta;
				if (overheadAlpha > 1)
					overheadAlpha = 1;
			}
		}

		updateHourglass();

		updateEatingDish();

		// Walking starts only once fully faded in; the exact compare holds because setAlpha clamps
		// alpha to exactly targetAlpha.
		if (alpha == 1 && !atOrderDesk) {
			move();
		} else if (!eatingDish)
			pet.setAnimation("idle0", true);
	}

	/**
	 * Moves alpha toward targetAlpha at one unit per second; reaching a lower target counts this
	 * customer as no longer active.
	 */
	void setAlpha() {
		if (alpha > targetAlpha) {
			alpha -= delta;
			if (alpha <= targetAlpha) {
				alpha = targetAlpha;
				rest.customersActive--;
			}
		}
		if (alpha < targetAlpha) {
			alpha += delta;
			if (alpha >= targetAlpha)
				alpha = targetAlpha;
		}
	}

	void updateEatingDish() {
		if (!eatingDish)
			return;

		eatDishT += delta;

		// Eating lasts 2.86 seconds, after which the customer is ready to pay.
		if (eatDishT >= 2.86f) {
			eatingDish = false;
			readyToPay = true;
		}
	}

	void updateHourglass() {
		if (!waitingToOrder)
			return;

		if (hgCD > 0)
			hgCD -= delta;
		else
			hgRot -= delta * 120;

		if (hgRot <= -180) {
			hgCD = 1.8f;
			hgRot += 180;
		}
	}

	/**
	 * Moves at 150 units per second, slowing linearly within 20 units of the target (10 away gives
	 * 75 per second), and counts as arrived inside 3 units.
	 */
	void move() {
		pet.setAnimation("walk", true);

		float speedFactor;
		if (pos.dst(target) < 20)
			speedFactor = pos.dst(target) / 20;
		else
			speedFactor = 1;

		if (pos.dst(target) > 3) {
			dir.x = target.x - pos.x;
			dir.y = target.y - pos.y;
			float len = (float) Math.sqrt(dir.x * dir.x + dir.y * dir.y);
			dir.x = dir.x / len;
			dir.y = dir.y / len;

			pos.x += dir.x * delta * 150 * speedFactor;
			pos.y += dir.y * delta * 150 * speedFactor;
		} else {
			// Reached the door while leaving, fade out.
			if (leaving && (index == 0 || target.x == door[0] && target.y == door[1]))
				targetAlpha = 0;
			// Reached the order desk.
			else if (!leaving && (index == 0 || checkpointComplete)) {
				atOrderDesk = true;
				waitingForFood = true;
				waitingToOrder = true;
				step = 0;
			}
			// Reached the checkpoint, head on to the next target.
			else {
				// After the checkpoint the leaving customer heads to the door, and an arriving one
				// to its desk.
				if (leaving)
					target.set(door[0], door[1]);
				else if (index == 1)
					target.set(130, 96);
				else
					target.set(96, 10);

				checkpointComplete = true;
			}
			frame = 0;
		}
	}

	void draw() {
		pet.spine.getSkel().setColor(new Color(1, 1, 1, alpha));
		// The animation time step is zero while shopOpen() is true, so the pet's animation and
		// eyes stay frozen then.
		pet.draw(pos.x + 130 / 2, pos.y + 5, delta * (rest.shopOpen() ? 0 : 1));
		pet.moveEyesRandomly(delta * (rest.shopOpen() ? 0 : 1));
	}

	void eatDish() {
		eatingDish = true;
		pet.setAnimation("food_chew", false);
	}

	void drawOverhead() {
		if (waitingToOrder) {

			// The physics hourglass is drawn in a 1.3x scaled projection.
			rest.b.end();
			rest.b.getProjectionMatrix().setToOrtho2D(0, 0, 1040, 624);
			rest.b.begin();

			for (int b = 0; b < balls.length; b++) {
				rest.m.drawTexture(rest.ballR,
						balls[b].getPosition().x * 1.3f, (balls[b].getPosition().y + 15) * 1.3f,
						.675f, balls[b].getAngle() * MathUtils.radiansToDegrees);
			}

			rest.m.drawTexture(rest.hourglassExperimentR, hourGlass.getPosition().x * 1.3f,
					(hourGlass.getPosition().y + 15) * 1.3f, 1,
					hourGlass.getAngle() * MathUtils.radiansToDegrees);

			rest.b.end();
			rest.b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
			rest.b.begin();

		} else if (!eatingDish && atOrderDesk && !readyToPay) {
			rest.b.setColor(1, 1, 1, overheadAlpha);
			rest.b.draw(rest.customerBubbleR, pos.x + 45 - 100,
					pos.y + 100 - 10);
			// The bubble shows the dish's current step: an ingredient, an appliance, or the
			// finished dish once step is past the steps or on any other value.
			int[] steps = Player.DISHES[dishToOrder];
			// If it's an ingredient.
			if (step < steps.length && steps[step] >= Player.INGREDIENT && steps[step] <= 17) {
				rest.b.draw(
						rest.ingredientR[steps[step] - Player.INGREDIENT],
						pos.x + 98 - 100
								- rest.a
										.w(rest.ingredientR[steps[step] - Player.INGREDIENT])
								/ 2,
						pos.y - 10 + 151 - rest.a.h(rest.ingredientR[steps[step] - Player.INGREDIENT]) / 2,
						rest.a.w(rest.ingredientR[steps[step] - Player.INGREDIENT]),
						rest.a.h(rest.ingredientR[steps[step] - Player.INGREDIENT]));
			} else if (step < steps.length && steps[step] >= Player.POT && steps[step] <= Player.CUTTING) {
				drawAppliance(steps[step], -100, -10);
			} else if (!eatingDish) {
				rest.b.draw(
						rest.dishR[dishToOrder],
						pos.x + 98 - 100 - rest.a.w(rest.dishR[dishToOrder])
								/ 2,
						pos.y - 10 + 151 - rest.a.h(rest.dishR[dishToOrder]) / 2,
						rest.a.w(rest.dishR[dishToOrder]),
						rest.a.h(rest.dishR[dishToOrder]));
			}
			rest.b.setColor(1,1,1,1);
		} else if (eatingDish && atOrderDesk) {
			rest.b.draw(
					rest.dishR[dishToOrder],
					pos.x + 159 + plateOffset - rest.a.w(rest.dishR[dishToOrder]) / 2,
					pos.y + 66);

			for (Crumble s : crumble)
				s.draw();
		} else if (readyToPay && atOrderDesk) {
			// Dishes 10 to 15 leave an empty soup bowl; any other dish leaves an eaten plate.
			if (dishToOrder >= 10 && dishToOrder <= 15)
				rest.b.draw(rest.soupEmptyR,  pos.x + 127
						+ plateOffset, pos.y + 55, rest.a.w(rest.soupEmptyR),
						rest.a.h(rest.soupEmptyR));
			else
				rest.b.draw(rest.customerPlateEatenR, pos.x
						+ 127 + plateOffset, pos.y + 66);
		}

		if (drawSmiley) {
			rest.b.setColor(1, 1, 1, alpha);
			rest.b.draw(rest.smileyR[smile], 54 + pos.x, 110 + pos.y,
					rest.a.w(rest.smileyR[smile]),
					rest.a.h(rest.smileyR[smile]));

			rest.b.setColor(1, 1, 1, 1);
		}

	}

	/**
	 * type uses the same values as the dish steps, 3 to 6; any other value draws nothing, and the
	 * blender texture follows the restaurant's chosen interior.
	 */
	void drawAppliance(int type, float offsetX, float offsetY) {
		switch (type) {
		case 3:
			rest.b.draw(rest.potR, pos.x + 69 + offsetX,
					pos.y + 132 + offsetY, rest.a.w(rest.potR),
					rest.a.h(rest.potR));
			break;
		case 4:
			rest.b.draw(rest.fryingPanR, pos.x + 64 + offsetX,
					pos.y + 143 + offsetY, rest.a.w(rest.fryingPanR)
							* .8f, rest.a.h(rest.fryingPanR) * .8f);
			break;
		case 5:
			rest.b.draw(rest.blenderR[rest.interior[Restaurant.Category.BLENDER
					.ordinal()]],
					pos.x
							+ 84 + offsetX,
					pos.y + offsetY + 128,
					rest.a.w(rest.blenderR[rest.interior[Restaurant.Category.BLENDER
							.ordinal()]])
							* .4f,
					rest.a.h(rest.blenderR[rest.interior[Restaurant.Category.BLENDER
							.ordinal()]])
							* .4f);
			break;
		case 6:
			rest.b.draw(rest.cuttingR, pos.x + 84 + offsetX, pos.y
					+ offsetY + 128, rest.a.w(rest.cuttingR) * .4f,
					rest.a.h(rest.cuttingR) * .4f);

			break;
		}

	}

	/**
	 * Resets every phase flag so one Customer object can be reused for a new visit; usingAppliance
	 * is set so that leave() later frees the appliance this order claims.
	 */
	void start() {

		// Start location
		switch (index) {
		case 0:
			target.set(165, 184);
			break;
		case 1:
			target.set(checkpoint[0], checkpoint[1]);
			break;
		case 2:
			target.set(checkpoint[0], checkpoint[1]);
			break;
		}

		randomizeAppearence();
		rest.customersActive++;

		checkpointComplete = false;
		readyToPay = false;
		leaving = false;
		eatDishT = 0;
		drawSmiley = false;
		usingAppliance = true;
		alpha = 0;
		dishPrepared = -1;
		timeWaited = 0;
		targetAlpha = 1;

		// Random order, and also which texture
		customerTexture = gen.nextInt(5);
		// props holds the dish, the appliance index, and 1 if the cutting board is also needed.
		int[] props = rest.player.getDishToOrder();
		dishToOrder = props[0];
		applianceUsed = props[1];
		cuttingUsed = props[2] == 1;
	}

	/**
	 * Waiting under 60 seconds gives 17 coins, 60 to 119 gives 16, and 120 or more gives 15; the
	 * floating coin effect shows 6, 4 or 2 coins.
	 */
	void chargeCustomer() {
		rest.g.playSound(rest.cashS);
		if (timeWaited < 60) {
			// happy smiley
			smile = 2;
		} else if (timeWaited < 120) {
			// okay/neutral smiley
			smile = 1;
		} else {
			// mad smiley
			smile = 0;
		}
		int coins = 15 + smile;

		rest.g.addCoins(coins);
		rest.coinManager.addCoins((smile + 1) * 2, pos.x + 130 / 2,
				pos.y + 100);

		drawSmiley = true;
	}

	/**
	 * Frees the appliance flags held for this order, with index 3 for the cutting board, then
	 * routes slots 1 and 2 back through the checkpoint only if they passed it on the way in.
	 */
	void leave() {
		if (usingAppliance) {
			rest.player.applianceUsed[applianceUsed] = false;
			usingAppliance = false;
		}

		if (cuttingUsed) {
			rest.player.applianceUsed[3] = false;
			cuttingUsed = false;
		}
		leaving = true;
		atOrderDesk = false;
		waitingToOrder = false;
		switch (index) {
		case 0:
			target.x = door[0];
			target.y = door[1];
			break;
		case 1:
			if (checkpointComplete) {
				target.x = checkpoint[0];
				target.y = checkpoint[1];
			} else {
				target.x = door[0];
				target.y = door[1];
			}
			break;

		case 2:
			if (checkpointComplete) {
				target.x = checkpoint[0];
				target.y = checkpoint[1];
			} else {
				target.x = door[0];
				target.y = door[1];
			}
			break;
		}
	}

	/**
	 * A crumb thrown from the plate, 35 to 115 units per second left or right and 120 to 200 up,
	 * then falling under gravity.
	 */
	private class Crumble {

		private Vector2 pos = new Vector2();
		private Vector2 vel = new Vector2();
		private int type = gen.nextInt(3);
		boolean active = true;
		private float originY;

		Crumble(float x, float y) {
			pos.set(x, y);
			originY = y;
			vel.x = gen.nextFloat() * 80 + 35;
			if (gen.nextInt(2) == 0)
				vel.x *= -1;

			vel.y = gen.nextFloat() * 80 + 120;
		}

		public void update() {
			// Gravity is 540 units per second squared, and the fall speed is capped at 600.
			vel.y -= delta * 9 * 60;
			if (vel.y < -600)
				vel.y = -600;

			// Fallen well below its origin
			if (pos.y < originY - 50)
				active = false;

			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}

		public void draw() {
			// Alpha
			if (pos.y < originY - 10) {
				// Fade out over 40 units once below the origin
				float a = 1 - (originY - 10 - pos.y) / 40;
				if (a < 0)
					a = 0;
				if (a > 1) 
					a = 1;
				rest.b.setColor(1, 1, 1, a);
			}
			// Drawn centered on pos, with the rotation origin at the texture's middle.
			rest.b.draw(rest.foodCrumbR[type],
					pos.x - rest.a.w(rest.foodCrumbR[type]) / 2,
					pos.y - rest.a.h(rest.foodCrumbR[type]) / 2,
					rest.a.w(rest.foodCrumbR[type]) / 2,
					rest.a.h(rest.foodCrumbR[type]) / 2,
					rest.a.w(rest.foodCrumbR[type]),
					rest.a.h(rest.foodCrumbR[type]), 1, 1, 0);
			
			rest.b.setColor(1,1,1,1);
		}
	}

	/**
	 * Runs only while eating at the desk; each 0.3 seconds two crumbs spawn within ±10 of a point
	 * 160 right and 87 above pos, shifted by plateOffset.
	 */
	private void updateCrumbles() {

		// Update each crumble, remove the inactive ones
		for (int i = crumble.size - 1; i >= 0; i--) {
			Crumble s = crumble.get(i);
			s.update();

			if (!s.active) {
				crumble.removeIndex(i);
			}
		}

		crumbleCD -= delta;
		if (crumbleCD < 0) {
			crumble.add(new Crumble(pos.x + plateOffset + 160
					+ (gen.nextFloat() * 20 - 10), pos.y + 87 + (gen.nextFloat() * 20 - 10)));
			crumble.add(new Crumble(pos.x + plateOffset + 160
					+ (gen.nextFloat() * 20 - 10), pos.y + 87 + (gen.nextFloat() * 20 - 10)));
			crumbleCD = .3f;
		}

	}

}
