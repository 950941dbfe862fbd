/*
 * Turns touch input in the highschool room into movement messages and chat selections. Two
 * processors exist: movementHandler maps touches onto circles in an 800x480 space, tracks which
 * pointer holds left, right or up and sends START_LEFT, START_RIGHT and STOP through
 * h.sendUnreliable; chatHandler scrolls and taps the chat strip. setActive chooses which one
 * libGDX receives. update must be called every frame with the touch position, because chat taps
 * read the stored x and y, and its updateSwipe applies fling momentum and keeps menuPos in range.
 */
package com.fenlavex.rooms.highschool;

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

public class Input extends BaseClass{

	
	Highschool h;
	/**
	 * Pointer ids holding each control; -1 means free, as set by resetPointers and on release.
	 */
	int leftPointer;	
	int upPointer;	
	int rightPointer;	
	static final int MOVEMENT = 0;
	static final int CHAT = 1;
	/** The icon buttons */
	Array<Button> buttons = new Array<Button>();
	Rectangle playerBounds;
	//Input stuff
	InputAdapter movementHandler;
	GestureDetector chatHandler;
	//Gesture stuff
	float flingVel;
	float menuPos;
	//circles to interact on the area
	Circle leftCirc = new Circle();
	Circle rightCirc = new Circle();
	Circle upCirc = new Circle();
	Circle downCirc = new Circle();
	//Coordinates of buttons on chat
	Rectangle[] chatCategoryBounds = new Rectangle[5];
	
