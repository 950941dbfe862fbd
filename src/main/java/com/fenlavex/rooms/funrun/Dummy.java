/*
 * Remote player in the run, driven by network messages. onPvPMessage reads a code from data[0] and
 * its arguments from data[2] onward, then snaps the position and sets movement, jump, appearance,
 * power-up and status state. Each update applies gravity, horizontal running with tile collision
 * and eye tracking. draw renders the pet with its speed trail, stun animation, crash cloud and
 * name. draw advances its animation timers with the delta stored by update, so update must run
 * first.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.rooms.funrun.objects.BananaPeel;
import com.fenlavex.rooms.funrun.objects.Duck;
import com.fenlavex.rooms.funrun.objects.Wellington;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.Multi;

public class Dummy extends BaseClass
{
	public Rectangle bounds = new Rectangle();
	static int instancesCreated;
	int index;
	boolean onGround;
	Pet pet;
	boolean movingLeft, movingRight;
	float velY, ccT, ccDuration;
	FunRun funRun;
	int ccFrame;
	boolean speedBoost, crashCloud, inGoal;
	ParticleEffect speedTrail = new ParticleEffect();
	String name;
	/**
	 * Set false by a PLAYER_LEFT message and true by any other message.
	 */
	public boolean active;
	float crashX, crashY, crashT;
	int crashF;
	/**
	 * Previous skeleton position and its per-frame change, used by moveEyes; stoodStillT counts
	 * seconds without skeleton movement.
	 */
	float prevSkelX,prevSkelY,deltaX,deltaY,stoodStillT;

	Dummy(Game game, FunRun funRun)
	{
		super(game);
		this.funRun = funRun;
		// Each instance takes the next of the four player indices from a shared static counter, so a
		// second game built in the same process numbers its dummies 0-3 again.
		index = instancesCreated++ % 4;

		pet = new Pet(game, false);
		pet.resetClothes();
		pet.setIdle();
		pet.setSize(FunRun.PET_SCALE);
		pet.mood = 2;
		onGround = true;
	}

	/**
	 * Clears movement, status and animation flags but leaves position, vertical velocity, name and
	 * active untouched.
	 */
	void reset()
	{
		pet.setIdle();
		ccFrame = 0;
		ccT = 0;
		ccDuration = 0;
		crashCloud = false;
		inGoal = false;
		speedBoost = false;
		movingLeft = false; movingRight = false;
		onGround = true;
	}

	void setAppearence(int mood, int dirt, int shirt, int glasses, int hat, int beard, int skin, int pupils)
	{
		pet.mood = mood;
		// dirt arrives as a percentage and is clamped, so 150 becomes 1 and -20 becomes 0.
		pet.setDirt(MathUtils.clamp(dirt/100f, 0, 1));

		pet.shirt = shirt; pet.hat = hat; pet.glasses = glasses; pet.beard = beard;
		pet.skin = skin; pet.pupils = pupils;

		pet.resetClothes();
		pet.setIdle();
	}

	void setAppearenceExtra(int shirtVisible, int glassesVisible, int hatVisible, int beardVisible, int shirtColor, int glassesColor, int hatColor, int beardColor, int skinColor)
	{
		// Each part is visible only when its flag equals 1; colors are packed ints passed to
		// Color.set.
		pet.shirtVisible = shirtVisible == 1; pet.glassesVisible = glassesVisible == 1; pet.hatVisible = hatVisible == 1; pet.beardVisible = beardVisible == 1;
		pet.shirtColor.set(shirtColor); pet.glassesColor.set(glassesColor); pet.hatColor.set(hatColor); pet.beardColor.set(beardColor); pet.skinColor.set(skinColor);

		pet.resetClothes();
		pet.setIdle();
	}

	void setPosition(float x, float y)
	{
		bounds.x = x;
		bounds.y = y;
	}

	void update(float delta)
	{
		this.delta = delta;

		if(ccDuration > 0)
			ccDuration -= delta;

		// deltaX and deltaY come from the previous frame's moveEyes, so stillness is detected one
		// frame late; stoodStillT resets only in startMoving.
		if(deltaX == 0 && deltaY == 0)
			stoodStillT += delta;

		//Update eyes
		moveEyes();
		move();
	}

	void startMoving(boolean movingRight, float x, float y)
	{
		if(inGoal)
			return;

		stoodStillT = 0;

		this.movingRight = movingRight;
		movingLeft = !movingRight;

		bounds.setPosition(x, y);
	}

	void stopMoving(int x, int y)
	{
		movingLeft = false;
		movingRight = false;
		bounds.setPosition(x, y);
	}

	void move()
	{
		// Gravity runs before the goal check, so a finished player still falls and lands.
		moveVertically();

		if(inGoal)
			return;

		// Speeds are per second, and multiplying by delta makes the step frame-rate independent.
		float speed = delta * (speedBoost ? FunRun.BOOST_SPEED : FunRun.RUN_SPEED);

		if(movingLeft)
		{
			bounds.x -= speed;
			bounds.x = Math.max(bounds.x, funRun.camHandler.minX);
			// Samples the left edge at bottom, middle and top. On a hit the edge moves to the
			// right side of the blocking tile, e.g. tile index 3 with width 32 puts x at 128.
			if(funRun.th.tileContainsProperty(bounds.x,bounds.y,"blocked") || funRun.th.tileContainsProperty(bounds.x,bounds.y + bounds.getHeight()/2,"blocked") || funRun.th.tileContainsProperty(bounds.x,bounds.y + bounds.getHeight(),"blocked"))
			{
				bounds.x = (funRun.th.getTileXFromPosX(bounds.x) + 1)*funRun.groundLayer.getTileWidth();
			}
		}
		else if(movingRight)
		{
			bounds.x += speed;
			bounds.x = Math.min(bounds.x, funRun.camHandler.maxX - bounds.width);
			float x = bounds.x + bounds.width;

			// The same three samples on the right edge; on a hit the right edge is placed at the
			// left side of the blocking tile.
			if(funRun.th.tileContainsProperty(x,bounds.y,"blocked") || funRun.th.tileContainsProperty(x,bounds.y + bounds.getHeight()/2,"blocked") || funRun.th.tileContainsProperty(x,bounds.y + bounds.getHeight(),"blocked"))
				bounds.x = (funRun.th.getTileXFromPosX(x)) * funRun.groundLayer.getTileWidth() - bounds.width;
		}

		if(!movingRight && !movingLeft)
		{
			// Jump animations are never interrupted here, and idle or walk starts only on the
			// ground.
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
				pet.setAnimation("idle0", true);
		}
		else
		{
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
				pet.setAnimation("walk", 0, true);
		}
	}

	private void moveEyes()
	{
		// Gives the direction of the skeleton's movement since last frame in degrees; its
		// distance, scaled by 3.2, becomes the eye offset.
		float rotation = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radDeg;
		deltaX = Math.abs(pet.spine.getX() - prevSkelX);
		deltaY = Math.abs(pet.spine.getY() - prevSkelY);

		// After more than 2 seconds standing still the eyes wander instead.
		if(stoodStillT > 2)
			pet.moveEyesRandomly(delta);
		else
			pet.moveEyes(rotation, (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY) * 3.2f);

		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}

	void moveVertically()
	{
		// Speed drops by 1500 units per second squared until it reaches -500, e.g. 25 per frame at
		// delta 1/60; the last step can overshoot past -500.
		if(velY > -500)
			velY -= delta*60*25;
		bounds.y += velY*delta;
		onGround = false;
		// The feet are checked only while falling or at rest, against both blocked and topBlocked
		// tiles; on a hit y snaps to the top of the tile row at the feet.
		if(velY <= 0)
		{
			if(tileCollision(bounds,bounds.y,"blocked") || tileCollision(bounds,bounds.y,"topBlocked"))
			{
				bounds.y = funRun.th.getTileYFromPosY(bounds.y) * funRun.groundLayer.getTileHeight() + funRun.groundLayer.getTileHeight();
				velY = 0;
				onGround = true;
			}
		}
		else
		{
			// When rising, a blocked tile at the head stops the jump one unit below that tile row.
			if(tileCollision(bounds, bounds.y + bounds.height , "blocked"))
			{
				bounds.y = funRun.th.getTileYFromPosY(bounds.y + bounds.height) * funRun.groundLayer.getTileHeight() - bounds.getHeight() - 1;
				velY = 0;
			}
			else if(tileCollision(bounds, bounds.y + bounds.height - 35, "topBlocked"))
			{
				// A topBlocked tile is sampled 35 units below the head, and the snap uses the
				// head's tile row shifted by the same 35.
				bounds.y = funRun.th.getTileYFromPosY(bounds.y + bounds.height) * funRun.groundLayer.getTileHeight() - bounds.getHeight() + 35 - 1;
				velY = 0;
			}
		}
	}

	boolean tileCollision(Rectangle bounds, float y, String property)
	{
		// Three samples across the width, inset one unit at each side so a tile merely touching an
		// edge is not counted.
		return funRun.th.tileContainsProperty(bounds.x + 1,y,property)
		|| funRun.th.tileContainsProperty(bounds.x + bounds.width/2,y,property)
		|| funRun.th.tileContainsProperty(bounds.x + bounds.width-1,y,property);
	}

	void jump(float x, float y)
	{
		// The network position replaces the local one before the jump starts.
		setPosition(x, y);
		onGround = false;
		velY = FunRun.JUMP_VEL;
		pet.setAnimation("jump", 4, false);
	}

	void draw()
	{
		if(speedBoost)
		{
			speedTrail.setPosition(bounds.x + bounds.width/2, bounds.y + 3);
			speedTrail.draw(b,delta);
		}

		// The pet is centred horizontally on the bounds and drawn 5 units below its bottom.
		pet.draw(bounds.x + bounds.width/2, bounds.y-5, delta);

		renderCCAnimation();
		drawCrashCloud();

		if(name != null)
		{
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.4f);
			// Drawn in a 300-wide, wrapping, centred box over the skeleton's x, 140 units above
			// the bounds.
			a.font.draw(b, name, pet.spine.getX() - 300/2, 140 + bounds.y, 300, Align.center, true);
		}
	}

	private void renderCCAnimation()
	{
		if(ccDuration > 0)
		{
			// Frames advance every 0.12 seconds and wrap to the start of stunnedR.
			ccT += delta;
			if(ccT > 0.12f)
			{
				ccT = 0;
				ccFrame++;
				if(ccFrame > funRun.stunnedR.length-1)
					ccFrame = 0;
			}

			m.drawTexture(funRun.stunnedR[ccFrame], bounds.x + bounds.width/2, bounds.y + 120);
		}
	}

	private void drawCrashCloud()
	{
		if(crashCloud)
		{
			m.drawTexture(funRun.crashR[crashF], crashX, crashY, 0.8f, 0);
			crashT += delta;

			if(crashT > 0.1f)
			{
				crashT = 0;
				crashF++;
				// The cloud shows crashR frames 0 to 4 for 0.1 seconds each, then hides.
				if(crashF == 5)
					crashCloud = false;
			}
		}
	}

	void onPvPMessage(int[] data)
	{
		int code = data[0];

		// Any message other than PLAYER_LEFT marks the dummy active again.
		if(code != Multi.PLAYER_LEFT)
			active = true;

		if(code == Multi.FUNRUN_LEFT)
			startMoving(false,data[2],data[3]);
		else if(code == Multi.FUNRUN_RIGHT)
			startMoving(true,data[2],data[3]);
		else if(code == Multi.JUMP)
			jump(data[2],data[3]);
		else if(code == Multi.APPEARENCE)
			setAppearence(data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9]);
		else if(code == Multi.APPEARENCE_EXTRA)
			setAppearenceExtra(data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9],data[10]);
		else if(code == Multi.FUNRUN_STOP)
			stopMoving(data[2],data[3]);
		else if(code == Multi.NAME)
		{
			String s = "";
			// Each int from index 2 on is cast to one character of the name.
			for(int i = 2; i < data.length; i++)
				s += (char) data[i];

			name = s;
		}
		else if(code == Multi.PLAYER_LEFT)
		{
			active = false;
		}
		else if(code == Multi.POWER_BANANA) //Banana peel
			funRun.objects.add(new BananaPeel(funRun, bounds.x + bounds.width/2, bounds.y + bounds.height/2, true));
		else if(code == Multi.POWER_DUCK)
			funRun.objects.add(new Duck(funRun, bounds.x + bounds.width/2, bounds.y + bounds.height/2, true,data[2] == 1));
		else if(code == Multi.POWER_WELLINGTON) //Wellington
			funRun.objects.add(new Wellington(funRun, bounds.x +bounds.width/2, bounds.y + bounds.height/2, true, data[2] == 1));
		else if(code == Multi.POWER_SPEED)
			speedBoost = data[2] == 1;
		else if(code == Multi.FUNRUN_SPRING)
			jumpOnSpring(data[2], data[3], data[4]);
		else if(code == Multi.FUNRUN_INCAPACITATED)
			incapacitated(data[2]);
		else if(code == Multi.FUNRUN_SHOW_CLOUD)
			showCrashCloud(data[2],data[3]);
		else if(code == Multi.FUNRUN_VICTORY) //Finish
			setInGoal();
	}

	private void setInGoal()
	{
		// The position is truncated to int for stopMoving.
		stopMoving((int)bounds.x, (int)bounds.y);
		// inGoal makes startMoving return early and stops horizontal movement in move.
		inGoal = true;

		// Each finishing remote player lowers goal.value by 50 when a goal exists.
		if(funRun.goal != null)
			funRun.goal.value -= 50;

		pet.spine.setAnimation("dance_idle",true);
	}

	private void incapacitated(int duration)
	{
		// duration is in tenths of a second, so 25 gives 2.5 seconds of stun.
		ccDuration = duration/10f;
		pet.spine.setAnimation("timber_fall",true);
	}

	private void showCrashCloud(float x, float y)
	{
		crashX = x;
		crashY = y;
		crashCloud = true;
		crashT = 0;
		crashF = 0;
	}

	private void jumpOnSpring(int velY, int x, int y)
	{
		// Vertical speed and position come straight from the message; gravity in moveVertically
		// takes over on the next update.
		this.velY = velY;
		onGround = false;
		bounds.setPosition(x, y);
	}

	public void loadParticles()
	{
		// Loads the trail that draw renders while speedBoost is set, taking its images from the
		// particles folder.
		speedTrail.load(Gdx.files.internal("particles/speedTrail"),Gdx.files.internal("particles"));
	}
}
