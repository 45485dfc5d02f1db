import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements PlayerListener, Runnable {
    public static int status;
    private static int[] charWidths = new int[72];
    private static final int[] glyphCodes = new int[254];
    public static int screenWidth;
    public static int screenHeight;
    private static boolean drawOffset;
    private static boolean cursorSide;
    private static boolean redrawPending;
    private static int keyState;
    private static boolean inputLocked;
    private static long lastTickTime;
    public static int count;
    public static int flags;
    private static boolean flagD;
    public static boolean optionEnabled;
    public static byte difficulty;
    public static int mapWidth2;
    public static int mapHeight;
    public static int cameraY;
    public static int tileDiv;
    public static final int baseSpeed;
    public static final int rangeBonus;
    public static final int defaultDamage;
    public static final int stopDistance;
    public static final int lowDamage;
    public static final int[] keyDownCodes;
    private static int needsRedraw;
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
    private static int[] lastDx;
    private static int[] lastDy;
    public static int[] entityDelay;
    public static byte[] unitAlive;
    public static int activeIndex;
    public static int[] drawOrder;
    public static byte[] entityDirection;
    public static int[] lastMoveTime;
    public static byte[] bufferE;
    public static byte[] bufferF;
    public static byte[] bufferG;
    public static int[] levelStats;
    public static byte[] bufferH;
    public static int[] stateChangeTime;
    public static int[] actionTime;
    public static int[] targetX;
    public static int[] targetY;
    public static int[] offsetsX;
    public static byte[] tileIndex;
    public static byte[] bufferJ;
    public static int[] modeChangeTime;
    public static int[] orderTargetX;
    public static int[] orderTargetY;
    public static int[] durations;
    public static int[] enemyFlags;
    public static int[] orderEntity;
    public static int[] orderTime;
    public static int[] orderDistance;
    public static int attackPower;
    public static int moveDy;
    public static int buildSlot;
    public static int selectedX;
    public static int selectedY;
    public static int heroUnit;
    public static int bossUnit;
    public static int mapOffsetX;
    public static int mapOffsetY;
    public static int frameCounter;
    public static StringBuffer logBuffer;
    public static final int frameDelay2;
    public static int actionDelay;
    public static int actionDelayMax;
    public static int levelType;
    public static int levelVariant;
    public static int killCount;
    public static boolean buildInProgress;
    public static int comboCount;
    public static int lastCombo;
    public static int pendingUnit;
    public static int pendingTarget;
    public static boolean hasAudio;
    public static int pendingTarget2;
    public static boolean alwaysDraw;
    public static int gamePhase;
    public static Stopwatch eventSink;
    public static boolean[] optionSwitches;

    private static final void updateSoldiers() {
        for (int i = 0; i < 30; i++) {
            int index = i + 60;
            byte type = unitTypes[index];
            if (type == -1 || entityDelay[index] != Integer.MAX_VALUE) continue;
            updateSoldierMovement(i);
        }
    }

    public static final int getTargetX(int slot) {
        byte group = bufferE[slot];
        int target = bufferG[slot];
        if (target == 0) {
            return targetX[group];
        }
        return -1;
    }

    public static final int getTargetY(int slot) {
        byte group = bufferE[slot];
        int target = bufferG[slot];
        if (target == 0) {
            return targetY[group];
        }
        return -1;
    }

    private static final void updateSoldierMovement(int slot) {
        byte group = bufferE[slot];
        byte kind = bufferJ[group];
        int speed = keyDownCodes[kind];
        if (speed == 0 || activeIndex == -1) return;

        int realIndex = slot + 60;
        int curX = cellX[realIndex];
        int curY = cellY[realIndex];
        int vx = 0;
        int vy = 0;
        int tx = getTargetX(slot);
        int ty = getTargetY(slot);

        if (kind > 4 && tx != -1 && ty != -1) {
            int dist = 13;
            vx = dxFromBits(entityDirection[slot]) * dist;
            vy = dyFromBits(entityDirection[slot]) * dist;
            vx = scaleUnit(vx);
            vy = scaleUnit(vy);
            if (lastMoveTime[slot] + 500 < getEnemyHealth()) {
                vx = (tx - curX) / (offsetsX[group] << 1);
                vy = (ty - curY) / (offsetsX[group] << 1);
            }
            if (realIndex == activeIndex) {
                int dx = tx - curX;
                int dy = ty - curY;
                if (Math.abs(dx) <= Math.abs(vx) + 1) vx = dx;
                if (Math.abs(dy) <= Math.abs(vy) + 1) vy = dy;
            }
        }

        attackPower = vx;
        moveDy = vy;
        if (Math.abs(attackPower) > 0 || Math.abs(moveDy) > 0) {
            boolean blocked = resolveCollisions(realIndex, curX, curY);
            int stepVx = attackPower;
            int stepVy = moveDy;
            int step = stepScale(stepVx, stepVy, speed);
            moveEntity(realIndex, divFixed(stepVx, step), divFixed(stepVy, step), true, blocked);
            if (blocked) return;
            if (lastMoveTime[slot] + 500 < getEnemyHealth()) {
                byte dir = (byte) dominantAxisBits(tx - curX, ty - curY);
                setDirection(slot, dir, false);
            }
        } else if (bufferF[slot] != 4 && (flags & 1) == 0) {
            bufferF[slot] = 0;
        }
    }

    /**
     * Pushes a unit away from overlapping entities and blocking tiles and
     * returns {@code true} if it was blocked.
     */
    private static final boolean resolveCollisions(int entity, int x, int y) {
        int half = entityWidth[entity] >> 1;
        int halfH = costs[entity] >> 1;
        int left = x - half;
        int top = y - halfH;
        boolean blocked = false;

        for (int i = 0; i < 90; i++) {
            byte type = unitTypes[i];
            if (type == -1 || i == entity) continue;
            int aw = entityLeft[i];
            int ah = entityTop[i];
            int aHalf = entityWidth[i] >> 1;
            int aHalfH = costs[i] >> 1;
            int rx = left - (aw + aHalf);
            int ry = top - (ah + aHalfH);
            int touchX = (entityWidth[entity] + entityWidth[i]) >> 1;
            int touchY = (costs[entity] + costs[i]) >> 1;
            if (Math.abs(rx) < touchX && Math.abs(ry) < touchY) {
                if (i < 60) {
                    blocked = true;
                } else if (i == activeIndex) {
                    applyDamage(2);
                    onUnitHit(entity, -1, true);
                } else if (entity == activeIndex && i >= 60) {
                    applyDamage(2);
                    onUnitHit(i, -1, true);
                    continue;
                }
                separateEntities(rx, ry, touchX, touchY);
            }
        }

        int tx = toCellX(left);
        int ty = toCellX(top);
        byte passable = getTileFlag(tx, ty);
        if (passable == 4 || passable == 22) {
            blocked = true;
            int wx = cellCenterX(tx);
            int wy = cellCenterY(ty);
            int dw = left - wx;
            int dh = top - wy;
            int touchX = (entityWidth[entity] + scaleUnit(13)) >> 1;
            int touchY = (costs[entity] + scaleUnit(13)) >> 1;
            separateEntities(dw, dh, touchX, touchY);
        }
        return blocked;
    }

    private static final void separateEntities(int dx, int dy, int touchX, int touchY) {
        int dist = max(sqrtFixed(mulFixed(dx, dx) + mulFixed(dy, dy)), 1);
        int ux = divFixed(dx, dist);
        int uy = divFixed(dy, dist);
        if (Math.abs(ux) >= Math.abs(uy)) {
            if (signum(ux) == signum(uy)) uy = ux;
            else uy = -ux;
        } else {
            if (signum(ux) == signum(uy)) ux = uy;
            else ux = -uy;
        }
        int pushX = Math.abs(touchX - dx);
        int pushY = Math.abs(touchY - dy);
        attackPower += mulFixed(ux, pushX) / 1;
        moveDy += mulFixed(uy, pushY) / 1;
    }

    /**
     * Moves an entity by the given delta and updates cached draw
     * values.
     */
    public static final boolean moveEntity(int entity,
                                            int dx,
                                            int dy,
                                            boolean updateTexture,
                                            boolean blocked) {
        if (dx == 0 && dy == 0) return true;
        int newX = entityLeft[entity] + dx;
        int newY = entityTop[entity] + dy;
        int left = cellX[entity] + dx;
        int top = cellY[entity] + dy;

        if (left < 0 || newX > mapWidth2 ||
                top < 0 || newY > mapHeight) {
            removeEntity(entity);
            return false;
        }

        entityLeft[entity] = newX;
        entityTop[entity] = newY;
        cellX[entity] = left;
        cellY[entity] = top;
        lastDx[entity] = dx;
        lastDy[entity] = dy;

        if (entity == activeIndex) {
            selectedX = left;
            selectedY = top;
            byte groupId = bufferE[activeIndex - 60];
            if (pendingTarget2 != -1 &&
                    entityDelay[pendingTarget2] == 2147483647) {
                boolean reached = withinRange(targetX[groupId] - left,
                        targetY[groupId] - top,
                        69632);
                if (reached) removeEntity(pendingTarget2);
            }
            refreshSelection(true);
        }

        if (updateTexture && entity >= 60 && entity < 90) {
            int slot = entity - 60;
            if ((flags & 1) == 0) {
                bufferF[slot]++;
                if (bufferF[slot] >= 4) bufferF[slot] = 0;
            }
            if (blocked) {
                setDirection(slot, (byte) dominantAxisBits(dx, dy), false);
            }
        }

        return true;
    }

    public static final void setDirection(int slot, byte direction, boolean force) {
        if (slot + 60 == activeIndex && hasAudio && !force) return;
        if (direction != entityDirection[slot])
            lastMoveTime[slot] = getEnemyHealth();
        if (slot + 60 == activeIndex)
            refreshSelection(false);
        entityDirection[slot] = direction;
    }

    /** Updates queued order objects. */
    public static final void updateOrders() {
        for (int i = 0; i < 35; i++) {
            int slot = i + 90;
            if (unitTypes[slot] == -1) continue;
            if (updateOrder(i)) continue;
            i--;
        }
    }

    /**
     * Updates a single order object and returns {@code false} if it was
     * removed.
     */
    public static final boolean updateOrder(int orderIndex) {
        int realOrder = orderIndex + 90;
        if (orderTargetX[orderIndex] == -1) return true;

        byte type = unitTypes[realOrder];
        if (type == 62) return true;

        int left = entityLeft[realOrder];
        int top = entityTop[realOrder];
        int targetX = orderTargetX[orderIndex];
        int targetY = orderTargetY[orderIndex];
        int vx = targetX - (left + entityWidth[realOrder]);
        int vy = targetY - (top + costs[realOrder]);

        if (vx == 0 && vy == 0 &&
                type >= 62 && type <= 69) {
            removeEntity(orderIndex + 90);
            return false;
        }

        int dist = defaultDamage;
        switch (type) {
            case 14: dist = baseSpeed; break;
            case 52: dist = baseSpeed << 1; break;
            case 62: dist = stopDistance; break;
            case 63:
            case 66:
            case 68: dist = lowDamage; break;
            case 64:
                dist = rangeBonus;
                if (entityDelay[realOrder] < 1000)
                    dist = 1 +
                            rangeBonus *
                                    entityDelay[realOrder] / 1000;
                break;
            case 67: dist = rangeBonus; break;
        }
        int div = stepScale(vx, vy, dist);
        int moveX = divFixed(vx, div);
        int moveY = divFixed(vy, div);
        moveEntity(realOrder, moveX, moveY, true, false);
        return true;
    }

    public static final void renderEntities() {
        for (int i = 0; i < 125; i++) {
            int entity = drawOrder[i];
            if (entity == -1) return;
            byte type = unitTypes[entity];
            int right = cellX[entity];
            int bottom = cellY[entity];
            int depth = getDrawDepth(entity);
            drawEntity(entity, type, right, bottom, depth);
        }
    }

    public static final void refreshScreen() {
        tickFrame();
    }

    public static final int spawnSoldier(int type, int charWidth, int charHeight, int x, int y) {
        if (needsRedraw == 60) return -1;
        int entity = findFreeSlot(0);
        needsRedraw++;
        unitTypes[entity] = (byte) type;
        addToDrawOrder(entity);
        entityDelay[entity] = Integer.MAX_VALUE;
        if (currentDifficulty() == 4 && (type == 40 || type == 41)) pendingUnit = entity;
        if (!setEntityBounds(entity, x, y, charWidth, charHeight)) return -1;
        unitAlive[entity] = (type > 39) ? (byte) 2 : (byte) 1;
        return entity;
    }

    public static final int spawnWorker(int type, int x, int y, byte group) {
        if (soldierCount == 30) return -1;
        int entity = findFreeSlot(60);
        int slot = entity - 60;
        int tileSize = getFrameTile(9, type + -0, 1);
        bufferH[slot] = (byte) tileSize;
        stateChangeTime[slot] = -1;
        bufferF[slot] = 0;
        bufferE[slot] = group;
        entityDelay[entity] = Integer.MAX_VALUE;
        offsetsX[group]++;
        setEntityAction(slot, (byte) 0, -1, true);
        soldierCount++;

        unitTypes[entity] = (byte) type;
        addToDrawOrder(entity);
        if (type == 0) {
            buildInProgress = false;
            activeIndex = entity;
            stateChangeTime[slot] = getEnemyHealth() + 5000;
        } else if (type == 10) {
            bossUnit = entity;
            setEntityAction(slot, (byte) 2, activeIndex, true);
        }

        int workerWidth = scaleUnit(getFrameTile(9, type + -0, 0));
        workerWidth = mulFixed(workerWidth, tileDiv);
        if (!setEntityBounds(entity, x, y, workerWidth, workerWidth)) return -1;
        if (type == 0 && hasAudio) {
            refreshSelection(true);
        } else if (type == 10) {
            entityDirection[slot] = (byte) dominantAxisBits(selectedX - entityLeft[entity], selectedY - entityTop[entity]);
        } else {
            entityDirection[slot] = 4;
        }
        return entity;
    }

    public static final int findFreeSlot(int from) {
        for (int i = from; i < 125; i++) {
            if (unitTypes[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    public static final int spawnOrder(int type, int orderWidth, int x, int y, int targetX, int targetY, int entity, int duration, int enemyFlag) {
        if (buildingCount == 35) return -1;
        orderWidth = mulFixed(orderWidth, tileDiv);
        int newEntity = findFreeSlot(90);
        int slot = newEntity - 90;
        orderEntity[slot] = entity;
        durations[slot] = duration;
        enemyFlags[slot] = enemyFlag;
        orderTime[slot] = getPlayerHealth();
        entityDelay[newEntity] = Integer.MAX_VALUE;
        buildingCount++;

        unitTypes[newEntity] = (byte) type;
        addToDrawOrder(newEntity);
        if (type < 49 || type > 50) cargoCount++;
        if (!setEntityBounds(newEntity, x, y, orderWidth,
                orderWidth)) return -1;
        setOrderTarget(slot, targetX, targetY);
        return newEntity;
    }

    /**
     * Sets the target of an order object and calculates its heading.
     */
    public static final void setOrderTarget(int slot, int x, int y) {
        orderTargetX[slot] = x;
        orderTargetY[slot] = y;

        if (x != -1 && y != -1) {
            int right = x - cellX[slot + 90];
            int bottom = y - cellY[slot + 90];
            int angle = angleOf(((long) right << 32) | (bottom & 4294967295L));
            orderDistance[slot] = angle + 45;
        } else {
            orderDistance[slot] = -1;
        }
    }

    /** Assigns center/corner bounds and destroys invalid entities. */
    public static final boolean setEntityBounds(int slot, int centerX, int centerY, int aoeRadius, int targetG) {
        if (centerX < 0 || centerX - aoeRadius > mapWidth2 ||
                centerY < 0 || centerY - aoeRadius > mapHeight) {
            removeEntity(slot);
            return false;
        }
        cellX[slot] = centerX;
        cellY[slot] = centerY;
        entityLeft[slot] = centerX - aoeRadius;
        entityTop[slot] = centerY - targetG;
        entityWidth[slot] = aoeRadius;
        costs[slot] = targetG;

        return true;
    }

    private static final void addToDrawOrder(int entity) {
        for (int i = 0; i < 125; i++) {
            if (drawOrder[i] != -1) continue;
            drawOrder[i] = entity;
            break;
        }
    }

    /** Sorts the draw order before drawing. */
    public static final void sortDrawOrder() {
        for (int i = 0; i < 125; i++) {
            if (drawOrder[i] == -1) continue;

            int entity = drawOrder[i];
            int x = cellX[entity];
            int y = cellY[entity];
            int value = mulFixed(x - (entityWidth[entity] >> 1),
                    y - (costs[entity] >> 1));

            int insert = i;
            int j = i + 1;
            while (j < 125) {
                if (drawOrder[j] == -1) break;
                int other = drawOrder[j];
                if (entityLeft[other] < x &&
                        entityTop[other] < y) {
                    if (entityLeft[entity] > cellX[other] ||
                            entityTop[entity] > cellY[other] ||
                            value > mulFixed(cellX[other] - (entityWidth[other] >> 1), cellY[other] - (costs[other] >> 1))) {
                        drawOrder[insert] = other;
                        insert = j;
                    }
                }
                j++;
            }
            drawOrder[insert] = entity;
        }
    }

    public static final void removeEntity(int entity) {
        if (entity < 60) {
            needsRedraw--;
            if (unitTypes[entity] == 14 && entity == pendingTarget)
                pendingTarget = -1;
            else if (entity == heroUnit)
                heroUnit = -1;
        } else if (entity < 90) {
            if (entity == activeIndex) activeIndex = -1;
            if (entity == bossUnit) bossUnit = -1;
            soldierCount--;
            int groupId = entity - 60;
            if (gamePhase == 1 && bufferE[groupId] > 0 &&
                    bufferJ[bufferE[groupId]] == 9 &&
                    offsetsX[bufferE[groupId]] == 1) resetPhase();
            if (bufferE[groupId] != -1) offsetsX[bufferE[groupId]]--;
        } else {
            int type = unitTypes[entity];
            if (type < 49 || type > 50) cargoCount--;
            if (entity == buildSlot) {
                buildSlot = -1;
                clearMenuLabels();
            }
            int orderIndex = entity - 90;
            if (type == 67) {
                if (orderEntity[orderIndex] != -1 && unitTypes[orderEntity[orderIndex]] != -1)
                    setEntityAction(orderEntity[orderIndex], (byte) 0, -1, false);
            } else if (type == 68) {
                if (orderEntity[orderIndex] != -1 && unitTypes[orderEntity[orderIndex]] != -1) {
                    bufferF[orderEntity[orderIndex]] = 0;
                    if (bufferG[orderEntity[orderIndex]] == 1) {
                        setEntityAction(orderEntity[orderIndex], (byte) 0, -1, false);
                    }
                }
            } else if (type >= 62 && type <= 66 && enemyFlags[orderIndex] == 0) {
                if (comboCount >= 4) {
                    lastCombo = comboCount;
                    refreshCoinMenu();
                }
                comboCount = 0;
            } else if (count == 9 && type == 50) {
                int amount = (difficulty == 1) ? 75 : 50;
                drawCell(amount, entity);
            }
            if (pendingTarget2 == entity) pendingTarget2 = -1;
            buildingCount--;
        }

        unitTypes[entity] = -1;
        // Drop the entity from the draw order and shift the rest down.
        boolean shift = false;
        for (int i = 0; i < 124; i++) {
            if (drawOrder[i] == entity) shift = true;
            if (shift) drawOrder[i] =
                    drawOrder[i + 1];
            if (drawOrder[i] == -1) break;
        }
        drawOrder[124] = -1;
    }

    /** Checks whether the order object collides with any unit. */
    public static final boolean isBlocked(int entity) {
        int left = entityLeft[entity];
        int top = entityTop[entity];
        int right = cellX[entity];
        int bottom = cellY[entity];
        int startX = left - (lastDx[entity] >> 1);
        int startY = top - (lastDy[entity] >> 1);
        int endX = startX - entityWidth[entity];
        int endY = startY - costs[entity];

        for (int i = 0; i < 90; i++) {
            if (unitTypes[i] == -1 || i == entity) continue;
            if (i >= 60 && orderEntity[entity - 90] == i - 60)
                continue;

            int otherLeft = entityLeft[i];
            int otherTop = entityTop[i];
            int otherRight = cellX[i];
            int otherBottom = cellY[i];

            if ((right < otherLeft || otherRight < left ||
                    bottom < otherTop || otherBottom < top) &&
                    (endX < otherLeft || otherRight < startX ||
                            endY < otherTop || otherBottom < startY))
                continue;

            if (i < 60) {
                if (handleUnitAttack(entity, i)) return true;
            } else {
                if (handleUnitTap(entity, i)) return true;
            }
        }
        return false;
    }

    public static final int getDrawDepth(int entity) {
        if (entity >= 90 || entity < 60) return 0;
        return entityDirection[entity - 60] +
                bufferF[entity - 60] * 13;
    }

    public static final boolean isSelectionLost() {
        if (activeIndex == -1) return true;
        byte groupId = bufferE[activeIndex - 60];
        if (cellX[activeIndex] == targetX[groupId] &&
                cellY[activeIndex] == targetY[groupId]) return false;
        return true;
    }

    public static final void setEntityMode(int slot, byte mode, int enemyType, boolean isBoss) {
        if (bufferJ[slot] == 5 && getEnemyHealth() <
                modeChangeTime[slot] + 3000 || bufferJ[slot] == 10 && !isBoss) return;
        bufferJ[slot] = mode;
        modeChangeTime[slot] = getEnemyHealth();
        if (mode == 7) {
            locateTileData(tileIndex[slot]);
            targetX[slot] = mapOffsetX;
            targetY[slot] = mapOffsetY;
            for (int i = 0; i < 30; i++) {
                if (bufferE[i] != slot) continue;
                if (bufferG[i] == 0 || bufferG[i] == 11 ||
                        bufferG[i] == 5)
                    setEntityAction(i, (byte) 4, -1, false);
            }
        }

        if (mode == 10) {
            int entity = -1;
            if (enemyType != -1)
                entity = findNearestCell(enemyType);
            if (entity == -1 || entity == activeIndex) {
                targetX[slot] = selectedX;
                targetY[slot] = selectedY;
            } else {
                targetX[slot] = entityLeft[entity];
                targetY[slot] = entityTop[entity];
            }
        }

        if (mode <= 4) {
            for (int i = 0; i < 30; i++) {
                if (bufferE[i] != slot) continue;
                bufferF[i] = 0;
            }
        }
    }

    public static final void setEntityAction(int slot, byte action, int actionTarget, boolean highPriority) {
        if (slot == -1) return;
        if (unitTypes[slot + 60] == 10 && action == 0) return;
        if (!highPriority && (bufferG[slot] == 9 || bufferG[slot] == 12)) return;
        actionTime[slot] = getEnemyHealth();
        bufferG[slot] = action;
        levelStats[slot] = actionTarget;
    }

    public static final int findNearestEnemy(int x, int y, int maxDist) {
        int closest = -1;
        int closestDist = Integer.MAX_VALUE;

        for (int i = 60; i < 90; i++) {
            if (unitTypes[i] == -1 || i == activeIndex)
                continue;
            if (entityDelay[i] < Integer.MAX_VALUE) continue;

            int w = entityWidth[i];
            int cx = cellX[i] - (w >> 1);
            int cy = cellY[i] - (costs[i] >> 1);
            int dx = x - cx;
            if (dx < 0) dx = -dx;
            int dy = y - cy;
            if (dy < 0) dy = -dy;
            if (dx + dy >= closestDist) continue;

            closest = i;
            closestDist = dx + dy;
        }
        if (maxDist == -1) return closest;
        if (closestDist <= maxDist) return closest;
        return -1;
    }
}
