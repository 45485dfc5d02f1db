import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
	public static GameScreen currentScreen;
	// --- static fields ---
	public static AppTHQdahc midlet;
	public static int screenState;
	private static int tickStep = 1;
	public static final String[] messages = new String[254];
	public static int audioLoadIndex;
	public static int index;
	private static boolean checkedB;
	private static boolean checkedC;
	private static boolean checkedD;
	private static long frameTimeStamp;
	private static boolean locked;
	private static byte[] imageBytes;
	private static int imageWidth;
	private static int imageHeight;
	private static long distanceSquared;
	private static long heldKeysPositive;
	private static int bitShift;
	private static long[] timestamps;
	private static final Stopwatch menuState;
	private static int unitCount;
	private static int[] offsets3;
	private static int[] bases;
	private static int stackDepth;
	private static int enemyCount2;
	private static int killCount2;
	private static boolean flagE;
	private static boolean flagF;
	public static boolean cursorSide;
	public static byte difficulty;
	public static boolean paused;
	public static int scaleX;
	public static int mapWidth2;
	public static int mapHeight;
	public static int cameraX;
	public static int cameraY;
	public static int lineHeight;
	public static int projectedRow;
	public static int tileDiv;
	public static final int[] keyUpCodes;
	public static final int[] keyRepeatCodes;
	public static final int pickupRadius;
	private static int unitCounter;
	public static int soldierCount;
	private static int buildingCount;
	public static int cargoCount;
	public static byte[] unitTypes;
	public static int[] entityLeft;
	public static int[] entityTop;
	public static int[] cellX;
	public static int[] cellY;
	public static int[] entityWidth;
	public static int[] costs;
	private static int[] entityVelX;
	private static int[] entityVelY;
	public static int[] lifeTimers;
	public static byte[] unitAlive;
	public static int activeIndex;
	public static int[] entityLinks;
	public static byte[] entityDirection;
	public static int[] lastMoveTime;
	public static byte[] bufferE;
	public static byte[] bufferF;
	public static byte[] bufferG;
	public static int[] levelStats;
	public static byte[] bufferH;
	public static int[] unitCooldown;
	public static int[] stateChangeTime;
	public static int[] targetX;
	public static int[] targetY;
	public static int[] offsetsX;
	public static byte[] bufferI;
	public static byte[] bufferJ;
	public static int[] modeChangeTime;
	public static int[] orderTargetX;
	public static int[] orderTargetY;
	public static int[] durations;
	public static int[] enemyFlags;
	public static int[] orderEntity;
	public static int[] orderTime;
	public static int[] orderDistance;
	public static int lastIndex;
	public static int sizeOffset;
	public static int buildSlot;
	public static String[] labelTable;
	public static int coinCount;
	public static int selectedX;
	public static int selectedY;
	public static int heroUnit;
	public static int focusSlot;
	public static int bossUnit;
	public static boolean loadedFlag;
	public static boolean canFire;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int cursorMapX;
	public static int cursorMapY;
	public static int mapWidth;
	public static int frameTick;
	private static byte[] randomBytes;
	private static byte[] buffer2;
	public static int scrollStep;
	public static int frameCounter;
	public static int volume;
	public static int menuCursor;
	public static StringBuffer logBuffer;
	public static int lastScore;
	public static int totalScore;
	public static final int frameDelay2;
	public static int levelType;
	public static int killCount;
	public static int pendingUnit;
	public static final int moveSpeed;
	public static boolean hasAudio;
	public static int triggerId;
	public static boolean menuFlag;
	public static boolean alwaysDraw;
	public static int gamePhase;
	public static Stopwatch adler;
	public static int animFrame;
	public static boolean[] entityPlaced;
	public static boolean[] flagsB;
	public static boolean fastMode;
	public static int curA;
	public static int savedIndex;

	// Each set bit of the stage mask selects a condition that must hold or must not hold.
	private static final boolean hasUnmetCondition() {
		int bit = 0;
		for (long mask = timestamps[unitCount]; mask != 0L; mask >>= 1) {
			if (mask % 2L != 0L) {
				if (isRequired(conditionType(bit) & 255)) {
					if (!isConditionMet(bit)) {
						return true;
					}
				}
				else if (isConditionMet(bit)) {
					return true;
				}
			}
			bit++;
		}
		return false;
	}
	private static final boolean isConditionMet(int condition) {
		int value;
		if ((value = getFrameTile(1, condition, 0)) == 2) {
			int found = 0;
			for (int j = 0; j < stackDepth; j++) {
				if (bases[j] == condition) {
					found = 1;
					break;
				}
			}
			if (found == 0) {
				return true;
			}
			return false;
		}
		if (offsets3[value] == condition) {
			return true;
		}
		return false;
	}
	private static final void startStageTimer() {
		menuState.accumulate();
		enemyCount2 = gameTime();
		if (isRequired(conditionType(57) & 255)) {
			int duration;
			if ((duration = getFrameTile(0, unitCount, 1) >>> 16) > 0) {
				killCount2 = enemyCount2 + duration;
				return;
			}
			killCount2 = 2147483647;
		}
	}
	private static final void clearConditions() {
		stackDepth = 0;
		for (int i = 0; i < offsets3.length; i++) {
			offsets3[i] = -128;
		}
	}
	public static final boolean advanceOption() {
		if (optionCount() == 0) {
			return false;
		}
		int current;
		int next = current = selectedOption();
		switch (unitCount) {
			case 1:
			case 2:
			case 10:
			case 29:
			case 35:
			case 36:
				next = wrapIndexDefault(selectedOption(), optionCount(), true);
			default:
				break;
		}
		if (next != current) {
			selectOption(next);
			return true;
		}
		return false;
	}
	public static final void drawStyled(int style, Graphics graphics, int x, int y, int width, int height, int color) {
		switch (style) {
			case 1:
				midlet.drawSelectedBox(graphics, x, y, width, height, color);
				return;
			case 2:
				midlet.drawBox(graphics, x, y, width, height, color);
				return;
			case 3:
				midlet.drawBar(graphics, x, y, width, height, color);
				return;
			case 4:
				midlet.drawPanel(graphics, x, y, width, height, color);
				return;
			default:
				return;
		}
	}
	public static final void resetSettings() {
		difficulty = 0;
		cursorSide = false;
		paused = false;
	}
	public static final int writeSettings(byte[] data, int offset) {
		for (int n = 0; n < 18; n++) {
			data[offset++] = cursorSide ? (byte) 0 : (byte) 1;
			data[offset++] = difficulty;
		}
		return offset;
	}
	public static final int readSettings(byte[] data, int offset) {
		for (int n = 0; n < 18; n++) {
			cursorSide = data[offset++] == 0;
			difficulty = data[offset++];
		}
		return offset;
	}
	public static String getTitleText() {
		return getName(241);
	}
	public static boolean isCursorSide() {
		return cursorSide;
	}
	public static boolean isPaused() {
		return paused;
	}
	public static void selectDifficultyLow() {
		difficulty = 0;
	}
	public static void selectDifficultyHigh() {
		difficulty = 1;
	}
	public static final void unlockExtras() {
		cursorSide = true;
		paused = true;
		entityPlaced[18] = true;
	}
	public static final void initProjection() {
		mapWidth2 = tileToFixed(13 * mapWidth);
		mapHeight = tileToFixed(13 * frameTick);
		scaleX = isqrt(13 * frameTick * 13 * frameTick >> 1);
		int tileWidth = 13;
		int tileHeight = 17;
		tileDiv = divFixed(tileWidth << 12, tileHeight << 12);
	}
	public static final int tileToFixed(int value) {
		return value * 69632 / 13;
	}
	public static final int fixedToTile(int value) {
		return value * 13 / 69632;
	}
	public static final void screenToMap(int x, int y) {
		int scaledX = tileToFixed(x - scaleX);
		int scaledY = tileToFixed(y);
		int termX1 = trigScale(-45 + 90, scaledX);
		int termY1 = trigScale(-45, scaledY);
		int termY2 = trigScale(-45 + 90, scaledY);
		int termX2 = trigScale(-45, scaledX);
		lineHeight = termX1 - termY1;
		projectedRow = termY2 + termX2;
	}
	public static final void mapToScreen(int x, int y) {
		int termX1 = trigScale(45 + 90, x);
		int termY1 = trigScale(45, y);
		int termY2 = trigScale(45 + 90, y);
		int termX2 = trigScale(45, x);
		cameraX = fixedToTile(termX1 - termY1) + scaleX;
		cameraY = fixedToTile(termY2 + termX2);
	}
	// Rounds a fixed-point map coordinate to the nearest cell.
	public static final int fixedToCell(int value) {
		return value / 69632 + (value % 69632 > 34816 ? 1 : 0);
	}
	public static final int cellXToFixed(int cell) {
		return cell * 69632;
	}
	public static final int cellYToFixed(int cell) {
		return cell * 69632;
	}
	public static final long packCell(int x, int y) {
		return (long) cellXToFixed(x) << 32 | cellYToFixed(y) & 0xffffffffL;
	}
	public static final int distanceScale(int dx, int dy, int limit) {
		int absX = dx < 0 ? -dx : dx;
		int absY = dy < 0 ? -dy : dy;
		int estimate;
		if ((estimate = max((absX + absY << 1) / 3, max(absX, absY))) > limit) {
			return divFixed(estimate, limit);
		}
		return 4096;
	}
	public static final boolean isWithinRadius(int dx, int dy, int radius) {
		if (mulFixed(dx, dx) + mulFixed(dy, dy) <= mulFixed(radius, radius)) {
			return true;
		}
		return false;
	}
	public static final void initEntities() {
		if (unitTypes == null) {
			cellX = new int[90 + 35];
			cellY = new int[90 + 35];
			unitTypes = new byte[90 + 35];
			entityLeft = new int[90 + 35];
			entityTop = new int[90 + 35];
			entityWidth = new int[90 + 35];
			costs = new int[90 + 35];
			lifeTimers = new int[90 + 35];
			entityLinks = new int[90 + 35];
			entityDirection = new byte[30];
			lastMoveTime = new int[30];
			bufferF = new byte[30];
			bufferE = new byte[30];
			bufferG = new byte[30];
			stateChangeTime = new int[30];
			levelStats = new int[30];
			bufferH = new byte[30];
			unitCooldown = new int[30];
			entityVelX = new int[90 + 35];
			entityVelY = new int[90 + 35];
			targetY = new int[30];
			targetX = new int[30];
			offsetsX = new int[30];
			bufferI = new byte[30];
			bufferJ = new byte[30];
			modeChangeTime = new int[30];
			orderTargetX = new int[35];
			orderTargetY = new int[35];
			durations = new int[35];
			enemyFlags = new int[35];
			orderTime = new int[35];
			orderDistance = new int[35];
			orderEntity = new int[35];
			unitAlive = new byte[60];
			labelTable = new String[5];
		}
		resetEntities();
	}
	public static final void resetEntities() {
		for (int i = 0; i < 90 + 35; i++) {
			cellX[i] = -1;
			cellY[i] = -1;
			unitTypes[i] = -1;
			entityLeft[i] = -1;
			entityTop[i] = -1;
			entityLinks[i] = -1;
			lifeTimers[i] = 2147483647;
		}
		for (int i = 0; i < 30; i++) {
			bufferF[i] = 0;
			entityDirection[i] = 1;
			bufferE[i] = -1;
			levelStats[i] = -1;
			offsetsX[i] = 0;
			targetX[i] = -1;
			targetY[i] = -1;
			lastMoveTime[i] = 0;
			bufferI[i] = -1;
			bufferJ[i] = 0;
			unitCooldown[i] = -1;
		}
		clearMenuLabels();
		unitCounter = 0;
		soldierCount = 0;
		buildingCount = 0;
		cargoCount = 0;
		sizeOffset = 0;
		lastIndex = 0;
		activeIndex = -1;
		buildSlot = -1;
		coinCount = 0;
		heroUnit = -1;
		focusSlot = -1;
		bossUnit = -1;
		canFire = false;
		loadedFlag = true;
	}
	public static final void scheduleRespawn(int x, int y) {
		int slot = spawnOrder(54, 1, x, y, -1, -1, -1, -1, -1);
		selectedX = x;
		selectedY = y;
		if (slot != -1) {
			lifeTimers[slot] = 1600;
			return;
		}
		spawnWorker(0, x, y, (byte) 0);
		adler.start();
	}
	public static final void scheduleLevelEnd() {
		stopActions();
		if (activeIndex == -1) {
			changeState(61);
			return;
		}
		int slot;
		if ((slot = spawnOrder(55, 1, cellX[activeIndex], cellY[activeIndex], -1, -1, -1, -1, -1)) != -1) {
			lifeTimers[slot] = 1600;
			removeEntity(activeIndex);
			return;
		}
		changeState(61);
	}
	public static final void updateEntities() {
		int now = getPlayerHealth();
		if (hasAudio) {
			updateUnits();
			updateSoldiers();
		}
		updateOrders();
		int oddFrame = (animFrame & 1) == 1 ? 1 : 0;
		for (int slot = 0; slot < 90 + 35; slot++) {
			if (unitTypes[slot] != -1) {
				if (lifeTimers[slot] != 2147483647) {
					lifeTimers[slot] -= now - sizeOffset;
					if (lifeTimers[slot] < 0 && expireEntity(slot)) {
						continue;
					}
				}
				if (slot >= 90) {
					int order = slot - 90;
					if (unitTypes[slot] >= 62 && unitTypes[slot] <= 69 || unitTypes[slot] == 14) {
						if (oddFrame != 0) {
							drawSelection(slot);
						}
						isBlocked(slot);
					}
					if (unitTypes[slot] == 71) {
						int startTime = orderTime[order];
						if (durations[order] == 0 && now - startTime > 500) {
							spawnEffect(2, cellX[activeIndex] - (entityWidth[activeIndex] >> 1), cellY[activeIndex] - (costs[activeIndex] >> 1));
							durations[order]++;
						}
						else if (durations[order] == 1 && now - startTime > 500 && activeIndex != -1) {
							int spawned;
							if ((spawned = spawnOrder(47, getFrameTile(9, 0, 0), cellX[activeIndex], cellY[activeIndex], -1, -1, -1, 0, -1)) != -1) {
								lifeTimers[spawned] = 500;
							}
							lifeTimers[activeIndex] = 250;
							durations[order]++;
						}
					}
				}
			}
		}
		sortDrawOrder();
		sizeOffset = now;
	}
	public static final boolean expireEntity(int slot) {
		byte type;
		if ((type = unitTypes[slot]) >= 0 && type <= 10) {
			mapToScreen(cellX[slot], cellY[slot]);
			if (type == 7) {
				spawnEffect(4, cellX[slot], entityTop[slot]);
			}
			else if (type != 0) {
				int camX;
				int camY;
				Effect.spawnRing((camX = cameraX) << 12, (camY = cameraY) << 12, 1000, 1024, slot);
				for (int n = 0; n < 3; n++) {
					int offsetX = -7 + randomBelow(15);
					int offsetY = -7 + randomBelow(15);
					drawAt(60, cameraX + offsetX, cameraY + offsetY, randomBelow(5));
				}
			}
		}
		else if (type == 64) {
			spawnEffect((durations[slot - 90] << 1) / 30, cellX[slot], cellY[slot]);
		}
		else if (type == 53) {
			tickAllUnits();
		}
		else if (type == 49) {
			drawCell(durations[slot - 90], slot);
		}
		else if (type == 71) {
			if (killCount <= 0 && !alwaysDraw) {
				loseLevel();
			}
			else if (!alwaysDraw) {
				scheduleRespawn(cellX[slot], cellY[slot]);
			}
		}
		else if (type == 54) {
			spawnWorker(0, cellX[slot], cellY[slot], (byte) 0);
			if (loadedFlag) {
				int currentLevel;
				if ((currentLevel = currentDifficulty()) != 9 && currentLevel != 16) {
					selectMenuItem(0);
				}
				loadedFlag = false;
			}
			else {
				adler.start();
			}
		}
		else if (type == 55) {
			changeState(61);
		}
		else if (type == 58) {
			byte tileIndex;
			locateTileData(tileIndex = (byte) durations[slot - 90]);
			int spawned;
			if ((spawned = spawnOrder(57, 1, mapOffsetX, mapOffsetY, -1, -1, -1, tileIndex, -1)) != -1) {
				lifeTimers[spawned] = 1600;
			}
			else {
				ScriptInterpreter.spawnSprite(10, 1, tileIndex, (byte) -1, (byte) -1, (byte) 10, true);
			}
		}
		else if (type == 57) {
			ScriptInterpreter.spawnSprite(10, 1, (byte) durations[slot - 90], (byte) -1, (byte) -1, (byte) 10, true);
		}
		else if (type == 59) {
			damageArea(6, cellX[slot], cellY[slot], true);
			locateTileData(81);
			mapToScreen(mapOffsetX, mapOffsetY);
			cameraY += 13;
			int counter = 0;
			for (int row = 0; row < 8; row++) {
				int rowX = cameraX - row * 90 / 10;
				int rowY = cameraY - row * 90 / 10;
				for (int col = 0; col < 8; col++) {
					int tileX = rowX + col * 90 / 10;
					int tileY = rowY - col * 90 / 10;
					drawAt(41, tileX, tileY, 0);
					if (row < 3) {
						int burstX = tileX + (13 + randomBelow(13));
						int burstY = tileY + (13 + randomBelow(13));
						int copyX = burstX;
						int copyY = burstY;
						Effect.spawnBurst(burstX << 12, burstY << 12, 2000, 9);
					}
				}
			}
		}
		else if (type == 50 && durations[slot - 90] == triggerId) {
			triggerEvent();
			lifeTimers[slot] = 2147483647;
			return false;
		}
		removeEntity(slot);
		return true;
	}
	public static final void updateUnits() {
		int now;
		if (hasAudio && activeIndex != -1 && !alwaysDraw) {
			now = getEnemyHealth();
			int fifthFrame = animFrame % 5 == 0 ? 1 : 0;
			int fourthFrame = (animFrame & 3) == 0 ? 1 : 0;
			for (int unit = 0; unit < 30; unit++) {
				int slot = unit + 60;
				if (fourthFrame != 0 && unitTypes[slot] != -1 && lifeTimers[slot] == 2147483647) {
					if (focusSlot != -1 && slot == activeIndex) {
						locateTileData(focusSlot);
						if (isWithinRadius(mapOffsetX - (cellX[slot] - (entityWidth[slot] >> 1)), mapOffsetY - (cellY[slot] - (costs[slot] >> 1)), pickupRadius)) {
							reachGoal();
						}
					}
					if (slot != activeIndex) {
						switch (bufferG[unit]) {
							case 2:
								break;
							case 4:
								if (now > stateChangeTime[unit] + 500) {
									setEntityAction(unit, (byte) 0, -1, false);
									if (bufferJ[bufferE[unit]] != 7) {
										setEntityMode(bufferE[unit], (byte) 7, unit, false);
									}
								}
								break;
							case 5:
								if (now > stateChangeTime[unit] + 5000) {
									setEntityAction(unit, (byte) 0, -1, false);
								}
								break;
							case 9:
								if (now > stateChangeTime[unit] + 12000) {
									setEntityAction(unit, (byte) 11, -1, true);
								}
								break;
							case 11:
								if (stateChangeTime[unit] + 500 < now) {
									setEntityAction(unit, (byte) 0, -1, false);
								}
								break;
							case 12:
								if (now > stateChangeTime[unit] + 6000) {
									setEntityAction(unit, (byte) 11, -1, true);
								}
								break;
							default: {
								byte group;
								int dx = targetX[group = bufferE[unit]] - cellX[slot];
								int dy = targetY[group] - cellY[slot];
								if (bufferJ[group] == 8 && isWithinRadius(dx, dy, 101769)) {
									setEntityMode(group, (byte) 10, unit, false);
								}
								else if (isWithinRadius(dx, dy, 32137)) {
									locateTileData(bufferI[group]);
									if (targetX[group] == mapOffsetX && targetY[group] == mapOffsetY) {
										removeEntity(slot);
										coinCount++;
										if (gamePhase <= 1 && coinCount > escapeLimit()) {
											loseLevel();
										}
										else {
											selectMenuItem(3);
										}
									}
									else if (bufferJ[group] != 9) {
										byte tileData;
										if (pendingUnit != -1 && (tileData = getTileData(fixedToCell(targetX[group]), fixedToCell(targetY[group]))) == 31 && tryBuild(slot)) {
											continue;
										}
										targetX[group] = mapOffsetX;
										targetY[group] = mapOffsetY;
									}
								}
							}
								break;
						}
					}
				}
				if (offsetsX[unit] > 0) {
					if (bufferJ[unit] != 5 || modeChangeTime[unit] + 5000 >= now) {
						if (bufferJ[unit] == 2 && modeChangeTime[unit] + 500 < now) {
							int itemSlot = findItemSlot(unit);
							setEntityMode(unit, unitTypes[itemSlot] < 6 ? (byte) 7 : (byte) 8, itemSlot - 60, false);
						}
					}
					if (fifthFrame != 0 && bufferJ[unit] == 10) {
						for (int member = 0; member < 30; member++) {
							int memberSlot = member + 60;
							if (unitTypes[memberSlot] != -1 && bufferE[member] == unit) {
								int delay = keyUpCodes[difficulty];
								if (unitTypes[memberSlot] >= 8) {
									delay = keyRepeatCodes[difficulty];
								}
								if (bufferG[member] == 0) {
									bufferF[member] = 4;
									trySpawnTarget(member, findNearestCell(member));
								}
								else if (bufferG[member] == 2 && now > stateChangeTime[member] + delay) {
									bufferF[member] = 4;
									int target;
									if ((target = levelStats[member]) != -1) {
										target = findNearestCell(member);
									}
									if (target != -1) {
										long packed;
										int angle = angleOf(packed = (long) (cellX[target] - cellX[memberSlot]) << 32
										                          | cellY[target] - cellY[memberSlot] & 0xffffffffL);
										if (unitTypes[memberSlot] == 10) {
											// three shots spread 20 degrees apart
											int spreadAngle = angle - 20;
											for (int shot = 0; shot < 3; shot++) {
												long angleVector = packAngleVector(360 - spreadAngle, moveSpeed);
												int startX = cellX[memberSlot];
												long angleA = angleVector;
												int aimX = startX + (int) (angleVector >> 32);
												int startY = cellY[memberSlot];
												long angleB = angleVector;
												spawnOrder(67, tileToFixed(2), cellX[memberSlot], cellY[memberSlot], aimX, startY + (int) angleVector, member, -1, 0);
												spreadAngle += 20;
											}
										}
										else {
											long angleVector = packAngleVector(360 - angle, moveSpeed);
											int startX = cellX[memberSlot];
											long angleA = angleVector;
											int aimX = startX + (int) (angleVector >> 32);
											int startY = cellY[memberSlot];
											long angleB = angleVector;
											spawnOrder(67, tileToFixed(2), cellX[memberSlot], cellY[memberSlot], aimX, startY + (int) angleVector, member, -1, 0);
										}
										stateChangeTime[member] = now;
										int flash;
										if ((flash = spawnOrder(60, tileToFixed(2), cellX[memberSlot], cellY[memberSlot], -1, -1, member, -1, 0)) != -1) {
											lifeTimers[flash] = 150;
										}
										setDirection(member, (byte) dominantAxisBits(entityLeft[target] - entityLeft[memberSlot], entityTop[target] - entityTop[memberSlot]), false);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
