package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.Multi;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;
import com.fenlavex.utils.multiplayer.Rooms;
import com.fenlavex.utils.shop.Prices;

/**
 * The park, menu id 0: a landscape room on an 800x480 camera over a world from x -2000 to w (1792)
 * with the ground at y 170. The pet walks, jumps (twice before landing), climbs ladders to the
 * platforms and the slide, sits on the teeter, bounces on the trampoline, rides a skateboard, kicks
 * three balls at the hoop (2 coins a basket) and finds the chest (10 coins). In multiplayer every
 * change the other players must see goes out as an int message (OutdoorEncoding) whose first value
 * is the command and whose second is playerIndex; each Friend mirrors one other player.
 */
public class Outdoor extends AppHandler {

	static final float GROUND = 170, MIN_X = -2000, START_X = 280;
	static final float RUN_SPEED = 260, CLIMB_SPEED = 260, SLIDE_SPEED = 520;
	/** A jump rises about 100; a trampoline bounce about 560. Gravity is per frame at 60 fps. */
	static final float JUMP_FORCE = 550, GRAVITY = 25, TRAMPOLINE_FORCE = 1300;
	/** Speed a rider's push adds per second, and the board's top speed. */
	static final float SKATE_PUSH = 400, SKATE_SPEED = 500;
	static final float PET_SCALE = 0.8f;
	static final int PLAYERS = 4, MUSIC = 20, BIRDS = 6, CLOUDS = 8;
	/** The park's themes, as many as Prices.OUTDOOR_THEME sells. */
	static final int THEMES = Prices.OUTDOOR_THEME.length;
	static final float TWEEN_DST = 145, TWEEN_DURATION = 0.3f;
	static final String FOLDER = "rooms/outdoors";
	/** The sky of each theme. */
	static final Color[] SKY = { new Color(0.55f, 0.8f, 1, 1), new Color(1, 0.7f, 0.5f, 1), new Color(0.1f, 0.12f, 0.3f, 1),
			new Color(0.8f, 0.75f, 0.6f, 1), new Color(0.85f, 0.9f, 0.95f, 1) };

	/**
	 * Ladders by the left edge of their 22-wide grip, and the height their climb ends at. The last
	 * one leads up to the slide.
	 */
	static final float[] LADDER_X = { -1800, -600, 1371 }, LADDER_TOP = { 546, 546, 391 };
	static final float LADDER_W = 22;
	static final int SLIDE_LADDER = 2;
	/** Where a slide starts: the slide ladder's top, and the slide runs down to the left. */
	static final float SLIDE_X = 1360, SLIDE_TOP = 391;

	public Outdoor(Game game) {
		super(game);
		landscape = true;
		manager = new AssetManager();
		pvp = m.pvp;
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		moveTween.setValue(TWEEN_DST);
		hoopShaker = new ObjectShaker();
		input = new Input(game, this);
		teeter = new Teeter(game, this);
		skateboard = new Skateboard(game, this, null);
		chest = new Chest(game, this);

		// The player's balls carry the indices 0-2 that commands 20 and 21 name.
		balls.add(new Ball(game, this, 100, 500, 0, true));
		balls.add(new Ball(game, this, -200, 300, 1, true));
		balls.add(new Ball(game, this, -644, 300, 2, true));

		// Friends number themselves in creation order; the numbers are the players' indices.
		Friend.instancesCreated = 0;
		for (int i = 0; i < PLAYERS; i++)
			friends.add(new Friend(game, this));
		for (int i = 0; i < BIRDS; i++)
			birds.add(new Bird(game, this));
		for (int i = 0; i < CLOUDS; i++)
			clouds.add(new Cloud(game, this));
	}

	/** The app is going to the background: fingers held on the arrows will send no touch-up. */
	public void onPause() {
		if (g.app == this)
			input.resetPointers();
	}

	@Override
	public void load() {
		pet = g.pet;
		communicator.showBanners(false);
		pet.resetValues();
		g.m.setOrientation(false);
		g.app = this;
		// The theme bought for the park; 0 is the free one.
		theme = MathUtils.clamp(prefs.getInteger("outdoorTheme", 0), 0, THEMES - 1);
		for (Cloud c : clouds)
			c.type = theme;
		resetPlayer();
		loadAssets();
	}

