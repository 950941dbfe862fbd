/*
 * A gift box with a Spine animation that pays out a random reward when opened, and then becomes
 * available again after a cooldown. Its availability and cooldown are read from and written to
 * prefs. Opening plays a reward animation. The `spawn_coins` event in that animation spawns coin
 * sprites at the `Reward` bone and grants coins. The end of the animation hides the gift.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.hamster.Game;
import com.fenlavex.interfaces.SpineListener;

public class Gift extends BaseClass {
	
	public boolean opened;
	public Circle bounds = new Circle(240, 100, 100);
	public SpineObject spine;
	public boolean available;
	public int room;
	float cooldown;
	Bone rewardBone;
	CoinManager coinManager;
	float duration, totalDuration;
	
	/**
	 * Each `spawn_coins` event adds 10 coin sprites at the bone and 50 coins to the balance. An
	 * animation that fires the event twice pays twice.
	 */
	SpineListener listener = new SpineListener() {
		@Override
		public void onEvent(String event) {
			if(event.equals("spawn_coins")) {
				coinManager.addCoins(10, rewardBone.getWorldX(), rewardBone.getWorldY(), 1f);
				g.addCoins(50);
			}
		}
	};
	
	public Gift(Game game) {
		super(game);
		spine = new SpineObject(game, a.giftD, "idle");
		spine.setListener(listener);
		rewardBone = spine.getSkel().findBone("Reward");
		coinManager = new CoinManager(game);
		available = prefs.getBoolean("giftAvailable", false);
		// With no saved value, the first gift becomes available after 300 seconds.
		cooldown = prefs.getFloat("giftCooldown", 300f);
	}
	
	public void saveData() {
		prefs.putBoolean("giftAvailable", available);
		prefs.putFloat("giftCooldown", cooldown);
	}
	
	/**
	 * Gives the fraction of the reward animation still left, going from 1 down toward 0. It
	 * returns 1 when no reward animation is running.
	 */
	public float getGlareScale() {
		if(duration > 0) {
			return duration/totalDuration;
		}
		return 1f;
	}
	
	public void open() {
		if(opened) {
			return;
		}
		// There is a 70% chance of coins (0). Otherwise it picks 1 (cards) or 2 (stickers) evenly.
		int reward = MathUtils.randomBoolean(0.7f) ? 0 : MathUtils.random(1, 2);
		// reroll while the chosen reward type can no longer be obtained
		while(!g.cards.canObtainMoreCards() && reward == 1 || !g.stickers.canObtainMoreStickers() && reward == 2) {
			// `&&` binds tighter than `||`, so only a blocked 1 or 2 rerolls. The reroll picks
			// from 0 to 2, and since 0 never blocks, the loop ends.
			reward = MathUtils.random(2);
		}
		// The next gift comes 900 seconds after opening.
		cooldown = 900f;
		opened = true;
		g.playSound(a.openGiftS);
		switch (reward) {
		case 0:
			spine.setAnimation("win_coin", false);
			totalDuration = duration = spine.getAnimationDuration("win_coin");
			break;
		case 1:
			spine.setAnimation("win_cards", false);
			totalDuration = duration = spine.getAnimationDuration("win_cards");
			g.cards.cardsAvailable++;
			break;
		case 2:
			spine.setAnimation("win_stickers", false);
			totalDuration = duration = spine.getAnimationDuration("win_stickers");
			g.stickers.stickersAvailable++;
		}
	}
	
	public void update(float delta) {
		this.delta = delta;
		if(cooldown > 0) {
			cooldown -= delta;
			// When the cooldown runs out, it clears `opened` so open works again, and returns to
			// the looping idle animation.
			if(cooldown <= 0) {
				opened = false;
				available = true;
				spine.setAnimation("idle", true);
			}
		}
		// When the gift is unavailable and both the coins and the animation have finished, it
		// stops updating them.
		if(!available && coinManager.isComplete() && spine.isComplete()) {
			return;
		}
		if(duration > 0) {
			duration -= delta;
			// When the reward animation ends, it hides the gift and marks it unavailable until the
			// cooldown passes.
			if(duration <= 0) {
				available = false;
				g.showGift = false;
			}
		}
		coinManager.update(delta);
		spine.update(delta);
	}
	
	public void render(float delta) {
		if(spine.active()) {
			spine.draw();
		}
		coinManager.draw();
	}

}
