package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

/**
 * The cook. A tap on a customer picks the one being served, serves a finished dish or takes the
 * payment; a tap on an ingredient or an appliance does the picked customer's current step.
 */
public class Player {
	/** Step values: the pot, frying pan, blender and cutting board are 3 to 6 (Timer 0 to 3). */
	static final int POT = 3, CUTTING = 6, INGREDIENT = 7;

	/**
	 * The steps of each dish in order: 3 to 6 an appliance, 7 to 17 an ingredient
	 * (ingredientR[step - 7]). Every dish takes exactly one of the pot, frying pan or blender, so
	 * three customers can always be given one each. Dishes 10 to 15 are the pot's soups.
	 */
	public static final int[][] DISHES = {
			{ 7, 11, 4, 10 }, // burger: bread, meat, frying pan, lettuce
			{ 12, 4 }, // fried egg
			{ 13, 4 }, // fried fish
			{ 14, 6, 4 }, // fries: potato, cut, fried
			{ 12, 8, 4 }, // omelette: egg, cheese
			{ 16, 17, 5 }, // smoothie: fruit, milk, blender
			{ 17, 5 }, // milkshake
			{ 16, 6, 5 }, // juice: fruit, cut, blended
			{ 15, 6, 5 }, // carrot juice
			{ 9, 5 }, // tomato juice
			{ 9, 6, 3 }, // tomato soup: tomato, cut, pot
			{ 15, 6, 3 }, // carrot soup
			{ 14, 3 }, // potato soup
			{ 13, 3 }, // fish soup
			{ 10, 15, 6, 3 }, // vegetable soup: lettuce, carrot, cut, pot
			{ 17, 8, 3 } // cheese soup: milk, cheese, pot
	};

	Restaurant rest;
	/** The customer being served; the other customers' bubbles dim. */
	public Customer customer;
	/** Appliances held by an order: 0 pot, 1 frying pan, 2 blender, 3 cutting board. */
	public boolean[] applianceUsed = new boolean[4];
	IntArray choices = new IntArray();

	Player(Restaurant rest) {
		this.rest = rest;
	}

	/**
	 * Picks a random dish whose appliances are free and holds them until they are done with:
	 * { dish, appliance 0 to 2, 1 if it uses the cutting board }.
	 */
	public int[] getDishToOrder() {
		choices.clear();
		for (int d = 0; d < DISHES.length; d++)
			if (!applianceUsed[appliance(d)] && !(usesCutting(d) && applianceUsed[3]))
				choices.add(d);

		int dish = choices.get(MathUtils.random(choices.size - 1));
		applianceUsed[appliance(dish)] = true;
		if (usesCutting(dish))
			applianceUsed[3] = true;
		return new int[] { dish, appliance(dish), usesCutting(dish) ? 1 : 0 };
	}

	/** The pot, frying pan or blender the dish takes, 0 to 2. */
	static int appliance(int dish) {
		for (int s : DISHES[dish])
			if (s >= POT && s < CUTTING)
				return s - POT;
		return 0;
	}

	static boolean usesCutting(int dish) {
		for (int s : DISHES[dish])
			if (s == CUTTING)
				return true;
		return false;
	}

	/** The step the customer's bubble asks for, or -1 while there is none to do. */
	int currentStep(Customer c) {
		if (!c.atOrderDesk || c.waitingToOrder || !c.waitingForFood || dishReady(c))
			return -1;
		return DISHES[c.dishToOrder][c.step];
	}

	/** All steps done: the bubble shows the finished dish, waiting to be served. */
	boolean dishReady(Customer c) {
		return c.atOrderDesk && !c.waitingToOrder && c.waitingForFood
				&& c.step >= DISHES[c.dishToOrder].length;
	}

	void tap(float x, float y) {
		for (Customer c : rest.customers) {
			if (!c.atOrderDesk || !rest.touchesCustomer(c, x, y))
				continue;

			if (c.readyToPay) {
				c.chargeCustomer();
				c.leave();
				if (customer == c)
					customer = null;
			} else if (dishReady(c)) {
				rest.g.playSound(rest.a.eatS);
				c.waitingForFood = false;
				c.eatDish();
				if (customer == c)
					customer = null;
			} else if (currentStep(c) != -1) {
				rest.g.playSound(rest.a.menuButtonS);
				customer = c;
			}
			return;
		}

		for (int i = 0; i < rest.ingredientBounds.length; i++) {
			// Only the ingredient the picked customer's bubble shows is taken.
			if (rest.ingredientBounds[i].contains(x, y) && customer != null
					&& currentStep(customer) == i + INGREDIENT) {
				rest.g.playSound(rest.a.swoshS);
				customer.step++;
				return;
			}
		}

		for (int i = 0; i < rest.timers.length; i++) {
			if (!rest.applianceBounds[i].contains(x, y))
				continue;

			Timer timer = rest.timers[i];
			// A finished appliance hands its food to its customer, whose next step comes up.
			if (timer.completed) {
				customer = timer.getCustomer();
				customer.step++;
			} else if (!timer.active && customer != null && currentStep(customer) == i + POT)
				timer.startTimer(customer);
			return;
		}
	}
}
