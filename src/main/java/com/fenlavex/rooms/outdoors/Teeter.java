package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tweenable;

/**
 * The teeter in the outdoor room: a beam on a pivot with a seat at each end. tween holds the beam's
 * angle in degrees; a positive angle lowers the left seat. One rider tips the beam down on their
 * side, two riders rock it from side to side, and an empty teeter levels out.
 */
public class Teeter extends BaseClass {

	static final float PIVOT_X = 700, PIVOT_Y = 212;
	/** Seats sit this far from the pivot along the beam and this high above it. */
	static final float SEAT_OFFSET = 130, SEAT_HEIGHT = 10;
	static final float MAX_ANGLE = 14, ROCK_TIME = 1.2f, TILT_DURATION = 0.8f;

	Outdoor o;
	Vector2 pivot = new Vector2(PIVOT_X, PIVOT_Y);
	/** Where a rider's feet go, following the beam's angle. */
	Vector2 leftSitPoint = new Vector2(), rightSitPoint = new Vector2();
	Tweenable tween = new Tweenable();
	boolean leftOccupied, rightOccupied;
	float targetAngle, rockT;
	boolean rockLeftDown;

	Teeter(Game game, Outdoor o) {
		super(game);
		this.o = o;
		updateSitPoints();
	}

	void update(float delta) {
		this.delta = delta;
		float target = 0;
		if (leftOccupied && rightOccupied) {
			// Both seats taken: the low side swaps every ROCK_TIME seconds.
			rockT -= delta;
			if (rockT < 0) {
				rockT = ROCK_TIME;
				rockLeftDown = !rockLeftDown;
			}
			target = rockLeftDown ? MAX_ANGLE : -MAX_ANGLE;
		} else if (leftOccupied) {
			target = MAX_ANGLE;
		} else if (rightOccupied) {
			target = -MAX_ANGLE;
		}

		if (target != targetAngle) {
			targetAngle = target;
			m.tweenManager.killTarget(tween);
			Tween.to(tween, 0, TILT_DURATION).target(targetAngle).ease(TweenEquations.easeInOutQuad).start(m.tweenManager);
		}
		updateSitPoints();
	}

	private void updateSitPoints() {
		leftSitPoint.set(-SEAT_OFFSET, SEAT_HEIGHT).rotate(tween.getValue()).add(pivot);
		rightSitPoint.set(SEAT_OFFSET, SEAT_HEIGHT).rotate(tween.getValue()).add(pivot);
	}

	/** Frees both seats and levels the beam at once, for a fresh visit. */
	void reset() {
		leftOccupied = rightOccupied = false;
		m.tweenManager.killTarget(tween);
		tween.setValue(0);
		targetAngle = 0;
		updateSitPoints();
	}

	void draw() {
		b.draw(o.teeterBaseR, pivot.x - a.w(o.teeterBaseR) / 2, Outdoor.GROUND);
		m.drawTexture(o.teeterBeamR, pivot.x, pivot.y, 1, tween.getValue());
	}
}
