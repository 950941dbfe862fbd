package com.fenlavex.hamster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.SpineObject;

/**
 * The level-up screen Stats opens through the app transition: the new level on its badge over the
 * reward animation, with the level-up sounds. A tap, once it has shown a moment, goes home.
 */
public class LevelUp extends AppHandler {
	static final float MIN_SHOW_TIME = 1;
	SpineObject reward;
	float shownT;

	public LevelUp(Game game) {
		super(game);
		reward = new SpineObject(game, a.gameRewardD);
		reward.setPosition(240, 300);
	}

	@Override
	public void load() {
		g.app = this;
		shownT = 0;
		reward.setAnimation("idle", true);
		g.playSound(a.levelUpS);
		g.playSound(a.levelupS[MathUtils.random(a.levelupS.length - 1)]);
		g.playSound(MathUtils.randomBoolean() ? a.lvlup_long0S : a.lvlup_long1S);
	}

	@Override
	public void update(float delta) {
		shownT += delta;
		reward.update(delta);
		if (m.justTouched && shownT > MIN_SHOW_TIME && !g.appTransition.active()) leave();
	}

	@Override
	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		m.drawOverlay(Color.BLACK, 0.85f);
		reward.draw();
		m.drawTexture(a.lvlBkR, 240, 560, 3);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(2);
		a.font.draw(b, Integer.toString(g.stats.level), 0, 580, 480, Align.center, false);
		g.drawCoins(0, 255);
		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void dispose() {
	}
}
