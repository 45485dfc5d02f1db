import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable
{
	/**
	 * the frame timer interval in milliseconds
	 */
	public static int frameDelay=75;
	/**
	 * reference to the current GameScreen
	 */
	public static GameScreen currentScreen;
	/**
	 * reference to this Midlet
	 */
	public static AppTHQdahc midlet;
	/**
	 * used for synchronizing threads
	 */
	public static final Object lock=new Object();
	/**
	 * the Graphics object
	 */
	public static Graphics graphics;
	public static int tickCount;
	private static int audioIndex = -1;
	private static boolean audioMuted = true;
	private static boolean audioPrimaryFailed = true;
	/**
	 * array of in-game messages
	 */
	public static final String messages[] = new String[0xfe];
	/**
	 * shared buffer for record stores and resources
	 */
	public static final byte buffer[];
	public static int audioOffset;
	public static int audioCount;
	public static int index;

	private static boolean gameIsActive;
	private static boolean audioFinished;
	private static boolean tickLock;
	private static boolean elementLock;
	private static boolean locked;
	private static boolean delayedLock;
	private static byte arrows2[][];
	private static boolean initComplete;
	private static boolean initStarted;
	/**
	 * text shown by drawOverlayMessage()
	 */
	public static String overlayMessage;
	/**
	 * inset of the overlay text
	 */
	public static int overlayInset;
	/**
	 * digits typed after '*', collected as a cheat code
	 */
	private static int keyWaitMode;

	/**
	 * held game actions, one bit per action
	 */
	private static long pressedKeys;
	/**
	 * game actions released before the next frame
	 */
	private static long releasedKeys1;
	/**
	 * held key codes 0..63
	 */
	private static long userKeys2;
	/**
	 * held negative key codes
	 */
	private static long pendingKeys;
	/**
	 * key codes 0..63 released before the next frame
	 */
	private static long userKeys;
	/**
	 * negative key codes released before the next frame
	 */
	private static long pendingKeys2;
	/**
	 * the time of the last key press
	 */
	private static int actionStartTime;
	/**
	 * the time of the last key release
	 */
	private static int actionEndTime;
	/**
	 * the frame of the last key press
	 */
	private static int keyPressFrame;

	private Timer timer;
	private GameTickTask gameTickTask;
	private static int numLanguages;
	private static int languageIndex;
	private static String languageList;
	private static final TextScroller[] sprites;
	private static short[] soundData;
	private static char nextChar;
	public static int resetCounter;
	public static int finishCount;
	/**
	 * the current frame number
	 */
	public static int frameCounter;
	private static boolean soundTrigger1;
	private static boolean soundTrigger2;
	private static boolean soundTrigger3;
	private static boolean steadyMode;
	private static boolean musicPending;
	private static boolean musicStopped;
	public static boolean paused;
	public static int fontLineHeight;
	public static int fontBaseline;
	public static final int[] keyDownIds;
	public static final int[] keyUpIds;
	public static final int[] keyRepeatIds;
	public static int[] keyRepeatTime;
	private static int[] tempValues;
	public static int tempCount;
	public static int[] tempTable;
	public static byte[] resourceData;
	public static byte[] levelData;
	public static byte[] mapData;
	public static byte[] tileData;
	public static byte[] spriteData;
	public static byte[] soundBytes;
	public static String[] textLines;
	public static Graphics offscreenGraphics;
	public static int pointerX;
	public static int pointerY;
	private static byte[] eventBytes;
	public static boolean soundEnabled;
	public static boolean musicEnabled;
	public static boolean vibrationEnabled;
	public static boolean lightEnabled;
	public static byte volumeLevel;
	public static String headerText;
	public static String footerText;
	public static boolean demoMode;

	/**
	 * draws the language choice menu on the screen
	 */
	public static void drawLanguageMenu()
	{
		Graphics g = graphics;

		setClipRect(g, 0, 0, 128, 160);
		g.setColor(0xFFFFFF);
		fillRectangle(g, 0, 0, 128, 160);
		Font f = getDefaultFont();
		int offset=f.getHeight()+2;
		int h = min(offset, (160-offset) / (numLanguages == 0 ? 1 : numLanguages));
		// y coordinate of current language name
		int y = (160-offset)>>1;
		g.setFont(f);
		y -= numLanguages * h >> 1;

		for (int i = 0; i < numLanguages; i++)
		{
			String s = getLanguageName(i);

			if (languageIndex == i)
			{
				g.setColor(0x444444);
				fillRectangle(g, 0, y, 128, h);
				g.setColor(0xFFFFFF);
			}
			else
			{
				g.setColor(0x444444);
			}

			g.drawString(s, 128 >> 1, y + 1, 17);
			y += h;
		}

 		g.setColor(0x444444);
		String selectText=getSelectLabel();
		String exitText=getExitLabel();	
            g.drawString(selectText, 2, 158, 36);
		g.drawString(exitText, 128 - 2, 158, 40);
	}

	/**
	 * applies the selected language
	 */
	public void applyLanguageIndex()
	{
		switchLanguage(languageIndex);
	}

	public static void switchLanguage(int i) {
		boolean loadOffsetsRequired=currentLanguage==null;
		setLanguageIndex(i);
                        saveRecordStore("dahcla");
		
		if(loadOffsetsRequired==false) {
			loadOffsets();
			for (int j = 0; j < 0xfe; j++) {
				messages[j]=null;
			}
                     System.gc();
		}
	}
	/**
	 * code of the selected language
	 */
	private static String currentLanguage;

/**
	 * label when the pause menu is shown. get label in current language
	 */
	public static String getResumeLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Resume,Weiter,Seguir,Retour,Riprendi";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}

	/**
	 * label when the game is paused. get label in current language
	 */
	public static String getPausedLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Paused,Pausiert,En pausa,Pause,In pausa";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}
	
	/**
	 * label used in pause menu and selection menu
	 */
	public static String getExitLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Exit,Been.,Salir,Quit.,Esci";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}
	/**
	 * label used in language selection menu
	 */
	public static String getSelectLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Select,W\u00e4hlen,Selec.,S\u00e9lect.,Selez.";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}

	/**
	 * get name of the language at index i in the languageList
	 */
	private static String getLanguageName(int i) {
		String letter=splitGet(languageList,i,',');
		String availableLanguageList="en,de,es,fr,it";
		String languages="English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano";
		int lIndex=indexOfToken(availableLanguageList,letter);
		return splitGet(languages,lIndex,',');
	}

	/**
	 * get the names of all selectable languages
	 */
	public static String[] getLanguageNames()
	{
		String names[] = new String[numLanguages];

		for (int i = 0; i < numLanguages; i++)
		{
			names[i] = getLanguageName(i);
		}

		return names;
	}

	/**
	 * switches to the next language in the choice menu
	 */
	public final void nextLanguage()
	{
		int val = dyFromBits(getDirectionMask());

		if (val != 0)
		{
			setLanguageIndex(languageIndex + val);
			clearHeldKeys();
			clearPressedKeys();
			refreshLanguage(true);
		}
	}

	
    /**
     * read in the selectable languages from the app property 'Multi-Language-Options',
     * keeping only those the game has
     */
private static void readLanguageOptions() {
	String fromAppProperties = midlet.getAppProperty("Multi-Language-Options");
	if(fromAppProperties==null) {
		languageList = "en,de,es,fr,it";
	}
	else {
		String availableLanguages="en,de,es,fr,it";
		fromAppProperties=fromAppProperties.trim();
		int numLangs=countTokens(fromAppProperties);
		 StringBuffer languages = new StringBuffer();
		for(int i=0; i<numLangs; i++) {
			String langCode = splitGet(fromAppProperties, i, ',');//split according to format "en,de,it"
			int langIndex = indexOfToken(availableLanguages, langCode);//check if the game has this language available.
			if(langIndex!=-1) {//if found
				//add to languages string
				if(languages.length()!=0) {
					languages.append(",");
				}
				languages.append(langCode);
			}
		}
		languageList = languages.toString();

	}
}

	private static int indexOfToken(String tokenList, String token) {
		int numTokens=countTokens(tokenList);
		for(int i=0; i<numTokens; i++) {
			String t=splitGet(tokenList, i, ',');
			if(t.equals(token)) {
				return i;
			}
		}
		return -1;
	}
	private static int countTokens(String tokenList) {
		int lastIndex=-1;
		int numLanguages=0;
		while(true) {
			lastIndex = tokenList.indexOf(",", lastIndex+1);
			if(lastIndex==0) {
				continue;
			} else {
				numLanguages++;
			}
			if(lastIndex==-1) {
				break;
			} 
		} 
		return numLanguages;
	}
	/**
	 * reads the selectable languages and picks the saved or the system language.
	 * @return true if the player still has to choose a language
	 */
			public static boolean initLanguage()
			{
				readLanguageOptions();
				numLanguages=countTokens(languageList);
				languageIndex = -1;
				if (numLanguages ==1)
				{
					setLanguageIndex(0);

					return false;
				}
				loadRecordStore("dahcla");

				if (languageIndex >= 0 && languageIndex < numLanguages)
				{
					setLanguageIndex(languageIndex);

					return false;
				}

				selectSystemLanguage();

				if (languageIndex == -1)
				{
					setLanguageIndex(0);
				}

				return true;
			}

	/**
	 * called by initLanguage(). checks if the mobile phone language/lang code 
	 * corresponds to one of the app languages, and if so, sets that as current 
	 * language
	 */
	private static void selectSystemLanguage()
	{
				String minlet = getSystemLocale();

				if (minlet != null)
				{
					for (int i = 0; i < numLanguages; i++)
					{
						String language=splitGet(languageList,i,',');
						if (language.equals(minlet))
						{
							setLanguageIndex(i);

							return;
						}

					}
				}

		languageIndex = -1;
	}

	/**
	 * called by selectSystemLanguage()
	 * extracts and checks the 2-char language code of the system language
	 * against the list of app languages
	 * @return lang code if supported by the app else null.
	 */
	private static String getSystemLocale()
	{
		String minlet = null;
		try {
			minlet = System.getProperty("microedition.locale");
		}
		catch (Exception e) {
		}
		if ((minlet == null) || (minlet.equals("")))
		{
			return null;
		}

		int dashIndex = minlet.indexOf('-');

		if (dashIndex == -1)
		{
			dashIndex = minlet.indexOf('_');
		}

		if (dashIndex != -1)
		{
			minlet = minlet.substring(0, dashIndex);
		}

		if ((minlet.equals("")) || ("en,de,es,fr,it").indexOf(minlet) == -1)
		{
			return null;
		}

		if (minlet.equals("ml"))
		{
			minlet = "en";
		}

		return minlet;
	}

	/**
	 * sets a new language, by changing the value of languageIndex
	 * @param index
	 * new language index, wrapped around the number of languages
	 */
	public static void setLanguageIndex(int index)
	{
				languageIndex = index;

				if (languageIndex < 0)
				{
					languageIndex = numLanguages - 1;
				}

				if (languageIndex >= numLanguages)
				{
					languageIndex = 0;
				}
				currentLanguage=splitGet(languageList,languageIndex,',');
	}

	public static void resetLanguageIndex()
	{
		languageIndex = -1;
	}

	/**
	 * reads the saved language index
	 * @return new offset
	 */
	public static int readLanguageIndex(byte data[], int p)
	{
		languageIndex = data[p++];
		return p;
	}

	/**
	 * writes the language index
	 * @return new offset
	 */
	public static int writeLanguageIndex(byte data[], int p)
	{
		data[p++] = (byte)languageIndex;
		return p;
	}

	/**
	 * given the name of a record store, load its contents into the buffer
	 * @param recordName
	 * name of the record store
	 */
	public static final void loadRecordStore(String recordName)
	{
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
			if(recordStore == null)
			{
				resetStore(recordName);
				return;
			}
			if(recordStore.getNumRecords() == 0)
			{
				resetStore(recordName);
				return;
			}
			recordStore.getRecord(1, buffer, 0);
			decodeStore(recordName, buffer, 0);
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			resetStore(recordName);
		}

	}

	/**
	 * saves the current data to RMS
	 * @param recordName
	 * name of the record store
	 */
	public static final void saveRecordStore(String recordName)
	{
		try
		{
			int t = encodeStore(recordName, buffer, 0);
			RecordStore recordStore = RecordStore.openRecordStore(recordName, true);
			if(recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(buffer, 0, t);
			}
			else
			{
				recordStore.setRecord(1, buffer, 0, t);
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * write the value a in little endian order in b beginning at position p
	 * @param b
	 * the byte array to write into
	 * @param p
	 * offset
	 * @param a
	 * integer value to write
	 * @return new offset
	 */
	public static final int writeIntLE(byte b[], int p, int a)
	{
		b[p++] = (byte)(a       );
		b[p++] = (byte)(a >>  8 );
		b[p++] = (byte)(a >> 16 );
		b[p++] = (byte)(a >> 24 );
		return p;
	}

	/**
	 * write the value a in big endian order in b beginning at position p
	 * @param b
	 * the byte array to write into
	 * @param p
	 * offset
	 * @param a
	 * integer value to write
	 * @return new offset
	 */
	public static final int writeIntBE(byte b[], int p, int a)
	{
		b[p++] = (byte)(a >> 24 );
		b[p++] = (byte)(a >> 16 );
		b[p++] = (byte)(a >>  8 );
		b[p++] = (byte)(a       );
		return p;
	}

	public static int[][] arrows;
	/**
	 * number of columns per row of each table in arrows
	 */
	public static int[] tileLength;

	/**
	 * get the table value at row r, col c
	 * @param o
	 * an entry on the arrows array
	 * @param r
	 * row of the table
	 * @param c
	 * column of the table
	 * @return the table value at row r, col c
	 */
	public static final int getFrameTile(int o, int r, int c)
	{
		return arrows[o][tileLength[o] * r + c];
	}

	/**
	 * get the number of rows in the r entry of the arrows array
	 * @param r
	 * the entry
	 * @return the number of rows in the r entry of the arrows array
	 */
	public static final int getFrameRowCount(int r)
	{
		return arrows[r].length / tileLength[r];
	}



		/**
		 * reads the tables of "/db": each has its column count, the byte width
		 * of every column, a 16 bit row count and then the values
		 */
		public static final void loadFrameTables()
		{
			int t0 = 0;
			readResource("/db");	
			t0 = 3;
			arrows = new int[buffer[t0++]][];
			tileLength = new int[arrows.length];

		    for(int i = 0; i < arrows.length; i++)
		    {
		        int t = buffer[t0++];
		        int t2[] = new int[t];

		        for(int z = 0; z < t; z++)
		        {
		            t2[z] = buffer[t0++];
		        }

		        int t3 = 0;

                    int rows = ((buffer[t0++] & 0xFF) << 8) | (buffer[t0++] & 0xFF);
                    int[] decodedArray = new int[rows * t];
                    int o = 0;
                    for(int y = 0; y < rows; y++)
		            {
                        for(int z = 0; z < t; z++)
		                {
		                    t3 = 0;
			                for(int b = 0; b < t2[z]; b++)
		                    {
		                        // the first byte keeps its sign
		                        t3 = t3 << 8 | (b > 0 ? buffer[t0++] & 0xff : buffer[t0++]);
		                    }
		                    decodedArray[o++] = t3;
		                }
		            }
                    arrows[i] = decodedArray;

		        tileLength[i] = t;
		    }
		     
		}

	/**
	 * fixed point (12 bit) multiplication using 64-bit numbers
	 *
	 @param   a lhs
	 @param   b rhs
	 @return result of multiplication operation
	 */
	public static final int mulFixed(int a, int b)
	{
		return (int)(((long)a * b) >> 12);
	}

	/**
	 * fixed point (12 bit) division using 64-bit numbers
	 */
	public static final int divFixed(int a, int b)
	{
		return (int)(((long)a << 12) / b);
	}
	
	/**
	 * calculates the fixed point square root using 64bit numbers
	 */
	public static final int sqrtFixed(int a)
	{
		long n = ((long)a << 12);
		long x = 0;
		
		for (long m = 0x40000000000L; m != 0; m >>= 2)
		{
			long sum = x + m;
			x >>= 1;
			if (sum <= n)
			{
				n -= sum;
				x += m;
			}
		}
		
		return (int)x;
	}
	
	/**
	 * binary search for the table index whose entry is within 572 of theta << 4
	 */
	public static final int findSineIndex(int theta)
	{
		if (sine == null)
		{
			sine = new int[] {0,1144,2289,3435,4583,5734,6888,8047,9210,10380,11556,12739,13930,15130,16340,17560,18792,
			  20036,21294,22566,23853,25157,26478,27818,29179,30560,31964,33392,34846,36327,37837,39378,40951,42560,
			  44205,45889,47615,49385,51202,53070,54991,56970,59009,61113,63287,65536};
		}

		theta = theta << 4;
		int start =0;
		int end = sine.length-1;
		int mid=(start+end)>>1;
		int check;
		while(Math.abs(check=(sine[mid]-theta))>=572) {
			if(sine[mid]>theta) {
				end=mid-1;
			} else {
				start = mid +1;
			}
			mid=(start+end)>>1;
			if(start>=end) {
				break;
			}

		}
		return mid;
	}

	private static int sine[];

/**
	 * load image
	 */
	public static final Image loadImage(String imageFilename)
	{
		try
		{
			return Image.createImage(imageFilename);
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * create image from byte array
	 */
	public static final Image createImageFromBytes(byte[] rawImageData, int size)
	{
		return Image.createImage(rawImageData, 0, size);
	}

	/**
	 * draw image at coordinate x, y
	 */
	public static final void drawImageRegion(Graphics g, Image source, int x, int y, int anchor, int transform)
	{
		g.drawRegion(source, 0, 0, source.getWidth(), source.getHeight(), transform, x, y, anchor);
	}

	/**
	 * draw one frame of an image strip
	 */
	public static final void drawImageFrame(Graphics g, int x, int y, int frameW, int frameH, Image sourceImage, int frameID, int transform)
	{
		int ta = 0;

		int w = max(frameW, sourceImage.getWidth());
		ta = w / frameW;

		int tx = (frameID % ta) * frameW;
		int ty = (frameID / ta) * frameH;

		g.drawRegion(sourceImage, tx, ty, frameW, frameH, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * create animation timer
	 */
	public final void createTimer()
	{
		timer = new Timer();
	}

	/**
	 * start and run the game tick thread
	 */
	public final void startFrameTask()
	{
		gameTickTask = new GameTickTask();
		timer.schedule(gameTickTask, frameDelay, frameDelay);
	}

	/**
	 * stop the game tick thread
	 */
	public final void stopFrameTask()
	{
		if (gameTickTask != null)
		{
			gameTickTask.cancel();
			gameTickTask = null;
		}
	}

	/**
	 * cancel and stop the game tick thread
	 */
	public final void cancelFrameTask()
	{
		if (gameTickTask != null)
		{
			gameTickTask.cancel();
			gameTickTask = null;
		}
	}

	/**
	 * periodic event handler
	 * @param g
	 * reference to the Graphics context
	 * @param width
	 * width of the screen in pixels
	 * @param height
	 * height of the screen in pixels
	 */
	public static void renderFrame(Graphics g, int width, int height)
	{
		if (!isGameActive())
		{
			resetScreen();
			resetCursor();
			releaseKeyState();
		}

		setClipRect(g, 0, 0, width, height);

		drawHud(g);
		tickKeys();

	}

	/**
	 * used to process keyboard events
	 * return true if the key event has been handled; else return false
	 */
		public static boolean handleSoftKey(int code)
		{
			if (isGameActive())
			{
				if (code == -6)
				{
					cancelPause();
				}

				return true;
			}
							if (code == -6)
							{
								if (isSoftKeyPressed(0))
								{
									return true;
								}

								return isSoftKeyPressed(5);
							}

							if (code == -7)
							{
								if (isSoftKeyPressed(1))
								{
									return true;
								}

								return isSoftKeyPressed(3);
							}

							if (code == 0)
							{
								return isSoftKeyPressed(3);
							}

							return false;
		}



		public static String getCurrentLanguage() {
			return currentLanguage;
		}

		public static int getLanguageIndex() {
			return languageIndex;
		}

		public static int getLanguageTotal() {
			return numLanguages;
		}
		/**
	 * get the game action for a specified game key
	 * @param keyCode typically a keycode
	 * @return the game action, 0 for the soft keys
	 */
	public static final int mapGameAction(int keyCode)
	{
		if(keyCode == 0) return Canvas.FIRE;
		else if(keyCode == -6) return 0;	//SOFT LEFT
		else if(keyCode == -7) return 0;	//SOFT RIGHT
		else return ((Canvas) currentScreen).getGameAction(keyCode);
	}

	/**
	 * collects a cheat code: '*' starts it, digits are added, '#' ends it
	 */
	private static final void handleDigitKey(int keyCode)
	{
            if(keyCode == '*')
			{
                keyWaitMode = 0;	
			}
            else if(keyCode == '#')
			{
				handleCheatCode(keyWaitMode);

				if (keyWaitMode == 1927 && getCurrentLanguage() != null)
				{
					buildReport();
				}
                if(keyWaitMode == 872)
				{
					selectNextFont();
				}
				keyWaitMode = -1;
			}
			else if(keyCode >= '0' && keyCode <= '9')
			{
				keyWaitMode <<= 4;
				keyWaitMode |= (keyCode - 48);
			}
	}

	/**
	 * fills the screen and draws the overlay message, if there is one
	 */
	public static final void drawOverlayMessage(Graphics g, int width, int height)
	{
		if (overlayMessage != null)
		{
			g.setColor(0x666666);
			fillRectangle(g, 0, 0, width, height);
			drawWrappedText(g, 0, 0, width, height, overlayMessage, overlayInset, overlayInset, 6);
		}
	}

	public final int dispatchDraw(int type, Graphics g, Object item, int x, int y, int width, int height, int extra)
	{
		switch (type)
		{
			case 3:
				return drawTypeThree(g, item, x, y, width, height, extra);
			case 4:
				return drawTypeFour(g, item, x, y, width, height, extra);
			default:
				return 0;
		}
	}

	public static int customHookValue(int id)
	{
		return 0;
	}

	public static int customHookOffset(int id)
	{
		return 0;
	}

	/**
	 * @return the held direction as bits: 1 up, 4 down, 8 left, 2 right
	 */
	public static final int getDirectionMask()
	{
		if (isActionHeld(Canvas.UP))
		{
			return 1;
		}
		if (isActionHeld(Canvas.DOWN))
		{
			return 4;
		}
		if (isActionHeld(Canvas.LEFT))
		{
			return 8;
		}
		if (isActionHeld(Canvas.RIGHT))
		{
			return 2;
		}
		return 0;
	}

	public static final boolean isKeyHeld(int keyCode)
	{
		if (keyCode >= 0)
		{
			return (userKeys2 & 1L << keyCode) > 0L;
		}
		return (pendingKeys & 1L << -keyCode) > 0L;
	}

	public static final boolean isActionHeld(int action)
	{
		return (pressedKeys & 1L << action) > 0L;
	}

	public static final void clearPressedKeys()
	{
		pressedKeys = 0L;
	}

	public static final void clearHeldKeys()
	{
		userKeys2 = 0L;
		pendingKeys = 0L;
	}

	public static final int getKeyPressTime()
	{
		return actionStartTime;
	}

	public static final int getKeyReleaseTime()
	{
		return actionEndTime;
	}

	public static final void resetKeyTimes()
	{
		actionStartTime = 0;
		actionEndTime = 0;
	}

	/**
	 * @return the negated press time if time is the last press time and the key
	 * was released since or is held for less than minDuration, else the press time
	 */
	public static final int checkPressTime(int time, int minDuration)
	{
		int now = getTime();
		int pressTime = getKeyPressTime();
		int releaseTime = getKeyReleaseTime();
		if (time == pressTime && (pressTime < releaseTime || now - pressTime < minDuration))
		{
			return -pressTime;
		}
		return pressTime;
	}

	/**
	 * applies the key releases that came in during the last frame
	 */
	public static final void releaseKeyState()
	{
		pressedKeys &= ~releasedKeys1;
		releasedKeys1 = 0L;
		userKeys2 &= ~userKeys;
		userKeys = 0L;
		pendingKeys &= ~pendingKeys2;
		pendingKeys2 = 0L;
	}

	public static final void handleKeyPressed(int keyCode)
	{
		synchronized (lock)
		{
			keyPressFrame = frameCounter;
			if (keyCode == 0)
			{
				return;
			}
			actionStartTime = getTime();
			if (keyCode >= 0 && keyCode <= 63)
			{
				userKeys2 |= 1L << keyCode;
				userKeys &= ~(1L << keyCode);
			}
			else if (keyCode < 0 && keyCode >= -63)
			{
				pendingKeys |= 1L << -keyCode;
				pendingKeys2 &= ~(1L << -keyCode);
			}
			if (handleSoftKey(keyCode))
			{
				return;
			}
			int action;
			if ((action = mapGameAction(keyCode)) != 0)
			{
				pressedKeys |= 1L << action;
				releasedKeys1 &= ~(1L << action);
			}
			handleDigitKey(keyCode);
			if (tickKeys())
			{
				return;
			}
			if (isInputBlocked())
			{
				return;
			}
			if (action != 0 && dispatchGameAction(action))
			{
				return;
			}
			postEvent(58);
		}
	}

	/**
	 * a key released in the frame of its press is released at the next frame
	 */
	public static final void handleKeyReleased(int keyCode)
	{
		synchronized (lock)
		{
			if (keyCode == 0)
			{
				return;
			}
			actionEndTime = getTime();
			if (frameCounter > keyPressFrame)
			{
				if (keyCode >= 0 && keyCode <= 63)
				{
					userKeys2 &= ~(1L << keyCode);
				}
				else if (keyCode < 0 && keyCode >= -63)
				{
					pendingKeys &= ~(1L << -keyCode);
				}
			}
			else if (keyCode >= 0 && keyCode <= 63)
			{
				userKeys |= 1L << keyCode;
			}
			else if (keyCode < 0 && keyCode >= -63)
			{
				pendingKeys2 |= 1L << -keyCode;
			}
			int action;
			if ((action = mapGameAction(keyCode)) != 0)
			{
				if (frameCounter > keyPressFrame)
				{
					pressedKeys &= ~(1L << action);
				}
				else
				{
					releasedKeys1 |= 1L << action;
				}
			}
		}
	}

	/**
	 * moves value by delta within 0..count-1, wrapping or clamping
	 */
	public static final int stepIndex(int value, int count, boolean wrap, int delta)
	{
		if (delta != 0)
		{
			value += delta;
			count--;
			if (value < 0)
			{
				value = wrap ? count : 0;
			}
			if (value > count)
			{
				value = wrap ? 0 : count;
			}
			clearPressedKeys();
			clearHeldKeys();
		}
		return value;
	}

	public static final int stepIndex(int value, int count, boolean wrap)
	{
		return stepIndex(value, count, wrap, dyFromBits(getDirectionMask()));
	}

	public static final void setClipRect(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}

	public static final void clipRectangle(Graphics g, int x, int y, int width, int height)
	{
		g.clipRect(x, y, width, height);
	}

	public static final void drawLineSegment(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public static final void fillRectangle(Graphics g, int x, int y, int width, int height)
	{
		g.fillRect(x, y, width, height);
	}

	public static final void drawVerticalLine(Graphics g, int x, int y1, int y2)
	{
		g.drawLine(x, y1, x, y2);
	}

	public static final int rgb(int r, int g, int b)
	{
		return r << 16 | g << 8 | b;
	}

	/**
	 * blends two colours by their weights
	 */
	public static final int blendWeighted(int color1, int weight1, int color2, int weight2)
	{
		return blendColors(color1, color2, (weight2 << 8) / (weight1 + weight2));
	}

	/**
	 * blends from one colour to another, alpha 0..256; the blue and red
	 * channels are blended together, green apart
	 */
	public static final int blendColors(int from, int to, int alpha)
	{
		return (from & 0xff00ff) + (((to & 0xff00ff) - (from & 0xff00ff)) * alpha >> 8) & 0xff00ff
				| (from & 0xff00) + (((to & 0xff00) - (from & 0xff00)) * alpha >> 8) & 0xff00;
	}

	/**
	 * @return the scroller of the current scene, or null if it has none
	 */
	public static final TextScroller getActiveScroller()
	{
		int entry;
		if (((entry = getFrameTile(0, getCurrentScene(), 2)) & 0xff) != 1)
		{
			return null;
		}
		return sprites[entry >> 8 & 0xff];
	}

	public static final TextScroller prepareScroller()
	{
		TextScroller scroller = getActiveScroller();
		int textId = getFrameTile(0, getCurrentScene(), 2) >> 16 & 0xff;
		scroller.setText(textId == 0 ? midlet.getTitleText() : getMessage(63 + textId));
		return scroller;
	}

	public static final void registerScroller(TextScroller scroller, int slot, long startTime, int x, int y, int width)
	{
		scroller.setup(startTime, x, y, width);
		sprites[slot] = scroller;
	}


}
