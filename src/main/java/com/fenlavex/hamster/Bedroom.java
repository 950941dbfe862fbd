/*
 * Runs the bedroom one frame at a time: update copies the current touch state, eases the sheet
 * height toward its target, fades the sleep darkness and times dream animations, and may claim the
 * random event shared with MainRoom. A tap on the lamp while awake, or any tap while asleep,
 * toggles sleep through setSleeping. draw paints the room behind the pet and drawInFront paints
 * the sheets, any event, the dark overlay and the dream on top.
 */
package com.fenlavex.hamster;

import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tweenable;

public class Bedroom extends BaseClass {

	/**
	 * Indexes into MainRoom.EVENT_NAMES that this room may pick, each with equal chance.
	 */
	static final int[] POSSIBLE_EVENTS = {0, 2, 3, 4};

	Tweenable lampTween = new Tweenable();

	boolean sleeping;

	/**
	 * Vertical scale of the sheets region; updateSheet moves it toward sheetTarHeight at 1 per
	 * second, so going from 0.6 to 1.0 takes 0.4 s.
	 */
	float sheetHeight = 0.6f;
	float sheetTarHeight = sheetHeight;
	/**
	 * Opacity of the dark overlay, kept near 0..0.6 and clamped when drawn.
	 */
	float sleepAlpha;
	/**
	 * Seconds until the next dream starts.
	 */
	float dreamT;

	SpineObject dream;

	Rectangle lampBounds = new Rectangle(10, 410, 85, 130);

	public Bedroom(Game game) {
		super(game);

		dream = new SpineObject(game, a.dreamD);
	}

	public void update(float delta) {
		this.delta = delta;

		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;

		updateSheet();

		updateSleep();

		updateRandomEvents();
	}

	private void updateRandomEvents() {
		// randomEventT lives in MainRoom, so whichever room's update sees it expire first claims
		// the event through roomWithEvent and resets the delay to 60..180.
		if (g.mainRoom.randomEventT <= 0) {
			g.mainRoom.randomEventT = MathUtils.random(60, 180);
			g.mainRoom.roomWithEvent = MainRoom.BEDROOM;

			int index = POSSIBLE_EVENTS[MathUtils.random(POSSIBLE_EVENTS.length - 1)];

			// Slots are reset before the new animation so a previous event's slot state does not
			// carry over.
			g.mainRoom.randomEvent.getSkel().setSlotsToSetupPose();
			g.mainRoom.randomEvent.setAnimation(MainRoom.EVENT_NAMES[index], false);
		}
	}

	void tap() {
		if (!sleeping && lampBounds.contains(x, y)) {
			setSleeping(true);
		} else if (sleeping) {
			setSleeping(false);
		}
	}

	void updateSleep() {
		// A step of delta * 3 can pass 0.6 or 0 by one frame; drawInFront clamps the alpha and
		// skips values at or below 0.
		if (sleeping && sleepAlpha < 0.6f) sleepAlpha += delta * 3;
		if (!sleeping && sleepAlpha > 0.0f) sleepAlpha -= delta * 3;

		if (sleeping) {
			// A fixed amount each frame, not scaled by delta.
			g.stats.modifyStat(Stats.SLEEP, 0.0012f);

			// The countdown pauses while a dream plays; at zero a new dream starts and the delay
			// is reset.
			if (!dream.active()) dreamT -= delta;
			if (dreamT <= 0) {
				onStartDreaming();
			}
		}
	}

	void onStartDreaming() {
		// random(3) yields 0..3, so the name is one of four: dream0 to dream3.
		dream.setAnimation("dream" + MathUtils.random(3), false);
		dreamT = MathUtils.random(5f, 10f);
	}

	public void setSleeping(boolean asleep) {
		sleeping = asleep;

		g.playSound(a.lightSwitchS, 0.7f);

		if (sleeping) {
			g.menu.forceCloseMenu();
			dreamT = MathUtils.random(2f, 5f);

			g.pet.spine.setAnimation("sleep_idle", true);
			// The tween starts only when the lamp is at rest (value 0), so quick toggles do not
			// stack tweens.
			if (lampTween.getValue() == 0) g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.3f, 0.5f);

			g.unlockAchievement("CgkIh6vIjMAWEAIQDg");
		} else {
			dream.clearAnimations();
			if (lampTween.getValue() == 0) g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.2f, -1);

