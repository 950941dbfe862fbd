/*
 * Plays the home screen end to end through GameHarness. Taps, drags and frame stepping drive the
 * real Game, and tests set or read its fields (coins, stats, room state) directly to build a case
 * and check the outcome. setUp stores no waiting gift and a 300 cooldown before starting at home.
 * Several tests pause, dispose or restart Main to check what the saved preferences bring back.
 * Store, ad, URL and notification calls go to the harness's communicator, and tests check them
 * with Mockito verify.
 */
package com.fenlavex.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.fenlavex.GameHarness;
import com.fenlavex.services.Store;
import com.fenlavex.utils.shop.Prices;

public class HomeTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own harness.
	 */
	GameHarness h = new GameHarness();
	Main main;
	Game g;

	@Before
	public void setUp() {
		// Written before startHome so no gift shows in the opening frames; the gift test later
		// makes one available itself.
		Gdx.app.getPreferences("cat").putBoolean("giftAvailable", false).putFloat("giftCooldown", 300).flush();
		main = h.startHome();
		g = main.g;
	}

	@After
	public void tearDown() {
		h.dispose();
	}

	void goToRoom(int room) {
		// x centres of the four room buttons on the y = 86 row, indexed by room number, so
		// goToRoom only accepts rooms 0 to 3.
		float[] x = {150, 243, 336, 429};
		h.tap(x[room], 86);
		// Waits until the room switch ends so the taps that follow land on the new room.
		h.until(() -> g.mainRoom.room == room && !g.mainRoom.changingRoom);
	}

	@Test
	public void feedingBuysFoodAndRaisesHungerUntilFull() {
		g.coins = 500;
		// Starting at 0.2 means the later check above 0.6 needs a rise of more than 0.4 from one
		// meal.
		g.stats.stat[Stats.HUNGER] = 0.2f;
		h.tap(380, 500);
		assertTrue(g.mainRoom.kitchen.fridgeActive());
		// The food is tapped only once the fridge has finished opening.
		h.until(() -> g.mainRoom.kitchen.fridgeTween.getValue() == 1);
		h.tap(120, 660);
		// The first food in the fridge costs Prices.FOOD[0].
		assertEquals(500 - Prices.FOOD[0], g.coins);
		h.until(() -> !g.mainRoom.kitchen.fridgeActive());
		// Drags the food off the plate onto the pet; the pet eats over the next 3 seconds.
		h.drag(390, 200, 240, 237);
		h.release();
		h.seconds(3);
		assertTrue(g.stats.stat[Stats.HUNGER] > 0.6f);

		// A full pet refuses and the food stays on the plate.
		g.stats.stat[Stats.HUNGER] = 1;
		h.tap(380, 500);
		h.until(() -> g.mainRoom.kitchen.fridgeTween.getValue() == 1);
		h.tap(120, 660);
		h.until(() -> !g.mainRoom.kitchen.fridgeActive());
		h.drag(390, 200, 240, 237);
		h.release();
		// One frame is enough for the refusal animation to start.
		h.frame();
		assertTrue(g.pet.isAnimationActive("food_refuse"));
		// NO_FOOD would mean the plate is empty; here the refused food is still on it.
		assertTrue(g.mainRoom.kitchen.foodIndex != Kitchen.NO_FOOD);
	}

	@Test
	public void washingWithSpongeAndToilet() {
		goToRoom(MainRoom.BATHROOM);
		g.stats.stat[Stats.HYGIENE] = 0;
		// Picks up the sponge and brings it onto the pet.
		h.drag(96, 171, 240, 250);
		for (int i = 0; i < 120; i++) {
			// Cycles through 8 x positions (215 to 271) and 5 y positions (230 to 278) over 120
			// frames to scrub across the pet.
			h.press(215 + (i % 8) * 8, 230 + (i % 5) * 12);
			h.frame();
		}
		h.release();
		h.frame();
		assertTrue(g.stats.stat[Stats.HYGIENE] > 0.2f);

		float hygiene = g.stats.stat[Stats.HYGIENE];
		// The toilet is tapped; the test waits for the pet to sit on it and then leave, and
		// hygiene must rise further.
		h.tap(233, 430);
		assertTrue(g.mainRoom.bathroom.toilet);
		h.until(() -> g.mainRoom.bathroom.onToilet);
		h.until(() -> !g.mainRoom.bathroom.toilet);
		assertTrue(g.stats.stat[Stats.HYGIENE] > hygiene);
		// After the toilet the pet is back at its home size.
		assertEquals(Pet.HOME_SIZE, g.pet.size, 0.01f);
	}

	@Test
	public void sleepingAndTheGym() {
		goToRoom(MainRoom.BEDROOM);
		g.stats.stat[Stats.SLEEP] = 0;
		// Tapping the bed starts sleep at once; 5 seconds of it must raise SLEEP above 0.
		h.tap(50, 470);
		assertTrue(g.mainRoom.bedroom.sleeping);
		h.seconds(5);
		assertTrue(g.stats.stat[Stats.SLEEP] > 0);

		goToRoom(MainRoom.GYM);
		g.stats.stat[Stats.FITNESS] = 0;
		// Ten taps on the treadmill, then 2 seconds of running, must start the animation and lift
		// FITNESS above 0.05.
		for (int i = 0; i < 10; i++) h.tap(240, 300);
		h.seconds(2);
		assertTrue(g.pet.isAnimationActive("treadmill"));
		assertTrue(g.stats.stat[Stats.FITNESS] > 0.05f);
	}

	@Test
	public void poopAppearsOverTimeAndPaysACoinWhenTapped() {
		goToRoom(MainRoom.BATHROOM);
		// Advances the room's clock by 121 so that poop appears without real waiting.
		g.mainRoom.elapseTime(121);
		h.frame();
		assertTrue(g.mainRoom.bathroom.poop.size > 0);
		// Screen positions of the three poop spots, indexed by the poop's index field.
		int[][] spots = {{57, 305}, {172, 156}, {421, 250}};
		int[] spot = spots[g.mainRoom.bathroom.poop.first().index];
		int coins = g.coins;
		h.tap(spot[0], spot[1]);
		// Each tapped poop pays exactly one coin.
		assertEquals(coins + 1, g.coins);
	}

	@Test
	public void giftOpensForCoinsAndComesBackAfterItsCooldown() {
		// An update of 300 uses up the cooldown stored in setUp, so the gift shows.
		g.gift.update(300);
		h.frame();
		assertTrue(g.showGift);
		int coins = g.coins;
		h.tap(240, 100);
		h.until(() -> !g.showGift);
		// Opening may pay nothing, so the check only asks that coins did not fall.
		assertTrue(g.coins >= coins);
		assertFalse(g.gift.available);
		// An update of 900 after opening brings the gift back and restarts its animation.
		g.gift.update(900);
		assertTrue(g.gift.available);
		assertTrue(g.gift.spine.active());
	}

	@Test
	public void statsDecayEveryMinuteAndOverTimeAway() {
		java.util.Arrays.fill(g.stats.stat, 0.5f);
		// Each minute counter is put one tick short of its stat's period, so 61 seconds brings
		// each of the four stats down exactly once: 0.5 to 0.45, a drop of 0.05.
		for (int i = 0; i < 4; i++) g.stats.mins[i] = Stats.TICKS_STAT[i] - 1;
		h.seconds(61);
		for (int i = 0; i < 4; i++) assertEquals("stat " + i, 0.45f, g.stats.stat[i], 0.001f);

		main.pause();
		main.dispose();
		// Written after pause so it replaces the save time that pause stored: two hunger periods
		// ago, in minutes. On restart hunger drops 2 × 0.05 = 0.1, floored at 0.
		Gdx.app.getPreferences("cat").putLong("lastTimePlayed", System.currentTimeMillis() / 60000 - 2 * Stats.TICKS_HUNGER).flush();
		float hunger = g.stats.stat[Stats.HUNGER];
		g = h.start().g;
		assertEquals(Math.max(0, hunger - 0.1f), g.stats.stat[Stats.HUNGER], 0.01f);
	}

	@Test
	public void levelUpShowsItsScreenAndCarriesExperienceOver() {
		// targetExperience + 50 levels the pet from 1 to 2 and carries the 50 over as experience.
		g.stats.addExperience((int) g.stats.targetExperience + 50);
		h.until(() -> g.app == g.levelUp);
		assertEquals(2, g.stats.level);
		assertEquals(50, g.stats.experience, 0.01f);
		assertTrue(g.breadcrumbs.size > 0);
		h.seconds(1.5f);
		h.tap(240, 400);
		h.until(() -> g.app == null && !g.appTransition.active());
	}

	@Test
	public void roomShopBuysWithCoinsAndWithAVideo() {
		// Level 10 keeps level requirements from blocking the purchases below.
		g.stats.level = 10;
		// Opens the menu, waits for it to finish opening, then opens the room shop from it.
		h.tap(56, 86);
		h.until(() -> g.menu.menuTween.getValue() == 1);
		h.tap(83, 180);
		h.until(() -> g.roomShop.active && !g.roomShop.tweenActive);

		// The kitchen floor's second variant costs coins; the third is a video item.
		g.coins = 5000;
		// Moves to the next variant; a frame then lets the shop set its price.
		h.tap(395, 50);
		h.frame();
		int price = g.roomShop.price;
		h.tap(240, 50);
		assertEquals(5000 - price, g.coins);
		assertTrue(g.roomShop.unlocked);

		h.tap(395, 50);
		h.frame();
		// A price of -1 marks the video item.
		assertEquals(-1, g.roomShop.price);
		h.tap(240, 50);
		h.frame();
		assertTrue(g.roomShop.unlocked);
		// Unlocking the video item does not touch the coins.
		assertEquals(5000 - price, g.coins);
	}

	@Test
	public void settingsTurnSoundOffAndItStaysOff() {
		g.toggleMenuWindow(g.settingsTween, com.fenlavex.utils.Assets.SETTINGS);
		h.until(() -> g.settingsTween.getValue() == 1 && !g.windowTweening);
		// This tap turns the sound off; the tap at 420,660 closes the window.
		h.tap(240, 350);
		assertFalse(g.soundOn);
		h.tap(420, 660);
		h.until(() -> !g.menuWindowOpen());
		// A restart reads the saved setting, so the sound must still be off.
		assertFalse(h.restart().g.soundOn);
	}

	@Test
	public void tapsOnWindowsAndOnTheTapThatClosesThemStayOffTheRoom() {
		goToRoom(MainRoom.GYM);
		g.toggleMenuWindow(g.settingsTween, com.fenlavex.utils.Assets.SETTINGS);
		h.until(() -> g.settingsTween.getValue() == 1 && !g.windowTweening);
		// Six taps inside the settings window must not reach the gym behind it.
		for (int i = 0; i < 6; i++) h.tap(240, 350);
		h.tap(420, 660);
		h.until(() -> !g.menuWindowOpen());
		// The rate prompt's assets are loaded before it is forced on.
		g.a.loadRatePrompt(true);
		g.showRatePrompt = true;
		// The tap that closes the prompt must not start the treadmill.
		h.tap(240, 300);
		assertFalse(g.showRatePrompt);
		assertFalse(g.mainRoom.gym.treadmillActive);
	}

	@Test
	public void purchaseWindowGrantsOnlyWhatTheStorePays() {
		g.coins = 0;
		g.openIAP(false);
		h.until(() -> g.iapTween.getValue() == 1 && !g.windowTweening);
		// The product at this spot requests coins_1000. The default communicator pays nothing, so
		// coins stay 0.
		h.tap(240, 600);
		verify(h.communicator).purchaseItem("coins_1000");
		h.frame();
		assertEquals(0, g.coins);

		// A store that pays grants the coins and, for the last product, removes the ads.
		Store paid = new Store() {
			@Override
			protected boolean isPaid() {
				return true;
			}
		};
		// purchaseItem is routed through the paying store, whose listener calls
		// onPurchaseCompleted with the SKU.
		doAnswer(i -> {
			paid.purchase(i.getArgument(0), new Store.PurchaseListener() {
				public void onPurchased(String sku) { g.onPurchaseCompleted(sku); }
				public void onRefused(String sku) {}
			});
			return null;
		}).when(h.communicator).purchaseItem(anyString());
		h.tap(240, 600);
		assertEquals(1000, g.coins);
		// The product at this spot removes the ads, after which showInterstitial must never reach
		// the communicator.
		h.tap(240, 270);
		assertTrue(g.removedAds);
		g.showInterstitial();
		verify(h.communicator, never()).showInterstitial();
	}

	@Test
	public void rewardedVideoUnlocksTheShopItem() {
		g.roomShop.toggle();
		h.until(() -> g.roomShop.active);
		// A rewarded result for the active shop unlocks its current item within a frame.
		g.showRewarded(2);
		h.frame();
		assertTrue(g.roomShop.unlocked);
	}

	@Test
	public void ratePromptAtLevelThreeOpensTheStorePage() {
		// One full target of experience from level 2 reaches level 3, which is what brings up the
		// rate prompt after the level-up screen is closed.
		g.stats.level = 2;
		g.stats.addExperience((int) g.stats.targetExperience);
		h.until(() -> g.app == g.levelUp);
		h.seconds(1.5f);
		h.tap(240, 400);
		h.until(() -> g.showRatePrompt);
		// The rate button opens the app's store page and closes the prompt.
		h.tap(240, 475);
		verify(h.communicator).openURL("market://details?id=com.fenlavex.hamster");
		assertFalse(g.showRatePrompt);
	}

	@Test
	public void savingKeepsCoinsNameClothesAndItemsAndSchedulesANotification() {
		g.addCoins(123);
		g.name = "Harry";
		// Stores variant 2 for the kitchen floor so the restart can show that room interiors are
		// saved.
		g.mainRoom.interior[MainRoom.KITCHEN][MainRoom.FLOOR] = 2;
		int coins = g.coins;
		main.pause();
		// Pausing both saves and schedules a notification, and the pet's name is its first
		// argument.
		verify(h.communicator).setNotification(eq("Harry"), anyString(), anyInt(), anyInt());
		Game again = h.restart().g;
		assertEquals(coins, again.coins);
		assertEquals("Harry", again.name);
		assertEquals(2, again.mainRoom.interior[MainRoom.KITCHEN][MainRoom.FLOOR]);
		// A saved game reopens at home with no screen open.
		assertNull(again.app);
	}

	@Test
	public void interstitialShowsWhenTheAdTimerRunsOut() {
		// A timer this small runs out within the two frames that follow.
		g.adTimer = 0.01f;
		h.frames(2);
		verify(h.communicator).showInterstitial();
	}

	@Test
	public void adSettingsThatAreNotJsonAreIgnored() {
		Net.HttpResponse response = mock(Net.HttpResponse.class);
		when(response.getStatus()).thenReturn(new HttpStatus(200));
		// The JSON is cut off before its closing bracket and brace, so it cannot be parsed.
		when(response.getResultAsString()).thenReturn("{\"networks\":[\"admob\"");
		// The mocked network answers sendHttpRequest at once on the calling thread with the broken
		// response.
		Gdx.net = mock(Net.class);
		doAnswer(i -> { ((Net.HttpResponseListener) i.getArgument(1)).handleHttpResponse(response); return null; })
				.when(Gdx.net).sendHttpRequest(any(), any());
		main.downloader.download();
		h.frames(2);
		// setUnityPrio is never called, which shows the unparsable settings changed nothing.
		verify(h.communicator, never()).setUnityPrio(anyBoolean());
	}
}
