/*
 * Runs the first-launch tutorial for a new pet: tap the egg until it hatches, name the pet, wash
 * it with sponge and shower, feed it two items, then switch the lamp off so it sleeps. Each frame,
 * update copies the touch state from m and runs updateStages, a switch on stage that moves from 0
 * to 3. Tween callbacks and flags set by the egg, food and name listeners are what advance it.
 * cleanTween and foodTween slide each tool set in and out, and draw renders everything from the
 * same fields. load must call loadIntroduction(true) before the first update, because stage 0
 * reads egg, which only exists after that call.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Main;
import com.fenlavex.hamster.Pet;
import com.fenlavex.hamster.Stats;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Introduction extends AppHandler {

	/**
	 * Fraction of the remaining gap the tutorial hand covers each frame, so speed depends on frame
	 * rate: a 100 px gap shrinks to 95 px after one frame.
	 */
	static final float LERP_SPEED = 0.05f;

	static final boolean PORTRAIT = true;

	/**
	 * Caps only the bubbles the sponge spawns; the bucket keeps adding bubbles regardless.
	 */
	protected static final int MAX_BUBBLES = 40;
	/**
	 * Frame time stored by update, so the inner classes and the render helpers called from draw
	 * use the same step.
	 */
	float delta;

	float x, y;

	boolean isTouched;
	boolean justTouched;

	//asset stuff
	SpineObject opening;

	SpineObject egg;
	SpineObject dream;

	/**
	 * Seconds left before the next dream starts; it only counts down while the lamp is off and no
	 * dream is playing.
	 */
	float dreamT;

	/**
	 * Index into a.foodR[0], with -1 meaning the plate is empty; each bite moves it 2 -> 9 -> -1.
	 */
	int foodType = 2;

	TextureRegion backgroundR;

	TextureRegion lampR, lampOnR;

	boolean lampOn = true;

	/**
	 * Touch circles in the 480x800 portrait layout; the sponge and shower circles also give their
	 * DragableObject origins.
	 */
	Circle spongeBounds = new Circle(96, 131, 45);
	Circle showerBounds = new Circle(240, 600, 50);
	Circle foodCircle = new Circle(240, 86, 45);
	Circle mouthCircle = new Circle(240, 240, 45);
	Circle lampBounds = new Circle(58, 438, 80);
	Circle eggBounds = new Circle(240, 281, 120);

	Rectangle pokeBounds = new Rectangle(175, 202, 117, 147);

	DragableObject sponge;
	DragableObject shower;

	/**
	 * Stays true until scrubbing has raised hygiene to 0.5 and at least 20 foam bubbles sit on the
	 * pet; after that the hint switches to the shower.
	 */
	boolean needSponge = true;
	float hygiene;

	/**
	 * Ids returned by Sound.loop(); -1 means no loop is playing.
	 */
	long spongeSound = -1;
	long showerSound = -1;

	/**
	 * Outline of the pet's body; the sponge only makes foam and raises hygiene inside it.
	 */
	Polygon BOUNDS = new Polygon(new float[]{205, 241, 215, 219, 262, 217, 276, 247, 276, 313, 204, 318});

	Transition transition;

	public Sound introQuestionS;
	public Sound introSlideS;
	public Sound introHatchS;
	public Sound introPickNameS;
	public Sound introThudS;
	public Sound introSpawnS;
	public Sound introTapEggS;

	Sound[] introScratchS = new Sound[3];

	SkeletonData eggD;

	SpineObject hand;
	boolean leaveTransitionStarted;

	public Introduction(final Game game){
		super(game);

		game.stats.testStats(0);

		sponge = new DragableObject(game, spongeBounds.x, spongeBounds.y);
		shower = new DragableObject(game, showerBounds.x, showerBounds.y);
		transition = new Transition(game);
		transition.setBlackoutDuration(1);

		transition.setSpeed(0.6f);

		// Fires when the leave transition started in stage 3 finishes: the pet goes idle, the
		// intro assets are released, then control moves on.
		transition.setListener(new TransitionListener() {

			@Override
			public void transitionDone(int type) {
				setIdle();
				loadIntroduction(false);
				leave();
			}
		});

		// Hand and dream use skeleton data from a; the egg is built later in loadIntroduction
		// because it needs the atlas loaded there.
		hand = new SpineObject(game, a.tutorialD);

		dream = new SpineObject(game, a.dreamD);

		landscape = false;

		dragableFood = new DragableObject(game, 240, 240-165);

		dragableFood.setListener(foodListener);
	}

	void playSound(Sound sound, float volume) {
		g.playSound(sound, volume);
	}

	int handPhase;
	boolean drawHand;

	DragableObject dragableFood;

	/**
	 * Demo loop that repeats while called. Phase 0 places the hand at (px,py) and plays drag_down,
	 * then drag_idle; once drag_idle is active, the target becomes (px2,py2). Phase 1 lerps to
	 * within 5 px, plays drag_up, and when that completes hides the hand and retargets the start.
	 * Phase 2 glides back unseen and returns to phase 0. hideHand resets the phase.
	 */
	void moveHand(float px, float py, float px2, float py2){

		if(handPhase == 0){

			if(!drawHand){

				handPos.set(px, py);

				target.set(handPos);

				drawHand = true;

				hand.setAnimation("drag_down", false);

				hand.addAnimation("drag_idle", true);

			}

			if(hand.isAnimationActive("drag_idle")){

				handPhase++;

				target.set(px2, py2);

			}

		}else if(handPhase == 1){

			if(handPos.dst(target) > 5){

				handPos.lerp(target, LERP_SPEED);

				// Plays drag_up only once, on the frame the hand first comes within 5 px.
				if(handPos.dst(target) <= 5){

					hand.setAnimation("drag_up", false);

				}

			}else{

				if(hand.isComplete()){

					handPhase++;

					target.set(px, py);

					drawHand = false;

					hand.clearAnimations();
				}

			}

		}else if(handPhase == 2){

			if(handPos.dst(target) > 5){

				handPos.lerp(target, LERP_SPEED);

			}else{

				// drawHand is already false here, so the next phase 0 call places the hand at the
				// start again and replays drag_down.
				handPhase = 0;

			}

		}


	}

	Vector2 handPos = new Vector2();

	Vector2 target = new Vector2();

	TextureAtlas introA;
	TextureAtlas eggA;
	int stage;

	boolean shownNamePrompt;

	float bubbleT, bucketBubbleT;

	Array<Bubble> bubbles = new Array<Bubble>();
	Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
	Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();

	float spawnShowerDropT;

	/**
	 * Foam stuck to the pet. It never fades alone; only shower drops lower tarAlpha.
	 */
	class StaticBubble{

		Circle bounds = new Circle();

		float alpha = 1;
		float tarAlpha = alpha;
		float size = MathUtils.random(0.3f, 0.6f);
		float rotation;

		StaticBubble(float x, float y){

			// Radius works out to 9.5 * size, so a size of 0.4 gives a 3.8 px circle.
			bounds.set(x, y, size/2 * 29 - size * 5);

			rotation = MathUtils.random(-20, 20);

		}

		void update(){

			// Fades at 5 alpha per second and can undershoot tarAlpha; draw clamps the alpha at 0.
			if(alpha > tarAlpha) alpha -= delta * 5;

		}

		void draw(){

			b.setColor(1, 1, 1, Math.max(0, alpha));

			m.drawTexture(a.bubbleR, bounds.x, bounds.y, size, rotation);

			b.setColor(Color.WHITE);

		}

	}

	/**
	 * Falling water drop; speedMult of 0.7 to 1.3 gives 280 to 520 px per second.
	 */
	class ShowerDrop{

		Circle bounds = new Circle();

		float alpha;

		float speedMult;

		ShowerDrop(float x, float y){

			bounds.set(x, y, 5);

			alpha = MathUtils.random(0.3f, 0.8f);

			speedMult = MathUtils.random(0.7f, 1.3f);

		}

		void update(){

			bounds.y -= delta * 400 * speedMult;

		}

		void draw(){

			b.setColor(1, 1, 1, Math.max(0, alpha));

			m.drawTexture(a.waterDropR, bounds.x, bounds.y);

			b.setColor(Color.WHITE);

		}

	}

	/**
	 * Rising bubble that climbs 70*size px per second and sways up to 10*size px along a sine.
	 * Losing 0.7 alpha per second, it disappears after about 1.43 s.
	 */
	class Bubble{

		float alpha = 1;
		float size = MathUtils.random(0.5f, 1f);
		float deg = MathUtils.random(360);
		float pX, pY;

		Bubble(float px, float py, float rx, float ry){

			pX = px + MathUtils.random(-rx, rx);
			pY = py + MathUtils.random(-ry, ry);
		}

		void update(){

			deg += delta * 80 * size;

			pY += delta * 70 * size;

			alpha -= delta * 0.7f;
		}

		/**
		 * xOff lets the bubbles slide along with the cleaning tools.
		 */
		void draw(float xOff){

			b.setColor(1, 1, 1, Math.max(alpha, 0));

			m.drawTexture(a.bubbleR, pX + MathUtils.sinDeg(deg) * 10 * size + xOff, pY, false, false, size, 0);

			b.setColor(Color.WHITE);

		}

	}

	boolean hatched;

	boolean setName;

	boolean namingPet;

	float petSize = 0.5f;

	float sleepAlpha;

	@Override
	public void update(float delta) {

		this.delta = delta;

		this.x = m.x;
		this.y = m.y;

		this.justTouched = m.justTouched;
		this.isTouched = m.isTouched;

		transition.update(delta);

		if(isTouched){
			g.pet.lookAt(x, y);
		}else{
			g.pet.moveEyesRandomly(delta);
		}

		// Poking works only after hatching, with the light on, and while idle0 plays, so it never
		// cuts into chewing or sleeping.
		if(lampOn && justTouched && hatched){

			if(pokeBounds.contains(x, y)){

				if(g.pet.isAnimationActive("idle0")){

					g.pet.poke();

				}

			}

		}

		updateStages();

	}

	void updateStages(){

		switch(stage){
		case 0:

			// Stage 0: a tap on the idle egg plays break. Its spawn event sets hatched; once the
			// egg animation ends the name prompt opens once, and onSetName sets the flag that
			// moves the stage on.
			if(justTouched && egg.isAnimationActive("idle")){

				if(eggBounds.contains(x, y)){

					egg.setAnimation("break", false);
					g.playSound(introTapEggS);

				}

			}

			if(hatched && !egg.active()){

				if(!shownNamePrompt){

					g.setName(true);
					shownNamePrompt = true;

				}

			}

			if(setName){

				stage++;

			}

			break;
		case 1:

			// Starts the slide-in only while the value is exactly 0; once the tween moves it, the
			// check no longer passes.
			if(cleanTween.getValue() == 0 && setName){

				g.playSound(a.swoshS);

				Tween.to(cleanTween, 0, 1f).ease(TweenEquations.easeOutBack).target(1).start(m.tweenManager);

			}

			// Tools react only once fully slid in, which is a value of exactly 1.
			if(cleanTween.getValue() == 1){

				updateCleaning();

				hygiene = g.stats.stat[Stats.HYGIENE];

				if(needSponge){
					
					if(sponge.draging()){
						
						hideHand();
						
					}else{

						moveHand(94, 131, 239, 265);	
						
					}
										
				}else{

					if(shower.draging()){

						hideHand();
						
					}else{

						// Keeps showing the shower hint until hygiene reaches 1 and all foam is
						// washed off. Then the tools slide out and the callback moves to stage 2.
						if(hygiene < 1 || staticBubbles.size > 0){

							moveHand(240, 595, 240, 478);

						}else{

							Tween.to(cleanTween, 0, 1f).ease(TweenEquations.easeInBack).target(0).setCallback(new TweenCallback() {

								@Override
								public void onEvent(int type, BaseTween<?> source) {

									stage++;

									g.pet.setIdle();
								}
							}).start(m.tweenManager);

						}
					}
				}

			}

			break;
		case 2:

			if(foodTween.getValue() == 0){

				g.playSound(a.swoshS);

				handPos.set(240, 96);

				Tween.to(foodTween, 0, 1f).target(1).ease(TweenEquations.easeOutBack).start(m.tweenManager);

			}

			if(foodTween.getValue() == 1){

				updateFood();

				// Hides the hint while food is dragged or eaten, when the plate is empty, or while
				// the food is still returning to the plate.
				if(dragableFood.draging() || foodType == -1 || chewDuration > 0 || !dragableFood.atOrigin()){

					hideHand();

				}else{

					moveHand(240, 96, 240, 250);

				}


				// Feeding ends once both items are eaten, chewing has finished and hunger is full.
				if(foodType == -1 && chewDuration <= 0 && g.stats.stat[Stats.HUNGER] == 1){

					Tween.to(foodTween, 0, 1f).target(0).ease(TweenEquations.easeInBack).setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {

							stage++;

						}
					}).start(m.tweenManager);

				}

			}

			break;
		case 3:

			if(lampOn){

				// Pulses the hand over the lamp, 10 px right of and 20 px above the centre of the
				// lamp circle.
				drawHandPush((int) lampBounds.x + 10, (int) lampBounds.y + 20);

				if(justTouched){

					if(lampBounds.contains(x, y)){

						lampOn = false;

						g.playSound(a.lightSwitchS);

						g.pet.spine.setAnimation("sleep_idle", true);

						dreamT = 0.5f;

					}

				}

			}

			if(!lampOn){

				hideHand();

				// Sleep rises by 1/7 per second, so an empty stat fills in 7 s; the full value
				// starts the leave transition once.
				g.stats.modifyStat(Stats.SLEEP, delta * (1/7f));

				if(!dream.active()) dreamT -= delta;

				if(dreamT <= 0){

					onStartDreaming();

				}

				// Darkening overlay fades in at 1 per second and stops at 0.6 alpha.
				sleepAlpha += delta;

				sleepAlpha = Math.min(0.6f, sleepAlpha);

				if(g.stats.stat[Stats.SLEEP] == 1 && !leaveTransitionStarted){

					transition.start(1);
					leaveTransitionStarted = true;

				}

			}

			break;
		}

	}

	private void drawHandPush(int x, int y) {

		drawHand = true;

		handPos.set(x, y);

		hand.setAnimation("push", true);

	}

	/**
	 * MathUtils.random(3) is inclusive, so one of dream0 to dream3 plays, followed by a pause of 1
	 * to 3 s.
	 */
	void onStartDreaming() {

		dream.setAnimation("dream"+MathUtils.random(3), false);

		dreamT = MathUtils.random(1f, 3f);

	}

	private void hideHand() {

		handPhase = 0;

		drawHand = false;

	}

	private void setIdle() {

		g.pet.setIdle();

	}

	/**
	 * Judges the release by the touch point x,y, not by the entity position. In the mouth with
	 * hunger below 1 the pet chews, unless it already is; when hunger is full it refuses.
	 */
	DragableListener foodListener = new DragableListener() {

		@Override
		public void releasedObject(float entityX, float entityY) {

			if(mouthCircle.contains(x, y)){

				if(g.stats.stat[Stats.HUNGER] < 1){

					if(g.pet.isAnimationActive("food_chew")) return;

					// The mood-prefixed chew length sets how long updateFood keeps adding hunger;
					// a 1 s chew adds about 0.3.
					chewDuration = g.pet.spine.getAnimationDuration(Pet.moodPrepend[g.pet.mood] + "_" + "food_chew");

					g.pet.setAnimation("food_chew", false);
					g.pet.queueIdle();

					g.playSound(a.eatS, 1);

					dragableFood.reset();

					if(foodType == 9) foodType = -1;
					else foodType = 9;

				}else{

					g.pet.setAnimation("food_refuse", false);
					g.pet.queueIdle();

				}

			}else{

				if(!g.pet.isAnimationActive("food_chew")){

					g.pet.setIdle();

				}

			}

		}

	};

	@Override
	public void load() {

		loadIntroduction(true);

		g.app = this;

		g.m.setOrientation(PORTRAIT);

		g.pet.setSize(petSize);

		g.pet.shirtVisible = true;

		g.pet.shirt = 28;

		g.pet.equipShirt(28);

	}

	/**
	 * Hands over to the main room through the app transition.
	 */
	@Override
	public void leave() {

		g.stats.stat[Stats.FITNESS] = 0.3f;

		g.appTransition.start(1);

		g.mainRoom.continueIntroduction();

	}

	@Override
	public void draw() {

		b.begin();

		drawNormalStages();

		b.end();

		transition.draw();

	}

	private void drawNormalStages() {

		// Background is opaque, so blending is off for it. Later draws go in layers: pet, egg,
		// name, lamp, tools, hand, darkness, then the dream above the darkness so it shows.
		b.disableBlending();

		b.draw(backgroundR, 0, 0);

		b.enableBlending();

		if(hatched) g.pet.draw(240, 220, delta);

		if(egg.active()) 	egg.render(delta);
		drawName(375);

		b.draw(lampOn ? lampOnR : lampR, 59 - a.w(lampR)/2f, 390);

		if(cleanTween.getValue() > 0){

			// Slides from -140 to 0 as the tween goes from 0 to 1, while the shower's x offset
			// falls from 300 to 0.
			float xPos = cleanTween.getValue() * 140 + (-140);

			b.draw(a.bucketR, xPos + 10, 120 + 10);

			renderBubbles(xPos);

			renderStaticBubbles();

			renderShowerDrops();

			sponge.draw(a.spongeR, xPos, 0, 1, 0);

			shower.draw(a.showerR, 300 - (300 * cleanTween.getValue()), 240, 1, 0);

		}

		if(foodTween.getValue() > 0){

			float xPos = foodTween.getValue() * 320 + (-320);

			drawFood(xPos);

		}

		// The hand skeleton sits 30 px right of handPos.
		hand.setPosition(handPos.x + 30, handPos.y);

		if(drawHand) hand.render(delta);

		b.setColor(1, 1, 1, sleepAlpha);

		b.draw(a.blackR, 0, 0, 480, 800);

		b.setColor(Color.WHITE);

		if(dream.active()){

			dream.setPosition(200, 328);

			dream.render(delta);

		}

	}

	private void drawName(float y) {

		if(!setName) return;

		a.font.getData().setScale(0.4f);

		a.font.setColor(Color.WHITE);

		a.font.draw(b, g.name, 0, y, 480, Align.center, false);

	}

	void drawFood(float x){

		m.drawTexture(a.plateR, 240 + x, 77);

		if(foodType > -1){

			final TextureRegion textureRegion = a.foodR[0][foodType];

			// Centres the food horizontally on its drag position, bottom edge at its y, shifted by
			// the plate's slide offset.
			b.draw(textureRegion, x + (dragableFood.getX() - a.w(textureRegion)/2f), dragableFood.getY(), a.w(textureRegion)/2f, 0,
					a.w(textureRegion), a.h(textureRegion), 1, 1, 0);
		}

	}

	float chewDuration;

	/**
	 * While chewing, hunger rises by about 0.3 per second. A touch on the plate with food left
	 * starts the drag, and the pet opens its mouth unless it is chewing.
	 */
	private void updateFood() {

		if(chewDuration > 0){

			chewDuration -= delta;

			g.stats.modifyStat(Stats.HUNGER, delta * 0.29999998f);

		}

		dragableFood.update(delta, x, y, isTouched);

		if(justTouched){

			if(foodCircle.contains(x, y) && foodType > -1){

				dragableFood.startDraging();

				if(g.pet.isAnimationActive("food_chew")) return;

				g.pet.setAnimation("food_open", false);
				g.pet.queueAnimation("food_idle", true);

			}

		}
	}

	Tweenable cleanTween = new Tweenable();
	Tweenable foodTween = new Tweenable();

	void renderBubbles(float xOff){


		// Walks backwards so removeIndex does not skip the next element.
		for(int i = bubbles.size - 1; i >= 0; i--){

			Bubble bubble = bubbles.get(i);

			bubble.update();

			bubble.draw(xOff);

			if(bubble.alpha <= 0) bubbles.removeIndex(i);

		}

	}

	void renderStaticBubbles(){

		for(int i = staticBubbles.size - 1; i >= 0; i--){

			StaticBubble bubble = staticBubbles.get(i);

			bubble.update();

			bubble.draw();

			if(bubble.alpha <= 0){

				staticBubbles.removeIndex(i);

				// From hygiene 0.5, washing off 20 foam bubbles at 0.025 each brings it to 1.0.
				if(hygiene >= 0.5f)
					g.stats.modifyStat(Stats.HYGIENE, 0.025f);

			}

		}

	}

	void renderShowerDrops(){

		for(int i = showerDrops.size - 1; i >= 0; i--){

			ShowerDrop drop = showerDrops.get(i);

			drop.update();

			drop.draw();

			for(StaticBubble bubble : staticBubbles){

				// Each frame of overlap lowers both alphas by 0.3, so a drop with 0.8 alpha is
				// used up after three overlaps.
				if(Intersector.overlaps(bubble.bounds, drop.bounds)){

					bubble.tarAlpha -= 0.3f;

					drop.alpha -= 0.3f;

				}

			}

			if(drop.bounds.y < -30 || drop.alpha <= 0) showerDrops.removeIndex(i);

		}

	}

	void updateCleaning(){

		// The sponge can only be picked up while it rests at its origin.
		if(sponge.atOrigin()){

			if(justTouched){

				if(spongeBounds.contains(x, y)){


					sponge.startDraging();

					g.pet.setIdle();

				}

			}

		}

		sponge.update(delta, x, y, isTouched);

		if(sponge.draging()){

			if(BOUNDS.contains(x, y)){
				
				bubbleT -= delta;

				if(bubbleT < 0){

					if(bubbles.size < MAX_BUBBLES){

						bubbleT = MathUtils.random(0.05f, 0.1f);

						bubbles.add(new Bubble(x, y, 30, 0));

					}



					// Each spawn tick tries four foam spots, offset -28 to 18 around the touch. A
					// spot is used only if it is inside BOUNDS and not on existing foam.
					for(int i = 0; i < 4; i++){

						float staticX = x+MathUtils.random(-28, 18);
						float staticY = y+MathUtils.random(-28, 18);

						if(bubbleFreeSpot(staticX, staticY)){

							if(BOUNDS.contains(staticX, staticY)){

								staticBubbles.add(new StaticBubble(staticX, staticY));

							}

						}

					}


				}		

				// Scrubbing raises the first half of hygiene at 0.2 per second (0 to 0.5 in 2.5
				// s); the rest only comes from rinsing foam.
				if(hygiene < 0.5f){

					g.stats.modifyStat(Stats.HYGIENE, delta * 0.2f);

				}else{

					if(staticBubbles.size >= 20){

						needSponge = false;

					}

				}

			}

			if(g.soundOn && spongeSound == -1){

				spongeSound = a.soap_bubblesS.loop();

			}

		}else{

			if(spongeSound != -1){

				a.soap_bubblesS.stop(spongeSound);

				spongeSound = -1;

			}

		}

		bucketBubbleT -= delta;

		if(bucketBubbleT < 0){

			bucketBubbleT = MathUtils.random(0.15f, 0.35f);

			bubbles.add(new Bubble(56, 227, 30, 5));

		}

		if(shower.atOrigin()){

			if(justTouched){

				if(showerBounds.contains(x, y)){

					shower.startDraging();

				}

			}

		}

		// Touch y is clamped to at least 478, so the shower stays above the pet.
		shower.update(delta, x, Math.max(478, y), isTouched);

		if(shower.draging()){

			spawnShowerDropT -= delta;

			if(spawnShowerDropT < 0){

				spawnShowerDropT = MathUtils.random(0.05f, 0.1f);


				if(g.soundOn && showerSound == -1){
					showerSound = a.showerS.loop();
				}

				int dropCount = MathUtils.random(3, 6);

				for(int i = 0; i < dropCount; i++){

					showerDrops.add(new ShowerDrop(shower.getX() + MathUtils.random(-40, 40), shower.getY() + MathUtils.random(-10, 10) - 20));

				}
			}

		}else{

			// stop() without an id stops every playing instance of the shower sound.
			a.showerS.stop();

			showerSound = -1;

		}

	}

	/**
	 * A point counts as free when no foam circle contains it; new circles may still overlap old
	 * ones.
	 */
	private boolean bubbleFreeSpot(float x, float y) {

		for(StaticBubble sb : staticBubbles){

			if(sb.bounds.contains(x, y)){

				return false;

			}

		}

		return true;
	}

	/**
	 * Called once naming finishes; stage 0 moves on during the next update.
	 */
	public void onSetName(){

		namingPet = false;
		setName = true;

	}

	@Override
	public void dispose() {

		m.musicIntermissionT = 3f;
		m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;

		m.introduction = false;

		g.pet.reset();

		// Flushing stores the completion flag now, not at some later save.
		prefs.putBoolean("introductionCompleted", true);

		prefs.flush();

	}

	/**
	 * true loads the atlases, the egg skeleton and its listener, and the sounds; false releases
	 * the same atlases and sounds.
	 */
	void loadIntroduction(boolean load) {

		if(load){

			introA = new TextureAtlas(Gdx.files.internal("rooms/intro/items.atlas"));

			backgroundR = introA.findRegion("background");

			lampR = introA.findRegion("lamp");
			lampOnR = introA.findRegion("lampOn");

			eggA = new TextureAtlas(Gdx.files.internal("rooms/intro/egg/skeleton.atlas"));

			eggD = a.createSkeletonData(eggA, "rooms/intro/egg", 1);

			egg = new SpineObject(g, eggD);
			egg.setAnimation("enter", false);
			egg.addAnimation("idle", true);
			egg.setPosition(240, 281-61);
			egg.setListener(new SpineListener() {

				@Override
				public void onEvent(String str) {

					// Event names come from the egg animation; spawn marks the pet as hatched.
					if(str.equals("spawn")){

						System.out.println("hatched");

						hatched = true;

						playSound(introHatchS, 1f);
						playSound(introPickNameS, 1);

					}else if(str.equals("question")){

						playSound(introQuestionS, 1);

					}else if(str.equals("slide")){

						playSound(introSlideS, 1);

					}

					// Events scratch0 to scratch2 map to the matching entries of introScratchS.
					for(int i = 0; i < introScratchS.length; i++){

						if(str.equals("scratch" + i)){
							playSound(introScratchS[i], 1);
						}

					}

				}
			});

			introQuestionS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/question.mp3"));

			introSlideS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/slide.mp3"));

			introHatchS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/hatch.mp3"));

			introPickNameS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/pickName.mp3"));

			introThudS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/crate_thud.mp3"));

			introSpawnS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/spawn.mp3"));

			introTapEggS = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/tapEgg.mp3"));

			for(int i = 0; i < introScratchS.length; i++){

				introScratchS[i] = Gdx.audio.newSound(Gdx.files.internal("rooms/intro/scratch" + i + ".mp3"));

			}

		}else{

			introA.dispose();

			eggA.dispose();

			introTapEggS.dispose();
			introQuestionS.dispose();
			introSlideS.dispose();
			introHatchS.dispose();
			introPickNameS.dispose();
			introThudS.dispose();
			introSpawnS.dispose();

			for(int i = 0; i < introScratchS.length; i++){

				introScratchS[i].dispose();

			}

		}

	}

}
