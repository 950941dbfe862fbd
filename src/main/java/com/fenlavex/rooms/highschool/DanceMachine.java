/*
 * Drives one of several dance machines set along the room. When the machine is idle and the
 * player's centre lies within its span, it sets canDance, and a tap on the multi-feature circle
 * enters dancing, announces it and snaps the player onto it. While active, arrow symbols scroll
 * across a 118-wide screen. Tapping one of Input's direction circles while an unmatched symbol
 * sits in the hit window lights the lines green and pays coins when the direction matches, or
 * lights them red otherwise. A later tap on the multi-feature circle leaves, and the pet jumps
 * off.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.multiplayer.Multi;

public class DanceMachine extends BaseClass {
	static final float WIDTH = 203;

	float lineLight;
	float symbolCD;

	Color lineColor = new Color();
	Array<Symbol> symbols = new Array<>();
	Circle[] buttonBounds = new Circle[4];
	Vector3 tmp = new Vector3();
	int index;
	Highschool highschool;
	boolean active;

	float posX;

	public DanceMachine(Game game, Highschool highschool, int index) {
		super(game);
		this.index = index;
		this.highschool = highschool;

		// Machines are 221 apart. For example, index 2 gives posX 1873.
		posX = 1431 + index * 221;

		// Circle order matches Symbol.type 0–3 and the index passed to Input.onPressedButton.
		buttonBounds[0] = highschool.input.leftCirc;
		buttonBounds[1] = highschool.input.rightCirc;
		buttonBounds[2] = highschool.input.downCirc;
		buttonBounds[3] = highschool.input.upCirc;
	}

	public void update(float x, float y, boolean justTouched, float delta) {
		this.x = x;
		this.y = y;
		this.justTouched = justTouched;
		this.delta = delta;

		if (active) {
			updateMachine();
		}

		if (highschool.dancing) {
			if (active && index == highschool.danceMachineIndex) {
				if (justTouched && highschool.multiFeatureCirc.contains(x, y)) {
					highschool.sendReliable(Multi.HS_DANCE_EXIT, highschool.playerIndex, index);

					stopDancing();

				}
				// While dancing on this machine, returns so the enter check below is skipped.
				return;
			}
		}
		if (!active && !highschool.cannonFlying) {
			// Uses the player's horizontal centre, exclusive at both ends of the 203-wide span.
			if (highschool.bounds.x + highschool.bounds.width / 2 > posX
					&& highschool.bounds.x + highschool.bounds.width / 2 < posX + WIDTH) {
				highschool.canDance = true;
				if (justTouched && highschool.multiFeatureCirc.contains(x, y)) {
					highschool.sendReliable(Multi.HS_DANCE_ENTER, highschool.playerIndex, index);

					highschool.dancing = true;
					highschool.danceMachineIndex = index;
					active = true;
					highschool.input.resetPointers();
					Gdx.input.setInputProcessor(null);
					g.pet.spine.setAnimation("dance_idle", true);
					// Centres the player on the machine at height 245.
					highschool.bounds.setPosition(posX + WIDTH / 2 - highschool.bounds.width / 2, 245);
				}
			}
		}
	}

	void stopDancing() {
		active = false;
		highschool.dancing = false;
		highschool.interractCD = 0.5f;
		highschool.input.setActive(Input.MOVEMENT);
		highschool.jump();
	}

	private void updateMachine() {
		for (int i = symbols.size - 1; i >= 0; i--) {
			Symbol symbol = symbols.get(i);
			symbol.update();
			if (!symbol.active) {
				symbols.removeIndex(i);
			}
		}
		this.lineLight -= delta * 3;

		symbolCD -= delta;
		if (symbolCD < 0) {
			symbols.add(new Symbol());
			// The next symbol comes after 2.3 s, or after 0.7 s with a 20% chance. The 0.5 floor
			// never applies, since 0.7 is the smaller interval.
			symbolCD = Math.max(0.5f, 2.3f - (MathUtils.randomBoolean(0.2f) ? 1.6f : 0));
		}

		if (justTouched) {
			if (active && highschool.dancing && highschool.danceMachineIndex == index) {
				for (int i = 0; i < 4; i++) {
					if (buttonBounds[i].contains(x, y)) {
						highschool.input.onPressedButton(i);
						for (Symbol symbol : symbols) {
							if (symbol.matched) {
								continue;
							}
							// The window 29..89 maps to posX+71..posX+131, since symbols are drawn
							// from posX+42. That spans the gap between the two lines at
							// posX+WIDTH/2±30.
							if (symbol.symbolX > 29 && symbol.symbolX < 89) {
								symbol.setMatched();
								symbol.setShrink();
								lineLight = 1.5F;

								// Only the first unmatched symbol in the window is judged; the
								// return ends this tap even on a wrong direction.
								if (symbol.type == i) {
									lineColor.set(0.14901961f, 0.9764706f, 0.18431373f, 1);
									g.addCoins(5);
									highschool.coinManager.addCoins(5, posX + WIDTH / 2, 374);
									g.playSound(a.coinS);
									g.playSound(highschool.symbolSound[symbol.type]);

									// Maps symbol type to animation: type 0 to dance2, 1 to
									// dance1, 2 to dance3, 3 to dance0.
									int animationIndex = new int[] { 2, 1, 3, 0 }[symbol.type];
									highschool.sendReliable(Multi.HS_DANCE_MOVE, highschool.playerIndex, animationIndex);
									g.pet.spine.setAnimation("dance" + animationIndex, false);
									g.pet.spine.addAnimation("dance_idle", true);
								} else {
									lineColor.set(0.99215686f, 0.13333334f, 0.13333334f, 1);
								}
								return;
							}
						}
					}
				}
			}
		}
	}

	public void draw() {
		b.draw(highschool.dancemachineR, posX, 151);

		if (active) {
			b.draw(a.blackR, posX + 42, 343, 118, 62);

			if (lineLight > 0) {
				b.setColor(lineColor);

				// lineLight starts at 1.5 and drops 3 per second. At its peak the lines are
				// stretched 2.8 times wide, and at zero or below they are drawn plainly.
				m.drawTexture(highschool.danceLineR, posX + WIDTH / 2 - 30, 374, lineLight * 1.2f + 1, lineLight * 0.1f + 1, 0);
				m.drawTexture(highschool.danceLineR, posX + WIDTH / 2 + 30, 374, lineLight * 1.2f + 1, lineLight * 0.1f + 1, 0);

				b.setColor(Color.WHITE);
			} else {
				m.drawTexture(highschool.danceLineR, posX + WIDTH / 2 - 30, 374);
				m.drawTexture(highschool.danceLineR, posX + WIDTH / 2 + 30, 374);
			}

			// clip the symbols to the machine's screen area
			b.flush();
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);

			// The screen's bottom-left corner is projected through the camera into an 800x480
			// viewport and scaled by Tools.Sx/Sy. The 118x62 size is divided by zoom. Flushing
			// before and after keeps the clip to the symbol draws only.
			tmp.set(posX + 42, 343, 0);
			Vector3 projected = highschool.cam.project(tmp, 0, 0, 800, 480);
			Gdx.gl.glScissor((int) (projected.x * Tools.Sx), (int) (projected.y * Tools.Sy),
					(int) (118 / highschool.cam.zoom * Tools.Sx), (int) (62 / highschool.cam.zoom * Tools.Sy));
			for (Symbol symbol : symbols) {
				symbol.draw(posX + 42, 374);
			}

			b.flush();
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		}
	}

	class Symbol {
		int type;
		boolean active = true, matched, shrink;
		float symbolX, size = 1;

		Symbol() {
			type = MathUtils.random(3);
			// A symbol starts half its width left of the screen and is dropped once it is fully
			// past the right edge at 118.
			symbolX = -a.w(highschool.danceArrowR[type]) / 2;
		}

		public void setMatched() {
			matched = true;
		}

		void setShrink() {
			shrink = true;
		}

		void update() {
			if (!shrink) {
				symbolX += delta * 100;
			}
			if (symbolX > a.w(highschool.danceArrowR[type]) / 2 + 118) {
				active = false;
			}
			if (!matched) {
				// A symbol that has passed 89 unscored is marked matched, so it can no longer be
				// hit.
				if (symbolX > 89) {
					matched = true;
				}
			}

			if (shrink) {
				// A scored symbol shrinks to nothing in 0.5 s, then goes inactive.
				size -= delta * 2;
				if (size < 0) {
					size = 0;
					active = false;
				}

			}

		}

		void draw(float x, float y) {
			m.drawTexture(highschool.danceArrowR[type], symbolX + x, y, size * 0.95f, 0);
		}

	}

}
