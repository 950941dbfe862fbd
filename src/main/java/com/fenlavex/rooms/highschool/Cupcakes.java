/*
 * Runs a four-seat cupcake-throwing minigame whose seats and throws are shared with other players
 * by reliable messages. start seats the local pet at the first free seat and picks that seat's
 * unthrown cupcake. Each update handles the exit tap, advances every cupcake, appends queued
 * replacements and, while active, turns a held touch into an aim and a release into a throw. The
 * throw's speed comes from an oscillating power value. Thrown cupcakes fall under gravity until
 * they hit the moving target, drop below a random height or pass the left edge, then fade out and
 * are removed.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.Multi;

public class Cupcakes extends BaseClass {
	boolean active;
	int playerPos;
	Rectangle targetRect = new Rectangle(-915, 180, 25, 120);
	float[] positionX = new float[] { -267, -255, -242, -232 };
	float[] positionY = new float[] { 230, 170, 110, 50 };
	/**
	 * Seats fill in the order 1, 0, 2, 3.
	 */
	int[] positionOrder = new int[] { 1, 0, 2, 3 };
	Pet[] pets = new Pet[4];
	Array<Cupcake> cupcakes = new Array<>();
	/**
	 * Replacements created during a throw wait here and are appended after the update loop, so the
	 * cupcake list is not grown while it is being walked.
	 */
	Array<Cupcake> cupcakeToAdd = new Array<>();
	Highschool highschool;
	float targetDeg;
	float powerDeg, power;
	float throwAngle;
	boolean readyToThrow;
	Cupcake cupcakeToThrow;

	public Cupcakes(Game game, Highschool highschool) {
		super(game);
		this.highschool = highschool;

		for (int i = 0; i < 4; i++) {
			cupcakes.add(new Cupcake(i));
		}
	}

	public void update(float x, float y, boolean justTouched, boolean isTouched, float delta) {
		this.x = x;
		this.y = y;
		this.isTouched = isTouched;
		this.justTouched = justTouched;
		this.delta = delta;

		if (active) {
			if (justTouched && highschool.multiFeatureCirc.contains(x, y)) {
				exit();
				highschool.sendReliable(Multi.HS_CUPCAKE_EXIT, highschool.playerIndex, playerPos);
			}
		}

		// Walks backwards so removeIndex skips nothing. A cupcake at alpha 0 that is still fading
		// in is kept; only one that became visible and then faded out is removed.
		for (int i = cupcakes.size - 1; i >= 0; i--) {
			Cupcake cupcake = cupcakes.get(i);
			cupcake.update();
			if (cupcake.alpha <= 0) {
				if (!cupcake.visible) {
					continue;
				}
				cupcakes.removeIndex(i);
			}
		}
		for (int i = 0; i < cupcakeToAdd.size; i++) {
			Cupcake cupcake = cupcakeToAdd.get(i);
			cupcakes.add(cupcake);
			// A fresh cupcake at the player's seat becomes the next one to throw.
			if (cupcake.index == playerPos) {
				cupcakeToThrow = cupcake;
			}
		}
		cupcakeToAdd.clear();

		if (active) {
			// Power sweeps 0 to 1 sinusoidally; at 150 degrees per second one cycle takes 2.4 s.
			powerDeg += delta * 150f;
			power = MathUtils.sinDeg(powerDeg) * 0.5f + 0.5f;

			// Aiming needs a held touch outside the exit circle and a fully faded-in cupcake. The
			// first frame that fails this after aiming throws, so lifting the finger releases.
			if (cupcakeToThrow != null && cupcakeToThrow.alpha == 1 && isTouched
					&& !highschool.multiFeatureCirc.contains(x, y)) {
				readyToThrow = true;
				// Angle from the point (490, 170) to the touch. Adding 180 when the touch is right
				// of 490 keeps the aim pointing into the left half, toward the target.
				throwAngle = MathUtils.atan2(y - 170, x - 490) * MathUtils.radDeg;
				if (x > 490) {
					throwAngle += 180;
				}
			} else {
				if (readyToThrow) {
					readyToThrow = false;
					cupcakeToThrow.throwCupcake();
					cupcakeToThrow = null;
				}
			}
		}

		// The target bobs between y 180 and 420, one cycle every 9 s.
		targetDeg += delta * 40f;
		targetRect.y = MathUtils.sinDeg(targetDeg) * 120f + 300f;
	}

	void exit() {
		active = false;
		highschool.interractCD = 0.5f;
		removePet(playerPos);
		highschool.input.setActive(Input.MOVEMENT);
		// The player is always placed at seat 1's position, whichever seat was used.
		highschool.bounds.setPosition(positionX[1], positionY[1]);
	}

	public void draw() {
		b.draw(highschool.targetR, targetRect.x - 29, targetRect.y);
		for (int i = 0; i < 4; i++) {
			if (pets[i] != null) {
				pets[i].draw(positionX[i], positionY[i], delta);
			}
		}
		for (int i = 0; i < cupcakes.size; i++) {
			cupcakes.get(i).draw();
		}
	}

	public void drawUI() {
		if (!active) {
			return;
		}

		m.drawTexture(highschool.powerbarBackR, 350, 25);
		// Only the bar's width scales with power; its left edge stays fixed.
		b.draw(highschool.powerbarR, 350 - a.w(highschool.powerbarR) / 2, 25 - a.h(highschool.powerbarR) / 2,
				a.w(highschool.powerbarR) * power, a.h(highschool.powerbarR));
		m.drawTexture(highschool.powerbarFrontR, 350, 25);
	}

	public void setPet(int index, Pet pet) {
		this.pets[index] = pet;
	}

	public void removePet(int index) {
		pets[index] = null;
	}

	public void start() {
		active = true;
		highschool.pet.setIdle();
		highschool.input.resetPointers();
		Gdx.input.setInputProcessor(null);
		
		// take the first free seat in seating order
		int petsAtTable = 0;
		int orderIndex = 0;
		// Skips occupied seats in seating order. For example, with seats 1 and 0 taken, orderIndex
		// ends at 2 and playerPos is 2.
		while ( petsAtTable < 4 && pets[positionOrder[orderIndex]] != null ) {
			orderIndex++;
			petsAtTable++;
		}
		playerPos = positionOrder[orderIndex];

		for (int i = 0; i < cupcakes.size; i++) {
			Cupcake cupcake = cupcakes.get(i);
			// Thrown cupcakes at this seat may still be in the list while fading, so only an
			// unthrown one is picked.
			if (playerPos == cupcake.index && !cupcake.thrown) {
				cupcakeToThrow = cupcake;
				break;
			}
		}

		setPet(playerPos, highschool.pet);
		highschool.sendReliable(Multi.HS_CUPCAKE_ENTER, highschool.playerIndex, playerPos);

	}

	public void throwFriendCupcake(int index, int angle, int velX, int velY) {
		// Every unthrown cupcake at that seat receives the friend's throw.
		for (Cupcake cupcake : cupcakes) {
			if (cupcake.index == index && !cupcake.thrown) {
				cupcake.throwFriendCupcake(angle, velX, velY);
			}
		}
	}
	
	class Cupcake {
		float angle, velX, velY;
		float alpha;
		int type, index;
		/**
		 * A radius of 1 makes the hit test with the target almost a point test.
		 */
		Circle bounds = new Circle(0, 0, 1);
		float tarY;
		float countdownT;
		boolean thrown;
		float prevX, prevY;
		boolean visible;
		float hitOffset;
		boolean hitTarget;
		boolean landed;
		boolean ownThrow;

		Cupcake(int index) {
			this.index = index;
			bounds.setPosition(positionX[index] - 15, positionY[index] + 80);

			type = MathUtils.random(2);
			// Random floor height; a flight ends once the cupcake drops below it.
			tarY = MathUtils.random(43, 174);
		}

		void update() {
			// A cupcake at an empty seat stays frozen and hidden until thrown.
			if (pets[index] == null && !thrown) {
				return;
			}
			if (!visible) {
				if (alpha < 1) {
					alpha += delta;
					if (alpha > 1) {
						visible = true;
						alpha = 1;
					}
				}
			}

			if (!thrown) {
				// Until thrown, the player's cupcake turns with the current aim angle.
				if (index == playerPos) {
					angle = throwAngle;
				}
			} else {
				if (!landed) {
					bounds.x += delta * velX;
					bounds.y += delta * velY;

					// prevX and prevY are zero before the first flight frame, so that frame keeps
					// the launch angle; later frames point along the motion.
					if (prevX != 0 && prevY != 0) {
						angle = MathUtils.atan2(bounds.y - prevY, bounds.x - prevX) * MathUtils.radDeg;
					}
					prevX = bounds.x;
					prevY = bounds.y;

					// Gravity of 300 units per second squared.
					velY -= delta * 300;

					if (Intersector.overlaps(bounds, targetRect)) {
						landed = true;
						hitTarget = true;
						// Storing the offset lets the cupcake ride along with the bobbing target.
						hitOffset = bounds.y - targetRect.y;
						if (active) {
							if (playerPos == index) {
								g.playSound(highschool.splatS, 0.5f);
							}
						}
						if (ownThrow) {
							// Reward depends on distance from the target's centre. For example, 40
							// gives 3 coins, 20 gives 5 and 3 gives 10. Only the local player's
							// own throws pay.
							float dstDif = Math.abs(bounds.y - (targetRect.y + targetRect.height / 2));
							int reward = 3;
							if (dstDif < 30) {
								reward = 5;
							}
							if (dstDif < 5) {
								reward = 10;
							}
							countdownT = MathUtils.random(1f, 2f);
							highschool.coinManager.addCoins(reward, bounds.x, bounds.y);
							g.addCoins(reward);
							g.playSound(a.coinS);
						}
					}
					// Checked after the target test in the same frame, so a hit cupcake already
					// below tarY gets its countdown reset to 3–6 s.
					if (bounds.y < tarY) {
						if (active) {
							if (playerPos == index) {
								g.playSound(highschool.splatS, 0.5f);
							}
						}
						landed = true;
						countdownT = MathUtils.random(3f, 6f);
					}
					// Past the left edge, the fade starts after 0.3 s.
					if (bounds.x < -938) {
						if (active) {
							if (playerPos == index) {
								g.playSound(highschool.splatS, 0.5f);
							}
						}
						landed = true;
						countdownT = 0.3f;
					}
				} else {
					if (landed) {

						countdownT -= delta;
						if (countdownT <= 0) {
							// Fades at 0.5 per second, so 2 s from full; Cupcakes.update removes
							// it at zero.
							alpha -= delta / 2;
						}

						if (hitTarget) {
							bounds.y = targetRect.y + hitOffset;
						}
					}
				}
			}
		}

		/**
		 * The values arrive as ints because throwCupcake casts them before sending.
		 */
		void throwFriendCupcake(int angle, int velX, int velY) {
			thrown = true;
			this.velX = velX;
			this.velY = velY;
			this.angle = angle;
			cupcakeToAdd.add(new Cupcake(index));
		}

		void throwCupcake() {
			g.playSound(a.throwS[0]);
			thrown = true;
			ownThrow = true;
			// Power scales the speed of 600 by a factor of 0.5 to 1. For example, power 0.5 gives
			// a factor of 0.75, so 450 units/s.
			velX = 600 * MathUtils.cosDeg(angle) * (power / 2 + 0.5f);
			velY = 600 * MathUtils.sinDeg(angle) * (power / 2 + 0.5f);
			highschool.sendReliable(Multi.HS_CUPCAKE_THROW, highschool.playerIndex, index, (int) angle, (int) velX, (int) velY);
			cupcakeToAdd.add(new Cupcake(index));
		}

		void draw() {
			if (pets[index] == null && !thrown) {
				return;
			}
			b.setColor(1, 1, 1, alpha);
			m.drawTexture(highschool.cupcakeR[type], bounds.x, bounds.y, 1, angle - 90);
			b.setColor(Color.WHITE);
		}
	}
}
