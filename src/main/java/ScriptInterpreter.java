import javax.microedition.lcdui.Graphics;

// Mission script interpreter plus the drawing routines of several
// effects.
//
// A script is copied into `script` and run by up to 8 cooperative
// "threads". Each thread executes commands until it has to wait for a
// condition or reaches its end. Command opcodes manipulate the world
// (spawn units, move the camera, queue text, etc.).
public final class ScriptInterpreter {
    // thread pool
    public static int[]  threadPos = new int[8];      // current script cursor per thread (800 = free)
    public static byte[] threadState = new byte[8];   // wait condition of each thread (-1 = running)
    public static int[]  threadWake = new int[8];     // time to wake / awaited event value
    public static byte[] labelThread = new byte[128];   // thread index started for each label
    public static byte[] script = new byte[800];      // bytecode storage
    public static int    scriptSize;                  // bytes of `script` currently in use
    // set once the level is finished; afterwards only op 16 is executed
    public static boolean paused;

    // allocate the backing arrays used by the script interpreter.
    public static final void initBuffers() {
        // The fields are already allocated at class load, so this only reallocates after `script`
        // has been set to null.
        if (script == null) {
            threadPos   = new int[8];
            threadState = new byte[8];
            threadWake  = new int[8];
            labelThread   = new byte[128];
            script      = new byte[800];
        }
    }

    // reset the interpreter to a clean state (no blocks loaded, all
    // threads detached, paused flag clear).
    private static void reset() {
        scriptSize = 0;
        for (int i = 0; i < 8; i++) {
            threadPos[i] = 800;
        }
        paused = false;
    }

    // load a script body from the data buffer at the given offset and
    // run it once. returns the offset after the script data.
    public static final int loadScript(int offset) {
        // Loading discards every running thread and overwrites storage from offset 0. The first 4
        // bytes at `offset` give the body length.
        reset();
        int length = AppTHQdahc.readInt(AppTHQdahc.buffer, offset);
        offset += 4;
        int end = copyScript(offset, length);
        // The new top-level thread runs immediately, once, before the first frame update.
        runThreads();
        return end;
    }

    // copy top-level block bytes into storage starting at the write cursor.
    private static int copyScript(int offset, int length) {
        int start = scriptSize;
        for (int k = 0; k < length; k++) {
            script[scriptSize++] = AppTHQdahc.buffer[offset + k];
        }
        // Top-level blocks get no label entry (owner -1), so op 3 cannot stop them.
        spawnThread(-1, start);
        return offset + length;
    }

    // attach a new thread to the block at `pos`. `owner` is the label
    // under which the thread is recorded, or -1 for top-level blocks.
    private static void spawnThread(int owner, int pos) {
        int slot = -1;
        for (int t = 0; t < 8; t++) {
            if (threadPos[t] == 800) {
                slot = t;
                break;
            }
        }
        // When all 8 slots are busy, the block is silently not started and the label keeps
        // whatever slot it recorded before.
        if (slot == -1) {
            return;
        }
        if (owner != -1) {
            labelThread[owner] = (byte) slot;
        }
        threadPos[slot]   = pos;
        threadState[slot] = -1;
    }

    // run threads and print any exception instead of letting it
    // escape. always returns false.
    private static boolean runSafely() {
        try {
            runThreads();
        } catch (Exception ex) {
            Exception failure = ex;
            ex.printStackTrace();
        }
        return false;
    }

    // called once per frame to execute script flow.
    public static final void update() {
        runSafely();
    }

    // check the wait condition of a thread; returns true while the
    // thread has to keep waiting. kind is the wait state and value its
    // argument.
    //   state 0: until the clock passes value
    //   state 1: until soldierCount - 1 <= value and no build is in progress
    //   state 2: while the selection is lost
    //   state 3: while cargo is pending
    private static boolean mustWait(int kind, int value) {
        // A paused script never waits, so any thread still alive reaches its next op 16 without
        // delay.
        if (paused) {
            return false;
        }
        switch (kind) {
        case 0: // wait for elapsed time
            if (value > AppTHQdahc.getLevelTime()) return true;
            break;
        case 1: // wait for squad size
            // The threshold byte is sign-extended before the compare, and the hero is excluded by
            // the "- 1". With a threshold of 3 the wait ends once soldierCount is 4 or less and no
            // respawn is running.
            if (((byte) value >= AppTHQdahc.soldierCount - 1) && !AppTHQdahc.heroRespawning) {
                break;
            }
            return true;
        case 2: // wait while the selection is lost
            return AppTHQdahc.isHeroAwayFromTarget();
        case 3: // wait while cargo is pending
            if (AppTHQdahc.cargoCount > 0) return true;
            break;
        }
        return false;
    }

    // run every live thread until it waits or ends; stops all work
    // when a step asks to yield.
    private static void runThreads() {
        for (int i = 0; i < 8; i++) {
            // The value 800 equals the size of `script`, so one comparison both detects a free
            // slot and keeps the cursor inside the buffer. Threads run in slot order, so a thread
            // spawned into a higher slot also runs in this same pass, while one spawned into a
            // lower slot first runs on the next call.
            while (threadPos[i] < 800) {
                if (threadState[i] != -1) {
                    if (mustWait(threadState[i], threadWake[i])) break;
                    threadState[i] = -1;
                }
                // A yielding step ends the whole pass. Threads in later slots do not run this
                // frame, and the yielding thread resumes at its next byte on the next call.
                if (executeStep(i)) return;
            }
        }
    }

    // fetch the next command byte for the current thread.
    private static int readByte(int thread) {
        return script[threadPos[thread]++];
    }

    // flow commands: jumps, thread starts and stops, loops and
    // chance jumps. always returns false.
    private static boolean executeFlowOp(int thread, int op, int base) {
        switch (op) {
        case 1: // relative jump
            // Offsets are relative to the opcode byte (`base`), not to the cursor after the
            // operand. The script bytes are signed, so one offset byte reaches -128..127 around
            // it.
            threadPos[thread] = base + readByte(thread);
            break;
        case 2: // spawn a sub-thread under a given label
        {
            int target = base + readByte(thread);
            // The target offset byte comes first and the label byte second. The order of these
            // reads fixes the operand layout.
            spawnThread(readByte(thread), target);
            break;
        }
        case 3: // kill the thread started under a label
            // Label entries start at 0, so killing a label that never started a thread frees slot
            // 0.
            threadPos[labelThread[readByte(thread)]] = 800;
            break;
        case 4: // loop decrement
        {
            int target = base + readByte(thread);
            if (script[threadPos[thread]] != 0) {
                script[threadPos[thread]]--;
                threadPos[thread] = target;
            } else {
                script[threadPos[thread]] = script[threadPos[thread] + 1];
                threadPos[thread] += 2;
            }
            break;
        }
        case 5: // end this thread
            threadPos[thread] = 800;
            break;
        case 13: // probabilistic jump
        {
            int target = base + readByte(thread);
            if (AppTHQdahc.randomBelow(100) < readByte(thread)) {
                threadPos[thread] = target;
            }
            break;
        }
        }
        return false;
    }

