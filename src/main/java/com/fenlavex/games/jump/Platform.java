/*
 * A platform whose collision rectangle is also its draw position. The constructor picks variant
 * flags from the type and the game difficulty and sets a random move speed. On plain solid
 * platforms it also adds an Item or a Coin to the game's lists. update slides moving platforms
 * sideways, moves elevators up and down, and fades falling ones. draw picks the texture from the
 * flags.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Platform {
	
	protected static final int ELEVATOR = 1;
	protected static final int ROCKET = 2;
	protected static final int MONSTER = 3;
	protected static final int MAIN = 0;
	protected static final int RANDOM = -1;
	protected final float PLATFORM_HEIGHT = 20;
	
	//Elevator platform variables
	float targetPosY;
	float startingPosY;
	boolean up;
	
	Random gen = new Random();
	
	public Rectangle collBounds = new Rectangle();
	
	Jump g;
	
	float alpha; 
	float delta;
	float width;
	float speed;
	
	float targetPos;
	float startingPos;
	boolean right;
	
	Batch b;
	
	int type;
	int platformSkin;
	int weakSkin;
	
	boolean weak;
	boolean moving;
	boolean broken;
	boolean falling;
	boolean spikes;
	
	int bkPhase;
	

	
	Platform(Jump g, float x, float y, int type) {
		this.g = g;
		
		this.type = type;
		
		alpha = 1;
		
		b = g.b;

		width = Jump.PLATFORM_W;
		
		// Clamped to 0..2 because it indexes the platform texture arrays.
		platformSkin = MathUtils.clamp(g.bkLow, 0, 2);
		
		switch (type) {
		case RANDOM:
			int difficulty = g.difficulty;
			// The checks are chained, so at most one flag is set; e.g. at difficulty 1 a platform
			// is broken 20% of the time and moving 0.8 × 0.2 = 16%.
			if (MathUtils.randomBoolean(0.2f)) {
				broken = true;
			} else if (difficulty > 0 && MathUtils.randomBoolean(0.2f)) {
				moving = true;
			} else if (difficulty > 2 && MathUtils.randomBoolean(0.3f)) {
				weak = true;
			} else if (difficulty > 3 && MathUtils.randomBoolean(0.25f)) {
				spikes = true;
			}
			break;
			
		case MONSTER:

			weak = gen.nextFloat() < 0.3f;
			break;
			
		case ELEVATOR:
			// An elevator oscillates between its start y and 80 above it.
			targetPosY = y + 80;
			startingPosY = y;
			up = true;
			//Sometimes move elevator sideways
			if (g.difficulty > 5) {
				if (gen.nextFloat() < 0.3f) {
					moving = true;
				}
			}
			break;
			
		case ROCKET:
			g.itemArray.add(new Item(g, x, y, Item.ROCKET));
			break;
		case MAIN:
			if (g.difficulty > 2) {
				moving = gen.nextFloat() < 0.3f;
			}
			
			if (g.difficulty > 4) {
				weak = gen.nextFloat() < 0.3f;
			}
				
			break;
		}
		
		// Speed is 80..140 above difficulty 6, otherwise 40..80.
		if (g.difficulty > 6) {
			speed = gen.nextFloat() * 60 + 80;
		} else {
			speed = gen.nextFloat() * 40 + 40;
		}
		
		if (moving) {
			// The platform moves 180 units toward the side away from where it starts; e.g. x 250
			// gives target 70, and x 100 gives target 280.
			if (x > 200) {
				targetPos = x - 180;
			} else {
				targetPos = x + 180;
			}
			startingPos = x;
			right = targetPos > startingPos;
		}
		
		collBounds.set(x, y, width, PLATFORM_HEIGHT);
		
		
		//Generate item on solid platform
		if (!moving && type != ELEVATOR && !broken && !weak && type != ROCKET && type != MONSTER && !spikes) {
			boolean itemAdded = false;
			if (g.difficulty < 4) { 			
				if (gen.nextFloat() < 0.1f) {
					itemAdded = true;
					g.itemArray.add(new Item(g, x, y, Item.NORMAL));
				}
			} else {
				if (gen.nextFloat() < 0.2f) {
					itemAdded = true;
					g.itemArray.add(new Item(g, x, y, Item.NORMAL));
				}
			}
			
			// A coin is placed only when no item was; above difficulty 2 a coin is always added.
			if (!itemAdded) {
				if (g.difficulty > 2) {
					g.coinArray.add(new Coin(g, x + 40.5f, y + 40, MathUtils.randomBoolean(0.2f)));
				} else {
					if (MathUtils.randomBoolean(0.4f)) {
						g.coinArray.add(new Coin(g, x + 40.5f, y + 40, MathUtils.randomBoolean(0.2f)));
					}
				}
			}
		}
	}
	
	void startFalling() {
		falling = true;
	}
	
	public void update(float delta) {
		this.delta = delta;
		
		if (moving) {
			updateMovingPlatform();
		}
		
		if (type == ELEVATOR) {
			updateElevator();
		}
		
		// Alpha drops 1.5 per second, so a falling platform fades out in about 0.67 s while
		// sinking 100 units/s.
		if (falling) {
			alpha -= 1.5f * delta;
			yOffset -= 100 * delta;
		}
	}
	
	void updateElevator() {
		if (up) {
			// Vertical speed is scaled by 80/180 so the 80-unit trip takes as long as a 180-unit
			// sideways trip; e.g. speed 60 gives about 26.7 units/s.
			collBounds.y += speed * delta * 80/180f;
		} else {
			collBounds.y -= speed * delta * 80/180f;
		}
		
		// Direction flips only after a bound is passed, so y can overshoot by one frame's step.
		if (collBounds.y > targetPosY) {
			up = false;
		}
		if (collBounds.y < startingPosY) {
			up = true;
		}
	}
	
	void updateMovingPlatform() {
		if (right) {
			collBounds.x += speed * delta;
		} else {
			collBounds.x -= speed * delta;
		}
		
		// The two branches cover a target right or left of the start; the target is always 180
		// away, so the two are never equal.
		if (targetPos > startingPos) {
			if (collBounds.x > targetPos) {
				right = false;
			}
			if (collBounds.x < startingPos) {
				right = true;
			}
		} else if (targetPos < startingPos) {
			if (collBounds.x < targetPos) {
				right = true;
			}
			if (collBounds.x > startingPos) {
				right = false;
			}
		}
	}
	
	//For creating a fall effect
	float yOffset;

	public void draw() {
		// The batch tint carries the fade alpha into the draw call.
		b.setColor(1, 1, 1, alpha);
		if (broken) {
			b.draw(g.platformBrokenR[platformSkin], collBounds.x, collBounds.y + yOffset);
		} else if (weak) {
			b.draw(g.platformWeakR[platformSkin], collBounds.x, collBounds.y + yOffset);
		} else if (spikes) {
			b.draw(g.platformSpikesR, collBounds.x, collBounds.y + yOffset);
		} else {
			b.draw(g.platformR[platformSkin], collBounds.x, collBounds.y);
		}
		// The tint is reset so later draws on the shared batch are not faded.
		b.setColor(1, 1, 1, 1);
	}

}
