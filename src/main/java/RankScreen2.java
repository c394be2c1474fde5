/*
 * Drives a ranking screen for a MIDP game: the caller invokes start with a score and store
 * identifiers, then calls paint once per frame with the pressed-key bits and a touch point. paint
 * dispatches on mode to a painter that both draws the current screen and reacts to its input, so
 * screen changes happen during painting, mostly through switchMode or release. Local ranks are
 * kept in a RecordStore, with record 1 holding the rank table and record 2 the last entered name.
 * Network work goes through HttpWorker while a loading screen polls HttpWorker.status. All state
 * is static and shared by every method, and the layout methods must run before the painters that
 * read their values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * No instances are made; after release the lists, form and worker are null, so start must run
 * again before the next paint.
 */
public final class RankScreen2 {
	/**
	 * Every layout method reads its height, so a different face or size resizes panels and rows on
	 * the next layout call.
	 */
	public static Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static int lineHeight;

	
	/**
	 * Geometry of the centred input panel; its height and Y are recomputed by layoutMain,
	 * resetQuery and loadLocalRecord for the number of lines each panel holds.
	 */
	private static int panelHeight;
	private static int panelX=3;
	private static int panelY;
	private static int panelWidth;
	
	private static int fieldX=7;
	/**
	 * fieldY, scoreY and phoneY are assigned while painting, each box stacked below the one before
	 * it, so touch tests in the same frame use the positions just drawn.
	 */
	private static int fieldY;
	private static int fieldWidth;
	private static int fieldHeight;
	
	private static int scoreX=7;
	private static int scoreY;
	private static int scoreWidth;
	private static int scoreHeight;
	
	private static int phoneX=7;
	private static int phoneY;
	private static int phoneWidth;
	private static int phoneHeight;
	
	//页面布局数据
	public static int headerBottom;
	/**
	 * The band between the header line and the footer line. With screenHeight 320 and a 16-pixel
	 * font: headerBottom 18, footerHeight 22, contentHeight 280.
	 */
	public static int contentHeight;
	public static int footerHeight;
	
	/**
	 * Inset of each rank card from both screen edges; rowWidth is the screen width minus two
	 * margins.
	 */
	private static int rowMargin=3;
	private static int rowWidth;
	private static int rowHeight;
	/**
	 * Set by three layout methods with different reserves, and used both to slice a page and, as a
	 * divisor, to find a row's slot, so it must stay above zero.
	 */
	public static int rowsPerPage;
	
	/**
	 * Left X of the rank bar text when it is too wide to centre; drawRankBar decrements it every
	 * frame to scroll the text.
	 */
	private static int scrollOffset=10;

	/**
	 * One-based page numbers, kept separately for the server list and the local list.
	 */
	public static int page=1;
	public static int localPage=1;
	/**
	 * Limits paging and the down arrow on the server list; this class only reads it.
	 */
	public static int pageCount;
	
	/**
	 * Whether the options menu is open over the local list, and which of the two menuItems is
	 * highlighted (0 or 1).
	 */
	private static boolean menuOpen=false;
	private static byte menuIndex=0;
	public static final String[] menuItems={"查询","上传"};

	
	/**
	 * Any nonzero value makes paint show the error box instead of the current mode; codes 1 to 3
	 * have texts.
	 */
	public static byte errorCode=0;
	/**
	 * mode picks the painter; savedMode holds the screen to show once a network task finishes.
	 */
	public static byte mode=0;
	public static byte savedMode=0;
	public static String productId;
	public static String appId;
	public static String storeName;
	public static String userName="";
	public static String phoneNumber="";
	public static String rankInfo="";
	public static int score;
	public static Vector localRanks;
	public static Vector serverRanks;
	/**
	 * Created in start and stopped in release by clearing its running flag.
	 */
	public static HttpWorker netTask;
	

	/**
	 * Shared frame counter that wraps from 200 to 0; its parity makes field borders alternate
	 * colours each frame.
	 */
	public static int blinkTick=0;

	/**
	 * Layout reads these at layout time, so a change takes effect only on the next layout call.
	 */
	public static int screenWidth=240;
	public static int screenHeight=320;

	/**
	 * Rebuilt by paintConnecting: reset from the status every fifth tick, otherwise extended by
	 * one dot.
	 */
	private static String statusText="正在链接网络.";
	



	/**
	 * Entry point: stores the score and identifiers, creates fresh lists, form and worker, lays
	 * out the store panel and prefills the saved name.
	 */
	public static void start(int score, String appId, String storeName,
			String productId) {
		RankScreen2.productId = productId;
		RankScreen2.storeName = storeName;
		RankScreen2.appId = appId;
		RankScreen2.score = score;
		// The lists are created before any painter runs because every painter reads them.
		localRanks = new Vector();
		serverRanks = new Vector();
		inputForm = new NameInputForm();
		netTask = new HttpWorker();

		// The first screen is always the store panel, so the score can be saved under a name.
		mode = MODE_STORE;
		layoutMain();
		loadUserName();
	}

	/**
	 * Values of mode; paint has one case for each.
	 */
	private static final byte MODE_QUERY = 0;
	private static final byte MODE_STORE = 1;
	private static final byte MODE_UPLOAD = 2;
	private static final byte MODE_SERVER_RANK = 3;
	private static final byte MODE_LOCAL_RANK = 4;
	private static final byte MODE_LOADING = 5;

	/**
	 * Opened with true from the store panel to enter a name, and with false from the query and
	 * upload panels to enter a phone number.
	 */
	public static NameInputForm inputForm;

	/**
	 * Row layout for the local list, also resetting localPage to 1. Reserving 6 pixels with a
	 * 16-pixel font gives rowHeight 39 and rowsPerPage (280 - 6) / 39 = 7.
	 */
	private static void resetRowLayout() {
		localPage = 1;
		lineHeight = font.getHeight();

		headerBottom = lineHeight + 2;
		footerHeight = lineHeight + 6;
		contentHeight = screenHeight - headerBottom - footerHeight;

		rowWidth = screenWidth - 2 * rowMargin;
		// Two text lines per card, rank and name on top and score below, plus 7 pixels of padding.
		rowHeight = lineHeight * 2 + 7;
		rowsPerPage = (contentHeight - 6) / rowHeight;
	}