    // wait commands: put the thread into one of the wait states.
    // always returns false.
    private static boolean executeTimerOp(int thread, int op) {
        switch (op) {
        case 7: // wait for the given minutes and seconds
        {
            int first = readByte(thread);
            int second = readByte(thread);
            threadState[thread] = 0;
            // Operands are minutes and seconds in milliseconds, so bytes 1 and 30 wake the thread
            // 90000 ms later. Each byte is signed, so values reach at most 127.
            threadWake[thread] = AppTHQdahc.getLevelTime() + first * 60000 + second * 1000;
            break;
        }
        case 8: // wait on state 3
            threadState[thread] = 3;
            break;
        case 9: // wait on state 1 with the given threshold
        {
            threadState[thread] = 1;
            // The first operand byte is consumed but does not take part in the wait.
            int unused = readByte(thread);
            threadWake[thread] = readByte(thread);
            break;
        }
        case 14: // spawn the player, then wait on state 2
            spawnPlayer();
            AppTHQdahc.buildCaption(readByte(thread));
            threadState[thread] = 2;
            break;
        case 20: // wait for randomized delay
        {
            int first = readByte(thread);
            int second = readByte(thread);
            threadState[thread] = 0;
            // The wake time falls uniformly between `first` and `second` seconds. For bytes 2 and
            // 5 it is 2000 plus randomBelow(3001), which gives 2000..5000 ms after now.
            threadWake[thread] = AppTHQdahc.getLevelTime() + first * 1000 + AppTHQdahc.randomBelow((second - first) * 1000 + 1);
            break;
        }
        case 21: // wait a number of seconds (0 means 300 ms)
        {
            int first = readByte(thread);
            int delay = first * 1000;
            if (first == 0) {
                // A zero-second wait becomes 300 ms rather than no wait at all. scriptWakeTime is
                // updated in both cases.
                delay = 300;
            }
            AppTHQdahc.scriptWakeTime = AppTHQdahc.getLevelTime() + delay;
            if (delay != 0) {
                threadState[thread] = 0;
                threadWake[thread] = AppTHQdahc.scriptWakeTime;
            }
            break;
        }
        }
        return false;
    }

    // spawn commands: place a new entity at a tile position with a
    // given unit type, optionally ringing around a pivot.
    private static boolean executeSpawnOp(int thread, int op) {
        switch (op) {
        case 6: // spawn sprite
        {
            int first  = readByte(thread);
            int second = readByte(thread);
            byte tileA = (byte) readByte(thread);
            byte tileB = (byte) readByte(thread);
            byte frame = (byte) readByte(thread);
            byte kind  = (byte) readByte(thread);
            int  third = readByte(thread);
            // Script kinds are remapped before spawning: 8 becomes 4, and 4..7 move up to 5..8.
            // The seventh operand byte is consumed so the cursor lands on the next opcode.
            if (kind == 8) {
                kind = 4;
            } else if (kind >= 4 && kind < 8) {
                kind++;
            }
            // Tile operands are relative to 16, so script byte 0 names tile 16.
            spawnSprite(first, second, (byte) (16 + tileA),
                        (byte) (16 + tileB), (byte) (16 + frame),
                        kind, true);
            break;
        }
        }
        return false;
    }

    // world and camera commands. op 23 yields; all others return false.
    private static boolean executeActionOp(int thread, int op) {
        switch (op) {
        case 23: // skip one byte and yield
        {
            int held = readByte(thread);
            return true;
        }
        case 27: // start stopwatch
            AppTHQdahc.startTimers();
            break;
        case 28: // save cursor index
            AppTHQdahc.pauseTimers();
            break;
        case 29: // set range modifier
            // Stores the operand plus 2. Op 39 stores the operand unchanged.
            AppTHQdahc.setGamePhase(3 + readByte(thread) - 1);
            break;
        case 30:
            AppTHQdahc.releaseUnits();
            break;
        case 31: // set draw color
            AppTHQdahc.setFacing((byte) readByte(thread));
            break;
        case 32: // the player steers
            AppTHQdahc.enablePlayerControl();
            break;
        case 33:
        {
            int first  = readByte(thread);
            int second = readByte(thread);
            AppTHQdahc.setWeapon(first, second);
            break;
        }
        case 34: // show a message at a tile
        {
            int tile = 16 + readByte(thread);
            AppTHQdahc.locateTileData(tile);
            AppTHQdahc.spawnBonusEffect(AppTHQdahc.mapOffsetX, AppTHQdahc.mapOffsetY);
            break;
        }
        case 35: // move unit toward destination
        {
            int id  = 16 + readByte(thread);
            int dx  = readByte(thread) * 1000;
            AppTHQdahc.scheduleStrike(id, dx, -1);
            break;
        }
        case 36: // assign move target
        {
            int id     = 16 + readByte(thread);
            int dx     = readByte(thread) * 1000;
            int jump   = readByte(thread);
            AppTHQdahc.scheduleStrike(id, dx, jump);
            break;
        }
        case 37: // set focus slot
        {
            int slot = 2 + readByte(thread);
            AppTHQdahc.focusSlot = slot;
            break;
        }
        case 38: // retarget attached units to a tile
        {
            int tile = 16 + readByte(thread);
            moveAttachedSprites(tile);
            break;
        }
        case 39: // set stop distance
            AppTHQdahc.setGamePhase(readByte(thread));
            break;
        case 40: // set a pending action at a tile
        {
            int id     = 16 + readByte(thread);
            byte flags = (byte) readByte(thread);
            AppTHQdahc.locateTileData(id);
            AppTHQdahc.spawnPickup(AppTHQdahc.mapOffsetX, AppTHQdahc.mapOffsetY, flags);
            break;
        }
        case 41: // choose 50/50 walk target
        {
            int first  = 16 + readByte(thread);
            int second = 16 + readByte(thread);
            // Picks either tile with equal odds, using randomBelow(100) < 50.
            AppTHQdahc.queueTarget(AppTHQdahc.randomBelow(100) < 50 ? first : second);
            break;
        }
        case 42: // spawn the heal effect at a tile
        {
            int id = 16 + readByte(thread);
            AppTHQdahc.locateTileData(id);
            AppTHQdahc.project(AppTHQdahc.mapOffsetX, AppTHQdahc.mapOffsetY);
            Effect.spawnHeal(AppTHQdahc.cameraX, AppTHQdahc.cameraY);
            break;
        }
        }
        return false;
    }

    // text queue commands and level end.
    private static boolean executeSceneOp(int thread, int op) {
        switch (op) {
        // refill the text queue with a range of entries
        case 11:
        {
            int first  = readByte(thread);
            int second = readByte(thread);
            AppTHQdahc.startTextQueue();
            // The loop is inclusive, so `second` = 2 queues three texts, starting at text 122 +
            // first.
            for (int k = 0; k <= second; k++) {
                AppTHQdahc.queueText(122 + first + k, AppTHQdahc.getTableValue(13, first + k, 0));
            }
            // Unit indices are offset by 60 from entity indices. This keeps the active unit's
            // cooldown at least 2000 ms in the future, extending it only when it would expire
            // sooner.
            int id = AppTHQdahc.activeIndex - 60;
            if (id >= 0 && AppTHQdahc.unitCooldown[id] <= AppTHQdahc.getLevelTime() + 2000) {
                AppTHQdahc.unitCooldown[id] = AppTHQdahc.getLevelTime() + 2000;
            }
            break;
        }
        case 16: // reset selection, optionally refill the text queue, then yield
        {
            AppTHQdahc.clearHudMessages();
            int first  = readByte(thread);
            int second = readByte(thread);
            // A first byte of -1 (0xFF) clears the HUD and yields without refilling the queue.
            // Refilling is also skipped once the level has ended, and this is the only opcode
            // still executed then.
            if (!paused && first != -1) {
                AppTHQdahc.startTextQueue();
                for (int k = 0; k <= second; k++) {
                    AppTHQdahc.queueText(122 + first + k, AppTHQdahc.getTableValue(13, first + k, 0));
                }
            }
            return true;
        }
        case 17: // set a pending text, then yield
        {
            AppTHQdahc.setPendingText(AppTHQdahc.getName(97 + readByte(thread)));
            int id = AppTHQdahc.activeIndex - 60;
            if (id >= 0 && AppTHQdahc.unitCooldown[id] <= AppTHQdahc.getLevelTime() + 2000) {
                AppTHQdahc.unitCooldown[id] = AppTHQdahc.getLevelTime() + 2000;
            }
            return true;
        }
        case 43: // finish the level and pause the script
            // In phase 2 the level is lost while enemies remain; otherwise the result is shown.
            // Both paths pause the script and yield.
            if (AppTHQdahc.gamePhase == 2 && AppTHQdahc.enemyCount > 0) {
                AppTHQdahc.loseLevel();
                paused = true;
                return true;
            }
            AppTHQdahc.showResult();
            paused = true;
            return true;
        }
        return false;
    }

