import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss enemy. drawAction draws the boss and steps its state animation, and updateAi2 picks attacks
 * by distance to the target. The sprite arrays are static and shared by all instances.
 */
public final class Boss extends Actor {
   public int state;
   private static Image[] sprites = new Image[16];
   private static Image[] effectFrames = new Image[4];
   int health;
   int timer;
   int cooldown2;
   private int counter = 0;
   public int action = 0;
   /**
    * Distance band the current attack was chosen from. Changing it resets timer.
    */
   private int attackSlot = 0;
   private int jumpSpeed = 0;
   public boolean charging = false;
   /**
    * Nonzero when state 10 follows a charge from state 5. It is cleared when state 10 returns to
    * state 1.
    */
   private int charging2 = 0;
   private int cooldown = 0;
   private static final Random random = new Random();
   /**
    * Count passed to scheduleAction for actions 2 and 4, set with each attack choice.
    */
   int burst = 0;

   /**
    * Besides drawing, this updates the hitbox, spawns bullets and effects, moves the boss and
    * changes state when the animation wraps to frame 0. Skipping a call also skips all of these
    * steps.
    */
   private final void drawAction(Graphics graphics, int drawX, int drawY) {
      GameWorld.drawHealthBar(graphics, this.status, this.health);
      // States 1 and 2 use a 15x9 box, and the other states use 23x5, shifted 3 px for facing 2
      // and 5 px otherwise. State 10 keeps whatever box was set last.
      if(this.state == 2 || this.state == 1) {
         this.hitX = this.posX + 8;
         this.hitY = this.posY + this.frameWidth + 2;
         this.hitWidth = 15;
         this.hitHeight = 9;
         GameWorld.drawShadow(graphics, 2, drawX + 8, drawY + 32);
      } else if(this.state != 10) {
         if(this.facing == 2) {
            this.hitX = this.posX + 3;
            this.hitY = this.posY + this.frameWidth + 2;
            this.hitWidth = 23;
            this.hitHeight = 5;
            GameWorld.drawShadow(graphics, 1, drawX + 3, drawY + 32);
         } else {
            this.hitX = this.posX + 5;
            this.hitY = this.posY + this.frameWidth + 2;
            this.hitWidth = 23;
            this.hitHeight = 5;
            GameWorld.drawShadow(graphics, 1, drawX + 5, drawY + 32);
         }
      }

      switch(this.getState()) {
      case 1:
         this.drawPart(graphics, sprites[12], drawX, drawY, 2, 4, 0);
         break;
      case 2:
         this.drawPartClamped(graphics, sprites[12], drawX, drawY, 1, 5, 0);
         this.setFrameTime(3);
         break;
      case 3:
         // Frame 0 is the wind-up and frames 1..3 are the shot. The bullet spawns on frame 1, 5 px
         // right of posX for facing 1 and 5 px left for facing 2.
         if(this.frame <= 0) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 4, 2, 0, this.frameWidth, this.frameHeight, this.frame, 0, 0, 0, 0, 0);
         } else if(this.frame <= 3) {
            if(this.frame == 1) {
               switch(this.facing) {
               case 1:
                  this.spawnBullet(this, 21, this.facing, 0, this.posX + 5, this.posY + 8);
                  break;
               case 2:
                  this.spawnBullet(this, 21, this.facing, 0, this.posX - 5, this.posY + 8);
               }
            }

            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 0, this.frameWidth, this.frameHeight, this.frame, 3, 0, 0, 0, 0);
         }

         this.setFrameTime(3);
         // When the frame counter wraps to 0 the shot ends and the boss returns to state 1.
         if(this.frame == 0) {
            this.setState(1);
         }
         break;
      case 5:
         this.faceTarget();
         // While charging, the boss is nudged 12 px in its facing direction on each drawn frame.
         // When the frame wraps, it enters state 10 with charging2 set, so the landing keeps
         // moving.
         if(this.charging) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 4, 2, 60, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
            if(this.facing == 2) {
               this.nudge(-12);
            } else if(this.facing == 1) {
               this.nudge(12);
            }

            this.updateMovement(-12, 0);
            this.setFrameTime(1);
            if(this.frame == 0) {
               this.setState(10);
               this.charging2 = 1;
               this.charging = false;
            }
         } else {
            this.drawPartDelayed(graphics, sprites[12], drawX, drawY, 4, 2, 60, 10, 10);
         }
         break;
      case 10:
         if(this.health > 0) {
            // After a charge, frames 0..2 move by -10 and frame 3 by -6, and later frames do not
            // move. Frame 1 is drawn 15 px higher.
            if(this.charging2 != 0) {
               if(this.frame <= 0) {
                  if(this.facing == 2) {
                     GameWorld.spawnEffect(3, this.posX - 4, this.posY + 17);
                  } else if(this.facing == 1) {
                     GameWorld.spawnEffect(3, this.posX - 6, this.posY + 17);
                  }

                  Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 1) {
                  Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY - 15, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 2) {
                  Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 3) {
                  Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-6, 0);
               } else {
                  Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
               }
            } else {
               Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
            }

            this.setFrameTime(8);
            if(this.frame == 0) {
               this.setState(1);
               this.charging2 = 0;
            }
         } else {
            // blink while dying
            if(this.frame % 2 == 0) {
               Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.frameWidth, this.frameHeight, this.frame, 6, 0, 0, 0, 0);
            }

            // Only even frames are drawn. When the frame wraps to 0 the boss is removed from the
            // world.
            this.setFrameTime(6);
            if(this.frame == 0) {
               this.removeFromWorld();
            }
         }

         // Set on every drawn frame of state 10, whether the boss is landing from a charge or
         // dying. The contact box in updateAi2 is only applied while cooldown is 0 or less, so it
         // stays off.
         this.cooldown = 6;
         break;
      case 11:
         // Frames 0..2 are the wind-up, and frames 3..10 alternate two poses by parity.
         if(this.frame <= 2) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 1, 5, 60, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 1) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 2, 4, 60, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 0) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 3, 3, 60, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
         }

         if(this.frame <= 2) {
            if(this.facing == 2) {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 8, drawY, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            } else {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 16, drawY, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            }
         } else if(this.frame <= 10) {
            // Bullets spawn on frames 3, 6 and 8 at 45, 85 and 35 px out. Offsets are negative for
            // facing 1, and each spawn has its own last argument (9, 6, 4).
            if(this.frame == 3) {
               switch(this.facing) {
               case 1:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX - 45, this.posY - 21, 9);
                  break;
               case 2:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX + 45, this.posY - 21, 9);
               }
            } else if(this.frame == 6) {
               switch(this.facing) {
               case 1:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX - 85, this.posY - 31, 6);
                  break;
               case 2:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX + 85, this.posY - 31, 6);
               }
            } else if(this.frame == 8) {
               switch(this.facing) {
               case 1:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX - 35, this.posY - 31, 4);
                  break;
               case 2:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX + 35, this.posY - 31, 4);
               }
            }

            if(this.facing == 2) {
               // frame % 3 cycles the three effect frames. For example, frame 7 shows effect frame
               // 1.
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 19, drawY + 2, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            } else {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 3, drawY + 2, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            }
         }

         this.setFrameTime(10);
         break;
      case 16:
         if(this.frame <= 2) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 1, 5, 30, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 1) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 2, 4, 30, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 0) {
            Util.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 3, 3, 30, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
         }

         if(this.frame <= 2) {
            if(this.facing == 2) {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 20, drawY - 7, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            } else {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX, drawY - 7, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            }
         } else if(this.frame <= 10) {
            // Bullets spawn on frames 3 and 7 at posX - 45 for either facing.
            if(this.frame == 3 || this.frame == 7) {
               this.spawnBullet(this, 11, this.facing, 0, this.posX - 45, this.posY);
            }

            if(this.facing == 2) {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 15, drawY, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            } else {
               Util.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 5, drawY, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            }
         }

         this.setFrameTime(10);
      }

   }

   private final void updateAi2(Fighter target) {
      // State 10, either a charge landing or dying, runs none of the AI.
      if(this.getState() != 10) {
         // The contact box sits at posX or posX + 16 depending on the target's facing. jumpSpeed
         // takes the matching sign, 22 or -22.
         if(this.cooldown <= 0) {
            if(target.facing == 2) {
               this.attackX = this.posX;
               this.attackY = this.posY;
               this.attackWidth = 10;
               this.attackHeight = 20;
               this.jumpSpeed = 22;
               this.collideWith(target);
            } else {
               this.attackX = this.posX + 16;
               this.attackY = this.posY;
               this.attackWidth = 10;
               this.attackHeight = 20;
               this.jumpSpeed = -22;
               this.collideWith(target);
            }
         }

         // pick an attack by the distance to the target
         if(this.inRange(target, -4, 0) && this.attackSlot != 13) {
            if(this.attackSlot != 12) {
               this.timer = 0;
            }

            this.attackSlot = 12;
            if(this.timer == 0) {
               this.action = 4;
               this.setState(7);
               this.resetAim();
               // Facing 2 becomes 1, and any other facing is kept.
               this.facing = this.facing == 2?1:this.facing;
               this.counter = 0;
               this.timer = 20;
               this.burst = 3;
            }
         } else if(this.posY + this.frameHeight <= GameWorld.player.posY + GameWorld.player.frameHeight && target.status != 4 && target.attackTimer <= 0 && this.attackSlot != 12) {
            if(this.inRange(target, 3, -25) && this.isNear(target, -2)) {
               if(this.attackSlot != 1) {
                  this.timer = 0;
               }

               this.attackSlot = 1;
               // The remainder of nextInt() lies in -2..2, so Math.abs gives 0..2 and cannot
               // overflow. A roll of 0 picks nothing and leaves timer at 0, so the fallback below
               // runs on this same tick.
               int roll = Math.abs(random.nextInt() % 3);
               if(this.timer == 0) {
                  if(roll == 1) {
                     this.action = 1;
                     this.setState(3);
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 15;
                     this.burst = Util.randomInt(1, 2);
                  } else if(roll == 2) {
                     this.action = 11;
                     this.setState(2);
                     this.resetAim();
                     this.facing = this.facing == 2?1:this.facing;
                     this.counter = 0;
                     this.timer = 15;
                     this.burst = Util.randomInt(1, 2);
                  }
               }
            } else if(this.inRange(target, 8, -25) && this.isNear(target, 5) && this.action != 2) {
               if(this.attackSlot != 2) {
                  this.timer = 0;
               }

               this.attackSlot = 2;
               if(this.timer == 0) {
                  // Rolls 2, 3 and 4 all reach the last branch, so state 16 is chosen for three of
                  // the five values.
                  int roll = Math.abs(random.nextInt() % 5);
                  if(roll == 0) {
                     this.action = 11;
                     this.setState(2);
                     this.resetAim();
                     this.faceAway();
                     this.counter = 0;
                     this.timer = 15;
                  } else if(roll == 1) {
                     this.action = 11;
                     this.setState(2);
                     this.turnAround();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 15;
                  } else if(roll >= 2) {
                     this.action = 3;
                     this.setState(16);
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 30;
                  }
               }
            } else if(this.inRange(target, 20, -25) && this.attackSlot != 2 && this.attackSlot != 1 && this.action != 2) {
               if(this.attackSlot != 3) {
                  this.timer = 0;
               }

               this.attackSlot = 3;
               if(this.timer == 0) {
                  int roll = Math.abs(random.nextInt() % 3);
                  if(roll == 0) {
                     this.action = 11;
                     this.setState(2);
                     this.resetAim();
                     this.faceAway();
                     this.counter = 0;
                     this.timer = 15;
                  } else if(roll == 1) {
                     this.action = 11;
                     this.setState(2);
                     this.resetAim();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 15;
                  }
               }
            } else if(this.attackSlot != 2 && this.inRange(target, 50, -25)) {
               if(this.attackSlot != 4) {
                  this.timer = 0;
               }

               this.attackSlot = 4;
               if(this.timer == 0) {
                  if(this.isNear(target, 45)) {
                     this.action = 2;
                     this.setState(7);
                     this.resetAim();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 20;
                     this.burst = 2;
                  } else {
                     int roll = Math.abs(random.nextInt() % 3);
                     if(roll == 0) {
                        this.action = 11;
                        this.setState(2);
                        this.faceTarget();
                        this.turnAround();
                        this.counter = 0;
                        this.timer = 15;
                     } else if(roll == 1) {
                        this.action = 11;
                        this.setState(2);
                        this.resetAim();
                        this.faceTarget();
                        this.counter = 0;
                        this.timer = 15;
                     }
                  }
               }
            } else if(this.attackSlot != 2 && this.attackSlot != 4 && this.inRange(target, 65, -25)) {
               if(this.attackSlot != 5) {
                  this.timer = 0;
               }

               this.attackSlot = 5;
               if(this.timer == 0) {
                  this.action = 11;
                  this.setState(2);
                  this.resetAim();
                  this.faceTarget();
                  this.counter = 0;
                  this.timer = 15;
               }
            } else if(this.attackSlot != 2 && this.attackSlot != 4 && this.inRange(target, 416, -25)) {
               if(this.attackSlot != 6) {
                  this.timer = 0;
               }

               this.attackSlot = 6;
               if(this.timer == 0) {
                  this.action = 11;
                  this.setState(2);
                  this.resetAim();
                  this.faceTarget();
                  this.counter = 0;
                  this.timer = 15;
               }
            }
         }

         // Timer still 0 means no band set a timer this tick. The boss falls back to slot 11, or
         // to slot 13 when out of view.
         if(this.timer == 0) {
            this.attackSlot = 11;
            if(!this.isOutOfView()) {
               this.action = 11;
               // State 2 and a new timer from Util.randomInt(5, 10) are set only when cooldown2 is
               // 0. Otherwise timer stays 0 and this fallback repeats on the next tick.
               if(this.cooldown2 == 0) {
                  this.setState(2);
                  this.timer = Util.randomInt(5, 10);
               }

               this.faceTarget();
               if(this.inRange(target, 0, 200)) {
                  this.resetAim();
                  this.faceAway();
               } else {
                  this.turnAround();
               }
            } else {
               this.attackSlot = 13;
               // Snaps to the target's vertical position before picking an attack. Slot 13 then
               // keeps the nearest-band branch from firing.
               this.posY = target.posY;
               if(this.inRange(target, 20, -25)) {
                  // A roll of 2 picks nothing, so timer stays 0 and this repeats next tick.
                  int roll = Math.abs(random.nextInt() % 3);
                  if(roll == 0) {
                     this.action = 3;
                     this.setState(16);
                     this.resetAim();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 30;
                  } else if(roll == 1) {
                     this.action = 5;
                     this.setState(11);
                     this.resetAim();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 20;
                  }
               } else {
                  this.action = 4;
                  this.faceTarget();
                  this.setState(7);
                  this.resetAim();
                  this.counter = 0;
                  this.timer = 20;
                  this.burst = 5;
               }
            }
         }

         // This runs after the choice above, so a target that is attacking within 45 always
         // overrides it with state 1, facing the target.
         if(target.attackTimer > 0 && this.isNear(target, 45)) {
            this.setState(1);
            this.faceTarget();
         }

         // Each action acts only in its own state, and in any other state nothing is scheduled.
         // Cases without a break fall into an empty default, so the fallthrough has no effect.
         if(this.action == 1) {
            switch(this.getState()) {
            case 3:
               this.scheduleAction(1, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 2) {
            switch(this.getState()) {
            case 7:
               this.updateMovement(8, 4);
               // Action 2 passes 11 as the second argument here, while action 4 passes 1. Both
               // pass the burst set when the attack was chosen.
               this.scheduleAction(this.burst, 11, this.action);
               break;
            case 11:
               this.scheduleAction(1, 1, this.action);
               break;
            default:
               break;
            }
         } else if(this.action == 3) {
            switch(this.getState()) {
            case 16:
               this.scheduleAction(1, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 4) {
            switch(this.getState()) {
            case 7:
               this.updateMovement(8, 4);
               this.scheduleAction(this.burst, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 5) {
            switch(this.getState()) {
            case 11:
               this.scheduleAction(1, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 11) {
            switch(this.getState()) {
            case 2:
               this.updateMovement(4, 4);
            default:
               break;
            }
         }

      }
   }
}
