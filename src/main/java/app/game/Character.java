/*
 * Runs one on-screen character as a numbered state machine over a tile map, covering key input,
 * movement, collision, frame choice and drawing. Each tick reads the keys, copies the position
 * into targetX and targetY, and lets updateState pick the next state. setupAnimation then moves
 * the character for that state, and resolveCollisions sweeps from the copy to the new position
 * against GameScreen.tileAt to land, stop at walls or fall into pits. selectSpriteFrame maps
 * state, variant and animTick to a sprite frame, and render draws it with overlay layers and a
 * blink while invincible. setState resets animTick, which the timed transitions count from.
 */
package app.game;

import app.engine.GameCanvas;
import javax.microedition.lcdui.Graphics;

public class Character {
	/**
	 * Drawing position: tick sets it to the world position plus the camera offset, while update
	 * sets it to the world position alone.
	 */
	protected int screenX;
	protected int screenY;
	/**
	 * World position of the feet: updateHitBox places the hit box 40 px above posY (30 for variant
	 * 5) and to the sides of posX.
	 */
	protected int posX;
	protected int posY;
	protected int offsetX;
	protected int offsetY;
	/**
	 * Copy of posX and posY taken at the start of each tick before any motion; computeDirection,
	 * resolveCollisions and the camera follow in setupAnimation measure movement against it.
	 */
	protected int targetX;
	protected int targetY;
	protected int idleTimer;
	protected int lifeTicks;
	protected int spriteId;
	protected int drawShiftX;
	protected int drawShiftY;
	/**
	 * Layer index for the extra sprite spriteId that drawSprite paints; setupAnimation resets both
	 * to -1 each call.
	 */
	protected int frameIndex;
	/**
	 * Ticks spent in the current state; setState resets it to 0, and tick or update add one per
	 * call.
	 */
	protected int animTick;
	protected int phase = 0;
	protected int state;
	protected int frameId;
	protected int stepSize;
	/**
	 * Movement codes from computeDirection: dirH is 1 for left and 4 for right, dirV is 2 for down
	 * and 3 for up, and either is 0 when its axis did not change.
	 */
	protected int dirV;
	protected int dirH;
	protected int variant;
	protected boolean facingRight;
	/**
	 * Set when a falling sweep meets tile 3; resolveCollisions then returns at once, without
	 * refreshing the screen position.
	 */
	protected boolean hitPit;
	/**
	 * The single effect this character owns; states 8, 9 and 28 create it at animTick 3, tick
	 * steps it and drops it once it leaves the screen range, and several attack paths start
	 * nothing while it exists.
	 */
	protected Enemy attachedEffect;
	protected HitBox hitBox;
	protected int halfWidth;
	protected boolean initialized;
	protected boolean invincible;
	/**
	 * Keys read each tick: primaryKey is GameCanvas.lastKey, and secondaryKey is
	 * GameCanvas.pressedKey or, when that holds 268435455 (no new press), the first of keys 52,
	 * 50, 56, 54 still held down.
	 */
	protected int primaryKey;
	protected int secondaryKey;
	/**
	 * Counts selectSpriteFrame calls while invincible; its parity drives the blink in render and
	 * the state-32 layers in drawSpecial.
	 */
	protected int invincibleTimer;
	/**
	 * Picks which attack state the attack key starts; the constructor sets 1, which maps to state
	 * 6.
	 */
	protected int actionMode;

	protected int health;
	protected boolean mirrored = false;
	/**
	 * Counts passes through state 24 that reach tick 9; see state 24 in updateState.
	 */
	protected int jumpCount = 0;
	protected boolean hasSavedState = false;
	/**
	 * savedState[0] is the state and savedState[1] the animTick to resume after a mid-air attack,
	 * meaningful only while hasSavedState is set.
	 */
	protected int[] savedState = new int[2];
	/**
	 * Kept across calls so that drawExtra can pass its previous value to
	 * GameScreen.stepWithinRange.
	 */
	int chargeFrame = 0;
	protected int tileCounter = 0;


	/**
	 * Item shown by paint in state 7, used as a 1-based index into GameScreen.itemNames.
	 */
	protected int itemId = 0;

	/**
	 * type picks the hit box size and halfWidth; type 2 is stored as variant 1 but keeps the
	 * 10-wide box and halfWidth 5 of type 2. Types matching no case leave hitBox unset and
	 * halfWidth 0. Health ends at 10, since spawn and the last line both overwrite the first
	 * assignment.
	 */
	public Character(int type, int x, int y) {
		this.health = GameConstants.rowCount;
		this.variant = type;
		if (type == 2) this.variant = 1;
		// Runs before the hit box exists; spawn only calls selectSpriteFrame, which never touches
		// hitBox.
		spawn(x, y, 1);
		this.idleTimer = 0;
		this.lifeTicks = 1848;
		this.invincible = false;
		switch (type) {
			case 1:
				this.hitBox = new HitBox(x, y, 16, 40);
				break;
			case 2:
			case 4:
				this.hitBox = new HitBox(x, y, 10, 40);
				break;
			case 5:
				this.hitBox = new HitBox(x, y, 16, 30);
				break;
		}
		this.stepSize = 3;
		this.facingRight = true;

		switch (type) {
			case 1:
				this.halfWidth = 8;
				break;
			case 2:
			case 4:
				this.halfWidth = 5;
				break;
		}

		this.health = 10;
		this.actionMode = 1;
	}

	/**
	 * Assigns the state directly instead of through setState, so the checkKey1 guard, the
	 * invincibility refusal and the animTick reset do not apply. Setting initialized makes tick
	 * start reading real keys.
	 */
	protected void spawn(int x, int y, int state) {
		this.posX = x;
		this.posY = y;
		this.state = state;
		this.hitPit = false;
		selectSpriteFrame();
		this.initialized = true;
		this.health = 10;
	}

	/**
	 * Clamps posX so the half-width stays between GameScreen.panelLeft and panelRight, then
	 * derives the screen position from the camera and moves the hit box. Example: with halfWidth 8
	 * and panelRight 200, posX 195 is pulled back to 192.
	 */
	protected void updateScreenPosition() {
		if (posX + halfWidth > GameScreen.panelRight) posX = GameScreen.panelRight - halfWidth;
		if (posX - halfWidth < GameScreen.panelLeft) posX = GameScreen.panelLeft + halfWidth;

		this.screenX = posX + GameScreen.camera.left;
		this.screenY = posY + GameScreen.camera.top;

		updateHitBox();
	}

