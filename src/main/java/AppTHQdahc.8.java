import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
	public static AppTHQdahc midlet;
	public static Graphics graphics;
	public static int screenWidth;
	public static int screenHeight;
	public static int tickCount;
	public static int currentAudioIndex = -1;
	private static final byte[] scratch = new byte[10];
	private static boolean fallbackEnabled = true;
	public static final String[] messages = new String[254];
	public static int[] stats;
	public static final byte[] buffer;
	public static int audioLoadIndex;
	public static int index;
	public static int cursorY2;
	private static byte[] imageBytes;
	private static byte[] iconBytes;
	private static byte[][] fontInfo;
	public static int captionWidth;
	private static int bitShift;
	private static int drawFlags;
	private Timer timer;
	private static char charTable;
	public static int count;
	public static int languageIndex;
	private static final Stopwatch menuState;
	private static int lastCommand;
	public static int[] delays;
	public static int[] positions;
	public static byte[] stateBytes;
	public static int[] valueTable;
	public static int lifeCount;
	public static int lastIndex;
	public static String[] labels;
	public static int selection;
	public static boolean connected;
	private static boolean paintPending;
	public static int volume;
	public static StringBuffer logBuffer;
	public static int totalScore;
	public static int eventBits;
	public static int timerValue;
	public static int stateValue;
	public static boolean stateChanged;
	public static int gameStage;
	public static int curA;
	private static int stepCount;
	public static int[] settings;
	public static int savedIndex;
	public static String defaultLabel;
	public static String exitLabel;
	public static boolean drawingFlag;
	private static boolean urlOpened;
	private static int pendingFlags;
	public static int eventMask;
	private static boolean liveUrlOpened;

	public static final void drawLabel(String s, boolean b, boolean f) {
		Graphics g = graphics;

		drawClipRect(s == null ? 4503745662615607L : 3377746971983890L);

		if (s == null) {
			drawEntryAligned(g, 0, 0, 0, screenWidth, screenHeight, 0);
		} else {
			if (f == false) {
				drawWrappedText(g, 0, 0, screenWidth, screenHeight, s, 3, 3, 24);
			} else {
				drawWrappedText(g, 0, 0, screenWidth, screenHeight, s, 6, (b ? 0 : 6), 24);
			}
		}

		popClip();
	}

	public static final void drawCounter() {
		drawClipRect(8388619L);
		drawClipRect(18014407103479815L);
		drawTextLine(5, String.valueOf(totalScore), 10);
		popClip();
		popClip();
	}

	public static final void setMessage(String s, boolean showImage) {
		drawClipRect(showImage ? 3378150698909727L : 3377983195185220L);
		drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, s, 0, 6, 17);
		popClip();
	}

	public static final void refreshButtons(boolean showCenterText, boolean partialClearing) {
		if (partialClearing) {
			updateTone();
		}

		// soft keys
		if (showCenterText) {
			drawClipRect(459569889318L);
			setDrawColor(volume);
			popClip();
		} else {
			drawClipRect(412325249073L);
			setDrawColor(10027161);
			popClip();
		}

		// option buttons
		if (partialClearing == false) {
			TextScroller lg = getScroller();
			lg.draw(graphics);

			if (!showCenterText) {
				drawClipRect(6755828938113027L);
				if (TextScroller.hasPrevious()) {
					drawBottomStripes();
				}
				popClip();

				drawClipRect(6755992146870275L);
				if (TextScroller.isActive()) {
					drawTopStripes();
				}
				popClip();
			}
		}

		if (showCenterText) {
			drawStatusIcon();
		}
	}

	public static final void drawTitleBar(boolean full) {
		drawClipRectAt(639958515723L, 0, 0);

		if (full && gameStage > 1 && currentMode() != 5) {
			setDrawColor(1118549);
		}

		drawClipRect(845064888254473L);
		String s = getTitleLeft();
		String s2 = getTitleRight();

		drawTextLine(0, s, 6);
		drawTextLine(0, s2, 10);
		popClip();

		popClip();
	}

	public static final void drawHelp(String s1, boolean reels) {
		drawClipRect(549764202514L);
		drawTextLine(6, s1, 3);
		popClip();

		updateReels(reels);
	}

	public static final void drawFooter(String s) {
		drawClipRect(8388619L);
		setDrawColor(1118549);
		if (s != null && s.length() > 0) {
			drawClipRect(844424938127369L);
			drawTextLine(0, s, 3);
			popClip();
		}
		popClip();
	}

	public static final void showStatus() {
		showIfChanged(getName(74 + currentDifficulty()), false, false);

		if (isEnabled() || savedIndex != count) {
			savedIndex = count;
		}

		final int pageCount = getPageCount();
		// arrows towards the previous and the next page
		if (count > 0) {
			drawClipRect(6755828938113027L);
			drawBottomStripes();
			popClip();
		}
		if (count < pageCount - 1) {
			drawClipRect(6755992146870275L);
			drawTopStripes();
			popClip();
		}

		if (getCost() > 500) {
			drawClipRect(3377970310283300L);
			drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, getCreditsText(), 0, 6, 24);
			popClip();
		}
	}

	/**
	 * Redraws the screen only when it is enabled or the current screen has
	 * changed since the last call.
	 */
	public static final void showIfChanged(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled() || savedIndex != currentScreenId()) {
			drawLabelB(label, showImage, allDisplays, false);
			savedIndex = currentScreenId();
			drawEntry(allDisplays);
		}
	}

	public static final void drawLabelB(String label, boolean showImage, boolean menuMode, boolean keepButtons) {
		resetSpeeds();
		if (menuMode) {
			resetAndShowMain();
			drawFooter(label);
			if (!keepButtons) {
				drawClipRect(412325249073L);
				setDrawColor(curA);
				popClip();
			}
		} else {
			setDrawColor(curA);
			drawDrops();
			if (getCost() > 500) {
				drawLabel(label, showImage, currentMode() == 30);
			}

			if (connected && currentMode() == 1) {
				String s = getName(250);
				drawClipRect(8388619L);
				setDrawColor(1118549);
				drawTextLine(6, s, 17);
				popClip();
			}
		}

		drawTitleBar(menuMode);
	}

	public static final void showIfActive(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled()) {
			drawLabelB(label, showImage, allDisplays, false);
		}
	}

	public static final void drawWarning(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled()) {
			drawLabelB(label, showImage, allDisplays, false);

			if (getCost() > 500) {
				setOverlay(true);
			}
		}
	}

	public static final void showAndRefresh(String label, boolean showImage) {
		if (isEnabled()) {
			drawLabelB(label, showImage, false, false);
		}
		resetCursor();
	}

	public static final void setLargeScribleImages(String label, boolean showImage, String title, boolean drawFlag) {
		if (isEnabled()) {
			drawLabelB(label, showImage, drawFlag, false);
		}
		setMessage(title, false);
	}

	public static final void drawRules(String help) {
		if (isEnabled()) {
			setDrawColor(curA);
		}

		drawHelp(help, true);
	}

	public static final void showMenuText(String footer) {
		if (isEnabled()) {
			setDrawColor(curA);
			drawDrops();
		}

		drawHelp(footer, false);
	}

	public static final void resetAndShowMain() {
		clearClipState();
		drawCounter();
		drawTitleBar(true);
	}

	public static final void showTitle(String s) {
		if (isEnabled()) {
			clearClipState();
			drawCounter();
			drawFooter(s);
			drawTitleBar(true);
		}

		refreshButtons(false, false);
	}

	public static final void showField() {
		enableMenu(true);

		if (isLoaded()) {
			clearClipState();
			drawCounter();
			drawFooter("");
			drawTitleBar(true);
		}

		refreshButtons(true, false);
	}

	public static final void showSettings() {
		enableMenu(true);

		if (isLoaded()) {
			drawLabelB(null, false, false, true);
			drawTitleBar(false);
		}

		refreshButtons(true, false);
	}

	public static void showOrPrompt(String string, boolean showImage) {
		if (isLoaded()) {
			resetAndShowMain();
			drawFooter("");
		}

		if (string != null) {
			setMessage(string, true);
			return;
		}
		refreshButtons(showImage, false);
	}

	public static void restartMenu() {
		resetAndShowMain();
		drawFooter("");

		if (isLoaded()) {
			drawTitleBar(true);
		}
	}

	public static void finishMenu(boolean fontedTitlebar) {
		enableMenu(true);

		if (fontedTitlebar) {
			resetAndShowMain();
			drawFooter("");
		} else {
			drawLabelB(null, false, false, true);
		}

		refreshButtons(true, true);
		drawTitleBar(fontedTitlebar);
	}

	public static final void drawCenteredText(String footer) {
		if (isEnabled()) {
			setDrawColor(curA);
			drawTitleBar(false);
			drawClipRect(8388768L);
			drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, footer, 0, 0, 3);
			popClip();
		}
	}

	public static final void checkGameLink() {
		String links = null;
		if ((links = ((MIDlet) midlet).getAppProperty("GameLinkEnabled")) != null && "TRUE".equals(links)) {
			drawingFlag = true;
			final String currentLanguage = getCurrentLanguage();
			exitLabel = ((MIDlet) midlet).getAppProperty("GameUrl-" + currentLanguage);
			if ((links = ((MIDlet) midlet).getAppProperty("GameLinkName-" + currentLanguage)) != null) {
				defaultLabel = unescapeUnicode(links);
			}
		} else {
			drawingFlag = false;
		}
	}

	public static final int defaultMaskValue() {
		return 0;
	}

	public static void openGameLink() {
		drawWarning(defaultLabel, true, false);
	}

	public static boolean isGameLinkEnabled() {
		return drawingFlag;
	}

	public final void openGameUrl() {
		try {
			urlOpened = ((MIDlet) this).platformRequest(exitLabel);
		} catch (Exception e) {
			// the link simply stays unopened
		}
	}

	public final void reloadAll() {
		handleEvent2Stop();
		resetTimers();
		toggleMode(true);
	}

	public static void initCounters() {
		stats[0] = 128;
		stats[1] = (min(getCost(), entityDelay()) << 7) / entityDelay();

		drawRules(getName(1));
	}

	public final void resetScreen() {
		toggleMode(false);
		moveLeft();
	}

	public static String buildHeaderText() {
		final StringBuffer help = new StringBuffer();
		if (urlOpened) {
			help.append(getName(63));
		} else {
			help.append(getName(62));
		}
		replacePlaceholder(help, 0, exitLabel);
		return help.toString();
	}

	public static void showAboutScreen() {
		drawBackground();
		drawTitleBar(false);
	}

	public static void showHelpPage() {
		showMenuText(getName(1));
	}

	public static void showLevelSelect() {
		drawRules(getName(1));
	}

	public static void showHighScores() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(3));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void showEmptyPage() {
		showIfChanged(null, false, false);
	}

	public static void showStartGame() {
		showIfChanged(getName(37), true, false);
	}

	public static void showContinueGame() {
		showIfChanged(getName(42), true, false);
	}

	public static void showContinueGameNow() {
		showIfChanged(getName(42), true, true);
	}

	public static void showCredits() {
		drawCenteredText(getName(11));
	}

	public static void clearScreen() {
		drawRules(null);
	}

	public static void showGameOverOne() {
		showIfActive(getName(45), true, false);
	}

	public static void showGameOverTwo() {
		drawWarning(getName(45), true, false);
	}

	public static void showPlayerName() {
		drawWarning(getLiveName(), true, false);
	}

	public static void promptPlayerName() {
		showTitle(getLiveName());
	}

	public static void showRules() {
		drawCenteredText(getName(219));
	}

	public static void showErrorOne() {
		showIfActive(getName(4), true, false);
	}

	public static void showErrorTwo() {
		showAndRefresh(getName(4), true);
	}

	public static void showErrorWithMode() {
		showAndRefresh(getName(4), true);
		drawLabel(getName(4), true, currentMode() == 30);
	}

	public static void showErrorThree() {
		showAndRefresh(getName(4), true);
	}

	public static void showQuitPrompt() {
		drawLabelB(getName(37), false, false, false);
	}

	public static void showTip() {
		drawCenteredText(getName(12));
	}

	public static void showHintPage() {
		showMenuText(getName(1));
	}

	public static void showRankings() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(2));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void resumeGame() {
		resetAndShowMain();
	}

	public final void restoreMenu() {
		restartMenu();
	}

	public final void enablePause() {
		finishMenu(true);
	}

	public final void enableResume() {
		finishMenu(true);
	}

	public static void showPauseMenu() {
		showField();
	}

	public static void showOptionsMenu() {
		showField();
	}

	public static void clearTitle() {
		showTitle("");
	}

	public static void showWelcome() {
		resetAndShowMain();
		showIfChanged(getName(0), false, true);
	}

	public final void showSoundOption() {
		drawWarning(getName(isSoundEnabled() ? 245 : 246), false, false);
	}

	public static void showExitPrompt() {
		showSettings();
	}

	public static void showExitConfirm() {
		showSettings();
	}

	public static void showRecordsPage() {
		showIfChanged(getName(245), true, false);
	}

	public static void refreshStatus() {
		showStatus();
	}

	public static void showTotalScore() {
		startLogBuffer(getName(224));
		replacePlaceholder(logBuffer, 0, String.valueOf(totalScore));
		setLargeScribleImages(getName(242), false, logBuffer.toString(), false);
	}

	public static void showSaveOne() {
		showIfChanged(getName(246), true, false);
	}

	public static void showMenuFive() {
		showMenuText(getName(5));
	}

	public static void showMenuFiveAgain() {
		showMenuText(getName(5));
	}

	public static void showErrorCompact() {
		showAndRefresh(getName(4), true);
	}

	public static void showBlankMessage() {
		drawWarning("", true, false);
	}

	public static void hideMessage() {
		if (isLoaded()) {
			drawLabelB(null, false, false, true);
		}
	}

	public final void hideBanner() {
		finishMenu(false);
	}

	public final void hideBannerAgain() {
		finishMenu(false);
	}

	public static void showMenuOne() {
		showMenuText(getName(1));
	}

	public static void showLevelScore() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(3));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void showMenuOneAgain() {
		showMenuText(getName(1));
	}

	public static void showMenuFiveB() {
		showMenuText(getName(5));
	}

	public static void showMenuFiveC() {
		showMenuText(getName(5));
	}

	public static void showMenuScore() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(2));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void showLoadPage() {
		showIfChanged(getName(243), false, false);
	}

	public static void showSavePage() {
		drawWarning(getName(242), false, false);
	}

	public static void showSavePageAgain() {
		drawWarning(getName(242), false, false);
	}

	public static void showMenuForty() {
		showIfChanged(getName(41), false, false);
	}

	public static void showMenuOneB() {
		showMenuText(getName(1));
	}

	public static void showMenuSix() {
		showMenuText(getName(6));
	}

	public static void showMenuOneC() {
		showMenuText(getName(1));
	}

	public static void showMenuSixB() {
		showMenuText(getName(6));
	}

	public static void showMenuOneD() {
		showMenuText(getName(1));
	}

	public static void showMenuOneE() {
		showMenuText(getName(1));
	}

	public final void hideHint() {
		showOrPrompt(null, false);
	}

	public final void hideHintAgain() {
		showOrPrompt(null, false);
	}

	public final void handleEvent2(int event) {
		switch (event) {
			case 1:
				saveRecords("dahcgd");
				return;
			case 2:
				loadRecords("dahcgd");
				return;
			case 16:
				resetProgress();
				return;
			case 32:
				resetAllState();
				saveRecords("dahcgd");
				return;
			case 64:
				setLanguage(languageIndex);
				checkGameLink();
				break;
			case 16777216:
				return;
			case 33554432:
				return;
			default:
				break;
		}
	}

	public static boolean consumeFlag(int flag) {
		boolean set;
		if (set = (pendingFlags & flag) != 0) {
			pendingFlags &= ~flag;
			stats[1]++;
		}
		return set;
	}

	/** Handles the lowest pending event; returns true once none are left. */
	public final boolean dispatchPendingEvents() {
		for (int i = 0; i < 32; i++) {
			final int b = 1 << i;
			if (consumeFlag(b)) {
				handleEvent2(b);
				break;
			}
		}

		return pendingFlags == 0;
	}

	/** Queues the requested events and returns how many were added. */
	public static int collectEventBits(int size) {
		int flags = 0;
		int n = eventMask & 0xffffff;
		if (n != 0) {
			pendingFlags |= n;
			flags = 0 + bitCount(n);
		}

		n = defaultMaskValue();
		if (n != 0) {
			pendingFlags |= n;
			flags += bitCount(n);
		}

		return flags;
	}

	public static final void resetAllState() {
		clearDrawFlags();
		resetGameState();
		clearDrawFlags();
		clearHighScores();
		resetLevels();
	}

	public static final int computeChecksumValue(byte[] bytes, int position) {
		position = writeByte(bytes, position);
		position = writeFlags(bytes, position);
		position = checkScores(bytes, position);
		position = writeSettings(bytes, position);
		return position;
	}

	public static final int computeValueOf(byte[] bytes, int position) {
		position = readByte(bytes, position);
		position = readFlags(bytes, position);
		position = loadScores(bytes, position);
		position = readSettings(bytes, position);
		return position;
	}

	public static void runTaskWithMask5() {
		int mask = 5 | mapTypeToFlagB();
		eventMask = 16;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskWithMask9() {
		int mask = 9 | mapTypeToFlagA();

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskOne() {
		eventMask = 2;
		if (checkAvailable(1)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskThree() {
		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(3)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskWithGc() {
		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(16)) {
			System.gc();
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskOneNoGc() {
		eventMask = 1;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(3)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskNineCopy() {
		int mask = 9 | mapTypeToFlagA();
		eventMask = 1;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(mask)) {
			stats[1] = stats[0];
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskThirtyFive() {
		eventMask = 1;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(35)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskLowMask() {
		int mask = getModeFlags();
		eventMask = 32;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskHighMask() {
		int mask = getModeFlags();
		eventMask = 64;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskDefaultMask() {
		int mask = getModeFlags();
		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static final int mapTypeToFlagA() {
		switch (currentDifficulty()) {
		case 0:
			return 128;
		case 1:
			return 256;
		case 2:
			return 2048;
		case 3:
			return 512;
		case 4:
			return 1024;
		case 5:
			return 4096;
		case 6:
			return 8192;
		case 7:
			return 16384;
		case 8:
			return 32768;
		case 9:
			return 512;
		case 10:
			return 131072;
		case 11:
			return 262144;
		case 12:
			return 524288;
		case 13:
			return 65536;
		case 14:
			return 1048576;
		case 15:
			return 65536;
		case 16:
			return 512;
		case 17:
			return 2048;
		default:
			return 0;
		}
	}

	public static final int mapTypeToFlagB() {
		switch (currentDifficulty()) {
		case 3:
		case 9:
		case 16:
			return 4194304;
		case 4:
		case 8:
			return 2097152;
		case 7:
		case 12:
			return 16777216;
		case 13:
		case 14:
		case 15:
			return 8388608;
		default:
			return 0;
		}
	}

	public final void loadLiveUrl() {
		try {
			String urlValue = ((MIDlet) this).getAppProperty("VF-Live-URL");
			if (urlValue != null) {
				liveUrlOpened = ((MIDlet) this).platformRequest(urlValue);
			}
		} catch (Exception e) {
			// the link simply stays unopened
		}
	}

	public final void restartGame() {
		restartScreen();
	}

	public final void retryRestart() {
		restartGame();
	}

	public final String buildLiveUrlText() {
		String urlValue = ((MIDlet) this).getAppProperty("VF-Live-URL");
		if (urlValue == null) {
			urlValue = "N/A";
		}
		if (liveUrlOpened) {
			startLogBuffer(getName(63));
		} else {
			startLogBuffer(getName(62));
		}
		replacePlaceholder(logBuffer, 0, urlValue);
		return logBuffer.toString();
	}

	public final String getLiveUrlText() {
		return buildLiveUrlText();
	}

	public static String buildFormatA() {
		startLogBuffer("{h}{c}");
		logBuffer.append(getName(9));
		logBuffer.append("|{h}");
		logBuffer.append(getName(10));
		logBuffer.append("||{c}");
		logBuffer.append(getName(250));
		logBuffer.append("|{c}");
		logBuffer.append(getName(251));
		return logBuffer.toString();
	}

	public static String buildFormatB() {
		startLogBuffer("{h}{c}");
		logBuffer.append(getName(9));
		logBuffer.append("|{h}");
		logBuffer.append(getName(10));
		logBuffer.append("||{c}");
		logBuffer.append(getName(253));
		logBuffer.append("|{c}");
		logBuffer.append(getName(252));
		return logBuffer.toString();
	}

	public final void restartAgain() {
		restartScreen();
	}

	public static void showNullScreen() {
		showTitle(null);
	}

	public final void restartThird() {
		restartScreen();
	}

	private static void restartScreen() {
		setDrawColor(curA);
		getScroller().draw(graphics);
		drawTitleBar(false);
		enableMenu(true);
	}
}
