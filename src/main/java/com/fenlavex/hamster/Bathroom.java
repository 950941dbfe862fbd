/*
 * Runs the bathroom room of a pet game. Each frame, update copies touch input from m, then
 * advances poop, the washing machine, the toilet jump, sponge and shower cleaning, the toothbrush
 * and random events, most of which raise the HYGIENE stat. draw paints the floor, wall, back poops
 * and fixtures; drawInFront then layers props, bubbles, front poops, shower drops and the random
 * event on top. The sponge, shower and brush are DragableObjects that can only be picked up from
 * their origin, and looping sounds are tracked by id, with -1 meaning no loop. The poop timer and
 * poop models persist through prefs keys prefixed with savePrep.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Poop;
import com.fenlavex.utils.Tweenable;

public class Bathroom extends BaseClass {

	/**
	 * yVel drives the toilet jump arc. The other timers count down by delta and spawn when they go
	 * negative. origScale and tarScale hold the pet size before the toilet jump and the size being
	 * eased toward.
	 */
	float yVel, poopT, spawnShowerDropT, bubbleT, bucketBubbleT, origScale, tarScale, brushBubbleT;
	Array<Bubble> bubbles = new Array<Bubble>();
	Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
	Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();
	Array<Bubble> brushBubbles = new Array<Bubble>();
	/**
	 * Ids returned by loop(); -1 means no loop is running, so every start checks for -1 and every
	 * stop writes -1 back.
	 */
	long spongeSound = -1, showerSound = -1, brushSound = -1;

	public Bathroom(Game game) {
		super(game);
		// Field initializers run before the constructor body, so the bounds circles are already
		// set here and their centers become the drag origins.
		sponge = new DragableObject(game, spongeBounds.x, spongeBounds.y);
		shower = new DragableObject(game, showerBounds.x, showerBounds.y);
		brush = new DragableObject(game, brushBounds.x, brushBounds.y);

		// Only the brush has a release listener; the sponge and shower sounds are stopped by
		// polling draging() in updateCleaning.
		brush.setListener(brushListener);

		washerSmoke.load(Gdx.files.internal("particles/washer"), Gdx.files.internal("particles"));
	}
	
	/**
	 * Writes the count under poopSize and each model under poopIndex0 to poopIndex(n-1); loadData
	 * reads the same keys.
	 */
	public void saveData()
	{
		prefs.putFloat(savePrep + "poopT", poopT);
		prefs.putInteger(savePrep + "poopSize", poop.size);
		
		for(int i = 0; i < poop.size; i++)
		{
			prefs.putInteger(savePrep + "poopIndex" + i, poop.get(i).index);
		}
	}
	
	/**
	 * With no saved data, libGDX Preferences return 0 for the count, so no poop is added.
	 */
	public void loadData()
	{
		poopT = prefs.getFloat(savePrep + "poopT");
		
		for(int i = 0; i < prefs.getInteger(savePrep + "poopSize"); i++)
		{
			poop.add(new Poop(g, prefs.getInteger(savePrep + "poopIndex" + i)));
		}
	}
	
	protected static final int MAX_BUBBLES = 40;
	static final String savePrep = "bathroom_";
	boolean cleanTweenActive, washerActive, washerInitiated, onToilet, toilet;
	float clothesAlpha = 1, toiletScale = 1, toiletTarY, toiletY, toiletAnimDuration;
	
	// Poop related
	static final float POOP_CD = 7200;
	/**
	 * Event ids used as indexes into MainRoom.EVENT_NAMES; one is picked uniformly.
	 */
	static final int[] POSSIBLE_EVENTS = {0, 1, 2, 4};
	/**
	 * Indexed by the bathroom washer model id, as is TOILET_SEAT, so a model id must be 0 to 11.
	 */
	static final float[] SMOKE_X = {405, 405, 405, 405, 381, 392, 395, 395, 392, 392, 392, 392},
	SMOKE_Y = {411, 411, 411, 411, 428, 411, 424, 424, 411, 411, 411, 411};
	DragableObject sponge, shower, brush;
	
	/**
	 * Circle(x, y, radius) areas that a touch must start in to pick up each tool.
	 */
	Circle spongeBounds = new Circle(96, 171, 45), 
	showerBounds = new Circle(240, 632, 50),
	brushBounds = new Circle(376, 192, 40);

	Tweenable washerTween = new Tweenable();
	
	Tweenable toiletTween = new Tweenable();

	ParticleEffect washerSmoke = new ParticleEffect();
	
	ShapeRenderer debug = new ShapeRenderer();

	// Washer and toilet bounds
	Rectangle washerBounds = new Rectangle(326, 354, 160, 139), toiletRect = new Rectangle(183, 339, 100, 186);

	Array<Poop> poop = new Array<Poop>();

	// Toilet seat height per toilet model
	float[] TOILET_SEAT = {409, 409, 438, 438, 438, 409, 419, 419, 409, 409, 409, 409};
	
	/**
	 * Input is copied first because every sub-update below reads x, y, justTouched and isTouched
	 * instead of m.
	 */
	public void update(float delta)
	{
		// Update basic input
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		
		// Update poop
		updatePoop();
		
		// Update washer
		updateWasher();
		
		// Update toilet
		updateToilet();
		
		// Update cleaning
		updateCleaning();
		
		// Update toothbrush
		updateToothbrush();
		
		// Update random events
		updateRandomEvents();
	}
	
	private void updateToilet()
	{
		// toilet stays true from the jump on until the return landing, covering the jump up,
		// sitting and the jump down.
		if (!toilet) return;
		
		// Scale moves 0.5 per second toward tarScale and is clamped so it cannot overshoot; at
		// size 1 the shrink to 0.6 takes 0.8 s.
		if(toiletScale > tarScale)
		{
			toiletScale -= delta * 0.5f;
			
			if(toiletScale < tarScale)
				toiletScale = tarScale;
		}
		else if(toiletScale < tarScale)
		{
			toiletScale += delta * 0.5f;
			
			if(toiletScale > tarScale)
				toiletScale = tarScale;
		}
		g.pet.setSize(toiletScale);
		
		// Sitting on toilet
		if(toiletAnimDuration > 0)
		{
			// Hygiene rises only while the sitting timer runs.
			g.stats.modifyStat(Stats.HYGIENE, delta * 0.08f);
			
			// Update timer
			toiletAnimDuration -= delta;
			
			// Jump off toilet
			if(toiletAnimDuration <= 0) jumpOffToilet();
		}
		
		// Jumping to tarY
		if((toiletTarY > 0 && !onToilet) || (toiletTarY == 0 && toiletY > 0))
		{
			// Jump to tar Y value
			toiletY += yVel * delta;
			
			// Apply gravity
			yVel -= delta * 2500;
			
			// Check if animals falls back down to the floor
			if(yVel < 0 && toiletY < toiletTarY)
			{
				toiletY = toiletTarY;
				
				// A target of 0 means this was the jump off, so the whole toilet sequence ends
				// here.
				if (toiletY == 0)
				{
					toilet = false;
				}
				else
				{
					// Set boolean
					onToilet = true;
					
					// Play sound
					g.playSound(a.peeS);
					
					// Play animation
					g.pet.setAnimation("toilet", false);
					// Sitting lasts as long as the glad_toilet animation; the countdown above
					// calls jumpOffToilet when it reaches 0.
					toiletAnimDuration = g.pet.spine.getAnimationDuration("glad_toilet");
				}
			}
		}
	}
	
	private void updateRandomEvents()
	{
		// The timer is shared with mainRoom; on expiry it is reset to 60 to 180 (inclusive) and
		// this room is marked as hosting the event.
		if (g.mainRoom.randomEventT <= 0)
		{
			// Reset timer
			g.mainRoom.randomEventT = MathUtils.random(60, 180);
			
			// Set room to active
			g.mainRoom.roomWithEvent = MainRoom.BATHROOM;
			
			// Choose random event
			int event = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length - 1)];
						
			// Start action
			g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
			g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[event], false);
		}
	}

	/**
	 * A washer tap needs the shop tween at 0, the clothes fully shown and the menu closed;
	 * otherwise a toilet tap starts the jump unless one is already running.
	 */
	void tap()
	{
		// Start cleaning washer
		if(washerBounds.contains(x, y) && g.roomShop.tween.getValue() == 0 && clothesAlpha == 1 && !g.menu.open())
		{
			// Start cleaning
			washerInitiated = true;
		}
		else if(toiletRect.contains(x, y) && !toilet && !g.menu.open()) jumpOnToilet();
	}
	
	private void jumpOnToilet()
	{
		// Close menu
		if(g.menu.openingMenu) g.menu.toggleMenu();
		
		// Play sound
		g.playSound(a.jumpS[0]);
		
		// Set pos
		toiletTarY = TOILET_SEAT[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.TOILET]] - g.pet.spine.getY();
		
		// Set scale
		origScale = g.pet.size;
		// The pet shrinks to 60% on the seat, and origScale lets jumpOffToilet restore the size.
		tarScale = g.pet.size * 0.6f;
		
		// Set speed
		yVel = 1200;
		
		// Clear soap bubbles
		staticBubbles.clear();
		
		// Set boolean
		toilet = true;
	}
	
	/**
	 * Only sets targets; updateToilet's arc code then carries the pet down at 800 and clears
	 * toilet on landing.
	 */
	private void jumpOffToilet()
	{
		// Play sound
		g.playSound(a.jumpS[1]);
		
		// Reset pet animation
		g.pet.setIdle();
		
		// Set to false
		onToilet = false;
		
		// Set Y value
		toiletTarY = 0;
		
		// Set scale
		tarScale = origScale;
		
		// Set speed
		yVel = 800;
	}

	public void updateWasher()
	{
		// Washer tapped, hide clothes
		if (washerInitiated && clothesAlpha > 0 && !washerActive)
		{
			// Fade out clothes
			clothesAlpha -= delta * 1;

			// Start shaking washer once clothes are gone/there are no clothes
			if(clothesAlpha <= 0 || (g.pet.shirtVisible == false && g.pet.hatVisible == false))
			{
				// Set bools
				washerInitiated = false;
				// Clamped so the fade-in branch starts from exactly 0.
				clothesAlpha = 0;
				
				// Start washer
				startWasher();
			}
			
			// Update alpha
			g.pet.setClothesAlpha(clothesAlpha);
		}
		
		// Show clothes
		else if(!washerActive && clothesAlpha < 1)
		{
			// Fade clothes back in
			clothesAlpha += delta * 1;

			// Reset clothes alpha
			if(clothesAlpha >= 1)
				clothesAlpha = 1;

			// Update clothes
			g.pet.setClothesAlpha(clothesAlpha);
		}

		// Gain clean if wearing colthes
		if (washerActive && (g.pet.shirtVisible || g.pet.hatVisible))
		{
			// Clean pet
			g.stats.modifyStat(Stats.HYGIENE, delta * 0.07f);
		}
	}
	
	public void startWasher()
	{
		// Make sure washer isn't already active
		if (washerActive) return;
		
		// Play sound
		g.playSound(a.washingMachineS);
		
		// Set bool
		washerActive = true;
		
		// Shaking action
		Tween.to(washerTween, 0, 0.45f).target(1).repeatYoyo(13, 0).ease(TweenEquations.easeInOutBounce)
				.setCallback(new TweenCallback()
				{
					// Runs on completion, the engine's default callback trigger, so washerActive
					// is true for the whole shaking cycle.
					@Override
					public void onEvent(int type, BaseTween<?> source)
					{
						// Stop washer sound
						a.washingMachineS.stop();
						
						// Play complete sound
						g.playSound(a.washerCompleteS);
						
						// Not longer shaking
						washerActive = false;
						
						// Reset particles
						washerSmoke.reset();

						// Start particle effect
						washerSmoke.start();
					}
				}).start(m.tweenManager);
	}
	
	private void updatePoop()
	{
		// Iterates backwards so removeIndex does not shift elements that are still to be visited.
		for(int i = poop.size - 1; i >= 0; i--)
		{
			// Update poop and remove it once it has shrunk away
			Poop p = poop.get(i);
			p.update();
			
			if (p.scale <= 0)
				poop.removeIndex(i);
		}
	}
	
	public void draw(float offX, TextureRegion[] interior)
	{
		// The floor and wall are opaque, so blending is off while they are drawn and turned back
		// on for the sprites.
		b.disableBlending();
		// Draw interior
		b.draw(interior[MainRoom.FLOOR], offX, 0);

		b.draw(interior[MainRoom.WALL], offX, 382);
		b.enableBlending();

		// Draw poops in back
		for (Poop p : poop)
		{
			if (!p.inFront)
				p.draw(offX);
		}
		
		// Draw sink
		b.draw(interior[MainRoom.SINK], 4 + offX, 324);

		// Draw Toilet
		TextureRegion toiletR = interior[MainRoom.TOILET];
		// Arguments are x, y, originX, originY, width, height, scaleX, scaleY, rotation. Scaling
		// from the bottom center, a tween value of 1 squashes the toilet to 0.8 height.
		b.draw(toiletR, 238 + offX - a.w(toiletR) / 2, 320,
				a.w(toiletR) / 2,
				0, a.w(toiletR), a.h(toiletR), 1, 1 - toiletTween.getValue() * 0.2f, 0);
		
		// Draw Washer
		TextureRegion washerR = interior[MainRoom.WASHER];
		TextureRegion washerOnR = interior[MainRoom.WASHER_ON];
						
		// With tween value v, the washer rises 80v, widens by 0.1v, flattens by 0.1v and tilts
		// 20·sin(360v) degrees. At v = 0.25 it is 20 higher and tilted 20°.
		b.draw(washerActive ? washerOnR : washerR, 395 + offX - (a.w(washerR) / 2),
				327 + (80f * washerTween.getValue()), a.w(washerR) / 2, 0,
				a.w(washerR), a.h(washerR), 1 + (0.1f * washerTween.getValue()),
				1 + (-0.1f * washerTween.getValue()), 20 * MathUtils.sinDeg(washerTween.getValue() * 360));
		
		// Draw Smoke
		if (!washerSmoke.isComplete())
		{
			// Smoke origin depends on the washer model. The tables hold 12 entries, so the index
			// must be 0–11.
			washerSmoke.setPosition(SMOKE_X[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.WASHER]] + offX, SMOKE_Y[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.WASHER]]);
			// draw also advances the effect by delta, so the smoke only progresses while the room
			// is drawn.
			washerSmoke.draw(b, delta);
		}
	}
	
	/**
	 * Syncs toiletScale with the pet so the next shrink starts from its current size.
	 */
	public void onRoomLoaded()
	{
		// Update toilet scale
		toiletScale = g.pet.size;
	}

	/**
	 * Render methods also update, so bubbles move only while drawn. An alpha losing 0.7 per second
	 * lasts about 1.43 s.
	 */
	void renderBubbles(float offX)
	{
		for (int i = bubbles.size - 1; i >= 0; i--)
		{
			Bubble b = bubbles.get(i);
			b.update();
			b.draw(offX);

			if (b.alpha <= 0)
				bubbles.removeIndex(i);
		}
	}
	
	void renderBrushBubbles(float offX)
	{
		for (int i = brushBubbles.size - 1; i >= 0; i--)
		{
			Bubble b = brushBubbles.get(i);
			b.update();
			b.draw(offX);

			if (b.alpha <= 0)
				brushBubbles.removeIndex(i);
		}
	}

	void renderStaticBubbles(float offX)
	{
		for (int i = staticBubbles.size - 1; i >= 0; i--)
		{
			StaticBubble b = staticBubbles.get(i);
			b.update();
			b.draw(offX);

			if (b.alpha <= 0)
			{
				// Each popped soap bubble adds 0.0033333336 hygiene, roughly 1/300.
				g.stats.modifyStat(Stats.HYGIENE, 0.0033333336f);
				
				if(g.stats.stat[Stats.HYGIENE] >= 1)
				{
					g.unlockAchievement("CgkIh6vIjMAWEAIQAg");
				}
				
				staticBubbles.removeIndex(i);
			}
		}
	}

	/**
	 * Each overlap lowers the bubble's target alpha and the drop's alpha by 0.3. A bubble pops
	 * after 4 hits, when the target reaches -0.2. A drop starting at 0.8 is removed after its
	 * third hit.
	 */
	void renderShowerDrops(float offX)
	{
		for (int i = showerDrops.size - 1; i >= 0; i--)
		{
			ShowerDrop s = showerDrops.get(i);
			s.update();
			s.draw(offX);

			// Burst static bubbles
			for (StaticBubble b : staticBubbles)
			{
				if (Intersector.overlaps(b.bounds, s.bounds))
				{
					b.tarAlpha -= 0.3f;
					s.alpha -= 0.3f;
				}
			}

			// Drops are removed once 30 below the screen edge or fully faded.
			if (s.bounds.y < -30 || s.alpha <= 0)
			{
				showerDrops.removeIndex(i);
			}
		}
	}

	void updateToothbrush()
	{
		// Interact with brush
		if (brush.atOrigin() && justTouched
				&& brushBounds.contains(x, y) && !toilet)
		{
			brush.startDraging();
		}

		// Update brush
		brush.update(delta, x, y, isTouched);

		// Cleaning animal
		if (brush.draging())
		{
			// Brush animal if close enough
			float brushX = brush.getX() - 80;
			
			// Calculate brush y
			float brushY = brush.getY() + 20;
			
			// Check intersection
			if (g.mainRoom.kitchen.mouthCircle.contains(brushX - 49, brushY - 10))
			{
				// Play brush sound
				if (brushSound == -1 && g.soundOn)
				{
					brushSound = a.brush_teethS.loop();
				}
				
				// Clean pet
				g.stats.modifyStat(Stats.HYGIENE, delta * 0.15f);
				
				// Spawn brush bubbles
				brushBubbleT -= delta;
				
				// Every 0.15 to 0.25 s, 2 to 4 bubbles spawn at the mouth point within ±15 by ±7.
				if(brushBubbleT < 0)
				{
					brushBubbleT = MathUtils.random(.15f, .25f);
					
					for(int i = 0, len = MathUtils.random(2, 4); i < len; i++)
					{
						brushBubbles.add(new Bubble(brushX - 49, brushY - 10, 15, 7, a.brushBubbleR));
					}
				}
			}
		}
	}
	
	/**
	 * Clearing the id lets the next stroke restart the loop. At 0.95 hygiene or more the pet
	 * queues idle0; otherwise it is set idle.
	 */
	DragableListener brushListener = new DragableListener()
	{
		@Override
		public void releasedObject(float x, float y)
		{
			// Stop sound
			a.brush_teethS.stop();
			brushSound = -1;
			
			// Set idle
			if(g.stats.stat[Stats.HYGIENE] >= 0.95f)
			{
				g.pet.addAnimation("idle0", true);
			}
			else
			{
				g.pet.setIdle();
			}
		}
	};

	/**
	 * Handles the sponge, bucket bubbles and shower each frame, including their looping sounds.
	 */
	void updateCleaning()
	{
		// Interact with sponge
		if (sponge.atOrigin() && justTouched
				&& spongeBounds.contains(x, y) && !toilet)
		{
			sponge.startDraging();
			g.pet.setIdle();
		}

		// Update sponge
		sponge.update(delta, x, y, isTouched);

		// Cleaning animal
		if (sponge.draging() == true)
		{
			// Check if sponge is on pet
			if (Pet.BOUNDS.contains(x, y))
			{
				// Add a new bubble
				bubbleT -= delta;

				// The timer only resets while under MAX_BUBBLES. Otherwise it stays negative, and
				// the soap bubble attempts below run every frame.
				if (bubbleT < 0)
				{
					if (bubbles.size < MAX_BUBBLES)
					{
						bubbleT = MathUtils.random(.05f, .1f);
						bubbles.add(new Bubble(x, y, 30, 0, a.bubbleR));
					}

					// Add static bubble
					for (int i = 0; i < 4; i++)
					{
						// Get position
						float xPos = x + MathUtils.random(-28, 18);
						// Up to 4 attempts at integer offsets -28 to 18; a spot is skipped if it
						// falls inside an existing soap bubble or outside the pet.
						float yPos = y + MathUtils.random(-28, 18);

						if (!bubbleFreeSpot(xPos, yPos))
							continue;

						if (Pet.BOUNDS.contains(xPos, yPos))
						{
							staticBubbles.add(new StaticBubble(xPos, yPos));
						}
					}
				}

				g.stats.modifyStat(Stats.HYGIENE, delta * 0.15f);
				
				if(g.stats.stat[Stats.HYGIENE] >= 1)
				{
					g.unlockAchievement("CgkIh6vIjMAWEAIQAg");
				}
			}
			
			// Play sound
			if (g.soundOn && spongeSound == -1)
			{
				spongeSound = a.soap_bubblesS.loop();
			}
		}
		// Stop sound
		else if (spongeSound != -1)
		{
			a.soap_bubblesS.stop();
			spongeSound = -1;
		}

		// Add bubbles in bucket
		bucketBubbleT -= delta;

		// Bucket bubbles spawn every 0.15 to 0.35 s regardless of input and share the bubbles
		// list, so they count toward MAX_BUBBLES.
		if (bucketBubbleT < 0)
		{
			bucketBubbleT = MathUtils.random(.15f, .35f);
			bubbles.add(new Bubble(56, 257, 30, 5, a.bubbleR));
		}

		// Interact with shower
		if (shower.atOrigin() && justTouched
				&& showerBounds.contains(x, y))
		{
			shower.startDraging();
		}

		// Update shower
		shower.update(delta, x, Math.max(478, y), isTouched);

		if (shower.draging())
		{
			// Add shower drop
			spawnShowerDropT -= delta;
			
			// Play sound
			if (g.soundOn && showerSound == -1)
			{
				showerSound = a.showerS.loop();
			}

			if (spawnShowerDropT < 0)
			{
				spawnShowerDropT = MathUtils.random(.05f, .1f);

				// Each burst adds 3 to 6 drops within ±40 in x, and 10 to 30 below the shower in
				// y.
				for (int i = 0, len = MathUtils.random(3, 6); i < len; i++)
				{
					showerDrops.add(new ShowerDrop(shower.getX() + MathUtils.random(-40, 40), shower.getY()
							+ MathUtils.random(-10, 10) - 20));
				}
			}
		}
		// Stop sound
		else if (showerSound != -1)
		{
			a.showerS.stop();
			showerSound = -1;
		}
	}

	/**
	 * Returns false if the point lies inside any existing soap bubble, so they don't stack.
	 */
	private boolean bubbleFreeSpot(float xPos, float yPos)
	{
		for(StaticBubble b : staticBubbles)
		{
			if (b.bounds.contains(xPos, yPos))
				return false;
		}
		
		return true;
	}

	public void drawInFront(float offX)
	{
		// Later draws cover earlier ones: the bucket and glass back first, then the glass front
		// over the brush holder, then bubbles, tools, front poops, drops and the event.
		b.draw(a.bucketR, 10 + offX, 170);

		m.drawTexture(a.glassBkR, 378 + offX, 143 + a.h(a.glassR));
		
		// Draw toothbrush holder
		if(brush.atOrigin)
		{
			m.drawTexture(a.brushIdleR, 10 + offX + brushBounds.x, 50 + brushBounds.y, 1, 0);
		}
		
		
		m.drawTexture(a.glassR, 378 + offX, 143 + a.h(a.glassR)/2);
		
		// Render brush bubbles
		renderBrushBubbles(offX);
		
		// Draw toothbrush
		if(!brush.atOrigin)
		{
			brush.draw(a.brushR, -80 + offX, 20, 1, 0);
		}

		renderStaticBubbles(offX);
		renderBubbles(offX);
		
		sponge.draw(a.spongeR, offX, 0, 1, 0);
		shower.draw(a.showerR, offX, 240, 1, 0);
		
		// Draw poop in front
		for (Poop p : poop)
		{
			if (p.inFront)
				p.draw(offX);
		}
				
		renderShowerDrops(offX);
		
		// Draw random event
		if (g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent == MainRoom.BATHROOM)
		{
			g.mainRoom.randomEvent.render(delta);
			g.mainRoom.randomEvent.setPosition(240 + offX, 400);
		}
	}

	/**
	 * The sprite batch is ended because it and the ShapeRenderer can't both be active, then
	 * restarted so the caller's batch state is unchanged. The projection is 480 by 800.
	 */
	private void drawDebug()
	{
		b.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Line);
		debug.polygon(Pet.BOUNDS.getTransformedVertices());
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		b.begin();
	}

	/**
	 * Each full 7200 of poopT allows one spawn, up to 3, only while fewer than 3 poops exist. For
	 * example, poopT 15000 gives floor(2.08) = 2 spawns. Only models 0 to 2 not already present
	 * are added, and the remainder of poopT is discarded.
	 */
	public void updateAlways(float delta)
	{
		if (poopT >= POOP_CD)
		{
			// Spawn poops based off of poopT value
			int repeat = Math.min(MathUtils.floor(poopT / POOP_CD), 3);
			
			// Look to spawn another poop
			while (repeat > 0 && poop.size < 3)
			{
				// Get random int
				int rand = MathUtils.random(2);
				
				// Look for a model that hasn't been used yet
				
				boolean modelUsed = false;

				for (Poop p : poop)
				{
					if (p.index == rand)
					{
						modelUsed = true;
						break;
					}
				}
				
				// Model hasn't been spawned, spawn it
				if(!modelUsed)
				{
					poop.add(new Poop(g, rand));
					repeat--;
				}
			}
			
			// Reset timer
			poopT = 0;
		}
	}

	/**
	 * True during the clothes fade-out, the washing cycle and the fade back in.
	 */
	public boolean washerActive()
	{
		return washerInitiated || clothesAlpha < 1 || washerActive;
	}
	
	class StaticBubble
	{
		Circle bounds = new Circle();
		/**
		 * tarAlpha only drops through shower drop hits, and update lowers alpha toward it at 5 per
		 * second.
		 */
		float alpha = 1, tarAlpha = alpha, size = MathUtils.random(0.5f, 1f), rotation;

		StaticBubble(float x, float y)
		{
			// A size of 0.5 to 1 gives a hit radius of about 2.25 to 9.5.
			bounds.set(x, y, size / 2 * 29 - 5);
			rotation = MathUtils.random(-20, 20);
		}

		void update()
		{
			if (alpha > tarAlpha)
				alpha -= delta * 5;
		}

		void draw(float offX)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Math.max(0, alpha));
			m.drawTexture(a.bubbleR, offX + bounds.x, bounds.y, size,
					rotation);
			b.setColor(Color.WHITE);
		}
	}

	/**
	 * Bubbles rise 70·size per second, sway ±10·size through a sine of deg, and fade out over
	 * about 1.43 s.
	 */
	class Bubble
	{
		TextureRegion texture;
		float alpha = 1, size, deg, posX, posY;

		Bubble(float x, float y, float xRange, float yRange, TextureRegion bubbleR)
		{
			texture = bubbleR;
			size = MathUtils.random(0.5f, 1f);
			deg = MathUtils.random(360);
			posX = x + MathUtils.random(-xRange, xRange);
			posY = y + MathUtils.random(-yRange, yRange);
		}

		void update()
		{
			deg += delta * 80 * size;
			posY += delta * 70 * size;
			alpha -= delta * 0.7f;
		}

		void draw(float offX)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Math.max(alpha, 0));
			m.drawTexture(texture, posX + MathUtils.sinDeg(deg) * 10 * size  + offX, posY, false, false, size, 0);
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * Drops fall 400·speedMult per second, 280 to 520, and start with alpha 0.3 to 0.8.
	 */
	class ShowerDrop
	{
		Circle bounds = new Circle();
		float alpha, speedMult;

		ShowerDrop(float x, float y)
		{
			bounds.set(x, y, 5);
			alpha = MathUtils.random(0.3f, 0.8f);
			speedMult = MathUtils.random(0.7f, 1.3f);
		}

		void update()
		{
			bounds.y -= delta * 400 * speedMult;
		}

		void draw(float offX)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Math.max(0, alpha));
			m.drawTexture(a.waterDropR, bounds.x + offX, bounds.y);
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * Only the soap bubbles are cleared; the other bubble and drop lists keep their contents.
	 */
	public void onLeaveRoom() {
		// Clear bubbles
		staticBubbles.clear();
	}
}