	/**
	 * Ignored entirely while GameScreen.checkKey1() is true. Entering 12 is refused while
	 * invincible, so a new hit cannot start during the blink window.
	 */
	protected void setState(int t) {
		if (GameScreen.checkKey1() == true) return;


		switch (t) {
			case 12:
				if (invincible == true) return;
				break;
		}

		this.state = t;

		switch (this.state) {
			case 6:
				break;
		}

		// 全部リセット.
		this.animTick = 0;

		// ステップ設定.
		switch (this.state) {
			case 3:
			case 13:
				stepSize = 1;
				break;

			// No break: 12 turns invincibility on and then shares the default stepSize of 3.
			case 12:
				invincible = true;
			default:
				stepSize = 3;
				break;

			case 14:
				stepSize = 2;
				break;

			case 15:
				stepSize = 2;
				break;

			case 31:
				break;
		}

		switch (this.state) {
			case 12:
			case 17:
				// Each entry into 12 or 17 takes one from health. updateState switches to 19 once
				// health reaches 0.
				--health;
				break;
		}
	}

	/**
	 * Sweeps the tiles between the start-of-tick copy (targetX, targetY) and the moved position,
	 * choosing the sweep by state. Tiles 1 and 4 act as floor or step, 2 as wall and 3 as pit.
	 * Variant 4 skips all of it.
	 */
	protected void resolveCollisions() {
		if (variant == 4) return;
		updateHitBox();

		// 当たり判定.
		switch (state) {
			case 1:
				// Standing: one step-up check across the hit box width, 4 px above the feet; the
				// first solid column lifts the character 8 px and stops. This can undo the 8 px
				// press-down that updateState applies to a standing character.
				for (int i = 0; i < hitBox.width; i++) {
					if (GameScreen.tileAt(posX - halfWidth + i, posY - 4) == 1 || GameScreen.tileAt(posX - halfWidth + i, posY - 4) == 4) {
						posY -= 8;
						break;
					}
				}
				break;

			case 2:
			case 12:
				// dirH 1 means a move left: columns are scanned outward from the old left edge,
				// one per pixel moved. The loop does not stop on a hit, so every tile 1 or 4 lifts
				// 8 px and the last tile 2 found sets posX. Example: targetX 100, halfWidth 8 and
				// i 3 give column 89 and cell start 88, so posX becomes 88 + 8 + 8 = 104.
				switch (dirH) {
					case 1:
						for (int i = 0; i <= targetX - posX; i++) {
							switch (GameScreen.tileAt(targetX - halfWidth - i, posY - 4)) {
								case 1:
								case 4:
									posY -= 8;
									break;

								case 2:
									posX = ((targetX - halfWidth - i) / 8 * 8) + 8 + halfWidth;
									break;
							}
						}

						updateScreenPosition();
						return;

					// Mirror of the left case along the right edge: a tile 2 puts the right edge
					// on the start of its cell. Example: targetX 100, halfWidth 8 and i 0 give
					// column 108 and cell 104, so posX becomes 96.
					case 4:
						for (int i = 0; i <= posX - targetX; i++) {
							switch (GameScreen.tileAt(targetX + halfWidth + i, posY - 4)) {
								case 1:
								case 4:
									posY -= 8;
									break;

								case 2:
									posX = ((targetX + halfWidth + i) / 8 * 8) - halfWidth;
									break;
							}
						}

						updateScreenPosition();
						return;
				}

				updateScreenPosition();
				return;

			// Upward arc: the probe steps along the larger of the two distances. tmpY is reset to
			// the full vertical distance on every pass, so each probe sits on row targetY minus
			// that distance, which is posY when the arc moved up. Tiles 1, 2 and 4 all block
			// sideways and snap posX as in the walking case; the vertical position is not
			// corrected here.
			case 3:
				int tmpX;
				int tmpY;
				int mx = 0;
				if (Math.abs(posY - targetY) > Math.abs(posX - targetX)) {
					mx = Math.abs(posY - targetY);
				} else {
					mx = Math.abs(posX - targetX);
				}
				tmpX = 0;
				tmpY = 0;
				for (int s = 0; s <= mx; s++) {

					tmpX++;
					tmpY--;
					if (Math.abs(posY - targetY) > tmpY) {
						tmpY = Math.abs(posY - targetY);
					}
					if (tmpX > Math.abs(posX - targetX)) {
						tmpX = Math.abs(posX - targetX);
					}

					switch (dirH) {
						case 1:
							switch (GameScreen.tileAt(targetX - tmpX - halfWidth, targetY - tmpY)) {
								case 1:
								case 2:
								case 4:
									posX = ((targetX - tmpX - halfWidth) / 8 * 8) + 8 + halfWidth;
									break;
							}
							break;
						case 4:
							switch (GameScreen.tileAt(targetX + tmpX + halfWidth, targetY - tmpY)) {
								case 1:
								case 2:
								case 4:
									posX = ((targetX + tmpX + halfWidth) / 8 * 8) - halfWidth;
									break;
							}
							break;
					}
				}
				break;

			// Falling: tmpX and tmpY grow by one per pass, each capped at its own distance, so the
			// probe walks a 45-degree line and then straight along the longer axis. Example: for a
			// move of 6 right and 20 down the probes go (1,1) to (6,6), then (6,7) up to (6,20).
			case 14:
			case 15:
				int z1 = (Math.abs(posY - targetY) > Math.abs(posX - targetX)) ? Math.abs(posY - targetY) : Math.abs(posX - targetX);
				tmpX = 0;
				tmpY = 0;
				for (int s = 0; s <= z1; s++) {
					tmpX++;
					tmpY++;
					if (Math.abs(posY - targetY) < tmpY) {
						tmpY = Math.abs(posY - targetY);
					}

					if (tmpX > Math.abs(posX - targetX)) {
						tmpX = Math.abs(posX - targetX);
					}


					switch (dirH) {
						case 1:
							// Shrinks tmpX so the left-foot probe never crosses panelLeft.
							if (targetX - tmpX - halfWidth < GameScreen.panelLeft) tmpX = targetX - halfWidth - GameScreen.panelLeft;

							// Left foot: tile 1 or 4 lands by rounding targetY + tmpY down to a
							// multiple of 8 (37 + 5 gives 40) and letting chooseNextState pick the
							// ground state. Tile 2 stops the sideways drift and forces state 15
							// while keeping the fall's animTick, so the descent speed carries on.
							// Tile 3 marks a pit.
							switch (GameScreen.tileAt(targetX - tmpX - halfWidth, targetY + tmpY)) {
								case 1:
								case 4:
									posY = (((targetY + tmpY) / 8) * 8);
									chooseNextState();
									selectSpriteFrame();
									return;

								case 2:
									int prevTick = animTick;
									posX = ((targetX - tmpX - halfWidth) / 8 * 8) + 8 + halfWidth;
									setState(15);
									animTick = prevTick;
									break;
								case 3:
									hitPit = true;
									return;
							}

							// Right foot while moving left: only tiles 1 and 4 are checked on this
							// side.
							switch (GameScreen.tileAt(targetX - tmpX + halfWidth, targetY + tmpY)) {
								case 1:
								case 4:
									posY = (((targetY + tmpY) / 8) * 8);
									chooseNextState();
									selectSpriteFrame();
									return;
							}
							break;

						// Moving right mirrors the left case. Here the wall and pit checks sit on
						// the right foot, and a pit also sets health to 0.
						case 4:
							if (targetX + tmpX + halfWidth > GameScreen.panelRight) tmpX = GameScreen.panelRight - targetX - halfWidth;

							switch (GameScreen.tileAt(targetX + tmpX - halfWidth, targetY + tmpY)) {
								case 1:
								case 4:
									posY = (((targetY + tmpY) / 8) * 8);
									chooseNextState();
									selectSpriteFrame();
									return;
							}

							switch (GameScreen.tileAt(targetX + tmpX + halfWidth, targetY + tmpY)) {
								case 1:
								case 4:
									posY = (((targetY + tmpY) / 8) * 8);
									chooseNextState();
									selectSpriteFrame();
									return;

								case 2:
									int prevTick = animTick;
									posX = ((targetX + tmpX + halfWidth) / 8 * 8) - halfWidth;
									setState(15);
									animTick = prevTick;
									break;
								case 3:
									hitPit = true;
									health = 0;
									return;
							}
							break;
					}
				}

				// A straight drop leaves dirH 0, which the diagonal pass ignores. This pass then
				// scans each row from the old feet down to the new ones under both feet.
				if (Math.abs(posX - targetX) == 0) {
					for (int i = 0; i <= (posY - targetY); i++) {
						switch (GameScreen.tileAt(posX - halfWidth, targetY + i)) {
							case 1:
							case 4:
								posY = (((targetY + i) / 8) * 8);
								chooseNextState();
								selectSpriteFrame();
								return;
							case 3:
								hitPit = true;
								return;
						}

						switch (GameScreen.tileAt(posX + halfWidth, targetY + i)) {
							case 1:
							case 4:
								posY = (((targetY + i) / 8) * 8);
								// The right-foot landing first sets state 2 for a held direction
								// key and state 1 otherwise; chooseNextState then runs and may
								// replace that choice.
								switch (secondaryKey) {
									default:
										setState(1);
										break;
									case 52:
									case 54:
									case -3:
									case -4:
										setState(2);
										break;
								}
								chooseNextState();
								selectSpriteFrame();
								return;
							case 3:
								hitPit = true;
								return;
						}
					}
				}
				break;
		}

		// Every path that did not return above refreshes the screen position and hit box here.
		updateScreenPosition();

	}

