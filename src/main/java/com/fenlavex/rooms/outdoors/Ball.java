/*
 * Simulates one basketball in the outdoor area: each update moves it under gravity, bounces it off
 * the side walls, the ground and the two rim rectangles, and checks for a score at the hoop's
 * bottom rectangle. A ball with playerBall set is launched when it touches the local player's
 * bounds, and each launch is sent unreliably with the new position and velocity. Other balls are
 * moved by friendKicked and fade out after sitting still. Physics uses the shared Outdoor geometry
 * (MIN_X, GROUND, goal rectangles) and the player rectangle taken from outdoor.bounds when the
 * ball is built.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.multiplayer.Multi;

public class Ball extends BaseClass {
	
	Circle ballBounds = new Circle();
	float rot, rotSpd;
	float velX, velY;
	float alphaMult;
	boolean ballShot, ableToScore;
	float inactiveT;
	float ballShotT;
	Outdoor outdoor;
	int index;
	boolean playerBall;
	float playSoundCD;
	Rectangle playerBounds;
	
	Ball (Game game, Outdoor outdoor, float x, float y, int index, boolean playerBall) {
		super(game);
		this.playerBall = playerBall;
		this.outdoor = outdoor;
		this.index = index;
		// Radius 21 is also the margin used by every wall and ground clamp below.
		ballBounds.set(x, y, 21);
		playerBounds = outdoor.bounds;
	}
	
	float bouncedLeftT, bouncedRightT;
	boolean scored;
	
	
	void update (float delta) {
		this.delta = delta;
		
		rot += (rotSpd * delta) * 10;
		
		ballBounds.x += velX * delta;
		ballBounds.y += velY * delta;
		// Velocity is applied before gravity, so a new velocity takes effect on the next frame's
		// motion.
		velY -= 60 * delta * Outdoor.GRAVITY;
		float bounce = -0.5f;
		
		if (ballBounds.x > w-ballBounds.radius) {
			velX *= -0.8f;
			rotSpd *= bounce;
			ballBounds.x = w-ballBounds.radius;
		}
		
		if (ballBounds.x < Outdoor.MIN_X+ballBounds.radius) {
			velX *= -0.8f;
			rotSpd *= bounce;
			ballBounds.x = Outdoor.MIN_X+ballBounds.radius;
		}
		
		if (ballBounds.y < Outdoor.GROUND+ballBounds.radius) {
			ableToScore = true;
			// Hard landings keep more energy: velY -500 becomes 350, but velY -100 becomes 50,
			// which the check below zeroes so small hops stop.
			velY *= velY<-400 ? -.7f: bounce;
			velX *= .7f;
			ballBounds.y = Outdoor.GROUND+ballBounds.radius;
			rotSpd = -velX * .2f;
			if (velY<80) velY = 0;
			if (Math.abs(velX)<5) velX = 0;
		}
		
		// Cooldown of 0.15s stops the rim from flipping the velocity again on every frame while
		// the circle still overlaps it.
		bouncedLeftT-=delta;
		//left rim
		if (Intersector.overlaps(ballBounds, outdoor.basketGoalLeft) && bouncedLeftT<0) {
			bouncedLeftT = .15f;
			if (playerBall) {
				outdoor.hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
			}
			
			// A slow falling ball gets a 120 push so it rolls off the rim instead of resting on
			// it; velX exactly 0 is pushed left.
			if ((Math.abs(velX) < 120 && velY < 0))
				velX += velX>0 ? 120 : -120;
			
			// Moving right past the rim's x keeps direction at 0.3 speed; hitting from its left
			// reverses at 0.6, e.g. velX 200 becomes -120.
			if (velX > 0)
				velX *= ballBounds.x>outdoor.basketGoalLeft.x ? .3f : -0.6f;
			else
				velX *= ballBounds.x>outdoor.basketGoalLeft.x ? -.3f : 0.6f;
			velY *= -0.3f;
		}
		
		if (!playerBall)
			updateFriend();
		
		//right rim
		bouncedRightT-=delta;
		if (Intersector.overlaps(ballBounds, outdoor.basketGoalRight) && bouncedRightT<0) {
			bouncedRightT = .15f;
			if (playerBall) {
				outdoor.hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
			}
			
			if ((Math.abs(velX) < 120 && velY < 0))
				velX += velX>0 ? 120 : -120;
			if (velX < 0)
				velX *= ballBounds.x>outdoor.basketGoalRight.x ? -0.6f : 0.3f;
			else
				velX *= ballBounds.x>outdoor.basketGoalRight.x ? 0.6f : -0.3f;
			velY *= -0.3f;
		}
		//bottom rim (scoring)
		if (Intersector.overlaps(ballBounds, outdoor.basketGoalBottom) && playerBall && !scored) {
			// Only counts when the circle centre is below 389, i.e. the ball has dropped through;
			// scored blocks repeats until the reset below.
			if (ballBounds.y < 379 +10) {
				scored = true;
				ableToScore = false;
				outdoor.hoopShaker.shake(1.5f, 1);
				g.playSound(a.coinS);
				g.playSound(a.basketball_netS, 1);
				g.addCoins(2);
				for (int i = 0; i < 2; i++)
					g.coinArray.add(new Coin(g, ballBounds.x, ballBounds.y));
			}
		}
		
		// Re-arms scoring once the ball is back above 410 after touching the ground or being shot,
		// both of which set ableToScore.
		if (ballBounds.y>410 && ableToScore)
			scored = false;
		
		//receiving player
		boolean ballOverlapsPlayer = Intersector.overlaps(ballBounds, playerBounds);
		if (playerBall && ballOverlapsPlayer && !ballShot) {
			
			// The ball is launched away from the side of the player it touched: right of centre
			// sends it right, above centre sends it higher.
			int shotUp = ballBounds.y > playerBounds.y + playerBounds.height/2 ? 1 : 0;
			int shotLeft = ballBounds.x < playerBounds.x + playerBounds.width/2 ? 1 : 0;
			
			float distFromCenter = Math.abs(ballBounds.x - (playerBounds.x + playerBounds.width/2));
			// Horizontal speed grows with the offset from the player's centre: hitting at the very
			// edge gives factor 0.5, so about 150 to 175 times the movement factor.
			float randX = (300 + MathUtils.random(50)) * (distFromCenter / playerBounds.width) * Math.max(0.3f, outdoor.absDeltaX/4.4f);
			float randY = (550 + MathUtils.random(100)) * Math.max(outdoor.absDeltaX>0 ? 0.8f : 0.4f, outdoor.absDeltaY/5.4f);
			
			// Near the far left (x below -1900) or right edge, a fixed gentler shot replaces the
			// computed one.
			if (((shotLeft==1 && playerBounds.x < -1900) || (shotLeft==0 && playerBounds.x + playerBounds.width > w-100))) {
				randX = 200 + MathUtils.random(50);
				randY = 500 + MathUtils.random(100);
			}
			
			ableToScore = true;
			
			if (shotUp==1) {
				velX = shotLeft==1 ? -randX : randX;
				velY = randY;
			} else {//down
				velX = shotLeft==1 ? -randX : randX;
				velY = randY * 0.7f;
			}
			
			outdoor.sendUnreliable(Multi.BALL, outdoor.playerIndex, index, (int)playerBounds.x, (int)playerBounds.y, (int)ballBounds.x, (int)ballBounds.y, (int)velX, (int)velY);
			if (playSoundCD<0) {
				g.playSound(a.basketS[MathUtils.random(2)], 1);
				playSoundCD = 0.3f;
			}
			rotSpd = -velX * .2f;
			
			ballShotT = 0;
			ballShot = true;
		}
		
		// ballShot keeps the same contact from relaunching each frame; it clears when the ball
		// leaves the player, or after 0.5s while playerDeltaX is positive.
		if (ballShot) {
			ballShotT+=delta;
			if (!ballOverlapsPlayer || (ballShotT>0.5f && outdoor.playerDeltaX>0))
				ballShot = false;
		}
		
		playSoundCD-=delta;
	}
	
	private void updateFriend () {
		// inactiveT only grows here and is reset by friendKicked, so a friend ball fades out 2.5s
		// after it stops, at 2 alpha per second.
		if (velX==0 && velY==0)
			inactiveT += delta;
		alphaMult += delta * (inactiveT>=2.5f?-1:1) * 2;
		alphaMult = MathUtils.clamp(alphaMult, 0, 1);
	}
	
	public void sendInitialValues () {
		outdoor.sendReliable(Multi.BALL_INITIAL, outdoor.playerIndex, index, (int) ballBounds.x, (int) ballBounds.y, (int) velX, (int) velY);
	}
	
	/**
	 * Applies a remote kick: snaps position and velocity to the received values and restarts the
	 * fade timer.
	 */
	void friendKicked (float x, float y, float velX, float velY, boolean playSound) {
		this.velX = velX;
		this.velY = velY;
		inactiveT = 0;
		
		ballBounds.x = x;
		ballBounds.y = y;
		rotSpd = -velX * .2f;
		
		if (playSound)
			g.playSound(a.basketS[MathUtils.random(2)], 0.5f);
	}
	
	void draw () {
		if (!playerBall) {
			// Friend balls are drawn at most half opaque, scaled by their fade.
			b.setColor(1, 1, 1, alphaMult * 0.5f);
		}
		m.drawTexture(outdoor.ballR[outdoor.theme], ballBounds.x, ballBounds.y, 1, rot);
		b.setColor(Color.WHITE);
	}
	
	void debug (ShapeRenderer sr) {
		sr.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
	}

}