    // execute one script step; returns true when all threads must
    // stop for this frame. while paused only op 16 is executed.
    private static boolean executeStep(int thread) {
        // This returns before the opcode is read, so no thread advances and the same command is
        // retried next frame.
        if (AppTHQdahc.heroRespawning) return true;
        int start = threadPos[thread];
        int op = readByte(thread);
        // While paused, only the opcode byte is consumed here. Waits are also released, because
        // mustWait returns false when `paused` is set.
        if (paused && op != 16) return false;
        // each handler ignores opcodes it does not know.
        if (executeFlowOp(thread, op, start)) return true;
        if (executeTimerOp(thread, op)) return true;
        if (executeSpawnOp(thread, op)) return true;
        if (executeActionOp(thread, op)) return true;
        if (executeSceneOp(thread, op)) return true;
        return false;
    }

    // find the first free slot in 1..29; returns -1 when none is
    // available.
    private static byte findFreeSlot() {
        // Slot 0 is never returned; it is reserved for the hero, which spawnSprite uses for kind
        // 0. Slots are free while their squadSize is 0.
        byte slot = -1;
        for (byte id = 1; id < 30; id++) {
            if (AppTHQdahc.squadSize[id] == 0) {
                slot = id;
                break;
            }
        }
        if (slot == -1) {
            return -1;
        }
        return slot;
    }

    // spawn a unit at tileA with target tileB (-1 for none) and, when
    // circle is set, count further units in a ring around it. kind 0
    // uses slot 0; kind 8 becomes 9 when allyHeroes is set. returns
    // the slot id used, or -1 with nothing spawned when no slot is free.
    public static final byte spawnSprite(int kind, int count, byte tileA,
            byte tileB, byte frame, byte mode, boolean circle) {
        // Kind 8 turns into kind 9 once the alarm is raised.
        if (AppTHQdahc.alarmRaised && kind == 8) kind = 9;
        byte id = (kind == 0) ? 0 : findFreeSlot();
        if (id == -1) return id;
        AppTHQdahc.locateTileData(tileA);
        int ox = AppTHQdahc.mapOffsetX;
        int oy = AppTHQdahc.mapOffsetY;
        // set target point
        int x2 = -1;
        int y2 = -1;
        if (tileB != -1) {
            AppTHQdahc.locateTileData(tileB);
            x2 = AppTHQdahc.mapOffsetX;
            y2 = AppTHQdahc.mapOffsetY;
        }
        AppTHQdahc.targetX[id] = x2;
        AppTHQdahc.targetY[id] = y2;
        AppTHQdahc.squadSize[id] = 0;
        AppTHQdahc.squadGoalTile[id] = frame;
        AppTHQdahc.setEntityMode(id, mode, -1, true);
        if (circle) {
            // Units sit at multiples of 360 / (count + 1) degrees, with angle 0 never used. For
            // count 3 the step is 90, so units go to 90, 180 and 270 degrees. x takes the sine and
            // y the sine shifted by 90 degrees, at radius 6 before conversion to map units.
            int step = 360 / (count + 1);
            for (int n = 0; n < count; n++) {
                int spawned = AppTHQdahc.spawnUnit(kind,
                    ox + AppTHQdahc.toMapUnits(AppTHQdahc.sinScaled((n + 1) * step, 6)),
                    oy + AppTHQdahc.toMapUnits(AppTHQdahc.sinScaled((n + 1) * step + 90, 6)), id);
                if (spawned != -1 && mode == 7) {
                    // spawnUnit returns an entity index that is 60 above the unit index expected
                    // here, and -1 when nothing was spawned.
                    AppTHQdahc.setEntityAction(spawned - 60, (byte) 4, -1, true);
                }
            }
        }
        return id;
    }

    // drop the hero onto the map and center the camera on them.
    private static void spawnPlayer() {
        // The hero always uses squad slot 0 and tile 2. The camera and the respawn point both read
        // tile 2's coordinates afterwards.
        spawnSprite(0, 1, (byte) 2, (byte) 2, (byte) 15, (byte) 9, false);
        AppTHQdahc.locateTileData(2);
        AppTHQdahc.centerCamera(AppTHQdahc.mapOffsetX, AppTHQdahc.mapOffsetY);
        AppTHQdahc.scheduleRespawn(AppTHQdahc.mapOffsetX, AppTHQdahc.mapOffsetY);
    }

    // point the target of every attached unit of kind 9 at the given
    // tile.
    private static void moveAttachedSprites(int tile) {
        AppTHQdahc.locateTileData(tile);
        int ox = AppTHQdahc.mapOffsetX;
        int oy = AppTHQdahc.mapOffsetY;
        for (int n = 0; n < 30; n++) {
            if (AppTHQdahc.unitTypes[n] != -1) {
                byte id = AppTHQdahc.unitSquad[n];
                // Squad 0 is the hero's squad and is never retargeted, even in mode 9.
                if (id > 0) {
                    int kind = AppTHQdahc.squadMode[id];
                    if (kind == 9) {
                        AppTHQdahc.targetX[id] = ox;
                        AppTHQdahc.targetY[id] = oy;
                    }
                }
            }
        }
    }

    // draw a thick line as `width` parallel one-pixel lines, offset
    // vertically for mostly horizontal segments and horizontally
    // otherwise.
    private static void drawThickLine(Graphics graphics, int x1, int y1,
            int x2, int y2, int width) {
        int dx = x2 - x1;
        if (dx < 0) dx = -dx;
        int dy = y1 - y2;
        if (dy < 0) dy = -dy;
        int offX;
        int offY;
        if (dx > dy) {
            offX = 0;
            offY = 1;
            // The start is moved back by half the width so the `width` parallel lines straddle the
            // segment. Width 4 shifts by 2 and then draws at offsets -1, 0, 1 and 2; width 0 draws
            // nothing.
            y1 -= width >> 1;
            y2 -= width >> 1;
        } else {
            x1 -= width >> 1;
            x2 -= width >> 1;
            offX = 1;
            offY = 0;
        }
        for (int k = 1; k < width + 1; k++) {
            AppTHQdahc.drawLineSegment(graphics, x1 + offX * k, y1 + offY * k,
                x2 + offX * k, y2 + offY * k);
        }
    }

    // draw a jagged, branching bolt of five segments between two
    // points. size is the start time; the bolt fades and thins as
    // time passes.
    public static final void drawChainBolt(int x1, int y1, int x2, int y2,
            int size) {
        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        // Seeding from the game clock gives the bolt a new random shape every millisecond. The
        // same seed yields the same shape.
        Effect.setSeed(AppTHQdahc.getGameTime());
        int fade = AppTHQdahc.getGameTime() - size;
        // Bolt coordinates use 12 fractional bits, so 4096 equals one pixel.
        int px1 = x1; int fx1 = x1 << 12;
        int py1 = y1; int fy1 = y1 << 12;
        int px2 = x2; int fx2 = x2 << 12;
        int py2 = y2; int fy2 = y2 << 12;
        int dxs = fx1 - fx2;
        int dys = fy1 - fy2;
        int g = AppTHQdahc.mulFixed(50000, tileDiv);
        int stepX = -dxs / 5;
        int stepY = -dys / 5;
        int segX = fx1;
        int segY = fy1;
        // draw the five segments, each with three short branches.
        for (int k = 0; k < 5; k++) {
            {
                // `shade` is fade/2 rounded up and capped at 255. The colour goes from white
                // toward pure blue as the bolt ages.
                int shade = fade - (fade >> 1);
                if (shade > 255) shade = 255;
                graphics.setColor(255 - shade, 255 - shade, 255);
            }
            int startX = segX;
            int startY = segY;
            int jitter = -g + Effect.nextRandom(g << 1);
            // The offset runs perpendicular to the segment step, because (-stepY, stepX) rotates
            // it by 90 degrees. `jitter` ranges over plus or minus g.
            int offX = -AppTHQdahc.mulFixed(stepY >> 6, jitter);
            int offY =  AppTHQdahc.mulFixed(stepX >> 6, jitter);
            fx1 += stepX;
            fy1 += stepY;
            segX = fx1 + offX;
            segY = fy1 + offY;
            // The last joint snaps to the exact end point, so jitter never moves the bolt off its
            // target.
            if (k == 4) {
                segX = fx2;
                segY = fy2;
            }
            // The line width shrinks by one pixel unit for every 64 ms of age and grows toward the
            // far segments.
            int radius = AppTHQdahc.mulFixed((k + 2 - (fade >> 6)) << 12, tileDiv);
            int beginX = startX;
            int beginY = startY;
            int finishX = segX;
            int finishY = segY;
            int ringRadius = radius;
            drawThickLine(graphics, startX >> 12, startY >> 12,
                segX >> 12, segY >> 12, radius >> 12);
            for (int j = 0; j < 3; j++) {
                int rnd = Effect.nextRandom(256);
                // rnd/256 picks the branch start as a fraction along the segment. 128 gives the
                // midpoint.
                int ix = startX - ((startX - segX) >> 8) * rnd;
                int iy = startY - ((startY - segY) >> 8) * rnd;
                int dxr = AppTHQdahc.mulFixed(-30000 + Effect.nextRandom(60000), tileDiv);
                int dyr = AppTHQdahc.mulFixed(-30000 + Effect.nextRandom(60000), tileDiv);
                int copyX = ix;
                int copyY = iy;
                int copyR = radius;
                int ex;
                int ey;
                drawThickLine(graphics, ix >> 12, iy >> 12,
                    (ex = ix + dxr) >> 12, (ey = iy + dyr) >> 12, radius >> 12 >> 1);
            }
        }
    }

