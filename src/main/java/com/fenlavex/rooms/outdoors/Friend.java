/*
 * Drives the on-screen avatar of a remote player in the outdoor room from integer-array messages.
 * onPvPMessage drops arrays shorter than requiredLength and passes each command to a setter that
 * updates position, movement flags, appearance, chat or name. Each frame, update advances the
 * avatar's skateboard and balls, ticks the chat timer and eyes, then runs one of three branches:
 * sliding, snapping to a teeter seat, or running, climbing and falling. The support flags
 * (onGround, onSlide, onTeeter, onLadder, onPlatform, onSkateboard) pick that branch and decide
 * whether gravity applies. draw renders the pet centred on bounds, with either a fading chat
 * bubble or the name above it.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.Multi;

public class Friend extends BaseClass {

    /**
     * Shared by all instances and never decremented, so each new Friend takes the next index: the
     * first gets 0, the second 1. The index appears in the toast when that player leaves.
     */
    static int instancesCreated;
    int index;
    Outdoor o;
    Skateboard skateboard;
    /**
     * Each ball's index (0, 1, 2) is matched against msg[2] of BALL and BALL_INITIAL messages.
     */
    Array<Ball> balls = new Array<>();
    String name;
    float velY;
    Pet pet;

    Rectangle bounds = new Rectangle();
    boolean onGround, onSlide, onTeeter, onSkateboard, onPlatform, onLadder, onTeeterRightSide;
    boolean movingLeft, movingRight, movingDown, movingUp;

    int chatCategory, chatSubject;

    /**
     * Seconds left to show the chat bubble. displayChat sets it to 3 and update subtracts delta.
     * draw uses the value clamped to 0..1 as alpha, so the last second fades out: at 0.4 s left
     * the bubble is drawn at 40% opacity.
     */
    float chatBubbleT;
    boolean active;

    /**
     * deltaX and deltaY are the absolute skeleton movement since the previous frame, written by
     * moveEyes. stoodStillT grows while both are zero and is reset by startMoving and
     * startMovingVertically.
     */
    float prevSkelX, prevSkelY, deltaX, deltaY, stoodStillT;

    Friend(Game game, Outdoor o) {
        super(game);
        this.o = o;

        index = instancesCreated++;
        skateboard = new Skateboard(game, o, this);
        pet = new Pet(game, false);
        pet.setIdle();
        pet.resetClothes();
        pet.setSize(0.45f * Outdoor.PET_SCALE);
        pet.mood = 2;

        // Copies the local player's bounds size, so both avatars collide with the same box.
        bounds.width = o.bounds.width;
        bounds.height = o.bounds.height;
        onGround = true;

        balls.add(new Ball(game, o, 100, 500, 0, false));
        balls.add(new Ball(game, o, -200, 300, 1, false));
        balls.add(new Ball(game, o, -644, 300, 2, false));
    }

    void displayChat(int category, int subject) {
        chatBubbleT = 3;
        chatCategory = category;
        chatSubject = subject;
    }

    void slide() {
        // Moves at constant SLIDE_SPEED along the slide's angle. The slide ends once y drops below
        // GROUND: y is clamped, the avatar is grounded and its rotation is cleared.
        bounds.x += delta * Outdoor.SLIDE_SPEED * MathUtils.cosDeg(o.slideAngle);
        bounds.y += delta * Outdoor.SLIDE_SPEED * MathUtils.sinDeg(o.slideAngle);
        if (bounds.y < Outdoor.GROUND) {
            bounds.y = Outdoor.GROUND;
            onGround = true;
            onSlide = false;
            pet.spine.setRotation(0, "root");
        }
    }

    void setAppearence(int mood, int dirt, int shirt, int glasses, int hat, int beard, int skin, int pupils) {
        pet.mood = mood;
        // Dirt arrives as a percentage and is mapped to 0..1 with clamping, so 40 becomes 0.4 and
        // 150 becomes 1.
        pet.setDirt(MathUtils.clamp(dirt / 100f, 0, 1));
        pet.shirt = shirt;
        pet.hat = hat;
        pet.glasses = glasses;
        pet.beard = beard;
        pet.skin = skin;
        pet.pupils = pupils;
        pet.resetClothes();
        pet.setIdle();
    }

    /**
     * A visibility flag is true only when its value is exactly 1. The colours are packed ints
     * passed to libGDX Color.set(int), which reads them as RGBA8888.
     */
    void setAppearenceExtra(int shirtVisible, int glassesVisible, int hatVisible, int beardVisible, int shirtColor, int glassesColor, int hatColor, int beardColor, int skinColor) {
        pet.shirtVisible = shirtVisible == 1;
        pet.glassesVisible = glassesVisible == 1;
        pet.hatVisible = hatVisible == 1;
        pet.beardVisible = beardVisible == 1;

        pet.shirtColor.set(shirtColor);
        pet.glassesColor.set(glassesColor);
        pet.hatColor.set(hatColor);
        pet.beardColor.set(beardColor);
        pet.skinColor.set(skinColor);

        pet.resetClothes();
        pet.setIdle();
    }

    void setPosition(float x, float y) {
        bounds.x = x;
        bounds.y = y;
    }

    void update(float delta) {
        this.delta = delta;
        skateboard.update(delta);

        for (Ball ball : balls) {
            ball.update(delta);
        }

        // The shadow shows only while the avatar is at or below ground level.
        pet.setShadowActive(bounds.y <= Outdoor.GROUND);

        chatBubbleT -= delta;

        // deltaX and deltaY still hold last frame's values here, because moveEyes recomputes them
        // only afterwards.
        if (deltaX == 0 && deltaY == 0) {
            stoodStillT += delta;
        }

        moveEyes();

        // The three branches are exclusive, so a sliding or teetering avatar gets no running,
        // climbing or gravity from move.
        if (onSlide) {
            slide();
        } else if (onTeeter) {
            updateOnTeeter();
        } else {
            move();
        }
    }

    private void updateOnTeeter() {
        if (onTeeterRightSide) {
            // The avatar is centred horizontally over the occupied sit point. It then tilts by the
            // teeter tween's value, so it follows the plank.
            bounds.setPosition(o.teeter.rightSitPoint.x - bounds.width / 2, o.teeter.rightSitPoint.y);
        } else {
            bounds.setPosition(o.teeter.leftSitPoint.x - bounds.width / 2, o.teeter.leftSitPoint.y);
        }
        pet.setRotation(0);
        pet.spine.setRotation(o.teeter.tween.getValue(), "root");
    }

    void startMoving(boolean movingRight) {
        // Any new movement command restarts the idle timer, which takes the eyes out of random
        // mode.
        stoodStillT = 0;
        this.movingRight = movingRight;
        movingLeft = !movingRight;
    }


    void startMovingVertically(boolean movingUp) {
        stoodStillT = 0;
        this.movingUp = movingUp;
        movingDown = !movingUp;
    }

    /**
     * The stop message carries the sender's position, and snapping to it corrects drift built up
     * while running. While sliding, slide() controls the position, so the snap is skipped.
     */
    void stopMoving(int x, int y) {
        movingLeft = false;
        movingRight = false;
        if (!onSlide) {
            setPosition(x, y);
        }
    }


    void stopMovingVertically(int x, int y) {
        movingUp = false;
        movingDown = false;
        if (!onSlide) {
            setPosition(x, y);
        }
    }

    /**
     * The avatar and board are placed from the message, and the board's velocity is copied. If the
     * given y is below the board's top edge, it is lifted to stand on the board.
     */
    void onSkateboard(int x, int y, int boardX, int vel) {
        setPosition(x, y);
        skateboard.inactiveT = 0;
        skateboard.vel = vel;
        skateboard.bounds.x = boardX;
        onSkateboard = true;
        onGround = false;
        if (bounds.y < skateboard.bounds.y + Skateboard.HEIGHT)
            bounds.y = skateboard.bounds.y + Skateboard.HEIGHT;
    }

    void startSliding(int x, int y) {
        setPosition(x, y);
        // The message's x is overwritten with the slide's fixed x; only y is kept. Starting the
        // slide also ends any ladder climb.
        bounds.x = Outdoor.SLIDE_X;
        pet.spine.setRotation(30, "root");
        pet.setAnimation("idle0", true);
        onSlide = true;
        onLadder = false;
    }

    void move() {
        // Gravity runs first. Then running is clamped between MIN_X and w minus the avatar width,
        // so the box never leaves that range.
        moveVertically();

        if (movingLeft) {
            bounds.x -= delta * Outdoor.RUN_SPEED;
            bounds.x = Math.max(bounds.x, Outdoor.MIN_X);
        } else if (movingRight) {
            bounds.x += delta * Outdoor.RUN_SPEED;
            bounds.x = Math.min(bounds.x, w - bounds.width);
        }

        // true when climbing up was stopped at the top of a ladder this frame
        boolean onLadderLimit = false;
        // On the slide's ladder, climbing stops at SLIDE_TOP; on any other ladder it stops at 546.
        // onLadderLimit then makes the animation below choose idle instead of walk at the top.
        if (movingUp) {
            bounds.y += delta * Outdoor.CLIMB_SPEED;
            if (o.checkForLadders(bounds, velY, Outdoor.LADDER_X[Outdoor.SLIDE_LADDER])) {
                if (bounds.y > Outdoor.SLIDE_TOP) {
                    bounds.y = Outdoor.SLIDE_TOP;
                    movingUp = false;
                    onLadderLimit = true;
                }
            } else if (onLadder) {
                if (bounds.y > 546) {
                    bounds.y = 546;
                    movingUp = false;
                    onLadderLimit = true;
                }
            }
        } else if (movingDown) {
            bounds.y -= delta * Outdoor.CLIMB_SPEED;
            // Climbing down ends at GROUND, which also zeroes velY and grounds the avatar.
            if (bounds.y < Outdoor.GROUND) {
                bounds.y = Outdoor.GROUND;
                velY = 0;
                movingDown = false;
                onGround = true;
            }
        }

        // A jump animation is never interrupted. Otherwise, walk plays while running on a support
        // or climbing, and idle plays when standing on a support. In mid-air the current animation
        // is left as it is.
        if (movingRight || movingLeft) {
            if (!pet.isAnimationTypeActive(Pet.jumpingAnimations)) {
                if (onGround || onLadder || onPlatform || onSkateboard)
                    pet.setAnimation("walk", 0, true);
            }
        } else {
            if ((movingUp && !onLadderLimit) || (movingDown && bounds.y > Outdoor.GROUND)) {
                if (!pet.isAnimationTypeActive(Pet.jumpingAnimations)) {
                    pet.setAnimation("walk", 0, true);
                }
            } else if (!pet.isAnimationTypeActive(Pet.jumpingAnimations)) {
                if (onGround || onLadder || onPlatform || onSkateboard) {
                    pet.setAnimation("idle0", true);
                }
            }
        }

        // An avatar falling onto the trampoline from above has its fall stopped here. The bounce
        // velocity itself comes from a TRAMPOLINE message.
        if (Intersector.overlaps(o.trampolineRect, bounds) && bounds.y > o.trampolineRect.y && velY < 0) {
            velY = 0;
        }
    }

    private void moveEyes() {
        // The eyes look along the direction the skeleton
        // moved since the last frame.
        float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
        deltaX = Math.abs(pet.spine.getX() - prevSkelX);
        deltaY = Math.abs(pet.spine.getY() - prevSkelY);
        if (stoodStillT > 2) {
            pet.moveEyesRandomly(delta);
        } else {
            pet.moveEyes(angle, (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 3.2f);
        }
        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    void moveVertically() {
        // Gravity only acts while no support flag is set. The -700 check comes before subtracting,
        // so velY can end slightly below -700.
        if (onSlide || onLadder || onSkateboard || onGround || onPlatform) return;
        if (velY > -700)
            velY -= 60 * delta * Outdoor.GRAVITY;
        bounds.y += delta * velY;

        if (bounds.y <= Outdoor.GROUND) {
            bounds.y = Outdoor.GROUND;
            velY = 0;
            onGround = true;
        }
    }

    void trampoline(float x, float y, float velY) {
        setPosition(x, y);
        // velY comes from the sender, so both clients bounce the same height.
        pet.setAnimation("jump", 4, false);
        this.velY = velY;
        onGround = false;
    }

    /**
     * Clearing every support flag makes moveVertically apply gravity from JUMP_FORCE on the next
     * update.
     */
    void jump(float x, float y) {
        setPosition(x, y);
        onGround = false;
        onPlatform = false;
        onSkateboard = false;
        movingUp = false;
        movingDown = false;
        velY = Outdoor.JUMP_FORCE;
        pet.setAnimation("jump", 4, false);
    }

    public void drawBalls() {
        for (Ball ball : balls)
            ball.draw();
    }

    public void drawSkateboard() {
        skateboard.draw();
    }

    void draw() {
        float x = bounds.x + bounds.width / 2;
        pet.draw(x, bounds.y, delta);
        // The bubble is drawn only when both indexes are within o.chatR. A bad category or subject
        // falls through to the name label. The colour is reset to white afterwards so later
        // drawing is not faded.
        if (chatBubbleT > 0 && chatCategory >= 0 && chatCategory < o.chatR.length
                && chatSubject >= 0 && chatSubject < o.chatR[chatCategory].length) {
            b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
            m.drawTexture(o.chatBubbleR, x + 60, bounds.y + 90);
            m.drawTexture(o.chatR[chatCategory][chatSubject], x + 60, bounds.y + 98);
            b.setColor(Color.WHITE);
        } else if (name != null) {
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(.5f);
            // The name is centred in a 300-unit box around the skeleton's x, wrapped, and drawn at
            // half scale.
            a.font.draw(b, name, pet.spine.getX() - 150, 120 + bounds.y, 300, Align.center, true);
        }
    }

    /**
     * msg[0] is the command; its payload starts at msg[2], and msg[1] is not read here. Any
     * command except PLAYER_LEFT marks the friend active, unknown commands included.
     */
    void onPvPMessage(int[] msg) {
        if (msg == null || msg.length == 0) {
            return;
        }
        int cmd = msg[0];
        if (msg.length < requiredLength(cmd)) {
            return;
        }
        if (cmd != Multi.PLAYER_LEFT) {
            active = true;
        }
        if (cmd == Multi.INITIAL_POSITION) {
            setPosition(msg[2], msg[3]);
            resetStuff();
        } else if (cmd == Multi.START_LEFT) {
            startMoving(false);
        } else if (cmd == Multi.START_RIGHT) {
            startMoving(true);
        } else if (cmd == Multi.JUMP) {
            jump(msg[2], msg[3]);
        } else if (cmd == Multi.BALL) {
            // msg[2] selects the ball, msg[3..4] give the kicker's position, and msg[5..8] are
            // passed to friendKicked.
            setPosition(msg[3], msg[4]);
            for (int i = 0; i < balls.size; i++) {
                Ball ball = balls.get(i);
                if (ball.index == msg[2])
                    ball.friendKicked(msg[5], msg[6], msg[7], msg[8], false);
            }
        } else if (cmd == Multi.BALL_INITIAL) {
            for (int i = 0; i < balls.size; i++) {
                Ball ball = balls.get(i);
                if (ball.index == msg[2])
                    ball.friendKicked(msg[3], msg[4], msg[5], msg[6], false);
            }
        } else if (cmd == Multi.APPEARENCE) {
            setAppearence(msg[2], msg[3], msg[4], msg[5], msg[6], msg[7], msg[8], msg[9]);
        } else if (cmd == Multi.APPEARENCE_EXTRA) {
            setAppearenceExtra(msg[2], msg[3], msg[4], msg[5], msg[6], msg[7], msg[8], msg[9], msg[10]);
        } else if (cmd == Multi.STOP) {
            stopMoving(msg[2], msg[3]);
        } else if (cmd == Multi.TRAMPOLINE) {
            trampoline(msg[2], msg[3], msg[4]);
        } else if (cmd == Multi.ON_SKATEBOARD) {
            onSkateboard(msg[2], msg[3], msg[4], msg[5]);
        } else if (cmd == Multi.SKATEBOARD_INITIAL) {
            skateboard.moveFriend(msg[2], msg[3]);
        } else if (cmd == Multi.NAME) {
            // Each int from index 2 becomes one char: payload 72, 105 yields "Hi". A message of
            // length 2 gives an empty name.
            String s = "";
            for (int i = 2; i < msg.length; i ++) {
                s += (char)(msg[i]);
            }
            name = s;
        } else if (cmd == Multi.CHAT) {
            displayChat(msg[2], msg[3]);
        } else if (cmd == Multi.START_SLIDING) {
            startSliding(msg[2], msg[3]);
        } else if (cmd == Multi.START_UP) {
            startMovingVertically(true);
        } else if (cmd == Multi.START_DOWN) {
            startMovingVertically(false);
        } else if (cmd == Multi.STOP_VERTICALLY) {
            stopMovingVertically(msg[2], msg[3]);
        } else if(cmd == Multi.PLAYER_LEFT) {
            onPlayerLeft();
        } else if(cmd == Multi.TEETER_ENTER) {
            // A value of 1 at msg[2] means the right seat; any other value means the left.
            setTeeterActive(true, msg[2] == 1);
        } else if(cmd == Multi.TEETER_EXIT) {
            setTeeterActive(false, msg[2] == 1);
        } else if(cmd == Multi.PLATFORM_ENTER) {
            setOnPlatform(true, msg[2], msg[3]);
        } else if(cmd == Multi.PLATFORM_EXIT) {
            setOnPlatform(false, msg[2], msg[3]);
        } else if (cmd == Multi.LADDER) {
            setOnLadder(msg[2], msg[3], msg[4] == 1);
        }
    }

    /**
     * Returns the highest index a command reads, plus one. APPEARENCE_EXTRA reads msg[10], so it
     * needs 11. Commands that read only msg[0] need 1.
     */
    private static int requiredLength(int cmd) {
        switch (cmd) {
            case Multi.APPEARENCE_EXTRA:
                return 11;
            case Multi.APPEARENCE:
                return 10;
            case Multi.BALL:
                return 9;
            case Multi.BALL_INITIAL:
                return 7;
            case Multi.ON_SKATEBOARD:
                return 6;
            case Multi.TRAMPOLINE:
            case Multi.LADDER:
                return 5;
            case Multi.INITIAL_POSITION:
            case Multi.JUMP:
            case Multi.STOP:
            case Multi.SKATEBOARD_INITIAL:
            case Multi.CHAT:
            case Multi.START_SLIDING:
            case Multi.STOP_VERTICALLY:
            case Multi.PLATFORM_ENTER:
            case Multi.PLATFORM_EXIT:
                return 4;
            case Multi.TEETER_ENTER:
            case Multi.TEETER_EXIT:
                return 3;
            case Multi.NAME:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * onGround is cleared either way, so gravity takes over once the friend is off the ladder.
     * Leaving the ladder also cancels climbing, so move stops changing y.
     */
    private void setOnLadder(int x, int y, boolean onLadder) {
        this.onLadder = onLadder;
        setPosition(x, y);
        velY = 0;
        onGround = false;
        if (!this.onLadder) {
            movingUp = false;
            movingDown = false;
        }
    }

    private void resetStuff() {
        onTeeter = false;
        active = true;
        pet.spine.setRotation(0, "root");
    }

    /**
     * The avatar is kept but marked inactive. If it was sitting on the teeter, its seat is freed
     * for others.
     */
    private void onPlayerLeft() {
        communicator.showToast("Player " + index + " left", false);
        active = false;
        if (onTeeter) {
            if (onTeeterRightSide) {
                o.teeter.rightOccupied = false;
            } else {
                o.teeter.leftOccupied = false;
            }
        }
    }


    void setOnPlatform(boolean onPlatform, float x, float y) {
        this.onPlatform = onPlatform;
        setPosition(x, y);
        velY = 0;
    }

    /**
     * The same flag marks the shared teeter seat as occupied or free. Leaving the teeter clears
     * the plank tilt.
     */
    private void setTeeterActive(boolean onTeeter, boolean onTeeterRightSide) {
        this.onTeeter = onTeeter;
        this.onTeeterRightSide = onTeeterRightSide;
        onGround = false;
        if (this.onTeeterRightSide) {
            o.teeter.rightOccupied = onTeeter;
        } else {
            o.teeter.leftOccupied = onTeeter;
        }
        if (!onTeeter) {
            pet.spine.setRotation(0, "root");
        }
    }
}