	/** Puts the pet back at the start, standing, with the chat closed. */
	private void resetPlayer() {
		bounds.setPosition(START_X, GROUND);
		velY = 0;
		timesJumped = 0;
		onGround = true;
		onPlatform = onLadder = onSlide = onTeeter = onSkateboard = false;
		awayFromTeeter = true;
		teeter.reset();
		skateboard.vel = 0;
		chatBubbleT = 0;
		m.tweenManager.killTarget(chatTween);
		m.tweenManager.killTarget(moveTween);
		chatTween.setValue(0);
		moveTween.setValue(TWEEN_DST);
		tweening = false;
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(FOLDER + "/items.atlas", TextureAtlas.class);
		manager.load(FOLDER + "/sounds/pickUpChest.mp3", Sound.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (!manager.update())
			return;
		a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
		pickUpChestS = manager.get(FOLDER + "/sounds/pickUpChest.mp3", Sound.class);
		TextureAtlas atlas = manager.get(FOLDER + "/items.atlas", TextureAtlas.class);

		Tools.loadArray(atlas, ballR, "ball");
		Tools.loadArray(atlas, cloudR, "cloud");
		for (int i = 0; i < THEMES; i++)
			Tools.loadArray(atlas, birdR[i], "bird" + i + "_");
		groundR = atlas.findRegion("ground");
		platformR = atlas.findRegion("platform");
		postR = atlas.findRegion("post");
		ladderR = atlas.findRegion("ladder");
		slideR = atlas.findRegion("slide");
		hoopPoleR = atlas.findRegion("hoopPole");
		hoopBoardR = atlas.findRegion("hoopBoard");
		hoopRimR = atlas.findRegion("hoopRim");
		hoopNetR = atlas.findRegion("hoopNet");
		teeterBeamR = atlas.findRegion("teeterBeam");
		teeterBaseR = atlas.findRegion("teeterBase");
		trampolineR = atlas.findRegion("trampoline");
		skateboardR = atlas.findRegion("skateboard");
		chestClosedR = atlas.findRegion("chestClosed");
		chestOpenBackR = atlas.findRegion("chestOpenBack");
		chestOpenFrontR = atlas.findRegion("chestOpenFront");

		chatBubbleR = atlas.findRegion("chatBubble");
		chatBarR = atlas.findRegion("chatBar");
		tabR = atlas.findRegion("tab");
		tabActiveR = atlas.findRegion("tabActive");
		pvpChatR = atlas.findRegion("pvpChat");
		pvpMoveR = atlas.findRegion("pvpMove");
		pvpConnectR = atlas.findRegion("pvpConnect");
		pvpDisconnectR = atlas.findRegion("pvpDisconnect");
		pvpFriendR = atlas.findRegion("pvpFriend");
		pvpArrowR = atlas.findRegion("pvpArrow");
		globeR = atlas.findRegion("globe");
		magnifyGlassR = atlas.findRegion("magnifyGlass");
		Tools.loadArray(atlas, emojiR, "emoji");
		Tools.loadArray(atlas, subjectR, "subject");
		Tools.loadArray(atlas, symbolR, "symbol");
		Tools.loadArray(atlas, textR, "text");
		Tools.loadArray(atlas, flagR, "flag");
		Tools.loadArray(atlas, chatCatR, "chatCat");

		loadingAssets = false;
		onAssetsLoaded();
	}

	private void onAssetsLoaded() {
		pet.setSize(0.45f * PET_SCALE);
		pet.setAnimation("idle0", true);
		input.resetPointers();
		input.setActive(Input.MOVEMENT);
		updateCamera(1);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = m.xLand;
		y = m.yLand;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		hoopShaker.update(delta);
		pvpArrowDeg += 200 * delta;
		chatBubbleT -= delta;
		lastMovedT += delta;

		input.update(x, y, delta);
		teeter.update(delta);
		updateMovement();
		skateboard.update(delta);
		moveEyes();

		for (Ball ball : balls)
			ball.update(delta);
		chest.update(delta);
		for (Bird bird : birds)
			bird.update(delta);
		for (Cloud cloud : clouds)
			cloud.update(delta);
		for (Friend f : friends) {
			if (f.active)
				f.update(delta);
		}

		pet.setShadowActive(onGround || onPlatform);
		updateCamera(Math.min(1, delta * 5));

		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (chatCirc.contains(x, y)) {
				g.playSound(a.menuButton1S);
				toggleChat();
			} else if (pvpCirc.contains(x, y)) {
				g.playSound(a.menuButton1S);
				// Disconnects while playing or searching, searches once signed in, else signs in.
				if (multiplayer || multiplayerSearch)
					pvp.disconnect();
				else if (pvp.isConnected()) {
					pvp.searchForQuickGame(PLAYERS, Rooms.OUTDOORS);
					multiplayerSearch = true;
				} else {
					pvp.connect();
				}
			}
		}
	}

	/** Follows the pet, rate being the share of the way covered this frame. */
	private void updateCamera(float rate) {
		float targetX = MathUtils.clamp(bounds.x + bounds.width / 2, MIN_X + 400, w - 400);
		float targetY = MathUtils.clamp(bounds.y + 130, 240, 700);
		// It lags at most 100 behind, so a fast fall stays in view.
		cam.position.x = MathUtils.clamp(cam.position.x + (targetX - cam.position.x) * rate, targetX - 100, targetX + 100);
		cam.position.y = MathUtils.clamp(cam.position.y + (targetY - cam.position.y) * rate, targetY - 100, targetY + 100);
		cam.update();
	}

