/*
 * Runs the game's main thread. Each tick it paces the frame, then either advances a running scene
 * transition or runs the logic of the current scene, and finally clears input and repaints the
 * canvas. Nearly all state sits in GameCanvas fields that this code reads and writes, such as
 * scene, nextScene, transitionMode, loadState, animFrame and the tapped-key flags. A scene change
 * is requested by setting nextScene and transitionMode to 3, and updateTransition applies it on a
 * later tick. In scene 1 a shop can take over input: updateShop handles its keys, drawShop paints
 * its pages from shopState, and each purchase is paid for through sendSms.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * A Thread whose run loop keeps going while canvas.running is true. It needs a constructed canvas
 * and game, because the constructor already reads application properties through game.
 */
public class GameLoop extends Thread {
   /**
    * Shared with the rest of the program. Almost every decision below reads or writes fields on
    * this canvas, so it must be non-null before run starts.
    */
   GameCanvas canvas = null;
   Game game = null;
   /**
    * lastFrameTime and currentTime are used only by limitFrameRate to measure how long the
    * previous frame took.
    */
   long lastFrameTime;
   long currentTime;
   BackgroundMusic music;
   /**
    * The highlighted shop row. It ranges from 0 to maxCursor, and cursor + scrollOffset picks the
    * entry of itemNames that is drawn highlighted and bought.
    */
   byte cursor = 0;
   /**
    * The purchase code in updateShop matches these exact strings to decide what to grant. An entry
    * renamed here but not there would be charged for and grant nothing.
    */
   String[] itemNames = new String[] {   
		   "棒棒糖",
		   "斧头",
		   "长枪",
		   "短枪",
		   "大菠萝" 
   };
   /**
    * These three values come from application properties in loadSmsConfig. getAppProperty returns
    * null for a missing property, and the content gets a fixed prefix.
    */
   String smsPort = null;
   String smsContent = null;
   String smsPrice = null;
   /**
    * The shop page: 0 is the item list, 1 is the purchase confirmation, 2 is the success page and
    * 3 is the failure page. updateShop moves between them and drawShop paints them.
    */
   int shopState = 0;
   int scrollOffset = 0;
   /**
    * With confirmExit false, either shopOpen or reviveMode being true sends scene 1 input to
    * updateShop instead of to gameplay.
    */
   boolean shopOpen = false;
   boolean reviveMode = false;
   /**
    * offsetX and offsetY are recomputed both in resetShopState and at the start of every drawShop
    * call.
    */
   int offsetX = 0;
   int offsetY = 0;
   /**
    * Set to itemNames.length - 1, which is 4 for the five items, in resetShopState. Down presses
    * stop the cursor here.
    */
   int maxCursor = 0;
   public GameLoop(GameCanvas canvas, Game game) {
      this.canvas = canvas;
      this.game = game;
      this.music = new BackgroundMusic();
      // Runs before the thread starts, so the SMS fields hold property values even if the shop is
      // never opened.
      this.loadSmsConfig();
   }

