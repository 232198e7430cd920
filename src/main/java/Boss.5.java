import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Actor {
	public int state;
	private static Image[] sprites = new Image[16];
	private static Image[] effectFrames = new Image[4];
	public static Image bodyImage;
	int health;
	int timer;
	int cooldown2;
	private int    counter = 0;
	public int     action = 0;
	private int    jumpSpeed = 0;
	private boolean retreating = false;
	public boolean awake = false;
	public boolean charging = false;
	private int 	charging2 = 0;	//player's animation state
	int             hitCount = 0;   //attacks before retreating
	private int    cooldown = 0;
	private static final Random random = new Random();
	int            burst = 0;
	
	
	
	
	private final void drawAnimation(Graphics g, int drawX, int drawY) {
        // States with no case here, such as 16 and 17, draw nothing.
        switch (getState()) {
            case 1:
                faceTarget();
                drawPart(g, sprites[6], drawX, drawY, 5, 1, 0);
                break;

            case 2:
                
                drawPartClamped(g, sprites[6], drawX, drawY, 1, 5, 0);
                
                setAnimation(3);
                break;
            case 3:
                DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 1, 5, 30, frameWidth, frameHeight,
                                       frame, 0, 1, 2, 3, 0);
                // Position changes happen while drawing and depend on the frame being drawn. Frame
                // 0 moves 15 px along x (right for facing 2, left for facing 1) and 10 px up.
                // Frame 1 adds another 15 px and comes 10 px back down, so one cycle hops 30 px
                // with no net change in height.
                if (frame == 0) {
                	//sweep to player
                    if (facing == 2) {
                        posX += 15;
                        posY -= 10;
                    } else   if (facing == 1) {
                        posX -= 15;
                        posY -= 10;
                    }
                } else if ((frame == 1) && (!retreating)) {
                    if (facing == 2) {
                        posX += 15;
                    
                        
                        posY += 10;
                    } else   if (facing == 1) {
                        posX -= 15;
                    
                        
                        posY += 10;
                    }
                }
                if (retreating) {
                    
                	
                    setAnimation(3);
                    if (frame == 0) {
                        setState(19);
                        retreating = false;
                    }
                } else {
                    setAnimation(3);
                    if (frame == 0) {
                        state = 2;
                    }
                }
                
                break;
                
                
            case 5:
                drawPartOffset(g, sprites[6], drawX, drawY, 5, 1, 30, 20, 0);
                break;
                

            case 10:
                // At health 0 or below this state is the death sequence. Only even frames are
                // drawn, which makes the boss blink, and it is removed once the frame returns to
                // 0.
                if (health > 0) {
                    // The bullet's x offset is mirrored by facing: -4 for facing 2, +4 otherwise.
                    // The pushback shrinks over frames 1 to 3 (12, 10, 6), and frame 2 is drawn 6
                    // px higher.
                    if (frame == 1) {
                        if (facing == 2) {
                            world.fireBullet(3, posX - 4, posY + 22);
                        } else {
                            world.fireBullet(3, posX + 4, posY + 22);
                        }
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, frameWidth,
                                               frameHeight, frame, 10, 0, 0, 0, 0);
                        updateMovement(-12, 0);
                    } else if (frame == 2) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY - 6, 5, 1, 0, frameWidth,
                                               frameHeight, frame, 10, 0, 0, 0, 0);
                        updateMovement(-10, 0);
                    } else if (frame == 3) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, frameWidth,
                                               frameHeight, frame, 10, 0, 0, 0, 0);
                        updateMovement(-6, 0);
                    } else {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, frameWidth,
                                               frameHeight, frame, 10, 0, 0, 0, 0);
                    }
                    // On the firing frame, the player's animation is reset to 5 when grounded and
                    // to 1 otherwise.
                    if (frame == 1) {
                        if (world.player.grounded != 0) {
                            world.player.animState = 5;
                            world.player.refreshAnim();
                        } else {
                            world.player.animState = 1;
                            world.player.refreshAnim();
                        }
                    }
                    setAnimation(10);
                   
                    if (frame == 0) {
                        setState(1);
                    }
                } else {           	
                	if (frame % 2 == 0) {
                		 DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, frameWidth, frameHeight, frame, 6, 0, 0, 0, 0);
					}
                	 setAnimation(6);
                    if (frame == 0) {
                    	removeFromWorld();
                    }
                }
                break;
            case 11:
                DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, frameWidth,
                                       frameHeight, 0, 0, 0, 0, 0, 0);
                setAnimation(1);
                if (frame == 0) {
                    setState(2);
                }
                break;
            case 19:
                if (player.hasBonus != false) {
                    if (frame <= 0) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, frameWidth,
                                               frameHeight, 0, 0, 0, 0, 0, 0);
                    } else if (frame <= 1) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 3, 3, 30, frameWidth,
                                               frameHeight, 0, 0, 0, 0, 0, 0);
                        // With a bonus, only the middle frame of state 19 is a window. Three or
                        // more combo hits here switch the boss to state 10.
                        if (player.comboCount >= 3) {
                            setState(10);
                            player.comboCount = 0;
                            // The player's animation state is saved in charging2 before being
                            // forced to 1. The combo and the bonus are both spent, so this branch
                            // stays closed until hasBonus is set again.
                            charging2 = world.player.animState;
                            world.player.animState = 1;
                            world.player.refreshAnim();
                            player.hasBonus = false;

                        }
                    } else if (frame <= 2) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, frameWidth,
                                               frameHeight, 0, 0, 0, 0, 0, 0);
                    }
                    setAnimation(2);
                } else {
                    if (frame <= 1) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 2, 4, 0, frameWidth,
                                               frameHeight, 0, 0, 0, 0, 0, 0);
                    } else if (frame <= 3) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, frameWidth,
                                               frameHeight, 0, 0, 0, 0, 0, 0);
                    }
                    setAnimation(3);
                }
                break;
            default:
                break;
        }
    }

	
	 private final void updateIdle(player player){
		 
		 // Returning early in state 10 keeps the hitbox and the AI from interrupting that
		 // animation. It only ends in drawAnimation.
		 if (getState() == 10) {
				return;
			}
	
		 // Hitbox placement follows the player's facing, not the boss's. Facing 2 puts the 16x28
		 // box at posX; otherwise it sits 20 px further right. Contact is skipped during the dash
		 // (17), which has its own damage check below.
		 if (cooldown <=0){
			 if (player.facing==2){
				 hitX = posX;
				 hitY= posY+2;
				 hitW=16;
				 hitH=28;
				 jumpSpeed = 20;
				 
				 if (state != 17) {

						collideWith(player);
					}
				 

			 }else{
				 hitX =posX+20;
				 hitY =posY+2;
				 hitW=16;
				 hitH=28;
				 jumpSpeed = -26;
				 if (state != 17) {

						collideWith(player);
					}
			 }
			 
		 }
		 
		 // Because this branch is empty, no new decision is made while the boss stands lower than
		 // the player's feet, the player is in animation 4, or the player is stunned.
		 if (posY+frameHeight>world.player.posY+world.player.frameHeight || world.player.animState==4 || world.player.stun >0){
		 }else {
			
				 // Dash contact deals 100 damage and turns the player to face opposite the boss.
				 // It puts the player in state 19 with stun 20 and ends the dash.
				 if (state==17 && world.player.animState !=19 &&(inRange(world.player, 0, -25))) {
					 world.player.takeDamage(100);
							
							if (facing == 2) {
								world.player.facing =1;
							} else {
								world.player.facing =2;
							}
							world.player.setPlayerState(19);
							world.player.stun = 20;
							setState(1);
				 
				 }
			 if (inAttackRange(world.player, -25)) {
				// Alignment is tested with growing tolerance (0, 60, 70), and the first band that
				// passes picks the action. Changing the action clears timer so the new choice acts
				// at once. Actions 3 and 4 are kept out of the two tighter bands.
				if (isAligned(world.player, 0) && (action != 3) &&(action != 4)  ) {
							if (action != 1) {
								timer = 0;
							}
							action = 1;
							faceTarget();
							if (timer == 0) {
								// Once hitCount exceeds a random threshold, the boss turns away
								// and walks off as action 4, and the count starts again.
								if (hitCount > DrawUtil.randomInt(1, 2))
						           {
						                           action = 4;
						                           hitCount = 0;
						                           faceAway();
						                           resetAction();    
						                           setState(2);
						                           timer = 15;
						           }else
								{
						                            	 hitCount++;
									 setState(3);
									 counter = 0;
									 timer = 15;
									 burst = DrawUtil.randomInt(1,2);

								}
							}
						}else if (isAligned(world.player, 60) && (action != 3) &&(action != 4) ) {
							if (action != 2) {
								timer = 0;
							}
							action = 2;
							// Taking abs after the remainder keeps the roll in 0..5, even for
							// Integer.MIN_VALUE. A roll of 0, or any roll while cooldown > 0,
							// retreats; 1 and 5 approach; 3 dashes; 2 and 4 enter state 11. Every
							// branch sets timer, so a new roll only happens while timer is 0.
							int randomCount = Math.abs(random.nextInt() % 6);
							if (timer == 0) {
								if ((randomCount == 0) || (cooldown > 0) ) {
									faceAway();
									resetAction();
									setState(2);
									timer = 15;

								} else if ((randomCount == 1) || (randomCount == 5)) {
									faceTarget();
									resetAction();
									setState(2);
									timer = 15;
								} else if (randomCount == 3){
									action = 4;
									setState(17);
									resetAction();
									counter = 0;
									timer = 15;
								}
								else if ((randomCount == 4)||(randomCount == 2) ) {
									setState(11);
									resetAction();
									counter = 0;
									timer = 15;
								}
							}
						}else if (isAligned(world.player, 70)) {
							if (action != 3) {
								timer = 0;
								faceTarget();
							}
							action = 3;
							resetAction();
							if (timer == 0) {
								setState(17);
								counter = 0;
								timer = 15;
							}

						
						} else {
				
							if (action != 11) {
								timer = 0;
							}
							action = 11;
							faceTarget();
							resetAction();
							if (timer == 0) {
								setState(2);
								timer = 10;
							}

						}
					
				
			}

		}

		// This fallback runs once timer is 0. On screen, the boss walks toward the player, or away
		// while cooldown > 0. Beyond range 200 it usually turns around and only sometimes keeps
		// its course.
		if (timer == 0) {
			if (isOnScreen()) {
				if (state != 17) {
					action = 11;
					if (cooldown2 == 0) {
						setState(2);
						timer = DrawUtil.randomInt(11, 13);
					}
					if (cooldown > 0) {
						faceAway();
					} else {
						faceTarget(); // follow player
					}
					if (inRange(world.player, 0, 200)) {
						resetAction();
					} else if (DrawUtil.randomInt(1, 5) == 2) {
						resetAction();
					} else {
						turnAround();
					}
				}
			} else if ((world.toScreenX(posX + frameWidth)) >= 0
					&& (world.toScreenX(posX) <= gameState.screenW)) {

				// When the boss is partly visible, a roll in 0..3 makes it face away only on 0, so
				// it mostly comes back in.
				int humororno = Math.abs(random.nextInt() % 4);
				action = 11;
				resetAction();
				timer = 5;
				setState(2);

				if (humororno == 0) {
					faceAway();
				} else {
					faceTarget();
				}

			} else {
				// off screen: drop to the player's ground level and dash in
				posY = world.player.posY + world.player.frameHeight - frameHeight;
				action = 5;
				setState(17);
				resetAction();
				counter = 0;
				timer = 6;
			}
		}

		// Per-tick work for the current state. State 3 uses the burst value rolled when its attack
		// began.
		if (getState() == 3) {
			triggerAttack(burst, 1, action); // dashDamage
		} else if (getState() == 17) {
			updateMovement(8, 0); // dash
			scheduleAction(6, 1, action);
		} else if (getState() == 11) {
			triggerAttack(1, 1, action);
		} else if (getState() == 2) {
			updateMovement(6, 4);
		}

	}
	private final void updateAggressive( player player){
		 if (getState() == 10) {
				return;
			}
		 
		 if (cooldown <=0){
			 if (player.facing==2){
				 hitX = posX;
				 hitY= posY+2;
				 hitW=16;
				 hitH=28;
				 jumpSpeed = 20;
				 
				 if (state != 17) {

						collideWith(player);
					}
				 

			 }else{
				 hitX =posX+20;
				 hitY =posY+2;
				 hitW=16;
				 hitH=28;
				 jumpSpeed = -26;
				 if (state != 17) {

						collideWith(player);
					}
			 }
			 
		 }
		 
		 // A lunge (state 16) is tried about 1 time in 4 when the player is within inRange(60,
		 // -10), timer is 0, and the player is neither in animation 4 nor stunned.
		 if ((world.player.animState==4) ||(timer > 0)|| (world.player.stun >0)){

		 }else{
			 if (inRange(world.player, 60,-10)) {
					if (Math.abs(random.nextInt())%4 == 1) {
						action = 5;
						faceTarget();
						setState(16);
						resetAction();
						counter = 0;
						timer = 15;
					}
				}
		 }
		 
		 // On top of the idle conditions, decisions are also skipped at random on about a third of
		 // calls, and always while lunging.
		 if ((posY+frameHeight>world.player.posY+world.player.frameHeight) ||(Math.abs(random.nextInt())%3)<1 ||  (world.player.animState==4) ||(world.player.stun >0)||
				 (state == 16)
				 ){
		 }else {
			
				 if (state==17 && world.player.animState !=19 &&(inRange(world.player, 0, -25))) {
					 world.player.takeDamage(100);
							
							if (facing == 2) {
								world.player.facing =1;
							} else {
								world.player.facing =2;
							}
							world.player.setPlayerState(19);
							// The stun here is longer than the idle variant's 20, and the boss
							// turns back toward the player afterwards.
							world.player.stun = 30;
							setState(1);
							faceTarget();
				 
				 }
			 if (inAttackRange(world.player, -25)) {
				if ( (isAligned(world.player, 0)) && (action != 3)&& (action != 4)  ) {
							if (action != 1) {
								timer = 0;
							}
							action = 1;
							faceTarget();
							
							if (timer == 0) {
								if (hitCount > DrawUtil.randomInt(1, 2))
						           {
						                           action = 4;
						                           hitCount = 0;
						                           faceAway();
						                           resetAction();    
						                           setState(2);
						                           timer = 15;
						           }else
								{
						                            	 hitCount++;
									 setState(3);
									 counter = 0;
									 timer = 15;
									 burst = DrawUtil.randomInt(1,2);

								}
							}
						}else if (isAligned(world.player, 60) && (action != 3) &&(action != 4) ) {
							if (action != 2) {
								timer = 0;
							}
							action = 2;
							// Same scheme over 0..3: 0 (or cooldown > 0) retreats, 1 and 2
							// approach, 3 dashes. This variant has no state 11 outcome.
							int randomCount = Math.abs(random.nextInt() % 4);
							if (timer == 0)
							{
								if ((randomCount == 0) || (cooldown > 0))
								{
						
									faceAway();
									resetAction();
									setState(2);
									timer = 15;

								} else if ((randomCount == 1) ||(randomCount == 2)) {
									faceTarget();
									resetAction();
									setState(2);
									timer = 15;
								} else if (randomCount == 3){
									action = 4;
									setState(17);
									resetAction();
									counter=0;
									timer = 15;
								}
							}
						} else if (isAligned(world.player, 70)){
								if (action != 3) {
								timer = 0;
							}
							action = 3;
							if (timer == 0) {
								faceTarget();
								setState(17);
								resetAction();
								counter = 0;
								timer = 15;
							}
						}
						
						else {
							if (action != 11) {
								timer = 0;
							}
							action = 11;
							
						
							if (timer == 0) {
								setState(2);
								faceTarget();
								resetAction();
								
								timer = 10;
							}

						}
					
				
			}

		}

		// Player animation 7 inside attack range is answered with a lunge before the normal
		// fallback is considered.
		if ( (timer == 0) && ( (world.player.animState == 7 )&&(inAttackRange(world.player, 0))) ) {
					action = 5;
					faceTarget();
					setState(16);
					resetAction();
					counter = 0;
					timer = 15;
		}else
		if (timer == 0) {
			if (isOnScreen()) {
				if (state != 17) {
					action = 11;
					if (cooldown2 == 0) {
						setState(2);
						timer = DrawUtil.randomInt(11, 13);
					}
					if (cooldown > 0) {
						faceAway();
					} else {
						faceTarget(); // follow player
					}
					if (inRange(world.player, 0, 200)) {
						resetAction();
					} else if (DrawUtil.randomInt(1, 5) == 2) {
						resetAction();
					} else {
						turnAround();
					}
				}
			} else 
				
					{
				
					// Off screen, this variant walks back toward the player (away while cooldown >
					// 0) instead of dropping to ground level and dashing.
					action = 11;
					resetAction();
					
						if (cooldown > 0) {
						faceAway();
						} else {
						faceTarget();
						} 
						timer = 10;
						setState(2);				
				}
		}

		if (getState() == 3) {
			triggerAttack(burst, 1, action); // dashDamage
			
		} else if (getState() == 17) {
			updateMovement(8, 0); // dash
			scheduleAction(6, 1, action);
		} else if (getState() == 16) {
			resetAction();
			triggerAttack(3, 1, action);
		} else if (getState() == 2) {
			updateMovement(6, 4);
		}

	}



private final void drawBase(Graphics g, int drawX, int drawY) {
        if (facing == 2) {
        	// Transform 2 is Sprite.TRANS_MIRROR and anchor 20 is TOP|LEFT. Facing values other
        	// than 1 and 2 draw nothing.
        	g.drawRegion(effectFrames[0], 0, 0, effectFrames[0].getWidth(),
					effectFrames[0].getHeight(), 2, drawX, drawY, 20);

        } else if (facing == 1) {
            g.drawImage(effectFrames[0], drawX, drawY, 20);
        }
    }

    private final void drawHalo(Graphics g, int drawX, int drawY) {
        if (facing == 2) {
        	// The x offset is mirrored per facing (22 vs -1) so the effect stays on the same side
        	// of the body.
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX + 22, drawY + 20, 2, 1, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);
            

        } else if (facing == 1) {
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX - 1, drawY + 20, 2, 1, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);
            
        }
    }

    private final void drawGlow(Graphics g, int drawX, int drawY) {
        if (facing == 2) {
        	// The offsets are mirrored per facing here as well, 15 vs 4.
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX + 15, drawY + 22, 1, 2, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);

        } else if (facing == 1) {
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX + 4, drawY + 22, 1, 2, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);
        }
    }
}
