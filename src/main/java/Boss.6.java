import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ================================================================
//   Clase: Boss
// ================================================================

public final class Boss extends Actor
{
    /**
     * state is written here directly, but paintState reads getState() and updateAi calls
     * setState(); both routes are used to move between states.
     */
    public int state;

    int health;
    int timer;
    int cooldown2;
    private int counter;
    public int action;
    private int jumpSpeed;
    private int charging2;
    private int cooldown;
    public int attackType;
    private static final Random random = new Random();
    int burst;

    /**
     * Only entries 9, 10 and 11 of sprites and 1 and 2 of effectFrames are read in this class. The
     * static block sizes the arrays but does not fill them.
     */
    private static Image[] sprites;

    private static Image[] effectFrames;


    /**
     * This is more than drawing. It also moves the boss, recomputes its foot box, spawns bullets
     * and effects, and ends attack states. Each call advances gameplay, so it must run exactly
     * once per tick.
     */
    private final void paintState(final Graphics g, final int u, final int v) {
        // The health bar is drawn before the state switch, so it still shows during the hurt and
        // death animation in state 10.
        Stage.drawHealthBar(g, this.kind, this.health);
        switch (this.getState()) {
            case 1: {
                // In idle, the boss turns toward its target on every painted frame. While walking
                // it keeps the facing that updateAi chose.
                this.faceTarget();
                this.bodyX = this.posX + 8;
                this.bodyY = this.posY + this.spriteSize + 2;
                this.bodyWidth = 23;
                this.bodyHeight = 5;
                Stage.drawShadow(g, 1, u + 8, v + this.spriteSize + 2);
                // Draw order matters. The shadow and base go first, the halo goes behind the body,
                // and the glow goes on top of it. Reordering these changes what overlaps.
                if (this.attackType == 1) {
                    if (this.facing == 2) {
                        this.drawBase(g, u + 10, v + 16);
                    }
                    else if (this.facing == 1) {
                        this.drawBase(g, u - 5, v + 16);
                    }
                }
                if (this.attackType == 2) {
                    this.drawHalo(g, u, v);
                }
                this.drawPart(g, sprites[9], u, v, 2, 5, 0);
                if (this.attackType == 2) {
                    this.drawGlow(g, u, v);
                }
                break;
            }
            case 2: {
                this.bodyX = this.posX + 8;
                this.bodyY = this.posY + this.spriteSize + 2;
                this.bodyWidth = 23;
                this.bodyHeight = 5;
                Stage.drawShadow(g, 1, u + 8, v + this.spriteSize + 2);
                if (this.attackType == 1) {
                    if (this.frame <= 0) {
                        if (this.facing == 2) {
                            this.drawBase(g, u + 6, v + 15);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, u - 1, v + 15);
                        }
                    }
                    else if (this.frame <= 1) {
                        if (this.facing == 2) {
                            this.drawBase(g, u + 10, v + 16);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, u - 5, v + 16);
                        }
                    }
                    else if (this.frame <= 2) {
                        if (this.facing == 2) {
                            this.drawBase(g, u + 13, v + 16);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, u - 8, v + 16);
                        }
                    }
                    else if (this.frame <= 3) {
                        if (this.facing == 2) {
                            this.drawBase(g, u + 10, v + 16);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, u - 5, v + 16);
                        }
                    }
                }
                if (this.attackType == 2) {
                    if (this.frame <= 0) {
                        if (this.facing == 2) {
                            Util.drawFrame(g, effectFrames[1], this.facing, (u + 17), (v + 18), 2, 1, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            Util.drawFrame(g, effectFrames[1], this.facing, (u + 5), (v + 18), 2, 1, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 1) {
                        this.drawHalo(g, u, v);
                    }
                    else if (this.frame <= 2) {
                        if (this.facing == 2) {
                            Util.drawFrame(g, effectFrames[2], this.facing, (u + 27), (v + 3), 1, 2, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            Util.drawFrame(g, effectFrames[2], this.facing, (u + 5), (v + 3), 1, 2, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 3) {
                        this.drawHalo(g, u, v);
                    }
                }
                this.drawPartClamped(g, sprites[9], u, v, 1, 6, 0);
                if (this.attackType == 2) {
                    if (this.frame <= 0) {
                        if (this.facing == 2) {
                            Util.drawFrame(g, effectFrames[2], this.facing, (u + 24), (v + 4), 2, 1, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            Util.drawFrame(g, effectFrames[2], this.facing, (u + 9), (v + 4), 2, 1, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 1) {
                        this.drawGlow(g, u, v);
                    }
                    else if (this.frame <= 2) {
                        if (this.facing == 2) {
                            Util.drawFrame(g, effectFrames[1], this.facing, (u + 8), (v + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            Util.drawFrame(g, effectFrames[1], this.facing, (u + 12), (v + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 3) {
                        this.drawGlow(g, u, v);
                    }
                }
                // Walking never ends on its own; only updateAi switches out of state 2. Frame 3
                // reuses frame 1's offsets so the 4-frame cycle swings back and forth.
                this.setDuration(3);
                break;
            }
            case 3: {
                // The attack box is 35 wide against 23 when idle. It is shifted 11 pixels left
                // when not facing 2 so it stays on the striking side.
                if (this.facing == 2) {
                    this.bodyX = this.posX + 6;
                    this.bodyY = this.posY + this.spriteSize + 2;
                    this.bodyWidth = 35;
                    this.bodyHeight = 9;
                    Stage.drawShadow(g, 3, u + 6, v + this.spriteSize);
                }
                else {
                    this.bodyX = this.posX - 5;
                    this.bodyY = this.posY + this.spriteSize + 2;
                    this.bodyWidth = 35;
                    this.bodyHeight = 9;
                    Stage.drawShadow(g, 3, u - 5, v + this.spriteSize);
                }
                if (this.attackType == 1) {
                    if (this.frame <= 3) {
                        Util.drawFrame(g, sprites[9], this.facing, u, v, 1, 6, 40, this.spriteSize, this.animOffset, this.frame, 0, 3, 0, 0, 0);
                        // The bullet is spawned only on frame 1. One shot is fired per animation
                        // cycle no matter how long the remaining frames last.
                        if (this.frame == 1) {
                            if (this.facing == 2) {
                                this.spawnBullet(this, 8, this.facing, 0, this.posX + 22, this.posY + 5);
                            }
                            else {
                                this.spawnBullet(this, 8, this.facing, 0, this.posX - 18, this.posY + 5);
                            }
                        }
                    }
                    else if (this.frame <= 10) {
                        Util.drawFrame(g, sprites[9], this.facing, u, v, 1, 6, 40, this.spriteSize, this.animOffset, this.frame, 10, 0, 0, 0, 0);
                    }
                    this.setDuration(10);
                    // The check comes after setDuration. When the frame number is back at 0, the
                    // attack is over and the boss drops to idle. Returning here skips the break
                    // but does nothing else.
                    if (this.frame == 0) {
                        this.state = 1;
                        return;
                    }
                    break;
                }
                else if (this.attackType == 2) {
                    Util.drawFrame(g, sprites[9], this.facing, u, v, 3, 4, 40, this.spriteSize, this.animOffset, this.frame, 0, 3, 4, 7, 0);
                    // attackType 2 fires twice per cycle: kind 9 on frame 1 from posY + 10, then
                    // kind 10 on frame 5 from posY + 4.
                    if (this.frame == 1) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 9, this.facing, 0, this.posX + 26, this.posY + 10);
                        }
                        else {
                            this.spawnBullet(this, 9, this.facing, 0, this.posX - 10, this.posY + 10);
                        }
                    }
                    else if (this.frame == 5) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 10, this.facing, 0, this.posX + 26, this.posY + 4);
                        }
                        else {
                            this.spawnBullet(this, 10, this.facing, 0, this.posX - 10, this.posY + 4);
                        }
                    }
                    this.setDuration(7);
                    if (this.frame == 0) {
                        this.state = 1;
                        return;
                    }
                    break;
                }
                else {
                    // Any other attackType draws nothing in state 3, and this branch never returns
                    // the boss to state 1.
                    break;
                }
            }
            case 5: {
                Stage.drawShadow(g, 1, u + 8, v + this.spriteSize + 2);
                this.drawPartSized(g, sprites[10], u, v, 3, 2, 40, 15, 10);
                break;
            }
            case 8: {
                if (this.frame <= 0) {
                    Util.drawFrame(g, sprites[10], this.facing, u, v, 2, 3, 40, this.spriteSize, this.animOffset, this.frame, 0, 0, 0, 0, 0);
                    // This is a short hop forward: 12 per frame on frames 0 and 1, with the sprite
                    // raised 10 on frame 1. Frame 2 lands without moving.
                    this.updateMovement(12, 0);
                }
                else if (this.frame <= 1) {
                    Util.drawFrame(g, sprites[10], this.facing, u, v - 10, 1, 4, 40, this.spriteSize, this.animOffset, this.frame, 1, 0, 0, 0, 0);
                    this.updateMovement(12, 0);
                }
                else if (this.frame <= 2) {
                    Util.drawFrame(g, sprites[10], this.facing, u, v, 2, 3, 40, this.spriteSize, this.animOffset, this.frame, 2, 0, 0, 0, 0);
                }
                this.setDuration(2);
                if (this.frame == 0) {
                    this.state = 1;
                    return;
                }
                break;
            }
            case 10: {
                // With health left, state 10 is a hit reaction. Otherwise it is the death
                // animation.
                if (this.health > 0) {
                    // A nonzero charging2 adds a knockback of -10, -10, -10, -6 over frames 0 to
                    // 3, 36 in all. It is cleared when the reaction ends so the next hit starts
                    // without it.
                    if (this.charging2 != 0) {
                        if (this.frame <= 0) {
                            if (this.facing == 2) {
                                Stage.spawnEffect(3, this.posX - 4, this.posY + 27);
                            }
                            else if (this.facing == 1) {
                                Stage.spawnEffect(3, this.posX - 6, this.posY + 27);
                            }
                            Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        }
                        else if (this.frame <= 1) {
                            Util.drawFrame(g, sprites[10], this.facing, u, v - 15, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        }
                        else if (this.frame <= 2) {
                            Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        }
                        else if (this.frame <= 3) {
                            Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-6, 0);
                        }
                        else {
                            Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 8, 0, 0, 0, 0);
                        }
                    }
                    else {
                        Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 8, 0, 0, 0, 0);
                    }
                    this.setDuration(8);
                    if (this.frame == 0) {
                        this.setState(1);
                        this.charging2 = 0;
                    }
                }
                else {
                    // Drawing only on even frames makes the dying boss blink. It is removed once
                    // the frame number is back at 0.
                    if (this.frame % 2 == 0) {
                        Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, this.frame, 6, 0, 0, 0, 0);
                    }
                    this.setDuration(6);
                    if (this.frame == 0) {
                        this.removeFromWorld();
                    }
                }
                // This is reset on every frame of state 10, so cooldown is still 6 when the boss
                // leaves the state. The contact check in updateAi only runs when cooldown <= 0.
                this.cooldown = 6;
                break;
            }
            case 11: {
                if (this.facing == 2) {
                    Stage.drawShadow(g, 3, u + 5, v + this.spriteSize);
                }
                else {
                    Stage.drawShadow(g, 3, u, v + this.spriteSize);
                }
                if (this.frame <= 0) {
                    if (this.facing == 2) {
                        Util.drawFrame(g, effectFrames[1], this.facing, (u + 20), (v + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.facing == 1) {
                        Util.drawFrame(g, effectFrames[1], this.facing, u, (v + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame > 3) {
                    if (this.frame <= 4) {
                        if (this.facing == 2) {
                            Util.drawFrame(g, effectFrames[1], this.facing, (u + 9), (v - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            Util.drawFrame(g, effectFrames[1], this.facing, (u + 12), (v - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 7 && this.frame == 5) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 7, this.facing, 10, this.posX + 40, this.posY + 4);
                        }
                        else {
                            this.spawnBullet(this, 7, this.facing, -10, this.posX - 20, this.posY + 4);
                        }
                    }
                }
                Util.drawFrame(g, sprites[10], this.facing, u, v, 1, 4, 0, this.spriteSize, this.animOffset, this.frame, 0, 3, 4, 7, 0);
                if (this.frame <= 0) {
                    if (this.facing == 2) {
                        Util.drawFrame(g, effectFrames[1], this.facing, (u + 3), (v - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.facing == 1) {
                        Util.drawFrame(g, effectFrames[1], this.facing, (u + 17), (v - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame <= 3) {
                    if (this.frame == 1) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 7, this.facing, 10, this.posX + 40, this.posY + 4);
                        }
                        else {
                            this.spawnBullet(this, 7, this.facing, -10, this.posX - 20, this.posY + 4);
                        }
                    }
                }
                else if (this.frame <= 4) {
                    if (this.facing == 2) {
                        Util.drawFrame(g, effectFrames[1], this.facing, (u + 17), (v + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.facing == 1) {
                        Util.drawFrame(g, effectFrames[1], this.facing, (u + 4), (v + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame <= 7) {}
                this.setDuration(7);
                break;
            }
            case 16: {
                if (this.frame <= 0) {
                    Util.drawFrame(g, sprites[11], this.facing, u, v, 1, 1, 0, 114, 37, 0, 0, 0, 0, 0, 0);
                    if (this.facing == 2) {
                        // Both facings spawn the kind-20 bullet at the boss's own position.
                        this.spawnBullet(this, 20, this.facing, 0, this.posX, this.posY);
                    }
                    else {
                        this.spawnBullet(this, 20, this.facing, 0, this.posX, this.posY);
                    }
                    // The lunge moves +25, -10, +25 over three frames, a net 40 forward per cycle.
                    // updateAi also calls moveToPlayer on every tick of state 16.
                    this.updateMovement(25, 0);
                }
                else if (this.frame <= 1) {
                    Util.drawFrame(g, sprites[11], this.facing, u, v, 1, 1, 37, 114, 37, 0, 0, 0, 0, 0, 0);
                    this.updateMovement(-10, 0);
                }
                else if (this.frame <= 2) {
                    Util.drawFrame(g, sprites[11], this.facing, u, v, 1, 1, 74, 114, 37, 0, 0, 0, 0, 0, 0);
                    this.updateMovement(25, 0);
                }
                this.setDuration(2);
                break;
            }
            case 17: {
                this.updateMovement(8, 0);
                if (this.facing == 2) {
                    Stage.drawShadow(g, 3, u + 5, v + this.spriteSize);
                }
                else {
                    Stage.drawShadow(g, 3, u, v + this.spriteSize);
                }
                Util.drawFrame(g, sprites[9], this.facing, u, v, 4, 3, 0, this.spriteSize, this.animOffset, this.frame, 0, 1, 2, 0, 0);
                this.setDuration(2);
                break;
            }
            case 20: {
                if (this.facing == 2) {
                    if (this.frame <= 1) {
                        if (this.frame == 0) {
                            Stage.spawnEffect(1, this.posX + 32, this.posY + 8);
                        }
                        Stage.drawShadow(g, 3, u + 5, v + this.spriteSize);
                        Util.drawFrame(g, sprites[9], this.facing, u, v, 5, 2, 0, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.frame <= 2) {
                        Stage.drawShadow(g, 1, u, v + this.spriteSize + 2);
                        Util.drawFrame(g, sprites[10], this.facing, u - 10, v, 3, 2, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                        // The dash changes posX directly instead of calling updateMovement. It
                        // moves 10 per frame on frames 2 to 6, 50 in all. It moves left when
                        // facing 2 and right otherwise, with the sprite drawn 10 ahead in that
                        // direction.
                        this.posX -= 10;
                    }
                    else if (this.frame <= 3) {
                        Stage.drawShadow(g, 1, u, v + this.spriteSize + 2);
                        Util.drawFrame(g, sprites[10], this.facing, u - 10, v, 3, 2, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 4) {
                        Util.drawFrame(g, sprites[10], this.facing, u - 10, v - 6, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 5) {
                        Util.drawFrame(g, sprites[10], this.facing, u - 10, v - 2, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                        Stage.spawnEffect(3, this.posX - 8, this.posY + 25);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 6) {
                        Util.drawFrame(g, sprites[10], this.facing, u - 10, v - 8, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 10) {
                        Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame <= 1) {
                    if (this.frame == 0) {
                        Stage.spawnEffect(1, this.posX - 7, this.posY + 8);
                    }
                    Stage.drawShadow(g, 3, u + 5, v + this.spriteSize);
                    Util.drawFrame(g, sprites[9], this.facing, u, v, 5, 2, 0, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                }
                else if (this.frame <= 2) {
                    Stage.drawShadow(g, 1, u + 18, v + this.spriteSize + 2);
                    Util.drawFrame(g, sprites[10], this.facing, u + 10, v, 3, 2, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 3) {
                    Stage.drawShadow(g, 1, u + 18, v + this.spriteSize + 2);
                    Util.drawFrame(g, sprites[10], this.facing, u + 10, v, 3, 2, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 4) {
                    Util.drawFrame(g, sprites[10], this.facing, u + 10, v - 6, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 5) {
                    Util.drawFrame(g, sprites[10], this.facing, u + 10, v - 2, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    Stage.spawnEffect(3, this.posX + 6, this.posY + 25);
                    this.posX += 10;
                }
                else if (this.frame <= 6) {
                    Util.drawFrame(g, sprites[10], this.facing, u + 10, v - 8, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 10) {
                    Util.drawFrame(g, sprites[10], this.facing, u, v, 4, 1, 40, this.spriteSize, this.animOffset, 0, 0, 0, 0, 0, 0);
                }
                this.setDuration(10);
                // When the frame number is back at 0, the dash ends and the boss goes to idle
                // through setState.
                if (this.frame == 0) {
                    this.setState(1);
                    return;
                }
                break;
            }
        }
    }

    /**
     * This makes one decision step per tick. The boss is left alone during state 10, checks for
     * contact, picks an attack by distance band, falls back to walking, and then applies the
     * per-state attack or movement.
     */
    private final void updateAi(final Player player) {
        // No AI runs while the boss is hurt or dying, so paintState alone controls how state 10
        // ends.
        if (this.getState() == 10) {
            return;
        }
        if (this.cooldown <= 0) {
            // The contact box side and the sign of jumpSpeed follow the player's facing, not the
            // boss's. With player facing 2, the box is at posX with jumpSpeed 22. Otherwise it is
            // at posX + 16 with jumpSpeed -22.
            if (player.facing == 2) {
                this.hitX = this.posX;
                this.hitY = this.posY;
                this.hitWidth = 10;
                this.hitHeight = 20;
                this.jumpSpeed = 22;
                this.collideWith(player);
            }
            else {
                this.hitX = this.posX + 16;
                this.hitY = this.posY;
                this.hitWidth = 10;
                this.hitHeight = 20;
                this.jumpSpeed = -22;
                this.collideWith(player);
            }
        }
        // Zone-based choices are made only when the player is not kind 4, is not in hurtTimer, and
        // the boss is on screen. Otherwise only the fallback block below can act.
        if (player.kind != 4 && player.hurtTimer <= 0 && this.isOnScreen()) {
            // The zones are tested in order and the first match wins. Reordering these checks
            // changes which attack a given distance gets.
            if (this.playerInZone(player, -5, -28)) {
                // Entering a different zone clears timer, so a decision is taken on this same tick
                // instead of waiting out the old one.
                if (this.action != 1) {
                    this.timer = 0;
                }
                this.action = 1;
                this.faceTarget();
                // Choices are made only when timer is 0. Each choice sets it non-zero, so the
                // choice stands until timer reaches 0 again.
                if (this.timer == 0) {
                    // nextInt() can be negative, so the remainder is -1..1 and abs maps it to 0 or
                    // 1. With % 3 below, the result is 0..2, each about equally likely.
                    final int level = Math.abs(Boss.random.nextInt() % 2);
                    if (level == 0) {
                        this.setState(3);
                        this.counter = 0;
                        this.timer = 15;
                        this.burst = Util.randomRange(1, 2);
                    }
                    else if (level == 1) {
                        this.setState(2);
                        this.counter = 0;
                        this.timer = 15;
                        this.burst = Util.randomRange(1, 2);
                    }
                }
            }
            else if (this.playerInZone(player, 35, -25)) {
                if (this.action != 2) {
                    this.timer = 0;
                }
                this.action = 2;
                final int level = Math.abs(Boss.random.nextInt() % 3);
                if (this.timer == 0) {
                    // level 0 acts only while posX is strictly between 30 and twice the canvas
                    // width minus 50. Outside that range nothing is chosen, timer stays 0, and the
                    // roll repeats next tick.
                    if (level == 0 && this.posX > 30 && this.posX < Boss.canvas.width * 2 - 50) {
                        // The boss backs off only with at least 20 pixels of screen on both sides.
                        // Near an edge it turns and shoots instead.
                        if (Stage.toScreenX(this.posX) >= 20 && Stage.toScreenX(this.posX + this.spriteSize) <= Boss.canvas.width - 20) {
                            this.faceAway();
                            this.moveToPlayer();
                            this.setState(2);
                            this.timer = 15;
                        }
                        else {
                            this.faceTarget();
                            this.moveToPlayer();
                            this.setState(11);
                            this.timer = 15;
                        }
                    }
                    else if (level == 1) {
                        // Backing off is dropped in favour of an attack when the path is blocked
                        // within 30 or the boss is within 20 pixels of a screen edge.
                        if (this.isTargetBlocked(player, 30) || Stage.toScreenX(this.posX) < 20 || Stage.toScreenX(this.posX + this.spriteSize) > Boss.canvas.width - 20) {
                            this.faceTarget();
                            this.moveToPlayer();
                            this.setState(11);
                            this.timer = 15;
                        }
                        else {
                            this.faceAway();
                            this.moveToPlayer();
                            this.setState(2);
                            this.timer = 15;
                        }
                    }
                    else if (level == 2) {
                        if (this.isTargetBlocked(player, 30) || Stage.toScreenX(this.posX) < 20 || Stage.toScreenX(this.posX + this.spriteSize) > Boss.canvas.width - 20) {
                            this.faceTarget();
                            this.moveToPlayer();
                            this.setState(16);
                            this.timer = 15;
                        }
                        else {
                            this.faceAway();
                            this.moveToPlayer();
                            this.setState(2);
                            this.timer = 15;
                        }
                    }
                }
            }
            else if (this.playerInZone(player, 50, -25)) {
                if (this.action != 3) {
                    this.timer = 0;
                }
                this.action = 3;
                final int level = Math.abs(Boss.random.nextInt() % 2);
                if (this.timer == 0) {
                    if (level == 0) {
                        this.faceTarget();
                        this.setState(11);
                        this.moveToPlayer();
                        this.counter = 0;
                        this.timer = 15;
                    }
                    else if (level == 1) {
                        this.faceTarget();
                        this.moveToPlayer();
                        this.setState(2);
                        this.timer = 15;
                    }
                }
            }
            else if (this.playerInZone(player, 70, -25)) {
                if (this.action != 11) {
                    this.timer = 0;
                }
                this.action = 11;
                if (this.isOnScreen()) {
                    if (this.timer == 0) {
                        this.setState(2);
                        this.faceTarget();
                        // Inside the wide 200 band the boss closes in. Outside it, the boss turns
                        // around or approaches at random.
                        if (this.playerInZone(player, 0, 200)) {
                            this.moveToPlayer();
                        }
                        else {
                            final int level = Math.abs(Boss.random.nextInt() % 2);
                            if (level == 0) {
                                this.turnAround();
                            }
                            else if (level == 1) {
                                this.moveToPlayer();
                            }
                        }
                        this.timer = 10;
                    }
                }
                else if (this.timer == 0) {
                    if (this.playerInZone(player, 10, 0)) {
                        this.faceTarget();
                        this.setState(16);
                        this.moveToPlayer();
                        this.counter = 0;
                        this.timer = 15;
                    }
                    else {
                        this.setState(2);
                        this.faceTarget();
                        this.moveToPlayer();
                        this.timer = 10;
                    }
                }
            }
            else if (this.timer == 0) {
                this.setState(2);
                this.faceTarget();
                this.timer = 10;
            }
        }
        // This fallback runs whenever timer is 0, including ticks where the zone block was
        // skipped.
        if (this.timer == 0) {
            if (player.kind == 7 && this.playerNear(player, 0)) {
                this.faceTarget();
                this.setState(16);
                this.moveToPlayer();
                this.counter = 0;
                this.timer = 15;
            }
            else if (this.isOnScreen()) {
                // Walking with a fresh timer of 11 to 13 starts only when cooldown2 is 0.
                // Otherwise only facing and heading are updated.
                if (this.cooldown2 == 0) {
                    this.setState(2);
                    this.timer = Util.randomRange(11, 13);
                }
                this.faceTarget();
                if (this.playerInZone(player, 0, 200)) {
                    this.moveToPlayer();
                }
                else {
                    this.turnAround();
                }
            }
            else if (this.playerInZone(player, 5, 0)) {
                this.moveToPlayer();
                this.faceAway();
                this.timer = 10;
                this.setState(2);
            }
            else if (this.playerInZone(player, 30, 0)) {
                this.faceTarget();
                this.setState(16);
                this.moveToPlayer();
                this.counter = 0;
                this.timer = 15;
            }
            else {
                if (Math.abs(Boss.random.nextInt() % 2) == 1) {
                    this.turnAround();
                }
                else {
                    this.moveToPlayer();
                }
                this.faceTarget();
                this.timer = 5;
                this.setState(2);
            }
        }
        // burst was rolled as 1 or 2 when state 3 was chosen, so a close attack fires once or
        // twice. State 11 always fires once and state 16 twice.
        if (this.getState() == 3) {
            this.triggerAttack(this.burst, 1, this.action);
        }
        else if (this.getState() == 11) {
            this.triggerAttack(1, 1, this.action);
        }
        else if (this.getState() == 16) {
            this.moveToPlayer();
            this.triggerAttack(2, 1, this.action);
        }
        else if (this.getState() == 2) {
            this.updateMovement(4, 4);
        }
    }

    static {
        Boss.sprites = new Image[16];
        Boss.effectFrames = new Image[4];
    }
}
