package com.fenlavex.hamster;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.shop.Helper;

/**
 * The pet: the skeleton a.moyD, driven through spine, with its mood, clothes, eyes, dirt and
 * shadow. Animations are asked for by their plain name ("idle0", "food_chew"); the one played is
 * the mood's variant ("glad_idle0") where the skeleton has one, else the plain one. Clothes are
 * attachments named category + spine index ("shirt12") in their category's slot; the public fields
 * say what is worn, and resetClothes() or the equip methods put it on the skeleton.
 */
public class Pet extends BaseClass {

	/** Animation name prefixes by mood: 0 sad, 1 neutral, 2 glad. */
	public static final String[] moodPrepend = {"sad", "neutral", "glad"};
	/** The idle animation and the specials update() plays from it now and then. */
	public static final String[] idleAnimations = {"idle0", "special0", "special1", "special2", "special3", "special4", "special5"};
	/** What setAnimation("jump", 4, ...) and setAnimation("jump_mouth", 4, ...) play. */
	public static final String[] jumpingAnimations = {"jump0", "jump1", "jump2", "jump3",
			"jump_mouth0", "jump_mouth1", "jump_mouth2", "jump_mouth3"};
	/**
	 * The home pet's body where Game draws it, (240, 205) at HOME_SIZE, for hit tests. The same
	 * instance as Helper.PET_SIZE_0.
	 */
	public static Polygon BOUNDS = Helper.PET_SIZE_0;
	/** The size in the home rooms, which reset() brings back. */
	public static final float HOME_SIZE = 0.5f;

	static final int POKES = 5, SPECIALS = 6;
	/** Height of the eyes above the feet at size 1, and how far the pupils may leave the centre. */
	static final float EYE_Y = 115, MAX_EYE_OFFSET = 9;

	public SpineObject spine;
	/** 0 sad, 1 neutral, 2 glad; picks the animation variants (moodPrepend). */
	public int mood = 2;
	public float size;

	/** Spine indices of the worn items, in the order of Prices.CLOTHES. */
	public int shirt, hat, glasses, pupils, skin, beard;
	/** Pupils and skin are always shown. */
	public boolean shirtVisible, hatVisible, glassesVisible, beardVisible;
	/** Tints of the items; white leaves an item as drawn. */
	public Color shirtColor = new Color(Color.WHITE), hatColor = new Color(Color.WHITE),
			glassesColor = new Color(Color.WHITE), beardColor = new Color(Color.WHITE),
			skinColor = new Color(Color.WHITE);

	Slot shirtSlot, hatSlot, glassesSlot, pupilLeftSlot, pupilRightSlot, skinSlot, beardSlot, dirtSlot;
	Bone pupilLeft, pupilRight;

	/** 1 clean, 0 filthy; the dirt overlay shows 1 - hygiene. */
	float hygiene = 1;
	/** Fades the shirt and hat, for the washing machine. */
	float clothesAlpha = 1;
	boolean shadowActive = true;
	float shadowAlpha = 1;
	float specialT;

	Vector2 eyeOffset = new Vector2(), eyeTarget = new Vector2(), randomEyeTarget = new Vector2();
	float randomEyeT;

	ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();

	/** The player's own pet, which plays its sounds. */
	public Pet(Game game) {
		this(game, true);
	}

	/**
	 * mainPet is true for the player's own pet: it plays the sounds its animations' events name.
	 * Other pets (friends, customers) are silent.
	 */
	public Pet(Game game, boolean mainPet) {
		super(game);
		spine = new SpineObject(game, a.moyD);
		Skeleton skel = spine.getSkel();
		shirtSlot = skel.findSlot("Shirt");
		hatSlot = skel.findSlot("Hat");
		glassesSlot = skel.findSlot("Glasses");
		pupilLeftSlot = skel.findSlot("Pupil_Left");
		pupilRightSlot = skel.findSlot("Pupil_Right");
		skinSlot = skel.findSlot("Skin");
		beardSlot = skel.findSlot("Beard");
		dirtSlot = skel.findSlot("Dirt");
		pupilLeft = skel.findBone("Pupil_Left");
		pupilRight = skel.findBone("Pupil_Right");

		if (mainPet) {
			loadSounds();
			spine.setListener(new SpineListener() {
				@Override
				public void onEvent(String event) {
					g.playSound(sounds.get(event));
				}
			});
		}

		specialT = MathUtils.random(8f, 16f);
		setSize(HOME_SIZE);
		resetClothes();
		setIdle();
	}

