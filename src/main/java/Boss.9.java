import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss behaviour is a state machine driven from drawActor, which draws, moves, fires and changes
 * state in the same call. States used here are 1, 2, 3, 5, 10 and 18.
 */
public final class Boss extends Actor {
   public int state;
   private static Image[] sprites = new Image[16];
   private static Image effectFrame;
   int health;
   int counter;
   private int stepCount = 0;
   private int direction = 0;
   public boolean recoiling = false;
   private int hitSource = 0;
   public boolean jumping = false;
   int flash = 0;
   private int bulletCooldown = 0;
   private static final Random rng = new Random();

   /**
    * Runs every frame. The hitbox is rebuilt before drawing. State 10 skips that rebuild, so a
    * boss being hit or dying keeps the hitbox from its previous state.
    */
   private final void drawActor(Graphics graphics, int screenX, int screenY) {
      // hitbox and shadow below the feet
      if(this.state == 3) {
         // While firing (state 3), the 23x5 box under the feet shifts with facing: +20 px facing
         // 2, -5 px otherwise. Every other state except 10 uses +8.
         if(this.facing == 2) {
            this.hitboxX = this.posX + 20;
            this.hitboxY = this.posY + this.width + 2;
            this.hitboxWidth = 23;
            this.hitboxHeight = 5;
            this.world.scoreArrow(graphics, 1, screenX + 20, screenY + this.width + 2);
         } else {
            this.hitboxX = this.posX - 5;
            this.hitboxY = this.posY + this.width + 2;
            this.hitboxWidth = 23;
            this.hitboxHeight = 5;
            this.world.scoreArrow(graphics, 1, screenX - 5, screenY + this.width + 2);
         }
      } else if(this.state != 10) {
         this.hitboxX = this.posX + 8;
         this.hitboxY = this.posY + this.width + 2;
         this.hitboxWidth = 23;
         this.hitboxHeight = 5;
         this.world.scoreArrow(graphics, 1, screenX + 8, screenY + this.width + 2);
      }

      switch(this.state) {
      case 1:
         this.drawPart(graphics, sprites[15], screenX, screenY, 2, 6, 0);
         break;
      case 2:
         this.drawPartClamped(graphics, sprites[15], screenX, screenY, 1, 7, 0);
         this.setFrameDelay(3);
         break;
      case 3:
         this.stopMoving();
         DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 4, 4, 0, this.width, this.height, this.frame, 0, 3, 0, 0, 0);
         // The shot is spawned only on animation frame 1. Muzzle offsets are +33 px facing 2 and
         // -16 px facing 1, both 14 px below posY.
         if(this.frame == 1) {
            if(this.facing == 2) {
               this.spawnBullet(this, 19, this.facing, 0, this.posX + 33, this.posY + 14);
            } else {
               this.spawnBullet(this, 19, this.facing, 0, this.posX - 16, this.posY + 14);
            }

            this.updateMovement(4, 4);
         }

         this.setFrameDelay(3);
         break;
      case 5:
         // Recoil slides back 6 px per call. When the animation wraps to frame 0, the boss enters
         // the hit state with hitSource 1, so the knockback in state 10 plays.
         if(this.recoiling) {
            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
            this.updateMovement(-6, 0);
            this.setFrameDelay(1);
            if(this.frame == 0) {
               this.setState(10);
               this.hitSource = 1;
               this.recoiling = false;
            }
            break;
         }

         // State 5 mirrors the player's current action and frame. Bullets fire on specific player
         // frames, so changing the player's animation lengths shifts these triggers.
         if(this.world.player.action == 13) {
            // For actions 13 and 14, bullets fire only while the player is not stunned; drawing
            // still happens either way.
            if(this.world.player.stunned == 0) {
               switch(this.facing) {
               case 1:
                  if(this.world.player.frame == 0) {
                     this.world.fireBullet(1, this.posX, this.posY + 4);
                     break;
                  }
                  if(this.world.player.frame == 4) {
                     this.world.fireBullet(1, this.posX, this.posY + 4);
                     break;
                  }
                  if(this.world.player.frame == 8) {
                     this.world.fireBullet(1, this.posX, this.posY - 2);
                  }
                  break;
               case 2:
                  if(this.world.player.frame == 0) {
                     this.world.fireBullet(1, this.posX + 25, this.posY + 4);
                     break;
                  }
                  if(this.world.player.frame == 4) {
                     this.world.fireBullet(1, this.posX + 25, this.posY + 4);
                     break;
                  }
                  if(this.world.player.frame == 8) {
                     this.world.fireBullet(1, this.posX + 25, this.posY - 2);
                  }
                  break;
               default:
                  break;
               }
            }

            // Player frames 8 to 10 draw the boss 10 px higher.
            if(this.world.player.frame > 7 && this.world.player.frame <= 10) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            }

            this.setFrameDelay(2);
            if(this.frame == 0) {
               this.setState(1);
            }
            break;
         }

