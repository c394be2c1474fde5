/*
 * Models a stationary attacking unit. After a build phase counted down in castFrames, it scans an
 * enemy array each tick, picks enemies that pass inRange and canTarget, and strikes them through
 * hitTarget, which also aims a directional hit animation. Stats are class-wide base values shared
 * by every instance plus per-instance bonuses. A separate parentSprite is kept stacked directly
 * above this sprite and switches between ready and rest frame sequences as attacks fire.
 * setCastEffect must run before setPosition or paint, and setHitFrames before tickAttack or paint,
 * because those fields are used without null checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSprite extends AnimatedSprite {
	public AnimatedSprite parentSprite;
	public boolean attackGround;
	public boolean attackFlying;
	public boolean autoFire;
	public boolean burstMode;
	public static int baseRate = 0;
	public static int baseAttack = 0;
	public static int baseRange = 0;
	private int rateBonus;
	public int attackBonus;
	public int rangeBonus;
	public int skillLevel;
	public String[] names;
	private boolean hasTarget = false;
	private int castFrames;
	private AnimatedSprite effectSprite;
	private int targetIndex = -1;
	private int chargeCounter;
	private AnimatedSprite hitSprite;
	private String hitText;
	private ProgressBar buildBar;
	public String label = "";
	public String description;
	private int[] restFrames;
	private int[] readyFrames;
	private int[] frontFrames;
	private int[] leftFrames;
	private int[] rightFrames;
	private int[] upLeftFrames;
	private int[] upRightFrames;
	private int[] downLeftFrames;
	private int[] downRightFrames;

	public CharacterSprite(Image characterImage, int frameWidth, int frameHeight, int[] idleFrames, String hitName, String hitDesc) {
		super(characterImage, frameWidth, frameHeight);
		this.setFrameSequence(idleFrames, 2, 0);
		this.hitText = hitName;
		this.description = hitDesc;
	}

	public final void attachTo(AnimatedSprite parentSprite, int[] attackFrames, int[] restFrames) {
		this.parentSprite = parentSprite;
		this.readyFrames = attackFrames;
		this.parentSprite.setFrameSequence(this.readyFrames, 2, 0);
		this.restFrames = restFrames;
	}

	public final void setHitFrames(AnimatedSprite hitSprite, int[] frontFrames, int[] leftFrames, int[] rightFrames, int[] upLeftFrames, int[] upRightFrames, int[] downLeftFrames, int[] downRightFrames) {
		this.hitSprite = hitSprite;
		this.frontFrames = frontFrames;
		this.leftFrames = leftFrames;
		this.rightFrames = rightFrames;
		this.upLeftFrames = upLeftFrames;
		this.upRightFrames = upRightFrames;
		this.downLeftFrames = downLeftFrames;
		this.downRightFrames = downRightFrames;
	}

	public final void setCastEffect(AnimatedSprite effectSprite, int[] effectFrames, int castFrames) {
		this.effectSprite = effectSprite;
		this.effectSprite.setFrameSequence(effectFrames, 4, 0);
		this.castFrames = castFrames;
		this.buildBar = new ProgressBar(new int[] {255, 255, 255}, new int[3], new int[] {248, 210, 30}, this.frameWidth, 3, this.castFrames);
		// Starts the bar at maxValue minus castFrames, the same formula paint applies as
		// castFrames counts down.
		this.buildBar.setValue(this.buildBar.maxValue - this.castFrames);
	}

	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		if(this.parentSprite != null) {
			// Stacks the parent so its bottom edge touches this sprite's top: with posY 100 and a
			// parent 30 tall, it sits at 70.
			this.parentSprite.setPosition(this.posX, this.posY - this.parentSprite.frameHeight);
		}

		// Centers the effect horizontally and aligns its bottom with this sprite's bottom; a
		// 40-wide effect over a 24-wide sprite shifts 8 pixels left.
		this.effectSprite.setPosition(this.posX - (this.effectSprite.frameWidth - this.frameWidth) / 2, this.posY + this.frameHeight - this.effectSprite.frameHeight);
	}

	public final void setRateBonus(int rateBonus) {
		this.rateBonus = rateBonus;
		// Preloading the counter with the rate shortens the wait for the first shot: at rate 7 the
		// counter starts at 7, already past the threshold of 3 in hitTarget, so the next hit fires
		// at once.
		this.chargeCounter = this.getRate();
	}

	public final int getRate() {
		// Capped at 10 so the threshold 10 - rate in hitTarget never goes negative; base 8 plus
		// bonus 5 gives 10.
		return baseRate + this.rateBonus > 10 ? 10 : baseRate + this.rateBonus;
	}

	public final int getDamage() {
		return baseAttack + this.attackBonus;
	}

	public final int getRange() {
		return baseRange + this.rangeBonus;
	}

	public final boolean isCasting() {
		return this.castFrames > 0;
	}

	public final void stopCasting() {
		this.castFrames = 0;
	}

	public final void resetHit() {
		this.hitSprite.clearSequence();
	}

	public final void applyAutoHits(Enemy[] enemies) {
		for(int i = 0; i < enemies.length; ++i) {
			Enemy enemy = enemies[i];
			// Acts only for burst-mode units, and only on enemies that currently hold entries;
			// those entries are cleared and no damage is dealt here.
			if(enemies[i] != null && this.inRange(enemy) && this.canTarget(enemy) && this.burstMode && enemy.hasEntries) {
				enemy.clearEntries();
			}
		}

	}

	public final void tickAttack(Enemy[] enemies) {
		// Decrements on every tick, so after the build phase castFrames keeps falling below zero;
		// isCasting and paint only test for a positive value.
		--this.castFrames;
		// While still building, the unit does not attack; it only clears entries on qualifying
		// enemies, as applyAutoHits does.
		if(this.castFrames > 0) {
			for(int i = 0; i < enemies.length; ++i) {
				Enemy enemy = enemies[i];
				if(enemies[i] != null && this.inRange(enemy) && this.canTarget(enemy) && this.burstMode && enemy.hasEntries) {
					enemy.clearEntries();
				}
			}

		} else if(this.autoFire) {
			// Without a locked target, the first enemy in array order that is in range and
			// targetable is locked, and the loop stops there.
			if(!this.hasTarget) {
				for(int i = 0; i < enemies.length; ++i) {
					Enemy enemy = enemies[i];
					if(enemies[i] != null && this.inRange(enemy) && this.canTarget(enemy)) {
						this.targetIndex = i;
						this.hasTarget = true;
						// In burst mode, an enemy already holding entries is released at once so
						// the next tick searches again; otherwise an entry of one tenth the damage
						// is recorded under hitText before the strike.
						if(this.burstMode) {
							if(!enemy.hasEntries) {
								enemy.addEntry(this.getDamage() / 10, this.hitText);
								this.hitTarget(enemy);
							} else {
								this.hasTarget = false;
								this.targetIndex = -1;
							}
						} else {
							this.hitTarget(enemy);
						}
						break;
					}
				}

			} else if(this.targetIndex != -1 && enemies[this.targetIndex] != null) {
				Enemy target = enemies[this.targetIndex];
				if(this.inRange(target)) {
					this.hitTarget(target);
				} else {
					if(this.burstMode) {
						// Removes the entry this unit added when it locked the target.
						target.removeEntry(this.hitText);
					}

					this.hasTarget = false;
					this.targetIndex = -1;
					this.parentSprite.setFrameSequence(this.readyFrames, 2, 0);
				}

			} else {
				this.hasTarget = false;
				this.targetIndex = -1;
				this.parentSprite.setFrameSequence(this.readyFrames, 2, 0);
			}
		} else {
			// Without autoFire, every qualifying enemy goes to hitTarget each tick, and each call
			// advances the shared chargeCounter, so several enemies in range make the counter
			// reach the threshold sooner.
			for(int i = 0; i < enemies.length; ++i) {
				Enemy enemy = enemies[i];
				if(enemies[i] != null && this.inRange(enemy) && this.canTarget(enemy)) {
					this.hitTarget(enemy);
				}
			}

		}
	}

	/**
	 * The radius is getRange(). Four points inset 3 pixels from the enemy's corners are tested,
	 * and any one strictly inside the radius counts. Out-of-bounds enemies never count.
	 */
	private boolean inRange(Enemy enemy) {
		if(!enemy.isInBounds()) {
			return false;
		} else {
			return MathUtil.distance(this.getCenterX(), this.getCenterY(), enemy.posX + 3, enemy.posY + 3) < this.getRange() || MathUtil.distance(this.getCenterX(), this.getCenterY(), enemy.posX + enemy.frameWidth - 3, enemy.posY + 3) < this.getRange() || MathUtil.distance(this.getCenterX(), this.getCenterY(), enemy.posX + 3, enemy.posY + enemy.frameHeight - 3) < this.getRange() || MathUtil.distance(this.getCenterX(), this.getCenterY(), enemy.posX + enemy.frameWidth - 3, enemy.posY + enemy.frameHeight - 3) < this.getRange();
		}
	}

	private void hitTarget(Enemy enemy) {
		++this.chargeCounter;
		// Fires once chargeCounter exceeds 10 minus the rate: at rate 7 the counter must pass 3,
		// so a shot lands every fourth call; at rate 10 every call fires.
		if(this.chargeCounter > 10 - this.getRate()) {
			if(this.autoFire) {
				int targetCenterX = enemy.getCenterX();
				int targetCenterY = enemy.getCenterY();
				int sourceCenterX = this.parentSprite.getCenterX();
				int sourceCenterY = this.parentSprite.getCenterY();
				// Picks a hit direction from the center offsets between target and parent. A
				// horizontal gap under 10 pixels means straight up or down, a vertical gap under
				// 10 means left or right, and otherwise the quadrant picks a diagonal. A target
				// straight above clears the hit sprite, so nothing is shown.
				if(MathUtil.abs(targetCenterX - sourceCenterX) < 10) {
					if(targetCenterY < sourceCenterY) {
						this.hitSprite.clearSequence();
					} else {
						this.hitSprite.setFrameSequence(this.frontFrames, 0, 1);
						this.hitSprite.setPosition(this.parentSprite.posX + (this.parentSprite.frameWidth - this.hitSprite.frameWidth) / 2, this.parentSprite.posY + 20);
					}
				} else if(MathUtil.abs(targetCenterY - sourceCenterY) < 10) {
					if(targetCenterX < sourceCenterX) {
						this.hitSprite.setFrameSequence(this.leftFrames, 0, 1);
						this.hitSprite.setPosition(this.parentSprite.posX - 12, this.parentSprite.posY + (this.parentSprite.frameHeight - this.hitSprite.frameHeight) / 2);
					} else {
						this.hitSprite.setFrameSequence(this.rightFrames, 0, 1);
						this.hitSprite.setPosition(this.parentSprite.posX + 18, this.parentSprite.posY + (this.parentSprite.frameHeight - this.hitSprite.frameHeight) / 2);
					}
				} else if(targetCenterY < sourceCenterY) {
					if(targetCenterX < sourceCenterX) {
						this.hitSprite.setFrameSequence(this.upLeftFrames, 0, 1);
						this.hitSprite.setPosition(this.parentSprite.posX - 8, this.parentSprite.posY - 5);
					} else {
						this.hitSprite.setFrameSequence(this.upRightFrames, 0, 1);
						this.hitSprite.setPosition(this.parentSprite.posX + 12, this.parentSprite.posY - 5);
					}
				} else if(targetCenterX < sourceCenterX) {
					this.hitSprite.setFrameSequence(this.downLeftFrames, 0, 1);
					this.hitSprite.setPosition(this.parentSprite.posX - 10, this.parentSprite.posY + 12);
				} else {
					this.hitSprite.setFrameSequence(this.downRightFrames, 0, 1);
					this.hitSprite.setPosition(this.parentSprite.posX + 10, this.parentSprite.posY + 12);
				}
			} else {
				// Without autoFire, the hit animation is centered over the parent using the front
				// frames.
				this.hitSprite.setPosition(this.parentSprite.posX - (this.hitSprite.frameWidth - this.parentSprite.frameWidth) / 2, this.parentSprite.posY - (this.hitSprite.frameHeight - this.parentSprite.frameHeight) / 2);
				this.hitSprite.setFrameSequence(this.frontFrames, 0, 1);
			}

			// After any shot the parent shows its rest frames and the counter restarts from zero.
			this.parentSprite.setFrameSequence(this.restFrames, 2, 0);
			this.chargeCounter = 0;
			if(!this.burstMode) {
				enemy.takeDamage(this.getDamage());
			} else {
				// Burst mode deals one tenth of the damage by integer division: 45 gives 4, and
				// anything under 10 gives 0.
				enemy.takeDamage(this.getDamage() / 10);
			}

		}
	}

	/**
	 * Ground enemies need attackGround, and flying ones need attackFlying.
	 */
	private boolean canTarget(Enemy enemy) {
		return enemy.ground && this.attackGround || !enemy.ground && this.attackFlying;
	}

	public final void paint(int cameraX, int cameraY, Graphics g) {
		// While building, only the cast effect and the progress bar are drawn, and the bar's value
		// rises as castFrames falls.
		if(this.castFrames > 0) {
			this.effectSprite.paint(cameraX, cameraY, g);
			this.buildBar.setValue(this.buildBar.maxValue - this.castFrames);
			this.buildBar.setPosition(this.posX - cameraX, this.posY + this.frameHeight - cameraY);
			this.buildBar.paint(g);
		} else {
			if(this.parentSprite != null) {
				// The parent is drawn before this sprite and the hit sprite last, so each overlaps
				// the one before.
				this.parentSprite.paint(cameraX, cameraY, g);
			}

			super.paint(cameraX, cameraY, g);
			if(this.hitSprite.isAnimating()) {
				this.hitSprite.paint(cameraX, cameraY, g);
			}

		}
	}

	public final void drawTargetMarker(int cameraX, int cameraY, Graphics g) {
		// The marker appears only after the build phase and only for a unit with a parent sprite
		// attached.
		if(this.castFrames <= 0 && this.parentSprite != null) {
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(65, 255, 0);
			// World-to-screen conversion: posX 100, cameraX 40, scale 2 and offsetX 8 give 38.
			int tx = (this.posX - cameraX) / GameCanvas.scale + GameCanvas.offsetX;
			int ty = (this.posY - cameraY) / GameCanvas.scale + GameCanvas.offsetY;
			g.fillRect(tx, ty, 3, 3);
		}
	}
}
