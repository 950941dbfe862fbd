/*
 * Simulates the local runner: each update moves the eyes, plays goal dances, spins the powerup
 * roulette, applies input and gravity with tile collision, then counts down timers. Horizontal
 * direction comes from the pointers that Input holds. Collision samples the TiledHelper for
 * "blocked" and "topBlocked" tiles. Damage, stuns and victory turn input off through Input and are
 * undone by timers or respawn. Jumps, powerups, stuns, crash clouds and victory are sent to other
 * players through FunRun's messaging.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.rooms.funrun.objects.BananaPeel;
import com.fenlavex.rooms.funrun.objects.Duck;
import com.fenlavex.rooms.funrun.objects.Respawn;
import com.fenlavex.rooms.funrun.objects.Wellington;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.Multi;

public class Player extends BaseClass {
  Pet pet;
  public Rectangle bounds = new Rectangle();
  public float moveEyesRandomlyCD, playerSpeed, playerDeltaX, playerDeltaY, danceT;
  public float prevSkelX, prevSkelY;
  public float velY;
  public boolean onGround, lastMovedRight, movementDisabled, inGoal, speedBoost;
  Vector2 spawnLocation = new Vector2();
  public float speedT, cyclePowerT, cyclePeriodT, ccDuration, damagedT, ccT;
  /**
   * currentPowerup is -1 when nothing is held; otherwise it is 0 to 3, the value the roulette
   * stopped on.
   */
  public int currentPowerup, index;
  TiledHelper th;
  public boolean jumping;
  int timesJumped;
  ParticleEffect speedTrail = new ParticleEffect();
  public Respawn lastRespawn;
  FunRun funRun;
  public boolean crashCloud;
  public float crashX, crashY, crashT;
  int crashF, ccFrame;
  
  public Player(Game game, FunRun funRun, TiledHelper th) {
    super(game); this.funRun = funRun; this.th = th;
  }
  
  /**
   * Movement runs before the timers, so a respawn triggered by a timer that expires this frame
   * takes effect after this frame's movement.
   */
  public void update(float delta) {
    this.delta = delta;
    moveEyes();
    updateGoalDance();
    updatePowerups();
    updateMovement();
    updateTimers();
  }
  
  private void updateGoalDance() {
    if (!inGoal) return;
    
    danceT += delta;
    // Every 2.5 s in the goal, one of dance0 to dance3 plays once, with dance_idle queued to loop
    // after it.
    if (danceT > 2.5f) {
      danceT = 0;
      pet.spine.setAnimation("dance" + MathUtils.random(3), false);
      pet.spine.addAnimation("dance_idle", true);
    }
  }

  public void draw() {
    drawSpeedTrail();
    pet.draw(bounds.x + bounds.width / 2, bounds.y - 5, delta);
    renderCCAnimation();
    drawCrashCloud();
  }

  private void renderCCAnimation() {
    if (ccDuration > 0) {
      ccT += delta;
      // Stun frames advance every 0.12 s and wrap to 0 after the last entry of stunnedR.
      if (ccT > 0.12f) {
        ccT = 0;
        ccFrame++;
        if (ccFrame > funRun.stunnedR.length - 1) ccFrame = 0;
      }
      
      m.drawTexture(funRun.stunnedR[ccFrame], bounds.x + bounds.width / 2, bounds.y + 120);
    }
  }

  private void drawCrashCloud() {
    if (crashCloud) {
      m.drawTexture(funRun.crashR[crashF], crashX, crashY, 0.8f, 0);
      crashT += delta;
      if (crashT > 0.1f) {
        crashT = 0;
        crashF++;
        // The cloud shows frames 0 to 4 for 0.1 s each, about 0.5 s in all; it is hidden on
        // reaching 5, so index 5 is never drawn.
        if (crashF == 5) crashCloud = false;
      }
    }
  }

  private void drawSpeedTrail() {
    if (speedBoost && !movementDisabled) {
      speedTrail.setPosition(bounds.x + bounds.width / 2, bounds.y + 3);
      speedTrail.draw(b, delta);
    }
  }
  
  void moveVertically() {
    // Gravity removes 1500 units per second only while velY is above -500, so the fall speed tops
    // out near -500. At delta 1/60 that is 25 per frame.
    if (velY > -500) velY -= delta * 60 * 25;
    bounds.y += velY * delta; 
    verticalCollision();
  }
  
  boolean jumpingAnimation() {
    return pet.isAnimationTypeActive(Pet.jumpingAnimations);
  }
  
  void jump() {
    if (timesJumped >= 2) return;
    // Walking off a ledge counts as the first jump, so only one jump is left in the air;
    // playerOnGround resets the count.
    if (timesJumped == 0 && !onGround) timesJumped++;
    pet.setAnimation("jump", 4, false);
    jumping = true;
    onGround = false;
    g.playSound(funRun.jumpS, 0.4f);
    velY = FunRun.JUMP_VEL;
    timesJumped++;
    funRun.sendUnreliableMessage(Multi.JUMP, index, (int) bounds.x, (int) bounds.y);
  }
  
  public void playerOnGround() {
    onGround = true;
    jumping = false;
    timesJumped = 0;
    velY = 0;
  }
  
  void updateMovement() {
    playerSpeed = speedBoost ? FunRun.BOOST_SPEED : FunRun.RUN_SPEED;
    boolean moved = false;
    // Right wins if both pointers are held.
    if (funRun.input.rightPointer > -1) { moveRight(); moved = true; }
    else if (funRun.input.leftPointer > -1) { moveLeft(); moved = true; }
    // Idle is skipped while a jump animation plays or while stunned, so those animations are not
    // cut off.
    if (!moved && !jumpingAnimation() && !movementDisabled) pet.setAnimation("idle0", true);
    
    moveVertically(); 
  }
  
  void moveLeft() {
    if (!jumping) pet.setAnimation("walk", true);
    bounds.x -= playerSpeed * delta;
    lastMovedRight = false;
    funRun.input.buttons.get(Button.LEFT).onPressedButton();
    checkLeftSideCollision();
  }
  
  void moveRight() { 
    if (!jumping) pet.setAnimation("walk", true);
    funRun.input.buttons.get(Button.RIGHT).onPressedButton();
    bounds.x += playerSpeed * delta;
    lastMovedRight = true;
    checkRightSideCollision();
  }
  
  boolean horizontalTileCollision(Rectangle bounds, float x, String property) {
    // The side is sampled at its bottom, middle and top, so a wall is caught at any of the three
    // heights.
    return th.tileContainsProperty(x, bounds.y, property)
        || th.tileContainsProperty(x, bounds.y + bounds.height / 2, property)
        || th.tileContainsProperty(x, bounds.y + bounds.height, property);
  }
  
  void checkLeftSideCollision() {
    float x = bounds.x;
    // A topBlocked tile only stops sideways movement when the player's top is above that tile's
    // vertical centre.
    if (horizontalTileCollision(bounds, x, "blocked")
    || (horizontalTileCollision(bounds, x, "topBlocked")
        && bounds.y + bounds.height > getTopBlockedCenterY(bounds, x)))
      bounds.x = ((th.getTileXFromPosX(x) + 1) * funRun.groundLayer.getTileWidth());
    if (bounds.x < 0) bounds.x = 0;
  }
  
  private float getTopBlockedCenterY(Rectangle bounds, float x) {
    float tileHeight = funRun.groundLayer.getTileHeight();
    // The same three points are checked from bottom to top, and the centre of the first topBlocked
    // tile is returned. The caller's && only reaches here after a topBlocked hit, so the 0
    // fallback is not reached from there.
    if (th.tileContainsProperty(x, bounds.y, "topBlocked"))
      return th.getTileYFromPosY(bounds.y) * tileHeight + tileHeight / 2;
    else if (th.tileContainsProperty(x, bounds.y + bounds.height / 2, "topBlocked"))
      return th.getTileYFromPosY(bounds.y + bounds.height / 2) * tileHeight + tileHeight / 2;
	else if (th.tileContainsProperty(x, bounds.y + bounds.height, "topBlocked"))
      return th.getTileYFromPosY(bounds.y + bounds.height) * tileHeight + tileHeight / 2;

	return 0;
  }

  void checkRightSideCollision() {
    float x = bounds.x + bounds.width;
    if (horizontalTileCollision(bounds, x, "blocked")
	|| (horizontalTileCollision(bounds, x, "topBlocked")
        && bounds.y + bounds.height > getTopBlockedCenterY(bounds, x)))
      bounds.x = th.getTileXFromPosX(x) * funRun.groundLayer.getTileWidth() - bounds.width;
  
    // The player is clamped so the right edge never passes the map width in pixels.
    if (bounds.x > funRun.groundLayer.getWidth() * funRun.groundLayer.getTileWidth() - bounds.width) bounds.x = funRun.groundLayer.getWidth() * funRun.groundLayer.getTileWidth() - bounds.width;
  }
  
  void verticalCollision() {
    // onGround is cleared every frame and only set again by a landing below or by the floor at y
    // 0.
    onGround = false;
    if (velY <= 0) {
      if (verticalTileCollision(bounds, bounds.y, "blocked") ||
          verticalTileCollision(bounds, bounds.y, "topBlocked")) {
        // When falling or resting, the bottom edge is placed on top of the tile it sank into, for
        // both blocked and topBlocked tiles.
        bounds.y = funRun.th.getTileYFromPosY(bounds.y) * funRun.groundLayer.getTileHeight() + funRun.groundLayer.getTileHeight();
        playerOnGround();
      }
    }
    else {
      if (verticalTileCollision(bounds, bounds.y + bounds.height, "blocked")) {
        // A head hit on a blocked tile leaves the player one pixel below that tile and cancels the
        // upward speed.
        bounds.y = funRun.th.getTileYFromPosY(bounds.y + bounds.height) * funRun.groundLayer.getTileHeight() - bounds.getHeight() - 1; velY = 0; }
      else if (verticalTileCollision(bounds, bounds.y + bounds.height - 35, "topBlocked")) {
        // For topBlocked, the probe sits 35 units below the head. The player stops 35 units higher
        // than for blocked, so the head ends 34 units into that tile.
        bounds.y = funRun.th.getTileYFromPosY(bounds.y + bounds.height) * funRun.groundLayer.getTileHeight() - bounds.getHeight() + 35 - 1; velY = 0; }
    }
    
    // y 0 acts as a floor even where there is no tile.
    if (bounds.y < 0) { playerOnGround(); bounds.y = 0; }
  }
  
  boolean verticalTileCollision(Rectangle bounds, float y, String property) {
    // The 1-pixel inset keeps a tile that only touches a side edge from counting as floor or
    // ceiling.
    return th.tileContainsProperty(bounds.x + 1, y, property) ||
        th.tileContainsProperty(bounds.x + bounds.width / 2, y, property) ||
        th.tileContainsProperty(bounds.x + bounds.width - 1, y, property);
  }
  
  private void updateTimers() {
    if (damagedT > 0) {
      damagedT -= delta;
      // Damage ends in a respawn, and a stun ends by giving movement back.
      if (damagedT <= 0) respawnPlayer();
    }
    
    if (ccDuration > 0) {
      ccDuration -= delta;
      if (ccDuration <= 0) enableMovement();
    }
      
    if (speedT > 0) { 
      speedT -= delta; 
      if (speedT <= 0) { 
        speedBoost = false; 
        // The end of the boost is sent reliably with 0, mirroring the 1 sent when it starts.
        funRun.sendReliableMessage(Multi.POWER_SPEED, index, 0);
      } 
    }
  }

  private void updatePowerups() {
    if (cyclePowerT > 0) {
      cyclePowerT -= delta; cyclePeriodT += delta;
      // The roulette steps through powerups 0 to 3 every 0.12 s until cyclePowerT runs out, and
      // currentPowerup keeps the last value shown.
      if (cyclePeriodT >= 0.12f) {
        cyclePeriodT = 0;
        currentPowerup++;
        if (currentPowerup > 3)
          currentPowerup = 0;
      }
    } 
  }
  
  public void usePowerup() {
    // Nothing happens while empty or while the roulette is still spinning.
    if (currentPowerup == -1 || cyclePowerT > 0) return;
    
    switch (currentPowerup) {
    case FunRun.WELLINGTON: { 
      g.playSound(funRun.wellingtonS); 
      funRun.sendReliableMessage(Multi.POWER_WELLINGTON, index, lastMovedRight ? 1 : 0); 
      funRun.objects.add(new Wellington(funRun, bounds.x + bounds.width / 2, 
          bounds.y + bounds.height / 2, false, lastMovedRight));
      break; }
    case FunRun.BANANA: { 
      g.playSound(funRun.wellingtonS); 
      funRun.sendReliableMessage(Multi.POWER_BANANA, index); 
      funRun.objects.add(new BananaPeel(funRun, bounds.x + bounds.width / 2, 
          bounds.y + bounds.height / 2, false));
      break; }
    case FunRun.SPEED: { 
      g.playSound(funRun.speedS);
      funRun.sendReliableMessage(Multi.POWER_SPEED, index, 1); 
      speedTrail.reset();
      speedBoost = true; 
      speedT = 5; 
      break; }
    case FunRun.DUCK: { 
      g.playSound(funRun.duckS);
      funRun.sendReliableMessage(Multi.POWER_DUCK, index, lastMovedRight ? 1 : 0);
      funRun.objects.add(new Duck(funRun, bounds.x + bounds.width / 2, 
          bounds.y + bounds.height / 2, false, lastMovedRight));
      break; }
    } 
    
    // Each case is single-use, and the player is emptied after it.
    currentPowerup = -1;
  }
  
  public void collectedPowerup() { 
    // A new pickup is ignored while a powerup is held, and it spins the roulette for 2.7 to 3.5 s.
    if (currentPowerup >= 0) return;
    g.playSound(a.menuButtonS); cyclePowerT = MathUtils.random(2.7f, 3.5f); 
  }

  public void loadParticles() {
    speedTrail.load(Gdx.files.internal("particles/speedTrail"), Gdx.files.internal("particles"));
  }
  
  public void reset() {
    pet.setSize(FunRun.PET_SCALE);
    pet.setIdle();
    lastRespawn = null;
    speedBoost = false;
    damagedT = 0;
    cyclePowerT = 0;
    cyclePeriodT = 0;
    currentPowerup = -1;
    inGoal = false;
  }
  
  public void respawnPlayer() {
    enableMovement();
    
    // The spawn point or last checkpoint marks where the player's horizontal centre is placed.
    if (lastRespawn == null) bounds.setPosition(spawnLocation.x - bounds.width / 2, spawnLocation.y);
    else bounds.setPosition(lastRespawn.bounds.x - bounds.width / 2, lastRespawn.bounds.y);
    playerOnGround();
  }
  
  void moveEyes() {
    // After 0.5 s of idling on the ground the eyes wander at random. Otherwise they look along the
    // skeleton's movement since the last frame, with the distance times 3.2 as the amount.
    if ((pet.isAnimationActive("idle0") && onGround)) moveEyesRandomlyCD -= delta;
    else moveEyesRandomlyCD = 0.5f;
    
    if (moveEyesRandomlyCD < 0) pet.moveEyesRandomly(delta);
    else {
      float lookAngle = MathUtils.atan2(pet.spine.getSkel().getY() - prevSkelY, pet.spine.getSkel().getX() - prevSkelX) * MathUtils.radiansToDegrees;
      playerDeltaX= Math.abs(pet.spine.getSkel().getX() - prevSkelX);
      playerDeltaY = Math.abs(pet.spine.getSkel().getY() - prevSkelY);
      float length = (float) Math.sqrt(playerDeltaX * playerDeltaX + playerDeltaY * playerDeltaY);
      pet.moveEyes(lookAngle, length * 3.2f);
      prevSkelX = pet.spine.getSkel().getX(); prevSkelY = pet.spine.getSkel().getY();
    }
  }

  public void incapacitate(float ccDuration) {
    disableMovement(); this.ccDuration = ccDuration;
    pet.spine.setAnimation("timber_fall", true);
    
    funRun.sendReliableMessage(Multi.FUNRUN_STOP, index, (int) bounds.x, (int) bounds.y);
    // The stun length is sent in tenths of a second, so 1.5 s becomes 15.
    funRun.sendReliableMessage(Multi.FUNRUN_INCAPACITATED, index, (int) (ccDuration * 10));
  }

  public void showCrashCloud(float x, float y) {
    crashX = x; crashY = y;
    crashCloud = true;
    crashT = 0; crashF = 0;
    funRun.sendReliableMessage(Multi.FUNRUN_SHOW_CLOUD, index, (int) x, (int) y);
  }

  public void damaged() {
    // Further hits are ignored during the 1-second window before the timed respawn.
    if (damagedT > 0) return;
    disableMovement();
    g.playSound(funRun.hitS);
    damagedT = 1;
    pet.spine.setAnimation("timber_fall", true);
  }

  public void enableMovement() {
    funRun.input.enable();
    movementDisabled = false;
  }

  public void disableMovement() {
    movementDisabled = true;
    funRun.input.disable();
  }

  public void victory() {
    disableMovement(); pet.spine.setAnimation("dance_idle", true); 
    inGoal = true;
    // FunRun.restartT is set to 5 here.
    funRun.restartT = 5;
    funRun.sendReliableMessage(Multi.FUNRUN_VICTORY, index);
  }
}
