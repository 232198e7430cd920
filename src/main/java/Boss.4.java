import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Actor {
    public int variant;
    private static Image[] sprites = new Image[16];
    private static Image overheadEffectImage;
    private static Image bodyEffectImage;
    private static Image stunImage;
    int health;
    int timer;
    int attackCooldown;
    private int counter = 0;
    public int mode = 0;
    private int lastZone = 0;
    private int jumpVelocityX = 0;
    private boolean grabbing = false;
    public boolean triggered = false;
    public boolean knockedBack = false;
    private int knockdownType = 0;
    public boolean hitSpark = false;
    int overheadFrame = 0;
    private int jumpDelay = 0;
    private static final Random random = new Random();
    int bodyEffectFrame = 0;
    boolean inactive = false;

    private final void drawOverheadEffect(Graphics graphics, int screenX, int screenY) {
        DrawUtil.drawAnimated(graphics, overheadEffectImage, facing, screenX - 5, screenY - 33, 1, 4, 0, 50, 63, overheadFrame, 1, 2, 3, 4, 4);
        if (overheadFrame < 4) {
            overheadFrame++;
        } else {
            overheadFrame = 0;
        }
    }

    public final void drawBodyEffect(Graphics graphics, int screenX, int screenY) {
        if (bodyEffectFrame <= 1) {
            DrawUtil.drawAnimated(graphics, bodyEffectImage, 2, screenX - 10, screenY, 1, 2, 0, 61, 67, bodyEffectFrame, 0, 1, 0, 0, 0);
        } else if (bodyEffectFrame <= 3) {
            DrawUtil.drawAnimated(graphics, bodyEffectImage, 2, screenX - 10, screenY, 1, 2, 67, 61, 67, bodyEffectFrame, 2, 3, 0, 0, 0);
        }
        if (bodyEffectFrame < 3) {
            bodyEffectFrame++;
        } else {
            bodyEffectFrame = 0;
        }
    }

    public final void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    /**
     * Runs one AI tick. It returns at once during knockdown (animation 10). The leap check comes
     * before the stun check (animation 18), so a stunned boss can still leap.
     */
    private final void chasePlayer(Player2 player) {
        if (getAnimation() == 10) {
            return;
        }
        // Leap toward the player once the landing delay is over
        if (jumpDelay <= 0) {
            if (player.facing == 2) {
                jumpTargetX = x;
                jumpTargetY = y;
                jumpDuration = 10;
                jumpPeak = 20;
                jumpVelocityX = 22;
                performJump(player);
            } else {
                jumpTargetX = x + 16;
                jumpTargetY = y;
                jumpDuration = 10;
                jumpPeak = 20;
                jumpVelocityX = -22;
                performJump(player);
            }
        }
        if (getAnimation() == 18) {
            return;
        }
        // Kinds 13 and 14 follow a fixed script, each step firing when timer reaches 0. Mode 0
        // walks at the player for 25 ticks, then mode 11 idles for 10, then mode 12 walks for 20,
        // then mode 13 keeps walking in legs of 100.
        if (kind == 13) {
            if (timer == 0 && mode == 0) {
                mode = 11;
                setAnimation(2);
                startWalking();
                facePlayer();
                timer = 25;
            } else if (timer == 0 && mode == 11) {
                mode = 12;
                setAnimation(1);
                timer = 10;
            } else if (timer == 0 && mode == 12) {
                mode = 13;
                setAnimation(2);
                timer = 20;
            } else if (timer == 0 && mode == 13) {
                mode = 13;
                setAnimation(2);
                startWalking();
                timer = 100;
            } else if (mode == 13 && (world.toScreenX(x + width) < 0 || world.toScreenX(x) > game.right)) {
                removeFromWorld();
            }
            if (getAnimation() == 2) {
                move(3, 3);
            }
        } else if (kind == 14) {
            if (timer == 0 && mode == 0) {
                mode = 11;
                setAnimation(2);
                startWalking();
                facePlayer();
                timer = 25;
            } else if (timer == 0 && mode == 11) {
                mode = 12;
                setAnimation(1);
                timer = 10;
            } else if (timer == 0 && mode == 12) {
                mode = 13;
                setAnimation(2);
                // Unlike kind 13, kind 14 stops colliding and flies for the rest of the script.
                // Each 100-tick leg also flips its facing.
                collidable = false;
                flying = true;
                timer = 20;
            } else if (timer == 0 && mode == 13) {
                mode = 13;
                setAnimation(2);
                startWalking();
                facing = facing == 2 ? 1 : 2;
                timer = 100;
            } else if (mode == 13 && (world.toScreenX(x + width) < 0 || world.toScreenX(x) > game.right)) {
                removeFromWorld();
            }
            if (getAnimation() == 2) {
                move(3, 3);
            }
        } else if (kind == 9) {
            // Kind 9 only picks attacks while its 30-pixel span is fully inside the screen.
            // Otherwise the else branch walks it back into view.
            if (world.toScreenX(x) > 0 && world.toScreenX(x + 30) < game.right) {
                // Pick an attack depending on how close the player is
                if (Math.abs(random.nextInt() % 4) >= 1 && y + height <= player.y + player.height && player.kind != 4 && player.stun <= 0 && jumpDelay <= 0) {
                    if (isInRange(player, 10, -25)) {
                        if (isInRange(player, -3, -25)) {
                            // Entering a new zone clears timer, so the choice for that zone is
                            // made this tick instead of after the old zone's timer runs out.
                            if (lastZone != 1) {
                                timer = 0;
                            }
                            lastZone = 1;
                            mode = 1;
                            if (timer == 0) {
                                // roll is 0..2. Values 1 and 2 (2 in 3) start the animation 11
                                // attack; 0 walks instead.
                                int roll = Math.abs(random.nextInt() % 3);
                                if (roll >= 1) {
                                    setAnimation(11);
                                    facePlayer();
                                    counter = 0;
                                    timer = 30;
                                    attackCooldown = DrawUtil.randomInt(10, 20);
                                } else if (roll == 0) {
                                    setAnimation(2);
                                    // Maps facing 2 to 1 and leaves any other facing as it is.
                                    facing = facing == 2 ? 1 : facing;
                                    counter = 0;
                                    timer = 15;
                                    attackCooldown = DrawUtil.randomInt(10, 20);
                                }
                            }
                        } else {
                            if (lastZone != 2) {
                                timer = 0;
                            }
                            lastZone = 2;
                            mode = 11;
                            startWalking();
                            if (timer == 0) {
                                setAnimation(2);
                                facePlayer();
                                timer = 10;
                            }
                        }
                    } else if (isInRange(player, 55, -25)) {
                        if (lastZone != 3) {
                            timer = 0;
                        }
                        lastZone = 3;
                        if (timer == 0) {
                            // roll is 0..5. Values 3..5 (half) start the animation 3 throw, 0
                            // walks with the facing rule above, and 1..2 walk toward the player.
                            // The roll == 0 test must stay ahead of roll >= 1.
                            int roll = Math.abs(random.nextInt() % 6);
                            if (roll >= 3) {
                                mode = 1;
                                setAnimation(3);
                                facePlayer();
                                counter = 0;
                                timer = 30;
                                attackCooldown = DrawUtil.randomInt(10, 20);
                            } else if (roll == 0) {
                                mode = 12;
                                setAnimation(2);
                                facing = facing == 2 ? 1 : facing;
                                counter = 0;
                                timer = 15;
                                attackCooldown = DrawUtil.randomInt(10, 20);
                            } else if (roll >= 1) {
                                mode = 12;
                                setAnimation(2);
                                facePlayer();
                                counter = 0;
                                timer = 15;
                                attackCooldown = DrawUtil.randomInt(10, 20);
                            }
                        }
                    } else if (isInRange(player, 250, -25) && mode != 12) {
                        if (lastZone != 4) {
                            timer = 0;
                        }
                        lastZone = 4;
                        mode = 11;
                        facePlayer();
                        startWalking();
                        if (timer == 0) {
                            setAnimation(2);
                            timer = 15;
                        }
                    }
                }
                // Fallback for any tick where nothing above set a timer.
                if (timer == 0) {
                    mode = 11;
                    if (attackCooldown <= 0) {
                        setAnimation(2);
                        timer = DrawUtil.randomInt(15, 18);
                    } else {
                        setAnimation(1);
                    }
                    facePlayer();
                    timer = DrawUtil.randomInt(9, 11);
                    // In range it always walks. Otherwise it walks only when randomInt(1, 3)
                    // returns 1 and turns around in every other case.
                    if (isInRange(player, 0, 200)) {
                        startWalking();
                    } else if (DrawUtil.randomInt(1, 3) == 1) {
                        startWalking();
                    } else {
                        turnAround();
                    }
                }
            } else {
                // Off screen: walk back into view
                mode = 11;
                if (timer == 0) {
                    setAnimation(2);
                    startWalking();
                    facePlayer();
                    timer = 10;
                }
            }
            // Mode 1 attacks through startAttack. The animation 3 throw does so only while on
            // screen, and animation 2 just moves.
            if (mode == 1) {
                if (getAnimation() == 3 && isOnScreen()) {
                    startAttack(2, 1, mode);
                } else if (getAnimation() == 11) {
                    startAttack(2, 1, mode);
                } else if (getAnimation() == 2) {
                    move(3, 3);
                }
            } else if ((mode == 11 || mode == 12) && getAnimation() == 2) {
                move(3, 3);
            }
        }
    }

    private final void drawAnimation(Graphics graphics, int screenX, int screenY) {
        if (variant != 10 && (variant != 3 || variant != 11)) {
            shadowX = x + 8;
            shadowY = y + width + 2;
            shadowWidth = 15;
            shadowHeight = 5;
            world.drawEffect(graphics, 2, screenX + 8, screenY + width + 2);
        }
        // Besides drawing, several cases change state: they move the boss, spawn projectiles and
        // pickups, switch animations and remove the boss. So this must run exactly once per tick.
        switch (getAnimation()) {
            case 1:
                facePlayer();
                drawCycle(graphics, sprites[5], screenX, screenY, 2, 5, 0);
                break;
            case 2:
                drawSequence(graphics, sprites[5], screenX, screenY, 1, 6, 0);
                advanceFrame(3);
                break;
            case 3:
                facePlayer();
                if (facing == 2) {
                    world.drawEffect(graphics, 1, screenX, screenY + width + 2);
                } else {
                    world.drawEffect(graphics, 1, screenX + 7, screenY + width + 2);
                }
                if (frame <= 0) {
                    DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 5, 2, 30, 30, 30, frame, 0, 0, 0, 0, 0);
                } else if (frame <= 2) {
                    DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 4, 3, 30, 30, 30, frame, 1, 2, 0, 0, 0);
                } else if (frame <= 3) {
                    DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 4, 3, 30, 30, 30, frame, 3, 0, 0, 0, 0);
                } else if (frame <= 6) {
                    DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 4, 3, 0, 30, 30, frame, 4, 6, 0, 0, 0);
                    // Release the projectiles on the throwing frame
                    if (frame == 4) {
                        switch (facing) {
                            case 1:
                                spawnProjectile(this, 1, facing, -16, x - 12, y + 8);
                                spawnProjectile(this, 3, facing, 0, x - 6, y + 5);
                                break;
                            case 2:
                                spawnProjectile(this, 1, facing, 16, x + 36, y + 8);
                                spawnProjectile(this, 3, facing, 0, x + 30, y + 5);
                                break;
                            default:
                                break;
                        }
                    }
                }
                advanceFrame(6);
                break;
            case 5:
                // A knockback shows one frame with a move(-6, 0) step. When frame wraps back to 0
                // it becomes a knockdown of type 1 and the flag is cleared.
                if (knockedBack) {
                    DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 6, 1, 0, width, height, 0, 0, 0, 0, 0, 0);
                    move(-6, 0);
                    advanceFrame(1);
                    if (frame == 0) {
                        setAnimation(10);
                        knockdownType = 1;
                        knockedBack = false;
                    }
                    break;
                }
                drawHurt(graphics, sprites[5], screenX, screenY, 6, 1, 0, 10, 10);
                break;
            case 10:
                if (health > 0) {
                    // With a knockdown type set, frames 0..2 each move(-10, 0) and frame 3 does
                    // move(-6, 0), 36 units in all. Frame 1 is drawn 15 pixels higher to show a
                    // bounce.
                    if (knockdownType != 0) {
                        if (frame <= 0) {
                            if (facing == 2) {
                                // The dust effect is spawned on every tick where frame is still 0,
                                // not once per knockdown.
                                world.spawnEffect(3, x - 4, y + 17);
                            } else if (facing == 1) {
                                world.spawnEffect(3, x - 6, y + 17);
                            }
                            DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            move(-10, 0);
                        } else if (frame <= 1) {
                            DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY - 15, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            move(-10, 0);
                        } else if (frame <= 2) {
                            DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            move(-10, 0);
                        } else if (frame <= 3) {
                            DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            move(-6, 0);
                        } else {
                            DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                    }
                    // After 8 frames the counter wraps to 0. The boss then returns to idle
                    // (animation 1) and the knockdown type is cleared for the next hit.
                    advanceFrame(8);
                    if (frame == 0) {
                        setAnimation(1);
                        knockdownType = 0;
                    }
                } else {
                    // Defeated: blink out and maybe leave a pickup behind
                    if (frame % 2 == 0) {
                        DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 6, 0, 0, 0, 0);
                    }
                    advanceFrame(6);
                    if (frame == 0) {
                        if (!game.progress.dropsDisabled) {
                            // dropId is drawn from 33..83, but only 55..61 spawns anything, so
                            // most defeats leave nothing. rareDropsOnly narrows the range to
                            // 56..61, which always passes the id test. The screen-y test still
                            // applies either way.
                            int dropId = DrawUtil.randomInt(33, 83);
                            if (world.rareDropsOnly) {
                                dropId = DrawUtil.randomInt(56, 61);
                            }
                            if (dropId >= 55 && dropId <= 61 && world.toScreenY(y) > 112) {
                                world.getPickups().spawn(dropId, x + 6, y + 12, 0);
                            }
                        }
                        // Removal happens whether or not drops are disabled.
                        removeFromWorld();
                    }
                }
                // This is set on every tick of animation 10, so the leap and the kind 9 attack
                // choice in chasePlayer stay held off until jumpDelay falls to 0 or below.
                jumpDelay = 4;
                break;
            case 11:
                if (facing == 2) {
                    world.drawEffect(graphics, 1, screenX + 2, screenY + width + 2);
                } else {
                    world.drawEffect(graphics, 1, screenX + 5, screenY + width + 2);
                }
                DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 2, 5, 30, 30, 30, frame, 1, 3, 0, 0, 0);
                // Frame 2 fires projectile kind 18 and a muzzle effect on the side the boss faces.
                if (frame == 2) {
                    switch (facing) {
                        case 1:
                            spawnProjectile(this, 18, facing, 0, x, y + 10);
                            world.spawnEffect(1, x - 14, y);
                            break;
                        case 2:
                            spawnProjectile(this, 18, facing, 0, x + 22, y + 10);
                            world.spawnEffect(1, x + 30, y);
                            break;
                        default:
                            break;
                    }
                }
                advanceFrame(3);
                break;
            case 18:
                // While stunned, the overlay alternates between two 19-pixel rows of stunImage by
                // frame parity. After 20 frames the boss returns to idle. At health 0 or below
                // nothing is drawn and frame does not advance.
                if (health > 0) {
                    switch (facing) {
                        case 1:
                            DrawUtil.drawRegion(graphics, stunImage, screenX, screenY - 13, 0, 19 * (frame % 2), 28, 19);
                            break;
                        case 2:
                            DrawUtil.drawRegion(graphics, stunImage, screenX + 2, screenY - 13, 0, 19 * (frame % 2), 28, 19);
                            break;
                        default:
                            break;
                    }
                    DrawUtil.drawAnimated(graphics, sprites[5], facing, screenX, screenY, 2, 5, 0, width, height, 0, 0, 0, 0, 0, 0);
                    advanceFrame(20);
                    if (frame == 0) {
                        setAnimation(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hit reaction, chosen by the kind of attack the player is performing. effectOffsetRight is
     * used when facing is 2 and effectOffsetLeft when facing is 1.
     */
    private final void drawHurt(Graphics graphics, Image image, int screenX, int screenY, int sheetColumns, int sheetRows, int sheetOffset, int effectOffsetRight, int effectOffsetLeft) {
        // The reaction depends on which attack the player is performing
        if (world.player.kind == 13) {
            if (world.player.attackPhase == 0) {
                switch (facing) {
                    case 1:
                        if (world.player.frame == 0) {
                            world.spawnEffect(1, x + effectOffsetLeft, y + 4);
                            break;
                        }
                        if (world.player.frame == 4) {
                            world.spawnEffect(1, x + effectOffsetLeft, y + 4);
                            break;
                        }
                        if (world.player.frame == 8) {
                            world.spawnEffect(1, x + effectOffsetLeft, y - 2);
                        }
                        break;
                    case 2:
                        if (world.player.frame == 0) {
                            world.spawnEffect(1, x + effectOffsetRight, y + 4);
                            break;
                        }
                        if (world.player.frame == 4) {
                            world.spawnEffect(1, x + effectOffsetRight, y + 4);
                            break;
                        }
                        if (world.player.frame == 8) {
                            world.spawnEffect(1, x + effectOffsetRight, y - 2);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Player frames 8..10 lift the boss sprite 10 pixels to match a rising hit.
            if (world.player.frame > 7 && world.player.frame <= 10) {
                DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            } else {
                DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            }
            advanceFrame(2);
            if (frame == 0) {
                setAnimation(1);
            }
        } else if (world.player.kind == 14) {
            if (world.player.attackPhase == 0) {
                switch (facing) {
                    case 1:
                        if (world.player.frame == 0) {
                            world.spawnEffect(1, x + effectOffsetLeft, y);
                            break;
                        }
                        if (world.player.frame == 2) {
                            world.spawnEffect(1, x + effectOffsetLeft, y);
                        }
                        break;
                    case 2:
                        if (world.player.frame == 0) {
                            world.spawnEffect(1, x + effectOffsetRight, y);
                            break;
                        }
                        if (world.player.frame == 2) {
                            world.spawnEffect(1, x + effectOffsetRight, y);
                        }
                        break;
                    default:
                        break;
                }
            }
            // For player kind 14, frames 0..1 lift the sprite. From frame 2 onward it goes
            // straight into a type 14 knockdown without advancing its own frame here.
            if (world.player.frame <= 1) {
                DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            } else if (world.player.frame >= 2) {
                DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
                knockdownType = 14;
                setAnimation(10);
            }
        } else if (world.player.kind == 12) {
            if (world.player.frame > 7 && world.player.frame <= 10) {
                DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            } else {
                DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            }
            advanceFrame(2);
            if (frame == 0) {
                setAnimation(1);
            }
        } else if (world.player.kind == 16) {
            switch (facing) {
                case 1:
                    if (world.player.frame == 1) {
                        world.spawnEffect(1, x + effectOffsetLeft, y);
                        break;
                    }
                    if (world.player.frame == 6) {
                        world.spawnEffect(1, x + effectOffsetLeft, y);
                    }
                    break;
                case 2:
                    if (world.player.frame == 1) {
                        world.spawnEffect(1, x + effectOffsetRight, y);
                        break;
                    }
                    if (world.player.frame == 6) {
                        world.spawnEffect(1, x + effectOffsetRight, y);
                    }
                    break;
                default:
                    break;
            }
            DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            advanceFrame(2);
            // hitSpark is cleared only when the hurt animation finishes, so the flag holds for
            // both frames.
            if (frame == 0) {
                setAnimation(1);
                hitSpark = false;
            }
        } else if (world.player.kind == 15) {
            switch (facing) {
                case 1:
                    if (world.player.frame == 2) {
                        world.spawnEffect(1, x + effectOffsetLeft, y);
                    }
                    break;
                case 2:
                    if (world.player.frame == 2) {
                        world.spawnEffect(1, x + effectOffsetRight, y);
                    }
                    break;
                default:
                    break;
            }
            DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            advanceFrame(2);
            if (frame == 0) {
                setAnimation(1);
                hitSpark = false;
            }
        } else if (world.player.kind == 17) {
            // For player kind 17, the spark is spawned on the first hurt frame only. After 2
            // frames the boss falls into a type 17 knockdown.
            if (frame == 0) {
                if (facing == 2) {
                    world.spawnEffect(1, x + width - 12, y);
                } else {
                    world.spawnEffect(1, x, y);
                }
            }
            DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            advanceFrame(2);
            if (frame == 0) {
                knockdownType = 17;
                setAnimation(10);
            }
        } else {
            DrawUtil.drawAnimated(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            // The spark sprite is mirrored against the boss: facing 2 draws it with facing 1 and
            // facing 1 draws it with facing 2, offset by 10.
            if (hitSpark) {
                if (facing == 2) {
                    DrawUtil.drawAnimated(graphics, Assets.images[24], 1, screenX, screenY - 3, 1, 3, 0, 16, 25, frame, 0, 1, 2, 0, 0);
                } else {
                    DrawUtil.drawAnimated(graphics, Assets.images[24], 2, screenX + 10, screenY - 3, 1, 3, 0, 16, 25, frame, 0, 1, 2, 0, 0);
                }
            }
            advanceFrame(2);
            if (frame == 0) {
                setAnimation(1);
                hitSpark = false;
            }
        }
    }

    /**
     * Unlike chasePlayer, the leap here ignores jumpDelay. Its duration also depends on the
     * player's facing: 16 for facing 2, 14 otherwise.
     */
    private final void updateContact(Player2 player) {
        if (getAnimation() == 10) {
            return;
        }
        if (player.facing == 2) {
            jumpTargetX = x;
            jumpTargetY = y;
            jumpDuration = 16;
            jumpPeak = 20;
            jumpVelocityX = 22;
            performJump(player);
        } else {
            jumpTargetX = x + 12;
            jumpTargetY = y;
            jumpDuration = 14;
            jumpPeak = 20;
            jumpVelocityX = -22;
            performJump(player);
        }
        // Stay attached to the player while they are held
        if (variant == 19 && world.player.kind == 18) {
            if (Player2.hasBonus) {
                timer = 20;
                if (facing == 2) {
                    if (frame == 0) {
                        x = world.player.x - 22;
                        y = world.player.y;
                    } else if (frame == 1) {
                        x = world.player.x - 22;
                        y = world.player.y - 2;
                    } else if (frame == 2) {
                        x = world.player.x - 22;
                        y = world.player.y;
                    }
                } else if (frame == 0) {
                    x = world.player.x + 20;
                    y = world.player.y;
                } else if (frame == 1) {
                    x = world.player.x + 20;
                    y = world.player.y - 2;
                } else if (frame == 2) {
                    x = world.player.x + 20;
                    y = world.player.y;
                }
            } else {
                timer = 20;
                if (facing == 2) {
                    x = world.player.x - 21;
                    y = world.player.y;
                } else {
                    x = world.player.x + 20;
                    y = world.player.y;
                }
            }
            return;
        }
        // The variant 3 grab forces the player into kind 10 unless the player is already 10 or 17.
        // The check keeps the player's animation from being restarted on every tick of the hold.
        if (isInRange(world.player, 30, 20) && variant == 3) {
            grabbing = true;
            if (world.player.kind != 10 && world.player.kind != 17) {
                world.player.kind = 10;
                world.player.restartAnimation();
            }
            timer = 20;
            if (facing == 2) {
                // The held player is turned to face the boss.
                world.player.facing = 1;
                if (frame == 2) {
                    x = world.player.x - 22;
                    y = world.player.y - 2;
                } else if (frame == 3) {
                    x = world.player.x - 22;
                    y = world.player.y;
                }
            } else {
                world.player.facing = 2;
                if (frame == 2) {
                    x = world.player.x + 20;
                    y = world.player.y - 2;
                } else if (frame == 3) {
                    x = world.player.x + 20;
                    y = world.player.y;
                }
            }
        } else if (y + height <= world.player.y + world.player.height && world.player.kind != 4 && variant != 19 && world.player.stun <= 0 && mode != 13) {
            if (isInRange(world.player, -5, -25) && world.player.kind != 13) {
                mode = 1;
                facePlayer();
                timer = 10;
                if (variant != 3 && variant != 11) {
                    if (Math.abs(random.nextInt()) % 3 == 1) {
                        mode = 13;
                        startWalking();
                        counter = 0;
                        facing = facing == 2 ? 1 : 2;
                        if (timer == 0) {
                            setAnimation(2);
                            timer = 20;
                        }
                    } else {
                        mode = 13;
                        startWalking();
                        counter = 0;
                        if (timer == 0) {
                            setAnimation(2);
                            timer = 15;
                        }
                    }
                }
            } else if (isInRange(world.player, 25, -25)) {
                mode = 11;
                facePlayer();
                startWalking();
                counter = 0;
                if (timer == 0) {
                    setAnimation(2);
                    timer = 10;
                }
            } else if (isInRange(world.player, 35, -25) && isNear(world.player, 20)) {
                mode = 1;
                facePlayer();
                timer = 20;
                if (Math.abs(random.nextInt()) % 3 >= 1) {
                    if (counter == 0) {
                        setAnimation(3);
                        counter++;
                    }
                } else {
                    mode = 13;
                    startWalking();
                    counter = 0;
                    if (timer == 0) {
                        setAnimation(2);
                        timer = 20;
                    }
                }
            } else if (isInRange(world.player, 250, -25)) {
                mode = 11;
                facePlayer();
                startWalking();
                counter = 0;
                if (timer == 0) {
                    setAnimation(2);
                    timer = 10;
                }
            }
        }
        if (timer == 0) {
            mode = 11;
            if (attackCooldown == 0) {
                setAnimation(2);
                timer = DrawUtil.randomInt(9, 11);
            }
            facePlayer();
            counter = 0;
            timer = DrawUtil.randomInt(15, 18);
            if (isInRange(world.player, 0, 200)) {
                startWalking();
            } else if (DrawUtil.randomInt(1, 3) == 1) {
                startWalking();
            } else {
                turnAround();
            }
        }
        // A player of kind 4 overrides the choice above. Timer is reset only on entering mode 12,
        // so an ongoing mode 12 keeps its timer.
        if (player.kind == 4) {
            if (mode != 12) {
                timer = 0;
            }
            mode = 12;
            if (attackCooldown == 0) {
                setAnimation(2);
                facePlayer();
                timer = DrawUtil.randomInt(9, 11);
            }
        }
        // This walks at move(4, 3), faster than the move(3, 3) used in chasePlayer.
        if ((mode == 11 || mode == 12 || mode == 13) && getAnimation() == 2) {
            move(4, 3);
        }
    }
}
