/*
 * Checks tower targeting and range, the freeze slow, kill pay, upgrade costs and every map's road
 * on towers and enemies the game made. spawn leaves play paused in the in-game menu, so the test
 * calls tickAttack, move and takeDamage itself. It presses RIGHT_SOFT where the game thread must
 * act.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules play rests on, on towers built and enemies sent by the game, with play paused in the
 * in-game menu so the test runs the towers and enemies itself.
 */
public class PlayRulesTest {

	/**
	 * From health 1000, any damage in 30 attack ticks shows that the tower can hit the enemy.
	 */
	private static boolean hits(CharacterSprite tower, Enemy enemy) {
		enemy.setHealth(1000);
		for (int i = 0; i < 30; i++) {
			tower.tickAttack(new Enemy[] { enemy });
		}
		return enemy.health < 1000;
	}

	@Test
	public void towersTargetGroundOrFlyingByKindWithinTheirRange() throws Exception {
		Phone.campaign();
		GameCanvas.gold = 1000;
		CharacterSprite[] towers = { Phone.build(0, 4, 2), Phone.build(1, 7, 2), Phone.build(2, 10, 2) };
		Enemy walker = Phone.spawn(0);
		// Leaves the menu so that play runs on to wave 2, whose enemy flies.
		Phone.press(Phone.RIGHT_SOFT);
		Enemy flyer = Phone.spawn(2);
		assertTrue(walker.ground);
		assertFalse(flyer.ground);
		// Per kind, whether it hits the walker and the flyer: 0 flyers only, 1 walkers only, 2
		// both; each target sits 30 px below a tower taken out of its building phase.
		boolean[][] expected = { { false, true }, { true, false }, { true, true } };
		for (int kind = 0; kind < towers.length; kind++) {
			CharacterSprite tower = towers[kind];
			tower.stopCasting();
			walker.setPosition(tower.posX, tower.posY + 30);
			flyer.setPosition(tower.posX, tower.posY + 30);
			assertEquals("kind " + kind, expected[kind][0], hits(tower, walker));
			assertEquals("kind " + kind, expected[kind][1], hits(tower, flyer));
		}
		// Range: 90 px right of the kind 1 tower is out of reach, 40 px is in.
		walker.setPosition(towers[1].posX + 90, towers[1].posY + 30);
		assertFalse(hits(towers[1], walker));
		walker.setPosition(towers[1].posX + 40, towers[1].posY + 30);
		assertTrue(hits(towers[1], walker));
	}

	@Test
	public void freezeTowerSlowsItsTarget() throws Exception {
		Phone.campaign();
		CharacterSprite freeze = Phone.build(3, 4, 2);
		freeze.stopCasting();
		Enemy walker = Phone.spawn(0);
		// Direction 5 moves right by capacity pixels a move, here from a tile of row 4.
		walker.direction = 5;
		walker.setPosition(5 * 30, 4 * 30);
		walker.move();
		assertEquals(5 * 30 + walker.capacity, walker.posX);
		freeze.tickAttack(new Enemy[] { walker });
		assertTrue(walker.hasEntries);
		int x = walker.posX;
		walker.move();
		assertTrue(walker.posX - x < walker.capacity);
		// Released twice, the slow is taken back once.
		String entry = (String) Phone.field(freeze, "hitText");
		walker.removeEntry(entry);
		walker.removeEntry(entry);
		x = walker.posX;
		walker.move();
		assertEquals(walker.capacity, walker.posX - x);
	}

	@Test
	public void killPaysGoldRaisedByMoneyLevelAndScore() throws Exception {
		Phone.campaign();
		GameCanvas.moneyLevel = 4;
		Enemy walker = Phone.spawn(0);
		int gold = GameCanvas.gold;
		int score = GameCanvas.score;
		walker.setHealth(1);
		walker.takeDamage(2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.frames(3);
		GameCanvas.moneyLevel = 0;
		// The first wave pays 5 a kill; money level 4 doubles it.
		assertEquals(gold + 10, GameCanvas.gold);
		assertEquals(score + 5, GameCanvas.score);
	}

	@Test
	public void upgradeLevelsCostTheirPointsUpToTheTop() throws Exception {
		GameCanvas canvas = Phone.start();
		// Level costs: 2 for (0, 1), 5 for (3, 5), 0 past the top; one point cannot buy a money
		// level, and lowering level 0 refunds nothing.
		assertEquals(2, canvas.getUpgradeCost(0, 1));
		assertEquals(5, canvas.getUpgradeCost(3, 5));
		assertEquals(0, canvas.getUpgradeCost(1, 6));
		GameCanvas.upgradePoints = 1;
		GameCanvas.moneyLevel = 0;
		canvas.changeMoneyLevel(1);
		assertEquals(0, GameCanvas.moneyLevel);
		canvas.changeMoneyLevel(-1);
		assertEquals(1, GameCanvas.upgradePoints);

		GameCanvas.upgradePoints = 100;
		GameCanvas.damageLevel = 0;
		// Six raises with 100 points stop at level 5 and cost 15 in all; one step down refunds 5.
		for (int i = 0; i < 6; i++) {
			canvas.changeDamageLevel(1);
		}
		assertEquals(5, GameCanvas.damageLevel);
		assertEquals(100 - 15, GameCanvas.upgradePoints);
		assertEquals(25, CharacterSprite.baseAttack);
		canvas.changeDamageLevel(-1);
		assertEquals(100 - 10, GameCanvas.upgradePoints);
		GameCanvas.damageLevel = 0;
		canvas.changeDamageLevel(-1);
		assertEquals(0, CharacterSprite.baseAttack);
	}

	@Test
	public void everyShippedMapLeadsAnEnemyAlongItsRoadOffTheMap() throws Exception {
		for (int row = 1; row <= 5; row++) {
			GameCanvas canvas = Phone.deathMode(row);
			byte[][] road = canvas.tileMap.collisionMap;
			Enemy enemy = Phone.spawn(0);
			int steps = 0;
			// Up to 3000 moves, with each on-map centre on a road tile. The sign checks are needed
			// because Java division truncates: a centre at x = -10 gives -10 / 30 = 0, column 0,
			// though it lies off the map.
			for (; steps < 3000 && enemy.isInBounds(); steps++) {
				int column = enemy.getCenterX() / 30;
				int line = enemy.getCenterY() / 30;
				if (enemy.getCenterX() >= 0 && enemy.getCenterY() >= 0 && line < road.length && column < road[0].length) {
					assertTrue("map " + (99 + row) + " at " + column + "," + line, road[line][column] != 0);
				}
				enemy.move();
			}
			assertFalse("map " + (99 + row), enemy.isInBounds());
		}
	}
}
