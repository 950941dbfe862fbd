/*
 * Runs a room screen with a horizontally swiped row of animal habitat pages and a coin-operated
 * Box2D lottery wheel that awards animals. Each update copies touch state, eases the page scroll,
 * slows a stopped wheel and picks the winning ball, updates the habitats, handles button taps and
 * then steps the physics world. Draw renders the pages, page dots, the sliding lottery overlay and
 * the buttons. The lotteryTween value (0 closed, 1 open) is shared state: habitat updates, animal
 * movement and swiping run only while it is 0. Assets load asynchronously after load(), and update
 * returns early until they finish; the habitats and wheel cost persist in preferences.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class Zoo extends AppHandler {
	
	static final boolean PORTRAIT = true;
	/**
	 * Screen size in pixels; the camera is sized WIDTH/SCL by HEIGHT/SCL in physics metres.
	 */
	static final int WIDTH = 480, HEIGHT = 800;
	static final int INITIAL_ANIMAL_COST = 400;
	/**
	 * Angular velocity of the kinematic wheel in radians per second; a negative value turns it
	 * clockwise.
	 */
	static final float DEF_WHEEL_SPEED = -1.2f;
	/**
	 * Pixels per Box2D metre: positions are divided by SCL to create bodies and multiplied by SCL
	 * to draw, so the 140.5 px wheel radius becomes about 4.68 m.
	 */
	static float SCL = 30f;
	/**
	 * Pixel height where the winning ball is parked and where the won animal and the smoke are
	 * drawn.
	 */
	static final float WIN_BALL_Y = 62;
	
	//Save prep
	static final String savePrep = "Zoo_";
	
	//Room data
	float menuPos, flingVel;
	Array<Habitat> habitats;
	/**
	 * Indexed [environment][animalType]. The rows are the same arrays as grassR, desertR and iceR,
	 * so they hold textures once the atlas has loaded.
	 */
	TextureRegion[][] animalR;
	
	//Assets
	protected static final String folder = "rooms/zoo";
	AssetManager manager;
	TextureAtlas atlas;
	Sound cowS, pigS, horseS, elephantS, ballBounceS, pullLeverS, prizeS;
	TextureRegion leverR, machineR, wheelR, fenceR, shadowR, pageDotR;
	TextureRegion[] ballR = new TextureRegion[3],
					backgroundR = new TextureRegion[3],
					grassR = new TextureRegion[5],
					desertR = new TextureRegion[5],
					iceR = new TextureRegion[5];
	CoinManager coinManager;
	
	//Lottery Machine
	Tweenable lotteryTween = new Tweenable();
	/**
	 * True while the open/close tween runs; this blocks taps and further toggles until the
	 * callback clears it.
	 */
	private boolean lotteryTweenActive;
	ParticleEffect smoke = new ParticleEffect();
	Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();
	
	//Wheel
	Array<Ball> balls;
	float wheelSpeed = DEF_WHEEL_SPEED;
	/**
	 * wonAnimal -1 means no prize is shown.
	 */
	int wheelCost = INITIAL_ANIMAL_COST, wonAnimal, winningEnvironment;
	/**
	 * particleTimer counts down one second from the wheel stop to the prize reveal; wonAnimalAlpha
	 * counts down from 3 seconds of prize display.
	 */
	float particleTimer, wonAnimalAlpha;
	boolean stoppedWheel;
	Ball winningBall;
	Vector2 tmpBall = new Vector2();
	
	//I/O
	OrthographicCamera cam = new OrthographicCamera();
	Vector2 wheelCenter;
	/**
	 * exitCirc also serves as the return button while the lottery is open.
	 */
	Circle exitCirc = new Circle(432,660,40),
		   lotteryBounds = new Circle(31,560,40);
	
	/**
	 * Pixel shift applied to both the wheel centre and the starting heights of the balls.
	 */
	float wheelOffset = -95;
	/**
	 * Starting pixel positions of the ten balls, before wheelOffset is applied; the index also
	 * sets each ball's type.
	 */
	float[] ball_x;
	float[] ball_y;
	boolean lotteryActive;
	
	//Wheel geometry
	float wheelRadius = 140.5f;
	float wheelPieces = 24;
		
	Sort sorter = new Sort();
	
	/**
	 * Builds the wheel and the balls once in the constructor, so the physics world keeps its state
	 * across visits to the room.
	 */
	public Zoo(Game game) {
		super(game);
		
		animalR = new TextureRegion[][] { grassR, desertR, iceR };
		
		ball_x = new float[] {159,159,256,249,325,287,231,332,204,280};
		ball_y = new float[] {444,381,473,395,443,339,324,376,424,430};
		
		world = new World(new Vector2(0,-9.8f),true);
		
		balls = new Array<Ball>();
		habitats = new Array<Habitat>();
		// (240, -95 + 400) px gives a wheel centre of (8, about 10.17) m.
		wheelCenter = new Vector2(240/SCL, (wheelOffset + 400) / SCL);
		world.setContactListener(contactListener);
		cam.setToOrtho(false, WIDTH / SCL, HEIGHT / SCL);
		manager = new AssetManager();
		debug = new ShapeRenderer();
		landscape = false;
		coinManager = new CoinManager(game);
		
		//Wheel
		float wheelThickness = 0.1f;
		// 2π / 24, so each rim segment spans 15 degrees.
		float angle, angleInc = 2*MathUtils.PI / wheelPieces;
		BodyDef bDef = new BodyDef();
		FixtureDef fDef = new FixtureDef();
		
		bDef.position.set(wheelCenter);
		bDef.type = BodyDef.BodyType.KinematicBody;
		wheel = world.createBody(bDef);
		 
		detector = new GestureDetector(adapter );
		//Pieces
		PolygonShape poly = new PolygonShape();
		
		fDef.restitution = 0.8f;
		fDef.friction = 0.8f;
		fDef.density = 1;
		fDef.shape = poly;
		
		// Half-length of a segment, chosen so that neighbouring segments meet at the rim: 140.5 *
		// tan(7.5°) / 30 is about 0.62 m, or roughly 37 px in full.
		float hThickness = (float)(wheelRadius * Math.tan(angleInc/2) / SCL);
		
		for(int piece = 0; piece < wheelPieces; piece++) {
			angle = MathUtils.PI2 / wheelPieces * piece;
			poly.setAsBox(wheelThickness, hThickness, new Vector2((wheelRadius)/SCL*MathUtils.cos(angle), (wheelRadius)/SCL*MathUtils.sin(angle)), angle);
			
			wheel.createFixture(fDef);
			
			// ceil(24 / 3) = 8, so pieces 0, 8 and 16 also get a paddle. Rotating it a further 90
			// degrees makes it stick 68 px inward and outward from the rim, giving three paddles
			// 120 degrees apart that lift the balls.
			if(piece % MathUtils.ceil(wheelPieces/3) == 0) {
				poly.setAsBox((12.5f)/SCL, (68)/SCL, new Vector2((wheelRadius)/SCL*MathUtils.cos(angle), (wheelRadius)/SCL*MathUtils.sin(angle)), angle + MathUtils.PI/2);
				wheel.createFixture(fDef);
			}
		}
		
		// Box2D copies the shape into each fixture, so the shape can be disposed once the loop is
		// done.
		poly.dispose();
				
		//Balls
		float ballSize = 15;
		CircleShape ball = new CircleShape();
		ball.setRadius(ballSize/SCL);
		// bDef and fDef are reused; only the body type, restitution and shape change for the
		// balls.
		bDef.type = BodyDef.BodyType.DynamicBody;
		fDef.restitution = 0.9f;
		fDef.shape = ball;
		
		for(int i = 0; i < ball_x.length; i++){
			bDef.position.set(ball_x[i]/SCL, (ball_y[i] + wheelOffset)/SCL);
			Body ballBody = world.createBody(bDef);
			ballBody.createFixture(fDef);
			balls.add(new Ball(ballBody, i));
		}
		ball.dispose();
		
		smoke.load(Gdx.files.internal("particles/zoo"), Gdx.files.internal("particles"));
		
		// Runs last because addAnimal needs the habitats array to exist.
		loadData();
	}
	
	private void loadData() {		
		wheelCost = prefs.getInteger(savePrep + "wheelCost", INITIAL_ANIMAL_COST);
		
		//Habitats
		int habitatSize = prefs.getInteger(savePrep + "habitatSize");
		int environment, animalType, animalQuantity;
		
		for(int h = 0; h < habitatSize; h++) {
			environment = prefs.getInteger(savePrep + "habitat" + h + "Environment");
			animalType = prefs.getInteger(savePrep + "habitat" + h + "Animal");
			animalQuantity = prefs.getInteger(savePrep + "habitat" + h + "Quantity");
						
			// Each stored animal goes back through addAnimal. The first one creates the habitat
			// and the rest join it, so saved quantity q restores q animals and keeps the saved
			// page order.
			for(int i = 0; i < animalQuantity; i++) {
				addAnimal(environment, animalType, false);
			}
		}
		
		// Guarantees at least one page: a grass habitat with a random animal.
		if(habitats.size == 0) {
			habitats.add(new Habitat(0, MathUtils.random(grassR.length-1)));
		}
	}
	
	public void saveData() {
		prefs.putInteger(savePrep + "wheelCost", wheelCost);
		
		//Habitats
		prefs.putInteger(savePrep + "habitatSize", habitats.size);
		
		Habitat habitat;
		
		for(int h = 0; h < habitats.size; h++) {
			habitat = habitats.get(h);
			prefs.putInteger(savePrep + "habitat" + h + "Environment", habitat.environment);
			prefs.putInteger(savePrep + "habitat" + h + "Animal", habitat.animalType);
			prefs.putInteger(savePrep + "habitat" + h + "Quantity", habitat.animals.size);
		}
	}
	
	public void updateAlways(float delta){
		for(Habitat habitat: habitats) {
			habitat.updateAlways(delta);
		}
	}
	
	void resetWheel() {
		wheelSpeed = DEF_WHEEL_SPEED;
		stoppedWheel = false;
		
		// The winner was deactivated and parked; it is reactivated and moved to 301 px, near the
		// wheel centre at 305 px, so it rejoins the other balls.
		if(winningBall != null) {
			winningBall.body.setActive(true);
			winningBall.body.setTransform(240/SCL, 301/SCL, 0);
		}
		
		winningBall = null;
		wonAnimal = -1;
	}

	@Override
	public void update(float delta) {
		// Touch state is copied from m once per frame so the habitats, coins and animals all read
		// the same values.
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;
		
		//Load assets
		if(loadingAssets){
			updateAssets();
			return;
		}
		else if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			
			leave();
		}
		
		updateSwipe();
		
		//Slow wheel when stopped
		if(stoppedWheel && wheelSpeed < 0) {
			wheelSpeed += delta * 0.25f;
			if(wheelSpeed >= 0) {
				wheelSpeed = 0;
				checkForWinningBall();
			}
		}
		
		coinManager.update(delta);
		
		// Habitats freeze while the lottery overlay is open or moving.
		if(lotteryTween.getValue() == 0) {
			Habitat habitat;
			
			for(int h = 0; h < habitats.size; h++) {
				habitat = habitats.get(h);
				habitat.update();
					
			}
		}
		if(currentHabitat != null && isTouched && canSwipeMenu() && Math.abs(flingVel) < 1) {
			currentHabitat.moveAnimalsToward(x,y);
		}
		
		// After the one-second pause the winner is sent far off-screen (-999 m), the smoke starts,
		// the ball type picks the environment, and the prize is added and scrolled to.
		// wonAnimalAlpha = 3 then starts the countdown that ends in resetWheel.
		if(particleTimer > 0) {
			particleTimer -= delta;
			if(particleTimer <= 0) {
				winningBall.body.setTransform(-999, -999, 0);
				smoke.reset();
				smoke.start();
				
				winningEnvironment = winningBall.type;
				wonAnimal = getWonAnimal();
				g.playSound(prizeS);
				wonAnimalAlpha = 3;
				
				
				addAnimal(winningEnvironment, wonAnimal, true);
			}
		}
		
		// Applied every frame because the wheel is kinematic, so a change to wheelSpeed takes
		// effect at once.
		wheel.setAngularVelocity(wheelSpeed);
		
		if(justTouched && !lotteryTweenActive) {
			if(exitCirc.contains(x,y)){
				// Once the wheel has stopped, the return button does nothing, so the machine
				// cannot be closed in the middle of a draw.
				if(!lotteryActive) leave();
				else if(!stoppedWheel) toggleLotteryMachine();
			}
			else if(!lotteryActive && lotteryBounds.contains(x,y)) toggleLotteryMachine();
			else if(lotteryActive && !stoppedWheel && leverBounds.contains(x,y)) {
				if(g.coins >= wheelCost) {
					stoppedWheel = true;
					g.playSound(pullLeverS);
					g.coins -= wheelCost;
					
					communicator.sendAnalyticsData("Coins_Spent", "Room", getClass().getSimpleName());
					
					// The cost rises by 100 per pull up to 2000: 400, 500, … 1900, 2000, and then
					// it stays at 2000.
					if(wheelCost < 2000) wheelCost += 100;
				}
				else g.openIAP(false);
			}
		}
		
		updateWinningAlpha();
			
		// A fixed 1/30 s physics step, independent of the frame delta.
		world.step(1 / 30f, 4, 6);
	}

	private void updateWinningAlpha() {
		// wonAnimalAlpha starts at 0, so the first update drives it negative and calls resetWheel
		// once; after that this returns early until a prize sets it to 3.
		if(wonAnimalAlpha < 0) return;
		
		wonAnimalAlpha -= delta;
		// The prize stays visible for 3 s before the wheel resets.
		if(wonAnimalAlpha <= 0) resetWheel();
	}

	private int getWonAnimal() {
		// Returns a random index within that environment's animal row; any other environment gives
		// 0.
		switch(winningEnvironment) {
		case 0:
			return MathUtils.random(grassR.length - 1);
		case 1:
			return MathUtils.random(desertR.length - 1);
		case 2:
			return MathUtils.random(iceR.length - 1);
		}
		
		return 0;
	}

	private void checkForWinningBall() {
		winningBall = null;
		
		for(Ball ball: balls) {
			tmpBall.set(ball.body.getPosition().x * SCL, ball.body.getPosition().y * SCL);
			// The winning ball is the one nearest pixel (240, 180). The rim's lowest point is at
			// 305 - 140.5 = 164.5 px, so this point lies just inside the bottom of the wheel.
			if(winningBall == null || tmpBall.dst(240, 180) < winningBall.body.getPosition().scl(SCL).dst(240, 180)) {
				winningBall = ball;
			}
		}
		
		particleTimer = 1;
		// Deactivating the body stops physics from moving the winner while it sits at WIN_BALL_Y.
		winningBall.body.setActive(false);
		winningBall.body.setTransform(240/SCL, WIN_BALL_Y/SCL, 0);
	}
	
	Body wheel;
	GestureDetector detector;
	float x, y;
	float delta;
	boolean isTouched;
	boolean justTouched;
	
	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		// The gesture detector feeds pan and fling into menuPos; taps are read from m in update.
		Gdx.input.setInputProcessor(detector);
		
		loadAssets();
	}
	
	private void loadAssets(){
		// Makes update poll the asset manager instead of running the room.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/pig.mp3", Sound.class);
		manager.load(folder + "/cow.mp3", Sound.class);
		manager.load(folder + "/horse.mp3", Sound.class);
		manager.load(folder + "/elephant.mp3", Sound.class);
		manager.load(folder + "/ballBounce.mp3", Sound.class);
		manager.load(folder + "/prize.mp3", Sound.class);
		manager.load(folder + "/pullLever.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		// manager.update returns true once every queued asset has loaded; only then are the
		// regions and sounds fetched.
		if(manager.update()){
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			leverR = atlas.findRegion("spaken");
			machineR = atlas.findRegion("machine");
			wheelR = atlas.findRegion("wheel");
			fenceR = atlas.findRegion("fence");
			shadowR = atlas.findRegion("shadow");
			pageDotR = atlas.findRegion("pageDot");
					
			Tools.loadArray(atlas, ballR, "ball");
			Tools.loadArray(atlas, backgroundR, "background");
			Tools.loadArray(atlas, grassR, "grass");
			Tools.loadArray(atlas, iceR, "ice");
			Tools.loadArray(atlas, desertR, "desert");
			
			pigS = manager.get(folder + "/pig.mp3", Sound.class);
			cowS = manager.get(folder + "/cow.mp3", Sound.class);
			horseS = manager.get(folder + "/horse.mp3", Sound.class);
			elephantS = manager.get(folder + "/elephant.mp3", Sound.class);
			ballBounceS = manager.get(folder + "/ballBounce.mp3", Sound.class);
			prizeS = manager.get(folder + "/prize.mp3", Sound.class);
			pullLeverS = manager.get(folder + "/pullLever.mp3", Sound.class);
						
			loadingAssets = false;
		}
	}
	
	@Override
	public void dispose(){
		manager.clear();
	}
	
	@Override public void leave(){
		g.appTransition.start(1);
	}

	@Override
	public void draw() {
		b.begin();
		
		Habitat habitat;
		
		for(int h = 0; h < habitats.size; h++) {
			habitat = habitats.get(h);
			habitat.draw(menuPos);
		}
		
		coinManager.draw();
		
		for(int i = 0; i < habitats.size; i++) {
			if(currentHabitat == habitats.get(i)) {
				// The dot for the current page has alpha 1 when menuPos is exactly on that page
				// and falls to 0.3 at 265 px away. Every other dot stays at 0.3.
				float alpha = (1 - Math.abs(i * -530 - menuPos) / 265f) * 0.7f + 0.3f;
				b.setColor(1, 1, 1, alpha);
			}
			else{
				b.setColor(1, 1, 1, 0.3f);
			}
			// Dots are spaced 30 px apart and centred on x = 240; with three habitats they sit at
			// offsets -30, 0 and +30.
			b.draw(pageDotR, MathUtils.round(240 - a.w(pageDotR)/2 + i * 30 - (habitats.size - 1)*30/2), 15);
			b.setColor(Color.WHITE);
		}
		
		drawLotteryMachine();
		// As the tween goes from 0 to 1, the shop and exit buttons shrink and spin away while the
		// return button grows in at the exit position.
		m.drawTexture(a.button_shopR, lotteryBounds.x, lotteryBounds.y, 1 - lotteryTween.getValue(), lotteryTween.getValue() * 360);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - lotteryTween.getValue(), lotteryTween.getValue() * 360f);
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, (lotteryTween.getValue()), -360f * lotteryTween.getValue());
		
		g.drawCoins(0,160);
		b.end();
	}
	
	void toggleLotteryMachine() {
		if(lotteryTweenActive) return;
		lotteryTweenActive = true;
		
		g.playSound(a.menuButtonS);
		// A one-second tween toward 1 or 0. lotteryActive flips only in the end callback, so while
		// the machine opens it is still false.
		Tween.to(lotteryTween, 0, 1).target(lotteryActive ? 0 : 1).setCallback(new TweenCallback(){
			@Override public void onEvent(int type, BaseTween<?> source) {
				lotteryActive = !lotteryActive;
				lotteryTweenActive = false;
			}
		}).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
	}
	
	private void drawLotteryMachine() {
		float alpha = lotteryTween.getValue();
		if(alpha <= 0) return;
	
		m.drawOverlay(Colors.OVERLAY_GREEN, 0.7f * alpha);
		// The machine slides down from above: alpha 0.5 gives an offset of 400 px, and alpha 1
		// gives 0.
		float offsetY = 800 - alpha * 800; 
		
		// The lever is drawn flipped vertically while the wheel is stopped, showing it as pulled.
		b.draw(leverR, 355, offsetY + 300, a.w(leverR)/2, 11, a.w(leverR), a.h(leverR), 1, (stoppedWheel ? -1 : 1), 0);
		
		m.drawTexture(machineR, 226, 330 + offsetY);
		
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.45f);
		a.font.draw(b, Integer.toString(wheelCost), 0, 524 + offsetY, 480, Align.center, false);
		
		m.drawTexture(wheelR, wheelCenter.x * SCL, wheelCenter.y * SCL + offsetY, 1, wheel.getAngle() * MathUtils.radiansToDegrees);
		
		for(Ball ball: balls) ball.draw(offsetY);
		
		if(wonAnimal > -1) {
			// With 3 s on the clock the prize stays opaque for 2 s and then fades out over the
			// last second.
			b.setColor(1,1,1, MathUtils.clamp(wonAnimalAlpha, 0, 1));
			
			switch(winningEnvironment) {
			case 0:
				m.drawTexture(grassR[wonAnimal], 240, WIN_BALL_Y + offsetY, 0.8f, 0);
				break;
			case 1:
				m.drawTexture(desertR[wonAnimal], 240, WIN_BALL_Y + offsetY, 0.8f, 0);
				break;
			case 2:
				m.drawTexture(iceR[wonAnimal], 240, WIN_BALL_Y + offsetY, 0.8f, 0);
				break;
			}
			
			b.setColor(Color.WHITE);
		}
		
		if(!smoke.isComplete()) {
			smoke.setPosition(240, WIN_BALL_Y + offsetY);
			smoke.draw(b, delta);
		}
	}
		
	void addAnimal(int environment, int animal, boolean swipeTo) {
		Habitat habitat;
		
		for(int h = 0; h < habitats.size; h++) {
			habitat = habitats.get(h);
			// An animal of an existing environment and type joins that habitat; otherwise a new
			// page is created.
			if((habitat.environment == environment) && (habitat.animalType == animal)) {
				habitat.addAnimal();
				return;
			}
		}
		
		habitats.add(new Habitat(environment, animal));
		
		if(swipeTo) {
			// Jumps straight to the new page; for example, a fourth habitat sets menuPos to -1590.
			menuPos = (habitats.size-1) * -530;
			flingVel = 0;
		}
	}
	
	void updateSwipe() {
		//swipes
		int s = habitats.size;
		float dist, tmpPos;
		int closest = -1;
		float closestPos = 999;
		
		// Speeds of 3.5 or less are left to the snapping below.
		if(flingVel > 3.5f || flingVel < -3.5f) {
			menuPos += flingVel;
		}
		
		flingVel *= 0.93f;
		
		// Allows 50 px of overscroll past the first and last pages.
		if(menuPos > 50) {
			menuPos = 50;
			flingVel = 0;
		}
		if(menuPos < (s-1) * -530 - 50) {
			menuPos = (s-1) * -530 - 50;
			flingVel = 0;
		}
		
		
		// Finds the page whose resting offset is nearest to menuPos.
		for(int page = 0; page < s; page++) {
			tmpPos = page*-530;
			dist = Math.abs(menuPos - tmpPos);
			if(dist < closestPos) {
				closestPos = dist;
				closest = page;
			}
		}
		
		// A page matches on order, which equals its index because order is taken from
		// habitats.size when the habitat is created.
		for(Habitat h: habitats) {
			if(h.order == closest) {
				currentHabitat = h;
				break;
			}
		}
		
		// Snaps toward the nearest page at a speed proportional to the distance. From 100 px away
		// with delta 1/60 it moves 10.3 px this frame; the clamp stops it from overshooting.
		if(!isTouched && flingVel >= -3.5f && flingVel <= 3.5f) {
			float goTo = closest * -530;
			
			if(menuPos > goTo) {
				menuPos -= delta * 60 * (Math.abs(goTo - menuPos) / 10 + 0.3f);
				if(menuPos < goTo) menuPos = goTo;
			}
			else if(menuPos < goTo) {
				menuPos += delta * 60 * (Math.abs(goTo - menuPos) / 10 + 0.3f);
				if(menuPos > goTo) menuPos = goTo;
			}
		}
	}
	
	boolean canSwipeMenu() {
		return lotteryTween.getValue() == 0;
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if(canSwipeMenu()) flingVel = 0;
			
			return false;
		}
		
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(canSwipeMenu()) menuPos += deltaX/Tools.Sx;
			return false;
		}
		
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// Turns the gesture speed into pixels per update. For example, 1400 px/s with Sx 1
			// gives 40, which decays below 3.5 after about 34 updates.
			if(canSwipeMenu()) flingVel = velocityX / 35 / Tools.Sx;
			
			return false;
		}
	};
	
	/**
	 * Lever hit area in pixels, covering x 347–480 and y 256–538.
	 */
	Rectangle leverBounds = new Rectangle(347, 256, 133, 282);
	
	//BOX2D
	World world;
	ContactListener contactListener = new ContactListener() {
	
		@Override
		public void beginContact(Contact contact) {}
		
		@Override
		public void endContact(Contact contact) {}
		
		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
			// Plays a bounce only for contacts involving a Ball, above impulse 10, while the
			// machine is open. Volume is impulse / 16 clamped to 1, so an impulse of 12 plays at
			// 0.75.
			if(contact.getFixtureA().getBody().getUserData() instanceof Ball || contact.getFixtureB().getBody().getUserData() instanceof Ball){
				float mag = impulse.getNormalImpulses()[0];
				if(mag > 10 && lotteryActive) g.playSound(ballBounceS, MathUtils.clamp(mag/16, 0, 1));
			}
		}
		
		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {}
	};
	
	ShapeRenderer debug;
	Habitat currentHabitat;
	
	//Inner classes
	class Habitat {
		/**
		 * Counts time toward re-sorting the draw order every 0.3 s.
		 */
		float arrangeT;
		float animalSoundT = MathUtils.random(15f, 30f);
		Array<Animal> animals = new Array<Animal>();
		Array<Coin> coins = new Array<Coin>();
		int order, animalType, environment;
		
		Habitat(int environment, int animalType) {
			this.animalType = animalType;
			this.environment = environment;
			// The page index, fixed at creation; the page is drawn at x = order * 530.
			order = habitats.size;
			
			// Adds the first animal, so a habitat always has at least one.
			addAnimal();
		}
		
		void arrangeDrawOrder() {
			sorter.sort(animals, new Comparator<Animal>() {
				@Override
				public int compare(Animal first, Animal second) {
					// Sorts by descending y, so lower animals are drawn later and appear in front.
					return (int)(second.pos.y - first.pos.y);
				}
			});
		}
		
		void addAnimal() {
			animals.add(new Animal(this, environment, animalType));
		}
		
		void update() {
			arrangeT += delta;
			if(arrangeT > 0.3f) {
				arrangeT = 0;
				arrangeDrawOrder();
			}
			
			for(Animal animal: animals) {
				animal.update();
			}
			
			// Iterates backward so removeIndex does not skip the next coin. Coins can only be
			// tapped on the visible page, and each is removed once its collect shrink reaches 0.
			for(int c = coins.size-1; c >= 0; c--) {
				Coin coin = coins.get(c);
				coin.update();
				
				if(currentHabitat == this && justTouched && coin.bounds.contains(x,y)) coin.collect();
				if(coin.scale <= 0) coins.removeIndex(c);
			}
			
			animalSoundT -= delta;
			// Ambient sound every 15–30 s; only the animal types listed below have a sound.
			if(animalSoundT < 0) {
				if(environment == 0) {
					if(animalType == 2) g.playSound(horseS);
					else if(animalType == 3) g.playSound(pigS);
					else if(animalType == 4) g.playSound(cowS);
				}
				else if(environment == 1) {
					if(animalType == 3) g.playSound(elephantS);
				}
				
				animalSoundT = MathUtils.random(15f,30f);
			}
		}
		
		void draw(float tx) {
			// Each page is 480 px wide plus a 50 px fence strip, giving the 530 px stride. The
			// first page also gets a fence at its left edge. Backgrounds are drawn without
			// blending.
			b.disableBlending();
			if(order == 0) b.draw(fenceR, -50 + tx, 0);
			b.draw(backgroundR[environment], order * 530 + tx, 0);
			b.draw(fenceR, order * 530 + 480 + tx, 0);
			b.enableBlending();
			
			for(Animal animal: animals) {
				animal.draw(order * 530 + tx);
			}
			
			for(Coin coin: coins) {
				coin.draw(order * 530 + tx);
			}
		}

		/**
		 * Runs for every habitat, not only the visible one, so animals on every page keep moving
		 * and dropping coins.
		 */
		public void updateAlways(float delta) {
			for(Animal animal: animals) animal.updateAlways(delta);
		}

		public void spawnCoin(float x, float y) {
			// Limits coins to twice the number of animals.
			if(coins.size >= animals.size * 2) return;
			
			coins.add(new Coin(x, y));
		}

		public void moveAnimalsToward(float x, float y) {
			for(Animal animal: animals) {
				animal.moveTowards(x, y);
			}
		}
	}

	class Animal {
		/**
		 * deg is the phase of the walking wobble. spawnCoinT starts at 35–55 s and is later reset
		 * to 45–85 s.
		 */
		float deg = 0, restT, walkT,
			  walkDuration = MathUtils.random(5f, 8f), 
			  restDurationT = MathUtils.random(3f, 6f), walkAngle = MathUtils.random(360), spawnCoinT = MathUtils.random(35,55),
			  speed = MathUtils.random(20f, 40f);
		static final float SIZE = 0.4f;
		Habitat habitat;
		boolean walking;
		int type, environment;
		Vector2 pos = new Vector2();
		
		Animal(Habitat habitat, int environment, int type) {
			this.habitat = habitat;
			this.environment = environment;
			this.type = type;
			this.walking = MathUtils.randomBoolean();
			// Random spawn point in page pixels.
			pos.set(MathUtils.random(80, 400), MathUtils.random(80, 600));
		}
		
		void update(){
		}
		
		private void rest(float delta) {
			if(walking) return;
			
			deg = 0;
			restT += delta;
			
			if(restT >= restDurationT) {
				restDurationT = MathUtils.random(3f, 6f);
				restT = 0;
				walking = true;
				walkAngle = MathUtils.random(360);
			}
		}

		private void walk(float delta) {
			if(!walking) return;
			
			// deg advances 900 degrees per second, and draw turns it into a tilt of ±8 degrees.
			deg += 900f * delta;
			float bounceMag = 90;
			
			pos.add(MathUtils.cosDeg(walkAngle) * delta * speed, MathUtils.sinDeg(walkAngle) * delta * speed);
			// Half of the drawn sprite size (texture size scaled by 0.4), or a 150 px placeholder
			// while the atlas is still loading.
			float halfWidth = (animalR[0][0] == null ? 150f : a.w(animalR[environment][type])) / 2 * SIZE;
			float halfHeight = (animalR[0][0] == null ? 150f : a.h(animalR[environment][type])) / 2 * SIZE;
			
			if(pos.x + halfWidth >= 480) {
				pos.x = 480 - halfWidth;
				
				// Hitting a wall turns the heading by 90 degrees: at the right wall 45 becomes 135
				// and 300 becomes 210, so the animal heads back left.
				walkAngle += (walkAngle >= 0 && walkAngle <= 90) ?  bounceMag : -bounceMag;
			}
			else if(pos.x - halfWidth <= 0) {
				pos.x = halfWidth;
				
				walkAngle += (walkAngle >= 90 && walkAngle <= 180) ? -bounceMag : bounceMag;
			}
			else if(pos.y + halfHeight * 2 >= 700) {
				pos.y = 700 - halfHeight * 2;
				
				walkAngle += (walkAngle >= 0 && walkAngle <= 90) ? -bounceMag : bounceMag;
			}
			else if(pos.y <= 0) {
				pos.y = 0;
							
				walkAngle += (walkAngle >= 180 && walkAngle <= 270) ? -bounceMag : bounceMag;
			}
			
			// Keeps walkAngle within 0–360 so the quadrant tests above and the flip in draw stay
			// valid.
			if(walkAngle > 360) walkAngle -= 360;
			else if(walkAngle < 0) walkAngle += 360;
			
			walkT += delta;
			if(walkT >= walkDuration) {
				walkT = 0;
				walkDuration = MathUtils.random(5f, 8f);
				walking = false;
			}
			
		}
		
		void draw(float tx) {
			TextureRegion tex = animalR[environment][type];
			// Mirrored horizontally while heading left (between 90 and 270 degrees), pivoting on
			// the bottom centre and tilting by sin(deg) * 8.
			b.draw(tex, tx + pos.x - a.w(tex)/2, pos.y, a.w(tex) / 2, 0, a.w(tex), a.h(tex), (walkAngle > 90 && walkAngle < 270 ? -1 : 1) * SIZE, SIZE, MathUtils.sinDeg(deg) * 8);
		}

		public void updateAlways(float delta) {
			if(lotteryTween.getValue() == 0) {
				// walk runs before rest, so the frame where a walk ends already starts counting
				// rest.
				walk(delta);
				rest(delta);
				spawnCoinT -= delta;
				if(spawnCoinT < 0) {
					spawnCoinT = MathUtils.random(45,85);
					habitat.spawnCoin(pos.x, pos.y);
				}
			}
		}

		public void moveTowards(float tx, float ty) {
			// Within 5 px the animal is left alone. Setting walkT to walkDuration - 1 means it
			// walks at most one more second after the touch ends.
			if(Vector2.dst(tx, ty, pos.x, pos.y) > 5) {
				walking = true;
				restT = 0;
				walkT = walkDuration - 1;
				walkAngle = Tools.getAngle(pos.x, pos.y, tx, ty);
			}
			
		}
	}
	
	class Ball {
		Body body;
		int type;
		
		Ball(Body body, int id){
			body.setUserData(this);
			this.body = body;
			// Ids 0–3 give type 0, ids 4–6 give type 1 and ids 7–9 give type 2. The type also
			// picks the environment of the prize.
			if(id < 4) type = 0;
			else if(id < 7) type = 1;
			else type = 2;
		}
		
		void draw(float offsetY){
			// The winning ball is drawn at 0.8 scale instead of 0.5.
			m.drawTexture(ballR[type], body.getPosition().x * SCL, body.getPosition().y * SCL + offsetY, (winningBall == this ? 0.8f : 0.5f), body.getAngle() * MathUtils.radiansToDegrees );
		}
	}
	
	class Coin {
		static final float SIZE = 0.9f;
		float coinTime, scale = 1;
		Circle bounds = new Circle();
		boolean collected, flying = true;
		int coinFrame;
		float velX, velY, targetY;
		
		Coin(float x, float y) {
			bounds.setRadius(25);
			bounds.setPosition(x, y);
			
			targetY = y;
			
			// Each coin is thrown 40–120 px/s toward the horizontal centre of the page.
			velX = MathUtils.random(40f, 120f) * (x > 240 ? -1 : 1);
			velY = MathUtils.random(250f, 350f);
		}
		
		void update() {
			spinCoin();
			
			if(flying) {
				bounds.x += velX * delta;
				bounds.y += velY * delta;
				
				// Gravity of 600 px/s², so an upward speed of 300 brings the coin back to its
				// start height after 1 s.
				velY -= delta * 60 * 10;
			}
			
			// The coin lands at the height it spawned from and then stops moving.
			if(bounds.y < targetY && velY < 0) {
				bounds.y = targetY;
				flying = false;
			}
			
			// A collected coin shrinks to nothing in 0.25 s.
			if(collected && scale > 0) scale -= delta * 4;
		}

		void spinCoin() {
			coinTime += delta;
			// Twenty frames at 0.04 s each make one full spin every 0.8 s.
			if(coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame ++;
				
				if(coinFrame > 19) coinFrame = 0;
			}
		}
		
		void draw(float tx) {
			m.drawTexture(a.coinR[coinFrame], bounds.x + tx, bounds.y, Math.max(0, scale * SIZE), 0);
		}

		public void collect() {
			// Ignores repeat taps so each coin pays only once.
			if(collected) return;
			
			collected = true;
			g.playSound(a.coinS);
			g.addCoins(5);
			coinManager.addCoins(5, bounds.x, bounds.y, SIZE * 0.8f);
		}
	}
}