	/**
	 * Layout for the first store panel, which holds three lines: title, score and name.
	 */
	private static void layoutMain() {
		lineHeight = font.getHeight();

		headerBottom = lineHeight + 2;
		footerHeight = lineHeight + 6;
		contentHeight = screenHeight - headerBottom - footerHeight;

		rowWidth = screenWidth - 2 * rowMargin;
		rowHeight = lineHeight * 2 + 7;
		// This reserves 12 pixels instead of 6, so with a 16-pixel font rowsPerPage is 268 / 39 =
		// 6.
		rowsPerPage = (contentHeight - 12) / rowHeight;
		// Three lines plus 24 pixels of spacing, centred vertically.
		panelHeight=lineHeight * 3+24;
		panelY=(screenHeight-panelHeight)/2;
		panelWidth=screenWidth-2*panelX;
		
		fieldWidth=screenWidth-2*fieldX;
		fieldHeight=lineHeight +4;
		
		scoreWidth=fieldWidth;
		scoreHeight=fieldHeight;
	}

	/**
	 * Prepares the two-line query panel (title and phone field) and clears server rows so the next
	 * query starts from page 1.
	 */
	private static void resetQuery() {
		page = 1;
		serverRanks.removeAllElements();

		lineHeight = font.getHeight();
		panelHeight=lineHeight * 2+20;
		panelY=(screenHeight-panelHeight)/2;
		panelWidth=screenWidth-2*panelX;
		
		fieldWidth=screenWidth-2*fieldX;
		fieldHeight=lineHeight +4;

	}

	/**
	 * Besides the upload geometry, this copies the name and score of element 0 of localRanks into
	 * userName and score, so the list must not be empty; paintMenu checks that before calling.
	 */
	private static void loadLocalRecord() {
		page = 1;
		serverRanks.removeAllElements();

		lineHeight = font.getHeight();
		// The upload panel has four lines: title, score, name and phone number. phoneWidth and
		// phoneHeight are set only here, so upload mode must be entered through this method.
		panelHeight = lineHeight*4 + 22;
		panelY = (screenHeight - panelHeight) / 2;
		panelWidth = screenWidth - 2 * panelX;
		
		fieldWidth = screenWidth - 2 * fieldX;
		fieldHeight = lineHeight + 2;

		scoreWidth = fieldWidth;
		scoreHeight = fieldHeight;

		phoneWidth = screenWidth - 2 * phoneX;
		phoneHeight = lineHeight + 2;
		String[] currentRow=(String[])localRanks.elementAt(0);

		userName=currentRow[1];
		score= Integer.parseInt(currentRow[2]);

	}

	/**
	 * Row layout for the server list, which also holds the rank bar, so one more font height is
	 * reserved: (280 - 6 - 16) / 39 = 6 rows with a 16-pixel font.
	 */
	private static void layoutPaging() {
		page = 1;
		lineHeight = font.getHeight();

		headerBottom = lineHeight + 2;
		footerHeight = lineHeight + 6;
		contentHeight = screenHeight - headerBottom - footerHeight;

		rowWidth = screenWidth - 2 * rowMargin;
		rowHeight = lineHeight * 2 + 7;
		rowsPerPage = (contentHeight - 6 - font.getHeight()) / rowHeight;
	}

	// keyStates 按键位：0x40 确认，4 左软键，8 右软键，0x80 上，0x400 下
	public static void paint(Graphics g, int keyStates, int touchX, int touchY) {
		// An error box takes over the whole frame, and the crosshair is not drawn while it shows.
		if (errorCode!=0) {
			paintError(g,keyStates,touchX,touchY);
			return;
		} else {
			switch (mode) {
			case MODE_QUERY:
				paintQuery(g,keyStates,touchX,touchY);
				break;
			case MODE_STORE:
				paintStore(g,keyStates,touchX,touchY);
				break;
			case MODE_UPLOAD:
				paintUpload(g,keyStates,touchX,touchY);
				break;
			case MODE_SERVER_RANK:
				paintServerRanking(g,keyStates,touchX,touchY);
				break;
			case MODE_LOCAL_RANK:
				paintLocalRanking(g,keyStates,touchX,touchY);
				break;
			case MODE_LOADING:
				paintConnecting(g);
				break;
			}
		}


		// A small crosshair at the touch point, drawn last so it stays above the screen.
		g.setColor(0xFFFFFF);
		g.drawLine(touchX - 2, touchY, touchX + 2, touchY);
		g.drawLine(touchX, touchY - 2, touchX, touchY + 2);
	}


	
	/**
	 * Upload panel: shows the score and name taken from the top local entry and takes a phone
	 * number before sending.
	 */
	private static void paintUpload(Graphics g, int keyStates, int touchX, int touchY) {
		//背景
		drawFrame(g);
		drawLeftButton(g,"上传");
		drawRightButton(g,"返回");
		//用户积分面板
		g.setColor(0xFFFFFF);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);
		g.setColor(0x57C0D8);
		g.drawRect(panelX, panelY,panelWidth, panelHeight);
		//绘制标题栏
		g.setColor(0xFFD100);
		g.fillRect(panelX, panelY, panelWidth, lineHeight + 4);
		g.setColor(0xFF8900);
		g.drawRect(panelX, panelY, panelWidth, lineHeight + 4);
		//绘制积分绘制区域
		scoreY=panelY+lineHeight+6;
		g.setColor(0x10BDE1);
		g.fillRect(scoreX, scoreY, scoreWidth, scoreHeight);
		g.setColor(0x0793B8);
		g.drawRect(scoreX, scoreY, scoreWidth, scoreHeight);
		//绘制姓名绘制区域
		fieldY=scoreY+scoreHeight+2;
		g.setColor(0xF0F0F0);
		g.fillRect(fieldX, fieldY, fieldWidth, fieldHeight);
		g.setColor(0xA5D8E3);
		g.drawRect(fieldX, fieldY, fieldWidth, fieldHeight);
		g.setColor(0xC4E5ED);
		g.drawLine(fieldX-2, fieldY+fieldHeight+2+2, fieldX-2+fieldWidth+4, fieldY+fieldHeight+2+2);
		
