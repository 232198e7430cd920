import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Actor {
	public int state;
	private static Image[] sprites = new Image[16];
	private static Image effect;
	int health;
	int timer;
	int cooldown2;
	private int counter = 0;
	public int action = 0;
	private int attackSlot = 0;
	private int jumpSpeed = 0;
	public boolean charging = false;
	private int charging2 = 0;
	private boolean engaged = false;
	private int cooldown = 0;
	// selects which AI branch updateAi4 runs
	public int variant = 0;

	boolean sceneFlagSet = false;
	int burst = 0;

	private final void drawStateFrame(Graphics g, int x, int y) {
		if (state!=10) {
			hudX = posX + 8;
			hudY = posY + width + 2;
			hudWidth = 15;
			hudHeight = 5;
			world.drawShadow(g, 2, x + 8, y + height + 2);
		}

		switch (getState()) {
		case 1:
			DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 2, 3, 30, width, height, frame, 2,4,0,0,0);
			setPose(4);
			break;
		case 2:
			drawPartClamped(g, sprites[0], x, y, 1, 3, 0);
			setPose(3);
			break;
		case 3:
			DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 0, width, height, frame, 2, 4,0,0,0);
			// Game logic lives in the draw pass: the bullet fires on frame 3 of the attack
			// animation, offset 10 px when facing 2.
			switch (frame) {
			case 3:
				if (facing == 2) {
					spawnBullet(this, 17, facing, 0, posX + 10, posY + 3);
				} else {
					spawnBullet(this, 17, facing, 0, posX, posY + 3);
				}
				break;
			default:
				break;
			}
			setPose(4);
			break;
		case 4:
			DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 3, 2, 0, width, height, frame, 1, 3,0,0,0);
			switch (frame) {
			case 1:
				if (facing == 2) {
					spawnBullet(this, 4, facing, 10, posX + 8, posY - 2);
				} else {
					spawnBullet(this, 4, facing, -10, posX + 8, posY - 2);
				}
				break;
			default:
				break;
			}
			setPose(3);
			if (frame == 0) {
				setState(1);
			}
			break;
		case 5:

			if (charging) {
				DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 4, 1, 30, width, height, 0, 0,0,0,0,0);
				updateMovement(-6, 0);
				setPose(1);
				// When the charge animation wraps to frame 0, the boss switches to state 10 with
				// charging2 set, which plays the knocked-back slide there.
				if (frame == 0) {
					setState(10);
					charging2 = 1;
					charging = false;
				}
				break;
			} else {
				drawPartSized(g, sprites[1], x, y, 4, 1, 30,10,10);
				break;
			}
		case 10:

			if (health > 0) {
				if (charging2 != 0) {
					// Knockback slide: frames 0..2 push 10 and frame 3 pushes 6, then the boss
					// stops. Frame 1 is drawn 15 px higher to make a hop.
					if (frame <= 0) {
						if (facing == 2) {
							world.spawnEffect(3, posX - 4, posY + 17);
						} else if (facing == 1) {
							world.spawnEffect(3, posX - 6, posY + 17);
						}
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 1) {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y - 15, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 2) {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 3) {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-6, 0);
					} else {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
					}
				}

				else {
					DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
				}

				setPose(8);
				if (frame == 0) {
					setState(1);
					charging2 = 0;
				}
			} else {
				// Drawing only on even frames makes the dying boss flicker.
				if (frame % 2 == 0)
					DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1,4,30, width, height, frame,6 ,0,0,0,0);
				setPose(6);
				// Dropping loot and removing the boss happen together, only once the death
				// animation wraps back to frame 0. The roll is 33..83, and only rolls in 55..61
				// drop an item. Once the level has started, the roll is 56..61, so every roll
				// qualifies and only the height check at posY can block the drop.
				if (frame == 0) {
					int drop = DrawUtil.randomInt(33, 83);

					if (world.levelStarted) {
						drop = DrawUtil.randomInt(56, 61);
					}
					if (drop >= 55 && drop <= 61 && world.heightAt(posY)>112) {
						world.effects().spawn(drop, posX + 6, posY + 12, 0);
					}
					remove();
				}
			}
			// cooldown is set to 4 on every drawn frame of state 10. While cooldown is above 0,
			// contact damage and the distance-band attacks are skipped.
			cooldown = 4;
			break;
		case 18:

			if (health > 0) {
				switch (facing) {
				case 1:
					// The effect image holds two 28x19 rows. frame % 2 alternates between them, at
					// source y 0 and 19.
					DrawUtil.drawRegion(g, effect, x, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				case 2:
					DrawUtil.drawRegion(g, effect, x + 2, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				default:
					break;
				}
				DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 2, 3, 30, width, height, 0, 0,0,0,0,0);
				setPose(20);
				if (frame == 0) {
					setState(1);
				}
			}
			break;
		default:
			break;
		}

	}

	private final void drawPart(Graphics g, Image img, int baseX, int pad, int strip, int contactX, int fixedWidth) {
		DrawUtil.drawIndexedFrame(g, img, facing, baseX, pad, strip, contactX, fixedWidth, width, height, 0, 0,0,0,0,0);


	}

	private final void drawPartClamped(Graphics g, Image img, int baseX, int pad, int strip, int contactX, int fixedWidth) {
		// Frames 0..2 come from the given strip. Frame 3 uses the next strip with contactX - 1.
		// Later frames draw nothing.
		if (frame <= 2)
			DrawUtil.drawIndexedFrame(g, img, facing, baseX, pad, strip, contactX, fixedWidth, width, height,  frame, 0,1,2,0,0);

		else if (frame <= 3)
			DrawUtil.drawIndexedFrame(g, img, facing, baseX, pad, strip + 1, contactX - 1, fixedWidth, width, height,  frame, 3,0,0,0,0);

	}

	// ====== AI ======
	private final void chooseAction(Player2 player) {

		// No AI runs in the hit/death state. State 18 is handled below: it still deals contact
		// damage but makes no movement decisions.
		if(getState()==10)
			return;
		if (cooldown <= 0) {
			// Contact box and push direction mirror the player's facing. Note the +16 x offset and
			// the opposite jumpSpeed sign on the other side.
			if (player.facing == 2 ) 
				{
				targetX = posX;
				targetY = posY;
				flightFrames = 10;
				flightSpeed = 20;
				jumpSpeed = 22;
				collideWith(player);
				} 
			else {
				targetX = posX + 16;
				targetY = posY;
				flightFrames = 10;
				flightSpeed = 20;
				jumpSpeed = -22;
				collideWith(player);
				}
		}
		
		if(getState()==18)
			return;
		
		// The move bands apply only while the boss span posX..posX+30 lies inside the world.
		// Otherwise it just walks back toward the player, re-deciding every 10 ticks.
		if (world.edgeDistance(posX) > 0
				&& world.edgeDistance(posX + 30) < gameState.worldWidth) {
			// Attacks need the boss's feet no lower than the player's, a player not moving upward,
			// and a player state other than 4.
			if (this.posY + height <= player.posY + player.height && player.velocityY <= 0) {
				if (player.state != 4 ) {
					if (cooldown > 0) {
					}

					else {

						if (withinReach(player, 40,-25) && isNear(player, 5)) {
							// Changing distance band resets timer to 0, so a fresh decision is
							// taken this very call. Staying in the same band lets the running
							// timer finish first.
							if (attackSlot == 1)
								;

							else {
								timer = 0;
								attackSlot = 1;
							}

							if (timer == 0) {
								// Taking % 5 before Math.abs keeps the roll in 0..4. Rolls 0 and 1
								// reposition, and 2..4 attack, so 3 in 5 rolls attack.
								final int roll = Math.abs(random.nextInt() % 5);
								if (roll == 0) {
									action = 12;
									setState(2);
									facing = (facing == 2 ? 1 : 2);
									timer = 15;
									cooldown2 = DrawUtil.randomInt(0, 10);
								} else if (roll == 1) {
									action = 12;
									setState(2);
									faceTarget();
									turnAround();
									timer = 10;
									cooldown2 = DrawUtil.randomInt(0, 10);
								} else {
									action = 1;
									setState(3);
									faceTarget();
									timer = 15;
									cooldown2 = DrawUtil.randomInt(0, 10);
								}
							}
						}

						else if (withinReach(player, 60,-25)) {
							if (attackSlot == 2)
								;

							else {
								timer = 0;
								attackSlot = 2;
							}
							if (timer == 0) {
								// i == 3 matches neither inner branch, so timer stays 0 and the
								// fallback below picks the move on this same call.
								final int i = Math.abs(random.nextInt() % 5);

								if (i != 1 && i != 4) {
									if (i == 0) {
										action = 12;
										setState(2);
										faceTarget();
										turnAround();
										timer = 10;
										cooldown2 = DrawUtil.randomInt(0, 10);
									}

									else if (i == 2) {
										action = 12;
										setState(2);
										facing = (facing == 2 ? 1 : 2);
										timer = 15;
										cooldown2 = DrawUtil.randomInt(0, 10);
									}
								} else {
									action = 1;
									setState(3);
									faceTarget();
									timer = 15;
									cooldown2 = DrawUtil.randomInt(0, 10);
								}
							}
						}

						else if (withinReach(world.player, 250,-25) && action != 12)
							{
							if (attackSlot == 3)
								;

							else {
								timer = 0;
								attackSlot = 3;
							}
							action = 11;

							if (timer == 0) {

								setState(2);
								faceTarget();

								if (Math.abs(random.nextInt()) % 2 == 1) {
									moveTowardPlayer();
									timer = 15;
								} else {
									turnAround();

									timer = 10;
								}
							}
						}
					}
				}
			}

			else {
				if (attackSlot == 4)
					;

				else {
					timer = 0;
					attackSlot = 4;
				}
				if (timer == 0) {
					action = 11;
					setState(2);

					faceTarget();
					if (withinReach(world.player, 0, 200)) {
						moveTowardPlayer();
						
						timer = 15;
					} else {
						turnAround();
						timer = 10;
					}

				}
			}
			// Fallback for any call where no band set a timer. With cooldown2 at 0 the boss walks
			// (state 2) for a random 14..16 span, otherwise it idles.
			if (timer == 0) {
				action = 11;

				if (cooldown2 == 0) {
					setState(2);
					timer = DrawUtil.randomInt(14,16);
				} else {
					setState(1);
				}
				faceTarget();
				if (withinReach(world.player, 0, 200))
					moveTowardPlayer();

				else {
					if (Math.abs(random.nextInt()) % 2 == 1)
						moveTowardPlayer();

					else {
						turnAround();

					}
				}

			}
		}

		else {
			action = 11;
			if (timer == 0) {
				setState(2);

				moveTowardPlayer();
				faceTarget();

				timer = 10;
			}
		}

		if (action == 1) {

			if (getState() == 3) {

			}
		}

		else if (action == 11 || action == 12) {
			// Walking actions only advance while in walk state 2.
			if (getState() == 2)
				updateMovement(3, 3);
		}
	}

	private final void drawStateAlt(Graphics g, int x, int y) {
		if (state!=10) {
			hudX = posX + 8;
			hudY = posY + width + 2;
			hudWidth = 15;
			hudHeight = 5;
			world.drawShadow(g, 2, x + 8, y + height + 2);
		}

		// Second sprite set (sprites[4]) with the same state flow as drawStateFrame but different
		// strips and a two-bullet volley.
		switch (getState()) {
		case 1:
			drawPart(g, sprites[4], x, y, 2, 6, 0);
			break;
		case 2:
			drawPartClamped(g, sprites[4], x, y, 1, 7, 0);
			setPose(3);
			break;
		case 3:
			DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 4, 4, 0, width, height,  frame, 1,2,0,0,0);
			switch (facing) {
			case 1:
				switch (frame) {
				case 0:
					// Both bullets fire on frame 0, offset to the left of posX when facing 1 and
					// past the right side when facing 2.
					spawnBullet(this, 3, facing, 0, posX - 8, posY + 2);

					spawnBullet(this, 1, facing, -10, posX - 16, posY + 2);
					break;

				default:
					break;
				}
				break;
			case 2:
				switch (frame) {
				case 0:
					spawnBullet(this, 3, facing, 0, posX + 34, posY + 2);

					spawnBullet(this, 1, facing, 10, posX + 40, posY + 2);
					break;

				default:
					break;
				}
			default:
				break;
			}
			setPose(2);
			// counter counts completed shot loops. After the third loop (counter > 2) the boss
			// returns to idle and sets the player's velocityY to 30.
			if (frame == 0) {
				counter++;
				if (counter > 2) {
					setState(1);
					counter = 0;
					world.player.velocityY = 30;
				}
			}
			break;
		case 5:
			if (charging) {
				DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 6, 2, 0, width, height, 0, 0,0,0,0,0);
				updateMovement(-6, 0);
				setPose(1);
				if (frame == 0) {
					setState(10);
					charging2 = 1;
					charging = false;
				}
				break;
			} else {
				drawPartSized(g, sprites[4], x, y, 6, 2, 0,10,10);
				break;
			}
		case 10:

			if (health > 0) {
				if (charging2 != 0) {
					if (frame <= 0) {
						if (facing == 2) {
							world.spawnEffect(3, posX - 4, posY + 17);
						} else if (facing == 1) {
							world.spawnEffect(3, posX - 6, posY + 17);
						}

						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1, 0, width, height, frame,8, 0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 1) {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y - 15, 7, 1, 0, width, height, frame,8, 0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 2) {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1, 0, width, height,  frame,8, 0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 3) {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing,x, y, 7, 1, 0, width, height, frame, 8, 0,0,0,0);
						updateMovement(-6, 0);
					} else {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1, 0, width, height, frame, 8, 0,0,0,0);
					}
				}

				else {
					DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1,0, width, height, frame, 8, 0,0,0,0);
				}

				setPose(8);
				if (frame == 0) {
					setState(1);
					charging2 = 0;
				}
			} else {
				if (frame % 2 == 0)
					DrawUtil.drawIndexedFrame(g, sprites[4],facing, x, y, 7, 1, 0, width, height,   frame, 6,0,0,0,0);
				setPose(6);
				// Same drop rule as the first sprite set. Outside a started level, most rolls in
				// 33..83 fall outside 55..61 and drop nothing.
				if (frame == 0) {
					int drop = DrawUtil.randomInt(33, 83);

					if (world.levelStarted) {
						drop = DrawUtil.randomInt(56, 61);
					}

					if (drop >= 55 && drop <= 61 && world.heightAt(posY) > 112)
					{
						world.effects().spawn(drop, posX + 6, posY + 12, 0);
					}
					remove();
				}
			}
			cooldown = 4;
			break;
		case 18:

			if (health > 0) {
				switch (facing) {
				case 1:
					DrawUtil.drawRegion(g, effect, x, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				case 2:
					DrawUtil.drawRegion(g, effect, x + 2, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				default:
					break;
				}

				DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 2, 6, 0, width, height,  0, 0,0,0,0,0);
				setPose(20);
				if (frame == 0) {
					setState(1);
				}
			}
			break;

		default:
			break;
		}
	}

	private static final Random random = new Random();

	private void updateAi4(final Player2 player) {
		
		// As in chooseAction, the boss makes no decisions while in state 10.
		if (getState()==10)
				return;

		
		// Engaged boss, on its exit path: when off either world edge, it walks back in for 10
		// ticks with cooldown2 = 20. Otherwise it idles toward the player until cooldown2 runs
		// out, then walks away. All of this happens only while Stage.textDone is false.
		if (engaged) {
			if (timer <= 0) {
				if ((world.edgeDistance(posX) < 0) && action != 12) {
					facing = 2;
					action = 11;
					setState(2);
					timer = 10;
					cooldown2 = 20;
				} 
				
				else if(world.edgeDistance(posX+width) > gameState.worldWidth  && action != 12){
					facing =1;
					action = 11;
					setState(2);
					timer = 10;
					cooldown2 = 20;
				}
					
				else {
					
					if(cooldown2 > 0 && !Stage.textDone)
					{
					 setState(1);
					faceTarget();
					world.clearTargets();
					}
					
					else if(!Stage.textDone){
					faceAway();
					action = 12;
					setState(2);
					timer = 10;
					}

					// The boss is removed only when wholly outside the world: right edge below 0,
					// or left edge beyond worldWidth.
					if ((world.edgeDistance(posX + width) < 0)
							|| (world.edgeDistance(posX) > gameState.worldWidth)) {
						
						remove();
					}
				}
			}
		}

		else {
			if (cooldown <= 0) {
				// Contact area is wider and lower here than in chooseAction (+24 x, +8 y, 12..16
				// flight frames, jumpSpeed ±26/30).
				if (player.facing == 2 ) 
					{
					targetX = posX;
					targetY = posY+8;
					flightFrames = 16;
					flightSpeed = 20;
					jumpSpeed = 26;
					collideWith(player);
					} 
				else {
					targetX = posX + 24;
					targetY = posY+8;
					flightFrames = 12;
					flightSpeed = 20;
					jumpSpeed = -30;
					collideWith(player);
					}
			}

			// While flashTimer runs, the boss is held idle.
			if (Stage.flashTimer <= 0) {
				if (variant == 6) {
					if (this.posY + this.height <= player.posY + player.height + 3
							&& Math.abs(random.nextInt()) % 3 >= 1 && player.state != 4
							&& player.velocityY <= 0 && attackSlot != 100)

					{
						if (inZone(player,-27)) {
							if (attackSlot == 2)
								;

							else {
								timer = 0;
								attackSlot = 2;
							}
							if (timer == 0) {
								action = 6;
								setState(15);
								faceTarget();
								 counter = 0;
								timer = 15;
							}
						}
					} else {
						if (timer == 0) {
							if (player.state == 7) {
								attackSlot = 5;
								timer = 15;
								moveTowardPlayer();
								action = 7;
								setState(7);
								 burst = 3;
								 counter = 0;
								faceTarget();
							}

							else if (isOnScreen()) {

								if (cooldown2 == 0) {
									attackSlot = 6;
									action = 11;
									setState(2);
									timer = DrawUtil.randomInt(8,10);
									faceTarget();

									if (withinReach(player, 0, 200)) {
										moveTowardPlayer();

									} else {
										turnAround();

									}
								}
							}

							else if (withinRange(player, 50)) {
								attackSlot = 7;
								burst = 4;
								
								timer = 15;
								action = 7;
								setState(7);
								counter = 0;
								moveTowardPlayer();
								faceTarget();
							} else {
								attackSlot = 8;
								action = 11;
								setState(2);

								// posY 90..120 is the lane in which the boss chases directly.
								// Outside it, only the movement flags are set, with a short 5-tick
								// timer so the choice is soon reconsidered.
								if (posY >= 90 && posY <= 120)
								{
									moveTowardPlayer();
									faceTarget();
									timer = DrawUtil.randomInt(8,10);
								}

								else {
									if (posY < 90)
									{
										 movingLeft = false;
										 movingRight = true;
					
										timer = 5;
									} else if (posY > 120)
									{
										 movingRight = false;
										 movingLeft = true;
					
										timer = 5;
									}
								}
							}
						}
					}
				}

				else {
				
					if (!isOnScreen())
						faceTarget();
					
					// attackSlot 100 marks this counter-attack. The distance-band checks below
					// require attackSlot != 100, so those bands stay locked out while it holds.
					if(state == 5 && player.stance!=5){
						if (attackSlot == 100)
							;
						else {
							timer = 0;
							attackSlot = 100;
						}
						
						if (timer == 0) {
							final int roll = Math.abs(random.nextInt() % 5);
							if (roll == 0) {
								action = 2;
								setState(7);
								timer = 20;
								counter = 0;
								// This never flips to 2: facing 2 becomes 1, and any other value
								// is kept.
								facing = (facing == 2 ? 1 : facing);
							} else if (roll == 1) {
								action = 4;
								setState(3);
								timer = 15;
								counter = 0;
								faceTarget();
							} else if (roll >= 2) {
								action = 3;
								setState(4);
								timer = 15;
								counter = 0;
								faceTarget();
							}
						}
						
					}
					
					if (cooldown > 0) {
						if (attackSlot == 1)
							;

						else {
							timer = 0;
							attackSlot = 1;
						}
						action = 11;
						faceAway();
						if (timer == 0) {
							setState(2);
							timer = 15;
							counter = 0;
						}
					} else {
						
						if ((this.posY + this.height <= player.posY + player.height + 3)
								&& (Math.abs(random.nextInt()) % 3 >= 1)
								&& (player.state != 4)
								&& player.velocityY <= 0 && attackSlot != 100) {
							if (withinReach(player, 30,-27)) {
								if (attackSlot == 2)
									;

								else {
									timer = 0;
									attackSlot = 2;
								}
								int i = Math.abs(random.nextInt() % 4);

								if (timer == 0) {
									if (i == 0) {
										action = 1;
										setState(2);
										timer = 30;
										counter = 0;
										faceTarget();
									}

									else if (i == 1)

									{
										action = 2;
										setState(7);
										moveTowardPlayer();
										timer = 30;
										counter = 0;
										faceTarget();
									}

									else if (i == 2) {
										action = 11;
										setState(2);
										timer = 15;
										counter = 0;
										faceAway();
									}

									else if (i == 3) {
										setState(1);
										timer = 5;
										counter = 0;
										faceTarget();
									}
								}
							}

							else if (withinReach(player, 50,-27)) {
								if (attackSlot == 3)
									;

								else {
									timer = 0;
									attackSlot = 3;
								}
								int i = Math.abs(random.nextInt() % 3);

								if (timer == 0) {
									if (i == 0) {
										action = 3;
										setState(4);
										timer = 15;
										counter = 0;
										faceTarget();
									}

									else if (i == 1) {
										action = 4;
										setState(3);
										timer = 15;
										counter = 0;
										faceTarget();
									}

									else if (i == 2) {
										action = 5;
										setState(4);
										timer = 15;
										counter = 0;
										faceTarget();
									}
								}
							}

							else if (withinReach(player, 80,-27)) {
								if (attackSlot == 4)
									;

								else {
									timer = 0;
									attackSlot = 4;
								}
								{

									if (timer == 0) {
										if ((world.edgeDistance(posX
												+ width) < 0)
												|| (world.edgeDistance(posX) > gameState.worldWidth)) {
											action = 7;
											timer = 15;
											moveTowardPlayer();
											setState(7);
											burst = 5;
											counter = 0;
											faceTarget();
										} else {
											action = 11;
											setState(2);
											moveTowardPlayer();
											timer = DrawUtil.randomInt(8,10);
											counter = 0;
											faceTarget();
										}
									}
								}
							}

						} else {
							if (timer == 0) {
								if (player.state == 7) {
									attackSlot = 5;
									timer = 15;
									moveTowardPlayer();
									action = 7;
									setState(7);
									 burst = 3;
									 counter = 0;
									faceTarget();
								}

								else if (isOnScreen()) {

									if (cooldown2 == 0) {
										attackSlot = 6;
										action = 11;
										setState(2);
										timer = DrawUtil.randomInt(8,10);
										faceTarget();

										if (withinReach(player, 0, 200)) {
											moveTowardPlayer();

										} else {
											int i = DrawUtil.randomInt(0, 5);
											if (i != 1 && i != 4) {
												turnAround();
											}

											else {
												if (this.posY >= 90
														&& this.posY <= 120)
	{
													moveTowardPlayer();
	}

												else {
													if (this.posY < 90)
													{
														 movingLeft = false;
														 movingRight = true;
							
														timer = 4;
													} else if (this.posY > 120)
													{
														 movingRight = false;
														 movingLeft = true;
							
														timer = 4;
													}
												}
											}
										}
									}
								}

								else {
									if ((world.edgeDistance(posX
											+ width) < 0)
											|| (world.edgeDistance(posX) > gameState.worldWidth)) {
										// When the boss is outside the world, it is placed back at
										// y 150 if the player's feet are above 140, else at y 70,
										// before starting the burst attack.
										if (player.posY + player.height < 140) {
											posY = 150;
										}
										else {
											posY = 70;
										}
									}

									{

										attackSlot = 7;
										burst = 4;	
										timer = 15;
										action = 7;
										setState(7);
										counter = 0;
										moveTowardPlayer();
										faceTarget();
									}
								}
							}
						}
					}
				}
			} else {
				setState(1);
			}
		}

		
		
		if (action == 1) {
			switch (state) {

			case 2:
				updateMovement(6, 4);
				triggerAttack(2, 8, action);
				break;
			case 4:
				triggerAttack(1, 1, action);
				break;
			case 7:
				updateMovement(10, 4);
				triggerAttack(3, 4, action);
				break;
			case 8:
				updateMovement(6, 4);
				triggerAttack(1, 7, action);
				break;


		
			default:
				break;
			}
		} else if (action == 2) {

			switch (getState()) {

			default:
				break;
			case 7:
				updateMovement(15, 4);
				triggerAttack(4, 3, action);
				break;
			case 3:
				triggerAttack(3, 1, action);
				break;
			}

		} else if (action == 3) {
			if (getState() == 4) {
				triggerAttack(1, 1, action);
			}
		} else if (action == 4) {
			if (getState() == 3) {
				triggerAttack(3, 1, action);

			}
		} else if (action == 5) {
			if (getState() == 4) {
				triggerAttack(1, 2, action);
			} else if (getState() == 2) {
				updateMovement(6, 6);
				// Action 5 in walk state 2 passes 3 as the action argument, unlike the other
				// calls, which pass action.
				triggerAttack(1, 4, 3);
			}
		} else if (action == 6) {
			if (getState() == 15) {
				scheduleAction(3,1,action);

			}
		} else if (action == 7) {

			switch (getState()) {

			default:
				break;
			case 7:
				updateMovement(15, 4);
				// burst sets how many shots this action 7 run schedules: 3 when the player is in
				// state 7, 4 and 5 in the other cases above.
				scheduleAction(burst,1,action);
							break;
	
			}

		} else if (action == 11 || action == 12) {
			if (getState() == 2)
				updateMovement(6, 6);
		}

		

		// One-shot trigger: on boss stage 5, the first call with health at or below 1200 raises
		// the popup and sets flashTimer to 10. While flashTimer is above zero, the check further
		// up holds the boss in idle state 1. sceneFlagSet keeps this from firing again.
		if (!sceneFlagSet
				&& gameState.bossStage == 5 && health<=1200) {
			Stage.popupPending = true;
			Stage.flashTimer = 10;
			sceneFlagSet = true;
		}

	}

}