	protected void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Applies the per-state motion and draw offsets for the current animTick. It must run after
	 * updateState has settled the state and before resolveCollisions sweeps the motion. Offsets
	 * are cleared first, and spriteId and frameIndex are set to -1, which drawSprite treats as
	 * nothing extra to draw.
	 */
	protected void setupAnimation() {
		this.offsetX = 0;
		this.offsetY = 0;
		this.spriteId = -1;
		this.frameIndex = -1;
		this.drawShiftX = 0;
		this.drawShiftY = 0;
		switch (this.state) {
			case 4:
				offsetY = ((animTick % 2 == 0) ? 0 : 1);
				break;

			case 3:
				// Facing follows the last key, except for variant 4.
				if (variant != 4) {
					switch (GameCanvas.lastKey) {
						case -4:
						case 54:
							facingRight = true;
							break;
						case -3:
						case 52:
							facingRight = false;
							break;
						default:
							break;
					}
				}
				// From tick 2 the lift shrinks by 4 per tick, 24 px at tick 2 down to 4 px at tick
				// 7, with 6 px sideways each time; tick 8 adds one last sideways step.
				switch (animTick) {
					default:
						if ((GameScreen.isInRange(2, 7, animTick))) {
							posX += (facingRight == true) ? 6 : -6;
							posY -= 24 - 4 * (animTick - 2);
						}
						break;
					case 0:
					case 1:
						break;
					case 8:
						posX += (facingRight == true) ? 6 : -6;
						break;
				}

				break;
			case 26:
				spriteId = 165;
				if (facingRight) {
					// The extra sprite moves 4 px further ahead each tick and cycles frames 21, 22
					// and 23, two ticks each.
					drawShiftX = 30 + 4 * animTick;
				} else {
					drawShiftX = -30 - 4 * animTick;
				}
				drawShiftY = 20;
				frameIndex = 21 + ((animTick / 2) % 3);

				break;

			case 13:
				switch (variant) {
					case 4:
						break;
					default:
						// State 13 rises like state 3 but moves sideways only while a direction
						// key is pressed or held, with secondaryKey taking priority over
						// primaryKey.
						switch (secondaryKey) {
							case -4:
							case 54:
								facingRight = true;
								posX += 6;
								break;
							case -3:
							case 52:
								facingRight = false;
								posX -= 6;
								break;
							default:
								switch (primaryKey) {
									case -4:
									case 54:
										facingRight = true;
										posX += 6;
										break;

									case -3:
									case 52:
										facingRight = false;
										posX -= 6;
										break;
								}
								break;
						}
						break;
				}

				switch (animTick) {
					default:
						if ((GameScreen.isInRange(2, 7, animTick))) {
							posY -= 24 - 4 * (animTick - 2);
						}
						break;
					case 0:
					case 1:
					case 8:
						break;
				}

				break;

			case 14:
				switch (variant) {
					case 4:
						break;
					default:
						switch (secondaryKey) {
							case -4:
							case 54:
								facingRight = true;
								break;
							case -3:
							case 52:
								facingRight = false;
								break;
							default:
								break;
						}
				}
				posX += (facingRight == true) ? 6 : -6;
				// Descent per tick is 4 * animTick early on (0, 4, 8, 12, 16, 20) and then a
				// steady 20 px; state 14 always drifts 6 px in the facing direction.
				if ((GameScreen.isInRange(0, 5, animTick))) {
					posY += 4 * animTick;
				} else {
					posY += 20;
				}

				break;
			case 15:
				// State 15 drifts sideways only while a direction key is pressed.
				switch (secondaryKey) {
					case -4:
					case 54:
						facingRight = true;
						posX += 6;
						break;
					case -3:
					case 52:
						facingRight = false;
						posX -= 6;
						break;
					default:
						break;
				}
				if ((GameScreen.isInRange(0, 5, animTick))) {
					posY += 4 * animTick;
				} else {
					posY += 20;
				}

				break;

			case 17:
				spriteId = 36;
				switch (animTick) {
					case 0:
					case 1:
						offsetY = 10;
						frameIndex = 21 + animTick;
						break;
					case 2:
						frameIndex = 23;
						break;
				}
				break;

			case 12:
				spriteId = 36;
				// Knockback: 5 px against the facing direction on ticks 0 to 3, 20 px in all.
				switch (animTick) {
					case 0:
					case 1:
						posX += (facingRight == true) ? -5 : 5;
						offsetY = 10;
						frameIndex = 21 + animTick;
						break;
					case 2:
						frameIndex = 23;
						posX += (facingRight == true) ? -5 : 5;
						break;
					case 3:
						posX += (facingRight == true) ? -5 : 5;
						break;
				}
				break;

			case 23:
				switch (animTick) {
					default:
						mirrored = false;
						break;
					case 0:
					case 1:
						mirrored = true;
						break;
				}
				break;
			// Rises 10 px per tick in the 5 to 9 range and drops 10 px per tick after tick 9.
			case 19:
				if ((GameScreen.isInRange(5, 9, animTick))) {
					posY -= 10;
				}
				if (animTick > 9) {
					posY += 10;
				}
				break;
			case 24:
				if ((GameScreen.isInRange(0, 5, animTick))) {
					offsetX = ((animTick % 2 == 0) ? -1 : 1);
				}

				break;
			case 27:
				switch (variant) {
					case 1:
						spriteId = 199;
						if (facingRight) {
							drawShiftX = 5;
						} else {
							drawShiftX = -5;
						}
						drawShiftY = 30;
						switch (animTick) {
							case 0:
								frameIndex = 21;
								break;
							case 1:
								frameIndex = 22;
								break;
							case 3:
							case 5:
								frameIndex = 23;
								break;
							case 4:
								frameIndex = 24;
								break;
						}
						break;
					case 5:
						if ((GameScreen.isInRange(1, 3, animTick))) {
							frameIndex = 21 + animTick - 1;
						}
						drawShiftX = 7;
						drawShiftY = 40;
						break;
				}
				break;
			case 33:
				offsetY = ((animTick % 2 == 0) ? 1 : 0);
				break;

			case 8:
				if ((GameScreen.isInRange(0, 5, animTick))) {
				}
				break;

			case 31:
				spriteId = 108;

				break;
			default:
				break;
		}

		// Vertical camera follow for airborne states: each tick adds a quarter of this tick's
		// vertical motion to GameScreen.offsetY and never lets it go above 0. For example, a 24 px
		// lift adds -6. Other states reset it to 0, and variant 4 leaves it alone.
		if (variant != 4) {
			switch (state) {
				case 3:
				case 13:
				case 14:
				case 15:
					GameScreen.offsetY += (posY - targetY) / 4;
					if (GameScreen.offsetY > 0) {
						GameScreen.offsetY = 0;
					}
					break;
				default:
					GameScreen.offsetY = 0;
					break;
			}
		}


	}