		//绘制标题
		g.setColor(0x5F5F5F);
		String title="输入手机号上传积分";
		g.drawString(title, screenWidth/2,panelY+2, Graphics.HCENTER |Graphics.TOP);

		//绘制积分
		g.setClip(scoreX, scoreY, scoreWidth, scoreHeight);
		g.setColor(0xFFFFFF);
		String scoreText="" + score;
		g.drawString(scoreText, screenWidth/2,scoreY+2, Graphics.HCENTER |Graphics.TOP);
		
		g.setColor(0x10B4F0);
		g.setClip(fieldX, fieldY, fieldWidth, fieldHeight);
		g.drawString(userName, screenWidth / 2, fieldY + 2, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
		//绘制手机号区域
		phoneY=fieldY+fieldHeight+3;
		g.setColor(0xF0F0F0);
		g.fillRect(phoneX, phoneY, phoneWidth,phoneHeight);
		g.setColor(0xA5D8E3);
		g.drawRect(phoneX, phoneY, phoneWidth, phoneHeight);
		g.setColor(0x10B4F0);
		g.setClip(phoneX, phoneY, phoneWidth,	phoneHeight);
		if(phoneNumber.trim().equals("")){
			String str="按5键输入手机号";
			g.drawString(str, screenWidth/2,phoneY+2, Graphics.HCENTER |Graphics.TOP);
		}else{
			g.drawString(phoneNumber, screenWidth/2,phoneY+2, Graphics.HCENTER |Graphics.TOP);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// Advances the shared counter once per frame; even and odd values pick the two border
		// colours below.
		blinkTick=(blinkTick<200) ? blinkTick+1 : 0;
		if(blinkTick%2==0){
			g.setColor(0x5BC0D4);
		}else{
			g.setColor(0x299AB0);
		}
		g.drawRect(phoneX-2, phoneY-2, phoneWidth+4, phoneHeight+4);

		
		// Confirm or a touch on the phone field always opens the form and ends the frame, so the
		// left soft key or a touch on the left button is what submits.
		if((keyStates&0x40)!=0||inside(touchX,touchY,phoneX,phoneY,phoneWidth,phoneHeight)){
			inputForm.showForm(false);
			return;
		}

		if((keyStates&4)!=0||(keyStates&0x40)!=0||inside(touchX,touchY,3,screenHeight-footerHeight+1,g.getFont().stringWidth("查询")+6,lineHeight+2)){
			if(phoneNumber.trim().equals("")){
				inputForm.showForm(false);
				return;
			}else{
				// layoutPaging resets page to 1, so the test below compares 1 with the number of
				// full server pages held; with no rows held it sends an upload task.
				layoutPaging();
				if(page>serverRanks.size()/rowsPerPage){
					switchMode(MODE_SERVER_RANK,UPLOAD_RANK);
				}else{
					switchMode(MODE_SERVER_RANK,noFetchRank);
				}
			}
		}else if((keyStates&8)!=0||inside(touchX,touchY,screenWidth - g.getFont().stringWidth("查询") - 6 - 3,screenHeight - footerHeight + 1,
			  g.getFont().stringWidth("查询") + 6,lineHeight + 2)){
			// The right button returns to the local list without a network task.
			switchMode(MODE_LOCAL_RANK,noFetchRank);
		}
	}
	
	
	/**
	 * Draws only the outline; used for the page arrows.
	 */
	private static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2,
			int x3, int y3) {
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x3, y3);
		g.drawLine(x3, y3, x1, y1);
	}

	/**
	 * Resets the clip first, because earlier steps leave clips set around text boxes.
	 */
	private static void fillBackground(Graphics g, int color) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 查询界面
	 */
	private static void paintQuery(Graphics g, int keyStates, int touchX, int touchY) {
		//背景
		drawFrame(g);
		drawLeftButton(g,"查询");
		drawRightButton(g,"返回");
		//用户积分面板
		g.setColor(0xFFFFFF);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);
		g.setColor(0x57C0D8);
		g.drawRect(panelX, panelY,panelWidth, panelHeight);
		//绘制标题栏
		g.setColor(0xFFD100);
		g.fillRect(panelX, panelY, panelWidth, lineHeight + 4);
		g.setColor(0xFF8900);
		g.drawRect(panelX, panelY, panelWidth, lineHeight + 4);
		//绘制手机号输入区域
		fieldY=panelY+lineHeight+4+4;
		g.setColor(0xF0F0F0);
		g.fillRect(fieldX, fieldY, fieldWidth, fieldHeight);
		g.setColor(0xA5D8E3);
		g.drawRect(fieldX, fieldY, fieldWidth, fieldHeight);
		g.setColor(0xC4E5ED);
		g.drawLine(fieldX-2, fieldY+fieldHeight+2+2, fieldX-2+fieldWidth+4, fieldY+fieldHeight+2+2);
		
		//绘制标题
		g.setColor(0x5F5F5F);
		String title="输入手机号查询";
		g.drawString(title, screenWidth/2,panelY+2, Graphics.HCENTER |Graphics.TOP);
		
		g.setColor(0x10B4F0);
		g.setClip(fieldX, fieldY, fieldWidth, fieldHeight);
		if(phoneNumber.trim().equals("")){
			String str="按5键输入手机号";
			g.drawString(str, screenWidth/2,fieldY+2, Graphics.HCENTER |Graphics.TOP);
		}else{
			g.drawString(phoneNumber, screenWidth/2,fieldY+2, Graphics.HCENTER |Graphics.TOP);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		blinkTick=(blinkTick<200) ? blinkTick+1 : 0;
		if(blinkTick%2==0){
			g.setColor(0x5BC0D4);
		}else{
			g.setColor(0x299AB0);
		}
		g.drawRect(fieldX-2, fieldY-2, fieldWidth+4, fieldHeight+4);

		// As on the upload panel, confirm always opens the form here, so only the left soft key or
		// left button touch runs the query.
		if((keyStates&0x40)!=0||inside(touchX,touchY,fieldX,fieldY,fieldWidth,fieldHeight)){
			inputForm.showForm(false);
			return;
		}

		if((keyStates&4)!=0||(keyStates&0x40)!=0||inside(touchX,touchY,3,screenHeight-footerHeight+1,g.getFont().stringWidth("查询")+6,lineHeight+2)){
			if(phoneNumber.trim().equals("")){
				inputForm.showForm(false);
				return;
			}else{
				layoutPaging();
				// After resetQuery the server list is empty, so 1 > 0 / rowsPerPage starts a fetch
				// task and shows the loading screen.
				if(page>serverRanks.size()/rowsPerPage){
					switchMode(MODE_SERVER_RANK,FETCH_RANK);
				}else{
					switchMode(MODE_SERVER_RANK,noFetchRank);
				}
			}
		}else if((keyStates&8)!=0||inside(touchX,touchY,screenWidth - g.getFont().stringWidth("查询") - 6 - 3,screenHeight - footerHeight + 1,
			  g.getFont().stringWidth("查询") + 6,lineHeight + 2)){
			switchMode(MODE_LOCAL_RANK,noFetchRank);
		}
	}

	/**
	 * Store panel: shows the score, takes a name, and on submit saves the pair into the local
	 * table.
	 */
	private static void paintStore(Graphics g, int keyStates, int touchX, int touchY) {
		//背景
		drawFrame(g);
		drawLeftButton(g,"存储");
		drawRightButton(g,"返回");
		//用户积分面板
		g.setColor(0xFFFFFF);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);
		g.setColor(0x57C0D8);
		g.drawRect(panelX, panelY,panelWidth, panelHeight);
		//绘制标题栏
		g.setColor(0xFFD100);
		g.fillRect(panelX, panelY, panelWidth, lineHeight + 4);
		g.setColor(0xFF8900);
		g.drawRect(panelX, panelY, panelWidth, lineHeight + 4);
		//绘制积分绘制区域
		scoreY=panelY+lineHeight+4+4;
		g.setColor(0x10BDE1);
		g.fillRect(scoreX, scoreY, scoreWidth, scoreHeight);
		g.setColor(0x0793B8);
		g.drawRect(scoreX, scoreY, scoreWidth, scoreHeight);
		//绘制姓名绘制区域
		fieldY=scoreY+scoreHeight+2+2+2;
		g.setColor(0xF0F0F0);
		g.fillRect(fieldX, fieldY, fieldWidth, fieldHeight);
		g.setColor(0xA5D8E3);
		g.drawRect(fieldX, fieldY, fieldWidth, fieldHeight);
		g.setColor(0xC4E5ED);
		g.drawLine(fieldX-2, fieldY+fieldHeight+2+2, fieldX-2+fieldWidth+4, fieldY+fieldHeight+2+2);
		
		//绘制标题
		g.setColor(0x5F5F5F);
		String title="积分";
		g.drawString(title, screenWidth/2,panelY+2, Graphics.HCENTER |Graphics.TOP);

		//绘制积分
		g.setClip(scoreX, scoreY, scoreWidth, scoreHeight);
		g.setColor(0xFFFFFF);
		String scoreText="" + score;
		g.drawString(scoreText, screenWidth/2,scoreY+2, Graphics.HCENTER |Graphics.TOP);
		
		g.setColor(0x10B4F0);
		g.setClip(fieldX, fieldY, fieldWidth, fieldHeight);
		if(userName.trim().equals("")){
			String str="按5键输入姓名";
			g.drawString(str, screenWidth/2,fieldY+2, Graphics.HCENTER |Graphics.TOP);
		}else{
			g.drawString(userName, screenWidth/2,fieldY+2, Graphics.HCENTER |Graphics.TOP);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		blinkTick=(blinkTick<200) ? blinkTick+1 : 0;
		if(blinkTick%2==0){
			g.setColor(0x5BC0D4);
		}else{
			g.setColor(0x299AB0);
		}
		g.drawRect(fieldX-2, fieldY-2, fieldWidth+4, fieldHeight+4);


		// Confirm or a touch on the name field opens the name form, ending this frame's handling.
		if((keyStates&0x40)!=0||inside(touchX,touchY,fieldX,fieldY,fieldWidth,fieldHeight)){
			inputForm.showForm(true);
			return;
		}

		if((keyStates&4)!=0||(keyStates&0x40)!=0||inside(touchX,touchY,3,screenHeight-footerHeight+1,g.getFont().stringWidth("查询")+6,lineHeight+2)){
			if(userName.trim().equals("")){
				inputForm.showForm(true);
				return;
			}else{
				// The record is written and localRanks filled before the row layout resets
				// localPage, so the new list opens on page 1.
				syncRecords();
				resetRowLayout();
				switchMode(MODE_LOCAL_RANK,noFetchRank);
			}
		}else if((keyStates&8)!=0||inside(touchX,touchY,screenWidth - g.getFont().stringWidth("查询") - 6 - 3,screenHeight - footerHeight + 1,
			  g.getFont().stringWidth("查询") + 6,lineHeight + 2)){
			// The right button leaves the screen entirely, hands control back to GameCanvas, and
			// saves nothing.
			release();
		}
	}



	/**
	 * Common backdrop: full background, lighter content band, and lines at the header bottom and
	 * footer top.
	 */
	private static void drawFrame(Graphics g) {
		fillBackground(g, 0x77D6E7);

		// 中央内容区域
		g.setColor(0xBFF0FA);
		g.fillRect(0, headerBottom, screenWidth, contentHeight);
		g.setColor(0x57C0D8);
		g.drawLine(0, headerBottom, screenWidth, headerBottom);
		g.drawLine(0, screenHeight - footerHeight, screenWidth, screenHeight - footerHeight);
	}
	
	/**
	 * Left footer button, sized to its label plus 3 pixels of padding on each side.
	 */
	private static void drawLeftButton(Graphics g, String title){
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x10BDE1);
		//绘制左侧菜单
		g.fillRect(3, screenHeight - footerHeight + 1, g.getFont().stringWidth(title) + 6,
				lineHeight + 2);
		g.setColor(0x0793B8);
		g.drawRect(3, screenHeight - footerHeight + 1, g.getFont().stringWidth(title) + 6,
				lineHeight + 2);
		g.setColor(0xFFFFFF);
		g.drawString(title, 6, screenHeight - footerHeight + 1 + 1, Graphics.LEFT | Graphics.TOP);
		
	}
	
	/**
	 * Right footer button, placed so its right edge sits 3 pixels from the screen edge.
	 */
	private static void drawRightButton(Graphics g, String title){
		g.setClip(0, 0, screenWidth, screenHeight);
		//绘制右侧菜单
		g.setColor(0x10BDE1);
		g.fillRect(screenWidth - g.getFont().stringWidth(title) - 6 - 3,
				screenHeight - footerHeight + 1, g.getFont().stringWidth(title) + 6,
				lineHeight + 2);
		g.setColor(0x0793B8);
		g.drawRect(
				screenWidth - g.getFont().stringWidth(title) - 6 - 3,
				screenHeight - footerHeight + 1, g.getFont().stringWidth(title) + 6,
				lineHeight + 2);
		g.setColor(0xFFFFFF);

		g.drawString(title, screenWidth - g.getFont().stringWidth(title) - 6, screenHeight - footerHeight + 1 + 1,
		Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Server ranking page: draws the rows of the current page, the rank bar and the arrows, then
	 * handles back and paging keys.
	 */
	private static void paintServerRanking(Graphics g, int keyStates, int touchX, int touchY) {
		// 背景
		fillBackground(g, 0x77D6E7);
		// 中央内容区域
		g.setColor(0xBFF0FA);
		g.fillRect(0, headerBottom, screenWidth, contentHeight);

		g.setColor(0x57C0D8);
		g.drawLine(0, headerBottom, screenWidth, headerBottom);
		g.drawLine(0, screenHeight - footerHeight, screenWidth, screenHeight - footerHeight);
		drawRightButton(g,"返回");

		// 标题
		g.setColor(0x005E77);
		String title="积分榜";
		g.drawString(title, screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);

		// Page 2 with 6 rows per page covers indexes 6 to 11, cut back to the list size when fewer
		// rows are held.
		int start = (page - 1) * rowsPerPage;
		int end = start + rowsPerPage;
		String[] currentRow;
		if (end > serverRanks.size()) {
			end = serverRanks.size();
		}

		for (int i = start; i < end; ++i) {
			currentRow = (String[]) serverRanks.elementAt(i);
			// i % rowsPerPage gives the slot on the page, so index 7 with 6 rows per page lands in
			// slot 1.
			int rowY = headerBottom + 4 + (i % rowsPerPage) * rowHeight;
			drawRow(g,currentRow,rowY);
		}

		// 积分排名
		drawRankBar(g);

		// 绘制翻页箭头
		g.setColor(0x10BDE1);
		if (page > 1) {
			drawTriangle(g, screenWidth / 2, headerBottom + 1,
					screenWidth / 2 - 2, headerBottom + 1 + 4,
					screenWidth / 2 + 2, headerBottom + 1 + 4);
		}
		// The down arrow is lifted one font height so it stays above the rank bar.
		if (page != pageCount) {
			drawTriangle(g, screenWidth / 2, headerBottom + contentHeight
					- 1 - font.getHeight(),
					screenWidth / 2 - 2, headerBottom + contentHeight - 1 - 4 - font.getHeight(),
					screenWidth / 2 + 2, headerBottom + contentHeight - 1 - 4 - font.getHeight());
		}
		if ( (keyStates&8)!=0||  inside(touchX,touchY,screenWidth - g.getFont().stringWidth("查询") - 6 - 3,screenHeight - footerHeight + 1,
			g.getFont().stringWidth("查询") + 6,lineHeight + 2)) {
			// Row layout is reset for the local list, which reserves less space than the server
			// list.
			resetRowLayout();
			switchMode(MODE_LOCAL_RANK,noFetchRank);
			return;
		}
		if ((keyStates&0x400)!=0) {
			if (page < pageCount) {
				++page;
				// When the new page lies past the rows already held, such as page 3 with 12 rows
				// and 6 per page, a fetch task is sent before the page can be drawn.
				if(page>serverRanks.size()/rowsPerPage){
					switchMode(MODE_SERVER_RANK,FETCH_RANK);
					return;
				}
			}
		} else if ((keyStates&0x80)!=0) {
			if (page > 1) {
				--page;
			}
		}
	}

	/**
	 * Bar just above the footer showing rankInfo, or a fallback text when rankInfo is null or
	 * blank.
	 */
	private static void drawRankBar(Graphics g) {
		int barTop = screenHeight - footerHeight - font.getHeight();
		g.setColor(0x10BDE1);
		g.fillRect(0, barTop, screenWidth, font.getHeight());
		g.setColor(0x0793B8);
		g.drawRect(0, barTop, screenWidth, font.getHeight());
		g.setColor(0xFFFFFF);
		String rank="未找到您的排名信息";
		if(rankInfo !=null&& !rankInfo.trim().equals("")){
			rank=rankInfo;
		}

		// Text narrower than the screen is centred; wider text scrolls left one pixel per frame.
		if (font.stringWidth(rank) < screenWidth) {
			g.drawString(rank, screenWidth / 2, barTop, Graphics.HCENTER
					| Graphics.TOP);
		} else {
			g.drawString(rank, 0+scrollOffset, barTop, Graphics.LEFT
					| Graphics.TOP);
			--scrollOffset;
			// Once the offset has moved past the text width, it restarts at the right edge so the
			// text enters again from there.
			if (Math.abs(scrollOffset) > font.stringWidth(rank)) {
				scrollOffset = screenWidth;
			}
		}

	}

	/**
	 * Local ranking page: draws the saved entries or an empty notice, then handles paging, the
	 * options menu and leaving.
	 */
	private static void paintLocalRanking(Graphics g, int keyStates, int touchX, int touchY) {
		drawFrame(g);
		drawLeftButton(g,"选项");
		drawRightButton(g,"返回");
		
		g.setColor(0x005E77);
		g.drawString("本地积分榜", screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);

		if (localRanks.size() == 0) {
			g.setColor(0xFFFFFF);
			g.drawString("暂无记录", screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			int start = (localPage - 1) * rowsPerPage;
			int end = start + rowsPerPage;
			if (end > localRanks.size()) {
				end = localRanks.size();
			}
			String[] currentRow;
			for (int i = start; i < end; ++i) {
				currentRow = (String[]) localRanks.elementAt(i);
				int rowY = headerBottom + 4 + (i % rowsPerPage) * rowHeight;
				drawRow(g,currentRow,rowY);
			}
			g.setColor(0x10BDE1);
			if (localPage > 1) {
				drawTriangle(g, screenWidth / 2, headerBottom + 1,
						screenWidth / 2 - 2, headerBottom + 1 + 4,
						screenWidth / 2 + 2, headerBottom + 1 + 4);
			}

			// Rounds up: 13 rows with 6 per page give 2 full pages plus 1, so the down arrow shows
			// until page 3.
			int pageCount = localRanks.size() / rowsPerPage;
			int pageCount2 = (localRanks.size() % rowsPerPage) == 0 ? 0 : 1;
			if (localPage != pageCount + pageCount2) {
				drawTriangle(g, screenWidth / 2, headerBottom + contentHeight
						- 1, screenWidth / 2 - 2, headerBottom + contentHeight
						- 1 - 4, screenWidth / 2 + 2, headerBottom
						+ contentHeight - 1 - 4);
			}
		}

		// While the menu is open it takes all input, so paging and the footer buttons below are
		// skipped.
		if (menuOpen) {
			paintMenu(g,keyStates,touchX,touchY);
			return;
		}

		if ((keyStates&0x400)!=0) {
			int pageCount = localRanks.size() / rowsPerPage;
			int pageCount2 = (localRanks.size() % rowsPerPage) == 0 ? 0 : 1;
			if (localPage < pageCount + pageCount2) {
				++localPage;
			}
		} else if ((keyStates&0x80)!=0) {
			if (localPage > 1) {
				--localPage;
			}
		} else if ((keyStates&4)!=0||(keyStates&0x40)!=0||inside(touchX,touchY,3,screenHeight-footerHeight+1,g.getFont().stringWidth("查询")+6,lineHeight+2)) {
			// The menu opens on the next frame, because this frame has already passed the menu
			// check above.
			menuOpen = true;
		} else if ((keyStates&8)!=0||inside(touchX,touchY,screenWidth - g.getFont().stringWidth("查询") - 6 - 3,screenHeight - footerHeight + 1,
		g.getFont().stringWidth("查询") + 6,lineHeight + 2)) {
			release();
		}
	}

	/**
	 * Two-item options menu above the left button: item 0 opens the query panel, item 1 the upload
	 * panel.
	 */
	private static void paintMenu(Graphics g, int keyStates, int touchX, int touchY) {

		int menuHeight = font.getHeight() * 2 + 5;
		int menuY = screenHeight - footerHeight - 1 - menuHeight;

		g.setColor(0x10BDE1);
		// One box for both items, each entry one font height tall plus one pixel between them.
		g.fillRect(5, menuY, font.stringWidth("查询") + 6, font.getHeight() * 2 + 5);

		g.setColor(0x0793B8);
		g.drawRect(5, menuY, font.stringWidth("查询") + 6, font.getHeight() * 2 + 5);

		g.setColor(0xFFFFFF);
		g.drawRect(5, menuY + 2, font.stringWidth("查询") + 6, font.getHeight());
		// 分割线
		g.setColor(0x000000);
		g.drawRect(5, menuY + 2 + font.getHeight() + 1, font.stringWidth("查询") + 6,
				font.getHeight());

		for (int i = 0; i < menuItems.length; ++i) {
			if (menuIndex == i) {
				g.setColor(0xFFD100);
			} else {
				g.setColor(0xFFFFFF);
			}

			g.drawString(menuItems[i], 8,
					menuY + 2 + (font.getHeight() + 1) * i, Graphics.LEFT
							| Graphics.TOP);
		}

		// Index is kept in 0..1 to match the two menu items.
		if ((keyStates&0x400)!=0) {
			if (menuIndex < 1) {
				++menuIndex;
			}
		} else if ((keyStates&0x80)!=0) {
			if (menuIndex > 0) {
				--menuIndex;
			}
		} else if ((keyStates&4)!=0||(keyStates&0x40)!=0||inside(touchX,touchY,3,screenHeight-footerHeight+1,g.getFont().stringWidth("查询")+6,lineHeight+2)) {
			// menuOpen is cleared only after the choice is made, so a refused upload keeps the
			// menu open.
			if (menuIndex == 0) {
				resetQuery();
				switchMode(MODE_QUERY,noFetchRank);
			} else {
				// Upload needs a local entry, because loadLocalRecord reads element 0.
				if (localRanks.size() == 0) {
					return;
				}
				loadLocalRecord();
				switchMode(MODE_UPLOAD,noFetchRank);
			}
			menuOpen = false;
		} else if ((keyStates&8)!=0||inside(touchX,touchY,screenWidth - g.getFont().stringWidth("查询") - 6 - 3,screenHeight - footerHeight + 1,
		g.getFont().stringWidth("查询") + 6,lineHeight + 2)) {
			// Closing also resets the highlight, so the menu reopens on the query item.
			menuOpen = false;
			menuIndex = 0;
		}else if(inside(touchX,touchY,5,menuY+2, font.stringWidth("查询") + 6, font.getHeight())){
			// A touch on an item acts directly, without moving the highlight first.
			resetQuery();
			switchMode(MODE_QUERY,noFetchRank);
			menuOpen = false;
		}else if(inside(touchX,touchY,5,menuY+2+font.getHeight()+1,font.stringWidth("查询") + 6, font.getHeight())){
			// Unlike the confirm path, a touch on the upload item closes the menu even when there
			// is no entry to upload.
			menuOpen = false;
			if (localRanks.size() == 0) {
				return;
			}
			loadLocalRecord();
			switchMode(MODE_UPLOAD,noFetchRank);
		}
	}

	/**
	 * Loading screen shown while a network task runs; it keeps painting until the task reports
	 * status 4.
	 */
	private static void paintConnecting(Graphics g) {
		g.setColor(0x10BDE1);
		g.fillRect(3, (screenHeight - 3 * lineHeight) / 2, screenWidth - 6,
				3 * lineHeight);

		g.setColor(0x0793B8);
		g.drawRect(3, (screenHeight - 3 * lineHeight) / 2, screenWidth - 6,
				3 * lineHeight);

		g.setColor(0xFFFFFF);
		blinkTick=(blinkTick<200) ? blinkTick+1 : 0;
		// Every fifth frame the text restarts from the current status, and on the others a dot is
		// added, giving a growing row of dots.
		if(blinkTick%5==0){
			statusText=getStatusText();
		}else{
			statusText+=".";
		}
		g.drawString(statusText, screenWidth / 2,
				screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

		// 网络任务结束后回到目标界面
		if (HttpWorker.status == 4) {
			// savedMode was set by switchMode when the task began.
			mode = savedMode;
		}
	}

	/**
	 * Maps HttpWorker.status 1 to 3 to stage texts; any other value gives the default connecting
	 * text.
	 */
	private static String getStatusText() {
		String str="正在链接网络.";
		if(HttpWorker.status==1){
			str="链接中.";
		}else if(HttpWorker.status==2){
			str="数据下载.";
		}else	if(HttpWorker.status==3){
			str="数据处理中.";
		}
		return str;
	}

	// taskType 为 noFetchRank 时直接切换，否则先显示连接界面并发起网络请求
	private static void switchMode(byte newMode, byte taskType) {
		if (taskType == noFetchRank) {
			mode = newMode;
			return;
		}
		mode = MODE_LOADING;
		savedMode = newMode;
		// Status is cleared before the request so a 4 left by an earlier task does not end the
		// loading screen at once.
		HttpWorker.status = 0;
		netTask.prepareRequest(taskType);
	}

	/**
	 * Adds the current name and score to the local table in record 1, keeping the top 20 in
	 * descending score order, and saves the name in record 2. Any failure is caught and ignored,
	 * leaving the store and list as far as they got.
	 */
	private static void syncRecords() {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			if (rs.getNumRecords() > 0) {
				// Record 1 starts with an int count, followed by rank, name and score as UTF
				// strings for each entry.
				byte[] rankData = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(rankData);
				DataInputStream dis = new DataInputStream(bais);
				int count = dis.readInt();
				// One spare row holds the new entry after the stored ones.
				String[][] data = new String[count + 1][3];
				for (int i = 0; i < count; ++i) {
					data[i][0] = dis.readUTF();
					data[i][1] = dis.readUTF();
					data[i][2] = dis.readUTF();
				}
				data[count][0] = "1";
				data[count][1] = RankScreen2.userName;
				data[count][2] = String.valueOf(score);

				// 排序
				for (int i = 0; i < data.length; ++i) {
					// Bubble sort on the parsed score column, highest first; only name and score
					// are swapped, since ranks are renumbered below.
					for (int j = 0; j < data.length - 1; ++j) {
						if(Integer.parseInt(data[j][2])<Integer.parseInt(data[j+1][2])){
							String tempName = data[j][1];
							String tempScore = data[j][2];
							data[j][1] = data[j+1][1];
							data[j][2] = data[j+1][2];
							data[j+1][1] = tempName;
							data[j+1][2] = tempScore;
						}
					}
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(baos);
				// With 20 stored entries plus the new one there are 21 rows, so the count is
				// capped at 20 and the lowest row is dropped.
				if(data.length>20){
					dos.writeInt(20);
				}else{
					dos.writeInt(data.length);
				}
				for (int i = 0; i < data.length; ++i) {
					// Ranks become positions 1, 2, 3 after sorting, so ties take consecutive
					// numbers.
					data[i][0] = String.valueOf(i + 1);
					if(i<20 ){
						localRanks.addElement(data[i]);
						dos.writeUTF(data[i][0]);
						dos.writeUTF(data[i][1]);
						dos.writeUTF(data[i][2]);
					}
				}
				byte[] toStoreData = baos.toByteArray();
				rs.setRecord(1, toStoreData, 0, toStoreData.length);
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				DataOutputStream dos2 = new DataOutputStream(baos2);
				dos2.writeUTF(userName);
				byte[] userNameData = baos2.toByteArray();
				// Record 2 holds only the name, which loadUserName reads back on the next start.
				rs.setRecord(2, userNameData, 0, userNameData.length);
				rs.closeRecordStore();
				return;
			}
			// Empty store: the first save writes a one-entry table and then the name, so addRecord
			// gives them IDs 1 and 2 in that order.
			String[] data = new String[3];

			data[0] = "1";
			data[1] = RankScreen2.userName;
			data[2] = String.valueOf(score);
			localRanks.addElement(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(1);
			dos.writeUTF(data[0]);
			dos.writeUTF(data[1]);
			dos.writeUTF(data[2]);
			byte[] toStoreData = baos.toByteArray();

			rs.addRecord(toStoreData, 0, toStoreData.length);
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			DataOutputStream dos2 = new DataOutputStream(baos2);
			dos2.writeUTF(userName);
			byte[] userNameData = baos2.toByteArray();
			rs.addRecord(userNameData, 0, userNameData.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Prefills userName from record 2 when the store has records; on any failure the current
	 * userName stays.
	 */
	private static void loadUserName() {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			if (rs.getNumRecords() > 0) {

				byte[] userNameData = rs.getRecord(2);
				ByteArrayInputStream bais = new ByteArrayInputStream(userNameData);
				DataInputStream dis = new DataInputStream(bais);
				userName = dis.readUTF();

			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
	/**
	 * Stops the network task, drops all lists and the form, and hands control back by setting
	 * GameCanvas.state to the main menu. The previous state is kept in previousScreen.
	 */
	private static void release(){
		// Clearing running comes before the reference is dropped, so the worker can see the stop
		// flag.
		if (netTask != null) {
			netTask.running = false;
		}
		netTask=null;
		errorCode=0;
		if(localRanks!=null){
			localRanks.removeAllElements();
		}
		localRanks=null;
		if(serverRanks!=null){
			serverRanks.removeAllElements();
		}
		serverRanks=null;
		inputForm=null;
		System.out.println("代劳过来 ");
		GameCanvas.previousScreen =GameCanvas.state;
		GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
		System.out.println("代劳过来 ");
	}
	
	/**
	 * Error box with a text for codes 1 to 3 and an exit button; leaving goes through release,
	 * which clears errorCode.
	 */
	private static void paintError(Graphics g, int keyStates, int touchX, int touchY) {
		g.setColor(0x10BDE1);
		g.fillRect(3, (screenHeight - 3 * lineHeight) / 2, screenWidth - 6,3 * lineHeight);

		g.setColor(0x0793B8);
		g.drawRect(3, (screenHeight - 3 * lineHeight) / 2, screenWidth - 6,3 * lineHeight);

		g.setColor(0xFFFFFF);
		String errTxt = null;
		if (errorCode == 1) {
			errTxt = "网络故障";
		} else if (errorCode == 2) {
			errTxt = "数据错误";
		} else if (errorCode == 3) {
			errTxt = "UTF-8错误";
		} 
		if (errTxt != null) {
			g.drawString(errTxt, screenWidth / 2, (screenHeight - 3 * lineHeight)/ 2 + 3, Graphics.HCENTER | Graphics.TOP);
		}

		g.setColor(0xFFD100);
		g.fillRect(screenWidth / 2 - g.getFont().stringWidth("退出") / 2 - 1,(screenHeight - 3 * lineHeight) / 2 + 2 * lineHeight,
				g.getFont().stringWidth("退出") + 2, lineHeight + 2);
		g.setColor(0xFF8900);
		g.drawRect(screenWidth / 2 - g.getFont().stringWidth("退出") / 2 - 1,
				(screenHeight - 3 * lineHeight) / 2 + 2 * lineHeight,
				g.getFont().stringWidth("退出") + 2, lineHeight + 2);
		g.setColor(0xFFFFFF);
		g.drawString("退出", screenWidth / 2 - g.getFont().stringWidth("退出")/ 2 - 1, (screenHeight - 3 * lineHeight) / 2 + 2 * lineHeight,
				Graphics.LEFT | Graphics.TOP);
		// Only confirm or a touch on the exit button leaves this box; other keys are ignored while
		// the error shows.
		if((keyStates&0x40)!=0||inside(touchX,touchY,screenWidth / 2 - g.getFont().stringWidth("退出") / 2 - 1,
						(screenHeight - 3 * lineHeight) / 2 + 2 * lineHeight,g.getFont().stringWidth("退出") + 2, lineHeight + 2)) {
			release();
		}

	}
	/**
	 * Both edges are inclusive, so a box at x 3 with width 10 accepts touches from 3 to 13.
	 */
	private static boolean inside(int x,int y,int rx,int ry,int width,int height){
		if(x>=rx&&x<=rx+width&&y>=ry&&y<=ry+height){
			return true;
		}
		return false;
	}
	/**
	 * Draws one two-line card: a rank badge and name on the top line, and a score bar below. A row
	 * with fewer than three entries gets its boxes but no text.
	 */
	private static void drawRow(Graphics g,String[] rowData,int rowY){
		g.setColor(0xFFFFFF);
		g.fillRect(rowMargin, rowY, rowWidth, rowHeight);
		g.setColor(0x57C0D8);
		g.drawRect(rowMargin, rowY, rowWidth, rowHeight);
		// 绘制名次
		g.setColor(0xFFD100);
		g.fillRect(rowMargin + 2,
				rowY + 1,
				g.getFont().stringWidth(rowData[0]) + 2, lineHeight + 2);
		g.setColor(0xFF8900);
		g.drawRect(rowMargin + 2,
				rowY + 1,
				g.getFont().stringWidth(rowData[0]) + 2, lineHeight + 2);
		// 绘制积分栏
		g.setColor(0x10BDE1);
		g.fillRect(rowMargin + 2, rowY + lineHeight + 4, screenWidth - 2
				* rowMargin - 4, lineHeight + 2);
		g.setColor(0x0793B8);
		g.drawRect(rowMargin + 2, rowY + lineHeight + 4, screenWidth - 2
				* rowMargin - 4, lineHeight + 2);
		
		if(rowData == null || rowData.length <3){
			return;
		}
		
		g.setColor(0xFFFFFF);
		g.drawString(rowData[0], rowMargin + 2, rowY + 2, Graphics.LEFT | Graphics.TOP);
		g.setColor(0x058EA7);
		// The name is clipped between the right of the rank badge and the right margin, so a long
		// name cannot cover the badge.
		g.setClip(rowMargin + 2 + g.getFont().stringWidth(rowData[0])+ 2, rowY + 1, 
		  screenWidth-rowMargin-(rowMargin + 2 + g.getFont().stringWidth(rowData[0])+ 2),lineHeight + 2);
		// The name centre is moved right by the badge width so it stays clear of the badge.
		g.drawString(rowData[1], screenWidth / 2	+ g.getFont().stringWidth(rowData[0]) + 1, rowY + 1,
						Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFFFFFF);
		g.setClip(rowMargin + 2, rowY + lineHeight + 4, screenWidth - 2* rowMargin - 4, lineHeight + 2);
		g.drawString(rowData[2], screenWidth / 2,rowY + lineHeight + 4 + 1, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
	}


	/**
	 * Task types for switchMode: noFetchRank changes screen at once, while UPLOAD_RANK and
	 * FETCH_RANK are handed to HttpWorker.prepareRequest.
	 */
	private static final byte noFetchRank = -1;
	private static final byte UPLOAD_RANK = 0;
	private static final byte FETCH_RANK = 1;
	
}
