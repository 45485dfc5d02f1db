import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements PlayerListener, Runnable {
    public static int tickCount;
    private static int selectedIndex = -1;
    public static int index2;
    public static int index;
    private static long timestamp;
    private static byte[] img;
    private static int imgWidth;
    private static long dist2;
    private static long duration;
    private static boolean busyFlag;
    public static byte difficulty;
    public static int cameraX;
    public static int cameraY;
    public static int tileDiv;
    public static final int baseSpeed2;
    public static final int defaultDamage;
    private static int holdTimer;
    // Entity slots: 0..59 objects, 60..89 enemies and the hero, 90 and up projectiles.
    public static byte[] unitTypes;
    public static int[] entityLeft;
    public static int[] entityTop;
    public static int[] cellX;
    public static int[] cellY;
    public static int[] entityWidth;
    public static int[] entityHeight;
    // Integer.MAX_VALUE marks an entity that does not expire.
    public static int[] lifetimes;
    public static byte[] intact;
    public static int index3;
    public static byte[] bufferE;
    public static byte[] bufferG;
    public static byte[] bufferH;
    public static int[] durations;
    public static int[] enemyTimers;
    public static int[] squadSizes;
    public static byte[] squadOrders;
    public static int[] alertTimes;
    public static int[] squadTargets;
    public static int[] squadTimers;
    public static int[] projectilePower;
    public static int[] projectileHits;
    public static int[] projectileShooter;
    public static int lastIndex;
    public static int lastFrameTime;
    public static int bossIndex;
    public static int bossHits;
    public static int markedEnemy;
    public static boolean shieldActive;
    public static int strikeX;
    public static int strikeY;
    public static StringBuffer resLog;
    public static final int strikeRadius;
    public static int actionDelay;
    public static int actionDelayMax;
    public static int weaponType;
    public static int weaponLevel;
    public static int lives;
    public static int deathCount;
    public static boolean heroSafe;
    public static boolean heroDying;
    public static int deathTime;
    public static int comboCount;
    public static int lastKillTime;
    public static int strikeType;
    public static int strikeDelay;
    public static int strikeTargetType;
    public static int collectorIndex;
    public static int collectedCount;
    public static boolean alarmRaised;
    public static int armoredHealth;
    private static final int pickupSize;
    public static byte pickupKind;
    public static int pickupTimer;
    public static final int shotRange;
    public static boolean notifyWeaponChange;
    public static int alarmCounter;
    public static boolean collisionFlag;
    public static int missionState;
    public static int enemiesRemaining;
    public static int shotsFired;
    public static int shotsHit;
    public static int bestCombo;
    public static Announcer announcer;
    public static int bonusCount;
    public static boolean[] entityPlaced;
    public static int levelScore;
    public static int levelTime;
    public static int bonusScore;
    public static int killScore;
    public static int accuracyScore;
    public static int totalScore;
    public static int[] scoreTable;

    public static final void updateWeapons() {
        if (actionDelay > 0) {
            actionDelay--;
        }
        if (strikeType != -1) {
            strikeDelay -= currentTime() - lastFrameTime;
            strikeDelay = max(0, strikeDelay);
            if (strikeDelay == 0) {
                startStrike(strikeType);
                int centerX = strikeX + toFixed(6);
                int centerY = strikeY + toFixed(6);
                for (int slot = 0; slot < 30; slot++) {
                    int enemy = slot + 60;
                    byte type;
                    if ((type = unitTypes[enemy]) != -1 && type != 0) {
                        int dx = centerX - (cellX[enemy] - (entityWidth[enemy] >> 1));
                        int dy = centerY - (cellY[enemy] - (entityHeight[enemy] >> 1));
                        if (strikeTargetType == -1 || strikeTargetType == type) {
                            int absX = dx;
                            if ((dx < 0 ? -absX : absX) <= strikeRadius) {
                                int absY = dy;
                                if ((dy < 0 ? -absY : absY) <= strikeRadius) {
                                    strikeEnemy(enemy);
                                }
                            }
                        }
                    }
                }
                strikeType = -1;
                strikeTargetType = -1;
            }
        }
    }

    public static final void scheduleStrike(int type, int delay, int targetType) {
        GameMidlet.strikeType = type;
        GameMidlet.strikeDelay = delay;
        GameMidlet.strikeTargetType = targetType;
        onStrikeScheduled();
    }

    public static final void strikeEnemy(int enemy) {
        if (lifetimes[enemy] == Integer.MAX_VALUE) {
            int effect;
            if ((effect = spawnEntity(56, 1, cellX[enemy], cellY[enemy], -1, -1, -1, -1, -1)) != -1) {
                lifetimes[effect] = 1600;
            }
            if (missionState == 1) {
                int slot = enemy - 60;
                if (bufferE[slot] > 0 && squadOrders[bufferE[slot]] == 9 && squadSizes[bufferE[slot]] == 1) {
                    missionState = 0;
                }
            }
            if (bufferH[enemy - 60] > 1) {
                bufferH[enemy - 60] = 1;
            }
            durations[enemy - 60] = 0;
            damageEnemy(enemy, 3, false);
            enemiesRemaining--;
        }
    }

    public static final void fireWeapon() {
        actionDelay = actionDelayMax;
        shotsFired++;
        int count = 0;
        int originX = cellX[index3] - (entityWidth[index3] >> 1);
        int originY = cellY[index3] - (entityHeight[index3] >> 1);
        int direction = aimDirection();
        long packed = 0L;
        int extraX = 0;
        int extraY = 0;
        switch (weaponType) {
            case 0:
                {
                    int power = 30 * weaponLevel;
                    long offset = polarOffset(direction, shotRange);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    fireChainShot(originX, originY, targetX, originY + (int) offset, power, true);
                    break;
                }
            case 1:
            case 4:
                {
                    int power = 30 * weaponLevel;
                    long offset = polarOffset(direction, shotRange);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    int targetY = originY + (int) offset;
                    spawnEntity(62 + weaponType, toFixed(tableValue(11, weaponType, 2)), originX, originY, targetX, targetY, index3 - 60, power, 0);
                    int step = 0;
                    project(originX, originY);
                    int startX = GameMidlet.cameraX;
                    int startY = GameMidlet.cameraY;
                    project(targetX, targetY);
                    Effects.addTracer(startX, startY, GameMidlet.cameraX, GameMidlet.cameraY, 100);
                    break;
                }
            case 2:
                {
                    long offset = polarOffset(direction, shotRange);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    int shot;
                    if ((shot = spawnEntity(62 + weaponType, toFixed(tableValue(11, weaponType, 2)), originX, originY, targetX, originY + (int) offset, index3 - 60, 30 * weaponLevel, 0)) != -1) {
                        lifetimes[shot] = 2660;
                    }
                    break;
                }
            default:
                break;
        }
        alertNearbyEnemies(index3);
    }

    public static final boolean isWeaponReady() {
        if (actionDelay == 0) {
            return true;
        }
        return false;
    }

    public static final void setWeapon(int type, int level) {
        GameMidlet.weaponType = type;
        GameMidlet.weaponLevel = level;
        if (GameMidlet.weaponType != -1) {
            actionDelayMax = tableValue(11, GameMidlet.weaponType, 1) + 2 - 2;
        } else {
            actionDelayMax = -1;
        }
        if (notifyWeaponChange) {
            Effects.weaponChanged();
        }
    }

    public static final boolean projectileHitsObject(int projectile, int target) {
        byte type = unitTypes[projectile];
        if (intact[target] != 0 && type != 14 && (unitTypes[target] < 11 || unitTypes[target] > 13)) {
            if (type == 68) {
                if (bossIndex != -1 && bossIndex == target) {
                    setEnemyOrder(projectileShooter[projectile - 90], (byte) 2, bossIndex, false);
                }
                removeEntity(projectile);
                return true;
            }
            int weapon = type - 62;
            int flags = tableValue(11, weapon, 0);
            int power = projectilePower[projectile - 90];
            if (unitTypes[target] == 14 && weapon < 5) {
                applyPickup();
                project(entityLeft[target], entityTop[target]);
                Effects.showPickup(cameraX, cameraY, pickupKind);
                removeEntity(target);
                if ((flags & 4) == 4) {
                    removeEntity(projectile);
                    return true;
                }
                return false;
            }
            if (target == bossIndex) {
                if (weapon < 5) {
                    return false;
                }
                destroyObject(target);
                removeEntity(projectile);
                return true;
            }
            if (weapon == 2) {
                spawnExplosion((projectilePower[projectile - 90] << 1) / 30, cellX[projectile], cellY[projectile]);
            } else if (weapon == 0 && power >= 50) {
                destroyObject(target);
            }
            if (intact[target] != 0) {
                if ((flags & 1) == 1) {
                    destroyObject(target);
                }
                if ((flags & 4) == 4) {
                    removeEntity(projectile);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static final boolean projectileHitsEnemy(int projectile, int target) {
        byte type;
        if ((type = unitTypes[projectile]) == 68) {
            int shooter = projectileShooter[projectile - 90];
            if (target == index3) {
                setEnemyOrder(shooter, (byte) 2, target, false);
            }
            removeEntity(projectile);
            return true;
        }
        boolean consumed = false;
        if (lifetimes[target] == Integer.MAX_VALUE) {
            int weapon;
            if ((weapon = type - 62) < 5 && projectileHits[projectile - 90] == 0) {
                shotsHit++;
                projectileHits[projectile - 90] = -1;
            }
            int flags = tableValue(11, weapon, 0);
            if (weapon == 0) {
                consumed = true;
            } else if (weapon == 2) {
                spawnExplosion((projectilePower[projectile - 90] << 1) / 30, cellX[projectile], cellY[projectile]);
            } else if (weapon == 4) {
                setEnemyOrder(target - 60, (byte) 9, -1, true);
            } else if (weapon == 5 && unitTypes[target] >= 6) {
                return false;
            }
            if ((flags & 2) == 2) {
                damageEntity(target, projectile, true);
            }
            if ((flags & 8) == 8) {
                consumed = true;
            }
        }
        if (consumed) {
            removeEntity(projectile);
        }
        return consumed;
    }

    public static final boolean enemyShoot(int slot, int target) {
        if (target != -1) {
            int enemy = slot + 60;
            int startX = cellX[enemy];
            int startY = cellY[enemy];
            long delta;
            long offset = polarOffset(-angleOf(delta = (long) (entityLeft[target] - entityLeft[enemy]) << 32 | entityTop[target] - entityTop[enemy] & 0xffffffffL), shotRange);
            long offsetCopy = offset;
            int targetX = startX + (int) (offset >> 32);
            long offsetCopy2 = offset;
            int shot;
            if ((shot = spawnEntity(68, toFixed(3), entityLeft[enemy], entityTop[enemy], targetX, startY + (int) offset, slot, target, -1)) != -1) {
                setEnemyOrder(slot, (byte) 1, -1, false);
            }
        }
        return false;
    }

    public static final void scaleProjectile(int projectile) {
        if ((unitTypes[projectile] == 63 || unitTypes[projectile] == 66 || unitTypes[projectile] == 62) && index3 != -1) {
            project(cellX[index3], cellY[index3]);
            int heroX = GameMidlet.cameraX;
            int heroY = GameMidlet.cameraY;
            project(cellX[projectile], cellY[projectile]);
            int shotX = GameMidlet.cameraX;
            int shotY = GameMidlet.cameraY;
            int charge = chargeLevel(projectilePower[projectile - 90]);
            int dx = shotX - heroX;
            int dy = shotY - heroY;
            int gap;
            int size = scaleDown(toFixed(max(((gap = difference(charge, sqrt(dx * dx + dy * dy))) < 0 ? -gap : gap) + 6, 7)), tileDiv);
            setBounds(projectile, cellX[projectile] + (size - entityWidth[projectile] >> 1), cellY[projectile] + (size - entityHeight[projectile] >> 1), size, size);
        }
    }

    public static final int chargeLevel(int power) {
        return max(power / 5, 5);
    }

    public static final int killScore(int weapon) {
        int points = 50;
        if (weapon != -1) {
            points = tableValue(11, weapon, 3);
        }
        return points * tableValue(10, min(comboCount, 10), 0) / 10;
    }

    public static final void spawnExplosion(int size, int x, int y) {
        int explosion;
        if ((explosion = spawnEntity(51, 4, x, y, -1, -1, -1, size, -1)) != -1) {
            lifetimes[explosion] = 5000;
            applyExplosion(size, x, y, false);
            alertNearbyEnemies(explosion);
        }
    }

    public static final void applyExplosion(int size, int x, int y, boolean weaken) {
        int radius = toFixed(size * 13);
        for (int entity = 0; entity < 90; entity++) {
            if (unitTypes[entity] != -1 && entity != index3
                    && withinRange(x - (cellX[entity] - (entityWidth[entity] >> 1)), y - (cellY[entity] - (entityHeight[entity] >> 1)), radius)) {
                if (entity < 60) {
                    destroyObject(entity);
                } else {
                    if (weaken && bufferH[entity - 60] > 1) {
                        bufferH[entity - 60] = 1;
                    }
                    damageEntity(entity, -1, true);
                }
            }
        }
    }

    public static final void killHero() {
        if (!heroDying && !Effects.busy && !heroSafe) {
            lives--;
            deathCount++;
            int effect;
            if ((effect = spawnEntity(71, 0, cellX[index3], cellY[index3], -1, -1, index3, 0, -1)) != -1) {
                lifetimes[effect] = 3000;
            }
            heroDying = true;
            deathTime = gameTime();
            announcer.heroDied();
        }
    }

    public static final void destroyObject(int entity) {
        if (unitTypes[entity] < 46 && intact[entity] != 0 && unitTypes[entity] != 14) {
            int x = entityLeft[entity];
            int y = entityTop[entity];
            project(x - (x - cellX[entity] >> 1), y - (y - cellY[entity] >> 1));
            if (unitTypes[entity] != 16) {
                Effects.addDebris(cameraX, cameraY, 30000);
            }
            if (entity == bossIndex) {
                bossHits--;
                if (bossHits == 0) {
                    destroyObject(entity);
                    spawnExplosion(2, cellX[entity], cellY[entity]);
                    onBossDefeated();
                    intact[entity] = 0;
                }
            } else if (unitTypes[entity] != 14) {
                intact[entity] = 0;
            }
            if (currentLevel() == 15 && (unitTypes[entity] == 40 || unitTypes[entity] == 41)) {
                raiseAlarm();
                Effects.addAlarmEffect(cameraX, cameraY);
            }
            if (unitTypes[entity] >= 40 && unitTypes[entity] <= 44) {
                spawnExplosion(3, cellX[entity], cellY[entity]);
            }
            if (entity == collectorIndex) {
                cashInCollected();
                collectorIndex = -1;
            }
        }
        alertNearbyEnemies(entity);
    }

    public static final void raiseAlarm() {
        alarmRaised = true;
        for (int slot = 0; slot < 30; slot++) {
            int enemy = slot + 60;
            if (unitTypes[enemy] != -1 && unitTypes[enemy] == 8) {
                unitTypes[enemy] = 9;
                int size = tableValue(9, 0, 0);
                setBounds(enemy, cellX[enemy], cellY[enemy], size, size);
            }
        }
        onAlarm();
        setTrigger(177, 0);
        setTrigger(178, 2);
        setTrigger(179, 0);
    }

    public static final void damageHero(int amount) {
        int slot = index3 - 60;
        if (durations[slot] == -1 || durations[slot] < currentTime()) {
            bufferH[slot] -= amount;
            bufferH[slot] = (byte) max(0, bufferH[slot]);
            if (bufferH[slot] == 0) {
                killHero();
            }
        }
    }

    public static final void damageEntity(int entity, int source, boolean animate) {
        if (entity == index3) {
            if (unitTypes[source] > 66 || unitTypes[source] < 62) {
                damageHero(4);
                return;
            }
        } else if (lifetimes[entity] == Integer.MAX_VALUE) {
            damageEnemy(entity, source == -1 ? -1 : unitTypes[source] - 62, animate);
        }
    }

    public static final void damageEnemy(int enemy, int weapon, boolean animate) {
        int slot = enemy - 60;
        if (durations[slot] > currentTime()) {
            return;
        }
        bufferH[slot]--;
        if (unitTypes[enemy] == 10) {
            armoredHealth--;
            bufferH[slot] = (byte) armoredHealth;
            durations[slot] = currentTime() + 5000;
        } else if (unitTypes[enemy] == 7) {
            durations[slot] = currentTime() + 3000;
        }
        if (bufferH[slot] > 0) {
            project(cellX[enemy], cellY[enemy]);
            int offsetX = 0;
            int offsetY = 0;
            Effects.addSpark(cameraX + 3, cameraY - 19, 120 + random(40), 10);
            Effects.addSpark(cameraX - 3, cameraY - 19, -120 + random(40), 10);
            return;
        }
        byte squad = bufferE[slot];
        if (squadSizes[squad] > 1 && (squadOrders[squad] == 5 || squadOrders[squad] == 4)) {
            setSquadOrder(squad, (byte) 2, enemy - 60, false);
        }
        registerKill();
        alertNearbyEnemies(enemy);
        int points;
        awardScoreAt(points = killScore(weapon), enemy);
        if (enemy == markedEnemy) {
            spawnExplosion(2, cellX[enemy] - (entityWidth[enemy] >> 1), cellY[enemy] - (entityHeight[enemy] >> 1));
            Progress.counters[0] = Progress.limit - 18;
        }
        if (animate) {
            int corpse;
            if ((corpse = spawnEntity(47, tableValue(9, unitTypes[enemy] - 0, 0), cellX[enemy], cellY[enemy], -1, -1, -1, unitTypes[enemy], -1)) != -1) {
                lifetimes[corpse] = 500;
            }
            lifetimes[enemy] = 250;
            return;
        }
        removeEntity(enemy);
    }

    // Kills within two seconds of each other build up the combo.
    private static final void registerKill() {
        int time;
        if ((time = gameTime()) > lastKillTime + 2000) {
            comboCount = 1;
        } else {
            comboCount++;
            if (comboCount >= 4) {
                addBonus(2);
            }
        }
        if (comboCount > bestCombo) {
            bestCombo = comboCount;
        }
        lastKillTime = time;
    }

    public static final void awardScoreAt(int points, int entity) {
        awardScore(points, cellX[entity], cellY[entity]);
    }

    public static final void awardScore(int points, int x, int y) {
        if (difficulty == 1) {
            points = points * 3 >> 1;
        }
        int popup;
        if ((popup = spawnEntity(49, 1, x, y, -1, -1, -1, points, -1)) != -1) {
            lifetimes[popup] = 1000;
            return;
        }
        addScore(points, x, y);
    }

    public static final void alertNearbyEnemies(int source) {
        if (source != -1) {
            for (int enemy = 60; enemy < 90; enemy++) {
                if (unitTypes[enemy] != -1 && unitTypes[enemy] < 6) {
                    int slot = enemy - 60;
                    if ((squadOrders[bufferE[slot]] == 5 && currentTime() > alertTimes[slot] + 3000 || squadOrders[bufferE[slot]] == 4) && bufferG[slot] == 0
                            && squadSizes[bufferE[slot]] > 1 && withinRange(cellX[source] - cellX[enemy], cellY[source] - cellY[enemy], 139264)) {
                        setEnemyOrder(slot, (byte) 4, -1, false);
                    }
                }
            }
        }
    }

    public static final void spawnHeroEffect() {
        if (index3 != -1) {
            project(entityLeft[index3], entityTop[index3]);
            Effects.addBurst(cameraX, cameraY);
            int effect;
            if ((effect = spawnEntity(53, 1, entityLeft[index3], entityTop[index3], -1, -1, -1, -1, -1)) != -1) {
                lifetimes[effect] = 3000;
            }
        }
    }

    public static final void alertAllEnemies() {
        for (int slot = 0; slot < 30; slot++) {
            byte type;
            if ((type = unitTypes[slot + 60]) != -1) {
                switch (type) {
                    case 0:
                        break;
                    case 2:
                        setEnemyOrder(slot, (byte) 4, -1, true);
                        break;
                    default:
                        setEnemyOrder(slot, (byte) 9, -1, true);
                        break;
                }
            }
        }
    }

    public static final void spawnBonusEffect(int x, int y) {
        Effects.flash();
        int effect;
        if ((effect = spawnEntity(59, 1, x, y, -1, -1, -1, -1, -1)) != -1) {
            lifetimes[effect] = 3000;
        }
    }

    // Steps a probe towards the target until it is blocked, then leaves a beam
    // along the travelled path and chains on to the nearest enemy while power remains.
    public static final void fireChainShot(int fromX, int fromY, int toX, int toY, int power, boolean first) {
        int probe;
        if ((probe = spawnEntity(62, toFixed(tableValue(11, weaponType, 2)), fromX, fromY, -1, -1, index3 - 60, power, first ? 0 : -1)) != -1) {
            int dx = toX - fromX;
            int dy = toY - fromY;
            int steps = stepCount(dx, dy, defaultDamage);
            int stepX = stepSize(dx, steps);
            int stepY = stepSize(dy, steps);
            int travelX = stepX;
            int travelY = stepY;
            int stopped = 0;
            while (stepX != 0 || stepY != 0) {
                if (!moveEntity(probe, stepX, stepY, true, false)) {
                    stopped = 1;
                    break;
                }
                if (hasCollided(probe)) {
                    stopped = 1;
                    break;
                }
                int remainingX = toX - cellX[probe];
                int remainingY = toY - cellY[probe];
                int remainingSteps = stepCount(remainingX, remainingY, defaultDamage);
                stepX = stepSize(remainingX, remainingSteps);
                stepY = stepSize(remainingY, remainingSteps);
                travelX += stepX;
                travelY += stepY;
            }
            if (stopped == 0) {
                removeEntity(probe);
            }
            int beam = spawnEntity(62, toFixed(tableValue(11, weaponType, 2)), fromX, fromY, fromX + travelX, fromY + travelY, index3 - 60, power, -1);
            project(fromX + travelX, fromY + travelY);
            Effects.addImpact(cameraX, cameraY, 10);
            if (beam != -1) {
                lifetimes[beam] = 500;
                int next;
                if (power > 30 && (next = findTargetNear(fromX + travelX, fromY + travelY, 208896)) != -1) {
                    fireChainShot(fromX + travelX, fromY + travelY, cellX[next] - (entityWidth[next] >> 1), cellY[next] - (entityHeight[next] >> 1), power - 30, false);
                    return;
                }
            }
            return;
        }
    }

    public static final boolean collectItem(int item) {
        if (collectorIndex != -1) {
            collectedCount++;
            int marker;
            if (collectedCount == 1 && (marker = spawnEntity(61, 1, cellX[collectorIndex] - (entityWidth[collectorIndex] >> 1), cellY[collectorIndex] - (entityHeight[collectorIndex] >> 1), -1, -1, -1, -1, -1)) != -1) {
                lifetimes[marker] = 10000;
            }
            removeEntity(item);
            return true;
        }
        return false;
    }

    public static final void cashInCollected() {
        for (int n = 0; n < collectedCount; n++) {
            registerKill();
            awardScore(killScore(2), cellX[collectorIndex] - toFixed((n + 1) * 6), cellY[collectorIndex] - toFixed((n + 1) * 6));
        }
        collectedCount = 0;
    }

    public static final void clearPickup() {
        pickupKind = -1;
        pickupTimer = -1;
    }

    public static final void spawnPickup(int x, int y, byte kind) {
        if (kind == 1) {
            kind = (byte) (2 + random(2));
        }
        GameMidlet.pickupKind = kind;
        int pickup;
        if ((pickup = spawnItem(14, pickupSize, pickupSize, x, y)) != -1) {
            lifetimes[pickup] = 10000;
        }
    }

    public static final void applyPickup() {
        byte kind;
        if ((kind = GameMidlet.pickupKind) == 1) {
            kind = (byte) (2 + random(2));
        }
        switch (kind) {
            case 2:
                lives++;
                break;
            case 3:
                durations[index3 - 60] = currentTime() + 10000;
                shieldActive = true;
                break;
            case 4:
                applySpecialPickup();
                break;
            default:
                break;
        }
        addBonus(1);
        updateHud();
    }
}
