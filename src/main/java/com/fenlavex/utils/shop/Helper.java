/*
 * Maps numeric shop categories onto the pet and aquarium fields reached through g, so one index
 * can read, test or set an item. Clothing categories are 0 shirt, 1 hat, 2 glasses, 3 pupils, 4
 * skin and 5 beard. Aquarium categories are 0 left, 1 right, 2 sand and 3 fish type, the same
 * order the Level and Prices tables use. Static shapes indexed by pet size 0 to 5 give body
 * outlines and mouth circles.
 */
package com.fenlavex.utils.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;

public class Helper extends BaseClass {

	/**
	 * Flat x,y vertex lists: sizes 0 to 4 are four-point outlines and size 5 has six points.
	 */
	public static Polygon PET_SIZE_0 = new Polygon(new float[]{196, 205, 280, 206, 261, 290, 211, 289});
	public static Polygon PET_SIZE_1 = new Polygon(new float[]{188, 209, 286, 210, 269, 306, 208, 310});
	public static Polygon PET_SIZE_2 = new Polygon(new float[]{180, 210, 296, 210, 270, 328, 200, 322});
	public static Polygon PET_SIZE_3 = new Polygon(new float[]{173, 215, 305, 212, 283, 343, 209, 345});
	public static Polygon PET_SIZE_4 = new Polygon(new float[]{166, 216, 313, 210, 283, 355, 190, 357});
	public static Polygon PET_SIZE_5 = new Polygon(new float[]{156, 220, 244, 206, 327, 221, 291, 373, 238, 387, 182, 363});

	/**
	 * All mouth circles share centre x 240 and radius 45; only y changes, from 237 at size 0 to
	 * 281 at size 5.
	 */
	public static Circle MOUTH_BOUNDS_0 = new Circle(240, 237, 45);
	public static Circle MOUTH_BOUNDS_1 = new Circle(240, 248, 45);
	public static Circle MOUTH_BOUNDS_2 = new Circle(240, 254, 45);
	public static Circle MOUTH_BOUNDS_3 = new Circle(240, 263, 45);
	public static Circle MOUTH_BOUNDS_4 = new Circle(240, 273, 45);
	public static Circle MOUTH_BOUNDS_5 = new Circle(240, 281, 45);
	public static Circle[] MOUTH_BOUNDS = {MOUTH_BOUNDS_0, MOUTH_BOUNDS_1, MOUTH_BOUNDS_2, MOUTH_BOUNDS_3, MOUTH_BOUNDS_4, MOUTH_BOUNDS_5};

	/**
	 * Both tables are indexed by pet size, so entry i of PET_BOUNDS and entry i of MOUTH_BOUNDS
	 * describe the same size.
	 */
	public static Polygon[] PET_BOUNDS = {PET_SIZE_0, PET_SIZE_1, PET_SIZE_2, PET_SIZE_3, PET_SIZE_4, PET_SIZE_5};

	public Helper(Game game) {
		super(game);
	}

	/**
	 * Shirt, hat, glasses and beard count as equipped only while their visible flag is set; pupils
	 * and skin compare the index alone, and any other category gives false.
	 */
	public boolean isItemEquipped(int clothesIndex, int itemIndex){
		switch(clothesIndex){
		case 0: return g.pet.shirt == itemIndex && g.pet.shirtVisible;
		case 1: return g.pet.hat == itemIndex && g.pet.hatVisible;
		case 2: return g.pet.glasses == itemIndex && g.pet.glassesVisible;
		case 3: return g.pet.pupils == itemIndex;
		case 4: return g.pet.skin == itemIndex;
		case 5: return g.pet.beard == itemIndex && g.pet.beardVisible;
		}
		return false;}

	/**
	 * Pupils (3) and unknown categories return null and skin returns an empty array, so callers
	 * must check for null before iterating.
	 */
	public int[] getColoredItemsArray(int clothesIndex) {
		switch (clothesIndex) {
		case 0:
			return Colored.SHIRT;
		case 1:
			return Colored.HAT;
		case 2:
			return Colored.GLASSES;
		case 4:
			return Colored.SKIN;
		case 5:
			return Colored.BEARD;
		}
		return null;
	}
	
	/**
	 * Stores the Color reference itself; category 3 and unknown indices change nothing.
	 */
	public void setItemColor(int clothingIndex, Color color){
		switch(clothingIndex){
		case 0: g.pet.shirtColor = color; break;
		case 1: g.pet.hatColor = color; break;
		case 2: g.pet.glassesColor = color; break;
		case 4: g.pet.skinColor = color; break;
		case 5: g.pet.beardColor = color; break;
		}
	}

	/**
	 * Unknown categories return 0, which cannot be told apart from item 0.
	 */
	public int getMoyItemIndex(int clothesIndex){
		switch(clothesIndex){
		case 0: return g.pet.shirt;
		case 1: return g.pet.hat;
		case 2: return g.pet.glasses;
		case 3: return g.pet.pupils;
		case 4: return g.pet.skin;
		case 5: return g.pet.beard;
		}
		return 0;
	}

	public int getAquariumIndex(int aquariumIndex){
		switch(aquariumIndex){
		case 0: return g.aquarium.left;
		case 1: return g.aquarium.right;
		case 2: return g.aquarium.sand;
		case 3: return g.aquarium.shopFishType;
		}
		return 0;
	}
	
	/**
	 * Has no fish case, so category 3 always returns false.
	 */
	public boolean isAquariumItemEquipped(int aquariumItem, int itemIndex){
		switch(aquariumItem){
		case 0: return g.aquarium.left == itemIndex;
		case 1: return g.aquarium.right == itemIndex;
		case 2: return g.aquarium.sand == itemIndex;
		}
		return false;
		}
	

}
