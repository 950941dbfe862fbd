/*
 * Base for game objects: keeps the latest frame delta and caches the Bomber with its Main and
 * SpriteBatch; draw does nothing.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.hamster.Main;

class Entity {
	float delta;
	float comparableY;
	
	Bomber bomber;
	
	Main main;
	SpriteBatch batch;
	
	Entity (Bomber b){
		this.bomber = b;
		this.main = b.m;
		this.batch = b.b;
	}
	
	void update(float delta){
		this.delta = delta;
	}
	
	void draw(){
		
	}
	
}
