package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.hamster.Game;
import com.fenlavex.interfaces.SpineListener;

/**
 * A skeleton with its animation state, drawn through the game's batch. Everything plays on track
 * 0. A one-shot animation with nothing queued after it is cleared once it has finished, so
 * active() turns false; the skeleton keeps its last pose.
 */
public class SpineObject {
	
	Game g;
	Skeleton skeleton;
	AnimationState state;
	SkeletonRenderer renderer = new SkeletonRenderer();
	SpineListener listener;
	/** Rotations set through setRotation; they override the animation every frame. */
	ObjectFloatMap<Bone> rotations = new ObjectFloatMap<Bone>();
	float size = 1;
	
	public SpineObject(Game game, SkeletonData data) {
		g = game;
		skeleton = new Skeleton(data);
		state = new AnimationState(new AnimationStateData(data));
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event(TrackEntry entry, Event event) {
				if (listener != null) listener.onEvent(event.getData().getName());
			}
		});
		skeleton.updateWorldTransform();
	}
	
	/** Starts animation looping at once. */
	public SpineObject(Game game, SkeletonData data, String animation) {
		this(game, data);
		setAnimation(animation, true);
	}
	
	/**
	 * Starts animation looping, with mix seconds of crossfade between any two animations; a
	 * non-null skin is set first.
	 */
	public SpineObject(Game game, SkeletonData data, String animation, float mix, String skin) {
		this(game, data);
		state.getData().setDefaultMix(mix);
		if (skin != null) setSkin(skin);
		setAnimation(animation, true);
	}
	
	public SpineObject(Game game, SkeletonData data, float x, float y, String animation, float mix, String skin) {
		this(game, data, animation, mix, skin);
		setPosition(x, y);
	}
	
	public void setListener(SpineListener listener) {
		this.listener = listener;
	}
	
	public Skeleton getSkel() {
		return skeleton;
	}
	
	public void setPosition(float x, float y) {
		skeleton.setPosition(x, y);
	}
	
	public float getX() {
		return skeleton.getX();
	}
	
	public float getY() {
		return skeleton.getY();
	}
	
	/** Replaces whatever plays now. */
	public void setAnimation(String animation, boolean loop) {
		state.setAnimation(0, animation, loop);
	}
	
	/** Queues animation to start when the current one ends. */
	public void addAnimation(String animation, boolean loop) {
		state.addAnimation(0, animation, loop, 0);
	}
	
	public void clearAnimations() {
		state.clearTracks();
	}
	
	/** True while any animation is playing or queued. */
	public boolean active() {
		return state.getCurrent(0) != null;
	}
	
	/** True while the named animation is the one playing. */
	public boolean isAnimationActive(String animation) {
		TrackEntry current = state.getCurrent(0);
		return current != null && current.getAnimation().getName().equals(animation);
	}
	
	/** True once the current animation has played to its end, or when nothing plays. */
	public boolean isComplete() {
		TrackEntry current = state.getCurrent(0);
		return current == null || current.isComplete();
	}
	
	/** Length in seconds of the named animation. */
	public float getAnimationDuration(String animation) {
		return skeleton.getData().findAnimation(animation).getDuration();
	}
	
	public void setSkin(String skin) {
		skeleton.setSkin(skin);
	}
	
	public void setFlipX(boolean flip) {
		skeleton.setFlipX(flip);
	}
	
	/** Scales the whole skeleton through its root bone. */
	public void setSize(float size) {
		this.size = size;
		skeleton.getRootBone().setScale(size);
	}
	
	/** Rotates the whole skeleton, in degrees, through its root bone. */
	public void setRotation(float degrees) {
		setRotation(degrees, skeleton.getRootBone());
	}
	
	/** Rotates the named bone, in degrees, whatever the animation does with it. */
	public void setRotation(float degrees, String bone) {
		setRotation(degrees, skeleton.findBone(bone));
	}
	
	void setRotation(float degrees, Bone bone) {
		rotations.put(bone, degrees);
		bone.setRotation(degrees);
	}
	
	/** Advances the animation by delta seconds, firing its events to the listener. */
	public void update(float delta) {
		state.update(delta);
		state.apply(skeleton);
		skeleton.getRootBone().setScale(size);
		for (ObjectFloatMap.Entry<Bone> rotation : rotations)
			rotation.key.setRotation(rotation.value);
		skeleton.updateWorldTransform();
		TrackEntry current = state.getCurrent(0);
		if (current != null && !current.getLoop() && current.getNext() == null && current.isComplete())
			state.clearTrack(0);
	}
	
	/** Draws the current pose through the game's batch, which must be begun. */
	public void draw() {
		skeleton.updateWorldTransform();
		renderer.draw(g.b, skeleton);
	}
	
	/** update(delta), then draw(). */
	public void render(float delta) {
		update(delta);
		draw();
	}
	
	/**
	 * Like render(delta), but through polyBatch (for mesh attachments): batch, which must be
	 * begun, is ended meanwhile and begun again afterwards.
	 */
	public void draw(SpriteBatch batch, PolygonSpriteBatch polyBatch, float delta) {
		update(delta);
		batch.end();
		polyBatch.begin();
		renderer.draw(polyBatch, skeleton);
		polyBatch.end();
		batch.begin();
	}
}
