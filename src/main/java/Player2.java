/*
 * Drives the player through a state machine held in state, changed by input, by timers and by the
 * per-frame paint. handleInput turns the canvas key flags into walks, dashes, weapon attacks and
 * the paid special. updateTimers, also run through handleRelease, ends walks and bursts and stamps
 * the times that the double-tap and counter windows measure. paint draws the current state,
 * advances its frame, moves the player, spawns projectiles and picks the next state when an
 * animation wraps. Damage arrives through takeDamage, and the static hit history decides
 * knockdowns. paint also records the position that respawn restores after a life is lost.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends Actor
{
	//----------------------------------------------------------------------------
	// 基本変数
	//----------------------------------------------------------------------------
	public int state;
	/**
	 * 0 means bare hands and 1 to 5 the weapons. handleInput sends 3 to state 8, 4 to 9, 5 to 20,
	 * and 1 or 2 to 12. A spent weapon falls back to 0, or to 5 in special mode.
	 */
	public int weaponType = 0;
	public int health;         //HP
	/**
	 * Spent 220 at a time on the special state 17 and capped at 660 by addStamina.
	 */
	public int stamina;
	public int comboCount;
	/**
	 * Counted down by one at the end of every paint while above 0. resetState sets it to 50, a
	 * fatal takeDamage to 40, and the end of a knockback to 20.
	 */
	public int stateTimer;
	public int frameCount = 0;
	/**
	 * Set by a fire press in state 18 and cleared when the struggle animation wraps. It is static,
	 * so every Player2 shares it.
	 */
	public static boolean struggling = false;
	public static boolean pauseFlag = false;
	/**
	 * Read and cleared by the hurt state 3, one push per flag.
	 */
	public static boolean knockbackLeft = false;
	public static boolean knockbackRight = false;
	public static boolean airborne = false;
	public static boolean dodging = false;
	public static boolean stunned = false;

	/**
	 * The kind of the last enemy projectile that hit, written by ImageBank.update. The hurt state
	 * reads it for the push size, the repeated-hit count, and whether the hit ends lying down.
	 */
	public static int lastHitKind;
	/**
	 * Hits of kind 1 or 22 counted since firstHitTime. The hurt state restarts it at 0 after the
	 * second or third.
	 */
	public static int recentHits;
	public static long firstHitTime;

	/**
	 * Copied from the position, facing and scroll at the start of every paint, so respawn puts the
	 * player back where the last painted frame began.
	 */
	private int prevX, prevY, prevFacing, prevCameraY;


	/**
	 * Stamped by updateTimers when a walk (state 2 or 6) ends. A second direction press within 400
	 * ms of it becomes a dash. Starting at 0 makes the first press a plain walk.
	 */
	long walkEndTime;
	/**
	 * Stamped by updateTimers on each call while in state 13. It is static, like the other hold
	 * and counter flags.
	 */
	private static long lastInputTime;
	/**
	 * Set by presses that extend state 13 and by a long fire hold. State 13 replays while this is
	 * its only flag, and updateTimers clears it in 13 and 14.
	 */
	boolean attackDone = false;
	boolean guardUp = false;
	/**
	 * The facing before the last left or right press. It is compared after the turn, so only a
	 * repeat in the same direction dashes.
	 */
	int lastFacing = 0;
	boolean facingLocked = false;
	/**
	 * Shots, swings or bursts made with the current weapon. Each weapon's state checks it against
	 * its own limit and clears it when the weapon is spent.
	 */
	int weaponUses = 0;
	public static int struggleCount = 0;
	boolean hurtFlag = false;
	/**
	 * Painted frames in a row with fire held while isHolding is set; reaching 10 triggers the
	 * long-hold follow-up.
	 */
	private int holdFrames = 0;
	/**
	 * Counts the extra pass state 16 plays after a long hold. It goes from 0 to 1 and is cleared
	 * when the second pass ends.
	 */
	private int waitFrames = 0;
	/**
	 * Set by a long fire hold; it makes state 16 play twice before its flags are cleared.
	 */
	private static boolean longHold;
	public static boolean invincible = false;
	/**
	 * The muzzle spark's frame index, switched between 0 and 1 by drawSpark.
	 */
	int sparkFrame = 0;
	/**
	 * When set at the end of state 13, the player goes into the counter 14. State 14 clears it
	 * when it ends.
	 */
	private static boolean counterReady = false;
	/**
	 * When set at the end of state 13 without counterReady, the player goes into the follow-up 16.
	 * State 16 clears it when it ends.
	 */
	private static boolean recoverPending = false;
	/**
	 * When set as the dash attack 15 ends, the player passes into 16 instead of idle; 16 clears
	 * it.
	 */
	private static boolean recoverDone = false;
	/**
	 * Cleared on every frame that draws idle 1 or armed idle 5. It must be true for the 150 ms
	 * counter and follow-up windows, the long-hold count and the longer stance in 13.
	 */
	public static boolean isHolding = false;
	/**
	 * Behind isAlive. While false, handleInput and updateTimers do nothing, and paint tries a
	 * respawn instead of drawing.
	 */
	private boolean alive;
	//----------------------------------------------------------------------------
	// 画像
	//----------------------------------------------------------------------------
	private static Image imgIdle;
	private static Image imgSwing;
	private static Image imgAttack;
	private static Image imgHurt;
	private static Image imgDash;
	private static Image imgRecover;
	private static Image imgEffect;

	/**
	 * Actor.stage is static, so this sets the stage for every actor. Stamina starts at 0 here and is
	 * not touched by resetState, so it carries across respawns.
	 */
	public Player2
	(
		StageController controller
	)
	{
		stage = controller;
		stamina = 0;
	}

	/**
	 * The images are held class-wide and shared by all Player2 instances.
	 */
	public static void loadImages() {
		// drawFrame and drawIndexedFrame cut these sheets into cells of width by height, which is
		// 30 by 30 once resetState has run, so both must happen before the first paint.
		imgIdle = DrawUtil.loadImage("/r001.png");
		imgSwing = DrawUtil.loadImage("/r002.png");
		imgAttack = DrawUtil.loadImage("/r003.png");
		imgHurt = DrawUtil.loadImage("/r004.png");
		imgDash = DrawUtil.loadImage("/r005.png");
		imgRecover = DrawUtil.loadImage("/r006.png");
		imgEffect = DrawUtil.loadImage("/r007.png");
	}

	/**
	 * After this, the images are null until loadImages runs again.
	 */
	public static void releaseImages() {
		imgIdle = null;
		imgSwing = null;
		imgAttack = null;
		imgHurt = null;
		imgDash = null;
		imgRecover = null;
		imgEffect = null;
	}

	//----------------------------------------------------------------------------
	// 状態リセット
	//----------------------------------------------------------------------------
	public final void resetState()
	{
		// resetState sets state without calling setState-like logic. Callers that need another
		// state, such as respawn, must overwrite it afterwards.
		stateTimer = 50;
		state = 1;

		resetFrame();

		// 武器の初期化
		if (GameCanvas.specialMode) {
			// Special mode starts the player with weapon 5, the same weapon every spent weapon
			// falls back to in that mode.
			weaponType = 5;
		} else {
			weaponType = 0;
		}
		// A fresh count, so the starting weapon gets its full number of uses.
		weaponUses = 0;

		//キャラクター設定
		health = 800;

		// Every sprite cell, the foot box and the shadow offsets assume this 30 by 30 body.
		width = 30;
		height = 30;

		setFacing(2);
		lastFacing = 2;
		setAlive(true);

		comboCount = 0;

		// Clears the hit history used by the hurt state's repeated-hit knockdown check.
		lastHitKind = 0;
		recentHits = 0;
		firstHitTime = 0L;

		// Clears the long-hold pass count, so the next follow-up 16 begins on its first pass.
		waitFrames = 0;
	}

	//----------------------------------------------------------------------------
	// 復活処理（直前の座標・向きを保持して復帰）
	//----------------------------------------------------------------------------
	public final void respawn()
	{
		// resetState() must run first: it sets state 1 and facing 2. The restore below then
		// overrides those with the recovery state and the saved position and facing.
		resetState();
		state = 17; // 復帰状態へ

		// 座標・向きを直前の状態に戻す
		posX = prevX;
		posY = prevY;
		facing = prevFacing;
		// The vertical scroll is restored too, so the player reappears at the same spot on screen
		// as in the last painted frame.
		stage.scrollY = prevCameraY;
	}

	public final void reset() {
		// Overrides Actor.reset with a full resetState; it does not restore the saved position as
		// respawn does.
		resetState();
	}

	public final void setAnim(int n) {
		// Unlike a plain write to state, this also restarts the frame at 0.
		state = n;
		resetFrame();
	}

	public final void setFacing(int n) {
		facing = n;
	}

	public final void setAlive(boolean b) {
		alive = b;
	}

	public final boolean isAlive() {
		return alive;
	}

	//----------------------------------------------------------------------------
	// ステータス
	//----------------------------------------------------------------------------
	public void heal(final int amount)
	{
		// A food pickup heals 400: from 600 this reaches 1000, and the cap below cuts it to 800.
		health += amount;
		// 800 matches the starting health set in resetState, so healing never exceeds a fresh
		// start.
		if (health >= 800)
			health = 800;
	}

	public void addStamina(int amount) {
		// A drink pickup adds 220, one special's cost. From 500 that would reach 720, which is cut
		// to 660.
		stamina += amount;
		// Capped at 660, exactly three specials' worth at 220 each.
		if (stamina >= 660) stamina = 660;
	}

	public final void die()
	{
		// With alive false, handleInput and updateTimers do nothing until respawn sets it again.
		setAlive(false);
	}

	/**
	 * Damage applies only while alive. health can go below 0; reaching 0 or less switches to the
	 * down state with stateTimer 40.
	 */
	public void takeDamage(int amount) {
		if (isAlive()) {
			health -= amount;
			if (health <= 0) {
				// The state changes without resetFrame, so the down animation continues from the
				// frame the previous state had reached.
				state = 4;
				stateTimer = 40;
			}
		}
	}

	private final void checkDeath()
	{
		// Runs at the start of every alive paint. Unlike takeDamage, it leaves stateTimer and
		// frame as they are.
		if (health <= 0)
		{
			state = 4;
		}
	}
	public void setWeaponType(int type) {
		weaponType = type;
		// Resetting the count gives every pickup its weapon's full uses, even when it replaces the
		// same weapon.
		weaponUses = 0;
	}

	public final void handleInput()
	{
		// Nothing here runs for a dead player, not even the skipLine notice.
		if (isAlive())
		{
			// Down and fire are reported to the game before the pause and event checks. This
			// notification happens even while input is otherwise ignored.
			if ((canvas.downPressed == 1) || (canvas.firePressed == 1))
			{
				stage.skipLine();
			}

			// ===== 停止中・演出中は入力処理を行わない =====
			if (canvas.paused) return;
			else if (StageController.sequenceDelay > 0) return;
			else if (canvas.gameCleared) return;
			else if (StageController.textDone) return;
			else if (state != 7 && state != 1 && state != 5 && state != 3 && state != 16)
			{

				// The player is busy in this branch: any state other than idle 1, armed idle 5,
				// hurt 3, dash 7 or follow-up 16. Only the unarmed attack 13, state 18 and state
				// 10 read keys here; every other busy state ignores them until it ends.
				if (state == 13) {
					if (canvas.firePressed == 1) {
						// lastInputTime is refreshed by updateTimers on each call while in state
						// 13. This 150 ms window is measured from that latest refresh, and it
						// requires isHolding as well.
						counterReady = bothTrue(isHolding, withinTime(lastInputTime, 150L));
						// attackDone keeps 13 looping at its end, so each fire press extends the
						// attack by another pass.
						attackDone = true;
					} else if (canvas.key1Held == 1) {
						// Keys 1 and 3 turn the stance left or right. Inside the same 150 ms
						// window they queue the follow-up 16 rather than the counter.
						resetMotion();
						setFacing(1);
						recoverPending = bothTrue(isHolding, withinTime(lastInputTime, 150L));
						attackDone = true;
					} else if (canvas.key3Held == 1) {
						resetMotion();
						setFacing(2);
						recoverPending = bothTrue(isHolding, withinTime(lastInputTime, 150L));
						attackDone = true;
					}else if (canvas.upPressed == 1) {
						// A direction press during 13 cancels the attack into movement, chosen by
						// the same 400 ms test as outside the stance.
						movingDown = false;
						movingUp = true;

						// updateTimers stamps walkEndTime whenever a walk state ends. A second
						// direction press within 400 ms therefore becomes a dash (7), or walk 2
						// while armed, instead of another walk.
						if (withinTime(walkEndTime, 400L))
						{
							if(weaponType != 0) state = 2;
							else state = 7;
						}
						else if(weaponType != 0) state = 6;
						else state = 2;

						resetFrame();
					}
					else if (canvas.downPressed == 1) {
						movingUp = false;
						movingDown = true;

						if (withinTime(walkEndTime, 400L))
						{
							if(weaponType != 0) state = 2;
							else state = 7;
						}
						else if(weaponType != 0) state = 6;
						else state = 2;

						resetFrame();
					}
					else if (canvas.leftPressed == 1) {
						lastFacing = facing;

						resetMotion();
						setFacing(1);

						// Comparing with the facing recorded before the turn means a double tap
						// dashes only in the same direction. Reversing direction always starts a
						// walk.
						if (withinTime(walkEndTime, 400L) && lastFacing == facing)
						{
							if(weaponType != 0) state = 2;
							else state = 7;
						}
						else if(weaponType != 0) state = 6;
						else state = 2;

						resetFrame();
					}
					else if (canvas.rightPressed == 1) {
						lastFacing = facing;

						resetMotion();
						setFacing(2);

						if (withinTime(walkEndTime, 400L) && lastFacing == facing)
						{
							if(weaponType != 0) state = 2;
							else state = 7;
						}
						else if(weaponType != 0) state = 6;
						else state = 2;

						resetFrame();
					}
					else if (canvas.key7Held == 1 && stamina >= 220) {
						state = 17;
						resetFrame();
						// With the debug flag set, the special costs nothing.
						if (!GameCanvas.debugFlag) {
							stamina -= 220;
							if (stamina < 0) stamina = 0;
						}
					}

				}  else if (state == 18) {
					// Each fire press in 18 restarts the struggle animation and adds one to
					// struggleCount.
					if(canvas.firePressed == 1){
						struggling = true;
						struggleCount++;
						resetFrame();
					}
					else if (canvas.key7Held == 1 && stamina >= 220) {
						state = 17;
						resetFrame();
						if (!GameCanvas.debugFlag) {
							stamina -= 220;
							if (stamina < 0) stamina = 0;
						}
					}
				}
				else if (state == 10 && canvas.key7Held == 1 && stamina >= 220) {
					// State 10 accepts nothing but the paid special.
					state = 17;
					resetFrame();
					if (!GameCanvas.debugFlag) {
						stamina -= 220;
						if (stamina < 0) stamina = 0;
					}
				}
			}
			else if (canvas.upPressed == 1)
			{
				movingDown = false;
				movingUp = true;

				// 直前の移動から時間内なら連続入力
				if (withinTime(walkEndTime, 400L))
				{
					// Outside state 13, a quick second press always dashes, armed or not.
					state = 7;
				}
				else if(weaponType != 0) state = 6;
				else state = 2;

				resetFrame();
			}
			else if (canvas.downPressed == 1)
			{
				movingUp = false;
				movingDown = true;

				// 直前の移動から時間内なら連続入力
				if (withinTime(walkEndTime, 400L))
				{
					state = 7;
				}
				else if(weaponType != 0) state = 6;
				else state = 2;

				resetFrame();
			}
			else if (canvas.leftPressed == 1)
			{
				lastFacing = facing;

				resetMotion();
				setFacing(1);

				// Example: right is pressed, the walk ends, then right again 300 ms later.
				// lastFacing 2 equals the new facing 2 and 300 < 400, so the state is 7.
				if (withinTime(walkEndTime, 400L) && lastFacing == facing)
				{
					state = 7;
				}
				else if(weaponType != 0) state = 6;
				else state = 2;

				resetFrame();
			}
			else if (canvas.rightPressed == 1)
			{
				lastFacing = facing;

				resetMotion();
				setFacing(2);

				if (withinTime(walkEndTime, 400L) && lastFacing == facing)
				{
					state = 7;
				}
				else if(weaponType != 0) state = 6;
				else state = 2;

				resetFrame();
			}
			else if (canvas.key7Held == 1){
				// Key 7 is tested before fire in this else-if chain, so holding both starts the
				// special if stamina allows.
				if(stamina >= 220){
					state = 17;
					resetFrame();

					if (!GameCanvas.debugFlag) {
						stamina -= 220;
						if (stamina < 0) stamina = 0;
					}
				}
			}
			else if (canvas.firePressed == 1)
			{
				// Fire during a dash becomes the dash attack (15) instead of a normal weapon
				// attack.
				if(state == 7)
				{
					// Fire while dashing stops any vertical walking and turns the dash into the
					// dash attack 15.
					resetMotion();
					state = 15;
				}
				else
				{
					resetMotion();
					// Marks an attack started by fire; state 13 loops while the flag stays set,
					// until updateTimers clears it.
					attackDone = true;

					// Weapons 1 and 2 share attack state 12, which then branches on weaponType.
					// Unarmed uses 13.
					if (weaponType == 3)
						state = 8;
					else if (weaponType == 4)
						state = 9;
					else if (weaponType == 5)
						state = 20;
					else if (weaponType == 1)
						state = 12;
					else if (weaponType == 2)
						state = 12;
					else state = 13;

				}
				// The dash attack and the weapon attacks all start from frame 0.
				resetFrame();
			}
			else if (canvas.key0Held == 1) {
				// Key 0 cycles weapons only when the debug flag is set.
				if (GameCanvas.debugFlag) {
					// Cheat cycling goes 0 through 5 and wraps to 0. The shot count is cleared
					// only when stepping up, not on the wrap.
					if (weaponType >= 5) {
						weaponType = 0;
					} else {
						weaponType++;
						weaponUses = 0;
					}
				}
			}
			else {
				// Releasing every key during a dash drops back to idle; other states keep running.
				if(state == 7) {
					state = 1;
					resetFrame();
				}
			}
		}
	}

	//----------------------------------------------------------------------------
	// タイマー更新
	//----------------------------------------------------------------------------
	public final void updateTimers()
	{
		// A dead player's state is left as it is until respawn.
		if (isAlive())
		{
			switch(state)
			{
				// Walk states 2 and 6 last until the next updateTimers call. Each ends in idle or
				// armed idle, and its end time feeds the 400 ms double-tap check.
				case 2 :
				case 6 :
					walkEndTime = System.currentTimeMillis();

					// A weapon holder drops to armed idle 5 and a bare-handed player to idle 1,
					// both from frame 0.
					if(weaponType != 0) {state = 5; resetFrame();}
					else {state = 1; resetFrame();}
					break;
				case 9 :
					if (weaponType == 5) {
						if (weaponType != 0) {
							state = 5;
						} else {
							state = 1;
						}
					}
					break;
				case 13 :
					// Refreshed on every call while in 13; handleInput's 150 ms window depends on
					// this timestamp.
					lastInputTime = System.currentTimeMillis();
					// attackDone set by input in 13 or 14 lasts only until the next updateTimers
					// call in that state.
					attackDone = false;
					break;
				case 14 :
					attackDone = false;
					break;
				// The weapon-5 burst 20 ends on the next updateTimers call, such as a key release.
				// It goes to armed idle without resetting the frame.
				case 20 :
					state = 5;
					break;
				default :
					break;
			}
		}
	}

	/**
	 * GameCanvas calls this on every key release and on pause, after clearing the released flags.
	 * handleInput runs first, so a dash ends once no key is held; updateTimers then ends a walk or
	 * a burst and stamps the double-tap and counter windows.
	 */
	public final void handleRelease() {
		handleInput();
		updateTimers();
	}

	//----------------------------------------------------------------------------
	// 描画
	//----------------------------------------------------------------------------
	public final void paint(Graphics g)
	{
		// Most states draw at these coordinates, taken before this frame's move. The knockback
		// states recompute them after each step.
		final int screenX = stage.toScreenX(posX);
		final int screenY = stage.toScreenY(posY);

		// 復活用に現在の状態を記録
		prevX = posX;
		prevY = posY;
		prevFacing = facing;
		prevCameraY = stage.scrollY;

		//行動可能
		if(isAlive())
		{
			// When health is 0 or below, this forces the down state every frame, whatever state
			// input or animation chose. It does not reset frame.
			checkDeath();

			// ===== トリガー長押し判定 =====
			if (canvas.firePressed == 1 && isHolding) {
				// The count needs fire still flagged and isHolding set. On the tenth frame
				// firePressed is cleared, so the next frame falls to the else branch and the count
				// starts over.
				holdFrames++;
				if (holdFrames >= 10) {
					recoverPending = true;
					longHold = true;
					attackDone = true;
					canvas.firePressed = 0; // 押し続け防止
				}
			} else {
				// Any frame without the held fire key restarts the 10-frame count.
				holdFrames = 0;
			}

			// 足元の当たり判定と影
			if (state == 2 || state == 7) {
				// With width and height both 30, posY + width + 2 puts the foot hit point 32 below
				// the top, the same offset as the shadow.
				footX = posX + 8;
				footY = posY + width + 2;
				footW = 15;
				footH = 5;

				// Walk and dash use shadow 2 at an 8-pixel offset, matching the foot box. The
				// standing states use shadow 1, offset 1 or 5 by facing.
				stage.drawShadow(g, 2, screenX + 8, screenY + 32);
			} else if (state != 4 && state != 19) {
				// States 4 and 19 leave the foot box unchanged and draw their own shadow in their
				// first frames.
				if (facing == 2) {
					footX = posX + 1;
					footY = posY + width + 2;
					footW = 23;
					footH = 5;

					stage.drawShadow(g, 1, screenX + 1, screenY + 32);
				}
				else {
					footX = posX + 5;
					footY = posY + width + 2;
					footW = 23;
					footH = 5;

					stage.drawShadow(g, 1, screenX + 5, screenY + 32);
				}
			}

			// 武器持ちは武器用の待機・歩行に切り替える
			if (weaponType != 0)
			{
				// Unarmed idle and walk are swapped for their armed versions before the switch.
				// Any path that sets 1 or 2 while holding a weapon is corrected here.
				if(state == 1){state = 5;}
				else if(state == 2){state = 6;}
			}

			switch(state)
			{
				// 待機
				case 1 :
					// Idle clears the hold flag, so a later stance in 13 plays its short form
					// until something sets the flag again.
					isHolding = false;
					drawFrame(g, imgSwing, screenX, screenY, 1, 30, 4, 30, 2, 4, 4, 4, 4);
					advanceFrame(4);
					break;
				// 歩行
				case 2 :
					// Walk frames 0 to 4 draw the columns at x 0, 0, 30, 60, 30 facing right, and
					// 150, 150, 120, 90, 120 mirrored facing left. move(4, 4) steps 4 along the
					// facing, or 4 up or down.
					drawFrame(g, imgIdle, screenX, screenY, 1, 0, 6, 0, 1, 2, 3, 4, 4);
					advanceFrame(4);
					move(4, 4);
					break;
				// 被弾
				case 3 :
					// Hurt holds one cell for both its frames: x 90 on row 30 facing right, x 0
					// mirrored facing left.
					drawFrame(g, imgHurt, screenX, screenY, 4, 30, 1, 30, 2, 2, 2, 2, 2);
					// The spark overlay shows only when hurtFlag was set by a projectile hit, and
					// its frame index follows the hurt frame.
					if (hurtFlag) {
						if (facing == 2) {
							DrawUtil.drawIndexedFrame(g, Effect.images[24], 1, screenX, screenY, 1, 3, 0, 16, 25, frame, 0, 1, 2, 0, 0);
						} else {
							DrawUtil.drawIndexedFrame(g, Effect.images[24], 2, screenX + 10, screenY, 1, 3, 0, 16, 25, frame, 0, 1, 2, 0, 0);
						}
					}
					// Vertical walking is stopped so the pushes below run along the facing. A
					// negative step moves the player backwards: move(-2, 0) facing 2 gives vx -2.
					resetMotion();

					if (knockbackLeft) {
						move(-12, 0);
						knockbackLeft = false;
					} else if (knockbackRight) {
						move(-8, 0);
						knockbackRight = false;
					} else if (stunned) {
						switch (facing) {
							case 1:
								stage.fireBullet(1, posX + 10, posY);
								break;
							case 2:
								stage.fireBullet(1, posX + 10, posY);
								break;
							default:
								break;
						}
						stunned = false; // 処理後にリセット
					} else if (lastHitKind == 19) {
						// A hit of kind 19 pushes 3 per frame instead of 2, on both hurt frames,
						// since lastHitKind keeps that value.
						move(-3, 0);
					} else {
						move(-2, 0);
					}

					// ---------- 入力履歴更新＋連続被弾判定 ----------
					if (lastHitKind == 1 || lastHitKind == 22){
						if(recentHits == 0)
						{
							// The 1500 ms window opens at the first counted hit.
							firstHitTime = System.currentTimeMillis();
						}
						recentHits++;
						// Clearing the kind stops the same hit from being counted again on the
						// next hurt frame.
						lastHitKind = 0;

						// The second hit in the window knocks the player down only when the random
						// roll is 1. The third always does if still inside 1500 ms. Either way the
						// count restarts.
						if (recentHits == 2 && Math.abs(DrawUtil.randomInt(1, 3)) == 1)
						{
							if(System.currentTimeMillis() - firstHitTime < 1500L)
							{
								state = 4;
								hurtFlag = false;
								resetFrame();
							}
							recentHits = 0;
						}
						else if (recentHits == 3)
						{
							if(System.currentTimeMillis() - firstHitTime < 1500L)
							{
								state = 4;
								hurtFlag = false;
								resetFrame();
							}
							recentHits = 0;
						}
					}

					// advanceFrame(1) gives two hurt frames, 0 then 1, and the choice below runs
					// when the frame wraps to 0.
					advanceFrame(1);
					if (frame == 0)
					{
						// When the hurt animation ends, these lastHitKind values send the player
						// down instead of back to idle. lastHitKind is cleared so the next hit
						// starts fresh.
						if(lastHitKind != 19 && lastHitKind != 11 && lastHitKind != 5 && lastHitKind != 6) {
							state = 1;
						}else {
							state = 4;
							lastHitKind = 0;
						}

						hurtFlag = false;
						resetFrame();
					}
					break;

				// ダウン
				case 4 :
					// With health left, this is a knockback: the player slides back 10 per frame
					// and hops via moveY. Then it returns to idle with stateTimer 20. The break
					// below skips the death path.
					if (health > 0) {
						// Both facings run the same nine-frame timeline. Only the shadow, spark
						// and dust offsets differ: spark 20 and dust -14 here, against -3 and 6 in
						// the facing-1 branch.
						if (facing == 2) {
							if(frame<=2)
							{
								if(frame<=0)
								{
									// Frame 0 draws a shadow and throws a spark (bullet type 1) at
									// the point of the blow.
									stage.drawShadow(g, 1, stage.toScreenX(posX) + 1, stage.toScreenY(posY) + 32);
									stage.fireBullet(1, posX + 20, posY);
								}
								else if(frame<=1)
								{
									stage.drawShadow(g, 1, stage.toScreenX(posX) + 1, stage.toScreenY(posY) + 32);
									// move(-10, 0) slides 10 against the facing. Frames 1 to 5
									// each do this, 50 pixels in all if nothing blocks.
									move(-10, 0);
								}
								else if(frame<=2)
								{
									stage.drawShadow(g, 1, stage.toScreenX(posX) + 1, stage.toScreenY(posY) + 32);
									move(-10, 0);
								}

								DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 4, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
							}
							else if(frame<=8)
							{
								if(frame<=3)
								{
									move(-10, 0);
									// The hop moves -6, +4, -6 and +8 over frames 3 to 6, so posY
									// ends where it began. Frames 7 and 8 only draw the lying
									// cell.
									moveY(-6);
								}
								else if(frame<=4)
								{
									// Frame 4 raises dust (bullet type 3) at the feet, 25 below
									// the top.
									stage.fireBullet(3, posX - 14, posY + 25);

									move(-10, 0);
									moveY(4);
								}
								else if(frame<=5)
								{
									move(-10, 0);

									moveY(-6);
								}
								else if(frame<=6)
								{
									moveY(8);
								}

								DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 3, 2, 30, width, height, 0, 0, 0, 0, 0, 0);
							}
						}
						else if (frame <= 2) {
							// Facing 1 mirrors the timeline above, with its shadow 5 pixels in and
							// its spark and dust at -3 and 6.
							if (frame <= 0) {
								stage.drawShadow(g, 1, stage.toScreenX(posX) + 5, stage.toScreenY(posY) + 32);
								stage.fireBullet(1, posX - 3, posY);
							} else if (frame <= 1) {
								stage.drawShadow(g, 1, stage.toScreenX(posX) + 5, stage.toScreenY(posY) + 32);
								move(-10, 0);
							} else if (frame <= 2) {
								stage.drawShadow(g, 1, stage.toScreenX(posX) + 5, stage.toScreenY(posY) + 32);
								move(-10, 0);
							}

							DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 4, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
						} else if (frame <= 8) {
							if (frame <= 3) {
								move(-10, 0);
								moveY(-6);
							} else if (frame <= 4) {
								stage.fireBullet(3, posX + 6, posY + 25);

								move(-10, 0);
								moveY(4);
							} else if (frame <= 5) {
								move(-10, 0);

								moveY(-6);
							} else if (frame <= 6) {
								moveY(8);
							}

							DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 3, 2, 30, width, height, 0, 0, 0, 0, 0, 0);
						}
						// Nine frames, 0 to 8; the wrap to 0 ends the knockback.
						advanceFrame(8);

						if (frame == 0) {
							state = 1;
							stateTimer = 20;
						}
						break;
					}
					// 体力切れ：点滅しながら倒れる
					if (frame % 3 > 0) {
						// frame % 3 > 0 skips frames 0, 3, 6 and 9, which makes the fall blink.
						drawFrame(g, imgHurt, screenX, screenY, 3, 30, 2, 30, 10, 0, 0, 0, 0);
					}
					// Eleven frames, 0 to 10; the check below acts once, at the wrap.
					advanceFrame(10);
					// The health check keeps a heal during the animation from costing a life.
					if (frame == 0 && health <= 0) {
						// With a life taken and alive false, the next paint calls respawn as long
						// as lives is still 0 or more.
						canvas.lives--;
						die();
					}
					break;

				// 武器持ち待機
				case 5 :
					isHolding = false;
					// Armed idle shows x 60 on frames 0 to 2 and x 90 on frames 3 and 4 of
					// imgSwing row 0, mirrored at 30 then 0 facing left.
					drawFrame(g, imgSwing, screenX, screenY, 3, 0, 2, 0, 2, 4, 4, 4, 4);
					// Each weapon sits at its own offset from the body. Effect mirrors the image
					// for facing 1, so only the offset changes with facing.
					if (weaponType == 1) {
						if (facing == 2) {
							Effect.drawWeapon1(this, g, screenX + 10, screenY + 11);
						} else if (facing == 1) {
							Effect.drawWeapon1(this, g, screenX - 2, screenY + 11);
						}
					} else if (weaponType == 2) {
						if (facing == 2) {
							Effect.drawWeapon2(this, g, screenX + 9, screenY + 17);
						} else if (facing == 1) {
							Effect.drawWeapon2(this, g, screenX + 9, screenY + 17);
						}
					} else if (weaponType == 3) {
						if (facing == 2) {
							Effect.drawWeapon3(this, g, screenX + 11, screenY + 18);
						} else if (facing == 1) {
							Effect.drawWeapon3(this, g, screenX + 12, screenY + 17);
						}
					} else if (weaponType == 4) {
						if (facing == 2) {
							Effect.drawWeapon4(this, g, screenX + 10, screenY + 5);
						} else if (facing == 1) {
							Effect.drawWeapon4(this, g, screenX + 16, screenY + 5);
						}
					} else if (weaponType == 5) {
						if (facing == 2) {
							Effect.drawWeapon5(this, g, screenX + 10, screenY + 6);
						} else if (facing == 1) {
							Effect.drawWeapon5(this, g, screenX + 11, screenY + 6);
						}
					}
					advanceFrame(4);
					break;

				// 武器持ち歩行
				case 6 :
					// Armed walk uses imgHurt row 0 with the same column pattern as the bare walk,
					// then adds the weapon at its walking offset for this frame.
					drawFrame(g, imgHurt, screenX, screenY, 1, 0, 4, 0, 1, 2, 3, 4, 4);
					if(weaponType == 1){
						drawWalkingWeapon1(g, screenX, screenY);
					}else if(weaponType == 2){
						drawWalkingWeapon2(g, screenX, screenY);
					}else if(weaponType == 3){
						drawWalkingWeapon3(g, screenX, screenY);
					}else if(weaponType == 4){
						drawWalkingWeapon4(g, screenX, screenY);
					}else if(weaponType == 5){
						drawWalkingWeapon5(g, screenX, screenY);
					}
					advanceFrame(4);
					move(4, 4);
					break;

				// ダッシュ
				case 7 :
					// Dash frames 0 to 3 show x 0, 30, 60, 30. Each frame moves 6, half again the
					// walk's 4.
					drawFrame(g, imgDash, screenX, screenY, 1, 0, 3, 0, 0, 1, 2, 3, 3);
					advanceFrame(3);
					move(6, 4);
					break;

				case 8 :
					// Weapon 3 body: x 0 on frame 0 and x 30 on frames 1 and 2, on row 30.
					drawFrame(g, imgHurt, screenX, screenY, 1, 30, 4, 30, 0, 2, 2, 2, 2);
					if(weaponType == 3)
					{
						switch(facing)
						{
							case 1 :
								if(frame<=0)
								{
									DrawUtil.drawIndexedFrame(g, Effect.images[18], facing, screenX - 2, screenY + 4, 1, 1, 0, 9, 7, 0, 0, 0, 0, 0, 0);
									// Frame 0 places a kind-3 projectile at the muzzle and a
									// kind-53 shot at speed 10 further out, and counts one use.
									spawnBullet(this, 3, facing, 0, posX - 8, posY);
									spawnBullet(this, 53, facing, -10, posX - 16, posY);
									weaponUses++;
									// This break leaves only the facing switch, so the frame still
									// advances below.
									break;
								}
								if(frame<=2)
								{
									// Frames 1 and 2 draw images[17] above the body; frame 0 has
									// already left the switch.
									DrawUtil.drawIndexedFrame(g, Effect.images[17], facing, screenX + 6, screenY - 4, 1, 1, 0, 7, 9, 0, 0, 0, 0, 0, 0);
								}
								break;
							case 2 :
								if(frame<=0)
								{
									DrawUtil.drawIndexedFrame(g, Effect.images[18], facing, screenX + 24, screenY + 4, 1, 1, 0, 9, 7, 0, 0, 0, 0, 0, 0);
									spawnBullet(this, 3, facing, 0, posX + 34, posY);
									spawnBullet(this, 53, facing, 10, posX + 40, posY);
									weaponUses++;
									break;
								}
								if(frame<=2)
								{
									DrawUtil.drawIndexedFrame(g, Effect.images[17], facing, screenX + 16, screenY - 4, 1, 1, 0, 7, 9, 0, 0, 0, 0, 0, 0);
								}
								break;
							default :
								break;
						}
					}

					// Three frames, 0 to 2, per shot.
					advanceFrame(2);

					if (frame == 0) {
						// Weapon 3 runs out after 6 shots. It then reverts to weapon 5 in rush
						// mode and to bare hands otherwise.
						if (weaponUses >= 6) {
							weaponUses = 0;
							if (GameCanvas.specialMode) {
								weaponType = 5;
							} else {
								weaponType = 0;
							}
						}
						if (weaponType != 0) {
							state = 5;
						} else {
							state = 1;
						}
						resetFrame();
					}
					break;

				case 9 :
					// Weapon 4 shows x 60 on frames 0 to 2 and x 90 on frames 3 and 4. It fires
					// once, on frame 0, with a shot of speed 15.
					drawFrame(g, imgAttack, screenX, screenY, 3, 30, 3, 30, 2, 4, 4, 4, 4);
					switch(facing)
					{
						case 1 :
							if(frame<=2)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[20], facing, screenX - 9, screenY + 12, 1, 1, 0, 27, 4, 0, 0, 0, 0, 0, 0);

								// 攻撃判定を出す最初のフレーム
								if (frame == 0) {
									spawnBullet(this, 3, facing, 0, posX - 16, posY + 7);
									spawnBullet(this, 53, facing, -15, posX - 24, posY + 8);
									weaponUses++;
								}
								break;
							}
							if(frame <= 4)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[20], facing, screenX - 10, screenY + 12, 1, 1, 0, 27, 4, 0, 0, 0, 0, 0, 0);
							}
							break;
						case 2 :
							if(frame<=2)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[20], facing, screenX + 9, screenY + 12, 1, 1, 0, 27, 4, 0, 0, 0, 0, 0, 0);

								// 攻撃判定を出す最初のフレーム
								if (frame == 0) {
									spawnBullet(this, 3, facing, 0, posX + 37, posY + 7);
									spawnBullet(this, 53, facing, 15, posX + 46, posY + 8);
									weaponUses++;
								}
								break;
							}
							if(frame <= 4)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[20], facing, screenX + 10, screenY + 12, 1, 1, 0, 27, 4, 0, 0, 0, 0, 0, 0);
							}
							break;
						default :
							break;
					}
					// Five frames, 0 to 4, per shot.
					advanceFrame(4);

					if (frame == 0)
					{
						// Weapon 4 runs out after 2 shots.
						if (weaponUses >= 2)
						{
							weaponUses = 0;
							if (GameCanvas.specialMode) {
								weaponType = 5;
							} else {
								weaponType = 0;
							}
						}
						if (weaponType != 0) {
							state = 5;
							// The break skips the idle assignment below. Neither branch resets the
							// frame, which is 0 after the wrap.
							break;
						}
						state = 1;
					}
					break;

				case 10 :
					DrawUtil.drawIndexedFrame(g, imgEffect, facing, screenX, screenY, 1, 3, 0, width, height, frame, 0, 1, 0, 0, 0);
					// This state drains 5 health every frame until its one-frame animation wraps
					// into state 18.
					takeDamage(5);
					// With advanceFrame(1) the state lasts two frames, draining 10 health in all
					// before state 18.
					advanceFrame(1);
					if (frame == 0) {
						state = 18;
					}
					break;

				// Weapons 1 and 2 share this state. The attack helpers advance the frame and
				// choose the next state, so this case does neither.
				case 12 :
					// Body cell: x 0 on frames 0 and 1 and x 30 on frames 2 to 4, on row 30.
					drawFrame(g, imgAttack, screenX, screenY, 1, 30, 5, 30, 1, 4, 4, 4, 4);
					if (weaponType == 1) {
						attackWeapon1(g, screenX, screenY);
					} else if (weaponType == 2) {
						attackWeapon2(g, screenX, screenY);
					} else {
						attackWeapon2(g, screenX, screenY);
					}
					break;

				case 13 :
					// A held stance plays the 10-frame version and steps forward 4 on frames 4 and
					// 8. An unheld one plays 6 frames in place.
					if (isHolding) {
						// Held: frames 0 to 2 show x 0, frame 3 x 30, frames 4 to 6 x 60, frame 7
						// x 90 raised 6, and frames 8 to 10 x 120 raised 10, all on row 30. The
						// unheld thresholds stop at 6, so only x 0, 30 and 60 appear.
						drawFrame(g, imgIdle, screenX, screenY, 1, 30, 6, 30, 2, 3, 6, 7, 10);
						advanceFrame(10);
					} else {
						drawFrame(g, imgIdle, screenX, screenY, 1, 30, 6, 30, 2, 3, 6, 6, 6);
						advanceFrame(6);
					}

					// 構え維持中は前進する
					if ((frame == 4 || frame == 8) && isHolding) {
						move(4, 0);
					}
					// When the animation ends with no follow-up queued, the player returns to
					// idle. With only attackDone set, state stays 13 and the animation replays.
					if (frame == 0 && !attackDone && !counterReady && !recoverPending) {
						if (weaponType != 0) {
							state = 5;
						} else {
							state = 1;
						}
						resetFrame();
					}
					else if (frame == 0) {
						// The counter (14) takes priority over the queued follow-up (16).
						if (counterReady) {
							// The counter starts at frame 0, where drawFrame makes its single
							// lunge of 16.
							state = 14;
							resetFrame();
						}
						else if (recoverPending) {
							state = 16;
							resetFrame();
						}
					}
					break;

				case 14 :
					// Frames 0 and 1 show x 0 and frames 2 to 5 show x 30, both 16 pixels higher,
					// on row 0 of imgSwing.
					drawFrame(g, imgSwing, screenX, screenY, 1, 0, 4, 0, 1, 5, 5, 5, 5);
					advanceFrame(5);
					if (frame == 0)
					{
						if (weaponType != 0) {
							state = 5;
							resetFrame();
						} else {
							state = 1;
							resetFrame();
						}
						// Only this wrap clears counterReady, so another counter needs a new press
						// inside the window during 13.
						counterReady = false;
					}
					break;

				case 15 :
					// Frame 0 shows x 90, frames 1 to 4 x 120 raised 6, and frame 5 x 150. Six
					// frames of move(6, 0) make a lunge of 36 pixels if nothing blocks.
					drawFrame(g, imgIdle, screenX, screenY, 4, 0, 3, 0, 0, 4, 5, 5, 5);
					advanceFrame(5);
					move(6, 0);
					if (frame == 0)
					{
						// This branch keeps the current frame and does not call resetFrame().
						if (recoverDone) {
							state = 16;
						}else if (weaponType != 0) {
							state = 5;
							resetFrame();
						} else {
							state = 1;
							resetFrame();
						}
					}
					break;

				case 16 :
					// Follow-up body on row 0 of imgAttack: x 0 on frame 0, x 30 on frames 1 to 3,
					// 60 on 4, 90 on 5, and 120 on 6 and 7.
					drawFrame(g, imgAttack, screenX, screenY, 1, 0, 5, 0, 0, 3, 4, 5, 7);
					// Eight frames, 0 to 7.
					advanceFrame(7);

					// Steps use the frame after advancing. Frames 1 to 3 move 4, frames 4 and 5
					// move 2, frame 6 moves 4 and frame 7 stays. The wrap to 0 also matches frame
					// <= 4 and moves 2, for 22 pixels per pass.
					if (frame > 0 && frame <= 3) {
						move(4, 0);
					}
					else if(frame <= 4)
					{
						move(2, 0);
					}else if(frame <= 5) {
						move(2, 0);
					}else if(frame <= 6) {
						move(4, 0);
					}

					if (frame == 0)
					{
						// After a long hold, state 16 plays twice: waitFrames goes 0 to 1 on the
						// first pass. Then all hold flags are cleared together.
						if(longHold) {
							if (waitFrames >= 1) {
								if (weaponType != 0) {
									state = 5;
									resetFrame();
								} else {
									state = 1;
									resetFrame();
								}

								waitFrames = 0;
								// 終了時にすべて破棄する
								recoverPending = false;
								recoverDone = false;
								longHold = false;
							}
							else {
								// 長押し時はもう一度繰り返す
								waitFrames++;
								state = 16;
								resetFrame();
							}
						}else {
							if (weaponType != 0) {
								state = 5;
								resetFrame();
							} else {
								state = 1;
								resetFrame();
							}
							// Without the hold flag, one pass ends the follow-up and clears its
							// queue flags.
							recoverPending = false;
							recoverDone = false;
						}
					}
					break;

				// 復帰
				case 17 :
					// Used both for the paid special and for respawn. Frames 0–4 and 5–7 come from
					// different sprite rows, then the player returns to idle.
					if (frame <= 4) {
						DrawUtil.drawIndexedFrame(g, imgRecover, facing, screenX, screenY, 1, 8, 0, width, height, frame, 0, 1, 2, 3, 4);
					} else if (frame <= 7) {
						DrawUtil.drawIndexedFrame(g, imgRecover, facing, screenX, screenY, 6, 3, 0, width, height, frame, 5, 6, 7, 0, 0);
					}
					advanceFrame(7);

					if (frame == 0)
					{
						// The frame is already 0 after the wrap, so idle starts from its first
						// cell.
						state = 1;
					}
					break;

				case 18 :
					// While struggling, frames 0 to 2 play the struggle cells, then the flag
					// clears. Otherwise a four-frame loop shows the effect pose on frames 0 and 1
					// and the lying hurt cell on frames 2 and 3.
					if (struggling) {
						if (frame <= 1) {
							DrawUtil.drawIndexedFrame(g, imgEffect, facing, screenX, screenY, 2, 2, 0, width, height, frame, 0, 1, 0, 0, 0);
						} else if (frame <= 2) {
							DrawUtil.drawIndexedFrame(g, imgEffect, facing, screenX, screenY, 2, 2, 0, width, height, 0, 0, 0, 0, 0, 0);
						}
						advanceFrame(2);

						if (frame == 0) {
							struggling = false;
						}
					} else {
						if (frame <= 1) {
							DrawUtil.drawIndexedFrame(g, imgEffect, facing, screenX, screenY, 2, 2, 0, width, height, 0, 0, 0, 0, 0, 0);
						} else if (frame <= 3) {
							DrawUtil.drawIndexedFrame(g, imgHurt, facing, screenX, screenY, 4, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
						}
						advanceFrame(3);
					}
					// State 18 also drains 5 health every frame, whether or not the hit effect is
					// playing. Fire in handleInput replays the effect and raises struggleCount.
					takeDamage(5);
					break;

				case 19 :
					// Runs the same nine-frame knockback as state 4 with health left. At its end
					// it goes to idle or, if health ran out in the meantime, to the down state.
					if (facing == 2) {
						if(frame<=2)
						{
							if(frame<=0)
							{
								stage.drawShadow(g, 1, stage.toScreenX(posX) + 1, stage.toScreenY(posY) + 32);
								stage.fireBullet(1, posX + 20, posY);
							}
							else if(frame<=1)
							{
								stage.drawShadow(g, 1, stage.toScreenX(posX) + 1, stage.toScreenY(posY) + 32);
								move(-10, 0);
							}
							else if(frame<=2)
							{
								stage.drawShadow(g, 1, stage.toScreenX(posX) + 1, stage.toScreenY(posY) + 32);
								move(-10, 0);
							}

							DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 4, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
						}
						else if(frame<=8)
						{
							if(frame<=3)
							{
								move(-10, 0);
								moveY(-6);
							}
							else if(frame<=4)
							{
								stage.fireBullet(3, posX - 14, posY + 25);

								move(-10, 0);
								moveY(4);
							}
							else if(frame<=5)
							{
								move(-10, 0);

								moveY(-6);
							}
							else if(frame<=6)
							{
								moveY(8);
							}

							DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 3, 2, 30, width, height, 0, 0, 0, 0, 0, 0);
						}
					}
					else if (frame <= 2) {
						if (frame <= 0) {
							stage.drawShadow(g, 1, stage.toScreenX(posX) + 5, stage.toScreenY(posY) + 32);
							stage.fireBullet(1, posX - 3, posY);
						} else if (frame <= 1) {
							stage.drawShadow(g, 1, stage.toScreenX(posX) + 5, stage.toScreenY(posY) + 32);
							move(-10, 0);
						} else if (frame <= 2) {
							stage.drawShadow(g, 1, stage.toScreenX(posX) + 5, stage.toScreenY(posY) + 32);
							move(-10, 0);
						}

						DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 4, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
					} else if (frame <= 8) {
						if (frame <= 3) {
							move(-10, 0);
							moveY(-6);
						} else if (frame <= 4) {
							stage.fireBullet(3, posX + 6, posY + 25);

							move(-10, 0);
							moveY(4);
						} else if (frame <= 5) {
							move(-10, 0);

							moveY(-6);
						} else if (frame <= 6) {
							moveY(8);
						}

						DrawUtil.drawIndexedFrame(g, imgHurt, facing, stage.toScreenX(posX), stage.toScreenY(posY), 3, 2, 30, width, height, 0, 0, 0, 0, 0, 0);
					}
					advanceFrame(8);

					if (frame == 0) {
						state = 1;
						// State 4 then plays the fall with health at or below 0 and takes the
						// life.
						if (health <= 0) {
							state = 4;
						}
					}
					break;

				case 20 :
					// Burst body: x 60 on frames 0 to 2 and x 90 on frame 3, on row 30.
					drawFrame(g, imgAttack, screenX, screenY, 3, 30, 3, 30, 2, 3, 3, 3, 3);

					// 弾の縦位置と速度のばらつき
					int spreadY = DrawUtil.randomInt(0, 4);
					// New offsets are drawn every frame, so each shot of a burst gets its own
					// height and speed.
					int extraSpeed = DrawUtil.randomInt(0, 2);
					switch (facing)
					{
						case 1 :
							if(frame <= 0)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX - 8, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX - 27, screenY + 8);

								// Frame 0 adds a kind-54 shot near the muzzle. Every frame from 0
								// to 3 fires a kind-53 shot farther out, some with the extra
								// speed.
								spawnBullet(this, 54, facing, -(10 + extraSpeed), posX - 17, posY + 8 + spreadY);
								spawnBullet(this, 53, facing, -(10 + extraSpeed), posX - 36, posY + 8 + spreadY);
							}
							else if(frame <= 1)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX - 8, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX - 27, screenY + 9);

								spawnBullet(this, 53, facing, -10, posX - 36, posY + 8 + spreadY);
							}
							else if(frame <= 2)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX - 8, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX - 27, screenY + 8);

								spawnBullet(this, 53, facing, -(10 + extraSpeed), posX - 36, posY + 8 + spreadY);
							}
							else if(frame <= 3)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX - 8, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX - 27, screenY + 8);

								spawnBullet(this, 53, facing, -10, posX - 36, posY + 8 + spreadY);
							}
							break;
						case 2 :
							if(frame<=0)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX + 7, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX + 35, screenY + 8);

								spawnBullet(this, 54, facing, 10 + extraSpeed, posX + 37, posY + 8 + spreadY);
								spawnBullet(this, 53, facing, 10 + extraSpeed, posX + 56, posY + 8 + spreadY);
							}
							else if(frame<=1)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX + 7, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX + 35, screenY + 9);

								spawnBullet(this, 53, facing, 10, posX + 56, posY + 8 + spreadY);
							}
							else if(frame<=2)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX + 7, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX + 35, screenY + 8);

								spawnBullet(this, 53, facing, 10 + extraSpeed, posX + 56, posY + 8 + spreadY);
							}
							else if(frame<=3)
							{
								DrawUtil.drawIndexedFrame(g, Effect.images[22], facing, screenX + 7, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);

								drawSpark(g, screenX + 35, screenY + 9);

								spawnBullet(this, 53, facing, 10, posX + 56, posY + 8 + spreadY);
							}
							break;
						default :
							break;
					}
					// Four frames, 0 to 3, make one burst.
					advanceFrame(3);

					if (frame == 0)
					{
						// weaponUses counts whole bursts here, and each burst fires four kind-53
						// shots and one kind-54.
						weaponUses++;

						// Weapon 5 fires 10 bursts, then returns to armed idle. The weapon itself
						// is kept.
						if(weaponUses >= 10)
						{
							weaponUses = 0;
							// Armed idle follows with the frame at 0 from the wrap. updateTimers
							// can also end the burst earlier.
							state = 5;
						}
					}
					break;

				default :
					break;
			}

		}else if(canvas.lives >= 0){
			// 残機あり→リスポーン（復活状態）
			respawn();
		}

		// タイマー更新
		if (stateTimer > 0) stateTimer--;

	}

	private final void drawSpark(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// sparkFrame is passed as the frame index of a cell 19 wide and 11 tall.
		DrawUtil.drawIndexedFrame(graphics, ImageBank.sparkImage, facing, screenX, screenY, 1, 2, 0, 19, 11, sparkFrame, 0, 1, 1, 1, 1);

		// Toggles between 0 and 1, so successive muzzle sparks alternate between two frames.
		if(sparkFrame < 1)
		{
			sparkFrame++;
		}
		else
		{
			sparkFrame = 0;
		}
	}

	private final void attackWeapon1(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// While weaponUses is 3 or less, the swing uses the 4-frame animation. After that it
		// switches to the 2-frame version, which also spawns effect 51.
		if(weaponUses <= 3) {
			switch (facing) {
				case 1:
					if (frame <= 1) {
						DrawUtil.drawIndexedFrame(graphics, Effect.images[13], facing, screenX + 16, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
					} else if (frame <= 4) {
						DrawUtil.drawIndexedFrame(graphics, Effect.images[14], facing, screenX - 14, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
					}
					break;
				case 2:
					if (frame <= 1) {
						DrawUtil.drawIndexedFrame(graphics, Effect.images[13], facing, screenX + 4, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
					} else if (frame <= 4) {
						DrawUtil.drawIndexedFrame(graphics, Effect.images[14], facing, screenX + 21, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
					}
					break;
				default:
					break;
			}
			// Five frames, 0 to 4, for the early swings.
			advanceFrame(4);
		}else{
			switch(facing)
			{
				case 1 :
					if(frame<=0)
					{
						DrawUtil.drawIndexedFrame(graphics, Effect.images[13], facing, screenX + 16, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
					}
					else if(frame<=1)
					{
						DrawUtil.drawIndexedFrame(graphics, Effect.images[14], facing, screenX - 14, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
						spawnBullet(this, 51, facing, 0, posX - 14, posY + 12);
					}
					break;
				case 2 :
					if(frame<=0)
					{
						DrawUtil.drawIndexedFrame(graphics, Effect.images[13], facing, screenX + 4, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
					}
					else if(frame<=1)
					{
						DrawUtil.drawIndexedFrame(graphics, Effect.images[14], facing, screenX + 21, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
						spawnBullet(this, 51, facing, 0, posX + 21, posY + 12);
					}
					break;
				default :
					break;
			}
			// Three frames, 0 to 2, once the count is past 3.
			advanceFrame(2);
		}

		// Kind 50 is placed when the frame reaches 2 after advancing, once per swing. weaponUses
		// grows only here, so the fourth swing takes it from 3 to 4.
		if (frame == 2) {
			if (facing == 2) {
				spawnBullet(this, 50, facing, 0, posX + 15, posY + 10);
				weaponUses++;
			} else if (facing == 1){
				spawnBullet(this, 50, facing, 0, posX - 15, posY + 10);
				weaponUses++;
			}
		}

		// 終了判定
		if (frame == 0) {
			// Weapon 1 runs out after its fourth swing (weaponUses above 3).
			if (weaponUses > 3) {
				weaponUses = 0;
				if (GameCanvas.specialMode) {
					weaponType = 5;
				} else {
					weaponType = 0;
				}
			}
			if (weaponType != 0) {
				state = 5;
			} else {
				state = 1;
			}
			resetFrame();
		}

	}

	private final void attackWeapon2(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// Frames 0 and 1 draw the weapon in hand. On frame 2 it leaves as a kind-52 shot at speed
		// 10 and counts one use.
		switch(facing)
		{
			case 1 :
				if(frame<=1)
				{
					DrawUtil.drawIndexedFrame(graphics, Effect.images[16], facing, screenX + 14, screenY - 3, 1, 1, 0, 6, 12, 0, 0, 0, 0, 0, 0);
				}
				else if(frame == 2)
				{
					spawnBullet(this, 52, facing, -10, posX - 3, posY - 5);
					weaponUses++;
				}
				break;
			case 2 :
				if(frame<=1)
				{
					DrawUtil.drawIndexedFrame(graphics, Effect.images[16], facing, screenX + 8, screenY - 3, 1, 1, 0, 6, 12, 0, 0, 0, 0, 0, 0);
				}
				else if(frame == 2)
				{
					spawnBullet(this, 52, facing, 10, posX + 25, posY - 5);
					weaponUses++;
				}
				break;
			default :
				break;
		}
		// Three frames, 0 to 2.
		advanceFrame(2);

		// 終了判定
		if (frame == 0) {
			// Weapon 2 runs out after a single throw.
			if (weaponUses >= 1) {
				weaponUses = 0;
				if (GameCanvas.specialMode) {
					weaponType = 5;
				} else {
					weaponType = 0;
				}
			}
			if (weaponType != 0) {
				state = 5;
			} else {
				state = 1;
			}
			resetFrame();
		}
	}

	private final void drawWalkingWeapon1(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// The weapon bobs with the walk: y offsets -5, -5, -7, -5, -7 over frames 0 to 4, while x
		// shifts by 1 to 3 pixels.
		if(facing==2)
		{
			if(frame<=1)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 12,screenY - 5);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 13,screenY - 7);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 10,screenY - 5);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 13,screenY - 7);
			}
		}
		else if(facing==1)
		{
			if(frame<=1)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 5,screenY - 5);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 6,screenY - 7);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 3,screenY - 5);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon1Walking(this,graphics,screenX + 6,screenY - 7);
			}
		}
	}

	private final void drawWalkingWeapon2(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// Same bob pattern as weapon 1, at y +5 and +3, drawn at x 15 to 18 facing right and 3 to
		// 6 facing left.
		if(facing==2)
		{
			if(frame<=1)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 17,screenY + 5);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 18,screenY + 3);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 15,screenY + 5);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 18,screenY + 3);
			}
		}
		else if(facing==1)
		{
			if(frame<=1)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 5,screenY + 5);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 6,screenY + 3);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 3,screenY + 5);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon2Walking(this,graphics,screenX + 6,screenY + 3);
			}
		}
	}

	private final void drawWalkingWeapon3(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// y alternates between +11 and +10 with the walk frames.
		if(facing==2)
		{
			if(frame<=1)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 17,screenY + 11);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 18,screenY + 10);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 15,screenY + 11);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 18,screenY + 10);
			}
		}
		else if(facing==1)
		{
			if(frame<=1)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 5,screenY + 11);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 3,screenY + 10);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 5,screenY + 11);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon3Walking(this,graphics,screenX + 3,screenY + 10);
			}
		}
	}

	private final void drawWalkingWeapon4(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{

		// Facing left puts this weapon 7 to 9 pixels left of the body; facing right keeps it
		// inside the body's width.
		if(facing==2)
		{
			if(frame<=1)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX + 10,screenY + 11);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX + 11,screenY + 10);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX + 9,screenY + 11);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX + 11,screenY + 10);
			}
		}
		else if(facing==1)
		{
			if(frame<=1)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX - 8,screenY + 11);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX - 9,screenY + 10);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX - 7,screenY + 11);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon4Walking(this,graphics,screenX - 9,screenY + 10);
			}
		}
	}

	private final void drawWalkingWeapon5(
			final Graphics graphics,
			final int screenX,
			final int screenY
	)
	{
		// Facing left sits 5 to 7 pixels left of the body, while y alternates between +11 and +10.
		if(facing==2)
		{
			if(frame<=1)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX + 8,screenY + 11);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX + 9,screenY + 10);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX + 7,screenY + 11);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX + 9,screenY + 10);
			}
		}
		else if(facing==1)
		{
			if(frame<=1)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX - 6,screenY + 11);
			}
			else if(frame<=2)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX - 7,screenY + 10);
			}
			else if(frame<=3)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX - 5,screenY + 11);
			}
			else if(frame<=4)
			{
				Effect.drawWeapon5Walking(this,graphics,screenX - 7,screenY + 10);
			}
		}
	}

	/**
	 * Each call creates a new ImageBank projectile owned by this player and hands it to the stage.
	 */
	private final void spawnBullet(Actor source, int kind, int side, int speed, int x, int y)
	{
		// No delay, so the projectile can strike on its first update.
		stage.addOverlay(new ImageBank(source, kind, side, speed, x, y));
	}

	/**
	 * Elapsed time is measured against the system clock. A lastTime of 0 is far in the past, so
	 * the first check after a reset is always false.
	 */
	private boolean withinTime(long lastTime, long interval) {
		// Example: lastTime 10000 and now 10300 give 300 < 400, inside the double-tap window.
		return System.currentTimeMillis() - lastTime < interval;
	}

	private final boolean bothTrue(boolean a, boolean b) {
		// Equal to a && b.
		if (a && b) return true;
		else return false;
	}

	/**
	 * 向きと経過フレームに応じてアニメーションのコマを描画する共通メソッド。
	 */
	private final void drawFrame(
            final Graphics graphics,
            final Image image,
            final int screenX,
            final int screenY,
            final int facingBaseStartFrame,
            final int facingBaseStartY,
            final int facingBaseEnd,
            final int leftBaseRow,
            final int early, final int mid1, final int mid2, final int mid3, final int late
    )
	{
		// Facing 1 draws mirrored frames counting down from facingBaseEnd on row leftBaseRow.
		// Facing 2 counts up from facingBaseStartFrame on row facingBaseStartY. Any other facing
		// draws nothing.
		switch (facing)
		{
			case 1:
				// The frame thresholds pick the sprite column. For idle (1, 30, 4, 30, 2, 4, …)
				// facing 2 uses x = 0 for frames 0–2 and x = 30 for 3–4. Facing 1 uses x = 90,
				// then 60.
				if (frame <= early) {
					switch (state)
					{
						case 14:
							// The counter lifts the sprite 16 pixels and lunges 16, 4 once, on
							// frame 0 only.
							if (frame == 0) {
								move(16, 4);
							}
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY - 16, width * (facingBaseEnd - 1), leftBaseRow, width, height);
							break;
						default:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY, width * (facingBaseEnd - 1), leftBaseRow, width, height);
							break;
					}

				}
				else if (frame <= mid1) {
					switch (state) {
						case 14:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY - 16, width * (facingBaseEnd - 2), leftBaseRow, width, height);
							break;
						// The dash attack 15 lifts its second band 6 pixels.
						case 15:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY - 6, width * (facingBaseEnd - 2), leftBaseRow, width, height);
							break;
						default:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY, width * (facingBaseEnd - 2), leftBaseRow, width, height);
							break;
					}
				}
				else if (frame <= mid2) {
					switch (state) {
						default:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY, width * (facingBaseEnd - 3), leftBaseRow, width, height);
							break;
					}
				}
				else if (frame <= mid3) {
					switch (state) {
						// Walk and dash reuse the second column on this step so the cycle goes
						// 1-2-3-2.
						case 2:
						case 6:
						case 7:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY, width * (facingBaseEnd - 2), leftBaseRow, width, height);
							break;
						case 13:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY - 6, width * (facingBaseEnd - 4), leftBaseRow, width, height);
							break;
						default:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY, width * (facingBaseEnd - 4), leftBaseRow, width, height);
							break;
					}
				}
				else if (frame <= late) {
					// A frame past late matches no band and draws nothing.
					switch (state)
					{
						case 13:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY - 10, width * (facingBaseEnd - 5), leftBaseRow, width, height);
							break;

						default:
							DrawUtil.drawMirroredFromEnd(graphics, image, screenX, screenY, width * (facingBaseEnd - 5), leftBaseRow, width, height);
							break;
					}
				}
				break;

			// The bands are inclusive and tested in order: frames up to early, mid1, mid2, mid3
			// and late pick columns facingBaseStartFrame - 1 up to facingBaseStartFrame + 3. Equal
			// thresholds leave a band empty. Dash (0, 1, 2, 3, 3) gives columns 0, 1, 2, then 1
			// again for state 7.
			case 2:
				if (frame <= early) {
					switch (state)
					{
						case 14:
							if (frame == 0) {
								move(16, 4);
							}
							DrawUtil.drawRegion(graphics,image,screenX,screenY - 16,width * (facingBaseStartFrame - 1),facingBaseStartY,width, height);
							break;
						default:
							DrawUtil.drawRegion(graphics,image,screenX,screenY,width * (facingBaseStartFrame - 1),facingBaseStartY,width, height);
							break;
					}

				}
				else if (frame <= mid1) {
					switch (state) {
						case 14:
							DrawUtil.drawRegion(graphics, image, screenX, screenY - 16, width * facingBaseStartFrame, facingBaseStartY, width, height);
							break;
						case 15:
							DrawUtil.drawRegion(graphics, image, screenX, screenY - 6, width * facingBaseStartFrame, facingBaseStartY, width, height);
							break;
						default:
							DrawUtil.drawRegion(graphics, image, screenX, screenY, width * facingBaseStartFrame, facingBaseStartY, width, height);
							break;
					}
				}
				else if (frame <= mid2) {
					switch (state) {
						default:
							DrawUtil.drawRegion(graphics, image, screenX, screenY, width * (facingBaseStartFrame + 1), facingBaseStartY, width, height);
							break;
					}
				}
				else if (frame <= mid3) {
					switch (state) {
						case 2:
						case 6:
						case 7:
							DrawUtil.drawRegion(graphics, image, screenX, screenY, width * facingBaseStartFrame, facingBaseStartY, width, height);
							break;
						case 13:
							DrawUtil.drawRegion(graphics, image, screenX, screenY - 6, width * (facingBaseStartFrame + 2), facingBaseStartY, width, height);
							break;
						default:
							DrawUtil.drawRegion(graphics, image, screenX, screenY, width * (facingBaseStartFrame + 2), facingBaseStartY, width, height);
							break;
					}
				}
				else if (frame <= late) {
					switch (state)
					{
						case 13:
							DrawUtil.drawRegion(graphics, image, screenX, screenY - 10, width * (facingBaseStartFrame + 3), facingBaseStartY, width, height);
							break;

						default:
							DrawUtil.drawRegion(graphics, image, screenX, screenY, width * (facingBaseStartFrame + 3), facingBaseStartY, width, height);
							break;
					}
				}

				break;

			default:
				break;
		}
	}

	//----------------------------------------------------------------------------
	// 移動
	//----------------------------------------------------------------------------
	public void move
	(
		final int pDX,
		final int pDY
	)
	{
		// 移動量設定
		int vx = 0;
		int vy = 0;

		// movingUp and movingDown select vertical movement here, not horizontal: movingUp
		// moves up by pDY and movingDown moves down. Only when neither is set does facing pick a
		// horizontal step of pDX.
		if (movingUp) {vy = -pDY;}      // 上方向
		else if (movingDown) {vy = pDY;} // 下方向
		else if (facing == 2) {vx = pDX;}
		else if (facing == 1)  {vx = -pDX;}

		// 左右の移動範囲外なら移動しない
		if(!movingUp && !movingDown)
		{
			// Horizontal bounds are checked only for horizontal steps. A step that would put
			// either edge outside cameraLeft..cameraRight cancels the whole move instead of clamping
			// it.
			if (posX + vx < stage.cameraLeft
					|| posX + width + vx > stage.cameraRight)
				return;
		}

		// 上下の移動範囲外なら移動しない
		if (movingDown)
		{
			// The downward limit keeps a 6-pixel gap above the screen's bottom edge. Touching
			// that line is already refused because the test uses >=.
			if (posY + height + vy + 6 >= stage.scrollY + canvas.screenH)
			{
				return;
			}
		}
		else if (movingUp)
		{
			// Upward steps stop at cameraTop; a step that would cross it is refused whole.
			if (posY + vy < stage.cameraTop)
				return;
		}

		// 当たり判定
		if (!stage.collidesWithMap(this, posX, posY, width, height, vx, vy))
		{
			// Reached only when the map does not block the step. When the map does block it, only
			// hurt and down states move, pushed 6 along the facing.
			if (stage.collidesWithEnemy(this, posX, posY, width, height, vx, vy))
			{
				if(!movingUp && !movingDown)
				{
					// When a horizontal step is obstructed, the player slides vertically toward
					// the row where posY + height + 48 equals cameraBottom. For example, posY 100,
					// height 30 and cameraBottom 200 give diff -22, so it moves down 4.
					int diff = posY + height + 48 - stage.cameraBottom;
					if (diff < 0) {
						moveY(4);
					}
					else {
						moveY(-4);
					}
				}
				else {
					// 左右の制限
					if (posX + vx < stage.cameraLeft
							|| posX + width + vx > stage.cameraRight) {
						// vx is 0 on a vertical step, so this tests the current position, and the
						// sidestep is refused only when the player already stands outside the
						// range.
						return;
					}

					// 向いてる方向へずらす
					if(facing == 2)  moveX(4);
					else if(facing == 1)  moveX(-4);
				}
			}
			else if(!movingUp && !movingDown)
			{
				// A facing other than 1 or 2 leaves vx at 0, so no step is taken.
				if(facing == 2 || facing == 1)
				{
					moveX(vx);
				}
			}
			else
			{
				// Vertical steps are never clamped; the tests above refuse them whole.
				moveY(vy);
			}
		}
		else if (state == 3 || state == 4)
		{
			// 被弾中はぶつかった方向へ押し出す
			if(facing == 2)  moveX(6);
			else if(facing == 1)  moveX(-6);
		}

	}
}