	/** Event names are the names of the sounds in pet_sounds. */
	void loadSounds() {
		sounds.put("glad_food_refuse", a.glad_food_refuseS);
		sounds.put("neutral_food_refuse", a.neutral_food_refuseS);
		sounds.put("sad_food_refuse", a.sad_food_refuseS);
		sounds.put("glad_poked0", a.glad_poked0S);
		sounds.put("glad_poked1", a.glad_poked1S);
		sounds.put("glad_poked2", a.glad_poked2S);
		sounds.put("glad_poked3", a.glad_poked3S);
		sounds.put("glad_poked4", a.glad_poked4S);
		sounds.put("neutral_poked0", a.neutral_poked0S);
		sounds.put("neutral_poked2", a.neutral_poked2S);
		sounds.put("neutral_poked3", a.neutral_poked3S);
		sounds.put("sad_poked0", a.sad_poked0S);
		sounds.put("sad_poked1", a.sad_poked1S);
		sounds.put("sad_poked2", a.sad_poked2S);
		sounds.put("sad_poked4", a.sad_poked4S);
		sounds.put("glad_special0", a.glad_special0S);
		sounds.put("glad_special1", a.glad_special1S);
		sounds.put("glad_special1_1", a.glad_special1_1S);
		sounds.put("glad_special2", a.glad_special2S);
		sounds.put("glad_special3", a.glad_special3S);
		sounds.put("glad_special4", a.glad_special4S);
		sounds.put("glad_special5", a.glad_special5S);
		sounds.put("neutral_special0", a.neutral_special0S);
		sounds.put("sad_special0", a.sad_special0S);
		sounds.put("sad_special3", a.sad_special3S);
		sounds.put("sad_special4", a.sad_special4S);
		sounds.put("sad_special5", a.sad_special5S);
		sounds.put("sleep_idle", a.sleep_idleS);
		sounds.put("treadmill", a.treadmillS);
	}

	//ANIMATIONS

	/**
	 * The mood's variant of name where the skeleton has one, else name itself, else any mood's
	 * variant; null when the skeleton has none of them.
	 */
	String getAnimationName(String name) {
		SkeletonData data = spine.getSkel().getData();
		String moodName = moodPrepend[MathUtils.clamp(mood, 0, moodPrepend.length - 1)] + "_" + name;
		if (data.findAnimation(moodName) != null) return moodName;
		if (data.findAnimation(name) != null) return name;
		for (String prepend : moodPrepend) {
			if (data.findAnimation(prepend + "_" + name) != null) return prepend + "_" + name;
		}
		return null;
	}

	/** Plays name's mood variant; one that is already playing goes on without restarting. */
	public void setAnimation(String name, boolean loop) {
		String animation = getAnimationName(name);
		if (animation == null || spine.isAnimationActive(animation)) return;
		spine.setAnimation(animation, loop);
	}

	/**
	 * Plays one of name's numbered variants, name + 0 to name + (variants - 1), picking another
	 * than the one playing; with variants 0, name itself ("walk", 0 plays "walk").
	 */
	public void setAnimation(String name, int variants, boolean loop) {
		if (variants <= 0) {
			setAnimation(name, loop);
			return;
		}
		int variant = MathUtils.random(variants - 1);
		if (isAnimationActive(name + variant)) variant = (variant + 1) % variants;
		setAnimation(name + variant, loop);
	}

	/** Queues name's mood variant after what plays now. */
	public void addAnimation(String name, boolean loop) {
		String animation = getAnimationName(name);
		if (animation != null) spine.addAnimation(animation, loop);
	}

	/** Same as addAnimation. */
	public void queueAnimation(String name, boolean loop) {
		addAnimation(name, loop);
	}

	public void setIdle() {
		setAnimation("idle0", true);
	}

	/** Idles once what plays now has finished. */
	public void queueIdle() {
		addAnimation("idle0", true);
	}