    // draw streaks flying out from the effect position; their colour
    // fades from white to blue as the effect ages.
    public static final void drawStreaks(Effect effect) {
        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(effect.extra);
        // Progress runs from 0 to 1024 over the effect's life. The red and green channels fall
        // from 255 to 155 across that range.
        int progress = effect.getAge() * 1024 / effect.getDuration();
        int count = effect.range;
        int ex = effect.x;
        int fx = ex << 12;
        int ey = effect.y;
        int fy = ey << 12;

        graphics.setColor(155 + (100 * (1024 - progress) >> 10), 155 + (100 * (1024 - progress) >> 10), 255);
        // draw the streaks
        int g = AppTHQdahc.mulFixed(4096, tileDiv);
        // The width is kept to at least one pixel (4096 in 12-bit fixed point) on small tile
        // scales.
        if (g < 4096) g = 4096;
        for (int n = 0; n < count; n++) {
            int dx = (-100 + Effect.nextRandom(200)) * AppTHQdahc.screenWidth;
            int dy = (-100 + Effect.nextRandom(200)) * AppTHQdahc.screenWidth;
            int dist = 512 + Effect.nextRandom(512);
            int sx = (dx * progress) >> 7;
            int sy = (dy * progress) >> 7;
            int px = fx + sx;
            int py = fy + sy;
            // Each streak has its own lifetime `dist` between 512 and 1023 progress units. Its
            // tail trails by (1 - f) of its offset and vanishes when f reaches 1024.
            if (progress < dist) {
                int f = (progress * 1024) / dist;
                if (f < 1024) {
                    int tx = px + ((sx * (1024 - f)) >> 10);
                    int ty = py + ((sy * (1024 - f)) >> 10);
                    int copyX = px;
                    int copyY = py;
                    int copyTx = tx;
                    int copyTy = ty;
                    int copyG = g;
                    drawThickLine(graphics, px >> 12, py >> 12, tx >> 12, ty >> 12, g >> 12);
                }
            }
        }
    }

    // draw a fan of square particles thrown out around the direction
    // `range`; they rise while they fly.
    public static final void drawSpray(Effect effect) {
        int scaled = AppTHQdahc.mulFixed(4096, AppTHQdahc.tileDiv);
        int scale = scaled >> 12;
        if (scale < 1) scale = 1;
        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(effect.aux2);
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int count = effect.extra;
        int ex; int fx = (ex = effect.x) << 12;
        int ey; int fy = (ey = effect.y) << 12;
        int range = effect.range;
        // draw the particles
        for (int n = 0; n < count; n++) {
            int jitter = -35 + Effect.nextRandom(71);
            int amp = Effect.nextRandom(AppTHQdahc.screenWidth - (AppTHQdahc.screenWidth / 3));
            // sinScaled with 256 gives an 8-bit fraction of `amp`. Particles leave within 35
            // degrees of the direction `range`.
            int dx = AppTHQdahc.sinScaled(range + jitter, 256) * amp;
            int dy = AppTHQdahc.sinScaled(range + jitter + 90, 256) * amp;
            int dist = 512 + Effect.nextRandom(512);
            int sx = (dx * progress) >> 7;
            int sy = (dy * progress) >> 7;
            int px = fx + sx;
            // The vertical term grows with the square of progress, reaching 150000 (about 36
            // pixels in 12-bit fixed point) at the end of the effect.
            int py = fy + sy - 15 * ((-10000 * progress >> 10) * progress >> 10);
            int f;
            if (progress < dist && (f = (progress * 1024) / dist) < 1024) {
                graphics.setColor(205 + ((50 * (1024 - f)) >> 10), 205 + ((50 * (1024 - f)) >> 10), 255);
                int copyX = px;
                int copyY = py;
                AppTHQdahc.fillRectangle(graphics, px >> 12, py >> 12, scale, scale);
            }
        }
    }

    // draw a light beam falling onto the active unit, followed by a
    // white flash and streaks rising from it.
    public static final void sunAndRays(Effect effect) {
        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(12349);
        // Progress counts down here, from 1024 at the start to 0 at the end.
        int progress = 1024 - ((effect.getAge() << 10) / effect.getDuration());

        // look up position of active unit on screen
        int cx = 0; int cy = 0;
        if (AppTHQdahc.activeIndex != -1) {
            AppTHQdahc.project(AppTHQdahc.entityRight[AppTHQdahc.activeIndex],
                           AppTHQdahc.entityBottom[AppTHQdahc.activeIndex]);
            cx = AppTHQdahc.cameraX;
            cy = AppTHQdahc.cameraY - 6;
        }
        int sunY = cy;
        int spare = 0;
        // Nothing of the beam is drawn without an active unit, because cy then stays 0.
        if (sunY != 0) {
            int keep = progress;
            // beam from the top of the screen down to the unit
            if (progress > 512) {
                int w;
                int h;
                // `w` runs from 1024 down to 0 during the first half of the effect. The beam is 0
                // wide at the start, widens to 5 pixels by w = 768, and narrows again below w =
                // 256.
                if ((w = (progress - 512) << 1) > 768) {
                    h = (20 * (1024 - w)) >> 10;
                } else {
                    h = 5;
                }
                if (w < 256) h = (h * w) >> 8;
                // draw the beam body
                graphics.setColor(0xCCFFFF);
                AppTHQdahc.fillRectangle(graphics, cx - (h >> 1), 0, h, sunY);
                int spare2 = 0;
                int bandH = sunY >> 3;
                if (w > 512) {
                    // The white band slides from above the screen down toward the unit as w falls
                    // from 1024 to 512.
                    int bandY = (((sunY - bandH) << 1) * (1024 - w)) >> 10;
                    graphics.setColor(0xFFFFFF);
                    AppTHQdahc.fillRectangle(graphics, cx - (h >> 1), bandY, h, bandH);
                }
                // draw the beam edges
                graphics.setColor(0x22FFFF);
                AppTHQdahc.drawVerticalLine(graphics, cx - (h >> 1), 0, sunY);
                AppTHQdahc.drawVerticalLine(graphics, cx + (h >> 1), 0, sunY);
                // draw sparkles inside the beam
                if (w > 256) {
                    graphics.setColor(0xFFFFFF);
                    for (int n = 0; n < 30; n++) {
                        AppTHQdahc.fillRectangle(graphics, cx + (-h + AppTHQdahc.randomBelow((h << 1) + 1)), AppTHQdahc.randomBelow(sunY), 1, 1);
                    }
                }
            }
            progress = keep;
        }
        // draw center disc
        int rem;
        // `rem` is elapsed progress. The disc grows until 384 and then shrinks, so at rem 256 its
        // diameter is screenWidth / 8.
        if ((rem = 1024 - progress) < 512) {
            graphics.setColor(0xFFFFFF);
            int r = 0;
            if (rem < 384) {
                r = ((AppTHQdahc.screenWidth >> 2) * rem) >> 9;
            } else if (rem < 1024) {
                r = ((AppTHQdahc.screenWidth >> 2) * (512 - (rem - 128))) >> 9;
            }
            graphics.fillArc(cx - (r >> 1), cy - r + (r >> 2), r, r, 0, 360);
        }
        // draw rising streaks
        if (rem > 412) {
            int w = (rem - 412) << 1;
            graphics.setColor(0xFFFFFF);
            Effect.setSeed(9999);
            // fixed-point origin
            int bx = cx;
            int bxf = cx << 12;
            int by = cy;
            int byf = cy << 12;
            for (int k = 0; k < 5; k++) {
                int rx = 50000 + Effect.nextRandom(50000);
                int ry = 512 + Effect.nextRandom(512);
                // The horizontal base offset is always 0, so streaks rise straight up and only the
                // wobble moves them sideways.
                int ox = ((((rx * 0) >> 10) * w) >> 10);
                int oy = ((((rx * -2000) >> 10) * w) >> 10);
                int wob = -1000 + Effect.nextRandom(2000);
                int wx = ((-oy) >> 10) * wob;
                int wy = ((ox) >> 10) * wob;
                int sx = (bxf + ox) + wx;
                int drop = 15 * ((-6000 * w >> 10) * w >> 10);
                int sy = ((byf + oy) + wy) - drop;
                int f;
                if (w < ry && (f = (w * 1024) / ry) < 1024) {
                    int ex = sx + (((ox + wx) >> 2) * (1024 - f) >> 10);
                    int ey = sy + ((((oy + wy) - drop) >> 2) * (1024 - f) >> 10);
                    int copyX = sx;
                    int copyY = sy;
                    int copyEx = ex;
                    int copyEy = ey;
                    AppTHQdahc.drawLineSegment(graphics, sx >> 12, sy >> 12, ex >> 12, ey >> 12);
                }
            }
        }
    }