         if(this.world.player.action == 14) {
            if(this.world.player.stunned == 0) {
               switch(this.facing) {
               case 1:
                  if(this.world.player.frame == 0) {
                     this.world.fireBullet(1, this.posX, this.posY);
                     break;
                  }
                  if(this.world.player.frame == 2) {
                     this.world.fireBullet(1, this.posX, this.posY);
                  }
                  break;
               case 2:
                  if(this.world.player.frame == 0) {
                     this.world.fireBullet(1, this.posX + 25, this.posY);
                     break;
                  }
                  if(this.world.player.frame == 2) {
                     this.world.fireBullet(1, this.posX + 25, this.posY);
                  }
                  break;
               default:
                  break;
               }
            }

            // Unlike the other branches, action 14 never calls setFrameDelay. From player frame 2
            // on it goes straight to state 10 with hitSource 14.
            if(this.world.player.frame <= 1) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
               break;
            }

            if(this.world.player.frame >= 2) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
               this.setState(10);
               this.hitSource = 14;
            }
            break;
         }

         if(this.world.player.action == 12) {
            if(this.world.player.frame > 7 && this.world.player.frame <= 10) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            }

            this.setFrameDelay(2);
            if(this.frame == 0) {
               this.setState(1);
            }
            break;
         }

         if(this.world.player.action == 16) {
            switch(this.facing) {
            case 1:
               if(this.world.player.frame == 1) {
                  this.world.fireBullet(1, this.posX, this.posY);
                  break;
               }
               if(this.world.player.frame == 6) {
                  this.world.fireBullet(1, this.posX, this.posY);
               }
               break;
            case 2:
               if(this.world.player.frame == 1) {
                  this.world.fireBullet(1, this.posX + 25, this.posY);
                  break;
               }
               if(this.world.player.frame == 6) {
                  this.world.fireBullet(1, this.posX + 25, this.posY);
               }
               break;
            default:
               break;
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            this.setFrameDelay(2);
            if(this.frame == 0) {
               this.setState(1);
               this.jumping = false;
            }
            break;
         }

         if(this.world.player.action == 15) {
            switch(this.facing) {
            case 1:
               if(this.world.player.frame == 2) {
                  this.world.fireBullet(1, this.posX, this.posY);
               }
               break;
            case 2:
               if(this.world.player.frame == 2) {
                  this.world.fireBullet(1, this.posX + 25, this.posY);
               }
               break;
            default:
               break;
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            this.setFrameDelay(2);
            if(this.frame == 0) {
               this.setState(1);
               this.jumping = false;
            }
            break;
         }

         // Action 17 keys off the boss's own frame, not the player's. A shot at frame 0 comes just
         // before the switch to state 10 below.
         if(this.world.player.action == 17) {
            if(this.frame == 0) {
               if(this.facing == 2) {
                  this.world.fireBullet(1, this.posX + this.width - 12, this.posY);
               } else {
                  this.world.fireBullet(1, this.posX, this.posY);
               }
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            this.setFrameDelay(2);
            if(this.frame == 0) {
               this.setState(10);
               this.hitSource = 17;
            }
            break;
         }

         // Used when the player's action matches none of the branches above. The extra overlay is
         // drawn only while jumping is set.
         DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
         if(this.jumping) {
            if(this.facing == 2) {
               DrawUtil.drawIndexedFrame(graphics, ImageBank.images[24], 1, screenX + 22, screenY, 1, 3, 0, 16, 25, this.frame, 0, 1, 2, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, ImageBank.images[24], 2, screenX + 4, screenY, 1, 3, 0, 16, 25, this.frame, 0, 1, 2, 0, 0);
            }
         }

         this.setFrameDelay(2);
         if(this.frame == 0) {
            this.setState(1);
            this.jumping = false;
         }
         break;
      case 10:
         if(this.health > 0) {
            // knocked back while hit
            if(this.hitSource != 0) {
               // The bullet at frame 0 uses the same offset for both facings.
               if(this.frame <= 0) {
                  if(this.facing == 2) {
                     this.world.fireBullet(3, this.posX, this.posY + 27);
                  } else if(this.facing == 1) {
                     this.world.fireBullet(3, this.posX, this.posY + 27);
                  }

                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-15, 0);
               } else if(this.frame <= 1) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 15, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 2) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 3) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-6, 0);
               } else {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
               }
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
            }

            this.setFrameDelay(8);
            if(this.frame == 0) {
               this.setState(1);
               this.hitSource = 0;
            }
         } else {
            // dying: blink, then maybe drop an item and leave
            if(this.frame % 2 == 0) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 6, 0, 0, 0, 0);
            }

            this.setFrameDelay(6);
            if(this.frame == 0) {
               // With levelStarted the id is drawn from 56..61, which always passes the 55..61
               // check. Then only the screen-Y test decides the drop. Otherwise most ids in 33..83
               // drop nothing.
               int itemId = DrawUtil.randomInRange(33, 83);
               if(this.world.levelStarted) {
                  itemId = DrawUtil.randomInRange(56, 61);
               }

               if(itemId >= 55 && itemId <= 61 && this.world.toScreenY(this.posY) > 112) {
                  this.world.acquireEffect().spawn(itemId, this.posX + 6, this.posY + 12, 0);
               }

               // The boss leaves the world only after the last dying frame.
               this.removeFromWorld();
            }
         }

         // Reset on every call in state 10, alive or dying, so the cooldown cannot run out while
         // being hit.
         this.bulletCooldown = 4;
         break;
      case 18:
         if(this.health > 0) {
            switch(this.facing) {
            case 1:
               // effectFrame holds two 19 px rows; frame parity alternates between them. Both
               // facings use the same offset.
               DrawUtil.drawRegion(graphics, effectFrame, screenX + 6, screenY - 7, 0, 19 * (this.frame % 2), 28, 19);
               break;
            case 2:
               DrawUtil.drawRegion(graphics, effectFrame, screenX + 6, screenY - 7, 0, 19 * (this.frame % 2), 28, 19);
               break;
            default:
               break;
            }

            // At zero or lower health, state 18 draws nothing and never leaves the state.
            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 2, 6, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
            this.setFrameDelay(20);
            if(this.frame == 0) {
               this.setState(1);
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * True only when the player is in action 13, 14, 15 or 16, the boxes overlap, and the player's
    * facing is 1 or 2.
    */
   private final boolean checkHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if((this.world.player.action == 13 || this.world.player.action == 15 || this.world.player.action == 14 || this.world.player.action == 16) && this.collidesWithActor(x1, y1, w1, h1, x2, y2, w2, h2)) {
         if(this.world.player.facing == 2) {
            return true;
         }

         if(this.world.player.facing == 1) {
            return true;
         }
      }

      return false;
   }

   /**
    * velocityX is distance along the facing, so a negative value moves backwards, as in recoil and
    * knockback. velocityY is used only while rising (negated) or falling. A grounded boss facing
    * neither 1 nor 2 gets no movement at all.
    */
   public void updateMovement(int velocityX, int velocityY) {
      int forwardVelocity = 0;
      int verticalVelocity = 0;
      if(this.rising) {
         verticalVelocity = -velocityY;
      } else if(this.falling) {
         verticalVelocity = velocityY;
      } else if(this.facing == 2) {
         forwardVelocity = velocityX;
      } else if(this.facing == 1) {
         forwardVelocity = -velocityX;
      }

      if(this.falling) {
         // Falling ends once the feet plus a 6 px margin would reach the bottom of the view.
         if(this.posY + this.height + verticalVelocity + 6 >= this.world.scrollY + game.viewHeight) {
            this.falling = false;
         }
      } else if(this.rising && this.posY + verticalVelocity < this.world.cameraTop) {
         this.rising = false;
      }

      if(!this.world.collidesWithActor(this, this.posX, this.posY, this.width, this.height, forwardVelocity, verticalVelocity)) {
         // Overlapping another enemy: a grounded boss steps 4 px vertically, down if at least 48
         // px remain above cameraBottom, else up. An airborne boss is nudged 4 px forward instead.
         if(this.world.collidesWithEnemy(this, this.posX, this.posY, this.width, this.height, forwardVelocity, verticalVelocity)) {
            if(!this.rising && !this.falling) {
               if(this.posY + this.height + 48 < this.world.cameraBottom) {
                  this.moveVertical(4);
               } else {
                  this.moveVertical(-4);
               }
            } else if(this.facing == 2) {
               this.moveHorizontal(4);
            } else if(this.facing == 1) {
               this.moveHorizontal(-4);
            }
         } else if(!this.rising && !this.falling) {
            if(this.facing == 2 || this.facing == 1) {
               this.moveHorizontal(forwardVelocity);
            }
         } else {
            this.moveVertical(verticalVelocity);
         }
      } else if(this.state != 5 && this.state != 10) {
         if(!this.rising && !this.falling) {
            // blocked: either stop or turn around at random
            if(this.facing == 2) {
               // nextInt() % 2 is -1, 0 or 1, so the abs is always 0 or 1.
               int turnRandom = Math.abs(rng.nextInt() % 2);
               if(turnRandom == 0) {
                  this.setState(1);
                  this.faceTarget();
                  this.counter = 0;
               } else if(turnRandom == 1) {
                  this.facing = 1;
               }
            } else if(this.facing == 1) {
               if(Math.abs(rng.nextInt() % 2) == 0) {
                  this.setState(1);
                  this.faceTarget();
                  this.counter = 0;
               } else {
                  this.facing = 2;
               }
            }
         } else {
            this.setState(1);
            this.faceTarget();
            this.stopMoving();
            this.counter = 0;
         }
      } else if(this.facing == 2) {
         if(this.width == 40) {
            this.moveHorizontal(18);
         } else {
            this.moveHorizontal(12);
         }
      } else if(this.facing == 1) {
         if(this.width == 40) {
            this.moveHorizontal(-18);
         } else {
            this.moveHorizontal(-12);
         }
      }
   }
}
