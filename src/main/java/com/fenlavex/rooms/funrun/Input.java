/*
 * Turns touches into Fun Run movement. The movement handler maps each touch to an 800x480 virtual
 * screen and tests it against four circular zones. For the left and right zones it records which
 * pointer holds them, while jump and powerup act at once. Player.updateMovement reads leftPointer
 * and rightPointer every frame, and each left, right or stop change is also sent unreliably with
 * the player's position. enable and disable swap the handler in and out of libGDX, and the four
 * Buttons are built, textured, updated and drawn from here.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.Multi;

public class Input extends BaseClass {
  Array<Button> buttons = new Array<Button>();
  /**
   * -1 means no finger holds that zone; any other value is the libGDX pointer id of the touch that
   * holds it, and Player.updateMovement treats any value above -1 as held.
   */
  int leftPointer, rightPointer;
  Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), powerupCirc = new Circle();
  FunRun funRun;
  Player player;
  
  InputAdapter movementHandler = new InputAdapter() {
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Scale screen coordinates to the 800x480 virtual resolution
      float x = screenX * 800 / Gdx.graphics.getWidth(), y = (Gdx.graphics.getHeight() - screenY) * 
          480f / Gdx.graphics.getHeight();
      // Left and right are tested independently of the other zones. The up and powerup circles
      // overlap, and a touch in the overlap only jumps because of the else.
      if (leftCirc.contains(x, y)) {
        leftPointer = pointer;
        funRun.sendUnreliableMessage(Multi.FUNRUN_LEFT, player.index, (int) player.bounds.x, (int) player.bounds.y);
      }
      if (rightCirc.contains(x, y)) {
        rightPointer = pointer;
        funRun.sendUnreliableMessage(Multi.FUNRUN_RIGHT, player.index, (int) player.bounds.x, (int) player.bounds.y);
      }
      if (upCirc.contains(x, y)) { buttons.get(Button.UP).onPressedButton(); player.jump(); }
      else if (powerupCirc.contains(x, y)) { buttons.get(Button.PWR).onPressedButton(); player.usePowerup(); }
      
      return true;
    }
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      // A lift only stops running if it is the finger that started it, so lifting a jump or
      // powerup finger leaves horizontal movement alone.
      if (leftPointer == pointer) {
        leftPointer = -1;
        funRun.sendUnreliableMessage(Multi.FUNRUN_STOP, player.index, (int) player.bounds.x, (int) player.bounds.y);
      }
      
      if (rightPointer == pointer) {
        rightPointer = -1;
        funRun.sendUnreliableMessage(Multi.FUNRUN_STOP, player.index, (int) player.bounds.x, (int) player.bounds.y);
      }
      
      return true;
    }
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
      float x = screenX * 800 / Gdx.graphics.getWidth(), y = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();
      // Sliding the held finger onto the other arrow switches direction without a lift: STOP is
      // sent, then the new direction.
      if (pointer == rightPointer) { 
        if (leftCirc.contains(x, y)) {
          leftPointer = pointer;
          rightPointer = -1;
          funRun.sendUnreliableMessage(Multi.FUNRUN_STOP, player.index, (int) player.bounds.x, (int) player.bounds.y);
          funRun.sendUnreliableMessage(Multi.FUNRUN_LEFT, player.index, (int) player.bounds.x, (int) player.bounds.y);
        }
      }  
      else if (pointer == leftPointer) {
        if (rightCirc.contains(x, y)) {
          rightPointer = pointer;
          leftPointer = -1;
          funRun.sendUnreliableMessage(Multi.FUNRUN_STOP, player.index, (int) player.bounds.x, (int) player.bounds.y);
          funRun.sendUnreliableMessage(Multi.FUNRUN_RIGHT, player.index, (int) player.bounds.x, (int) player.bounds.y);
        }
      }
      
      return true;
    }
  };
  
  Input(Game game, FunRun funRun) {
    super(game);
    this.funRun = funRun;
    player = funRun.player;
    // All zones have radius 70 in virtual coordinates: left is centred at (55,50), right 150
    // further at (205,50), up at (740,50) and powerup at (750,175).
    leftCirc.set(55, 50, 70);
    rightCirc.set(leftCirc.x + 150, 50, 70);
    upCirc.set(740, 50, 70);
    powerupCirc.set(upCirc.x + 10, 175, 70);
    // The four buttons get indices 0 to 3, and their textures are assigned separately in
    // postConstruct.
    for (int i = 0; i < 4; i++) buttons.add(new Button(game, funRun, this, i));
  }
  
  public void postConstruct() {
    for (int i = 0; i < 4; i++) buttons.get(i).setTextures();
  }
  
  public void update(float x, float y, float delta) {
    this.x = x; this.y = y; this.delta = delta;
    for (Button button : buttons) button.update(delta);
  }
  
  void draw() {
    // Buttons are hidden once the local player has reached the goal.
    if (!funRun.player.inGoal) {
      for (Button button : buttons) button.draw();
    }
  }
  
  void resetPointers() {
    leftPointer = rightPointer = -1;
  }
  
  public void enable() {
    Gdx.input.setInputProcessor(movementHandler);
  }
  
  public void disable() {
    // Pointers are cleared too, so Player.updateMovement stops moving on a finger whose touchUp no
    // longer reaches this handler.
    Gdx.input.setInputProcessor(null);
    resetPointers();
  }
}