    // helper: draw a rough disc made of three filled rectangles around
    // (x, y); a radius of 1 or less draws a single small square.
    private static void drawDisc(Graphics graphics, int x, int y, int radius) {

        // 180/256 is about 0.7, close to 1/sqrt(2), so a tall centre rectangle and two side
        // rectangles approximate a circle. Radius 10 gives a 14 by 20 centre and two 3 by 14
        // sides.
        int r = (radius * 180) >> 8;
        if (radius > 1) {
            AppTHQdahc.fillRectangle(graphics, x - r, y - radius, r << 1, radius << 1);
            AppTHQdahc.fillRectangle(graphics, x - radius, y - r, radius - r, r << 1);
            AppTHQdahc.fillRectangle(graphics, x + r, y - r, radius - r, r << 1);
        } else {
            // Radius 1 draws a 2 by 2 square, and radius 0 draws nothing.
            AppTHQdahc.fillRectangle(graphics, x, y, radius << 1, radius << 1);
        }
    }

    // sparks scattered along the line from (range, extra) to the
    // effect position, falling and cooling as the effect ages.
    public static final void sparks(Effect effect) {
        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        int e;
        // The spark count is kept at least 1, which also keeps the step divisions away from
        // division by zero.
        if ((e = effect.ticksLeft) < 1) e = 1;
        // draw particle effect
        Effect.setSeed(effect.aux);
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int i;
        // Sparks appear only in the second half of the effect. There `w` runs from 0 to 1024.
        if ((i = progress) > 512) {
            int f = i - 512;
            int w = f << 1;
            // Spark positions use 8 fractional bits, unlike the 12 used by the other effects.
            int dx = (effect.x << 8) - (effect.range << 8);
            int dy = (effect.y << 8) - (effect.extra << 8);
            int stepX = dx / e;
            int stepY = dy / e;
            int spare1 = 0;
            int spare2 = 0;
            int spare3 = 0;
            int spare4 = 0;
            int spare5 = 0;
            // each spark starts at a random point on the line.
            for (int k = 0; k < e; k++) {
                int rnd = Effect.nextRandom(e);
                int bx = (effect.x << 8) - rnd * stepX;
                int by = (effect.y << 8) - rnd * stepY;
                int jx = -2000 + Effect.nextRandom(4001);
                int oy;
                int jy = -2000 + Effect.nextRandom(4001);
                // The fall grows with w squared. At w = 1024, spark 0 drops 1280 units, which is 5
                // pixels.
                oy = jy + (((40 + k) * w * w) >> 15);
                int heat = (30 * w) >> 10;
                // `heat` reaches 30, ending at colour (225, 195, 110).
                graphics.setColor(255 - heat, 255 - (heat << 1), 200 - (heat * 3));
                AppTHQdahc.fillRectangle(graphics, (bx + jx) >> 8, (by + oy) >> 8,
                    1 + ((Effect.nextRandom(4) * (1024 - w)) >> 10),
                    1 + ((Effect.nextRandom(4) * (1024 - w)) >> 10));
            }
        }
    }

    // draw a tapered trail of discs from the active unit toward (x, y).
    // size is the start time, lit selects the colour scheme and spare
    // is not used.
    public static final void drawTrail(int x, int y, int rings, int size,
            boolean lit, int spare) {
        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        int fade = AppTHQdahc.getGameTime() - size;
        int charge = AppTHQdahc.chargeLevel(rings);
        // activeIndex must name an entity here. It is used as an array index without a -1 check.
        AppTHQdahc.project(AppTHQdahc.entityRight[AppTHQdahc.activeIndex],
                       AppTHQdahc.entityBottom[AppTHQdahc.activeIndex]);
        // Trail coordinates use 7 fractional bits, so 128 equals one pixel.
        int camX = AppTHQdahc.cameraX << 7;
        int camY = (AppTHQdahc.cameraY - 6) << 7;
        int pxs = x << 7;
        int pys = y << 7;
        int dx = pxs - camX;
        int dy = pys - camY;
        int dist = AppTHQdahc.isqrt(dx * dx + dy * dy);
        // Adding 1 keeps the division below defined when the target is the unit's own position.
        dist++;
        // keep stride constant in pixels.
        int ux = (dx * 500) / dist;
        int uy = (dy * 500) / dist;
        int px = camX + (ux * 3);
        int py = camY + (uy * 3);
        if (fade > 100) {
            if (lit) {
                graphics.setColor(8926173);
            }
            // draw an outer and an inner layer of discs.
            else {
                graphics.setColor(16742144);
            }
            int steps = dist >> 7;
            for (int s = 0; s < steps; s += 3) {
                int w = 1 + (charge >> 1) + (s / 15) * ((charge / 20) + 1);
                // After 400 ms the outer layer thins by one divisor step every 50 ms. The inner
                // layer further down thins every 30 ms, so it fades first.
                if (fade > 400) w /= 1 + ((fade - 400) / 50);
                int copyW = w;
                int g;
                drawDisc(graphics, px >> 7, py >> 7, (g = AppTHQdahc.mulFixed(w << 12, tileDiv)) >> 12);
                px += ux;
                py += uy;
            }
            if (lit) {
                graphics.setColor(4456550);
            } else {
                graphics.setColor(0xFFFFFF);
            }
            int tx = AppTHQdahc.cameraX << 7;
            int ty = (AppTHQdahc.cameraY - 6) << 7;
            int qx = tx + (ux * 3);
            int qy = ty + (uy * 3);
            for (int s = 0; s < steps; s += 3) {
                int w;
                if ((w = 1 + (charge >> 1) + (s / 20) * ((charge / 20) + 1)) < 1) w = 1;
                if (fade > 400) w /= 1 + ((fade - 400) / 30);
                int copyW = w;
                int g;
                drawDisc(graphics, qx >> 7, qy >> 7, (g = AppTHQdahc.mulFixed(w << 12, tileDiv)) >> 12);
                qx += ux;
                qy += uy;
            }
        }
    }