   /**
    * Interruption is only logged.
    */
   public void sleepMillis(long millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Aims for about 50 ms per frame by sleeping for the rest of the budget, but never sleeps less
    * than 16 ms. For example, a 30 ms frame sleeps 20 ms, while a 45 ms frame computes 5 and is
    * raised to 16.
    */
   public void limitFrameRate() {
      this.currentTime = System.currentTimeMillis();
      int sleepTime;
      // A frame that already ran past 50 ms gets a nominal 1 ms, and the clamp below turns that
      // into 16.
      if (this.currentTime - this.lastFrameTime > 50L) {
         sleepTime = 1;
      } else {
         sleepTime = 50 - (int)(this.currentTime - this.lastFrameTime);
      }

      if (sleepTime < 16) {
         sleepTime = 16;
      }

      try {
         Thread.sleep(sleepTime);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The time taken before the sleep is stored, so the next frame's measurement includes this
      // sleep.
      this.lastFrameTime = this.currentTime;
   }

   /**
    * Transitions count down through transitionMode. Mode 3 advances transitionStep until it passes
    * the limit for transitionPhase. Mode 2 lasts one tick and switches scene to nextScene. Mode 1
    * advances again from 0 and then stops at 0. transitionPhase indexes both arrays, so it must
    * stay within 0..7.
    */
   public void updateTransition() {
      // Both tables are indexed by transitionPhase. For example, phase 2 moves 4 per tick and
      // passes 33 when the step reaches 36, which takes 9 ticks; phase 0 moves 1 per tick and
      // passes 8 on the ninth tick.
      int[] stepLimits = new int[]{8, 5, 33, 16, 8, 16, 32, 32};
      int[] stepSizes = new int[]{1, 1, 4, 1, 1, 1, 1, 1};
      if (this.canvas.transitionMode == 3) {
         this.canvas.transitionStep += stepSizes[this.canvas.transitionPhase];
         if (this.canvas.transitionStep > stepLimits[this.canvas.transitionPhase]) {
            // Dropping to mode 2 makes the next tick perform the scene swap.
            --this.canvas.transitionMode;
         }
      } else if (this.canvas.transitionMode == 2) {
         --this.canvas.transitionMode;
         // A target of scene 0 skips mode 1 and sets the mode straight to 0, so the loader starts
         // at once. The release call chosen here depends on the loadState set by whoever requested
         // the transition.
         if (this.canvas.nextScene == 0) {
            this.canvas.transitionMode = 0;
            if (this.canvas.loadState == 0) {
               this.canvas.releaseStageImages();
               this.canvas.releaseCoreImages();
            } else if (this.canvas.loadState == 1) {
               this.canvas.releaseSceneImages();
            } else if (this.canvas.loadState == 2) {
               this.canvas.releaseStageImages();
            } else if (this.canvas.loadState == 3) {
               this.canvas.releaseStageImages();
            } else if (this.canvas.loadState == 4) {
               this.canvas.releaseSceneImages();
            } else if (this.canvas.loadState == 5) {
               this.canvas.releaseStageImages();
            }
         } else if (this.canvas.nextScene == 1) {
            // A level that can be continued keeps its state. Only a fresh entry resets it and
            // marks it as continuable.
            if (!this.canvas.canContinue) {
               this.canvas.resetLevelState();
               this.canvas.canContinue = true;
            }

            this.canvas.resumeMode = 0;
         } else if (this.canvas.nextScene == 3) {
            this.canvas.selectorSide = 0;
            this.canvas.menuIndex = 0;
         } else if (this.canvas.nextScene == 6) {
            // The transition-style picker opens on the style that is in use now.
            this.canvas.selection = this.canvas.transitionPhase;
         } else if (this.canvas.nextScene == 7) {
            // The level picker opens on the current level.
            this.canvas.selection = this.canvas.currentLevel;
         } else if (this.canvas.nextScene == 8) {
            // Help text is wrapped to a width of 112 before scene 8 shows it.
            this.canvas.wrapText(this.canvas.helpText, 112);
         } else if (this.canvas.nextScene != 9) {
            if (this.canvas.nextScene == 10) {
            	// Selection 0 stands for music on and 1 for off, the same meaning the scene 10
            	// confirm code uses.
            	if(BackgroundMusic.enabled) {
                    this.canvas.selection = 0;
            	} else {
                    this.canvas.selection = 1;
            	}
            } else if (this.canvas.nextScene == 12) {
               // Scene 12 uses the same pattern: 0 when specialMode is on, 1 when it is off.
               if (GameCanvas.specialMode) {
                  this.canvas.selection = 0;
               } else {
                  this.canvas.selection = 1;
               }
            }
         }

         this.canvas.scene = this.canvas.nextScene;
         // -99 marks that no scene is pending. transitionStep is zeroed so mode 1 starts counting
         // from 0.
         this.canvas.nextScene = -99;
         this.canvas.transitionStep = 0;
      } else if (this.canvas.transitionMode == 1) {
         // Mode 1 is the second half of the effect: it counts up again, then ends the transition
         // by reaching mode 0.
         this.canvas.transitionStep += stepSizes[this.canvas.transitionPhase];
         if (this.canvas.transitionStep > stepLimits[this.canvas.transitionPhase]) {
            this.canvas.transitionStep = 0;
            --this.canvas.transitionMode;
         }
      }
   }

   public void run() {
      while(this.canvas.running) {
         // tickCounter stays within 0 to 9999 and wraps to 0 after 9999.
         ++this.canvas.tickCounter;
         if (this.canvas.tickCounter > 9999) {
            this.canvas.tickCounter = 0;
         }

         // The intro scenes -3, -2 and -1 tick at a flat 50 ms. Every other scene uses the
         // adaptive pacing.
         if (this.canvas.scene != -3 && this.canvas.scene != -2 && this.canvas.scene != -1) {
            this.limitFrameRate();
         } else {
            this.sleepMillis(50L);
         }

         // While a transition runs, scene logic is skipped, yet input is still cleared at the
         // bottom, so taps made during a transition are dropped.
         if (this.canvas.transitionMode != 0) {
            this.updateTransition();
         } else {
            // Scene 99 is reached through the menu's exit entry. The return skips the clearing and
            // repainting at the end of the loop.
            if (this.canvas.scene == 99) {
               this.canvas.running = false;
               this.music.stop();
               this.game.exitGame();
               return;
            }

            // While paused, only a right soft tap does anything, and it unpauses. Because this
            // check comes first, that same tap cannot re-pause in the scene 1 code on this tick.
            if (this.canvas.paused) {
               if (this.canvas.rightSoftTapped == 1) {
                  this.canvas.paused = false;
               }
            } else if (this.canvas.scene == -3) {
               // The intro stages last 21, 11 and 16 ticks. Each stage counts animFrame past its
               // limit, moves to the next scene and zeroes the counter for it.
               ++this.canvas.animFrame;
               if (this.canvas.animFrame > 20) {
                  this.canvas.scene = -2;
                  this.canvas.animFrame = 0;
               }
            } else if (this.canvas.scene == -2) {
               ++this.canvas.animFrame;
               if (this.canvas.animFrame > 10) {
                  this.canvas.scene = -1;
                  this.canvas.animFrame = 0;
               }
            } else {
               if (this.canvas.scene == -1) {
                  ++this.canvas.animFrame;
                  ++this.canvas.introFrame;

                  if (this.canvas.animFrame > 15) {
                     this.canvas.nextScene = 0;
                     this.canvas.animFrame = 0;
                     // The intro ends with a transition into the loader, using loadState 0 to load
                     // the menu.
                     this.canvas.transitionMode = 3;
                     this.canvas.loadState = 0;
                  }
               } else if (this.canvas.scene == 0) {
                  // animFrame is raised before the step call, so each loader receives frames 1
                  // upward. At frame 52 the loader sets the target scene itself and sets
                  // transitionMode to 1 to play only the second half of the effect.
                  ++this.canvas.animFrame;
                  switch(this.canvas.loadState) {
                  case 0:
                     this.canvas.loadSceneImages(this.canvas.animFrame);
                     if (this.canvas.animFrame >= 52) {
                        this.canvas.scene = 3;
                        this.canvas.animFrame = 0;
                        this.canvas.transitionMode = 1;
                     }
                     break;
                  case 1:
                     // Every loader except case 0 stops the music on each step and ends in scene
                     // 1. Case 0 ends in the menu, scene 3.
                     this.music.stop();
                     this.canvas.loadLevelStep(this.canvas.animFrame);
                     if (this.canvas.animFrame >= 52) {
                        this.canvas.scene = 1;
                        this.canvas.animFrame = 0;
                        this.canvas.transitionMode = 1;
                     }
                     break;
                  case 2:
                     this.music.stop();
                     this.canvas.loadClosingPartStep(this.canvas.animFrame, 1);
                     if (this.canvas.animFrame >= 52) {
                        this.canvas.scene = 1;
                        this.canvas.animFrame = 0;
                        this.canvas.transitionMode = 1;
                     }
                     break;
                  case 3:
                     this.music.stop();
                     // Case 3 clears resumeMode on every step, so a finished next-level load
                     // leaves no pending resume.
                     this.canvas.resumeMode = 0;
                     this.canvas.loadNextLevelStep(this.canvas.animFrame);
                     if (this.canvas.animFrame >= 52) {
                        this.canvas.scene = 1;
                        this.canvas.animFrame = 0;
                        this.canvas.transitionMode = 1;
                     }
                     break;
                  case 4:
                     this.music.stop();
                     // Case 4 picks its resource load from inClosingPart, and inside the closing
                     // part it also picks the preparation mode from goalReached.
                     // loadStageImages(0) runs on every step whichever branch ran.
                     if (this.canvas.stageController.inClosingPart) {
                        this.canvas.stageController.loadResources(this.canvas.animFrame, -1);
                        if (this.canvas.stageController.goalReached) {
                           this.canvas.stageController.prepareLevel(this.canvas.animFrame, 2);
                        } else {
                           this.canvas.stageController.prepareLevel(this.canvas.animFrame, 1);
                        }
                     } else {
                        this.canvas.stageController.loadResources(this.canvas.animFrame, 0);
                     }

                     this.canvas.stageController.loadStageImages(0);
                     if (this.canvas.animFrame >= 52) {
                        this.canvas.scene = 1;
                        this.canvas.animFrame = 0;
                        this.canvas.transitionMode = 1;
                        this.canvas.resumeMode = 0;
                     }
                     break;
                  case 5:
                     this.music.stop();
                     this.canvas.loadResumeStep(this.canvas.animFrame, 2);
                     if (this.canvas.animFrame >= 52) {
                        this.canvas.scene = 1;
                        this.canvas.animFrame = 0;
                        this.canvas.transitionMode = 1;
                     }
                  }
               } else if (this.canvas.scene == 3) {
                  // selectorSide is nonzero only while the selector's slide animation plays. It
                  // lasts until animFrame passes 6, which is 7 ticks, and then the side resets to
                  // 0.
                  if (this.canvas.selectorSide > 0) {
                     ++this.canvas.animFrame;
                  }

                  // Music state advances only while music is enabled, and disabling it stops
                  // playback right away.
                  if (BackgroundMusic.enabled) {
                     this.music.updateState();
                  } else {
                     this.music.stop();
                  }

                  if (this.canvas.animFrame > 6) {
                     this.canvas.animFrame = 0;
                     this.canvas.selectorSide = 0;
                  }

                  // Up and left both move the selection back, while down and right move it forward,
                  // wrapping at both ends.
                  if (this.canvas.upTapped == 1 || this.canvas.leftTapped == 1) {
                     --this.canvas.menuIndex;
                     this.canvas.selectorSide = 1;
                     this.canvas.animFrame = 0;

                     // The last index is menuItems.length - 2 - hiddenMenuItems. With 7 items that
                     // is 5, or 4 once hiddenMenuItems is 1.
                     if (this.canvas.menuIndex < 0) {
                        this.canvas.menuIndex = this.canvas.menuItems.length - 2 - GameCanvas.hiddenMenuItems;
                     }
                  } else if (this.canvas.downTapped == 1 || this.canvas.rightTapped == 1) {
                     ++this.canvas.menuIndex;
                     this.canvas.selectorSide = 2;
                     this.canvas.animFrame = 0;

                     if (this.canvas.menuIndex > this.canvas.menuItems.length - 2 - GameCanvas.hiddenMenuItems) {
                        this.canvas.menuIndex = 0;
                     }
                  } else if (this.canvas.rightSoftTapped == 1 || this.canvas.fireTapped == 1) {
                     // Entry 0 acts on resumeMode: 1 enters scene 1 directly, 2 resumes through load
                     // state 4, and anything else starts a new run at level 1.
                     if (this.canvas.menuIndex == 0) {
                        // resumeMode 1 goes straight to scene 1, while resumeMode 2 reloads
                        // through the loader's case 4.
                        if (this.canvas.resumeMode == 1) {
                           this.music.stop();
                           this.canvas.nextScene = 1;
                           this.canvas.transitionMode = 3;
                           this.canvas.loadState = 3;
                        } else if (this.canvas.resumeMode == 2) {
                           this.music.stop();
                           this.canvas.nextScene = 0;
                           this.canvas.transitionMode = 3;
                           this.canvas.animFrame = 0;
                           this.canvas.loadState = 4;
                        } else {
                           // Any other resumeMode starts a new run at level 1 with lives reset.
                           this.canvas.nextScene = 0;
                           this.canvas.transitionMode = 3;
                           this.canvas.animFrame = 0;
                           this.canvas.loadState = 1;
                           this.canvas.currentLevel = 1;
                           this.canvas.resetLives();
                        }
                     } else if (this.canvas.menuIndex == 1) {
                        this.canvas.nextScene = 7;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.menuIndex == 2) {
                        this.canvas.nextScene = 8;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.menuIndex == 3) {
                        this.canvas.nextScene = 10;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.menuIndex == 4) {
                        this.canvas.nextScene = 99;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.menuIndex == 5) {
                        this.canvas.nextScene = 12;
                        this.canvas.transitionMode = 3;
                     }
                  } else if (this.canvas.canContinue && this.canvas.leftSoftTapped == 1) {
                     this.music.stop();
                     this.canvas.nextScene = 0;
                     this.canvas.transitionMode = 3;
                     this.canvas.animFrame = 0;
                     this.canvas.loadState = 4;
                  }
               } else if (this.canvas.scene != 8 && this.canvas.scene != 9) {
                  if (this.canvas.scene == 10) {
                     if (this.canvas.leftTapped == 1 || this.canvas.rightTapped == 1 || this.canvas.upTapped == 1 || this.canvas.downTapped == 1) {
                        // This toggles between 0 and 1: the field is incremented in place and then
                        // reduced modulo 2, so 0 becomes 1 and 1 becomes 0.
                        this.canvas.selection = ++this.canvas.selection % 2;
                        if (this.canvas.selection == 0) {
                           // Switching the choice to on clears music.started.
                           this.music.started = false;
                        }
                     }

                     // Left soft leaves without applying the choice; only right soft or fire
                     // writes it.
                     if (this.canvas.leftSoftTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.rightSoftTapped == 1 || this.canvas.fireTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                        if (this.canvas.selection == 0) {
                           // The enabled flag is static, so the choice applies to every
                           // BackgroundMusic instance.
                           BackgroundMusic.enabled = true;
                        } else {
                           BackgroundMusic.enabled = false;
                           this.music.stop();
                        }
                     }
                  } else if (this.canvas.scene == 12) {
                     if (this.canvas.leftTapped == 1 || this.canvas.rightTapped == 1 || this.canvas.upTapped == 1 || this.canvas.downTapped == 1) {
                        // Toggles between 0 and 1 in the same way as the sound setting.
                        this.canvas.selection = ++this.canvas.selection % 2;
                     }

                     if (this.canvas.leftSoftTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.rightSoftTapped == 1 || this.canvas.fireTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                        // Choice 0 also sets weapon 5. Choice 1 sets weapon 0 and player state 1.
                        if (this.canvas.selection == 0) {
                           GameCanvas.specialMode = true;
                           this.canvas.stageController.player.weaponType = 5;
                        } else {
                           GameCanvas.specialMode = false;
                           this.canvas.stageController.player.weaponType = 0;
                           this.canvas.stageController.player.state = 1;
                        }
                     }
                  } else if (this.canvas.scene == 6) {
                     if (this.canvas.selectorSide > 0) {
                        ++this.canvas.animFrame;
                     }

                     if (this.canvas.animFrame > 6) {
                        this.canvas.animFrame = 0;
                        this.canvas.selectorSide = 0;
                     }

                     if (this.canvas.leftTapped == 1) {
                        // The range 0 to 7 matches the eight entries of the tables in
                        // updateTransition, which the chosen value indexes once it becomes
                        // transitionPhase.
                        this.canvas.selection = Math.max(--this.canvas.selection, 0);
                        this.canvas.selectorSide = 1;
                     } else if (this.canvas.rightTapped == 1) {
                        this.canvas.selection = Math.min(++this.canvas.selection, 7);
                        this.canvas.selectorSide = 2;
                     } else if (this.canvas.leftSoftTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.rightSoftTapped == 1 || this.canvas.fireTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                        // The phase is assigned in the same tick the transition is requested, so
                        // the transition out of this screen already uses the new style.
                        this.canvas.transitionPhase = this.canvas.selection;
                     }
                  } else if (this.canvas.scene == 7) {
                     if (this.canvas.selectorSide > 0) {
                        ++this.canvas.animFrame;
                     }

                     if (this.canvas.animFrame > 6) {
                        this.canvas.animFrame = 0;
                        this.canvas.selectorSide = 0;
                     }

                     if (this.canvas.leftTapped == 1) {
                        // Levels can be chosen from 1 to maxLevel, the highest level unlocked so
                        // far.
                        this.canvas.selection = Math.max(--this.canvas.selection, 1);
                        this.canvas.selectorSide = 1;
                     } else if (this.canvas.rightTapped == 1) {
                        this.canvas.selection = Math.min(++this.canvas.selection, this.canvas.maxLevel);
                        this.canvas.selectorSide = 2;
                     } else if (this.canvas.leftSoftTapped == 1) {
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                     } else if (this.canvas.rightSoftTapped == 1 || this.canvas.fireTapped == 1) {
                        // Choosing a level starts a fresh run. resetLevelState runs first and
                        // canContinue is then set to false, and the loader's case 1 loads the
                        // chosen level.
                        this.canvas.currentLevel = this.canvas.selection;
                        this.canvas.resumeMode = 0;
                        this.canvas.resetLevelState();
                        this.canvas.canContinue = false;
                        this.canvas.nextScene = 0;
                        this.canvas.transitionMode = 3;
                        this.canvas.animFrame = 0;
                        this.canvas.loadState = 1;
                        this.canvas.resetLives();
                     }
                  } else if (this.canvas.scene == 11) {
                     if (this.canvas.leftSoftTapped == 1) {
                        this.canvas.leftSoftTapped = 0;
                        this.canvas.nextScene = 3;
                        this.canvas.transitionMode = 3;
                     }
                  } else if (this.canvas.scene == 1) {
                	  // 商店打开时只处理商店输入
                	  if(this.canvas.confirmExit
                			  ||(!this.shopOpen
                	    		  && !this.reviveMode)
                			  ) {
                         // Once confirmExit is set, right soft abandons the run and returns to the
                         // menu, while left soft restarts the current level with lives reset.
                         if (this.canvas.confirmExit) {
                            if (this.canvas.rightSoftTapped == 1) {
                               this.music.stop();
                               this.canvas.nextScene = 0;
                               this.canvas.transitionMode = 3;
                               this.canvas.animFrame = 0;
                               this.canvas.loadState = 0;
                               this.canvas.resumeMode = 0;
                               this.canvas.menuIndex = 0;
                               this.canvas.canContinue = false;
                               this.canvas.confirmExit = false;
                            } else if (this.canvas.leftSoftTapped == 1) {
                               this.music.stop();
                               this.canvas.nextScene = 0;
                               this.canvas.transitionMode = 3;
                               this.canvas.animFrame = 0;
                               this.canvas.loadState = 1;
                               this.canvas.resetLives();
                               this.canvas.confirmExit = false;
                            }
                         } else if (this.canvas.rightSoftTapped == 1 && !this.canvas.paused && !this.canvas.confirmExit) {
                            // Pausing stops the music. The paused check at the top of the loop
                            // then takes over until right soft is pressed again.
                            this.music.stop();
                            this.canvas.paused = true;
                         } else if (this.canvas.levelComplete) {
                            this.canvas.nextScene = 0;
                            this.canvas.transitionMode = 3;
                            this.canvas.animFrame = 0;
                            this.canvas.loadState = 3;
                            if (this.canvas.currentLevel < 6) {
                               ++this.canvas.currentLevel;
                               if (this.canvas.maxLevel < 6) {
                                  this.canvas.maxLevel = Math.max(this.canvas.maxLevel, this.canvas.currentLevel);
                               } else {
                                  this.canvas.maxLevel = 6;
                               }
                            }

                            // The new progress is saved before the level state is reset for the
                            // next load.
                            this.canvas.saveSettings();
                            this.canvas.resetLevelState();
                            this.canvas.canContinue = true;
                            this.canvas.levelComplete = false;
                         } else if (this.canvas.leftSoftTapped == 1) {
                            this.music.stop();
                            this.canvas.nextScene = 0;
                            this.canvas.animFrame = 0;
                            this.canvas.transitionMode = 3;
                            this.canvas.loadState = 0;
                            // resumeMode 2 makes menu entry 0 resume this run, and hiddenMenuItems 1
                            // shortens the menu by one entry.
                            this.canvas.resumeMode = 2;
                            this.canvas.canContinue = true;
                            GameCanvas.hiddenMenuItems = 1;
                         } else if (this.canvas.hashTapped == 1) {
                            // With debugFlag set, the hash key forces the stage-end path used a
                            // few lines below.
                            if (GameCanvas.debugFlag) {
                               StageController.stageEnded = true;
                               StageController.stageStarted = true;
                            }
                         } else if (this.canvas.starTapped == 1 && !this.canvas.confirmExit && this.canvas.stageController.player.health != 0 && this.canvas.lives >= 0) {
                        	this.openShop();
                        	this.resetShopState();
                         } else {
                            this.music.updateState();
                            // Playback restarts when all four music state slots are 0.
                            if (this.music.state[0] == 0 && this.music.state[1] == 0 && this.music.state[2] == 0 && this.music.state[3] == 0) {
                               this.music.play();
                            }

                            // paused is always false in this branch, so enemies move and check
                            // hits against the player only while StageController.textDone is
                            // false. Inactive slots are skipped.
                            if (!StageController.textDone || this.canvas.paused) {
                               for(int i = 0; i < StageController.enemies.length; ++i) {
                                  if (StageController.enemies[i].isActive()) {
                                     StageController.enemies[i].update();
                                     StageController.enemies[i].checkHit(this.canvas.stageController.player);
                                  }
                               }
                            } 
                            // A negative lives opens the shop in revive mode. That blocks
                            // this input branch until the shop closes or a purchase resets the
                            // timer.
                            if(this.canvas.lives < 0) {
                            	// animFrame is zeroed here so the end-condition counters below
                            	// start again after a revive.
                            	this.reviveMode = true;
                            	this.resetShopState();
                            	this.canvas.animFrame = 0;
                            }

                            // End conditions wait before acting: 5 ticks for a stage end, 5 before
                            // setting levelComplete, and 12 for gameCleared.
                            if (StageController.stageEnded) {
                               ++this.canvas.animFrame;
                               // Ending the stage loads the closing part through the loader's case
                               // 2.
                               if (this.canvas.animFrame >= 5) {
                                  this.music.stop();
                                  this.canvas.nextScene = 0;
                                  this.canvas.transitionMode = 3;
                                  this.canvas.animFrame = 0;
                                  this.canvas.loadState = 2;
                                  StageController.stageEnded = false;
                               }
                            } else if (!StageController.textDone && StageController.endTriggered && !this.canvas.gameCleared) {
                               ++this.canvas.animFrame;
                               if (this.canvas.animFrame >= 5) {
                                  this.canvas.levelComplete = true;
                                  this.canvas.animFrame = 0;
                               }
                            } else if (this.canvas.gameCleared) {
                               // Clearing the game with the unlock flag set turns on special mode
                               // and shows every menu entry.
                               if (GameCanvas.specialModeUnlocked) {
                                  GameCanvas.specialMode = true;
                                  GameCanvas.hiddenMenuItems = 0;
                               }

                               ++this.canvas.animFrame;
                               // After 12 ticks the progress is saved and the player returns to
                               // the menu with the level reset to 1 and nothing left to continue.
                               if (this.canvas.animFrame >= 12) {
                                  this.canvas.saveSettings();
                                  this.music.stop();
                                  this.canvas.nextScene = 0;
                                  this.canvas.animFrame = 0;
                                  this.canvas.transitionMode = 3;
                                  this.canvas.loadState = 0;
                                  this.canvas.currentLevel = 1;
                                  this.canvas.gameCleared = false;
                                  this.canvas.canContinue = false;
                               }
                            }
                         }
                	  }
                	  else {
                		  // The shop path repeats the end-of-tick work itself, and continue skips
                		  // the shared tail below.
                		  this.updateShop();
                          this.canvas.clearInputState();
                          this.canvas.repaint();
                          this.canvas.serviceRepaints();
                          continue;
                	  }
                  }
               } else if (this.canvas.upTapped == 1) {
                  this.canvas.scrollUp();
               } else if (this.canvas.downTapped == 1) {
                  this.canvas.scrollDown();
               } else if (this.canvas.leftSoftTapped == 1) {
                  this.canvas.nextScene = 3;
                  this.canvas.transitionMode = 3;
               }
            }
         }

         // Clearing after each tick means a tap flag is seen by the logic for one tick only.
         this.canvas.clearInputState();
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      }

   }
   
   /**
    * These are the only writes to shopOpen. reviveMode is also set directly by run when lives goes
    * negative.
    */
   public void openShop() {
	   this.shopOpen = true;
   }
   public void closeShop() {
	   this.shopOpen = false;
   }
   public void clearReviveMode() {
	   this.reviveMode = false;
	   
   }
   
   // === 短信工具用的函数集合 ===
   public void loadSmsConfig() {
	   // getAppProperty reads an attribute from the application descriptor. This is also called
	   // right before each send, so the latest values are used.
	   this.smsPort = this.game.getAppProperty("SMS-Port");
	   // Concatenation turns a missing property into the text "null" after the prefix.
	   this.smsContent = "SMS_BILLING_CODE" + this.game.getAppProperty("SMS-Content");
	   this.smsPrice = this.game.getAppProperty("SMS-Price");
   }
   public void resetShopState() {
	   this.offsetX = 0;
	   // offsetY centers the list plus one extra row. For example, with screenH 208 and fontHeight
	   // 14 a row is 17 pixels high, so (208 - 17 - 85) / 2 gives 53.
	   this.offsetY = (this.canvas.screenH - (this.canvas.fontHeight+3) 
			   - (this.canvas.fontHeight+3) * (itemNames.length)) / 2;
	  
	   this.cursor = 0;
	   this.shopState = 0;
	   this.maxCursor = this.itemNames.length - 1;
   }
   /**
    * Handles one tick of shop input, picked by shopState. Revive mode hides the item list and
    * allows only buying a revive or leaving.
    */
   public void updateShop() {
	   
       if (this.shopState == 0) {
           if (this.canvas.rightSoftTapped == 1) {
        	   // Leaving the revive offer ends the run: the same state is set as for abandoning a
        	   // game from the exit confirmation.
        	   if(this.reviveMode) {
        		   this.music.stop();
                   this.canvas.nextScene = 0;
                   this.canvas.transitionMode = 3;
                   this.canvas.animFrame = 0;
                   this.canvas.loadState = 0;
                   this.canvas.resumeMode = 0;
                   this.canvas.menuIndex = 0;
                   this.canvas.canContinue = false;
                   this.canvas.confirmExit = false;
        	   }
               this.closeShop();
               this.clearReviveMode();
           }
           else if (this.canvas.upTapped == 1 && !this.reviveMode) {
               // At the top row, up scrolls the list back if it is scrolled.
               if (this.cursor > 0) {
               	   this.cursor--;
               }
               else {
               	   if(this.scrollOffset>0) {
               		   this.scrollOffset--;
               	   }
               }
           }
           else if(this.canvas.downTapped == 1 && !this.reviveMode) {
        	   if(!this.reviveMode) {
		           // With five items and maxCursor 4 the list does not scroll: at cursor 4 with
		           // scrollOffset 0 the sum is already 4, which is not less than 4.
		           if(this.cursor < this.maxCursor) {
		               this.cursor++;
		           }
		           else {
		               if(this.cursor + this.scrollOffset < this.itemNames.length - 1)
		               {
		                   this.scrollOffset++;
		               }
		           }
			       
		       }
           }
           // 购买
           else if(this.canvas.leftSoftTapped == 1
           		|| this.canvas.fireTapped == 1
           		) {
               // Buy goes to the confirmation page. The SMS is sent only after a second press
               // there.
               this.shopState = 1;
           }
       }
       else if(this.shopState == 1) {
           if(this.canvas.leftSoftTapped == 1
        		   || this.canvas.fireTapped == 1
           		) {
		       // 再次加载短信配置
		       this.loadSmsConfig();
		       
		       // In revive mode a successful send sets lives to 0, so the gameplay check does
		       // not reopen revive on the next tick. Otherwise the item is chosen by comparing its
		       // text.
		       if(this.sendSms(this.smsPort, this.smsContent)) {
		    	   if(this.reviveMode) {
		    		   this.canvas.lives = 0;
		    		   this.canvas.confirmExit = false;
		    	   }
		    	   else {
			           // The item comes from cursor + scrollOffset. The first entry restores
			           // health to 800, and the others set weaponType 2, 3, 4 and 5 in the order
			           // tested below.
			           if(this.itemNames[this.cursor+this.scrollOffset].equals("棒棒糖")) {
			        	   this.canvas.stageController.player.health = 800;
			           }
			           else if(this.itemNames[this.cursor+this.scrollOffset].equals("斧头")) {
			    	       this.canvas.stageController.player.weaponType = 2;
			    	       // A bought weapon never runs out: its use count starts at -99999.
			    	       this.canvas.stageController.player.weaponUses = -99999;
			    	   }
			           else if(this.itemNames[this.cursor+this.scrollOffset].equals("短枪")) {
			    	       this.canvas.stageController.player.weaponType = 3;
			    	       this.canvas.stageController.player.weaponUses = -99999;
			    	   }
			           else if(this.itemNames[this.cursor+this.scrollOffset].equals("长枪")) {
			    	       this.canvas.stageController.player.weaponType = 4;
			    	       this.canvas.stageController.player.weaponUses = -99999;
			    	   }
			           else if(this.itemNames[this.cursor+this.scrollOffset].equals("大菠萝")) {
			    	       this.canvas.stageController.player.weaponType = 5;
			    	       this.canvas.stageController.player.weaponUses = -99999;
			    	   }
		    	   }
		           this.shopState = 2;
		       }
		       else {
		           // A failed send only shows the failure page. Player state and lives are not
		           // changed.
		           this.shopState = 3;
		       }
           }
           else if(this.canvas.rightSoftTapped == 1) {
               // Right soft on the confirmation page goes back to the list without sending.
               this.shopState = 0;
           }
       }
       else if(this.shopState == 2) {
           if(this.canvas.leftSoftTapped == 1) {
        	   // After a successful revive, continue turns the shop into the normal item list:
        	   // shopOpen keeps the shop up once reviveMode is cleared.
        	   if(this.reviveMode) {
        		   this.openShop();
                   this.clearReviveMode();
        	   }
               this.shopState = 0;
           }
           else if(this.canvas.rightSoftTapped == 1) {
               // Closing after a purchase goes back to gameplay, and a revive has already set
               // lives to 0.
               this.closeShop();
               this.clearReviveMode();
           }
       }
       else if(this.shopState == 3) {
           if(this.canvas.leftSoftTapped == 1) {
               this.shopState = 0;
           }
           else if(this.canvas.rightSoftTapped == 1) {
        	   // Cancelling after a failed revive ends the run in the same way as declining the
        	   // revive.
        	   if(this.reviveMode) {
        		   this.music.stop();
                   this.canvas.nextScene = 0;
                   this.canvas.transitionMode = 3;
                   this.canvas.animFrame = 0;
                   this.canvas.loadState = 0;
                   this.canvas.resumeMode = 0;
                   this.canvas.menuIndex = 0;
                   this.canvas.canContinue = false;
                   this.canvas.confirmExit = false;
        	   }
               this.closeShop();
               this.clearReviveMode();
           }
       }
       // This clears input for the shop tick. run then clears it again before it repaints.
       this.canvas.clearInputState();
   }
   /**
    * Fills the whole screen, draws the list or the revive bar on page 0, then the two soft-key
    * bars, then a centered panel for pages 1 to 3. The panel runs from screenH/4 to 3*screenH/4
    * and its inner box is inset by 1 pixel.
    */
   public void drawShop(Graphics g)
   {
	   	this.offsetX = 0;
  	   this.offsetY = (this.canvas.screenH - (this.canvas.fontHeight+3) 
  			   - (this.canvas.fontHeight+3) * (itemNames.length)) / 2;
  	   
	   g.setColor(0xffffff);
   	   g.fillRect(0, 0, this.canvas.screenW, this.canvas.screenH);
       if (this.shopState == 0) {
    	   // In revive mode the list is replaced by one highlighted bar centered on the screen
    	   // with a single centered label.
    	   if(this.reviveMode) {
    		   g.setColor(0xffac08);
	       	   g.fillRect(this.offsetX - 2, 
	       			   (this.canvas.screenH-this.canvas.fontHeight)/2 - 1,
	       			   this.canvas.screenW,
	       			   this.canvas.fontHeight + 2);
	       	   g.setColor(0xffffff);
	       	    
	       	   g.drawString("复活", 
	     		   (this.canvas.screenW - this.canvas.font.stringWidth("复活"))/2, 
	     		   (this.canvas.screenH-this.canvas.fontHeight)/2, 
	     		   Graphics.LEFT | Graphics.TOP);
    	   }
    	   else {
    		   g.setColor(0x3ea1ff);
    	   	   // Row j's bar starts at j * (fontHeight + 3) + 1 and its text at one pixel lower.
    	   	   // With fontHeight 14, row 2's bar is at 35 and its text at 36.
    	   	   for (int j = 0; j < itemNames.length; j++) {
    	       	    g.fillRect(this.offsetX - 2, 
    	       			   j*(this.canvas.fontHeight + 3) + 2 - 1,
    	       			   this.canvas.screenW,
    	       			   this.canvas.fontHeight + 2);
    	   	   }
    	       	// The highlight is drawn over the plain bars at the cursor row and before the
    	       	// text, so the text stays on top.
    	       	g.setColor(0xffac08);
    	       	g.fillRect(this.offsetX - 2, 
        			   this.cursor*(this.canvas.fontHeight + 3) + 2 - 1,
        			   this.canvas.screenW,
        			   this.canvas.fontHeight + 2);
    	       	    
    	       	g.setColor(0xffffff);
    	       	for(int j=0;j<itemNames.length;j++) {
    	       			g.drawString(itemNames[j+this.scrollOffset], 
    	       					(this.canvas.screenW - this.canvas.font.stringWidth(itemNames[j+this.scrollOffset]))/2, 
        	       				 j*(this.canvas.fontHeight + 3) + 2,
        	       				 Graphics.LEFT | Graphics.TOP);
    	       	}
    	   }
       }

       g.setColor(0x3ea1ff);
       // The left soft-key bar is sized to its label plus 9 pixels, and the right bar is
       // right-aligned and sized to its label plus 8.
       g.fillRect(0,
    		   this.canvas.screenH-this.canvas.fontHeight-1-6,
       		   this.canvas.font.stringWidth("购买")+9,
       		   this.canvas.fontHeight + 2);
       g.fillRect(this.canvas.screenW 
    		   - this.canvas.font.stringWidth("取消")-8,
    		   this.canvas.screenH-this.canvas.fontHeight-1-6,
           	   this.canvas.font.stringWidth("取消")+8,
           	   this.canvas.fontHeight + 2);
       g.setColor(0xffffff);
       
       // The left label shows the buy text on the list and confirmation pages and a different
       // label on the result pages. It matches updateShop, where left soft buys on pages 0 and 1
       // and continues or retries on pages 2 and 3.
       if(this.shopState == 0 || this.shopState == 1) {
	       g.drawString("购买",
	    	    		2,
	            	    this.canvas.screenH-this.canvas.fontHeight-6,
	            	    Graphics.LEFT | Graphics.TOP);
       }
       else {
	       g.drawString("确定",
		    		2,
		    	    this.canvas.screenH-this.canvas.fontHeight-6,
		    	    Graphics.LEFT | Graphics.TOP);
       }
       	g.drawString("取消",
    		   this.canvas.screenW 
    		   	- this.canvas.font.stringWidth("取消")-6,
    		   this.canvas.screenH-this.canvas.fontHeight-6, 
               Graphics.LEFT | Graphics.TOP);

       if (this.shopState == 1) {
    	   g.setColor(0xacd6ff);
    	   g.fillRect( 0,
    			   this.canvas.screenH/4,
    			   this.canvas.screenW,
    			   this.canvas.screenH/2);
    	   g.setColor(0x3ea1ff);
    	   g.fillRect( 1,
    			   this.canvas.screenH/4+1,
    			   this.canvas.screenW-2,
    			   this.canvas.screenH/2-2);
	       g.setColor(0xffffff);
	       // The confirmation names the selected item, or the revive in revive mode, and shows the
	       // price on the line below.
	       if(!this.reviveMode) {
		       g.drawString("购买\"" + this.itemNames[this.cursor+this.scrollOffset] + "\"",
		    		   (this.canvas.screenW - this.canvas.font.stringWidth("购买\"" + this.itemNames[this.cursor+this.scrollOffset] + "\""))/2, 
		    		   this.canvas.screenH/2-this.canvas.fontHeight,
		    		   Graphics.LEFT | Graphics.TOP);
		       
	       }
	       else {
               g.drawString("购买\"复活\"",
		    		   (this.canvas.screenW - this.canvas.font.stringWidth("购买\"复活\""))/2, 
		    		   this.canvas.screenH/2-this.canvas.fontHeight,
		    		   Graphics.LEFT | Graphics.TOP);
	       }
	       
           // The price is read again if it was missing when the configuration was loaded. It is
           // shown as text, so a missing property appears as "null".
           if (this.smsPrice == null) {
        	   this.smsPrice = this.game.getAppProperty("SMS-Price");
           }
           g.drawString("资费" + this.smsPrice + "元", 
        		   (this.canvas.screenW - this.canvas.font.stringWidth("资费" + this.smsPrice + "元"))/2, 
        		   this.canvas.screenH/2 + 2,
        		   Graphics.LEFT | Graphics.TOP);
       }
       else if(this.shopState == 2) {
    	   g.setColor(0xacd6ff);
    	   g.fillRect( 0,
    			   this.canvas.screenH/4,
    			   this.canvas.screenW,
    			   this.canvas.screenH/2);
    	   
    	   g.setColor(0x3ea1ff);
    	   g.fillRect( 1,
    			   this.canvas.screenH/4+1,
    			   this.canvas.screenW-2,
    			   this.canvas.screenH/2-2);
    	   
	       g.setColor(0xffffff);
	       g.drawString("购买成功!",
	    		   (this.canvas.screenW - this.canvas.font.stringWidth("购买成功"))/2, 
	    		   this.canvas.screenH/2-this.canvas.fontHeight,
	    		   Graphics.LEFT | Graphics.TOP);
	       g.drawString("继续购买?",
		    	   (this.canvas.screenW - this.canvas.font.stringWidth("继续购买"))/2, 
		    	   this.canvas.screenH/2+2,
		    	   Graphics.LEFT | Graphics.TOP);
       }
       else if(this.shopState == 3) {
    	   g.setColor(0xacd6ff);
    	   g.fillRect(     0,
    			   		   this.canvas.screenH/4,
    			           this.canvas.screenW,
    			           this.canvas.screenH/2);
    	   g.setColor(0x3ea1ff);
    	   g.fillRect(      1,
    			  		   this.canvas.screenH/4+1,
    			           this.canvas.screenW-2,
    			           this.canvas.screenH/2-2);
	       g.setColor(0xffffff);
	       g.drawString("购买失败",
	    		   (this.canvas.screenW - this.canvas.font.stringWidth("购买成功"))/2, 
	    		   this.canvas.screenH/2-this.canvas.fontHeight,
	    		   Graphics.LEFT | Graphics.TOP);
	       g.drawString("继续购买",
		    	   (this.canvas.screenW - this.canvas.font.stringWidth("继续购买"))/2, 
		    	   this.canvas.screenH/2+2,
		    	   Graphics.LEFT | Graphics.TOP);
       }
   }
   // 发送失败（IO异常）时会重试
   public boolean sendSms(String port, String content)
   {
	   MessageConnection mc = null;
	   boolean sent = true;
	   try
	   {
		   String smsNo = "sms://" + port;
		   
		   mc = ((MessageConnection)Connector.open(smsNo));
		   // A null message, or an IOException below, makes the method call itself again with the
		   // same arguments. Its result becomes this call's result.
		   if (mc.newMessage("text") == null)
		   {
			   return sendSms(port, content);
		   }
		   TextMessage tm = (TextMessage)mc.newMessage("text");
		   tm.setAddress(smsNo);
		   // Concatenating with the empty string turns a null content into the text "null".
		   tm.setPayloadText("" + content);
		   mc.send(tm);
	   }
	   catch(IOException e)
	   {
		   return sendSms(port, content);	   
	   }
	   catch(Throwable t)
	   {
		   // Any other Throwable marks the send as failed. The connection is still closed below if
		   // it was opened.
		   sent = false;
	   }
	   // The result is sent only when close succeeds. It is false when close throws, and false
	   // when no connection was opened.
	   if (mc != null) {
		   try {
			   mc.close();
			   return sent;
		   } catch (Exception ioe) {
			   return false;
		   }
	   }
	   return false;
   }
}
