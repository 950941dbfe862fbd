/*
 * Holds a Spine skeleton, its animation state and a renderer, and plays one animation at a time on
 * track 0.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineBasic {
	
	public Skeleton skeleton;
	private AnimationState state;
	SkeletonRenderer renderer;
	
	public SpineBasic(SkeletonData data) {
		skeleton = new Skeleton(data);
		state = new AnimationState(new AnimationStateData(data));
		renderer = new SkeletonRenderer();
	}
	
	public void setPosition(float x, float y) {
		skeleton.setPosition(x, y);
	}
	
	public void setAnimation(String animation, boolean loop) {
		// Replaces whatever is playing on track 0. No mixing time is set on the state data here.
		state.setAnimation(0, animation, loop);
	}
	
	public void update(float delta) {
		// Advances the animation clock only. The pose is applied to the skeleton in draw.
		state.update(delta);
		skeleton.updateWorldTransform();
	}
	
	public void draw(SpriteBatch batch) {
		// Applying the state before updating the world transform is what makes the current frame's
		// pose appear in the render.
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		renderer.draw(batch, skeleton);
	}
}