    // render an explosion at (x, y): flash rays, core discs, debris
    // and a smoke column.
    public static final void drawExplosion(int x, int y, int level, int t, int total, int seed) {
        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(seed);
        // Everything up to the matching translate back is drawn relative to (x, y). Each translate
        // must stay paired, because drawSmokeColumn applies its own.
        graphics.translate(x, y);
        // Draw flash rays.
        int half = total >> 2;
        // Flash rays show only during the first quarter of `total`.
        if (t < half) {
            graphics.setColor(16777164);
            // radius around center.
            int c1 = AppTHQdahc.sinScaled(90 * t / half, AppTHQdahc.max(AppTHQdahc.screenWidth, AppTHQdahc.screenHeight));
            // 13 * level / 13 equals `level` apart from rounding of large values.
            int c2 = AppTHQdahc.sinScaled(50 + (130 * t / half), 13 * level / 13);
            for (int i7 = 0; i7 < 3; i7++) {
                graphics.fillArc(-c1, -c1, c1 << 1, c1 << 1, 25 + Effect.nextRandom(40) + (i7 * 50) - (c2 >> 1), c2);
            }

        }
        // Draw core discs.
        int c1 = AppTHQdahc.sinScaled(60 + (120 * t / total), level);
        graphics.setColor(16777215);
        graphics.fillArc(-c1 - 1, -c1 - 1, c1 << 1, c1 << 1, 0, 360);
        int c2 = AppTHQdahc.sinScaled((180 * t) / total, level);
        // The core goes from grey 153 toward black as t nears `total`.
        int i8 = (153 * (total - t)) / total;
        graphics.setColor((i8 << 16) | (i8 << 8) | i8);
        graphics.fillArc(-c2 - 1, -c2 - 1, c2 << 1, c2 << 1, 0, 360);
        // Draw puffs around the core.
        int limit = total * 70 / 100;
        for (int i9 = 0; i9 < 8; i9++) {
            int i10 = i9 * i9 * 110;
            int i11 = t - (i9 * 30);
            int i12 = limit - (i9 * 0);
            if (i11 > limit / 10 && i11 < i12) {
                int i13 = level + (level * i11 / i12);
                int c3 = AppTHQdahc.sinScaled(120 * i11 / i12, level * 3);
                int c4 = AppTHQdahc.sinScaled(i10 + 90, i13);
                int i14 = -AppTHQdahc.sinScaled(i10, i13);
                int i15 = 6 * (i12 - i11) / i12;
                int i16 = (153 * t) / total;
                graphics.setColor((i16 << 16) | (i16 << 8) | i16);
                graphics.fillArc(c4 - (i15 >> 1) - c3, i14 - (i15 >> 1) - c3, i15, i15, 0, 360);

            }
        }
        // Draw debris.
        int i9 = level / 3;
        for (int i10 = 0; i10 < i9; i10++) {
            int i11 = ((i10 * i10) * 31) % 360;
            int i12;
            if ((i12 = t - (i10 * 50)) > 0) {
                int i13 = total;
                // Debris shows as black fragments flying out during the first half, then as grey
                // discs.
                if (i12 < (i13 >> 1)) {
                    int i14 = (5 * level * i12) / i13;
                    int c3 = AppTHQdahc.sinScaled(360 * i12 / i13, level << 1);
                    int c4 = AppTHQdahc.sinScaled(i11 + 90, i14);
                    int i15 = -AppTHQdahc.sinScaled(i11, i14)
                              - c3;
                    graphics.setColor(0);
                    AppTHQdahc.fillRectangle(graphics, c4 - 1, i15 - 1, 3, 3);

                } else {
                    int i14 = (5 * level * (i13 >> 1)) / i13;
                    int c3 = AppTHQdahc.sinScaled(180 * i12 / i13 - 90,
                                      level);
                    int c4 = AppTHQdahc.sinScaled(i11 + 90, i14);
                    int i15 = -AppTHQdahc.sinScaled(i11, i14);
                    int i16 = 15 * (i13 - i12) / i13;
                    graphics.setColor(0xCCCCCC);
                    graphics.fillArc(c4 - (i16 >> 1),
                             i15 - (i16 >> 1), i16, i16, 0, 360);
                    graphics.fillArc(c4 - (i16 >> 1), i15 - (i16 >> 1) - c3,
                             i16, i16, 0, 360);

                }
            }
        }

        // The offset is undone first because drawSmokeColumn translates by (x, y) itself.
        graphics.translate(-x, -y);
        drawSmokeColumn(x, y, level, t, total);
        graphics.translate(x, y);
        for (int i10 = 0; i10 < i9; i10++) {
            int i11 = ((i10 * i10) * 61) % 360;
            int i12;
            if ((i12 = t - (i10 * 10)) > 0) {
                int i13 = 12 * level * i12 / total;
                int c3 = AppTHQdahc.sinScaled(i11 + 90, i13);
                int i14 = -AppTHQdahc.sinScaled(i11, i13);
                graphics.setColor(0);
                AppTHQdahc.fillRectangle(graphics, c3 - 1, i14 - 1, 2, 2);

            }
        }

        graphics.translate(-x, -y);
    }

    // render a column of four grey discs rising from the explosion.
    private static void drawSmokeColumn(int x, int y, int level, int t, int total) {
        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        graphics.translate(x, y);
        int i10;
        // Smoke starts after a twentieth of the duration, and each of the four puffs starts i11
        // later than the previous one.
        if ((i10 = total / 20) < t) {
            int i12 = total - i10;
            int i11 = i12 >> 3;
            for (int i13 = 0; i13 < 4; i13++) {
                int i14;
                if ((i14 = t - i10 - (i13 * i11)) > 0) {
                    // This simplifies to total - 4 * i11, the same for every puff. For total 1000,
                    // i10 = 50, i11 = 118 and i15 = 528.
                    int i15 = total - (i13 * i11) - ((4 - i13) * i11);
                    int c1 = -AppTHQdahc.sinScaled((150 * (t - i10)) / i15, (level >> 1) * 15 / 10);
                    int c2 = -i13 * ((level >> 1) * 7 / 10);
                    int c3 = -i13 * ((level >> 1) * 7 / 10) + c1;
                    int c4 = AppTHQdahc.sinScaled(180 * i14 / i15, (level >> 1) + (((level >> 1) * (4 - i13)) >> 2));
                    int i8 = (153 * i14) / i15;
                    graphics.setColor((i8 << 16) | (i8 << 8) | i8);
                    graphics.fillArc(c2 - c4, c3 - c4, c4 << 1, c4 << 1, 0, 360);
                }
            }
        }
        graphics.translate(-x, -y);
    }

