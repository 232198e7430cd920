import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Actor {
    public static final int ST_SHOWD = 1;
    public static final int ST_SHOWP = 2;
    public static final int ST_WALK = 3;
    public static final int ST_DIE = 10;
    public static final int ST_FLY = 18;
    public static final int AC_WALK = 1;
    public static final int AC_THROW = 11;
    public static final int AC_SLASH = 12;
    private static Image[] sprites = new Image[16];
    private static Image effectImage;
    private static Image attackImage;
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
    private static final Random random = new Random();
    public static Boss current;
    int strikeCount = 0;
    int burst = 0;
    public int state;

    /**
     * Drawing also drives the boss: each call advances the frame, spawns bullets and effects, and
     * can change state. Calling it more than once per update speeds up animations and repeats
     * spawns.
     */
    private final void drawState(Graphics g, int ox, int oy) {
        GameWorld.drawShadow(g, mode, health);
        // States 1 and 2 use a narrow 15 px foot box. State 10 keeps the last foot box and draws
        // no foot mark. All other states use 23 px, offset 3 or 5 by facing.
        if (state == 2 || state == 1) {
            footX = x + 8;
            footY = y + width + 2;
            footWidth = 15;
            footHeight = 5;
            GameWorld.drawFootMark(g, 2, ox + 8, oy + 32);
        } else if (state != 10) {
            if (direction == 2) {
                footX = x + 3;
                footY = y + width + 2;
                footWidth = 23;
                footHeight = 5;
                GameWorld.drawFootMark(g, 1, ox + 3, oy + 32);
            } else {
                footX = x + 5;
                footY = y + width + 2;
                footWidth = 23;
                footHeight = 5;
                GameWorld.drawFootMark(g, 1, ox + 5, oy + 32);
            }
        }
        switch (state) {
            case 1:
                drawPart(g, sprites[14], ox, oy, 2, 4, 0);
                break;
            case 2:
                drawPartClamped(g, sprites[14], ox, oy, 1, 5, 0);
                advanceFrame(3);
                break;
            case 3:
                if (frame <= 0) {
                    DrawUtil.drawIndexedFrame(g, sprites[14], direction, ox, oy, 2, 4, 0, width, height, frame, 0, 0, 0, 0, 0);
                } else if (frame <= 1) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 4, 3, 0, width, height, frame, 1, 0, 0, 0, 0);
                } else if (frame <= 12) {
                    if (frame <= 6) {
                        this.drawEffect(g, ox, oy);
                    }
                    if (Player2.wasHit) {
                        switch (GameWorld.player.direction) {
                            case 1:
                                if (frame == 6) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                if (frame == 9) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                }
                                break;
                            case 2:
                                if (frame == 6) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                if (frame == 9) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                }
                                break;
                        }
                        // The hit flag is consumed here, so an effect appears only once per hit.
                        // Both facings spawn it at the same offset.
                        Player2.wasHit = false;
                    }
                    switch (direction) {
                        case 1:
                            if (frame == 9) {
                                GameWorld.spawnEffect(3, x - 28, y + 18);
                                break;
                            }
                            break;
                        case 2:
                            if (frame == 9) {
                                GameWorld.spawnEffect(3, x + 18, y + 18);
                            }
                            break;
                        default:
                            break;
                    }
                    // The bullet leaves only on frame 6. Its start offset depends on the facing: x
                    // + 10 for 1 and x - 13 for 2.
                    if (frame == 6) {
                        switch (direction) {
                            case 1:
                                this.spawnBullet(this, 13, direction, 0, x + 10, y);
                                break;
                            case 2:
                                this.spawnBullet(this, 13, direction, 0, x - 13, y);
                                break;
                        }
                    }
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy - 4, 1, 6, 0, width, height, frame, 6, 8, 10, 0, 0);
                }
                advanceFrame(10);
                break;
            case 5:
                this.faceTarget();
                // While charging, the boss shifts 12 px each frame against its facing and is
                // pushed by -12.
                if (this.charging) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
                    if (direction == 2) {
                        this.shiftX(-12);
                    } else if (direction == 1) {
                        this.shiftX(12);
                    }
                    this.push(-12, 0);
                    this.advanceFrame(1);
                    // The charge lasts one frame. When advanceFrame(1) wraps the frame to 0, the
                    // boss switches to the recoil state, and charging2 = 1 selects the pushed
                    // variant there.
                    if (frame == 0) {
                        this.setState(ST_DIE);
                        this.charging2 = 1;
                        this.charging = false;
                    }
                } else {
                    this.drawPartRange(g, sprites[13], ox, oy, 6, 1, 30, 10, 10);
                }
                break;
            case 7:
                DrawUtil.drawIndexedFrame(g, sprites[14], direction, ox, oy, 4, 2, 0, width, height, frame, 0, 1, 0, 0, 0);
                advanceFrame(1);
                break;
            case 10:
                // State 10 serves two purposes. With health left it is a recoil that returns to
                // ST_SHOWD once the frame wraps. With no health left it is the death sequence.
                if (health > 0) {
                    // Only a recoil that follows a charge moves the boss. It pushes by -10 on
                    // frames 0 to 2 and by -6 on frame 3, and frame 1 is drawn 15 px higher.
                    if (this.charging2 != 0) {
                        if (frame <= 0) {
                            if (direction == 2) {
                                GameWorld.spawnEffect(3, x - 4, y + 17);
                            } else if (direction == 1) {
                                GameWorld.spawnEffect(3, x - 6, y + 17);
                            }
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.push(-10, 0);
                        } else if (frame <= 1) {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy - 15, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.push(-10, 0);
                        } else if (frame <= 2) {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.push(-10, 0);
                        } else if (frame <= 3) {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.push(-6, 0);
                        } else {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                    }
                    advanceFrame(8);
                    if (frame == 0) {
                        setState(ST_SHOWD);
                        charging2 = 0;
                    }
                } else {
                    // Drawing only the even frames makes the boss blink while the death animation
                    // runs.
                    if (frame % 2 == 0) {
                        DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 6, 1, 0, width, height, frame, 10, 0, 0, 0, 0);
                    }
                    advanceFrame(10);
                    // This runs once, when the death animation wraps back to frame 0. It sets up
                    // the stage ending and resets the player before the boss takes itself out of
                    // the world.
                    if (frame == 0) {
                        StageController.endDelay = 50;
                        StageController.endStep = 20;
                        StageController.ending = true;
                        GameState.checkpoint = 0;
                        GameState.nextStage = 5;
                        GameState.nextScene = 3;
                        GameState.elapsed = 0;
                        GameWorld.player.mode = 1;
                        GameWorld.player.reset();
                        GameWorld.bossDefeated = true;
                        this.removeFromWorld();
                    }
                }
                // This is refreshed on every tick spent in state 10, so updateAgainst keeps
                // skipping the hit-box check for as long as the recoil or death animation plays.
                this.cooldown = 6;
                break;
            case 11:
                if (frame <= 0) {
                    DrawUtil.drawIndexedFrame(g, sprites[14], direction, ox, oy, 2, 4, 0, width, height, frame, 0, 0, 0, 0, 0);
                } else if (frame <= 4) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 1, 6, 30, width, height, frame, 4, 0, 0, 0, 0);
                    // The overlay alternates between two layouts: frames 1 and 3 use one, frames 2
                    // and 4 the other.
                    if (frame % 4 == 1 || frame % 4 == 3) {
                        DrawUtil.drawIndexedFrame(g, attackImage, direction, ox, oy, 1, 2, 0, 28, 30, 0, 0, 0, 0, 0, 0);
                    } else if (frame % 4 == 2 || frame % 4 == 0) {
                        DrawUtil.drawIndexedFrame(g, attackImage, direction, ox, oy, 2, 1, 0, 28, 30, 0, 0, 0, 0, 0, 0);
                    }
                } else if (frame <= 7) {
                    this.push(6, 4);
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 2, 5, 30, width, height, frame, 7, 0, 0, 0, 0);
                    if (frame == 5) {
                        switch (direction) {
                            case 1:
                                this.spawnBullet(this, 14, direction, -8, x - 28, y + 5);
                                break;
                            case 2:
                                this.spawnBullet(this, 14, direction, 8, x + 28, y + 5);
                                break;
                        }
                    }
                    if (Player2.wasHit) {
                        switch (GameWorld.player.direction) {
                            case 1:
                                if (frame == 5) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                if (frame == 6) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                if (frame == 7) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                break;
                            case 2:
                                if (frame == 5) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                if (frame == 6) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                if (frame == 7) {
                                    GameWorld.spawnEffect(1, GameWorld.player.x + 10, GameWorld.player.y + 4);
                                    break;
                                }
                                break;
                        }
                        Player2.wasHit = false;
                    }
                }
                advanceFrame(7);
                break;
            case 16:
                if (frame <= 4) {
                    this.drawEffect(g, ox, oy + 8);
                    DrawUtil.drawIndexedFrame(g, sprites[14], direction, ox, oy, 2, 4, 0, width, height, frame, 4, 0, 0, 0, 0);
                } else if (frame <= 5) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, ox, oy, 3, 4, 30, width, height, frame, 5, 0, 0, 0, 0);
                } else if (frame <= 15) {
                    int sx = 0;
                    if (frame % 2 == 1) {
                        switch (direction) {
                            case 1:
                                DrawUtil.drawMirroredFromEnd(g, sprites[13], ox, oy, 60, 30, width, height);
                                break;
                            case 2:
                                DrawUtil.drawRegion(g, sprites[13], ox + 4, oy, 90, 30, width, height);
                                break;
                        }
                    } else if (frame % 2 == 0) {
                        switch (direction) {
                            case 1:
                                DrawUtil.drawMirroredFromEnd(g, sprites[13], ox, oy, 30, 30, width, height);
                                break;
                            case 2:
                                DrawUtil.drawRegion(g, sprites[13], ox + 4, oy, 120, 30, width, height);
                                break;
                        }
                    }
                    // The beam length sx grows by 12 per frame and then shrinks. Facing 2, frame 6
                    // gives 12 and frame 13 gives 96, then frame 14 gives 60 and frame 15 gives
                    // 30. Facing 1 uses the same numbers with the sign flipped.
                    if (direction == 2) {
                        if (frame >= 14) {
                            sx = 60 - (frame - 14) * 30;
                        } else {
                            sx = 12 * (frame - 5);
                            // A bullet is spawned at the beam tip on every frame from 6 to 13, so
                            // the hit area follows the growing beam. The shrinking frames 14 and
                            // 15 spawn none.
                            this.spawnBullet(this, 22, direction, 0, x + 30 + sx, y + 18);
                        }
                        this.drawLine(g, ox + 30, oy + 19, sx);
                    } else if (direction == 1) {
                        if (frame >= 14) {
                            sx = -60 + (frame - 14) * 30;
                        } else {
                            sx = -12 * (frame - 5);
                            this.spawnBullet(this, 22, direction, 0, x + sx, y + 18);
                        }
                        this.drawLine(g, ox, oy + 19, sx);
                    }
                    if (Player2.wasHit) {
                        switch (GameWorld.player.direction) {
                            case 1:
                                GameWorld.spawnEffect(1, GameWorld.player.x , GameWorld.player.y + 4);
                                break;
                            case 2:
                                GameWorld.spawnEffect(1, GameWorld.player.x + 25, GameWorld.player.y + 4);
                                break;
                        }
                        Player2.wasHit = false;
                    }
                }
                advanceFrame(15);
                break;
        }
    }

    private final void drawLine(Graphics g, int x, int y, int len) {
        g.setColor(80,34,15);
        g.drawLine(x,y,x+len,y);
    }

    /**
     * This cycles through 5 frames of its own (effectFrame2 0 to 4), independent of frame. The
     * source y steps by 31: 0, 31, 62, 93, 124.
     */
    private final void drawEffect(Graphics g, int ox, int oy) {
        if (effectFrame2 <= 0) {
            DrawUtil.drawIndexedFrame(g, effectImage, direction, ox - 10, oy - 8, 1, 1, 0, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (effectFrame2 <= 1) {
            DrawUtil.drawIndexedFrame(g, effectImage, direction, ox - 10, oy - 8, 1, 1, 31, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (effectFrame2 <= 2) {
            DrawUtil.drawIndexedFrame(g, effectImage, direction, ox - 10, oy - 8, 1, 1, 62, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (effectFrame2 <= 3) {
            DrawUtil.drawIndexedFrame(g, effectImage, direction, ox - 10, oy - 8, 1, 1, 93, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (effectFrame2 <= 4) {
            DrawUtil.drawIndexedFrame(g, effectImage, direction, ox - 10, oy - 8, 1, 1, 124, 50, 31, 0, 0, 0, 0, 0, 0);
        }
        if (effectFrame2 >= 4) {
            effectFrame2 = 0;
        } else {
            effectFrame2++;
        }
    }

    /**
     * This only acts when frame is 0, so counter counts animation loops, not ticks. With ticks = 2
     * and counter starting at 0, it fires on the third loop. After each firing counter is 0 and
     * then incremented to 1, so later firings come every second loop.
     */
    private void triggerAttack(int ticks, int play, int cmd) {
        if (frame == 0) {
            if (counter == ticks) {
                action = cmd;
                setState(play);
                if (getState() == ST_SHOWD) {
                    timer = 0;
                }
                step();
                counter = 0;
            }
            counter++;
        }
    }

    private final void updateAgainst(Player2 p) {
        // Nothing runs during state 10: no hit check, no AI, no movement.
        if (getState() == ST_DIE) {
            return;
        }
        // While cooldown is positive the hit box is left as it was and no collision is tested.
        if (cooldown > 0) {
        } else if (p.direction == 2) {
            hitX = x + 2;
            hitY = y + 8;
            hitWidth = 12;
            hitHeight = 20;
            // The hit box and jumpSpeed depend on the player's facing. They are set before
            // collideWith so the collision sees the values for that facing.
            jumpSpeed = 26;
            this.collideWith(p);
        } else {
            hitX = x + 18;
            hitY = y + 8;
            hitWidth = 14;
            hitHeight = 20;
            jumpSpeed = -30;
            this.collideWith(p);
        }
        // In ST_FLY the collision above still runs, but the AI and movement below are skipped.
        if (getState() == ST_FLY)
            return;
        if (this.isOutOfView()) {
            action = AC_THROW;
            this.faceTarget();
            if (timer == 0) {
                this.setState(ST_SHOWP);
                // When the boss is out of view, it steps forward once in three tries and otherwise
                // turns around, then waits 10 before deciding again.
                if (DrawUtil.randomInt(1, 3) == 1) {
                    this.step();
                } else {
                    this.turnAround();
                }
                timer = 10;
            }
        }
        else {
            // nextInt() % 3 can be negative, so abs maps it to 0 to 2, and about one call in three
            // passes. An attack is also only chosen when the boss's bottom edge is not below the
            // player's, the player's mode is not 4, and the player is not hurt.
            if (Math.abs(random.nextInt() % 3) == 0 && y + height <= p.y + p.height && p.mode != 4 && p.hurtTimer <= 0) {
                if (inReach(p, 0, -25)) {
                    // Entering a different range band clears timer, so the new band picks an
                    // action right away instead of waiting out the old timer.
                    if (attackSlot != 1) {//when first switch
                        timer = 0;
                    }
                    attackSlot = 1;
                    if (timer == 0) {
                        // The value is 0 to 3: 1 to 3 means walk (3 chances in 4) and 0 means
                        // slash (1 in 4).
                        int cmd = Math.abs(random.nextInt() % 4);
                        if (cmd >= 1) {//Walk
                            action = AC_WALK;
                            setState(ST_WALK);
                            this.faceTarget();
                            counter = 0;
                            timer = 30;
                            burst = DrawUtil.randomInt(1, 2);
                            cooldown2 = DrawUtil.randomInt(0, 20);
                        } else if (cmd == 0) {//Slash
                            action = AC_SLASH;
                            setState(ST_SHOWP);
                            // The slash forces facing 2 to 1. Any other facing is left as it is.
                            direction = direction == 2 ? 1 : direction;
                            counter = 0;
                            timer = 15;
                            burst = DrawUtil.randomInt(1, 2);
                            cooldown2 = DrawUtil.randomInt(0, 20);
                        }
                    }
                }
                else if (inReach(p, 250, -25) && action != AC_SLASH) {
                    if (attackSlot != 3) {//when first switch
                        timer = 0;
                    }
                    attackSlot = 3;
                    action = AC_THROW;
                    this.faceTarget();
                    this.step();
                    if (timer == 0) {
                        setState(ST_SHOWP);
                        timer = 10;
                    }
                }
            }
            // This is the fallback when no timer is running. The pose change to state 2 only
            // happens when cooldown2 is 0, while facing and stepping happen either way.
            if (timer == 0) {
                action = AC_THROW;
                if (cooldown2 == 0) {
                    setState(2);
                    timer = DrawUtil.randomInt(9, 11);
                }
                this.faceTarget();
                if (inReach(p, 0, 200)) {
                    this.step();
                }
                else if (DrawUtil.randomInt(1, 3) == 1) {
                    this.step();
                }
                else {
                    this.turnAround();
                }
            }
        }
        // Movement follows the chosen action: walking goes through scheduleAction with the random
        // burst, and every ST_SHOWP pose pushes by (4, 4).
        if (action == AC_WALK) {
            if (getState() == ST_WALK) {
                this.scheduleAction(burst, 1, action);
            }
            else if (getState() == ST_SHOWP) {
                this.push(4, 4);
            }
        }
        else if ((action == AC_THROW || action == AC_SLASH) && getState() == ST_SHOWP) {
            this.push(4, 4);
        }
    }
}
