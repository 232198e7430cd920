import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss actor with two draw routines, drawBody and drawBossBody, and one AI routine, updateAi3.
 * Each draw routine also advances animation, spawns bullets and moves the boss, so it changes game
 * state as well as drawing.
 */
public final class Boss extends Actor {

    public int state;
    /**
     * Static, so every Boss instance shares the same sprite sheets.
     */
    private static Image[] sprites = new Image[16];
    private static Image shadowImage;
    public static Image bodyImage;
    int health;
    int timer;
    int cooldown2;
    private int counter = 0;
    public int action = 0;
    private int attackSlot = 0;
    private int jumpSpeed = 0;
    public boolean awake = false;
    public boolean charging = false;
    private int charging2 = 0;
    int effectFrame2 = 0;
    private boolean engaged = false;
    private int cooldown = 0;
    public int priority = 0;
    public boolean active = true;
    /**
     * One generator shared by all instances. Every Math.abs(nextInt() % k) below yields 0..k-1,
     * because the remainder is taken before abs.
     */
    private static final Random random = new Random();
    /**
     * Static, so setting it on one boss's death is seen through every Boss instance.
     */
    public static boolean finished = false;
    int burst = 0;

    public void setPriority(final int val) {
        this.priority = val;
    }

    /**
     * The posX/posY parameters are draw coordinates, while this.posX/this.posY are world
     * coordinates. The hitbox is built from the world ones and the shadow is drawn at the draw
     * ones.
     */
    private final void drawBody(final Graphics g, final int posX, final int posY) {
        world.drawActorState(g, this.stance, this.health);
        if (this.state == 1) {
            if (this.facing == 2) {
                this.bodyX = this.posX + 16;
                this.bodyY = this.posY + this.bodyOffset + 2;
                this.bodyW = 23;
                this.bodyH = 5;
                world.drawShadow(g, 1, posX + 16, posY + this.bodyOffset + 2);
            } else {
                this.bodyX = this.posX + 4;
                this.bodyY = this.posY + this.bodyOffset + 2;
                this.bodyW = 23;
                this.bodyH = 5;
                world.drawShadow(g, 1, posX + 4, posY + this.bodyOffset + 2);
            }
        }
        else if (this.state != 10) {
            if (this.facing == 2) {
                this.bodyX = this.posX + 10;
                this.bodyY = this.posY + this.bodyOffset + 2;
                this.bodyW = 23;
                this.bodyH = 5;
                world.drawShadow(g, 1, posX + 10, posY + this.bodyOffset + 2);
            } else {
                this.bodyX = this.posX + 10;
                this.bodyY = this.posY + this.bodyOffset + 2;
                this.bodyW = 23;
                this.bodyH = 5;
                world.drawShadow(g, 1, posX + 10, posY + this.bodyOffset + 2);
            }
        }
        switch (this.getState()) {
        	case 1:
        		this.faceTarget();
        		this.drawPart(g, Boss.sprites[2], posX, posY, 1, 4, 0);
        		break;
			case 2:
				this.drawPartClamped(g, Boss.sprites[3], posX, posY, 1, 3, 0);
				this.setAnimFrames(3);
				break;
			case 3:
				this.faceTarget();
				DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 3, 2, 0, this.bodyOffset, this.height, this.frame, 0, 3, 0, 0, 0);
				// Fires only while frame is 0. Facing 1 shoots left with speed -16 and facing 2
				// shoots right with +16. Any other facing spawns nothing.
				if (this.frame == 0) {
					switch (this.facing) {
						case 1:
							this.spawnBullet(this, 1, this.facing, -16, this.posX - 12, this.posY + 8);
							this.spawnBullet(this, 3, this.facing, 0, this.posX - 6, this.posY + 5);
							// Two more type-1 bullets, 6 px apart further out: x = posX-18 and
							// posX-24 when facing 1, posX+52 and posX+58 when facing 2.
							for (int i = 0; i < 2; ++i) {
								this.spawnBullet(this, 1, this.facing, -16, this.posX - 18 - 6 * i, this.posY + 8);
							}
							break;
						case 2:
							this.spawnBullet(this, 1, this.facing, 16, this.posX + 46, this.posY + 8);
							this.spawnBullet(this, 3, this.facing, 0, this.posX + 40, this.posY + 5);
							for (int i = 0; i < 2; ++i) {
								this.spawnBullet(this, 1, this.facing, 16, this.posX + 52 + 6 * i, this.posY + 8);
							}
							break;
						default:
							break;
					}
				}
				this.setAnimFrames(3);
				break;
			case 4:
				this.faceTarget();
				DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 3, 2, 40, this.bodyOffset, this.height, this.frame, 1, 3, 0, 0, 0);
				// On frame 2, three type-4 bullets stacked 16 px apart, at posY, posY+16 and
				// posY+32.
				if (this.frame == 2) {
					switch (this.facing) {
						case 1:
							for (int i = 0; i < 3; ++i) {
								this.spawnBullet(this, 4, this.facing, -16, this.posX - 16, this.posY + 16 * i);
							}
							break;
						case 2:
							for (int i = 0; i < 3; ++i) {
								this.spawnBullet(this, 4, this.facing, 16, this.posX + 40, this.posY + 16 * i);
							}
							break;
						default:
							break;
					}
				}
				this.setAnimFrames(3);
				break;
			case 5:
				this.faceTarget();
				// Knockback start: push opposite to facing for one frame. When frame wraps to 0,
				// switch to state 10 with charging2 = 1 so the state-10 knockback path runs.
				if (this.charging) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 3, 2, 80, this.bodyOffset, this.height, 0, 0, 0, 0, 0, 0);
					if (this.facing == 2) {
						this.nudge(-12);
					} else if (this.facing == 1) {
						this.nudge(12);
					}
					this.updateMovement(-12, 0);
					this.setAnimFrames(1);
					if (this.frame == 0) {
						this.setState(10);
						this.charging2 = 1;
						this.charging = false;
					}
					break;
				}
				this.drawHurtPart(g, Boss.sprites[2], posX, posY, 3, 2, 80, 20, 5);
				break;
			case 7:
				DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 1, 4, 0, this.bodyOffset, this.height, this.frame, 0, 1, 0, 0, 0);
				this.drawWings(g, posX, posY);
				this.setAnimFrames(1);
				break;
			case 8:
				if (this.frame <= 0) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 2, 3, 40, this.bodyOffset, this.height, this.frame, 0, 0, 0, 0, 0);
				} else if (this.frame <= 1) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY - 10, 1, 4, 40, this.bodyOffset, this.height, this.frame, 1, 0, 0, 0, 0);
				} else if (this.frame <= 2) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 1, 4, 40, this.bodyOffset, this.height, this.frame, 2, 0, 0, 0, 0);
				}
				this.setAnimFrames(2);
				break;
			case 10:
				if (this.health > 0) {
					// charging2 is nonzero only after the state-5 knockback. Frames 0-2 push 12
					// px, frame 3 pushes 8 px, and later frames do not move.
					if (this.charging2 != 0) {
						if (this.frame <= 0) {
							if (this.facing == 2) {
								world.spawnEffect(3, this.posX - 4, this.posY + 27);
							} else if (this.facing == 1) {
								world.spawnEffect(3, this.posX - 6, this.posY + 27);
							}
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.nudge(-12);
							} else if (this.facing == 1) {
								this.nudge(12);
							}
						} else if (this.frame <= 1) {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY - 15, 4, 1, 80, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.nudge(-12);
							} else if (this.facing == 1) {
								this.nudge(12);
							}
						} else if (this.frame <= 2) {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.nudge(-12);
							} else if (this.facing == 1) {
								this.nudge(12);
							}
						} else if (this.frame <= 3) {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.nudge(-8);
							} else if (this.facing == 1) {
								this.nudge(8);
							}
						} else {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
						}
					} else {
						DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
					}
					this.setAnimFrames(8);
					// After the 8-frame animation wraps, return to idle and clear the knockback
					// flag so the next state 10 does not push.
					if (this.frame == 0) {
						this.setState(1);
						this.charging2 = 0;
					}
				} else if (gameState.currentLevel == 4) {
					if (this.frame % 2 == 0) {
						DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 14, 0, 0, 0, 0);
					}
					this.setAnimFrames(14);
					if (this.frame == 0) {
						this.setState(1);
						this.faceTarget();
						this.cooldown = 1000;
						this.engaged = true;
						this.cooldown2 = 10;
						this.timer = 0;
					}
				} else {
					// On other levels, blink for 6 frames and then leave the world.
					if (this.frame % 2 == 0) {
						DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 4, 1, 80, this.bodyOffset, this.height, this.frame, 6, 0, 0, 0, 0);
					}
					this.setAnimFrames(6);
					if (this.frame == 0) {
						this.removeFromWorld();
					}
				}
				// Runs on every state-10 draw, whatever branch ran above: 20 when the player's
				// attackState is 5, otherwise 6.
				if (world.player.attackState == 5) {
					this.cooldown = 20;
				}
				else {
					this.cooldown = 6;
				}
				break;
			case 15:
				{
					this.faceTarget();
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, posX, posY, 1, 4, 80, this.bodyOffset, this.height, this.frame, 1, 3, 0, 0, 0);
					// Random jitter: n shifts the bullet vertically, n2 shifts its x and, on
					// frames 0 and 2, its speed.
					final int n = DrawUtil.randomInt(0, 4);
					final int n2 = DrawUtil.randomInt(0, 2);
					switch (this.facing) {
						case 1:
							if (this.frame <= 0) {
								// A bullet is spawned on every draw in state 15, one per frame
								// 0-3. Facing 1 fires left, facing 2 fires right.
								this.drawFrame(g, Boss.bodyImage, posX - 17 + n2, posY + 11);
								this.spawnBullet(this, 24, this.facing, -(10 + n2), this.posX - 21 - n2, this.posY + 11 + n);
							} else if (this.frame <= 1) {
								this.drawFrame(g, Boss.bodyImage, posX - 17, posY + 12);
								this.spawnBullet(this, 24, this.facing, -10, this.posX - 20 - n2, this.posY + 10 + n);
							} else if (this.frame <= 2) {
								this.drawFrame(g, Boss.bodyImage, posX - 17 + n2, posY + 11);
								this.spawnBullet(this, 24, this.facing, -(10 + n2), this.posX - 21 - n2, this.posY + 11 + n);
							} else if (this.frame == 3) {
								this.drawFrame(g, Boss.bodyImage, posX - 17, posY + 12);
								this.spawnBullet(this, 24, this.facing, -10, this.posX - 21 - n2, this.posY + 10 + n);
							}
							break;
						case 2:
							if (this.frame <= 0) {
								this.drawFrame(g, Boss.bodyImage, posX + 38, posY + 11);
								this.spawnBullet(this, 24, this.facing, 10 + n2, this.posX + 56 + n2, this.posY + 10 + n);
							} else if (this.frame <= 1) {
								this.drawFrame(g, Boss.bodyImage, posX + 38, posY + 12);
								this.spawnBullet(this, 24, this.facing, 10, this.posX + 57 + n2, this.posY + 10 + n);
							} else if (this.frame <= 2) {
								this.drawFrame(g, Boss.bodyImage, posX + 38, posY + 11);
								this.spawnBullet(this, 24, this.facing, 10 + n2, this.posX + 56 + n2, this.posY + 10 + n);
							} else if (this.frame <= 3) {
								this.drawFrame(g, Boss.bodyImage, posX + 38, posY + 12);
								this.spawnBullet(this, 24, this.facing, 10, this.posX + 57 + n2, this.posY + 10 + n);
							}
							break;
						default:
							break;
					}
					this.setAnimFrames(3);
					break;
				}
		}
    }

    // Draws the two-frame flash sprite, alternating frames on each call.
    private final void drawFrame(final Graphics g, final Image image, final int posX, final int posY) {
        DrawUtil.drawIndexedFrame(g, Boss.bodyImage, this.facing, posX, posY, 1, 2, 0, 19, 11, this.effectFrame2, 0, 1, 1, 1, 1);
        if (this.effectFrame2 < 1) {
            ++this.effectFrame2;
        } else {
            this.effectFrame2 = 0;
        }
    }

    /**
     * Facing 2 uses the 18x35 slice at source x 0 and facing 1 uses the slice at x 18. While
     * action is 2, a second copy is drawn 10 px further back.
     */
    private final void drawWings(final Graphics g, final int posX, final int posY) {
        if (this.facing == 2) {
            DrawUtil.drawRegion(g, Boss.shadowImage, posX + 5, posY + 5, 0, 0, 18, 35);
            if (this.action == 2) {
                DrawUtil.drawRegion(g, Boss.shadowImage, posX - 5, posY + 5, 0, 0, 18, 35);
            }
        } else if (this.facing == 1) {
            DrawUtil.drawRegion(g, Boss.shadowImage, posX + 15, posY + 5, 18, 0, 18, 35);
            if (this.action == 2) {
                DrawUtil.drawRegion(g, Boss.shadowImage, posX + 25, posY + 5, 18, 0, 18, 35);
            }
        }
    }

    /**
     * Chooses the boss's next action from the player's distance. timer == 0 means a new choice is
     * due. attackSlot records which distance band made the last choice.
     */
    private final void updateAi3(final Player2 player) {
        // The hurt/dying state is never interrupted by AI decisions.
        if (this.getState() == 10) {
            return;
        }
        // Contact attack, only when cooldown has run out and the boss is not in action 1. The box
        // follows which way the player faces, not the boss: x = posX..posX+16 when the player
        // faces 2, otherwise posX+20..posX+36.
        if (this.cooldown <= 0 && this.action != 1) {
            if (player.facing == 2) {
                this.attackX = this.posX;
                this.attackY = this.posY + 2;
                this.attackW = 16;
                this.attackH = 28;
                jumpSpeed = 20;
                this.collideWith(player);
            } else {
                this.attackX = this.posX + 20;
                this.attackY = this.posY + 2;
                this.attackW = 16;
                this.attackH = 28;
                jumpSpeed = -26;
                this.collideWith(player);
            }
        }
        if (this.active) {
            // Choices are made only when the boss is not busy (action 14, 1, 4 or 3), its feet are
            // at most 5 px below the player's, the player's stance is not 4, and the player is not
            // moving down.
            if (this.action != 14 && this.action != 1 && this.action != 4 && this.action != 3 && this.posY + this.height <= world.player.posY + world.player.height + 5 && player.stance != 4 && player.vy <= 0) {
                // Bands are tested from nearest (0) to farthest (416). Entering a different band
                // resets timer to 0, so a choice is made at once instead of waiting out the
                // previous action.
                if (this.inRange(player, 0, -25)) {
                    if (this.attackSlot != 1) {
                        this.timer = 0;
                    }
                    this.attackSlot = 1;
                    if (this.timer == 0) {
                        // Alternates: the first close choice fires action 4 (state 3) and sets
                        // burst to 1, the next one does action 14 and resets burst. The sequence
                        // is 4, 14, 4, 14.
                        if (this.burst >= 1) {
                            this.action = 14;
                            this.setState(2);
                            this.resetAttack();
                            // Facing 2 becomes 1. Any other facing is kept.
                            this.facing = ((this.facing == 2) ? 1 : this.facing);
                            this.counter = 0;
                            this.timer = 8;
                            this.burst = 0;
                        }
                        else {
                            this.action = 4;
                            this.setState(3);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 20;
                            ++this.burst;
                        }
                    }
                }
                else if (this.inRange(player, 16, -25) && this.playerNearby(player, 10) && this.action != 13 && this.attackSlot != 2) {
                    if (this.attackSlot != 2) {
                        this.timer = 0;
                    }
                    this.attackSlot = 2;
                    if (this.timer == 0) {
                        // 1 in 5 backs off (action 11, facing away). Otherwise action 3 in state
                        // 13.
                        final int abs = Math.abs(random.nextInt() % 5);
                        if (abs == 0) {
                            this.action = 11;
                            this.setState(2);
                            this.resetAttack();
                            this.faceAway();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (abs >= 1) {
                            this.action = 3;
                            this.setState(13);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 30;
                        }
                    }
                }
                else if (this.inRange(player, 30, -25) && this.attackSlot != 2 && this.attackSlot != 1 && this.action != 13) {
                    if (this.attackSlot != 3) {
                        this.timer = 0;
                    }
                    this.attackSlot = 3;
                    if (this.timer == 0) {
                        final int abs2 = Math.abs(random.nextInt() % 5);
                        if (abs2 == 0) {
                            this.action = 11;
                            this.setState(2);
                            this.resetAttack();
                            this.faceAway();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (abs2 == 1) {
                            this.action = 13;
                            this.setState(2);
                            this.resetAttack();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (abs2 >= 2) {
                            if (this.playerNearby(player, 20)) {
                                this.action = 1;
                                this.setState(12);
                                this.resetAttack();
                                this.faceTarget();
                                this.counter = 0;
                                this.timer = 30;
                            }
                        }
                    }
                }
                else if (this.attackSlot != 2 && this.attackSlot != 3 && this.inRange(player, 50, -25)) {
                    if (this.attackSlot != 4) {
                        this.timer = 0;
                    }
                    this.attackSlot = 4;
                    if (this.timer == 0) {
                        // Rolls 0 and 2 both give action 11. Roll 2 also calls turnAround before
                        // facing the target.
                        final int abs3 = Math.abs(random.nextInt() % 3);
                        if (abs3 == 0) {
                            this.action = 11;
                            this.setState(2);
                            this.resetAttack();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (abs3 == 1) {
                            this.action = 13;
                            this.setState(2);
                            this.resetAttack();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (abs3 == 2) {
                            this.action = 11;
                            this.setState(2);
                            this.turnAround();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                    }
                }
                else if (this.attackSlot != 2 && this.attackSlot != 3 && this.attackSlot != 4 && this.inRange(player, 416, -25)) {
                    if (this.attackSlot != 6) {
                        this.timer = 0;
                    }
                    this.attackSlot = 6;
                    if (this.timer == 0) {
                        this.action = 11;
                        this.setState(2);
                        this.resetAttack();
                        this.faceTarget();
                        this.counter = 0;
                        this.timer = 15;
                    }
                }
            }
            // Fallback when no band set a timer this call (or the current timer has reached 0).
            if (this.timer == 0) {
                this.attackSlot = 11;
                // Off screen, the boss snaps to the player's posY before choosing. A roll of 2 in
                // the near case chooses nothing.
                if (this.isOutOfView()) {
                    this.attackSlot = 13;
                    this.posY = player.posY;
                    if (this.inRange(player, 20, -25)) {
                        final int abs4 = Math.abs(random.nextInt() % 3);
                        if (abs4 == 0) {
                            this.action = 3;
                            this.setState(13);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 30;
                        }
                        else if (abs4 == 1) {
                            this.action = 1;
                            this.setState(8);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 30;
                        }
                    }
                    else {
                        this.action = 11;
                        this.setState(2);
                        this.faceTarget();
                        this.turnAround();
                        this.counter = 0;
                        this.timer = 15;
                    }
                }
                else {
                    this.action = 11;
                    // setState(2) and a new random timer happen only while cooldown2 is 0.
                    // Otherwise timer stays 0 and this fallback runs again next call.
                    if (this.cooldown2 == 0) {
                        this.setState(2);
                        this.timer = DrawUtil.randomInt(5, 10);
                    }
                    this.faceTarget();
                    if (this.inRange(player, 0, 200)) {
                        this.resetAttack();
                        this.faceAway();
                    }
                    else {
                        this.turnAround();
                    }
                }
            }
            // Placed after every choice above, so a falling player within 45 always forces the
            // idle state 1 for this call.
            if (player.vy > 0 && this.playerNearby(player, 45)) {
                this.setState(1);
                this.faceTarget();
            }
            // Multi-step actions: action 1 moves in state 12, then schedules state 14, then 1.
            // Actions 3 and 4 trigger their attack only in their own states (13 and 3).
            if (this.action == 1) {
                switch (this.getState()) {
                    case 12:
                        this.updateMovement(6, 4);
                        this.scheduleAction(1, 14, this.action);
                        break;
                    case 14:
                        this.scheduleAction(1, 1, this.action);
                        break;
                }
            }
            else if (this.action == 3) {
                switch (this.getState()) {
                    case 13:
                        this.triggerAttack(1, 1, this.action);
                        break;
                }
            }
            else if (this.action == 4 && this.getState() == 3) {
                this.triggerAttack(1, 1, this.action);
            }
            // State 2 is the walk/retreat state chosen above. Movement is applied here, not in the
            // draw code.
            if (this.getState() == 2) {
                this.updateMovement(6, 6);
            }
        }
    }

    /**
     * Same layout as drawBody, but with a 35x9 hitbox and other sprite sheets. In states 10 and 21
     * the hitbox keeps its last value and no shadow is drawn.
     */
    private final void drawBossBody(final Graphics g, final int posX, final int posY) {
        world.drawActorState(g, this.stance, this.health);
        if (this.state == 3) {
            if (this.facing == 2) {
                this.bodyX = this.posX;
                this.bodyY = this.posY + this.bodyOffset + 2;
                this.bodyW = 35;
                this.bodyH = 9;
                world.drawShadow(g, 3, posX, posY + this.bodyOffset + 2);
            } else {
                this.bodyX = this.posX + 15;
                this.bodyY = this.posY + this.bodyOffset + 2;
                this.bodyW = 35;
                this.bodyH = 9;
                world.drawShadow(g, 3, posX + 15, posY + this.bodyOffset + 2);
            }
        }
        else if (this.state != 10 && this.state != 21) {
            this.bodyX = this.posX + 8;
            this.bodyY = this.posY + this.bodyOffset + 2;
            this.bodyW = 35;
            this.bodyH = 9;
            world.drawShadow(g, 1, posX + 8, posY + this.bodyOffset + 2);
        }
        switch (this.getState()) {
            case 1:
                this.drawPart(g, Boss.sprites[7], posX, posY, 2, 3, 0);
                break;
            case 2:
                this.drawPartClamped(g, Boss.sprites[7], posX, posY, 1, 4, 0);
                this.setAnimFrames(3);
                break;
            case 3:
                // Frames 0-6 use one layout and frames 7-9 another, in a 9-frame animation.
                if (this.frame <= 6) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 1, 4, 40, this.bodyOffset, this.height, this.frame, 0, 3, 6, 0, 0);
                } else if (this.frame <= 9) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 2, 3, 40, this.bodyOffset, this.height, this.frame, 9, 0, 0, 0, 0);
                }
                // Unlike the other states, this spawns a type-23 bullet on every draw in state 3,
                // not on one chosen frame.
                switch (this.facing) {
                    case 1:
                        this.spawnBullet(this, 23, 1, 0, this.posX, this.posY + 5);
                        break;
                    case 2:
                        this.spawnBullet(this, 23, 2, 0, this.posX, this.posY + 5);
                        break;
                    default:
                        break;
                }
                this.setAnimFrames(9);
                // Movement is applied only on frames 0, 4 and 7.
                if (this.frame != 4 && this.frame != 7 && this.frame != 0) {
                    break;
                }
                this.updateMovement(10, 4);
                break;
            case 5:
                this.faceTarget();
                if (this.charging) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 0, this.bodyOffset, this.height, 0, 0, 0, 0, 0, 0);
                    if (this.facing == 2) {
                        this.nudge(-12);
                    } else if (this.facing == 1) {
                        this.nudge(12);
                    }
                    this.updateMovement(-12, 0);
                    this.setAnimFrames(1);
                    if (this.frame == 0) {
                        this.setState(10);
                        this.charging2 = 1;
                        this.charging = false;
                    }
                    break;
                }
                this.drawHurtPart(g, Boss.sprites[7], posX, posY, 4, 1, 0, 15, 10);
                break;
            case 10:
                if (this.health > 0) {
                    if (this.charging2 != 0) {
                        if (this.frame <= 0) {
                            if (this.facing == 2) {
                                world.spawnEffect(3, this.posX, this.posY + 27);
                            } else if (this.facing == 1) {
                                world.spawnEffect(3, this.posX, this.posY + 27);
                            }
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
                            // Knockback slows over frames: -15, -10, -10, -6, then no movement.
                            this.updateMovement(-15, 0);
                        } else if (this.frame <= 1) {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY - 15, 4, 1, 40, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (this.frame <= 2) {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (this.frame <= 3) {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-6, 0);
                        } else {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 8, 0, 0, 0, 0);
                    }
                    this.setAnimFrames(8);
                    // Resetting timer makes the AI choose a new action as soon as the boss is idle
                    // again.
                    if (this.frame == 0) {
                        this.setState(1);
                        this.charging2 = 0;
                        this.timer = 0;
                    }
                } else {
                    // Death: blink for 10 frames, then end the stage.
                    if (this.frame % 2 == 0) {
                        DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 10, 0, 0, 0, 0);
                    }
                    this.setAnimFrames(10);
                    if (this.frame == 0) {
                        // Order matters: the stage flags and the player reset are set before this
                        // boss leaves the world.
                        finished = true;
                        StageController.fadeTimer = 100;
                        StageController.shakeTimer = 20;
                        StageController.hasBonus = true;
                        gameState.prevScene = 1;
                        gameState.transitionMode = 3;
                        gameState.frame = 0;
                        gameState.frame = 0;
                        world.player.stance = 1;
                        world.player.resetState();
                        this.removeFromWorld();
                    }
                }
                this.cooldown = 6;
                break;
            case 12:
                // Frames 0-1 draw at normal height and frames 2-3 draw 10 px higher.
                if (this.frame <= 1) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[8], this.facing, posX, posY, 1, 2, 0, this.bodyOffset, this.height, this.frame, 1, 0, 0, 0, 0);
                } else if (this.frame <= 3) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[8], this.facing, posX, posY - 10, 1, 2, 0, this.bodyOffset, this.height, this.frame, 3, 0, 0, 0, 0);
                }
                this.setAnimFrames(3);
                break;
            case 13:
                // Muzzle flash only on frames 0-3. Bullets follow on frames 4-8.
                if (this.frame <= 3) {
                    this.drawFlash(g, posX, posY);
                }
                DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 1, 4, 80, this.bodyOffset, this.height, this.frame, 3, 12, 0, 0, 0);
                // Frame 4 spawns two type-6 bullets and frames 5-8 one each, at heights varying
                // from posY-12 to posY+5. Speed is -25 facing 1 and +25 facing 2.
                if (this.frame == 4) {
                    switch (this.facing) {
                        case 1:
                            this.spawnBullet(this, 6, 1, -25, this.posX - 10, this.posY - 10);
                            this.spawnBullet(this, 6, 1, -25, this.posX - 25, this.posY);
                            break;
                        case 2:
                            this.spawnBullet(this, 6, 2, 25, this.posX + 20, this.posY - 10);
                            this.spawnBullet(this, 6, 2, 25, this.posX + 35, this.posY);
                            break;
                        default:
                            break;
                    }
                } else if (this.frame == 5) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY);
                    }
                } else if (this.frame == 6) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY - 10);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY - 10);
                    }
                } else if (this.frame == 7) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY + 5);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY + 5);
                    }
                } else if (this.frame == 8) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY - 12);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY - 12);
                    }
                }
                this.setAnimFrames(12);
                break;
            case 14:
                this.faceTarget();
                // Charge effect on frames 0-4, then one type-5 bullet on frame 5, 53 px above
                // posY. Its x is posX-60 facing 1 and posX facing 2.
                if (this.frame <= 4) {
                    this.drawChargeEffect(g, posX, posY);
                }
                DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY - 10, 3, 2, 80, this.bodyOffset, this.height, this.frame, 4, 10, 0, 0, 0);
                if (this.frame == 5) {
                    switch (this.facing) {
                        case 1:
                            this.spawnBullet(this, 5, 1, -20, this.posX - 60, this.posY - 53);
                            break;
                        case 2:
                            this.spawnBullet(this, 5, 2, 20, this.posX, this.posY - 53);
                            break;
                        default:
                            break;
                    }
                }
                this.setAnimFrames(10);
                break;
            case 21:
                // Blinks (even frames only) for 6 frames, then leaves the world.
                if (this.frame % 2 == 0) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, posX, posY, 4, 1, 40, this.bodyOffset, this.height, this.frame, 6, 0, 0, 0, 0);
                }
                this.setAnimFrames(6);
                if (this.frame == 0) {
                    this.removeFromWorld();
                    break;
                }
                break;
        }
    }
}