			g.pet.setIdle();
		}
	}

	private void updateSheet() {
		if (sheetHeight < sheetTarHeight) {
			sheetHeight += delta * 1f;
			if (sheetHeight >= sheetTarHeight) sheetHeight = sheetTarHeight;
		} else if (sheetHeight > sheetTarHeight) {
			sheetHeight -= delta * 1f;
			if (sheetHeight <= sheetTarHeight) sheetHeight = sheetTarHeight;
		}
	}

	public void draw(float x, TextureRegion[] TR) {
		b.disableBlending();
		b.draw(TR[MainRoom.FLOOR], x, 0);
		b.draw(TR[MainRoom.WALL], x, 800 - 475); //Top
		b.enableBlending();

		b.draw(TR[MainRoom.LEFT], x - 9, 285);
		b.draw(TR[MainRoom.RIGHT], x + 489 - TR[MainRoom.RIGHT].getRegionWidth(), 285);

		b.draw(TR[MainRoom.DECORATION], x + 460 - TR[MainRoom.RIGHT].getRegionWidth() / 2, 400);

		m.drawTexture(a.bedR, x + 240, 364);

		TextureRegion lampR = sleeping ? TR[MainRoom.LAMP] : TR[MainRoom.LAMP_ON];
		// Origin at the bottom centre keeps the lamp's base in place; tween value v gives scale 1
		// + 0.2v by 1 - 0.2v, so v = 0.5 squashes it to 1.1 by 0.9.
		b.draw(lampR, x + 15, 405, a.w(lampR) / 2, 0, a.w(lampR), a.h(lampR),
				1 + 0.2f * lampTween.getValue(), 1 - 0.2f * lampTween.getValue(), 0);
	}

	/**
	 * landed raises the sheets to full height and leaving lowers them to 0.6; updateSheet eases
	 * the change.
	 */
	public void landed() {
		sheetTarHeight = 1.0f;
	}

	public void leaving() {
		sheetTarHeight = 0.6f;
	}

	public void drawInFront(float x, TextureRegion[] TR) {
		TextureRegion sheetsR = TR[MainRoom.SHEETS];
		// Only the height is scaled and the bottom edge stays at 331.
		b.draw(sheetsR, x + 240 - a.w(sheetsR) / 2, 331, a.w(sheetsR), a.h(sheetsR) * sheetHeight);

		if (g.mainRoom.randomEvent.active() && g.mainRoom.roomWithEvent == MainRoom.BEDROOM) {
			g.mainRoom.randomEvent.render(delta);
			g.mainRoom.randomEvent.setPosition(x + 240, 400);
		}

		if (sleepAlpha > 0) {
			// The overlay covers the whole 480x800 area whatever the room offset; the colour is
			// reset so later draws are not tinted.
			b.setColor(1, 1, 1, MathUtils.clamp(sleepAlpha, 0, 0.6f));
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
		}

		if (dream.active()) {
			dream.setPosition(190, 500);
			dream.render(delta);
		}
	}

	public void onLeaveRoom() {
		if (sleeping) setSleeping(false);
	}

	public void fixSleeping() {
		if (sleeping) {
			g.pet.spine.setAnimation("sleep_idle", true);
		}
	}

	/**
	 * Sets sleep state directly rather than through setSleeping, so no sound, lamp tween, menu
	 * close or achievement; the overlay and sheets start at their final values.
	 */
	public void continueIntroduction() {
		sheetTarHeight = 1.0f;
		sheetHeight = 1.0f;

		sleeping = true;
		sleepAlpha = 0.6f;
		dreamT = MathUtils.random(2f, 5f);

		g.pet.spine.setAnimation("sleep_idle", true);
	}
}