	/**
	 * Maps actionMode to an attack state; modes 2 and 4 start nothing while attachedEffect exists,
	 * and modes other than 1, 2, 4 and 6 start nothing at all.
	 */
	protected void chooseAttack() {
		switch (actionMode) {
			case 1:
				setState(6);
				break;
			case 2:
				if (attachedEffect != null) break;
				setState(8);
				break;
			case 4:
				if (attachedEffect != null) break;
				setState(9);
				break;
			case 6:
				setState(11);
				break;
		}

	}

	/**
	 * Chooses the next state from the current state, the keys and animTick. Each setState resets
	 * animTick, so later tick checks in the same call see 0. Does nothing while
	 * GameScreen.checkKey1() is true.
	 */
	protected void updateState() {
		if (GameScreen.checkKey1() == true) return;

		switch (this.state) {
			case 1:
				// For all but variant 4: when neither foot is blocked and no tile 1 or 4 lies 10
				// px below either foot, the character starts falling in state 15. Otherwise it is
				// pressed 8 px down, which the state-1 check in resolveCollisions can lift back.
				if (variant != 4 && !GameScreen.isBlocked(posX - halfWidth, posY) && !GameScreen.isBlocked(posX + halfWidth, posY)) {
					if (GameScreen.tileAt(posX - halfWidth, posY + 10) != 1 && GameScreen.tileAt(posX + halfWidth, posY + 10) != 1 && GameScreen.tileAt(posX - halfWidth, posY + 10) != 4 && GameScreen.tileAt(posX + halfWidth, posY + 10) != 4) {
						setState(15);
						break;
					}
					posY += 8;
				}
				// Variant 4 reacts to primaryKey only: the attack key gives state 26, and keys 50,
				// 51, 54 and -4 give state 3.
				if (variant == 4) {
					switch (primaryKey) {
						case 53:
						case -5:
							setState(26);
							break;
						case 50:
						case 51:
						case 54:
						case -4:
							if (variant == 4) {
								setState(3);
							}
							break;
					}
					return;
				}

				// Attack key: if an effect is still alive, the break leaves this whole switch and
				// nothing changes. Otherwise the attack comes from variant and actionMode, and
				// secondaryKey may then override it; for example, key 50 held ends in state 13.
				switch (primaryKey) {
					case 53:
					case -5:
						if (attachedEffect != null) break;
						switch (variant) {
							case 1:
								switch (actionMode) {
									case 1:
										setState(6);
										break;
									case 2:
										setState(8);
										break;
									case 3:
										setState(10);
										break;
									case 6:
										setState(11);
										break;
								}
								break;
							case 2:
								setState(9);
								break;
							case 4:
								setState(26);
								break;
						}

						switch (secondaryKey) {
							case 53:
							case -5:
								if (attachedEffect != null) break;
								switch (variant) {
									case 1:
										switch (actionMode) {
											case 1:
												setState(6);
												break;
										}
										break;
								}
								break;
							case 50:
							case -1:
								switch (state) {
									case 4:
										break;
									default:
										setState(13);
										break;
								}
								break;
						}
						break;
					case -4:
					case 54:
					case -3:
					case 52:
						switch (state) {
							case 4:
								break;
							default:
								setState(2);
								break;
						}
						break;
					case 50:
					case -1:
						switch (state) {
							case 4:
								break;
							default:
								setState(13);
								break;
						}
						break;
					// Key 49 starts the arc facing left, key 51 facing right.
					case 49:
						switch (state) {
							case 4:
								break;
							default:
								facingRight = false;
								setState(3);
								break;
						}
						break;
					case 51:
						switch (state) {
							case 4:
								break;
							default:
								facingRight = true;
								setState(3);
								break;
						}
						break;
					// With no matching primaryKey, a held direction key still starts walking.
					default:
						switch (secondaryKey) {
							case -4:
							case -3:
							case 54:
							case 52:
								switch (state) {
									case 4:
										break;
									default:
										setState(2);
										break;
								}
								break;
						}
						break;
				}
				break;

			// Walking: the same ground test as standing, then the direction keys keep the state
			// while adjustForKey does the moving. Any other key, including 268435455 for no new
			// press, returns to state 1.
			case 2:
				if (!GameScreen.isBlocked(posX - halfWidth, posY) && !GameScreen.isBlocked(posX + halfWidth, posY)) {
					if (GameScreen.tileAt(posX - halfWidth, posY + 10) != 1 && GameScreen.tileAt(posX + halfWidth, posY + 10) != 1 && GameScreen.tileAt(posX - halfWidth, posY + 10) != 4 && GameScreen.tileAt(posX + halfWidth, posY + 10) != 4) {
						setState(15);
						break;
					}
					posY += 8;
				}

				switch (secondaryKey) {
					case 53:
					case -5:
						if (attachedEffect != null) break;
						switch (variant) {
							case 1:
								switch (actionMode) {
									case 1:
										setState(6);
										break;
									case 2:
										setState(8);
										break;
									case 6:
										setState(11);
										break;
								}
								break;
							case 2:
								setState(9);
								break;
						}
						break;
					case -4:
					case -3:
					case 54:
					case 52:
						break;
					case 50:
					case -1:
						setState(13);
						break;
					case 49:
						facingRight = false;
						setState(3);
						break;
					case 51:
						facingRight = true;
						setState(3);
						break;
					case 268435455:
						setState(1);
						break;
					default:
						setState(1);
						break;
				}
				break;

			case 3:
				// Up to tick 8, an attack key press may store the fall to resume and switch to an
				// attack. That setState resets animTick, so the fall check below cannot fire on
				// the same call. After tick 8 the arc from state 3 becomes fall 14.
				if (GameScreen.isInRange(0, 8, animTick)) {
					saveState();
				}

				if (animTick > 8) {
					if (state == 13) {
						setState(15);
						break;
					}
					setState(14);
				}
				break;

			// Same as state 3, but state 13 turns into fall 15, which drifts only with a key.
			case 13:
				if (GameScreen.isInRange(0, 8, animTick)) {
					saveState();
					switch (secondaryKey) {
						default:
							break;
					}
				}

				if (animTick > 8) {
					if (state == 13) {
						setState(15);
						break;
					}
					setState(14);
				}
				break;

			case 6:
				// Attack 6 lasts while the attack key stays pressed; on release chooseNextState
				// picks what follows.
				if (secondaryKey != 53 && secondaryKey != -5) chooseNextState();
				break;

			case 14:
			case 15:
				// Lets an attack start during a fall; saveState records the current fall and its
				// tick.
				saveState();
				break;

			case 4:
				// State 4 holds while key 42 is pressed.
				if (secondaryKey != 42) {
					setState(1);
				}
				break;

			case 17:
			case 12:
				// Hit states: setState already took one health on entry, and reaching 0 switches
				// to state 19. After tick 3 the keys choose the follow-up, and actionMode 3 then
				// replaces any choice with state 21.
				if (health <= 0) {
					setState(19);
					break;
				}
				if (animTick > 3) {
					switch (primaryKey) {
						case 53:
						case -5:
							chooseAttack();
							break;
						case -4:
						case 54:
						case -3:
						case 52:
							setState(2);
							break;
						case 50:
						case -1:
							setState(13);
							break;
						case 268435455:
							setState(1);
							break;
						default:
							setState(1);
							break;
					}
					switch (actionMode) {
						case 3:
							setState(21);
							break;
						default:
							break;
					}
				}
				break;
			case 11:
				// Attacks 8, 9 and 11 end after tick 6: a saved fall resumes at its saved
				// animTick, restored after setState cleared it; otherwise the character stands.
				if (animTick > 6) {
					if (hasSavedState == true) {
						this.setState(this.savedState[0]);
						this.animTick = this.savedState[1];
					} else {
						this.setState(1);
					}
				}
				break;

			// State 21 holds until actionMode becomes 0.
			case 21:
				switch (actionMode) {
					case 0:
						setState(1);
						break;
					default:
						break;
				}
				break;

			case 18:
				// Variant 5 moves straight from 18 to 27; variant 1 returns from 27 to 18 after
				// tick 9.
				switch (variant) {
					case 5:
						setState(27);
						break;
					default:
						break;
				}
				break;

			case 27:
				switch (variant) {
					case 1:
						if (animTick > 9) {
							setState(18);
						}
						break;
					default:
						break;
				}
				break;

			case 16:
				if (animTick > 21) {
					setState(21);
				}
				break;
			case 32:
				// States 32 and 33 alternate on keys 50, -1, 53 and -5: 32 lasts while one of them
				// is pressed, and 33 waits for one.
				switch (secondaryKey) {
					case 50:
					case -1:
					case 53:
					case -5:
						break;
					default:
						setState(33);
						break;
				}
				break;

			case 33:
				switch (secondaryKey) {
					case 50:
					case -1:
					case 53:
					case -5:
						setState(32);
						break;
					default:
						break;
				}
				break;
			case 20: {
				break;
			}
			case 22:
				if (animTick > 3) {
					setState(20);
				}
				break;

			case 23:
				if (animTick < 6) break;

				switch (primaryKey) {
					case 53:
					case -5:
						setState(24);
						break;
				}
				break;

			case 25:
				switch (primaryKey) {
					case 53:
					case -5:
						setState(24);
						break;
				}
				break;

			case 24:
				// Each pass through 24 that reaches tick 9 adds one to jumpCount and waits in 25
				// for the attack key. Once jumpCount is 2, the next pass ends at tick 6 in state 1
				// and the count resets. Traced from 0: 24, 25, 24, 25, 24, then 1.
				if (animTick > 5 && jumpCount >= 2) {
					setState(1);
					jumpCount = 0;
					break;
				}
				if (animTick > 8) {
					jumpCount++;
					setState(25);
				}
				break;

			case 26:
				if (animTick > 5) {
					setState(1);
				}
				break;
			case 34:
				if (animTick > 7) {
					setState(20);
				}
				break;
			case 8:
				// Same ending as state 11.
				if (animTick > 6) {
					if (hasSavedState == true) {
						this.setState(this.savedState[0]);
						this.animTick = this.savedState[1];
					} else {
						this.setState(1);
					}
				}
				break;
			case 9:
				if (animTick > 6) {
					if (hasSavedState == true) {
						this.setState(this.savedState[0]);
						this.animTick = this.savedState[1];
					} else {
						this.setState(1);
					}
				}
				break;

			case 10:
				// State 10 lasts until tick 11, then goes to 21 in actionMode 3 and to 1
				// otherwise.
				if (animTick > 11) {
					switch (actionMode) {
						case 3:
							setState(21);
							break;
						default:
							setState(1);
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sets frameId, the sprite slot render draws, from state, variant and animTick; a state or
	 * variant with no case keeps the previous frameId. It also spawns effects at tick 3 of states
	 * 8, 9 and 28 and advances the invincibility timer. Besides tick and update, spawn and each
	 * landing call it, so the timer can advance more than once per tick.
	 */
	protected void selectSpriteFrame() {
		int width = 0;
		int height = 0;

		switch (this.state) {
			case 1:
				switch (variant) {
					case 1:
						frameId = 75;
						break;
					case 2:
						frameId = 104;
						break;
					case 3:
						frameId = 188;
						break;
					case 4:
						frameId = 171;
						break;
				}
				break;

			case 2:
				switch (variant) {
					case 1:
						switch (animTick % 4) {
							case 0:
								frameId = 73;
								break;
							case 1:
							case 3:
								frameId = 75;
								break;
							case 2:
								frameId = 74;
								break;
						}
						break;
					case 2:
						frameId = GameScreen.stepWithinRange(96, 101, frameId, 1, animTick);
						break;
				}
				break;

			case 3:
			case 13:
				switch (variant) {
					case 1:
						switch (animTick) {
							case 0:
							case 1:
								frameId = 69;
								break;
							default:
								frameId = 70;
								break;
						}
						break;
					case 2:
						switch (animTick) {
							case 0:
							case 1:
								frameId = 92;
								break;
							default:
								if (GameScreen.isInRange(2, 8, animTick)) frameId = 93;
								if (GameScreen.isInRange(9, 14, animTick)) frameId = 94;
								break;
						}
						break;
					case 4:
						switch (animTick) {
							case 0:
							case 1:
								frameId = 166;
								break;
							default:
								if (GameScreen.isInRange(2, 8, animTick)) frameId = 167;
								if (GameScreen.isInRange(9, 14, animTick)) frameId = 168;
								break;
						}
						break;
				}
				break;

			case 4:
				switch (variant) {
					case 1:
						frameId = 65;
						break;
					case 2:
						frameId = 84;
						break;
				}
				break;

			case 5:
				switch (variant) {
					case 1:
						frameId = 66;
						break;
				}
				break;

			case 6:
				switch (variant) {
					case 1:
						frameId = 62;
						break;
				}
				break;

			case 7:
				switch (variant) {
					case 1:
						if (GameScreen.isInRange(0, 10, animTick)) {
							frameId = 76;
							break;
						}
						frameId = 77;
						break;
				}
				break;

			case 8:
				switch (variant) {
					case 1:
						frameId = hasSavedState ? 71 : 49;
						break;
				}

				// The effect appears 40 px ahead and 5 px up, replacing any current one.
				if (animTick == 3) {
					attachedEffect = new Enemy(1);
					attachedEffect.reset(facingRight, posX + ((facingRight == true) ? 40 : -40), posY - 5);
				}
				break;

			case 9:
				switch (animTick) {
					case 0:
					case 1:
						frameId = 102;
						break;
					default:
						// On tick 3 the effect appears 20 px ahead and 35 px up.
						if (animTick == 3) {
							attachedEffect = new Enemy(2);
							attachedEffect.reset(facingRight, posX + ((facingRight == true) ? 20 : -20), posY - 35);
						}
						frameId = 103;
						break;
				}
				break;

			case 10:
			case 16:
				frameId = 61;
				break;

			case 11:
				switch (animTick) {
					case 0:
					case 1:
						frameId = 50;
						break;
					default:
						frameId = 51;
						break;
				}
				break;

			case 12:
			case 17:
				switch (variant) {
					case 1:
						// width and height hold the two frame ids for this hit: the first for
						// ticks 0 and 1, the second afterwards. A variant other than 1, 2 or 5
						// gets frameId 0, which makes render skip the body.
						width = 59;
						height = 60;
						break;
					case 2:
						width = 81;
						height = 82;
						break;
				}
				switch (animTick) {
					case 0:
					case 1:
						frameId = width;
						break;

					default:
						frameId = height;
						break;
				}
				switch (variant) {
					case 5:
						frameId = 203;
						break;
				}
				break;

			case 14:
			case 15:
				switch (variant) {
					case 1:
						frameId = 70;
						break;
					case 2:
						frameId = 94;
						break;
					case 4:
						frameId = 168;
						break;
				}
				break;

			case 18:
				switch (variant) {
					case 1:
						frameId = 52;
						break;
					case 2:
						frameId = 80;
						break;
					case 5:
						frameId = 203;
						break;
				}
				break;

			case 19:
				switch (variant) {
					case 1:
						frameId = 60;
						break;
					case 2:
						frameId = 81;
						break;
				}
				break;

			case 20:
				switch (variant) {
					case 2:
						width = 88;
						height = 89;
						break;
				}
				// Alternates the two frames every two ticks; variants other than 2 get 0, so
				// render draws only the extras.
				if ((animTick / 2) % 2 == 0)
					frameId = width;
				else
					frameId = height;
				break;

			case 21:
				frameId = 61;
				break;

			case 22:
				frameId = 87;
				break;

			case 23:
			case 25:
				switch (variant) {
					case 2:
						frameId = 105;
						break;
				}
				break;

			case 24:
				switch (variant) {
					case 2:
						frameId = 107;
						break;
				}
				break;

			case 26:
				switch (variant) {
					case 4:
						frameId = 170;
						break;
				}
				break;

			case 27:
				switch (variant) {
					case 1:
						frameId = 53;
						break;
					case 5:
						frameId = 202;
						break;
				}
				break;

			case 28:
				switch (variant) {
					case 1:
						frameId = 54;
						if (animTick == 3) {
							attachedEffect = new Enemy(12);
							attachedEffect.reset(facingRight, posX + 10, posY + 20);
						}
						break;
					default:
						break;
				}
				break;

			case 29:
				frameId = 58;
				break;

			case 30:
				// Four-step cycle, two ticks each: 56, 52, 57, 52.
				switch ((animTick / 2) % 4) {
					case 0:
						frameId = 54 + 2;
						break;
					case 1:
					case 3:
						frameId = 50 + 2;
						break;
					case 2:
						frameId = 55 + 2;
						break;
				}
				break;

			case 31:
				switch (variant) {
					case 2:
						// 0 on odd ticks makes render skip the body, so the character flickers.
						frameId = (animTick % 2 == 0) ? 88 : 0;
						break;
					case 3:
						frameId = (animTick % 2 == 0) ? 187 : 0;
						break;
				}
				break;

			case 32:
				switch (variant) {
					case 3:
						frameId = 187;
						break;
				}
				break;

			case 33:
				switch (variant) {
					case 3:
						frameId = 186;
						break;
				}
				break;

			case 34:
				switch (variant) {
					case 2:
						switch (animTick) {
							case 0:
							case 1:
							case 6:
							case 7:
								frameId = 90;
								break;
							default:
								frameId = 91;
								break;
						}
						break;
				}
				break;
		}

		// Invincibility ends once the timer passes 20 calls, or 10 for variant 5.
		if (this.invincible) {
			this.invincibleTimer++;
			switch (variant) {
				case 5:
					if (this.invincibleTimer > 10) {
						this.invincible = false;
						this.invincibleTimer = 0;
					}
					break;
			}
			if (this.invincibleTimer > 20) {
				this.invincible = false;
				this.invincibleTimer = 0;
			}
		}

	}

	/**
	 * Places the hit box top 40 px above the feet (30 for variant 5), with its left edge at posX
	 * minus halfWidth (minus 8 for variants 1 and 5). Variant 1 also passes 10 and 40 to
	 * setBounds, where the constructor used 16 and 40. Other variants leave hitBox untouched.
	 */
	protected void updateHitBox() {
		switch (variant) {
			case 1:
				this.hitBox.setBounds(posX - 8, posY - 40, 10, 40);
				break;
			case 4:
			case 2:
				this.hitBox.setPosition(posX - halfWidth, posY - 40);
				break;
			case 5:
				this.hitBox.setPosition(posX - 8, posY - 30);
				break;
			default:
				break;
		}
	}

	/**
	 * Compares the moved position with the start-of-tick copy. resolveCollisions reads dirH to
	 * pick its sweep, so this runs after setupAnimation and before it.
	 */
	protected void computeDirection() {
		// 前回位置からの移動方向.
		dirV = 0;
		dirH = 0;
		if (posX > targetX) {
			dirH = 4;
		}
		if (posX < targetX) {
			dirH = 1;
		}
		if (posY > targetY) {
			dirV = 2;
		}
		if (posY < targetY) {
			dirV = 3;
		}
	}

	/**
	 * Acts only with the attack key down and nothing saved yet. A rising arc 3 or 13 records fall
	 * 14 or 15 from tick 0, and a fall records itself at its current tick; then the attack for
	 * actionMode 2, 4 or 6 starts. hasSavedState is set even when no attack starts, and stays set
	 * until chooseNextState clears it.
	 */
	protected void saveState() {
		switch (primaryKey) {
			case 53:
			case -5:
				// 攻撃をセーブ.
				if (hasSavedState == true) break;

				switch (state) {
					case 3:
						savedState[0] = 14;
						savedState[1] = 0;
						break;

					case 13:
						savedState[0] = 15;
						savedState[1] = 0;
						break;

					case 14:
					case 15:
						savedState[0] = state;
						savedState[1] = animTick;
						break;
				}

				switch (actionMode) {
					case 2:
						setState(8);
						break;
					case 4:
						setState(9);
						break;
					case 6:
						setState(11);
						break;
					default:
						break;
				}
				hasSavedState = true;
				break;
			default:
				break;
		}

	}

	/**
	 * Picks the ground state after a landing or a finished attack from primaryKey, then lets
	 * secondaryKey override it, since its setState runs last. Clearing hasSavedState re-enables
	 * saveState for the next airborne phase. Variant 4 reacts only to the attack key (state 26)
	 * and keys -4 and 54 (state 3).
	 */
	protected void chooseNextState() {
		hasSavedState = false;

		if (variant == 4) {
			switch (primaryKey) {
				case 53:
				case -5:
					setState(26);
					break;
				case -4:
				case 54:
					setState(3);
					break;
			}
			return;
		}

		switch (primaryKey) {
			case 53:
			case -5:
				switch (actionMode) {
					case 1:
						setState(6);
						break;
					case 4:
						setState(9);
						break;
					case 5:
						setState(26);
						break;
					case 6:
						setState(11);
						break;
					default:
						break;
				}
				break;
			case -4:
			case -3:
			case 54:
			case 52:
				if (variant != 4)
					setState(2);
				break;

			case 50:
			case -1:
				setState(13);
				break;
			case 49:
				facingRight = false;
				setState(3);
				break;
			case 51:
				facingRight = true;
				setState(3);
				break;
			default:
				setState(1);
				break;
		}

		switch (secondaryKey) {
			case -4:
			case -3:
			case 54:
			case 52:
				setState(2);
				break;

			case 50:
			case -1:
				setState(13);
				break;
			case 49:
				facingRight = false;
				setState(3);
				break;
			case 51:
				facingRight = true;
				setState(3);
				break;
			default:
				break;
		}


	}

	/**
	 * Lighter per-frame path: the same key reading and state update, but no position copy,
	 * collisions or effect stepping. setupAnimation runs only in StoryScene scene 22, the screen
	 * position is the raw world position without the camera, and animTick always advances.
	 */
	protected void update() {
		primaryKey = GameCanvas.lastKey;
		secondaryKey = GameCanvas.pressedKey;

		// 新たな押下がなければ押しっぱなしのキーを使う.
		if (secondaryKey == 268435455) {
			if (StoryScene.isKeyDown(52)) {
				secondaryKey = 52;
			} else if (StoryScene.isKeyDown(50)) {
				secondaryKey = 50;
			} else if (StoryScene.isKeyDown(56)) {
				secondaryKey = 56;
			} else if (StoryScene.isKeyDown(54)) {
				secondaryKey = 54;
			}
		}

		// 更新ステート.
		updateState();
		selectSpriteFrame();

		switch (StoryScene.aScene) {
			case 22:
				setupAnimation();
				break;
			default:
				break;
		}

		screenX = posX;
		screenY = posY;

		animTick++;
	}

	/**
	 * Main per-frame update, where order matters. The position copy comes before any motion, and
	 * updateState and adjustForKey run before setupAnimation so the new state's motion applies.
	 * computeDirection runs before resolveCollisions, which reads dirH, and animTick advances last
	 * unless GameScreen.panelOpen freezes it.
	 */
	protected void tick() {
		if (initialized) {
			primaryKey = GameCanvas.lastKey;
			secondaryKey = GameCanvas.pressedKey;

			// 新たな押下がなければ押しっぱなしのキーを使う.
			if (secondaryKey == 268435455) {
				if (StoryScene.isKeyDown(52)) {
					secondaryKey = 52;
				} else if (StoryScene.isKeyDown(50)) {
					secondaryKey = 50;
				} else if (StoryScene.isKeyDown(56)) {
					secondaryKey = 56;
				} else if (StoryScene.isKeyDown(54)) {
					secondaryKey = 54;
				}
			}
		} else {
			// Before spawn, both keys read as 268435455, the no-new-press value, so the state
			// machine sees no keys.
			primaryKey = 268435455;
			secondaryKey = 268435455;
		}
		targetX = posX;
		targetY = posY;

		// 更新ステート.
		updateState();
		adjustForKey();

		selectSpriteFrame();

		if (attachedEffect != null) {
			// Saves the effect's cell into prevX and prevY before step moves it.
			attachedEffect.prevX = attachedEffect.cellX;
			attachedEffect.prevY = attachedEffect.cellY;

			attachedEffect.step();

			// 画面外に出たエフェクトを破棄.
			if (attachedEffect.screenX > 236 || attachedEffect.screenX < -60) {
				attachedEffect = null;
			}
		}

		setupAnimation();

		computeDirection();

		updateScreenPosition();

		resolveCollisions();

		if (GameScreen.panelOpen == false) {
			animTick++;
		}


	}

	/**
	 * Walking motion, only in state 2: 6 px per tick toward the pressed or held direction key,
	 * turning to face it.
	 */
	protected void adjustForKey() {
		if (this.state != 2) return;

		switch (secondaryKey) {
			case -4:
			case 54:
				facingRight = true;
				posX += 6;
				break;
			case -3:
			case 52:
				facingRight = false;
				posX -= 6;
				break;
			default:
				break;
		}

	}

	/**
	 * Draws the back layer of sprite 0x6c for state 31, 20 px above the feet. Layers 25, 26 and 27
	 * show for two ticks each early on, then 27 and 26 alternate. Other states draw nothing.
	 */
	private void drawEffect() {
		int sprite = 0;
		int layer = 0;
		switch (this.state) {
			case 0x1f:
				sprite = 0x6c;
				if (GameScreen.isInRange(0, 5, animTick)) {
					layer = (animTick / 2) % 3 + 0x19;
					break;
				}
				layer = (animTick / 2 % 2 == 1 ? 0 : 1) + 0x1a;
				break;
		}
		if (sprite <= 0) return;
		if (layer > 0) {
			IdTable.slotSprites[IdTable.allocSlot(sprite)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - 20 - GameScreen.offsetY), layer);
		}
	}

	/**
	 * Front counterpart of drawEffect for state 31: layers 28 to 30, then 30 and 29 alternating.
	 * It also draws chargeFrame, which is passed to stepWithinRange with bounds 21 and 24 and kept
	 * between calls.
	 */
	private void drawExtra() {
		int sprite = 0;
		int one = 0;

		switch (this.state) {
			case 0x1f:
				sprite = 0x6c;
				chargeFrame = GameScreen.stepWithinRange(0x15, 0x18, chargeFrame, 1, animTick);
				if (GameScreen.isInRange(0, 5, animTick)) {
					one = (animTick / 2) % 3 + 0x1c;
					break;
				}
				one = (animTick / 2 % 2 == 1 ? 0 : 1) + 0x1d;
				break;
			default:
				break;
		}
		if (sprite <= 0) return;
		if (chargeFrame > 0) {
			IdTable.slotSprites[IdTable.allocSlot(sprite)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - 20 - GameScreen.offsetY), chargeFrame);
		}
		if (one > 0) {
			IdTable.slotSprites[IdTable.allocSlot(sprite)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - 20 - GameScreen.offsetY), one);
		}
	}

	/**
	 * Extra layers on the body sprite frameId. In state 1, variant 2 shows layer 21 on every tenth
	 * tick. State 32 shows layers only on an even invincibleTimer, alternating 21 and 22 plus 23
	 * to 26 by tick, and state 33 alternates 21 and 22.
	 */
	protected void drawSpecial() {
		int f = 0, f2 = 0;
		switch (state) {
			case 1:
				switch (variant) {
					case 2:
						f = animTick % 10 == 0 ? 0x15 : 0;
						break;
				}
				break;
			case 32:
				if (invincibleTimer % 2 == 0) {
					f = animTick % 2 == 1 ? 0x15 : 0x16;
					f2 = animTick % 4 + 23;
				}
				break;
			case 33:
				f = animTick % 2 == 1 ? 0x15 : 0x16;
				break;
		}
		if (f > 0) {
			IdTable.slotSprites[IdTable.allocSlot(frameId)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - this.offsetY - GameScreen.offsetY), f);
		}
		if (f2 > 0) {
			IdTable.slotSprites[IdTable.allocSlot(frameId)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - this.offsetY - GameScreen.offsetY), f2);
		}
	}

	/**
	 * Overlay layer of frameId for the current state; variant 5 overrides it with 21, 22 and 23,
	 * cycling each tick.
	 */
	protected void drawFrame() {
		int f = 0, f2 = 0;
		switch (state) {
			case 4:
				f = animTick % 2 == 0 ? 0x15 : 0x16;
				break;
			case 6:
				f = animTick % 2 == 0 ? 0x15 : 0x16;
				break;
			case 11:
				switch (animTick) {
					case 2:
					case 3:
						f = 21;
						break;
					case 4:
					case 5:
						f = 22;
						break;
				}
				break;
			case 0x18:
				if (GameScreen.isInRange(0, 5, animTick)) {
					f = 0x15 + animTick / 2 % 2;
				}
				break;
			case 0x1d:
				if (GameScreen.isInRange(0, 10, animTick)) {
					f = 0x15;
					break;
				}
				f = 0x16;
				break;
			case 0x22:
				f = 21;
				break;
		}

		switch (variant) {
			case 5:
				f = 0x15 + (animTick % 3);
				break;
		}
		if (f > 0) {
			IdTable.slotSprites[IdTable.allocSlot(frameId)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - this.offsetY - GameScreen.offsetY), f);
		}
		if (f2 > 0) {
			IdTable.slotSprites[IdTable.allocSlot(frameId)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - this.offsetY - GameScreen.offsetY), f2);
		}
	}

	/**
	 * Draw order: back effect, scene-22 extra sprite, overlay, body, non-scene-22 extra sprite,
	 * extras, specials, the effect's own layer and the item banner. A frameId of 0 or below draws
	 * only drawEffect and drawExtra.
	 */
	protected void render() {

		// 無敵中は1フレームおきに描画を飛ばして点滅させる.
		if (invincible == true) {
			// Blink: while invincible, frames with an even invincibleTimer are skipped; states 6
			// and 19 cancel invincibility instead, and state 32 always draws.
			switch (state) {
				case 6:
				case 19:
					invincible = false;
					invincibleTimer = 0;
					break;
				case 32:
					break;
				default:
					if (invincibleTimer % 2 == 0) return;
					break;
			}
		}

		drawEffect();

		if (this.frameId <= 0) {
			drawExtra();
			return;
		}

		// In scene 22 the extra sprite goes under the body; otherwise it is drawn over it further
		// down.
		switch (StoryScene.aScene) {
			case 22:
				this.drawSprite(this.spriteId, this.frameIndex);
				break;
			default:
				break;
		}
		drawFrame();
		if (state == 6) {
		}

		// mirrored, set in state 23 on ticks 0 and 1, paints only layer -1 of the body instead of
		// all layers.
		if (mirrored == true) {
			IdTable.slotSprites[IdTable.allocSlot(frameId)].paintLayer(this.facingRight, (this.screenX + this.offsetX), (this.screenY - this.offsetY - GameScreen.offsetY), -1);
		} else {
			IdTable.slotSprites[IdTable.allocSlot(frameId)].paintAll(this.facingRight, (this.screenX + this.offsetX), (this.screenY - this.offsetY - GameScreen.offsetY));

		}

		switch (StoryScene.aScene) {
			case 22:
				break;
			default:
				this.drawSprite(this.spriteId, this.frameIndex);
				break;
		}
		drawExtra();

		drawSpecial();
		if (attachedEffect != null) {
			attachedEffect.paintExtra();
		}

		paint(GameCanvas.graphics, itemId);


	}

	/**
	 * State 7 shows the item icon and name after tick 10; itemID must be at least 1, since
	 * itemNames is indexed with itemID - 1.
	 */
	protected void paint(Graphics g, int itemID) {
		switch (state) {
			case 0x07:
				if (animTick > 10) {
					GameScreen.drawSpriteFrame(g, GameScreen.miscSprite.getImageAt(12), (this.screenX + (this.facingRight ? -8 : -16)), (this.screenY - 30), 24, 24, itemID, 20);
					GameScreen.drawOutlinedText(GameScreen.itemNames[itemID - 1], 16776010, 11419930, 88, 130, 33);
				}
			default:
				break;
		}

	}

	/**
	 * Draws layer alt of sprite id, shifted by drawShiftX and drawShiftY; ids below 1, such as the
	 * -1 from setupAnimation, draw nothing.
	 */
	protected void drawSprite(int id, int alt) {
		if (id < 1) return;
		IdTable.slotSprites[IdTable.allocSlot(id)].paintLayer(this.facingRight, (this.screenX + this.offsetX + this.drawShiftX), (this.screenY - this.offsetY - this.drawShiftY - GameScreen.offsetY), alt);
	}
}
