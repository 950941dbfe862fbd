/*
 * Mirrors one remote player in the highschool room. Network messages arrive in onPvPMessage as int
 * arrays whose first element selects an action and whose later elements carry positions,
 * appearance values or character codes. The handlers set flags, velocities and timers that update
 * and draw read every frame: update advances the timers, eye tracking and movement, and draw
 * renders the pet, the bucket and either the chat bubble or the name. Dancing, the cannon and
 * cupcake throwing share state with the Highschool room. onAssetsLoaded must run before the bucket
 * is drawn, because it sets jumpBone.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.hamster.Game;
import com.fenlavex.hamster.Pet;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.Multi;

public class Friend extends BaseClass{

	Pet pet;
	boolean active;
	String name;
	boolean movingLeft;
	boolean movingRight;
	float stoodStillT;
	float chatBubbleT;
	/**
	 * Starts far off-screen until a position message arrives; width and height are copied from the
	 * room's bounds in the constructor.
	 */
	Rectangle bounds = new Rectangle(-999,-999,0,0);
	Highschool h;
	int chatCategory;
	int chatSubject;
	float velY;
	float velX;
	boolean onGround;
	boolean cannonFlying;
	boolean dancing;
	boolean inCannon;
	boolean usingBucket;
	boolean throwingCupcakes;
	float petRotation;
	int index;
	int cupcakePosition;
	DanceMachine danceMachine;
	/**
	 * Static and shared by every instance, so the numbering continues across rooms.
	 */
	static int instancesCreated;

	//these are eyes thing
	float deltaX;
	/**
	 * Absolute distance the skeleton moved since the previous frame; both being zero counts as
	 * standing still.
	 */
	float deltaY;
	float prevSkelX;
	float prevSkelY;

	//bone the bucket is drawn at
	Bone jumpBone;
	
	Friend(Game game, Highschool h){
		super(game);
		this.h = h;
		// Each instance takes the next of the four player indices from a static counter, so a
		// second room built in the same process numbers its friends 0-3 again.
		index = instancesCreated++ % 4;
		pet = new Pet(game, false);
		pet.setIdle();
		pet.resetClothes();
		pet.setSize(.405f);
		pet.mood = 2;
		bounds.width = h.bounds.width;
		bounds.height = h.bounds.height;
		onGround = true;
	}
	
	/** Update chat message */
	void displayChat(int category, int subject){
		// The bubble shows while this is above zero; draw clamps it to 0..1 as alpha, so the last
		// second fades out (0.4 left gives alpha 0.4).
		chatBubbleT = 3;
		chatCategory = category;
		chatSubject = subject;
	}
	
	/** Set pet appearence*/
	void setAppearence(int mood, int dirt, int shirt, int glasses, int hat, int beard, int skin, int pupils){
		pet.mood = mood;
		// Dirt arrives as a percentage: 50 becomes 0.5, 150 clamps to 1 and -20 clamps to 0.
		pet.setDirt(MathUtils.clamp(dirt/100f, 0, 1));
		pet.shirt = shirt;
		pet.hat = hat;
		pet.glasses = glasses;
		pet.beard = beard;
		pet.skin = skin;
		pet.pupils = pupils;

		pet.resetClothes();
		pet.setIdle();
	}
	
	/** Set pet other properties */
	void setAppearenceExtra(int shirtVisible, int glassesVisible, int hatVisible, int beardVisible, int shirtColor, int glassesColor, int hatColor, int beardColor, int skinColor){
		// Only the value 1 makes an item visible; any other value hides it.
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
	
	/** Move pet position */
	void setPosition(float x, float y){
		bounds.x = x;
		bounds.y = y;
	}
	
	void update(float delta){
		this.delta = delta;
		// The shadow is drawn only while the pet is at or below ground level.
		pet.setShadowActive(bounds.y <= Highschool.GROUND);
		chatBubbleT -= delta;
		//determine if player has stopped moving
		if(deltaX == 0 && deltaY == 0){
			stoodStillT += delta;
		}
		// Runs before move, so it measures the skeleton's movement up to the last draw.
		moveEyes();
		if(cannonFlying) updateCannonFlying();
		move();
	}
	
	void startMoving(boolean right){
		stoodStillT = 0;
		movingRight = right;
		movingLeft = !right;
	}
	
	/** If moving is stopped */
	void stopMoving(int x, int y){
		// A dancing pet stays on its machine; the dance-exit handler clears dancing itself.
		if(dancing) return;
		movingLeft = false;
		movingRight = false;
		setPosition(x,y);
	}
	
	void move(){
		if(dancing) return;

		//vertical movement
		moveVertically();
		//move left or right
		if(cannonFlying){
			// In flight, velX falls by 150 per second (2.5 per 60th of a second), starting at 1900
			// and scaled by 0.65 when applied; the return skips run input and walk/idle selection.
			velX -= delta * 60 * 2.5f;
			bounds.x += delta * velX * .65f;
			return;
		}

		if(movingLeft){
			// Running is clamped at x = -280 on the left and so the right edge stays within MAX_X;
			// the bucket multiplies speed by BUCKET_BOOST.
			bounds.x -= delta * Highschool.RUN_SPEED * (usingBucket ? Highschool.BUCKET_BOOST : 1);
			bounds.x = Math.max(bounds.x, -280);
		}
		else if(movingRight){
			bounds.x += delta * Highschool.RUN_SPEED * (usingBucket ? Highschool.BUCKET_BOOST : 1);
			bounds.x = Math.min(bounds.x, Highschool.MAX_X - bounds.width);
		}
		if(movingRight || movingLeft){
			// Walk and idle are only started on the ground with no jump animation playing, so a
			// jump animation finishes before they take over.
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
				pet.setAnimation("walk", 0, true);
		}
		else{
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
				pet.setAnimation("idle0", true);
		}
	}
	
	private void moveEyes(){
		// Direction of the skeleton's movement in degrees, with its length scaled by 3.2; moving 3
		// right and 4 up gives distance 5, so a value of 16 at about 53 degrees.
		float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
		deltaX = Math.abs(pet.spine.getX() - prevSkelX);
		deltaY = Math.abs(pet.spine.getY() - prevSkelY);
		//If player stands still for a few seconds
		if(stoodStillT > 2)
			pet.moveEyesRandomly(delta);
		//else move player's eyes
		else
			pet.moveEyes(angle, (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 3.2f);
		
		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}
	
	void moveVertically(){
		if(onGround) return;
		//Move player vertically naturally
		float multiplier = cannonFlying ? .65f : 1;
		// Gravity stops adding speed once velY reaches -700; the cannon multiplier 0.65 scales
		// both the acceleration and the displacement.
		if(velY > -700) velY -= delta * 60 * Highschool.GRAVITY * multiplier;	
		bounds.y += delta * velY * multiplier;	
		//If player lands on ground
		if(bounds.y <= Highschool.GROUND && velY < 0){
			bounds.y = Highschool.GROUND;
			velY = 0;
			onGround = true;
			if(cannonFlying) onPetLanded();
		}
	}
	
	private void onPetLanded(){
		velX = 0;
		pet.setRotation(0);
		cannonFlying = false;
	}
	
	void jump(float x, float y){
		if(dancing) return;
		//Sync position before jumping
		setPosition(x,y);
		onGround = false;
		
		velY = Highschool.JUMP_FORCE;
		pet.setAnimation("jump", 4, false);
	}
	
	void draw(){
		// While throwing cupcakes nothing is drawn here; the pet has been handed to h.cupcakes in
		// onPvPMessage.
		if(throwingCupcakes) return;
		//draw pet
		float posX = bounds.x + bounds.width / 2;
		if(!inCannon)
			pet.draw(posX,bounds.y, delta * (usingBucket ? Highschool.BUCKET_BOOST : 1));
		// The bucket follows jumpBone scaled by 0.405, the same size given to the pet in the
		// constructor.
		if(usingBucket) m.drawTexture(h.bucketR, bounds.x + bounds.width / 2 + jumpBone.getX() * .405f, bounds.y + 80 + jumpBone.getY() * .405f);
		// The bubble is drawn only when both indices fall inside h.chatR; otherwise the name is
		// shown if one has arrived.
		if(chatBubbleT > 0 && chatCategory >= 0 && chatCategory < h.chatR.length && chatSubject >= 0 && chatSubject < h.chatR[chatCategory].length){
			b.setColor(1,1,1,MathUtils.clamp(chatBubbleT,0,1));
			m.drawTexture(h.chatBubbleR, posX + 60, bounds.y + 90);
			m.drawTexture(h.chatR[chatCategory][chatSubject], posX + 60, bounds.y + 98);
			b.setColor(Color.WHITE);
		}
		else if(name != null){
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(.5f);
			// The name is centred in a 300-wide box around the skeleton's x, 120 above the bounds.
			a.font.draw(b, name, pet.spine.getX() - 150, 120 + bounds.y, 300, Align.center, true);
		}
	}
	
	/** Someone else did something */
	void onPvPMessage(int[] data){
		if(data == null || data.length == 0) return;
		// data[0] is the message code; data[1] is not read here and payload values start at
		// data[2].
		int code = data[0];
		//if message is anything other than player leaving room
		if(code != Multi.PLAYER_LEFT) active = true;
		if(code == Multi.INITIAL_POSITION){
			// Messages too short for their payload are ignored, as in the branches below.
			if(data.length < 4) return;
			setPosition(data[2], data[3]);
			resetStuff();
		}		
		else if(code == Multi.START_LEFT) startMoving(false);
		else if(code == Multi.START_RIGHT)	startMoving(true);
		else if(code == Multi.JUMP){
			if(data.length >= 4) jump(data[2], data[3]);
		}
		else if(code == Multi.APPEARENCE){
			if(data.length >= 10) setAppearence(data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9]);
		}
		else if(code == Multi.APPEARENCE_EXTRA){
			if(data.length >= 11) setAppearenceExtra(data[ 2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10]);
		}
		else if(code == Multi.STOP){
			if(data.length >= 4) stopMoving(data[2], data[3]);
		}
		else if(code == Multi.NAME){
			String name = "";
			for(int i = 2; i < data.length; i++){
				// Each int from index 2 on is one char, so {NAME, n, 72, 105} gives "Hi".
				name += (char) data[i];
			}
			this.name = name;
		}
		else if(code == Multi.CHAT){
			if(data.length >= 4) displayChat(data[2], data[3]);
		}
		else if(code == Multi.PLAYER_LEFT) onPlayerLeft();
		else if(code == Multi.HS_DANCE_ENTER){
			//Dance code
			if(data.length < 3) return;
			int machineIndex = data[2];
			// Every machine with the matching index is entered; the pet is stopped, set dancing
			// and placed centred on the machine at y 245.
			for(int i = 0; i < h.dancemachines.size; i++){
				DanceMachine machine = h.dancemachines.get(i);
				if(machine.index == machineIndex){
					stopMoving((int)bounds.x, (int)bounds.y);
					dancing = true;
					machine.active = true;
					danceMachine = machine;
					pet.spine.setAnimation("dance_idle", true);
					bounds.setPosition(machine.posX + DanceMachine.WIDTH / 2 - bounds.width / 2, 245);
				}
			}
		}
		else if(code == Multi.HS_DANCE_EXIT){
			if(data.length < 3) return;
			int machineIndex = data[2];
			//Stop dance code
			for(int i = 0; i < h.dancemachines.size; i++){
				DanceMachine machine = h.dancemachines.get(i);
				if(machine.index == machineIndex){
					machine.active = false;
					dancing = false;
					// dancing is cleared before jump, because jump returns at once while dancing.
					this.jump(bounds.x,bounds.y);
				}
			}
		}
		else if(code == Multi.HS_DANCE_MOVE){
			if(data.length < 3) return;
			int number = data[2];
			// The numbered move plays once and then the looping dance_idle is queued behind it.
			pet.spine.setAnimation("dance" + number, false);
			pet.spine.addAnimation("dance_idle", true);
		}
		else if(code == Multi.HS_CANNON) {		// Player entered the cannon
			// The pet stays hidden in the cannon until firePet launches it.
			prepareCannon();
		} else if (code == Multi.HS_BUCKET) {	// Player is using the bucket
			usingBucket = true;
		}  else if (code == Multi.HS_BUCKET_OFF) {	// Player has finished using bucket.
			usingBucket = false;
		} else if (code == Multi.HS_CUPCAKE_ENTER) {	// Player is throwing cupcakes
			if(data.length < 3) return;
			int cupcakeNumber = data[2]; 
			cupcakePosition = cupcakeNumber;
			// The slot is kept in cupcakePosition so onPlayerLeft can free it.
			h.cupcakes.setPet(cupcakeNumber, pet);
			throwingCupcakes = true;
		} else if (code == Multi.HS_CUPCAKE_EXIT) {
			// Player stopped throwing cupcakes
			if(data.length < 3) return;
			h.cupcakes.removePet(data[2]);
			throwingCupcakes = false;
		}
	}

	private void prepareCannon() {
		h.cannon.setAnimation("fire", false);
		h.cannon.addAnimation("idle", true);
		h.cannonBeingUsed = true;
		inCannon = true;
	}
	
	/** For when a player gets shot out of the cannon */
	void firePet(){
		h.cannonBeingUsed = false;
		inCannon = false;
		cannonFlying = true;
		onGround = false;
		pet.setRotation(-56);
		// Launch always starts from the same point at -56 degrees; updateCannonFlying then turns
		// it by 130 degrees per second until it lands.
		bounds.setPosition(147,131);
		petRotation = -56;
		velY = 1100;
		velX = 1900; 
	}
	
	/** for players flying out of a cannon */
	private void updateCannonFlying(){
		petRotation -= delta * 130;
		pet.setRotation(petRotation);
	}
	
	/** resets important fields */
	private void resetStuff(){
		// Called on INITIAL_POSITION to clear every activity mode, so a resent position starts the
		// pet in plain walking state.
		active = true;
		throwingCupcakes = false;
		dancing = false;
		inCannon = false;
		usingBucket = false;
		cannonFlying = false;
		pet.setRotation(0);
	}
	
	/** When a player leaves the room */
	private void onPlayerLeft(){
		// Releases the room resources this friend held: the cannon flag, its cupcake slot and its
		// dance machine.
		communicator.showToast("Player " + index + " left", false);
		active = false;
		if(inCannon) h.cannonBeingUsed = false;
		if(throwingCupcakes) h.cupcakes.removePet(cupcakePosition);
		if(dancing) danceMachine.active = false;
	}
	
	public void onAssetsLoaded() {
		// Must run before the bucket is drawn, since draw reads jumpBone's position.
		jumpBone = pet.spine.getSkel().findBone("Jump_Bone");
	}
}
