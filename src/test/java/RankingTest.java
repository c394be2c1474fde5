import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ranking.RankingServer;

/**
 * The ranking screen as the main menu opens it, against the ranking server's stand-in that the
 * tests start on a free loopback port and point the Ranking-Server setting at.
 */
public class RankingTest {
	/**
	 * The values RankScreen2.mode takes on the ranking screen, as the assertions compare them.
	 */
	private static final byte QUERY = 0;
	private static final byte STORE = 1;
	private static final byte UPLOAD = 2;
	private static final byte SERVER_RANK = 3;
	private static final byte LOCAL_RANK = 4;

	/** A failed test leaves no form in front of the game. */
	@After
	public void showTheGame() {
		Display.getDisplay(main.midlet).setCurrent(main.gameCanvas);
	}

	/** Opens the ranking screen from the main menu with this best death-mode score. */
	private static void openRanking(int best) throws Exception {
		// The ranking entry is reached with three steps right from the main menu's first entry and
		// opened with FIRE; SaveTest enters it the same way.
		GameCanvas canvas = Phone.mainMenu();
		canvas.bestScores = new int[] { best, 0, 0, 0, 0 };
		Phone.press(Phone.RIGHT, 3);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_RANKING));
	}

	/**
	 * -1 until the queued key has run, then the paint count at that moment; press waits for
	 * Phone.paints to pass it.
	 */
	private static volatile int paintsAtKey;

	/**
	 * A key for the ranking screen, which reads it at its next paint. It is given on the phone's
	 * event thread, where the paints run, as the phone gives its keys, and waited for, with a
	 * deadline, until a paint has read it.
	 */
	private static void press(final int keyCode) throws Exception {
		final GameCanvas canvas = Phone.start();
		// Reset before queuing, so a count left over from an earlier key can't end the wait early.
		paintsAtKey = -1;
		Display.getDisplay(main.midlet).callSerially(new Runnable() {
			public void run() {
				canvas.keyPressed(keyCode);
				canvas.keyReleased(keyCode);
				paintsAtKey = Phone.paints;
			}
		});
		long deadline = System.currentTimeMillis() + 3000;
		// Both conditions are needed: the key must have run, and at least one later paint must
		// have read it. On timeout this returns quietly and the caller's next assertion fails
		// instead.
		while ((paintsAtKey < 0 || Phone.paints <= paintsAtKey) && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
	}

	/** Waits, with a deadline, until the phone shows the screen, and returns what it shows. */
	private static Displayable shown(Displayable screen) throws Exception {
		Display display = Display.getDisplay(main.midlet);
		long deadline = System.currentTimeMillis() + 3000;
		while (display.getCurrent() != screen && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		// The current screen is returned even after a timeout, so assertSame reports which screen
		// was showing.
		return display.getCurrent();
	}

	/** Types into the form the screen shows and confirms it. */
	private static void type(String text) throws Exception {
		NameInputForm form = RankScreen2.inputForm;
		assertSame(form.form, shown(form.form));
		form.textField.setString(text);
		form.commandAction(form.okCommand, form.form);
		// Waits for the game canvas to return, so the next key reaches the ranking screen and not
		// the form.
		shown(main.gameCanvas);
	}

	private static void waitForServer(byte mode) throws Exception {
		// At most 150 rounds of 20 ms, about 3 s; only the mode is asserted, so a reply that never
		// arrives shows up as the wrong mode.
		for (int i = 0; i < 150 && (RankScreen2.mode != mode || HttpWorker.status != 4); i++) {
			Thread.sleep(20);
		}
		assertEquals(mode, RankScreen2.mode);
	}

	private static void upload(String name, int score, String mobile) throws Exception {
		new URL("http://127.0.0.1:" + Phone.rankingServer.port() + "/integral/?type=upload&realname=" + name
				+ "&gameid=286&cmode=0302&integral=" + score + "&pagesize=6&proid=24&mobile=" + mobile)
				.openStream().close();
	}

	@Test
	public void storedScoresShowInTheLocalRankingPaged() throws Exception {
		Phone.start();
		Phone.deleteStore("286");
		// Scores are stored until they fill more than the page the screen's layout holds.
		int stored = 0;
		int rowsPerPage;
		// Each round stores a score one higher than the last, 100, 101, ..., so the newest is
		// always the best. The name is entered only in the first round and kept after that.
		// Leaving when stored exceeds rowsPerPage guarantees a second page; with 5 rows per page,
		// stored ends at 6.
		do {
			openRanking(100 + stored);
			assertEquals(STORE, RankScreen2.mode);
			if (stored == 0) {
				press(Phone.FIRE);
				type("alice");
			}
			press(Phone.LEFT_SOFT);
			assertEquals(LOCAL_RANK, RankScreen2.mode);
			assertEquals(++stored, RankScreen2.localRanks.size());
			rowsPerPage = RankScreen2.rowsPerPage;
			press(Phone.RIGHT_SOFT);
			assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		} while (stored <= rowsPerPage);
		openRanking(50);
		press(Phone.LEFT_SOFT);
		String[] best = (String[]) RankScreen2.localRanks.elementAt(0);
		assertEquals("alice", best[1]);
		// With stored at 6, the best is 105, the last score stored in the loop, still under the
		// first round's name.
		assertEquals(String.valueOf(100 + stored - 1), best[2]);
		assertTrue(RankScreen2.localRanks.size() > RankScreen2.rowsPerPage);
		press(Phone.DOWN);
		assertEquals(2, RankScreen2.localPage);
		press(Phone.UP);
		assertEquals(1, RankScreen2.localPage);
	}

	@Test
	public void uploadedBestScoreShowsInTheNextQueryWithPagesAndYourPlace() throws Exception {
		Phone.start();
		for (int i = 0; i < 20; i++) {
			// Twenty entries scoring 10 to 29, each with its own mobile, so 5000 ranks first and
			// the query has more than one page.
			upload("bob" + i, 10 + i, "1370000" + i);
		}
		openRanking(5000);
		RankScreen2.userName = "Кэрол";
		RankScreen2.phoneNumber = "";
		press(Phone.LEFT_SOFT);
		press(Phone.LEFT_SOFT);
		press(Phone.DOWN);
		press(Phone.LEFT_SOFT);
		// The empty phone number makes the next LEFT_SOFT open the form, where the number is
		// typed.
		assertEquals(UPLOAD, RankScreen2.mode);
		press(Phone.LEFT_SOFT);
		type("13900001");
		press(Phone.LEFT_SOFT);
		waitForServer(SERVER_RANK);
		String[] first = (String[]) RankScreen2.serverRanks.elementAt(0);
		// 5000 outranks all twenty uploads, so the upload's reply lists this entry first.
		assertEquals("Кэрол", first[1]);
		assertEquals("5000", first[2]);

		press(Phone.RIGHT_SOFT);
		press(Phone.LEFT_SOFT);
		press(Phone.UP);
		press(Phone.LEFT_SOFT);
		assertEquals(QUERY, RankScreen2.mode);
		press(Phone.LEFT_SOFT);
		waitForServer(SERVER_RANK);
		// Place 1, matched by the mobile number given at upload.
		assertEquals("您在网上的排名为第1名", RankScreen2.rankInfo);
		assertTrue(RankScreen2.pageCount >= 2);
		assertEquals(RankScreen2.rowsPerPage, RankScreen2.serverRanks.size());
		press(Phone.DOWN);
		waitForServer(SERVER_RANK);
		assertEquals(2, RankScreen2.page);
		// After paging down, the test expects more rows than one page holds.
		assertTrue(RankScreen2.serverRanks.size() > RankScreen2.rowsPerPage);
		press(Phone.RIGHT_SOFT);
		press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void emptyNameOrPhoneOpensTheFormInstead() throws Exception {
		// A tap on the main menu, where the ranking screen lays out its name field, is not kept
		// for that screen.
		openRanking(10);
		Phone.frames(1);
		// A frame is drawn first, so the layout has set the private fieldY that the tap aims at.
		int fieldY = ((Integer) Phone.field(RankScreen2.class, "fieldY")).intValue();
		press(Phone.RIGHT_SOFT);
		Phone.mainMenu().pointerPressed(120, fieldY + 1);
		openRanking(10);
		Phone.frames(2);
		// After two frames the canvas still shows, so the earlier tap opened no form.
		assertSame(main.gameCanvas, Display.getDisplay(main.midlet).getCurrent());
		RankScreen2.userName = "";
		press(Phone.LEFT_SOFT);
		assertEquals(STORE, RankScreen2.mode);
		type("dave");
		assertSame(main.gameCanvas, Display.getDisplay(main.midlet).getCurrent());
		assertEquals("dave", RankScreen2.userName);
		press(Phone.LEFT_SOFT);
		press(Phone.LEFT_SOFT);
		press(Phone.LEFT_SOFT);
		RankScreen2.phoneNumber = "";
		press(Phone.LEFT_SOFT);
		assertEquals(QUERY, RankScreen2.mode);
		NameInputForm form = RankScreen2.inputForm;
		assertSame(form.form, shown(form.form));
		// Going back out of the form leaves the phone number empty.
		form.commandAction(form.backCommand, form.form);
		assertEquals("", RankScreen2.phoneNumber);
		press(Phone.RIGHT_SOFT);
		press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void stoppedServerShowsTheErrorAndItsExitLeavesToTheMainMenu() throws Exception {
		Phone.start();
		int port = Phone.rankingServer.port();
		Phone.rankingServer.stop();
		try {
			openRanking(10);
			RankScreen2.userName = "erin";
			RankScreen2.phoneNumber = "13900002";
			press(Phone.LEFT_SOFT);
			press(Phone.LEFT_SOFT);
			press(Phone.LEFT_SOFT);
			press(Phone.LEFT_SOFT);
			for (int i = 0; i < 150 && RankScreen2.errorCode == 0; i++) {
				Thread.sleep(20);
			}
			// A request that cannot connect gives error 1; FIRE on the error then leaves to the
			// main menu and clears it.
			assertEquals(1, RankScreen2.errorCode);
			press(Phone.FIRE);
			assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
			assertEquals(0, RankScreen2.errorCode);
		} finally {
			Phone.rankingServer = new RankingServer(port);
		}
	}

	/** Runs one request of HttpWorker against a server that answers with this status and body. */
	private static void fetchFrom(final int status, final String body) throws Exception {
		Phone.start();
		// Port 0 lets the system pick a free port. Each request gets the fixed status and UTF-8
		// body, whatever its path or query.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		String host = HttpWorker.localHost;
		// Points HttpWorker at this server; the finally block puts the old host back even when the
		// wait throws.
		HttpWorker.localHost = "127.0.0.1:" + server.getAddress().getPort();
		try {
			openRanking(10);
			// Both are cleared, so the wait below and the caller's assertions see only this
			// request's outcome.
			RankScreen2.errorCode = 0;
			HttpWorker.status = 0;
			RankScreen2.netTask = new HttpWorker();
			RankScreen2.netTask.prepareRequest((byte) 1);
			// Status 4 is the value waitForServer also waits for; after about 3 s the caller's
			// assertions run regardless.
			for (int i = 0; i < 150 && HttpWorker.status != 4; i++) {
				Thread.sleep(20);
			}
		} finally {
			HttpWorker.localHost = host;
			server.stop(0);
		}
	}

	@Test
	public void repliesAreParsedAndFailuresGiveTheirErrorCodes() throws Exception {
		// The reply is read as page 2 of 5, two rows (ranks 7 and 8, with ben second), and a place
		// of 12 from YOURPLACE.
		fetchFrom(200, "<SUCCESS>1</SUCCESS><HIGHSCORE>2|5$7|ann|90$8|ben|80</HIGHSCORE><YOURPLACE>12|40</YOURPLACE>");
		assertEquals(0, RankScreen2.errorCode);
		assertEquals(2, RankScreen2.page);
		assertEquals(5, RankScreen2.pageCount);
		assertEquals(2, RankScreen2.serverRanks.size());
		assertEquals("ben", ((String[]) RankScreen2.serverRanks.elementAt(1))[1]);
		assertEquals("您在网上的排名为第12名", RankScreen2.rankInfo);

		fetchFrom(200, "<SUCCESS>0</SUCCESS>");
		// A reply without success gives error 2, and a 404 gives error 1.
		assertEquals(2, RankScreen2.errorCode);
		fetchFrom(404, "missing");
		assertEquals(1, RankScreen2.errorCode);
		press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void localRankingKeepsTheBestTwentyInOrder() throws Exception {
		Phone.start();
		Phone.deleteStore("286");
		Phone.mainMenu();
		for (int i = 0; i < 21; i++) {
			// As the main menu opens the ranking screen.
			RankScreen2.start(i * 8 % 21, "0302", "286", "24");
			GameCanvas.state = GameCanvas.STATE_RANKING;
			RankScreen2.userName = "u" + i;
			press(Phone.LEFT_SOFT);
			press(Phone.RIGHT_SOFT);
		}
		openRanking(-1);
		press(Phone.LEFT_SOFT);
		// Of 21 stored scores only 20 are kept; the asserted rows hold ranks 1 to 20 with scores
		// 20 down to 1, so score 0 is the one left out.
		assertEquals(20, RankScreen2.localRanks.size());
		for (int i = 0; i < 20; i++) {
			String[] row = (String[]) RankScreen2.localRanks.elementAt(i);
			assertEquals(String.valueOf(i + 1), row[0]);
			assertEquals(String.valueOf(20 - i), row[2]);
		}
		press(Phone.RIGHT_SOFT);
	}
}