	// ################ MOVEMENT

	private void updateMovement() {
		if (onSlide) {
			slide();
			return;
		}
		if (onTeeter) {
			sitOnTeeter();
			if (input.upPointer > -1) {
				leaveTeeter();
				jump();
			}
			return;
		}

		boolean right = input.rightPointer > -1, left = input.leftPointer > -1;
		if (onLadder && (left || right)) {
			if (left && ladder == SLIDE_LADDER && bounds.y >= SLIDE_TOP) {
				startSliding();
				return;
			}
			leaveLadder();
		}

		boolean walking = false;
		if (onSkateboard) {
			pushSkateboard(left, right);
		} else if (!onLadder && (right || left)) {
			// Right wins when both arrows are held.
			walk(right);
			walking = true;
		}

		boolean climbing = false;
		if (input.upPointer > -1) {
			climbing = up();
		} else if (input.downPointer > -1 && onLadder) {
			climbDown();
			climbing = onLadder;
		}

		updateVerticalMovement();
		if (onPlatform)
			checkPlatformEdge();
		checkSkateboard();
		checkTeeter();

		if ((walking && (onGround || onPlatform)) || climbing) {
			if (!pet.isAnimationTypeActive(Pet.jumpingAnimations))
				pet.setAnimation("walk", 0, true);
		} else if (!pet.isAnimationTypeActive(Pet.jumpingAnimations) && !pet.isAnimationTypeActive(Pet.idleAnimations)) {
			pet.setAnimation("idle0", true);
		}
	}

	private void walk(boolean right) {
		lastMovedT = 0;
		input.onPressedButton(right ? Button.RIGHT : Button.LEFT);
		bounds.x += delta * RUN_SPEED * (right ? 1 : -1);
		bounds.x = MathUtils.clamp(bounds.x, MIN_X, w - bounds.width);
	}

	/** The held up arrow: climbs, jumps off a ladder's top, takes hold of a ladder or jumps. */
	private boolean up() {
		if (onLadder) {
			if (bounds.y >= LADDER_TOP[ladder]) {
				leaveLadder();
				jump();
				return false;
			}
			climbUp();
			return true;
		}
		if (!onSkateboard) {
			for (int i = 0; i < LADDER_X.length; i++) {
				if (checkForLadders(bounds, velY, LADDER_X[i])) {
					grabLadder(i);
					return true;
				}
			}
		}
		jump();
		return false;
	}

	/**
	 * True when bounds can hold the ladder whose grip starts at ladderX: its centre within 30 of
	 * the grip's, its feet between the ground and the ladder's top, and not rising from a jump.
	 */
	boolean checkForLadders(Rectangle bounds, float velY, float ladderX) {
		for (int i = 0; i < LADDER_X.length; i++) {
			if (LADDER_X[i] != ladderX)
				continue;
			float centre = bounds.x + bounds.width / 2;
			return velY <= 0 && Math.abs(centre - (ladderX + LADDER_W / 2)) < 30
					&& bounds.y >= GROUND && bounds.y <= LADDER_TOP[i];
		}
		return false;
	}

	private void grabLadder(int index) {
		lastMovedT = 0;
		ladder = index;
		onLadder = true;
		onGround = onPlatform = false;
		velY = 0;
		timesJumped = 0;
		bounds.x = LADDER_X[index] + LADDER_W / 2 - bounds.width / 2;
		sendReliable(Multi.LADDER, playerIndex, (int) bounds.x, (int) bounds.y, 1);
		// Taken at its top (from a platform), the ladder is held still until the next press.
		if (bounds.y >= LADDER_TOP[index])
			input.upPointer = -1;
		else
			sendUnreliable(Multi.START_UP, playerIndex);
	}

	private void climbUp() {
		lastMovedT = 0;
		input.onPressedButton(Button.UP);
		bounds.y += delta * CLIMB_SPEED;
		// The climb ends at the top; another press there jumps off.
		if (bounds.y >= LADDER_TOP[ladder]) {
			bounds.y = LADDER_TOP[ladder];
			input.upPointer = -1;
		}
	}

	private void climbDown() {
		lastMovedT = 0;
		input.onPressedButton(Button.DOWN);
		bounds.y -= delta * CLIMB_SPEED;
		if (bounds.y <= GROUND) {
			bounds.y = GROUND;
			leaveLadder();
		}
	}

	/** Lets go of the ladder: onto the ground, onto a platform at its top, or into a fall. */
	private void leaveLadder() {
		onLadder = false;
		velY = 0;
		sendReliable(Multi.LADDER, playerIndex, (int) bounds.x, (int) bounds.y, 0);
		if (bounds.y <= GROUND) {
			onGround = true;
			timesJumped = 0;
			return;
		}
		for (int i = 0; i < platforms.length; i++) {
			Rectangle p = platforms[i];
			if (bounds.y == p.y + p.height && overPlatform(p))
				landOnPlatform(i);
		}
	}