    // render a fire burst followed by rising smoke.
    public static final void smoke(Effect effect) {
        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(effect.extra);
        int progress = effect.getAge() * 1024 / effect.getDuration();
        int aux2 = effect.aux2;
        int ex = effect.x;
        int ey = effect.y;
        int drift = -(1000 + Effect.nextRandom(3000));
        for (int i2 = 0; i2 < 2; i2++) {
            int i3 = 5000 + Effect.nextRandom(40000);
            int i4 = 400 + Effect.nextRandom(624);
            int i5 = ((i3 * 0) >> 10) * progress >> 10;
            int i6 = ((i3 * drift) >> 10) * progress >> 10;
            int i7 = -800 + Effect.nextRandom(1600);
            int i8 = ((-i6) >> 10) * i7;
            int i9 = ((i5) >> 10) * i7;
            int i10 = (ex + i5) + i8;
            int i11 = (ey + i6) + i9;
            int i12;
            if (progress < i4 && (i12 = (progress * 1024) / i4) < 1024) {
                int i13;
                // The size rises to about aux2 / 2 at mid-life and then falls back. For aux2 = 20
                // it peaks at 9.
                if ((i13 = (aux2 * i12) >> 10) > (aux2 >> 1) - 1) i13 = (aux2 - 1) - i13;
                // The quarter of life picks the colour: pale yellow, orange, red, then dark red.
                int i14 = ((i12 << 2) >> 10);
                int i15 = 0;
                switch (i14) {
                case 0: // 255, 255, 153 
                    i15 = AppTHQdahc.packRgb(255, 255, 153);
                    break;
                case 1: // 250, 121, 17 
                    i15 = AppTHQdahc.packRgb(250, 121, 17);
                    break;
                case 2: // 204, 51, 0 
                    i15 = AppTHQdahc.packRgb(204, 51, 0);
                    break;
                case 3: // 146, 35, 0 
                    i15 = AppTHQdahc.packRgb(146, 35, 0);
                    break;
                }
                graphics.setColor(i15);
                int i16 = i10;
                int i17 = i11;
                int i18 = i13;
                int g1;
                drawDisc(graphics, i10 >> 12, i11 >> 12, (g1 = AppTHQdahc.mulFixed(i13 << 12, tileDiv)) >> 12);
            }
        }
        int g1 = effect.aux2;
        int ex2 = effect.x;
        int ey2 = effect.y;
        // draw smoke particles
        int i2 = ex2 + 0;
        // Smoke rises from 15000 units (about 3.7 pixels) above the fire.
        int i3 = ey2 - 15000;
        for (int i4 = 0; i4 < 3; i4++) {
            int i5 = 10000 + Effect.nextRandom(80000);
            int i6 = 512 + Effect.nextRandom(512);
            int i7 = ((i5 * 0) >> 10) * progress >> 10;
            int i8 = ((i5 * -3000) >> 10) * progress >> 10;
            int i9 = -512 + Effect.nextRandom(1024);
            int i10 = ((-i8) >> 10) * i9;
            int i11 = ((i7) >> 10) * i9;
            int i12 = (i2 + i7) + i10;
            int i13 = (i3 + i8) + i11;
            int i14;
            if (progress < i6 && (i14 = (progress * 1024) / i6) < 1024) {
                int i15;
                if ((i15 = (g1 * i14) >> 10) > (g1 >> 1) - 1) i15 = (g1 - 1) - i15;
                // This gives 1 for the first half of life and 0 after, so brown smoke turns dark
                // grey.
                int i16 = ((1024 - i14) << 1) >> 10;
                int i17 = 0;
                switch (i16) {
                case 0: // 51, 51, 51 
                    i17 = AppTHQdahc.packRgb(51, 51, 51);
                    break;
                case 1: // 100, 76, 40 
                    i17 = AppTHQdahc.packRgb(100, 76, 40);
                    break;
                }
                graphics.setColor(i17);
                int i18 = i12;
                int i19 = i13;
                int i20 = i15;
                int g2;
                drawDisc(graphics, i12 >> 12, i13 >> 12, (g2 = AppTHQdahc.mulFixed(i15 << 12, tileDiv)) >> 12);
            }
        }
    }

    // render rising blue-grey puffs; aux scales their number and size.
    public static final void drawPuffs(Effect effect) {

        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(effect.extra);
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int aux = effect.aux;
        // aux is in 1024ths: aux = 1024 gives 10 puffs with a peak size near 6.
        int spread = (13 * aux) >> 10;
        int count = (10 * aux) >> 10;
        int ex = effect.x;
        int ey = effect.y;
        // draw the puffs
        for (int n = 0; n < count; n++) {
            int i4 = 10000 + Effect.nextRandom((80000 * aux) >> 10);
            int i5 = 512 + Effect.nextRandom(512);
            int i6 = ((i4 * 0) >> 10) * progress >> 10;
            int i7 = ((i4 * -3000) >> 10) * progress >> 10;
            int i8 = -512 + Effect.nextRandom(1024);
            int i9 = ((-i7) >> 10) * i8;
            int i10 = ((i6) >> 10) * i8;
            int i11 = (ex + i6) + i9;
            int i12 = (ey + i7) + i10;
            int i13;
            if (progress < i5 && (i13 = (progress * 1024) / i5) < 1024) {
                int i14;
                if ((i14 = (spread * i13) >> 10) > (spread >> 1) - 1) i14 = (spread - 1) - i14;
                int i15 = ((1024 - i13) << 1) >> 10;
                int i16 = 0;
                switch (i15) {
                case 0: // 120, 131, 181 
                    i16 = AppTHQdahc.packRgb(120, 131, 181);
                    break;
                case 1: // 170, 190, 240 
                    i16 = AppTHQdahc.packRgb(170, 190, 240);
                    break;
                }
                graphics.setColor(i16);
                int i17 = i11;
                int i18 = i12;
                drawDisc(graphics, i11 >> 12, i12 >> 12, i14);
            }
        }
    }

    // only reseeds the effect random generator from the effect.
    public static final void reseed(Effect effect) {
        Effect.setSeed(effect.extra);
    }

    // draw an expanding ring of radial streaks.
    public static final void drawRing(Effect effect) {
        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        Effect.setSeed(effect.extra);
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int range = effect.range;
        // Range 200 gives 13 segments. One more streak than segments is drawn, so the first angle
        // is repeated.
        int segments = 3 + (10 * range / 200);
        int ex = effect.x;
        int ey = effect.y;
        int angle = 0;
        int stepAngle = 360 / segments;
        int spare = 600;
        int g;
        int speed = (g = AppTHQdahc.mulFixed(600 << 12, tileDiv)) >> 12;
        int g1;
        int radius = (g1 = AppTHQdahc.mulFixed(4096, tileDiv)) >> 12;
        // draw the streaks
        for (int n = 0; n < segments + 1; n++) {
            int shade = Effect.nextRandom(40);
            graphics.setColor(255 - shade, 255 - shade, 255);
            int dx = ((AppTHQdahc.sinScaled(angle += stepAngle, speed * ((range >> 1) + 50)) * progress) >> 10);
            int dy = ((AppTHQdahc.sinScaled(angle + 90, speed * ((range >> 1) + 50)) * progress) >> 10);
            // The inner end moves with progress squared and the outer end linearly. Each streak is
            // therefore zero length at the start and the end, and longest at progress 512.
            int px = ex + ((dx * progress) >> 10);
            int py = ey + ((dy * progress) >> 10);
            int copyX = px;
            int copyY = py;
            int nx;
            int ny;
            drawThickLine(graphics, px >> 12, py >> 12, (nx = ex + dx) >> 12, (ny = ey + dy) >> 12, radius);
        }
    }

    // three pulsing circle outlines around the effect position.
    public static final void pulseRings(Effect effect) {
        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int ex = effect.x;
        int ey = effect.y;
        int c1;
        int sq;
        // Because c1 is squared, delta is never negative.
        int delta = (sq = (c1 = AppTHQdahc.sinScaled(progress * 360 << 1 >> 10, 256)) * c1 * 5) < 0 ? -sq
                        : sq;
        // aux is increased on every draw call, so the ring growth rate depends on how often the
        // effect is drawn.
        effect.aux      += delta;
        int aux = effect.aux;
        // draw the circles
        for (int i3 = 0; i3 < 3; i3++) {
            int shade;
            if ((shade = ((150 * (3 - i3)) *
                          (1024 - progress)) >> 10) < 100) shade = 100;
            if (shade > 255) shade = 255;
            graphics.setColor(shade, shade, 255);
            int scaled;
            int radius = (scaled =
                              progress * ((aux - delta * i3 * 3) / 20000)
                              >> 10) - i3 * 3;
            int spare1 = radius;
            int spare2 = radius;
            int g;
            int diameter = (g = AppTHQdahc.mulFixed(radius << 12, tileDiv)) >> 12;
            int cx = ex;
            int cxShift = ex >> 12;
            int cy = ey;
            graphics.drawArc(cxShift - (diameter >> 1), (ey >> 12) - (diameter >> 1), diameter, diameter,  0, 360);
        }
    }

    // a shrinking circle outline; the effect removes itself while
    // Effect.suppressed is set.
    public static final void glow(Effect effect) {

        // cache frequently used drawing state
        int tileDiv = AppTHQdahc.tileDiv;
        Graphics graphics = AppTHQdahc.graphics;
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int ex = effect.x;
        int ey = effect.y;
        // draw shrinking halo
        int shade;
        if ((shade = (360 * (1024 - progress)) >> 10) < 100) shade = 100;
        if (shade > 255) shade = 255;
        graphics.setColor(shade, shade, 255);
        int half = (1024 - progress) >> 1;
        int spare1 = half;
        int spare2 = half;
        int g;
        int diameter = (g = AppTHQdahc.mulFixed(half << 12, tileDiv)) >> 12;
        graphics.drawArc(ex - (diameter >> 1), ey - (diameter >> 1), diameter, diameter, 0, 360);
        // This frame is still drawn before removal.
        if (Effect.suppressed) {
            effect.remove();
        }
    }

