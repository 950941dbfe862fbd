/*
 * Handles touch input for the outdoor room with two processors: movementHandler drives the
 * direction circles, and chatHandler, a GestureDetector, drives the scrolling chat strip.
 * setActive installs one of them as the libGDX input processor. Touches are scaled to an 800×480
 * space. Each circle remembers which pointer pressed it, so release or drag events from that
 * pointer send STOP or START messages through o.sendUnreliable, with positions taken from the
 * local player's bounds. update stores the pointer position read by the gesture callbacks, applies
 * fling inertia and clamps the strip, then updates the four buttons.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.multiplayer.Multi;

public class Input extends BaseClass {

    /**
     * Modes accepted by setActive.
     */
    static final int MOVEMENT = 0;
    static final int CHAT = 1;

    Outdoor o;
    Rectangle playerBounds;

    GestureDetector chatHandler;
    Array<Button> buttons = new Array<>();
    /**
     * A value of -1 means no pointer holds that circle.
     */
    int leftPointer = -1, rightPointer = -1, upPointer = -1, downPointer = -1;

    /**
     * flingVel is the scroll step applied each update; menuPos is the strip's offset, always kept
     * at 0 or below.
     */
    float flingVel;
    float menuPos;

    Circle leftCirc = new Circle();
    Circle rightCirc = new Circle();
    Circle upCirc = new Circle();
    Circle downCirc = new Circle();

    Rectangle[] chatCategoryBounds = new Rectangle[5];

    InputAdapter movementHandler = new InputAdapter() {
        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            // x * 800 / width is integer division: x = 500 on a 1000-wide screen gives 400.
            float touchX = x * 800 / Gdx.graphics.getWidth();
            float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();

            if (leftCirc.contains(touchX, touchY)) {
                leftPointer = pointer;
                o.sendUnreliable(Multi.START_LEFT, o.playerIndex);
            }
            if (rightCirc.contains(touchX, touchY)) {
                rightPointer = pointer;
                o.sendUnreliable(Multi.START_RIGHT, o.playerIndex);
            }

            // The up and down pointers are recorded even off a ladder; only the message depends on
            // o.onLadder.
            if (upCirc.contains(touchX, touchY)) {
                upPointer = pointer;
                if (o.onLadder)
                    o.sendUnreliable(Multi.START_UP, o.playerIndex);
            }
            if (downCirc.contains(touchX, touchY)) {
                downPointer = pointer;
                if (o.onLadder)
                    o.sendUnreliable(Multi.START_DOWN, o.playerIndex);
            }
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            if (leftPointer == pointer) {
                leftPointer = -1;
                // The stop message carries the current position, so the remote Friend snaps to it
                // in stopMoving.
                o.sendUnreliable(Multi.STOP, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
            }
            if (rightPointer == pointer) {
                rightPointer = -1;
                o.sendUnreliable(Multi.STOP, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
            }
            if (upPointer == pointer) {
                upPointer = -1;
                if (o.onLadder) {
                    o.sendUnreliable(Multi.STOP_VERTICALLY, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                }
            }
            if (downPointer == pointer) {
                downPointer = -1;
                if (o.onLadder) {
                    o.sendUnreliable(Multi.STOP_VERTICALLY, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                }
            }
            return true;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            x = x * 800 / Gdx.graphics.getWidth();
            y = (Gdx.graphics.getHeight() - y) * 480 / Gdx.graphics.getHeight();
            // Dragging from one circle onto the opposite one reverses direction without lifting
            // the finger: a STOP, then the new START.
            if (pointer == rightPointer) {
                if (leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                    rightPointer = -1;
                    o.sendUnreliable(Multi.STOP, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                    o.sendUnreliable(Multi.START_LEFT, o.playerIndex);
                }
            } else if (pointer == leftPointer) {
                if (rightCirc.contains(x, y)) {
                    rightPointer = pointer;
                    leftPointer = -1;
                    o.sendUnreliable(Multi.STOP, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                    o.sendUnreliable(Multi.START_RIGHT, o.playerIndex);
                }
            }

            if (pointer == upPointer) {
                if (downCirc.contains(x, y)) {
                    downPointer = pointer;
                    upPointer = -1;
                    if (o.onLadder)
                        o.sendUnreliable(Multi.STOP_VERTICALLY, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                    if (o.onLadder) {
                        o.sendUnreliable(Multi.START_DOWN, o.playerIndex);
                    }
                }
            } else if (pointer == downPointer) {
                if (upCirc.contains(x, y)) {
                    upPointer = pointer;
                    downPointer = -1;
                    if (o.onLadder)
                        o.sendUnreliable(Multi.STOP_VERTICALLY, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                    if (o.onLadder) {
                        o.sendUnreliable(Multi.START_UP, o.playerIndex);
                    }
                }
            }
            return true;
        }
    };

    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if (chatAreaActive()) {
                flingVel = 0;
            }
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {

            if (chatAreaActive()) {
                // Uses the position stored by update, not the tap arguments, and each entry is 100
                // wide. With x 250 and menuPos -300, floor(550 / 100) gives entry 5, which is then
                // clamped to the valid range.
                int index = MathUtils.floor((Input.this.x - menuPos) / 100);
                index = MathUtils.clamp(index, 0, o.chatR[o.chatCategory].length - 1);
                o.displayChatMessage(index);
            }

            // Tab i covers x 20 + 120i to 126 + 120i and y 100 to 150.
            for (int i = 0; i < chatCategoryBounds.length; i ++) {
                if (chatCategoryBounds[i].contains(Input.this.x, Input.this.y)) {
                    setChatCategory(i);
                }
            }
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            if (chatAreaActive()) {
                // The fling speed is scaled down by 35 and by Tools.Sx into a per-update step.
                flingVel = velocityX / 35f / Tools.Sx;
            }
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if (chatAreaActive()) {
                menuPos += deltaX / Tools.Sx;
            }
            return false;
        }
    };


    Input(Game game, Outdoor o) {
        super(game);
        this.o = o;
        playerBounds = o.bounds;

        chatHandler = new GestureDetector(gestureAdapter);

        // Left sits at x 55 and right at 205; up sits at 740 and down at 590. All are at y 50 with
        // radius 70, and the 150 gap keeps each pair from overlapping.
        leftCirc.set(55, 50, 70);
        rightCirc.set(leftCirc.x + 150, 50, 70);
        upCirc.set(740, 50, 70);
        downCirc.set(upCirc.x - 150, 50, 70);

        for (int i = 0; i < chatCategoryBounds.length; i ++) {
            chatCategoryBounds[i] = new Rectangle(20 + i * 120, 100, 106, 50);
        }

        for (int i = 0; i < 4; i ++) {
            buttons.add(new Button(game, o, this, i));
        }
    }

    public void update(float x, float y, float delta) {
        this.x = x;
        this.y = y;
        this.delta = delta;
        updateSwipe();
        for (Button button : buttons) {
            button.update(delta);
        }
    }

    void draw() {
        for (Button button : buttons) {
            button.draw();
        }
    }

    void resetPointers() {
        downPointer = -1;
        upPointer = -1;
        rightPointer = -1;
        leftPointer = -1;
    }

    protected void setChatCategory(int category) {
        // The category is clamped to chatCatR's range. Scrolling is reset so the new list starts
        // at its first entry.
        o.chatCategory = MathUtils.clamp(category, 0, o.chatCatR.length - 1);
        menuPos = 0;
        flingVel = 0;
    }

    boolean chatAreaActive() {
        // The chat area is live only for touches below y 100, and only once the chat tween has
        // fully reached TWEEN_DST.
        return y < 100 && o.chatTween.getValue() == Outdoor.TWEEN_DST;
    }

    void updateSwipe() {
        // A fling applies only while its step exceeds 3.5 either way, and it decays by 7% per
        // update. A step of 10 stops applying after 15 updates.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        }

        flingVel *= .93f;

        // menuPos is kept between -(entries - 8) × 100 and 0. With 12 entries the floor is -400;
        // with 8 or fewer the strip cannot scroll. Hitting either limit ends the fling.
        if (menuPos > 0) {
            menuPos = 0;
            flingVel = 0;
        } else if (menuPos < -(Math.max(o.chatR[o.chatCategory].length, 8) - 8) * 100) {
            menuPos = -(Math.max(o.chatR[o.chatCategory].length, 8) - 8) * 100;
            flingVel = 0;
        }
    }

    public void setActive(int mode) {
        System.out.println("Changing input handler");
        // A mode other than MOVEMENT or CHAT leaves the current processor installed.
        switch (mode) {
            case MOVEMENT:
                Gdx.input.setInputProcessor(movementHandler);
                break;
            case CHAT:
                Gdx.input.setInputProcessor(chatHandler);
                break;
        }
    }

    public void onPressedButton(int index) {
        // Every button whose index matches is triggered.
        for (Button button : buttons) {
            if (button.index == index) {
                button.onPressedButton();
            }
        }
    }

}