	void jump() {
		input.upPointer = -1;
		// At most two jumps before touching the ground, a platform or the trampoline again.
		if (timesJumped >= 2)
			return;
		lastMovedT = 0;
		input.onPressedButton(Button.UP);
		if (MathUtils.randomBoolean(0.25f)) {
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.5f);
			pet.setAnimation("jump_mouth", 4, false);
		} else {
			pet.setAnimation("jump", 4, false);
		}
		onGround = onPlatform = onSkateboard = false;
		velY = JUMP_FORCE;
		timesJumped++;
		sendUnreliable(Multi.JUMP, playerIndex, (int) bounds.x, (int) bounds.y);
	}

	void updateVerticalMovement() {
		if (onGround || onPlatform || onLadder || onSkateboard)
			return;
		float prevY = bounds.y;
		// Falls are capped at 700 per second.
		if (velY > -700)
			velY -= delta * 60 * GRAVITY;
		bounds.y += delta * velY;
		if (velY >= 0)
			return;

		if (Intersector.overlaps(trampolineRect, bounds) && bounds.y > trampolineRect.y) {
			bounce();
			return;
		}
		// A platform catches the pet only when its feet come down through the platform's top.
		for (int i = 0; i < platforms.length; i++) {
			Rectangle p = platforms[i];
			float top = p.y + p.height;
			if (prevY >= top && bounds.y < top && overPlatform(p)) {
				bounds.y = top;
				landOnPlatform(i);
				return;
			}
		}
		if (bounds.y <= GROUND) {
			bounds.y = GROUND;
			velY = 0;
			onGround = true;
			timesJumped = 0;
		}
	}

	private void bounce() {
		velY = TRAMPOLINE_FORCE;
		timesJumped = 0;
		pet.setAnimation("jump", 4, false);
		g.playSound(a.boingS[MathUtils.random(a.boingS.length - 1)], 0.6f);
		sendUnreliable(Multi.TRAMPOLINE, playerIndex, (int) bounds.x, (int) bounds.y, (int) velY);
	}

	boolean overPlatform(Rectangle p) {
		float centre = bounds.x + bounds.width / 2;
		return centre >= p.x && centre <= p.x + p.width;
	}

	private void landOnPlatform(int index) {
		platform = index;
		onPlatform = true;
		velY = 0;
		timesJumped = 0;
		sendReliable(Multi.PLATFORM_ENTER, playerIndex, (int) bounds.x, (int) bounds.y);
	}

	private void checkPlatformEdge() {
		if (overPlatform(platforms[platform]))
			return;
		onPlatform = false;
		velY = 0;
		sendReliable(Multi.PLATFORM_EXIT, playerIndex, (int) bounds.x, (int) bounds.y);
	}

	private void startSliding() {
		onLadder = false;
		onSlide = true;
		bounds.x = SLIDE_X;
		pet.setRotation(30);
		pet.setAnimation("idle0", true);
		g.playSound(a.slideS);
		sendReliable(Multi.START_SLIDING, playerIndex, (int) bounds.x, (int) bounds.y);
	}

	/** Slides down along slideAngle until the feet reach the ground, as Friend.slide does. */
	private void slide() {
		bounds.x += delta * SLIDE_SPEED * MathUtils.cosDeg(slideAngle);
		bounds.y += delta * SLIDE_SPEED * MathUtils.sinDeg(slideAngle);
		if (bounds.y < GROUND) {
			bounds.y = GROUND;
			velY = 0;
			onSlide = false;
			onGround = true;
			timesJumped = 0;
			pet.setRotation(0);
		}
	}

	// ################ SKATEBOARD AND TEETER

	/** Steps onto the player's board when the pet's centre is over it at deck height, not rising. */
	private void checkSkateboard() {
		if (onSkateboard || onLadder || onSlide || onTeeter || onPlatform || velY > 0)
			return;
		Rectangle board = skateboard.bounds;
		float centre = bounds.x + bounds.width / 2;
		float deck = board.y + board.height;
		if (centre > board.x && centre < board.x + board.width && bounds.y <= deck && bounds.y >= board.y) {
			onSkateboard = true;
			onGround = false;
			velY = 0;
			timesJumped = 0;
			bounds.y = deck;
			sendSkateboard();
		}
	}

	private void pushSkateboard(boolean left, boolean right) {
		if (right || left) {
			lastMovedT = 0;
			input.onPressedButton(right ? Button.RIGHT : Button.LEFT);
			skateboard.vel = MathUtils.clamp(skateboard.vel + delta * SKATE_PUSH * (right ? 1 : -1), -SKATE_SPEED, SKATE_SPEED);
		}
		// While riding, the others hear of the board five times a second.
		skateSendT -= delta;
		if (skateSendT < 0) {
			skateSendT = 0.2f;
			sendSkateboard();
		}
	}

	private void sendSkateboard() {
		sendUnreliable(Multi.ON_SKATEBOARD, playerIndex, (int) bounds.x, (int) bounds.y, (int) skateboard.bounds.x, (int) skateboard.vel);
	}

	/**
	 * Sits down on a free seat when the pet comes down onto it, its centre within 20 of the seat;
	 * walking along the ground passes by. After leaving, the pet must first move more than 40 away
	 * from both seats.
	 */
	private void checkTeeter() {
		float centre = bounds.x + bounds.width / 2;
		float toLeft = Math.abs(centre - teeter.leftSitPoint.x), toRight = Math.abs(centre - teeter.rightSitPoint.x);
		if (!awayFromTeeter) {
			awayFromTeeter = toLeft > 40 && toRight > 40;
			return;
		}
		if (onTeeter || onGround || onLadder || onSlide || onSkateboard || onPlatform || velY >= 0)
			return;
		if (!teeter.leftOccupied && toLeft < 20 && bounds.y <= teeter.leftSitPoint.y + 30)
			sit(false);
		else if (!teeter.rightOccupied && toRight < 20 && bounds.y <= teeter.rightSitPoint.y + 30)
			sit(true);
	}

	private void sit(boolean rightSide) {
		onTeeter = true;
		teeterRightSide = rightSide;
		if (rightSide)
			teeter.rightOccupied = true;
		else
			teeter.leftOccupied = true;
		onGround = false;
		velY = 0;
		timesJumped = 0;
		pet.setAnimation("idle0", true);
		sendReliable(Multi.TEETER_ENTER, playerIndex, rightSide ? 1 : 0);
		sitOnTeeter();
	}

	private void sitOnTeeter() {
		if (teeterRightSide)
			bounds.setPosition(teeter.rightSitPoint.x - bounds.width / 2, teeter.rightSitPoint.y);
		else
			bounds.setPosition(teeter.leftSitPoint.x - bounds.width / 2, teeter.leftSitPoint.y);
		pet.setRotation(teeter.tween.getValue());
	}

	private void leaveTeeter() {
		onTeeter = false;
		awayFromTeeter = false;
		if (teeterRightSide)
			teeter.rightOccupied = false;
		else
			teeter.leftOccupied = false;
		pet.setRotation(0);
		sendReliable(Multi.TEETER_EXIT, playerIndex, teeterRightSide ? 1 : 0);
	}

	private void moveEyes() {
		// The eyes look along the skeleton's movement since the previous frame; after 1 s without
		// input they wander.
		float rotation = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
		playerDeltaX = pet.spine.getX() - prevSkelX;
		playerDeltaY = pet.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);
		if (lastMovedT < 1)
			pet.moveEyes(rotation, (float) Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 8.2f);
		else
			pet.moveEyesRandomly(delta);
		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}

	// ################ DRAW

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.setColor(SKY[theme]);
		b.draw(a.whiteR, cam.position.x - 400, cam.position.y - 240, 800, 480);
		b.setColor(Color.WHITE);
		for (Cloud c : clouds)
			c.draw();
		for (Bird bird : birds)
			bird.draw();
		for (float gx = MIN_X; gx < w; gx += a.w(groundR))
			b.draw(groundR, gx, GROUND - a.h(groundR));

		drawPlayground();
		chest.draw();

		skateboard.draw();
		for (Friend f : friends) {
			if (f.active) {
				f.drawSkateboard();
				f.drawBalls();
				f.draw();
			}
		}
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
		for (Ball ball : balls)
			ball.draw();

		// The rim and net go over the balls, so a basket drops through the net.
		m.drawTexture(hoopNetR, basketGoalBottom.x + basketGoalBottom.width / 2 + hoopShaker.x, basketGoalBottom.y + 14 + hoopShaker.y);
		b.draw(hoopRimR, basketGoalLeft.x + hoopShaker.x, basketGoalLeft.y + hoopShaker.y);

		g.renderFlyingCoins();
		if (chatBubbleT > 0) {
			// The bubble lasts 3 s and fades out over its last second.
			float petX = bounds.x + bounds.width / 2;
			b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
			m.drawTexture(chatBubbleR, petX + 60, bounds.y + 90);
			m.drawTexture(chatR[chatDisplayCategory][chatSubject], petX + 60, bounds.y + 98);
			b.setColor(Color.WHITE);
		}
		b.end();

		// Everything after this point is UI in fixed 800x480 screen space.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		drawUI();
		b.end();
	}

	private void drawPlayground() {
		for (Rectangle p : platforms) {
			b.draw(postR, p.x + 10, GROUND, a.w(postR), p.y - GROUND);
			b.draw(postR, p.x + p.width - 10 - a.w(postR), GROUND, a.w(postR), p.y - GROUND);
			b.draw(platformR, p.x, p.y, p.width, p.height);
		}
		for (int i = 0; i < LADDER_X.length; i++) {
			b.draw(ladderR, LADDER_X[i] + LADDER_W / 2 - a.w(ladderR) / 2, GROUND, a.w(ladderR), LADDER_TOP[i] - GROUND + 20);
		}
		// The slide runs from the slide ladder's top down to the ground at 30 degrees, under the
		// feet of a sliding pet.
		float length = (SLIDE_TOP - GROUND) / MathUtils.sinDeg(30);
		float topX = SLIDE_X + bounds.width / 2;
		b.draw(slideR, topX + length * MathUtils.cosDeg(slideAngle), GROUND - a.h(slideR), 0, a.h(slideR), length, a.h(slideR), 1, 1, 30);

		b.draw(hoopPoleR, basketGoalLeft.x - 20, GROUND);
		b.draw(hoopBoardR, basketGoalLeft.x - 20 + hoopShaker.x, basketGoalLeft.y - 10 + hoopShaker.y);
		teeter.draw();
		b.draw(trampolineR, trampolineRect.x, trampolineRect.y, trampolineRect.width, trampolineRect.height);
	}

	private void drawUI() {
		float t = (chatOpen() ? chatTween : moveTween).getValue() / TWEEN_DST;
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, t, -360 * t);
		g.drawCoins(0, -58);
		input.draw();

		if (!chatOpen())
			m.drawTexture(pvpChatR, chatCirc.x, chatCirc.y, Math.max(0, moveTween.getValue() / TWEEN_DST), (moveTween.getValue() / TWEEN_DST) * 360);

		if (multiplayer) {
			// An edge arrow shows where friends are out of view.
			if (friendOutsideView(true))
				m.drawTexture(pvpArrowR, 800 - 40 + MathUtils.cosDeg(pvpArrowDeg) * 10, 240);
			if (friendOutsideView(false))
				m.drawTexture(pvpArrowR, 40 + MathUtils.cosDeg(pvpArrowDeg + 180) * 10, 240, true, false, 1, 0);
			m.drawTexture(pvpDisconnectR, pvpCirc.x, pvpCirc.y);
		} else if (!pvp.isConnected()) {
			m.drawTexture(pvpConnectR, pvpCirc.x, pvpCirc.y, 1 + g.iconPulse, 0);
		} else if (multiplayerSearch) {
			m.drawTexture(pvpDisconnectR, pvpCirc.x, pvpCirc.y);
			drawMultiplayerSearch();
		} else {
			m.drawTexture(pvpFriendR, pvpCirc.x, pvpCirc.y);
		}
		drawChat();
	}

	private void drawMultiplayerSearch() {
		m.drawTexture(globeR, 400, 420);
		magDeg -= 150 * delta;
		m.drawTexture(magnifyGlassR, 400 + MathUtils.cosDeg(magDeg) * 10, 415 + MathUtils.sinDeg(magDeg) * 10);
		a.font.getData().setScale(0.3f);
		a.font.setColor(Color.WHITE);
		searchStringT -= delta;
		if (searchStringT < 0) {
			searchStringT = 0.55f;
			searchStringDots = (searchStringDots + 1) % 4;
		}
		// Once every player is in the room, the search has found a game.
		String dots = pvp.playersConnected() == PLAYERS ? "Connecting" : "Searching";
		for (int j = 0; j < searchStringDots; j++)
			dots += ".";
		a.font.draw(b, dots, 325, 382);
	}

	private void drawChat() {
		if (!chatOpen())
			return;
		m.drawTexture(pvpMoveR, chatCirc.x, chatCirc.y, chatTween.getValue() / TWEEN_DST, (chatTween.getValue() / TWEEN_DST) * 360);

		// offset is 0 when chat is fully open and -145 when closed, so the bar slides up from
		// below the screen.
		float offset = chatTween.getValue() - TWEEN_DST;
		for (int i = 0; i < chatCatR.length; i++) {
			if (i != chatCategory) {
				b.draw(tabR, 20 + i * 120, 136 - a.h(tabR) + offset);
				m.drawTexture(chatCatR[i], 20 + i * 120 + 53, 115 + offset);
			}
		}
		b.draw(chatBarR, 0, offset);
		b.draw(tabActiveR, 20 + chatCategory * 120, 136 - a.h(tabActiveR) + offset);
		m.drawTexture(chatCatR[chatCategory], 20 + chatCategory * 120 + 53, 115 + offset);

		// Entries are 100 apart, scrolled by input.menuPos, as Input's tap reads them.
		for (int i = 0; i < chatR[chatCategory].length; i++) {
			m.drawTexture(chatBubbleR, i * 100 + 50 + input.menuPos, 50 + offset);
			m.drawTexture(chatR[chatCategory][i], i * 100 + 50 + input.menuPos, 58 + offset);
		}
	}

	boolean friendOutsideView(boolean right) {
		for (Friend f : friends) {
			if (!f.active)
				continue;
			float fx = f.bounds.x + f.bounds.width / 2;
			if (right ? fx > cam.position.x + 460 : fx < cam.position.x - 460)
				return true;
		}
		return false;
	}

	// ################ CHAT

	void displayChatMessage(int index) {
		chatBubbleT = 3;
		chatDisplayCategory = chatCategory;
		chatSubject = index;
		sendUnreliable(Multi.CHAT, playerIndex, chatCategory, index);
	}

	boolean chatOpen() {
		return chatTween.getValue() > 0;
	}

	/**
	 * Swaps the arrows for the chat bar or back: the shown panel tweens out over 0.3 s, then the
	 * other tweens in. Fingers on the arrows are let go, since their touch-up goes to the other
	 * handler.
	 */
	void toggleChat() {
		if (tweening)
			return;
		tweening = true;
		boolean open = moveTween.getValue() == TWEEN_DST;
		if (input.leftPointer > -1 || input.rightPointer > -1)
			sendUnreliable(Multi.STOP, playerIndex, (int) bounds.x, (int) bounds.y);
		input.resetPointers();
		input.setActive(open ? Input.CHAT : Input.MOVEMENT);
		Tween.to(open ? moveTween : chatTween, 0, TWEEN_DURATION).target(0).ease(TweenEquations.easeInQuint).start(m.tweenManager);
		Tween.to(open ? chatTween : moveTween, 0, TWEEN_DURATION).target(TWEEN_DST).delay(TWEEN_DURATION)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						tweening = false;
					}
				}).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
	}

	// ################ PVP

	public void sendReliable(int... nums) {
		if (!multiplayer)
			return;
		pvp.sendReliable(OutdoorEncoding.encodeMessage(nums));
	}

	public void sendUnreliable(int... nums) {
		if (!multiplayer)
			return;
		pvp.sendUnreliable(OutdoorEncoding.encodeMessage(nums));
	}

	/**
	 * A message from PvP or a peer, as ints. Code 4 is counted once per peer; once every peer that
	 * answered the pings has sent one, the player's whole state goes out. Anything but 53 (a player
	 * left) means a match is on.
	 */
	public void onMessageReceived(int[] nums) {
		if (nums == null || nums.length == 0)
			return;
		int code = nums[0];
		if (code != Multi.PLAYER_LEFT) {
			multiplayerSearch = false;
			multiplayer = true;
		}
		if (code == Multi.ON_PEER_CONNECTED) {
			peersConnected++;
			if (peersConnected < pvp.playersPingedBack())
				return;
			playerIndex = pvp.getPlayerIndex();
			g.playSound(a.roomConnectS, 1);
			sendState();
		} else if (code == Multi.APPEARENCE) {
			// Answers a player's appearance with the extras: shirt, glasses, hat and beard shown,
			// then their colours and the skin colour.
			sendReliable(Multi.APPEARENCE_EXTRA, playerIndex, g.pet.shirtVisible ? 1 : 0, g.pet.glassesVisible ? 1 : 0,
					g.pet.hatVisible ? 1 : 0, g.pet.beardVisible ? 1 : 0, Color.rgba8888(g.pet.shirtColor),
					Color.rgba8888(g.pet.glassesColor), Color.rgba8888(g.pet.hatColor),
					Color.rgba8888(g.pet.beardColor), Color.rgba8888(g.pet.skinColor));
			onMessageToFriend(nums);
		} else if (nums.length > 1) {
			onMessageToFriend(nums);
		}
	}

	/** Everything a newly met player needs: position, looks, name, balls, board and what the pet is on. */
	private void sendState() {
		sendReliable(Multi.INITIAL_POSITION, playerIndex, (int) bounds.x, (int) bounds.y);
		sendReliable(Multi.APPEARENCE, playerIndex, g.pet.mood, (int) (g.pet.getHygiene() * 100), g.pet.shirt, g.pet.glasses,
				g.pet.hat, g.pet.beard, g.pet.skin, g.pet.pupils);
		sendName();
		for (Ball ball : balls)
			ball.sendInitialValues();
		sendReliable(Multi.SKATEBOARD_INITIAL, playerIndex, (int) skateboard.bounds.x, (int) skateboard.bounds.y);
		if (onSkateboard)
			sendSkateboard();
		if (onTeeter)
			sendReliable(Multi.TEETER_ENTER, playerIndex, teeterRightSide ? 1 : 0);
		if (onLadder)
			sendReliable(Multi.LADDER, playerIndex, (int) bounds.x, (int) bounds.y, 1);
		if (onPlatform)
			sendReliable(Multi.PLATFORM_ENTER, playerIndex, (int) bounds.x, (int) bounds.y);
	}

	private void sendName() {
		// One int per character, non-ASCII dropped: [6, playerIndex, chars...].
		String name = g.name.replaceAll("[^\\x00-\\x7F]", "");
		int[] message = new int[name.length() + 2];
		message[0] = Multi.NAME;
		message[1] = playerIndex;
		for (int i = 2; i < message.length; i++)
			message[i] = name.charAt(i - 2);
		sendReliable(message);
	}

	/** The match is over: friends go and their teeter seats are freed. */
	public void onDisconnected() {
		peersConnected = 0;
		multiplayerSearch = false;
		multiplayer = false;
		for (Friend f : friends)
			f.active = false;
		teeter.leftOccupied = onTeeter && !teeterRightSide;
		teeter.rightOccupied = onTeeter && teeterRightSide;
	}

	/** nums[1] is the sender's player index and picks the friend that mirrors it. */
	void onMessageToFriend(int... nums) {
		if (nums.length < 2)
			return;
		for (Friend f : friends) {
			if (f.index == nums[1])
				f.onPvPMessage(nums);
		}
	}

	@Override
	public void leave() {
		pvp.disconnect();
		onDisconnected();
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		pet.reset();
		manager.clear();
	}

	Pet pet;
	int theme;
	Rectangle bounds = new Rectangle(START_X, GROUND, 55 * PET_SCALE, 85 * PET_SCALE);
	float velY;
	int timesJumped, ladder, platform;
	boolean onGround = true, onPlatform, onLadder, onSlide, onTeeter, onSkateboard, teeterRightSide;
	/** False from leaving the teeter until the pet has moved away from its seats. */
	boolean awayFromTeeter = true;
	/** Direction of the slide, down to the left; Friend slides the same way. */
	float slideAngle = 210;
	float absDeltaX, absDeltaY, playerDeltaX, playerDeltaY, prevSkelX, prevSkelY, lastMovedT, skateSendT;

	/** Walkable platforms, at the top of the 546 ladders; the pet stands on y + height. */
	Rectangle[] platforms = { new Rectangle(-1960, 530, 260, 16), new Rectangle(-900, 530, 380, 16) };
	/** The rim's two ends and the net's bottom, which scores while a ball is below 389. */
	Rectangle basketGoalLeft = new Rectangle(-330, 396, 8, 8), basketGoalRight = new Rectangle(-262, 396, 8, 8),
			basketGoalBottom = new Rectangle(-322, 370, 60, 12);
	/** Falling onto it bounces the pet up at TRAMPOLINE_FORCE. */
	Rectangle trampolineRect = new Rectangle(40, GROUND, 200, 36);

	Circle exitCirc = new Circle(750, 440, 40), pvpCirc = new Circle(660, 440, 35), chatCirc = new Circle(750, 170, 35);

	Input input;
	Teeter teeter;
	Skateboard skateboard;
	Chest chest;
	ObjectShaker hoopShaker;
	Array<Ball> balls = new Array<Ball>();
	Array<Friend> friends = new Array<Friend>();
	Array<Bird> birds = new Array<Bird>();
	Array<Cloud> clouds = new Array<Cloud>();
	OrthographicCamera cam;
	AssetManager manager;

	PvPCommunicator pvp;
	boolean multiplayer, multiplayerSearch, tweening;
	int peersConnected, playerIndex, searchStringDots;
	float pvpArrowDeg, magDeg, searchStringT;

	Tweenable chatTween = new Tweenable(), moveTween = new Tweenable();
	int chatCategory, chatDisplayCategory, chatSubject;
	float chatBubbleT;

	Sound pickUpChestS;
	TextureRegion groundR, platformR, postR, ladderR, slideR, hoopPoleR, hoopBoardR, hoopRimR, hoopNetR, teeterBeamR,
			teeterBaseR, trampolineR, skateboardR, chestClosedR, chestOpenBackR, chestOpenFrontR, chatBubbleR, chatBarR,
			tabR, tabActiveR, pvpChatR, pvpMoveR, pvpConnectR, pvpDisconnectR, pvpFriendR, pvpArrowR, globeR,
			magnifyGlassR;
	TextureRegion[] ballR = new TextureRegion[THEMES], cloudR = new TextureRegion[THEMES];
	TextureRegion[][] birdR = new TextureRegion[THEMES][4];
	TextureRegion[] emojiR = new TextureRegion[10], subjectR = new TextureRegion[5], symbolR = new TextureRegion[14],
			textR = new TextureRegion[8], flagR = new TextureRegion[14], chatCatR = new TextureRegion[5];
	TextureRegion[][] chatR = { emojiR, subjectR, symbolR, textR, flagR };
}