	Input(Game game, Highschool h){
		super(game);
		this.h = h;
		playerBounds = h.bounds;
		
		movementHandler = new InputAdapter(){
			@Override
			public boolean touchDown(int x, int y, int pointer, int button) {
				
		    	// Scales to the 800x480 space and flips y; on a 1600x960 screen a touch at (400,
		    	// 960) maps to (200, 0).
		    	float touchX = x * 800 / Gdx.graphics.getWidth();
		    	float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
		    	
		    	if(leftCirc.contains(touchX,touchY)){
		    		leftPointer = pointer;
		    		h.sendUnreliable(Multi.START_LEFT,h.playerIndex);
		    	}
		    	if(rightCirc.contains(touchX,touchY)){
		    		rightPointer = pointer;
		    		h.sendUnreliable(Multi.START_RIGHT,h.playerIndex);
		    	}
		    	if(upCirc.contains(touchX,touchY)){
		    		// Holding up is recorded but nothing is sent for it here.
		    		upPointer = pointer;
		    	}
		    	
				return true;
			}
			@Override
			public boolean touchUp(int x, int y, int pointer, int button) {
		    	if(leftPointer == pointer){
		    		leftPointer = -1;
		    		// Releasing sends STOP with the local position so other players snap to it.
		    		h.sendUnreliable(Multi.STOP,h.playerIndex,(int)playerBounds.x,(int)playerBounds.y);
		    	}
		    	if(rightPointer == pointer){
		    		rightPointer = -1;
		    		h.sendUnreliable(Multi.STOP,h.playerIndex,(int)playerBounds.x,(int)playerBounds.y);
		    	}
		    	if(upPointer == pointer){
		    		upPointer = -1;
		    	}
				return true;
			}
		    
		    @Override
		    public boolean touchDragged(int x, int y, int pointer) {
		    	// Dragging a held left or right finger onto the opposite circle switches direction
		    	// with a STOP followed by the new start.
		    	x = x * 800 / Gdx.graphics.getWidth();
		    	y = (Gdx.graphics.getHeight() - y) * 480 / Gdx.graphics.getHeight();
		    	//Drag movement from left to right
		    	if(pointer == rightPointer){
		    		//If player is over left area point
			    	if(leftCirc.contains(x,y)){
			    		//Make left circle pointer be the dragging pointer
			    		leftPointer = pointer;
			    		rightPointer = -1; 		
			    		h.sendUnreliable(Multi.STOP,h.playerIndex,(int)playerBounds.x,(int)playerBounds.y);
			    		h.sendUnreliable(Multi.START_LEFT, h.playerIndex);
			    	}
		    	}else if(pointer == leftPointer){
			    	if(rightCirc.contains(x,y)){
			    		rightPointer = pointer;
			    		leftPointer = -1;
			    		h.sendUnreliable(Multi.STOP,h.playerIndex,(int)playerBounds.x,(int)playerBounds.y);
			    		h.sendUnreliable(Multi.START_RIGHT, h.playerIndex);
			    	}
		    	}
		    	return true;
		    }	
		};
		chatHandler = new GestureDetector(new GestureDetector.GestureAdapter(){
			 @Override
			    public boolean tap(float x, float y, int count, int button) {
				 	if(chatAreaActive()){
				 		// Slots are 100 wide and shifted by menuPos; x 250 with menuPos -200 gives
				 		// 4.5, so slot 4, clamped to the category's messages.
				 		int slot = MathUtils.floor((Input.this.x - menuPos) / 100);
				 		slot = MathUtils.clamp(slot, 0, h.chatR[h.chatCategory].length - 1);
				 		h.displayChatMessage(slot);
				 	}
				 	//Chat area buttons
				 	for(int i = 0; i < chatCategoryBounds.length; i++){
				 		if(chatCategoryBounds[i].contains(Input.this.x, Input.this.y)){
				 			setChatCategory(i);
				 		}
				 	}
			        return false;
			    }
			 @Override
			    public boolean pan (float x, float y, float deltaX, float deltaY) {
				 	if(chatAreaActive()){
				 		// Pan distance is divided by Tools.Sx before moving the strip.
				 		menuPos += deltaX / Tools.Sx;
				 	}
			        return false;
			    }
			 @Override
			    public boolean fling (float velocityX, float velocityY, int button) {
				 	if(chatAreaActive()){
				 		// touchDown below zeroes this, so a new touch halts any coasting.
				 		flingVel = velocityX / 35f / Tools.Sx;
				 	}
			        return false;
			    }
			 @Override
			    public boolean touchDown (float x, float y, int pointer, int button) {
				 	if(chatAreaActive()){
				 		flingVel = 0;	
				 	}
			        return false;
			    }
			 
		});

		//initiate circles
		leftCirc.set(55,50,70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		upCirc.set(740, 50, 70);
		downCirc.set(upCirc.x - 150, 50, 70);
		
		//chat area buttons
		for(int i = 0; i < chatCategoryBounds.length; i++){
			// Five category buttons, 106 wide and 120 apart, starting at x 20 and y 100.
			chatCategoryBounds[i] = new Rectangle(20 + i * 120, 100, 106, 50);
		}
		
		//Add buttons
		for(int i = 0; i < 4; i++){
			buttons.add(new Button(game,h,this, i));
		}
	}
	
	/** Updates touch position, swipe and buttons */
	public void update(float x, float y, float delta){
		this.x = x;
		this.y = y;
		this.delta = delta;
		
		updateSwipe();
		
		for(Button b : buttons) b.update(delta);
	}
	
	/** Draws the buttons */
	void draw(){
		for(Button b : buttons) b.draw();
	}
	
	void resetPointers(){
    	leftPointer = -1;
    	upPointer = -1;
    	rightPointer = -1;
	}
	
    protected void setChatCategory(int category){
    	
    	// The category is clamped to h.chatCatR and the strip scrolls back to its start.
    	h.chatCategory = MathUtils.clamp(category, 0, h.chatCatR.length - 1);
    	menuPos = 0;
    	flingVel = 0;
    }

	boolean chatAreaActive(){
		// Chat gestures count only in the bottom 100 units and once the chat tween has reached its
		// destination.
		return y < 100 && h.chatTween.getValue() == Highschool.TWEEN_DST;
	}
	
	void updateSwipe(){
		//update horizontal slide
		//if fling velocity exceeds 3.5
		if(flingVel > 3.5f || flingVel < -3.5f) menuPos += flingVel;

		flingVel *= .93f;
		
		//edit position so that doesnt go off to far
		if(menuPos > 0){
			menuPos = 0;
			flingVel = 0;
		}
		else if(menuPos < -(Math.max(h.chatR[h.chatCategory].length, 8) - 8) * 100){
			menuPos = -(Math.max(h.chatR[h.chatCategory].length, 8) - 8) * 100;
			flingVel = 0;
		}

	}
	
	public void setActive(int mode){
		switch (mode) {
		case MOVEMENT:
			Gdx.input.setInputProcessor(movementHandler);
			break;
		case CHAT:
			Gdx.input.setInputProcessor(chatHandler);
			break;
		// Unknown modes leave the current input processor in place.
		default:
			break;
		}
	}
	
	/** Forwards a press to the button with the given index */
	public void onPressedButton(int index){
		// Every button whose index matches is pressed.
		for(Button b : buttons){
			if(b.index == index){
				b.onPressedButton();
			}
		}
	}
}
