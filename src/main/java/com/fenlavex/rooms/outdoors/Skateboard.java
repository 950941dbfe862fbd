package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

/**
 * A skateboard rolling on the park's ground. With friend null it is the player's own board, which
 * carries the player while o.onSkateboard; otherwise it is a friend's board, moved by that
 * friend's messages, carrying the friend while friend.onSkateboard and fading out once it has
 * stood unridden for 2.5 s.
 */
public class Skateboard extends BaseClass {

	static final float WIDTH = 80, HEIGHT = 14, START_X = 400;
	/** Share of its speed a board loses per second, and the share left while someone rides it. */
	static final float FRICTION = 0.6f, RIDDEN_FRICTION = 0.2f;

	Outdoor o;
	Friend friend;
	Rectangle bounds = new Rectangle(START_X, Outdoor.GROUND, WIDTH, HEIGHT);
	float vel;
	float inactiveT;
	float alpha;

	Skateboard(Game game, Outdoor o, Friend friend) {
		super(game);
		this.o = o;
		this.friend = friend;
		// The player's board is always shown; a friend's fades in once its messages arrive.
		alpha = friend == null ? 1 : 0;
	}

	void update(float delta) {
		this.delta = delta;
		bounds.x += vel * delta;
		// The board stops dead at either end of the park.
		if (bounds.x < Outdoor.MIN_X) {
			bounds.x = Outdoor.MIN_X;
			vel = 0;
		} else if (bounds.x > w - bounds.width) {
			bounds.x = w - bounds.width;
			vel = 0;
		}

		Rectangle rider = rider();
		vel -= vel * (rider == null ? FRICTION : RIDDEN_FRICTION) * delta;
		if (Math.abs(vel) < 5)
			vel = 0;

		// The rider stands centred on the board's top.
		if (rider != null)
			rider.setPosition(bounds.x + bounds.width / 2 - rider.width / 2, bounds.y + HEIGHT);

		if (friend != null) {
			if (vel == 0 && !friend.onSkateboard)
				inactiveT += delta;
			alpha = MathUtils.clamp(alpha + delta * (inactiveT >= 2.5f ? -1 : 1) * 2, 0, 1);
		}
	}

	/** The bounds of whoever rides this board, or null. */
	Rectangle rider() {
		if (friend != null)
			return friend.onSkateboard ? friend.bounds : null;
		return o.onSkateboard ? o.bounds : null;
	}

	/** Puts a friend's board where its owner's board stands, at rest (command 36). */
	void moveFriend(int x, int y) {
		bounds.setPosition(x, y);
		vel = 0;
		inactiveT = 0;
	}

	void draw() {
		if (alpha <= 0)
			return;
		b.setColor(1, 1, 1, alpha);
		b.draw(o.skateboardR, bounds.x + bounds.width / 2 - a.w(o.skateboardR) / 2, bounds.y);
		b.setColor(Color.WHITE);
	}
}
