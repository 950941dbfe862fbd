/*
 * A slingshot physics mini-game on libGDX and Box2D: the player drags from a circle around the
 * resting ball, releases to launch it, and knocks fort pieces below the screen for coins. The
 * constructor builds the persistent bodies (ceiling, side walls, ball). load shows the
 * instructions card, calls reset to build random forts and spinning crosses, then queues assets.
 * Each frame, update first waits on the AssetManager, then moves the crosses, handles aiming and
 * launch, steps the world and checks the restart and exit buttons. draw renders world sprites
 * through a camera measured in metres, then switches the batch to an 800×480 pixel projection for
 * the UI.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class AngryBirds extends AppHandler
{
	static final int WIDTH = 800;
	static final int HEIGHT = 480;

	/**
	 * Pixels per Box2D metre; pixel values are divided by it, so the 800×480 screen spans about
	 * 26.67×16 metres.
	 */
	float worldScl = 30.0f;

	OrthographicCamera cam;
	Box2DDebugRenderer debugRenderer;
	ShapeRenderer debug;
	World world;
	AssetManager manager;

	/**
	 * Part type codes, chosen in createPart and createBall and switched on in Part.draw; GROUND
	 * and OBSTACLES share the value 3.
	 */
	static final int V_PLANK = 0;
	static final int H_PLANK = 1;
	static final int BALL = 2;
	static final int OBSTACLES = 3;
	static final int MUSIC = 4;
	static final int GROUND = 3;

	TextureRegion verticalBeamR, obstacleR, backgroundR;
	TextureRegion foregroundR, groundR, ballR, instructionsR, arrowR;
	TextureRegion[] horizontalBeamR = new TextureRegion[2];

	//Positions and misc variables
	Circle playCirc = new Circle(478, 65, 60);
	/**
	 * playCirc and closeCirc are hit areas on the instructions card, in the same 800×480 pixel
	 * space as the touch coordinates x and y; ballArea is both the ball's rest spot and, after
	 * launch, the restart button.
	 */
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 370, 34);
	Circle ballArea = new Circle(150, 100, 50);
	Array<Obstacle> obstacles = new Array<Obstacle>();
	Array<Part> parts = new Array<Part>();
	Vector3 mouse = new Vector3();
	boolean isTouched, justTouched, gameOver, petLaunched, instructions, preparingShot;
	/**
	 * Six kinematic bars where index i and i + 3 form one cross; update reads all six every frame,
	 * so reset must have filled them first.
	 */
	Body crossBars[] = new Body[6];
	/**
	 * MAX_OBSTACLE_HEIGHT is each bar's half length in pixels; restartA is the restart button's
	 * alpha as it fades in.
	 */
	float MAX_OBSTACLE_HEIGHT = 40, x, y, delta, instrAlpha, flightTimer, restartA;
	static final String folder = "angryBirds";

	Transition transition;
	Sound sound;

	private Body leftWall;
	private Body ground;
	private Body ball;
	private Body ceiling;
	private Body rightWall;

	//Listener
	TransitionListener listener = new TransitionListener()
	{
		@Override
		public void transitionDone(int transition)
		{
			// Fires when the transition started by gameOver finishes, so the level is rebuilt
			// behind the blackout.
			reset();
		}
	};

	public AngryBirds(Game game)
	{
		super(game);
		cam = new OrthographicCamera();
		// The viewport is in metres (800/30 by 480/30), matching body positions directly.
		cam.setToOrtho(false, WIDTH / worldScl, HEIGHT / worldScl);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;

		debugRenderer = new Box2DDebugRenderer();

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		//Create box2D world and entities
		world = new World(new Vector2(0,  -10), true);
		// The definitions below are reused and changed between bodies; world gravity is 10
		// downward and sleeping bodies are allowed.
		BodyDef bodyDef = new BodyDef();
		PolygonShape bodyShape = new PolygonShape();
		FixtureDef fixtureDef = new FixtureDef();

		//Create walls and ceiling
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// A 0.2 m thick slab as wide as the screen, centred on the top edge.
		bodyShape.setAsBox(WIDTH/2 / worldScl, 0.1f);
		fixtureDef.shape = bodyShape;
		fixtureDef.density = 1.0f;
		bodyDef.position.set(WIDTH/2 / worldScl, HEIGHT / worldScl);
		ceiling = world.createBody(bodyDef);
		ceiling.createFixture(fixtureDef);

		bodyDef.position.set(0, HEIGHT/2 / worldScl);
		// One full-height shape serves both walls: the left at x = 0, the right at x = 26.67 m.
		bodyShape.setAsBox(0.1f, HEIGHT/2 / worldScl);
		fixtureDef.shape = bodyShape;
		leftWall = world.createBody(bodyDef);
		leftWall.createFixture(fixtureDef);

		bodyDef.position.set(WIDTH / worldScl, HEIGHT/2 / worldScl);
		rightWall = world.createBody(bodyDef);
		rightWall.createFixture(fixtureDef);
		// Each fixture keeps its own copy of the shape, so the native shape can be freed once the
		// fixtures exist.
		bodyShape.dispose();

		//Create ball
		bodyDef.position.set(ballArea.x / worldScl, ballArea.y / worldScl);
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// The ball sleeps at ballArea until the launch impulse wakes it; bullet turns on
		// continuous collision so a fast shot does not pass through thin planks.
		bodyDef.awake = false;
		bodyDef.bullet = true;

		CircleShape circle = new CircleShape();
		// 15 px radius, i.e. 0.5 m.
		circle.setRadius(15 / worldScl);
		fixtureDef.shape = circle;
		fixtureDef.density = 0.3f;
		fixtureDef.restitution = 0.5f;
		ball = world.createBody(bodyDef);
		ball.createFixture(fixtureDef);
		circle.dispose();
	}

	/**
	 * Rebuilds a level: empties the sprite lists, puts the ball back on its pad, destroys every
	 * body except the five kept fields, then builds two forts and the crosses.
	 */
	void reset()
	{
		petLaunched = false;
		flightTimer = 0;
		gameOver = false;

		world.clearForces();

		obstacles.clear();
		parts.clear();

		ball.setTransform(ballArea.x / worldScl, ballArea.y / worldScl, 0);
		ball.setAwake(false);

		// Get all bodies in the world
		Array<Body> allBodies = new Array<Body>();
		world.getBodies(allBodies);

		// Delete all old bodies:
		for (int i = allBodies.size - 1; i >= 0; i--)
		{
			Body body = allBodies.get(i);
			if (body != ball && body != ground && body != ceiling
					&& body != leftWall && body != rightWall)
			{
				world.destroyBody(body);
			}
		}

		// Forts are centred between 14 and 18 m (420–540 px) and between 21 and 24 m (630–720 px),
		// right of the crosses at 10 m.
		createFort(MathUtils.random(14f, 18f));
		createFort(MathUtils.random(21f, 24f));
		createObstacles();

		ball.setAwake(false);
		world.clearForces();
	}

	@Override
	public void update(float delta)
	{
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		// mouse pairs the landscape x with the raw screen y scaled to 480 rows before unprojecting
		// through the world camera.
		mouse.set(x, Gdx.input.getY() * HEIGHT / Gdx.graphics.getHeight(), 0);
		cam.unproject(mouse, 0, 0, WIDTH, HEIGHT);

		// Until every asset has loaded, no other step runs, since the texture regions are still
		// null.
		if (loadingAssets)
		{
			updateAssets();
			return;
		}

		// While the instructions show, physics and shooting pause; the transition, exit and
		// instruction checks below still run.
		if (!instructions)
		{
			//Update obstacles
			for (int i = 0; i < crossBars.length; i++)
			{
				// Bars sink at 1 m/s and spin at −1 rad/s; below −40/30 ≈ −1.33 m they wrap to (40
				// + 480)/30 ≈ 17.33 m, above the ceiling, so the crosses cycle endlessly.
				crossBars[i].setLinearVelocity(0, -1);
				crossBars[i].setAngularVelocity(-1);
				if (crossBars[i].getPosition().y < -MAX_OBSTACLE_HEIGHT / worldScl)
				{
					crossBars[i].setTransform(crossBars[i].getPosition().x, (MAX_OBSTACLE_HEIGHT + HEIGHT) / worldScl, crossBars[i].getAngle());
				}
			}

			//Check if pet is being launched.
			if (preparingShot)
			{
				// Lifting the finger fires the ball opposite to the drag: dragging to (100, 70)
				// from (150, 100) gives an impulse of (50/30·2, 30/30·2) ≈ (3.33, 2.0), up and to
				// the right.
				if (!isTouched)
				{
					//Player launched the pet
					ball.applyLinearImpulse((ballArea.x - x) / worldScl * 2.0f, (ballArea.y - y) / worldScl * 2.0f,
							ball.getPosition().x, ball.getPosition().y, true);
					
					// A small random backspin.
					ball.applyAngularImpulse(MathUtils.random(-0.13f, -0.07f), true);
					preparingShot = false;
					g.playSound(a.slideS, 1);
					petLaunched = true;
					restartA = 0;
				}
			}
			
			if (petLaunched)
			{
				// The restart button starts fading in after 0.5 s of flight and reaches full alpha
				// about one second later.
				if (restartA < 1 && flightTimer > 0.5f)
				{
					restartA += delta;
					if (restartA > 1) restartA = 1;
				}
			}

			for (Part part : parts)
				part.update();

			if (petLaunched) flightTimer += delta;

			// Aiming starts only on a fresh touch inside ballArea before launch; preparingShot
			// then stays set until the touch ends.
			if (!petLaunched && justTouched && !preparingShot)
			{
				//Check if the touch hit the ball
				if (ballArea.contains(x, y))
				{
					//Player is preparing pet launch
					preparingShot = true;
				}
			}

			// A fixed 0.02 s step with 4 velocity and 6 position iterations, taken once per frame
			// regardless of delta.
			world.step(0.02f, 4, 6);
		}

		//Check for restart
		if (petLaunched && restartA > 0.7f && justTouched && ballArea.contains(x, y))
			reset();

		transition.update(delta);

		//Check for exit
		if (justTouched && exitCirc.contains(x, y) && !instructions)
		{
			leave();
		}

		updateInstructions();
	}

	@Override
	public void draw()
	{
		// The background is drawn with blending off as an opaque fill, then sprites go on top with
		// blending back on.
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, WIDTH / worldScl, HEIGHT / worldScl);
		b.enableBlending();

		for (Obstacle obstacle : obstacles)
		{
			obstacle.draw();
		}

		for (Part part : parts)
			part.draw();

		m.drawTexture(groundR, 5f, 2.56f, false, false, 1 / worldScl * 0.31f, 0);
		// The pet sprite follows the ball body and is drawn 0.6 m below its centre.
		g.pet.setSize(0.2f / worldScl);
		g.pet.setRotation(ball.getAngle() * MathUtils.radiansToDegrees);
		g.pet.draw(ball.getPosition().x, ball.getPosition().y - 0.6f, delta);
		b.draw(foregroundR, 0, -0.6f, a.w(foregroundR) / worldScl, a.h(foregroundR) / worldScl);

		if (preparingShot)
		{
			// power is the squared drag distance in metres, scaled down and clamped to stretch the
			// arrow: a 90 px drag is 3 m, power 9, range 0.9. The arrow sits 1.5 m from the ball
			// opposite the touch and turns by angle + 90.
			float angle = Tools.getAngle(ballArea.x / worldScl, ballArea.y / worldScl, x / worldScl, y / worldScl);
			float power = Vector2.dst2(ballArea.x / worldScl, ballArea.y / worldScl, x / worldScl, y / worldScl);
			float powerScl = 10;
			float range = MathUtils.clamp(power / powerScl, 0.5f, 1.5f);
			
			b.draw(arrowR,
					ballArea.x / worldScl + MathUtils.cosDeg(angle) * -1.5f - a.w(arrowR) / 2,
					ballArea.y / worldScl + MathUtils.sinDeg(angle) * -1.5f - a.h(arrowR) / 2,
					a.w(arrowR) / 2,
					a.h(arrowR) / 2,
					a.w(arrowR),
					a.h(arrowR) * range,
					1 / worldScl * 0.2f,
					1 / worldScl * 0.2f,
					angle + 90
					);
		}

		g.renderFlyingCoins();

		if (petLaunched)
		{
			// Restart button alpha follows restartA; the colour is reset so later sprites are
			// opaque.
			b.setColor(1, 1, 1, restartA);
			m.drawTexture(a.button_restartR, ballArea.x / worldScl, ballArea.y / worldScl + 0.1f, false, false, 1 / worldScl * 0.8f, 0);
			b.setColor(Color.WHITE);
		}

		b.end();

		// Second pass in pixel space for the UI; drawGameOver begins its own batch, so it runs
		// after end.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		drawGameOver();
	}

	/**
	 * Builds three crosses at x = 300 px. The first sits at y = 0 and each next is raised by a
	 * random 130 to 220 px (40·2 + 50 up to (480 − 40)/2).
	 */
	private void createObstacles()
	{
		BodyDef bodyDef = new BodyDef();
		PolygonShape bodyShape = new PolygonShape();
		FixtureDef fixtureDef = new FixtureDef();

		float previousY, scl;
		previousY = 0;

		for (int i = 0; i < 3; i++)
		{
			scl = MAX_OBSTACLE_HEIGHT;
			bodyDef.position.set(300 / worldScl, previousY / worldScl);
			bodyDef.type = BodyDef.BodyType.KinematicBody;
			// The random tilt is built into the fixture, not the body angle, so Obstacle stores it
			// for drawing.
			float rotation = MathUtils.random(MathUtils.PI2);
			// crossBars[i] and crossBars[i + 3] share a position and differ by 90°, so together they
			// form a spinning cross.
			bodyShape.setAsBox(0.2f, scl / worldScl, new Vector2(0, 0), rotation);
			fixtureDef.shape = bodyShape;
			crossBars[i] = world.createBody(bodyDef);
			crossBars[i].createFixture(fixtureDef);

			obstacles.add(new Obstacle(crossBars[i], rotation));

			bodyShape.setAsBox(0.2f, scl / worldScl, new Vector2(0, 0), rotation + MathUtils.PI / 2);
			fixtureDef.shape = bodyShape;
			crossBars[i + 3] = world.createBody(bodyDef);
			crossBars[i + 3].createFixture(fixtureDef);
			obstacles.add(new Obstacle(crossBars[i + 3], rotation + MathUtils.PI / 2));

			previousY += MathUtils.random(scl * 2 + 50, (HEIGHT - MAX_OBSTACLE_HEIGHT) / 2);
		}

		bodyShape.dispose();
	}

	/**
	 * x is the fort's centre in metres. A static base slab is topped by 2 to 5 floors, each two
	 * 0.21 m posts at ±0.7 m under a 1.68 m deck.
	 */
	private void createFort(float x)
	{
		//bottom ground = 2.65f;
		float floors, spacing;
		float yStart, yHeight, partHeight, partWidth, gap;
		// The base sits between 2.65 and 8.65 m, above the drawn ground.
		yStart = 2.65f + MathUtils.random(6f);
		partWidth = 0.3f;
		partHeight = 2.5f;
		spacing = 0.15f;
		yHeight = yStart;

		//base supports
		createPart(x, yHeight + spacing, partWidth, partHeight, 90, BodyType.StaticBody);

		yHeight += partWidth;
		partWidth = 0.35f;
		partHeight = 1.6800001f;
		//height of the side supports on each floor
		gap = 0.73499995f;
		// Integer random with both bounds inclusive, so 2 to 5 floors.
		floors = MathUtils.random(2, 5);
		// This picks the one floor, from 0 to floors - 1, that gets a ball.
		int ballFloor = MathUtils.random(0, (int)floors - 1);
		// Each floor adds 0.735 + 0.35 = 1.085 m: posts are centred half a post-height up and the
		// deck rests on them; the ball, radius 0.35, sits on the previous deck between the posts.
		for (int i = 0; i < floors; i++)
		{
			if (i == ballFloor)
				createBall(x, yHeight + partWidth, partWidth, BodyType.DynamicBody);
			createPart(x + 0.7f, yHeight + gap / 2, 0.21000001f, gap);
			createPart(x - 0.7f, yHeight + gap / 2, 0.21000001f, gap);
			createPart(x, yHeight + gap + partWidth / 2, partWidth, partHeight, 90, BodyType.DynamicBody);
			yHeight = yHeight + gap + partWidth;
		}
	}

	/**
	 * The radius is in metres; the body starts asleep so it rests until something hits it.
	 */
	private void createBall(float x, float y, float radius, BodyType type)
	{
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.awake = false;
		bodyDef.position.set(x, y);

		CircleShape circle = new CircleShape();
		circle.setRadius(radius);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circle;
		fixtureDef.density = 1.5f;
		fixtureDef.restitution = 0.5f;
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		circle.dispose();
		parts.add(new Part(body, BALL));
	}

	/**
	 * width and height are full sizes, halved for setAsBox; angle is in degrees. A 90° part is
	 * drawn as H_PLANK, any other as V_PLANK, and a static part as GROUND.
	 */
	private void createPart(float x, float y, float width, float height, float angle, BodyType type)
	{
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		// Bodies start asleep so a fort stays stacked until the ball or a cross disturbs it.
		bodyDef.awake = false;
		bodyDef.position.set(x, y);

		PolygonShape bodyShape = new PolygonShape();
		if (angle != 0)
			bodyShape.setAsBox(width/2, height/2, new Vector2(0, 0), angle * MathUtils.degreesToRadians);
		else
			bodyShape.setAsBox(width/2, height/2);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = bodyShape;
		fixtureDef.density = 1.5f;
		fixtureDef.restitution = 0;
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		bodyShape.dispose();
		int option = angle == 90 ? H_PLANK : V_PLANK;
		if (type == BodyType.StaticBody) option = GROUND;
		parts.add(new Part(body, option));
	}

	private void createPart(float x, float y, float width, float height)
	{
		createPart(x, y, width, height, 0, BodyType.DynamicBody);
	}

	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	void updateInstructions()
	{
		//Fade instructions in and out
		if (instructions && instrAlpha < 1)
		{
			// Fades at 2 per second, so a full fade takes half a second.
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0)
		{
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// The card's buttons respond only once it is almost fully visible: play hides it, close
		// leaves the game.
		if (justTouched && instrAlpha >= 0.95f)
		{
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	@Override
	public void leave()
	{
		// Leaving goes through the game-wide appTransition, not this screen's own transition.
		g.appTransition.start(1);
	}

	@Override
	public void load()
	{
		g.app = this;
		g.m.setOrientation(false);
		// The card starts fully shown, so the game stays paused until play is pressed.
		instrAlpha = 1;
		instructions = true;

		// reset must run before the first update, which reads crossBars. Texture regions stay null
		// until updateAssets finishes.
		reset();

		loadAssets();
	}

	private void loadAssets()
	{
		// Assets are only queued here; updateAssets loads them a bit each frame.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		//Begin loading files
		manager.load("music/music4.mp3", Music.class);

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets()
	{
		loadingProgress = manager.getProgress();

		// update() returns true once every queued asset is loaded; only then are the regions taken
		// from the atlas and the loading flag cleared.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music4.mp3", Music.class));

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			foregroundR = atlas.findRegion("foreground");
			ballR = atlas.findRegion("ball");
			groundR = atlas.findRegion("ground");
			verticalBeamR = atlas.findRegion("verticalBeam");
			obstacleR = atlas.findRegion("obstacle");
			arrowR = atlas.findRegion("arrow");

			Tools.loadArray(atlas, horizontalBeamR, "horizontalBeam");

			loadingAssets = false;
		}
	}

	private void gameOver()
	{
		// The transition's listener calls reset when it ends; until then drawGameOver shows the
		// text.
		gameOver = true;
		transition.start(0);
	}

	/**
	 * Pairs a crossbar body with the tilt baked into its fixture; the sprite turns by that tilt
	 * plus the body angle.
	 */
	class Obstacle
	{
		Body body;
		float initRot;

		Obstacle(Body body, float initRot)
		{
			this.body = body;
			this.initRot = initRot;
		}

		void draw()
		{
			m.drawTexture(obstacleR, body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.65f, (initRot + body.getAngle()) * MathUtils.radiansToDegrees);
		}
	}

	/**
	 * A fort piece with its sprite type. subType picks one of two horizontal beam images, and
	 * valuable makes sure coins are paid only once.
	 */
	class Part
	{
		int type;
		Body body;
		boolean valuable = true;
		int subType;

		Part(Body body, int type)
		{
			this.body = body;
			this.type = type;
			subType = MathUtils.random(1);
		}

		void update()
		{
			// When the piece drops below y = 0 it pays 1 coin, 3 for a ball, and spawns that many
			// coin sprites where it fell.
			if (body.getPosition().y < 0 && valuable)
			{
				int coins = 1;
				if (type == BALL) coins = 3;
				g.addCoins(coins);
				g.playSound(a.coinS);
				for (int c = 0; c < coins; c++)
					g.coinArray.add(new Coin(g, body.getPosition().x, body.getPosition().y, 0.8f / worldScl, true));
				valuable = false;
			}
		}

		void draw()
		{
			switch (type)
			{
			case V_PLANK:
				m.drawTexture(verticalBeamR, body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.24f, body.getAngle() * MathUtils.radiansToDegrees);
				break;
			case H_PLANK:
				m.drawTexture(horizontalBeamR[subType], body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.225f, body.getAngle() * MathUtils.radiansToDegrees);
				break;
			case BALL:
				m.drawTexture(ballR, body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.31f, body.getAngle() * MathUtils.radiansToDegrees);
				break;
			case GROUND:
				// Ground slabs are drawn 0.1 m lower and never rotated, being static.
				m.drawTexture(groundR, body.getPosition().x, body.getPosition().y - 0.1f, false, false, 1 / worldScl * 0.31f, 0);
				break;
			}
		}
	}

	@Override
	public void dispose()
	{
		// Unloads every asset the manager loaded.
		manager.clear();
	}

	private void drawGameOver()
	{
		// The transition overlay is drawn every frame; the text uses the pixel projection set in
		// draw.
		transition.draw();

		if (gameOver)
		{
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI()
	{
		// The exit button fades in as the instructions card fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		//Draw game info to screen
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, -124);
	}

	void drawInstructions()
	{
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The card is scaled as well as faded by instrAlpha, so it grows while appearing; it is
		// skipped entirely at zero.
		b.draw(instructionsR, WIDTH / 2 + 5 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