	/** True while name or any mood's variant of it plays. */
	public boolean isAnimationActive(String name) {
		if (spine.isAnimationActive(name)) return true;
		for (String prepend : moodPrepend) {
			if (spine.isAnimationActive(prepend + "_" + name)) return true;
		}
		return false;
	}

	/** True while any of names (e.g. jumpingAnimations) plays. */
	public boolean isAnimationTypeActive(String[] names) {
		for (String name : names) {
			if (isAnimationActive(name)) return true;
		}
		return false;
	}

	/** A random poked animation, then idle. */
	public void poke() {
		setAnimation("poked", POKES, false);
		queueIdle();
	}

	/**
	 * The pet's own behaviour, without advancing the animation (draw does): after 8 to 16 seconds
	 * in idle0 it plays a random special animation, then idles again.
	 */
	public void update(float delta) {
		if (!isAnimationActive("idle0")) return;
		specialT -= delta;
		if (specialT > 0) return;
		specialT = MathUtils.random(8f, 16f);
		setAnimation("special", SPECIALS, false);
		queueIdle();
	}

	//CLOTHES

	/** Shows item prefix + index in slot, or nothing when hidden or when there is no such item. */
	void setItem(Slot slot, String prefix, int index, boolean visible) {
		if (slot == null) return;
		slot.setAttachment(visible ? spine.getSkel().getAttachment(slot.getData().getIndex(), prefix + index) : null);
	}

	public void equipShirt(int index) {
		shirt = index;
		setItem(shirtSlot, "shirt", shirt, shirtVisible);
	}

	public void equipHat(int index) {
		hat = index;
		setItem(hatSlot, "hat", hat, hatVisible);
	}

	public void equipGlasses(int index) {
		glasses = index;
		setItem(glassesSlot, "glasses", glasses, glassesVisible);
	}

	public void equipPupils(int index) {
		pupils = index;
		setItem(pupilLeftSlot, "pupils", pupils, true);
		setItem(pupilRightSlot, "pupils", pupils, true);
	}

	public void equipSkin(int index) {
		skin = index;
		setItem(skinSlot, "skin", skin, true);
	}

	public void equipBeard(int index) {
		beard = index;
		setItem(beardSlot, "beard", beard, beardVisible);
	}

	/** Puts on the shirt the fields name (shirt, shirtVisible). */
	public void equipDefaultShirt() {
		equipShirt(shirt);
	}

	public void equipDefaultHat() {
		equipHat(hat);
	}

	public void equipDefaultGlasses() {
		equipGlasses(glasses);
	}

	public void equipDefaultPupils() {
		equipPupils(pupils);
	}

	public void equipDefaultSkin() {
		equipSkin(skin);
	}

	public void equipDefaultBeard() {
		equipBeard(beard);
	}

	/** Puts every item the fields name on the skeleton. Colours are applied at each draw. */
	public void resetClothes() {
		equipDefaultShirt();
		equipDefaultHat();
		equipDefaultGlasses();
		equipDefaultPupils();
		equipDefaultSkin();
		equipDefaultBeard();
	}

	/** Fades the shirt and hat (0 gone, 1 shown). */
	public void setClothesAlpha(float alpha) {
		clothesAlpha = MathUtils.clamp(alpha, 0, 1);
	}

	/** Item tints, clothes alpha and dirt onto their slots. */
	void applyColors() {
		if (shirtSlot != null) shirtSlot.getColor().set(shirtColor).mul(1, 1, 1, clothesAlpha);
		if (hatSlot != null) hatSlot.getColor().set(hatColor).mul(1, 1, 1, clothesAlpha);
		if (glassesSlot != null) glassesSlot.getColor().set(glassesColor);
		if (beardSlot != null) beardSlot.getColor().set(beardColor);
		if (skinSlot != null) skinSlot.getColor().set(skinColor);
		if (dirtSlot != null) dirtSlot.getColor().set(1, 1, 1, 1 - hygiene);
	}

	//DIRT

	/** hygiene from 1 (clean, no dirt shown) to 0 (dirt fully shown). */
	public void setDirt(float hygiene) {
		this.hygiene = MathUtils.clamp(hygiene, 0, 1);
	}