    // growing concentric circle outlines; aux2 == 1 draws a single one.
    public static final void rings(Effect effect) {
        Graphics graphics = AppTHQdahc.graphics;
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int ex = effect.x;
        int ey = effect.y;
        // draw ring members
        int shade;
        if ((shade = (360 * (1024 - progress)) >> 10) < 100) shade = 100;
        if (shade > 255) shade = 255;
        graphics.setColor(shade, shade, 255);
        int count = 4;
        if (effect.aux2 == 1) count = 1;
        for (int n = 0; n < count; n++) {
            int diameter;
            if (count == 1) {
                // A single ring divides by half the duration, so its diameter reaches 2048 at the
                // end. With four rings, each ring starts 150 ms after the previous one.
                diameter = (effect.getAge() << 10) / (effect.getDuration() >> 1);
            } else {
                diameter = ((effect.getAge() -
                             (150 * n)) << 10) / effect.getDuration();
            }
            int copyD = diameter;
            graphics.drawArc(ex - (copyD >> 1), ey - (copyD >> 1), copyD, copyD, 0, 360);
        }
    }

    // entry 51 rising from its start height by up to a sixteenth of
    // the screen height.
    public static final void drawRisingMarker(Effect effect) {
        Graphics graphics = AppTHQdahc.graphics;
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int range = effect.range;
        int offset = ((AppTHQdahc.screenHeight >> 4) * progress) >> 10;
        // `extra` keeps the start height and y is recomputed from it on every call, so changes
        // made to y elsewhere do not persist.
        effect.y = effect.extra - offset;
        AppTHQdahc.drawEntryAt(graphics, 51, effect.x, effect.y, range);
    }

    // entry 52 rising from its start height by up to a quarter of the
    // screen height.
    public static final void drawRisingPickup(Effect effect) {
        Graphics graphics = AppTHQdahc.graphics;
        int progress = (effect.getAge() << 10) / effect.getDuration();
        int w = effect.range - 2;
        int offset = ((AppTHQdahc.screenHeight >> 2) * progress) >> 10;
        effect.y = effect.extra - offset;
        AppTHQdahc.drawEntryAt(graphics, 52, effect.x, effect.y, w);
    }

    // full-screen sequence: blackout, a fireball crossing the screen,
    // then a white flash around the active unit.
    public static final void drawCutscene(Effect effect) {
        // cache frequently used drawing state
        Graphics graphics = AppTHQdahc.graphics;
        int sx = AppTHQdahc.scrollX;
        int sy = AppTHQdahc.scrollY;
        int activeUnit = AppTHQdahc.activeIndex;
        int h = AppTHQdahc.screenHeight;
        int w = AppTHQdahc.screenWidth;
        Effect.setSeed(99999);
        int p;
        // Phases by progress: below 128 nothing is drawn, to 256 a blackout, to 512 the fireball,
        // to 800 the flash, and after that the closing circle is spawned once.
        if ((p = (effect.getAge() << 10) / effect.getDuration()) < 128) return;
        // draw background
        else if (p < 256) {
            graphics.setColor(0);
            AppTHQdahc.fillRectangle(graphics, sx, sy, w, h);
            if (activeUnit != -1) {
                AppTHQdahc.drawEntity(activeUnit, AppTHQdahc.unitTypes[activeUnit], AppTHQdahc.entityRight[activeUnit],
                          AppTHQdahc.entityBottom[activeUnit], AppTHQdahc.getSpriteFrame(activeUnit));
            }
        }
        // draw the fireball
        else if (p < 512) {
            int k = p - 256;
            graphics.setColor(0);
            AppTHQdahc.fillRectangle(graphics, sx, sy, w, h);
            if (activeUnit != -1) {
                AppTHQdahc.drawEntity(activeUnit, AppTHQdahc.unitTypes[activeUnit], AppTHQdahc.entityRight[activeUnit],
                          AppTHQdahc.entityBottom[activeUnit], AppTHQdahc.getSpriteFrame(activeUnit));
            }
            // path from the upper right toward the upper left
            int i5 = sx + (w >> 1) + (w / 3);
            int i6 = sy + (h / 3);
            int i7 = sx + (w / 15);
            int i8 = sy + (h / 15);
            int i9 = i5 - i7;
            int i10 = i6 - i8;
            // The ball shrinks from w/3 + w/4 to w/3 while it moves.
            int i11 = w / 3 + ((w >> 2) *
                               (256 - k) >> 8);
            int i12 = i5 - ((i9 * k) >> 8);
            int i13 = i6 - ((i10 * k) >> 8);

            graphics.setColor(255, 180, 20);
            // draw the ball
            graphics.fillArc(i12 - (i11 >> 1), i13 - (i11 >> 1), i11, i11, 0,
                     360);
            graphics.setColor(127, 90, 10);
            int i14 = i11 - (i11 >> 2);
            graphics.fillArc((i12 - (i14 >> 1)) - (i14 >> 4),
                     (i13 - (i14 >> 1)) - (i14 >> 4), i14, i14, 0, 360);
            int i4 = 0;
            int i15 = 0;
            int i16 = 0;
            // Reseeding from the level clock makes the trail flicker. The fixed seed set above is
            // not used by the fireball.
            Effect.setSeed(AppTHQdahc.getLevelTime());
            int i17 = w / 7;
            int i18 = i12 + i9 / 6;
            int i19 = i13 + i10 / 3;
            // draw the fiery trail
            for (int i20 = 1; i20 < 12; i20++) {
                int i21 = 55 + 200 / i20;
                graphics.setColor(i21, i21 >> 1, i21 >> 2);
                for (int i22 = 0; i22 < 15; i22++) {
                    int i23 = w / 30 + Effect.nextRandom(w / 40);
                    drawDisc(graphics, i18 + (-i17 + Effect.nextRandom(i17 << 1)), i19 + (-i17 + Effect.nextRandom(i17 << 1)), i23);
                }

                i18 += i9 / 10;
                i19 += i10 / 5;
            }

        }
        // draw the white flash
        else if (p < 800) {
            int k = p - 512;
            graphics.setColor(0);
            AppTHQdahc.fillRectangle(graphics, sx, sy, w, h);
            if (k < 576) {
                graphics.setColor(0xFFFFFF);
                int i5 = 3 * (h * k) >> 6;
                int i6 = 3 * (h * k) >> 6;
                // Angles 180 to 360 draw the lower half of an ellipse centred on the view's
                // top-left corner.
                graphics.fillArc(sx - (i5 >> 1), sy - (i6 >> 1), i5, i6, 180, 180);
            } else {
                graphics.setColor(0xFFFFFF);
                AppTHQdahc.fillRectangle(graphics, sx, sy, w, h);
            }
            if (activeUnit != -1) {
                graphics.setColor(1118481);
                int i5 = w << 1;
                AppTHQdahc.project(AppTHQdahc.entityRight[activeUnit], AppTHQdahc.entityBottom[activeUnit]);
                graphics.fillArc(AppTHQdahc.cameraX - (i5 >> 1) - 1, AppTHQdahc.cameraY - (i5 >> 1) - 5, i5, i5, 305, 20);
                AppTHQdahc.drawEntity(activeUnit, AppTHQdahc.unitTypes[activeUnit], AppTHQdahc.entityRight[activeUnit],
                          AppTHQdahc.entityBottom[activeUnit], AppTHQdahc.getSpriteFrame(activeUnit));
            }
            // spawn the closing circle effect once
        } else if (Effect.cutscenePlaying) {
            AppTHQdahc.project(200000, 700000);
            Effect.spawnCircle(AppTHQdahc.cameraX, AppTHQdahc.cameraY, 10, 60);
            // Clearing the flag keeps later frames from spawning the circle again.
            Effect.cutscenePlaying = false;
        }
    }

}
