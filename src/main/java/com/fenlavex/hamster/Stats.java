/*
 * Tracks four pet needs as values from 0 to 1 that lose 0.05 for each full tick period of minutes,
 * saves them with experience and level in preferences, and draws the stat bars and the experience
 * bar. The constructor builds the spline path and particles, then loads saved data. On load, the
 * minutes passed since the last save are added to per-stat minute counters, and statUpdate turns
 * whole tick periods into decay; while running, secCounter adds one minute per 60 seconds. update
 * animates the shown experience toward the earned experience and levels up when it reaches the
 * target. toggle slides the whole panel with a tween.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.FlyingObject;
import com.fenlavex.utils.Tweenable;

import java.util.Arrays;
import java.util.Calendar;

public class Stats extends BaseClass{
	/**
	 * Indices into stat, mins, statFrontLight and TICKS_STAT; updateStatFrontClr also compares
	 * them with room numbers.
	 */
	public static final int HUNGER = 0;
	public static final int HYGIENE = 1;
	public static final int SLEEP = 2;
	public static final int FITNESS = 3;
	
	/**
	 * Minutes per 0.05 drop of each stat; for example, hunger falls 0.05 every 28 minutes.
	 */
	public static final int TICKS_HUNGER = 28;
	public static final int TICKS_HYGIENE = 35;
	public static final int TICKS_SLEEP = 38;
	public static final int TICKS_FITNESS = 45;
	
	public static final int[] TICKS_STAT = {TICKS_HUNGER, TICKS_HYGIENE, TICKS_SLEEP, TICKS_FITNESS};
	/**
	 * Kept within 0..1 by modifyStat; testStats can fill it with any value.
	 */
	public float[] stat = new float[4];
	
	final static float STAT_CENTER_X = 149.8f;
	final static float STAT_CENTER_Y = 85.81f;
	final static float STAT_GAP = 93;
	
	public boolean tweenActive;
	public float tweenY;
	public boolean statsVisible = true;
	
	/**
	 * experience is what was earned, displayExperience animates toward it, and targetExperience is
	 * what the next level needs; the target starts at 1100 and grows by 700 per level.
	 */
	float experience;
	float displayExperience;
	float targetExperience = 1100;
	static final float INITIAL_TARGET_EXP = 1100;
	
	/**
	 * Minutes counted toward each stat's next drop; statUpdate keeps only the remainder.
	 */
	int[] mins = new int[4];
	float[] statFrontLight = new float[4];
	Tweenable tween = new Tweenable();
	public int level;
	String birth;
	
	int time_elapsed;
	/**
	 * Accumulates stat gains so that experience is granted in steps of 1.
	 */
	float accum;
	
	float delta; //deltaTime
	
	//Stat particles
	float counter;
	ShapeRenderer renderer;
	
	//Catmullrom spline
	static final int PARTICLES = 40;
	static final float START_SCL = 1;
	static final float GAP = 0.01f;
	static final float GROWTH = 0.012f;
	static final boolean REVERSE_PATH = true;

	float pulseDeg;

	/**
	 * Stay -1 until the full-size particle of that trail wraps past the end of the loop; then they
	 * hold its spline parameter after the wrap.
	 */
	float syncTrail0  = -1, syncTrail1 =
	-1;

	/**
	 * Control points of the closed loop the particles travel.
	 */
	Vector2[] nodes = { new Vector2(143, 60), 
			new Vector2(158, 44), 
			new Vector2(206, 44), 
			new Vector2(222, 60), 
			new Vector2(222, 110), 
			new Vector2(206, 123), 
			new Vector2(158, 123), 
			new Vector2(143, 110)};
	Array<StatParticle> statParticles = new Array<StatParticle>();
	CatmullRomSpline<Vector2> myCatmull;

	Array<FlyingObject> flyingStars = new Array<FlyingObject>();
	int starF;
	
	
	Stats(Game game) {
		super(game); //call super
		renderer = new ShapeRenderer();
		
		createParticlePath();
		generateParticles();
		
		loadData();
	}
	
	/**
	 * Adds a pair per step on opposite halves of the loop (0.5 apart), 80 particles in total; each
	 * step moves 0.01 along and shrinks by 0.012, so the last pair has size 1 - 39*0.012 = 0.532.
	 */
	private void generateParticles() {
		float pos = 0, size = START_SCL;
		for(int i=0; i<PARTICLES; i++) {
			statParticles.add(new StatParticle(pos, size, 0));
			statParticles.add(new StatParticle(pos+0.5f, size, 1));

			pos += GAP;
			size -= GROWTH;
		}
	}
	
	private void createParticlePath() {
		// Swapping mirrored pairs reverses the point order, so the closed spline is travelled the
		// other way.
		if(REVERSE_PATH)
			for(int i=0; i<nodes.length/2; i++) {
				Vector2 temp = nodes[i];
				nodes[i] = nodes[nodes.length-i-1];
				nodes[nodes.length-i-1] = temp;
			}

		//Create catmullspline from predefined points
		myCatmull = new CatmullRomSpline<Vector2>(nodes, true);
	}
	
	public void loadData() {
		// No saved timestamp means a first run: level 1, fitness 0.8, the other stats 0, and the
		// current date stored as birth.
		if (!prefs.contains("lastTimePlayed")) {
			//Gave em an 80%
			level = 1;
			stat[FITNESS] = 0.8f;

			Calendar calendar = Calendar.getInstance();
			birth = calendar.get(Calendar.DATE)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR);
			prefs.putString("birth", birth);

		} else {
			experience = prefs.getFloat("experience");
			targetExperience = prefs.getFloat("targetExperience");
			displayExperience = prefs.getFloat("displayExperience");
			level = prefs.getInteger("level");
			birth = prefs.getString("birth");

			//Stat minute handling
			time_elapsed = (int) ((System.currentTimeMillis() / 60000) - prefs.getLong("lastTimePlayed"));
			if (time_elapsed < 0) {
				time_elapsed = 0;
			}
			// Example: saved at 100 and loaded at 190 adds 90 to each counter; statUpdate then
			// takes hunger down 3*0.05 and keeps 6 minutes.
			for (int i = 0; i < 4; i++) {
				mins[i] = prefs.getInteger("mins"+i);
				mins[i] += time_elapsed;
				stat[i] = prefs.getFloat("stat"+i);
			}
		}

		statUpdate();
		updatePetAppearence();
	}
	
	public void testStats(float val) {
		Arrays.fill(stat, val);
		updatePetAppearence();
		g.pet.setDirt(stat[HYGIENE]);
	}
	
	public void saveData() {
		// Stored in minutes so loadData can subtract it directly.
		prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 60000);
		prefs.putFloat("experience", experience);
		prefs.putFloat("targetExperience", targetExperience);
		prefs.putFloat("displayExperience", displayExperience);
		prefs.putInteger("level", level);
		prefs.putString("birth", birth);
		for (int i = 0; i < 4; i++) {
			prefs.putInteger("mins"+i, mins[i]);
			prefs.putFloat("stat"+i, stat[i]);
		}

	}


	public void update(float deltaTime) {
		this.delta = deltaTime;

		secCounter();

		updateExperience();
		
		// Iterating backwards keeps removeIndex from skipping the next star.
		for(int i=flyingStars.size-1; i>=0; i--) {
			FlyingObject flyingStar = flyingStars.get(i);
			flyingStar.update(deltaTime);
			if(!flyingStar.active)
				flyingStars.removeIndex(i);
		}
	}
	
	/**
	 * Each value moves at 1 per second toward 1 for the current room (newRoom while changing) and
	 * toward 0 otherwise.
	 */
	private void updateStatFrontClr() {
		for(int i=0; i<statFrontLight.length; i++) {
			//Fade in the front colour of the selected stat, fade out the others
			if((!g.mainRoom.changingRoom && g.mainRoom.room == i) || (g.mainRoom.changingRoom && g.mainRoom.newRoom == i))
				statFrontLight[i] += delta*1;
			else
				statFrontLight[i] -= delta*1;
			statFrontLight[i] = MathUtils.clamp(statFrontLight[i], 0, 1);
		}
	}
	
	void updateExperience() {
		// Counting up pauses while an app, transition, prompt, menu, store or settings panel is
		// showing, or while the stats are hidden.
		if(g.app != null || g.appTransition.active() || g.showRatePrompt || g.menuWindowOpen() || 
				g.menu.appWindowTween.getValue() != 0 || !statsVisible || 
				g.iapTween.getValue() != 0 || g.settingsTween.getValue() != 0)
			return;
		
		if(displayExperience < experience) {
			// The speed depends on how much is left, with a floor of 0.1; with display 0 and
			// experience 10, factor is 1 and mult is 500, giving 500 per second at the first
			// target, scaled by target/1100 later.
			float factor = Math.max(0.1f, 1-displayExperience/experience);
			float mult = factor*500;
			displayExperience += delta*mult*(targetExperience/INITIAL_TARGET_EXP);
			
			if(displayExperience > experience)
				displayExperience = experience;
			
			//Particle addition
			starF--;
			// Frames between stars are floor(5.5/mult), clamped to 1..40, so fast filling emits a
			// star every frame; the star starts at the bar's fill point, fraction*450+12.
			if(starF <= 0 ) {
				starF = MathUtils.clamp(MathUtils.floor(5.5f/mult), 1, PARTICLES);
				flyingStars.add(new FlyingObject(g, a.starR, MathUtils.floor(displayExperience/targetExperience*450+12), MathUtils.random(7,  20), MathUtils.random(0.5f, 1), 1.5f, true, MathUtils.clamp(mult*0.5f, 0.05f, 1)));
			}
		}
		
		// Any surplus over the target carries into the next level, and the level-up screen is
		// loaded through the app transition.
		if(displayExperience >= targetExperience) {
			experience -= targetExperience;
			if(experience < 0)
				experience = 0;
			displayExperience = 0;
			
			level++;
			
			g.createBreadcrumbs();
			
			if(level == 3)
				communicator.sendAnalyticsData("Reached_3", null, null);
			if(level == 5)
				communicator.sendAnalyticsData("Reached_5", null, null);
			if(level == 8)
				communicator.sendAnalyticsData("Reached_8", null, null);
			
			if(level >= 5)
				g.unlockAchievement("CgkIh6vIjMAWEAIQCA");
			
			targetExperience += 700;
			
			g.appToLoad = g.levelUp;
			g.appTransition.start(0);
			
		}
		
	}

	void updatePetAppearence() {
		if(g.pet != null) {
			// Mood is the stat sum divided by 1.7, clamped and floored to 0, 1 or 2; a sum of 3.4
			// gives 2, and a sum of 1.5 gives 0.
			g.pet.mood = MathUtils.floor(MathUtils.clamp((stat[0] + stat[1] + stat[2] + stat[3])/1.7f, 0, 2));
			g.pet.setDirt(stat[HYGIENE]);
		}
	}

	/**
	 * Each 60 seconds of frame time adds one minute to every counter, and the leftover time is
	 * kept.
	 */
	public void secCounter() {
		counter += delta;
		if(counter >= 60) {
			counter -= 60;
			for(int i=0; i<4; i++)
				mins[i]++;
			
			statUpdate();
		}
	}

	public void draw(float delta) {
		// The tween value (0..1) slides the panel down by up to 140 units.
		tweenY = tween.getValue()*140;
		
		for(int i=0; i<4; i++) {
			// The fill is at least 10% of the texture height, so an empty stat still shows; statH
			// is negative, so the bar is drawn upward from its origin.
			float height = MathUtils.clamp(stat[i], 0.1f, 1)*a.statT[i].getHeight();
			int statH = -MathUtils.round(height);
			float x = STAT_CENTER_X+STAT_GAP*i;
			
			pulseDeg += 120*delta;
			float size = stat[i] > 0.2f ? 1 : 1+0.01f*MathUtils.sinDeg(pulseDeg+i*60);
			
			//Must draw flipped
			m.drawTexture(a.statsBkR[i], x, STAT_CENTER_Y - tweenY);
			b.draw(a.statT[i], x-a.statT[i].getWidth()/2f, STAT_CENTER_Y-statH-a.statT[i].getHeight()/2f - tweenY, 0, a.statT[i].getHeight(), 
					a.statT[i].getWidth(), 
					statH);
		}

		drawExperience();
	}


	private void drawHighlightParticles(float tweenY) {
		float tweenVal = g.mainRoom.roomTween.getValue();
		float tweenMult = 1, tweenY2 = 0;
		// The highlight fades to 0 at the midpoint of a room tween and back to 1 after it; at |t|
		// = 0.25 the multiplier is 0.5, and past 0.5 the new room decides where it goes.
		if(Math.abs(tweenVal) > 0 && Math.abs(tweenVal) < 0.5f)
			tweenMult = 1-2*Math.abs(tweenVal);
		else if(Math.abs(tweenVal) >= 0.5f)
			tweenMult = (Math.abs(tweenVal)-0.5f)*2;

		Color color = getColor(0);
		if((Math.abs(tweenVal) < 0.5f && g.mainRoom.room == 1) || (Math.abs(tweenVal) >= 0.5f && g.mainRoom.newRoom == 1)) {
			tweenY2 = STAT_GAP*1;
			color = getColor(1);
		}
		else if((Math.abs(tweenVal) < 0.5f && g.mainRoom.room == 2) || (Math.abs(tweenVal) >= 0.5f && g.mainRoom.newRoom == 2)) {
			tweenY2 = STAT_GAP*2;
			color = getColor(2);
		}
		else if((Math.abs(tweenVal) < 0.5f && g.mainRoom.room == 3) || (Math.abs(tweenVal) >= 0.5f && g.mainRoom.newRoom == 3)) {
			tweenY2 = STAT_GAP*3;
			color = getColor(3);
		}
		g.circleTrailParticles.render(delta, STAT_CENTER_X + tweenY2, STAT_CENTER_Y - tweenY, 37, tweenMult, false, false, 1, color);
	}

	private Color getColor(int i) {
		// White above 0.7, otherwise the light purple.
		return stat[i] > 0.7f ? Color.WHITE : Colors.MOY_PURPLE_LIGHT;
	}


	/**
	 * Moves every smaller-than-full particle of one trail to just behind startPoint, spaced by GAP
	 * and starting 0.01 ahead.
	 */
	private void syncTrail(int trail, float startPoint) {
		float testPoint = 0.01f;
		for(int j=0; j<statParticles.size; j++) {
			StatParticle p = statParticles.get(j);
			if(p.trail == trail) {
				if(p.size < 1) {
					p.time = startPoint+testPoint;
					testPoint += GAP;
				}
			}
		}
	}
	
	void drawExperience() {
		// The bar width is the fraction of the target shown, times the bar texture width.
		int expW = MathUtils.floor((displayExperience/targetExperience)*a.w(a.expBarR));
		b.draw(a.expBkR, 0, -2.8f - tweenY);
		b.draw(a.expBarR, 10, 8.29f-tweenY, expW, a.h(a.expBarR));

		for(FlyingObject flyingStar : flyingStars) {
			flyingStar.draw();
		}
	}

	void statUpdate() {
		for(int i=0; i<4; i++) {
			if(mins[i] >= TICKS_STAT[i]) {
				// Applies every whole tick period at once; for example, 60 minutes of hunger gives
				// mult 2, a drop of 0.1, and 4 minutes kept.
				int mult = mins[i]/TICKS_STAT[i];
				mins[i] %= TICKS_STAT[i];
				
				modifyStat(i, -0.05f*mult);
			}
		}
	}

	public void modifyStat(int stat, float modifyAmt) {
		this.stat[stat] += modifyAmt;
		this.stat[stat] = MathUtils.clamp(this.stat[stat], 0, 1);

		//Adding experience, throttled through accum
		if(this.stat[stat] < 1 && modifyAmt > 0) {
			accum += modifyAmt*60;
			if(accum > 1) {
				accum = 0;
				addExperience(1);
			}
		}
		
		if(stat == HYGIENE)
			g.pet.setDirt(this.stat[stat]);

		updatePetAppearence();
	}
	
	public void setNotification() {
		//Find the stat that runs out first
		float smallTime = 999999;
		int smallIndex = -1;
		for(int i=0; i<4; i++) {
			// Minutes until empty are stat/0.05 periods times the tick length; hunger at 0.5 gives
			// 10*28 = 280.
			float time = stat[i]/0.05f*TICKS_STAT[i];
			if(time < smallTime) {
				smallTime = time;
				smallIndex = i;
			}
		}

		int minutes = MathUtils.ceil(smallTime);
		// The notification is scheduled at least 30 minutes ahead.
		if(minutes <= 30)
			minutes = 30;
		
		g.communicator.setNotification("Harry", g.name + " " + Language.NOTIFICATION[smallIndex], minutes, smallIndex);
	}

	public void addExperience(int exp) {
		this.experience += exp;
	}
	
	public void toggle() {
		// Calls made while the slide runs are ignored; the visible flag flips only when the tween
		// finishes.
		if(tweenActive)
			return;
		
		tweenActive = true;
		
		Tween.to(tween, 0, 0.5f).target(statsVisible ? 1 : 0).delay(0).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
				statsVisible = !statsVisible;
			}
		}).start(m.tweenManager);
	}

	/**
	 * A dot that travels the closed spline at a steady on-screen speed.
	 */
	class StatParticle {
		Vector2 out = new Vector2();
		float speed = 0.1f;
		int trail; //Which of the two trails of particles to be on
		float size, sizeDeg;
		float time, sizeMult;
		StatParticle(float time, float size, int trail) {
			this.trail = trail;
			this.size = Math.min(size, 1);
			this.time = time;
			this.sizeMult = MathUtils.random(0.5f,  1.5f);
		}

		void update() {
			sizeDeg += delta*200*sizeMult;

			float baseSpeed = 10;
			this.speed = baseSpeed;

			//Use the derivative for speed
			myCatmull.derivativeAt(out, time);
			// Dividing by the derivative's length turns the parameter step into about 10 units of
			// path per second, so the dots don't speed up on long segments.
			time += delta*speed/out.len();
			if(time >= 1) {
				time -= 1;

				//Remember where the full-size particle of each trail wrapped around
				if(size == 1)
					if(trail == 0)
						syncTrail0 = time;
					else if(trail == 1)
						syncTrail1 = time;
			}

			myCatmull.valueAt(out, time);
		}

		void draw() {
			float tweenVal = g.mainRoom.roomTween.getValue();
			float tweenMult = 1, tweenY2 = 0;
			if(Math.abs(tweenVal) > 0 && Math.abs(tweenVal) < 0.5f)
				tweenMult = 1-2*Math.abs(tweenVal);
			else if(Math.abs(tweenVal) >= 0.5f)
				tweenMult = (Math.abs(tweenVal)-0.5f)*2;
			// Shifts the dots 120 units left or right depending on the room, fading them with the
			// same midpoint rule as the highlight.
			if((Math.abs(tweenVal) < 0.5f && g.mainRoom.room == 0) || (Math.abs(tweenVal) >= 0.5f && g.mainRoom.newRoom == 0))
				tweenY2 = -120;
			else if((Math.abs(tweenVal) < 0.5f && g.mainRoom.room == 2) || (Math.abs(tweenVal) >= 0.5f && g.mainRoom.newRoom == 2))
				tweenY2 = 120;
			m.drawTexture(a.statsParticleR, out.x+tweenY2, out.y-tweenY, size*0.3f*tweenMult, 0);
		}
	}
}