	public float getHygiene() {
		return hygiene;
	}

	//EYES

	/**
	 * Moves the pupils towards distance skeleton units from the eye centres in direction angle
	 * (degrees, 0 right); distance is capped at MAX_EYE_OFFSET. Meant to be called every frame.
	 */
	public void moveEyes(float angle, float distance) {
		distance = MathUtils.clamp(distance, 0, MAX_EYE_OFFSET);
		eyeTarget.set(MathUtils.cosDeg(angle) * distance, MathUtils.sinDeg(angle) * distance);
		eyeOffset.lerp(eyeTarget, 0.3f);
	}

	/** Glances somewhere new every 0.6 to 2.5 seconds. Time 0 leaves the eyes still. */
	public void moveEyesRandomly(float delta) {
		randomEyeT -= delta;
		if (randomEyeT <= 0) {
			randomEyeT = MathUtils.random(0.6f, 2.5f);
			if (MathUtils.randomBoolean(0.3f)) randomEyeTarget.setZero();
			else {
				float angle = MathUtils.random(360f), distance = MathUtils.random(0.4f, 1f) * MAX_EYE_OFFSET;
				randomEyeTarget.set(MathUtils.cosDeg(angle) * distance, MathUtils.sinDeg(angle) * distance);
			}
		}
		eyeOffset.lerp(randomEyeTarget, Math.min(1, delta * 10));
	}

	/** Looks towards (x, y), in the coordinates the pet is drawn in. */
	public void lookAt(float x, float y) {
		float dx = x - spine.getX(), dy = y - (spine.getY() + EYE_Y * size);
		float distance = (float) Math.sqrt(dx * dx + dy * dy) / Math.max(Math.abs(size), 0.0001f);
		moveEyes(MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees, distance * 0.15f);
	}

	//SHADOW, SIZE, ROTATION

	public void setShadowActive(boolean active) {
		shadowActive = active;
	}

	public void setShadowAlpha(float alpha) {
		shadowAlpha = MathUtils.clamp(alpha, 0, 1);
	}

	/** Scales the whole pet; 1 is about 180 units tall without a hat. */
	public void setSize(float size) {
		this.size = size;
		spine.setSize(size);
	}

	/** Rotates the whole pet about its feet, in degrees (the root bone, as spine.setRotation(degrees, "root")). */
	public void setRotation(float degrees) {
		spine.setRotation(degrees);
	}

	/** Rotation 0, full colour, shadow shown at full alpha, clothes shown, eyes centred. */
	public void resetValues() {
		setRotation(0);
		spine.getSkel().setColor(Color.WHITE);
		shadowActive = true;
		shadowAlpha = 1;
		clothesAlpha = 1;
		eyeOffset.setZero();
		eyeTarget.setZero();
		randomEyeTarget.setZero();
	}

	/** Back to the home state: resetValues(), HOME_SIZE, the clothes the fields name, idle. */
	public void reset() {
		resetValues();
		setSize(HOME_SIZE);
		resetClothes();
		setIdle();
	}

	//DRAW

	/**
	 * Advances the animation by delta and draws the pet with its feet at (x, y), its shadow under
	 * it. The batch must be begun.
	 */
	public void draw(float x, float y, float delta) {
		spine.setPosition(x, y);
		applyColors();
		pupilLeft.setPosition(pupilLeft.getData().getX() + eyeOffset.x, pupilLeft.getData().getY() + eyeOffset.y);
		pupilRight.setPosition(pupilRight.getData().getX() + eyeOffset.x, pupilRight.getData().getY() + eyeOffset.y);
		spine.update(delta);
		if (shadowActive && shadowAlpha > 0) drawShadow(x, y);
		spine.draw();
	}

	void drawShadow(float x, float y) {
		if (a.petShadowR == null) return;
		float w = a.petShadowR.getRegionWidth() * size, h = a.petShadowR.getRegionHeight() * size;
		float color = b.getPackedColor();
		b.setColor(1, 1, 1, shadowAlpha * spine.getSkel().getColor().a);
		b.draw(a.petShadowR, x - w / 2, y - h / 2, w, h);
		b.setPackedColor(color);
	}
}
