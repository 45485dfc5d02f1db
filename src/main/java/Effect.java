/**
 * Keeps up to 40 short-lived visual effects in a static pool, each holding a packed age, slot
 * index and type plus integer fields that are read according to the type. The spawn helpers call
 * add(), which fills the next free slot or, when all 40 are live, overwrites the highest burst or
 * spiral unless the newcomer is itself one of those. tick() ages every live effect by the time
 * since the previous tick. Expired effects may spawn follow-ups before remove() closes the gap,
 * and types 4 and 11 spawn further effects while alive. dispatchAll() hands each effect to a
 * ScriptInterpreter routine chosen by type, and resetPool() must run before the first spawn.
 */
public final class Effect {
    // Bits 16 and up hold the age, bits 8-15 the pool index, bits 0-7 the type.
    private int flags;

    public int x;

    public int y;

    public int range;

    public int extra;

    /**
     * For type 4 this counts updates down to the next spawn; it starts at 0, so the very first
     * update already spawns.
     */
    public int ticksLeft;

    public int aux;

    public int aux2;

    /**
     * Set by spawnCutscene() and cleared when the type-8 effect expires or by resetState().
     */
    public static boolean cutscenePlaying = false;

    public static boolean suppressed = false;

    private static int seed = 0;

    private static Effect[] pool = null;

    private static int count = 0;

    /**
     * Time passed to the previous tick(); it starts at 0, so the first tick's delta is the whole
     * currentTime.
     */
    private static int lastTime;

    /**
     * Masking the sign bit keeps the result non-negative, so nextRandom() stays in 0..bound-1 for
     * a positive bound.
     */
    private static int hash(int value) {
        int h;
        return (((h = value ^ 0xdeece66d) * -554899859 + 11) & 0x7fffffff);
    }

    public static final void setSeed(int value) {
        seed = value;
    }

    /**
     * Pre-increments seed, so the same setSeed() value replays the same sequence; a bound of 0
     * throws ArithmeticException.
     */
    public static final int nextRandom(int bound) {
        seed++;
        return hash(seed) % bound;
    }

    public static final void spawnBurst(int x, int y, int range, int ticks) {
        add(2, x, y, range, AppTHQdahc.randomBelow(99999), 0, 0, ticks);
    }

    public static final void spawnPuffs(int x, int y, int range, int extra, int ticks) {
        add(9, x, y, range, AppTHQdahc.randomBelow(99999), 0, extra, ticks);
    }

    public static final void spawnSpiral(int x, int y, int range, int extra, int ticks) {
        add(3, x, y, range, AppTHQdahc.randomBelow(99999), 0, extra, ticks);
    }

    /**
     * Shifting left by 12 multiplies the coordinates by 4096, and the duration goes into range,
     * which getDuration() returns for type 4.
     */
    public static final void spawnTimed(int x, int y, int duration) {
        add(4, x << 12, y << 12, duration, 0, 0, 0, 0);
    }

    public static final void spawnPulse(int x, int y) {
        add(6, x << 12, y << 12, 0, 0, 0, 0, 0);
    }

    public static final void spawnCutscene() {
        cutscenePlaying = true;
        add(8, 0, 0, 0, 0, 0, 0, 0);
    }

    public static final void spawnStreaks(int x, int y, int range) {
        add(10, x, y, range, AppTHQdahc.randomBelow(99999), 0, 0, 0);
    }

    public static final void spawnCircle(int x, int y, int range, int extra) {
        add(11, x, y, range, extra, 0, 0, 0);
    }

    public static final void spawnFlash(int x, int y, int range) {
        add(5, x, y, range, AppTHQdahc.randomBelow(99999), 0, 0, 0);
    }

    public static final void spawnSwarm(int x, int y, int range, int extra, int index) {
        add(12, x, y, range, extra, index, AppTHQdahc.randomBelow(99999), 0);
    }

    public static final void spawnPing() {
        add(13, 0, 0, 0, 0, 0, 0, 0);
    }

    public static final void spawnMarker(int x, int y) {
        add(14, x, y, 0, 0, 0, 0, 0);
    }

    private static void spawnRisingMarker(int x, int y) {
        add(15, x, y, AppTHQdahc.randomBelow(5), y, 0, 0, 0);
    }

    public static final void spawnHeal(int x, int y) {
        add(16, x, y, 0, 0, 0, 0, 0);
    }

    public static final void spawnHealOnce(int x, int y) {
        add(16, x, y, 0, 0, 0, 0, 1);
    }

    public static final void spawnRisingPickup(int x, int y, int range) {
        add(17, x, y, range, y, 0, 0, 0);
    }

    public static final void spawnSpray(int x, int y, int range, int ticks) {
        add(18, x, y, range, ticks, 0, 0, AppTHQdahc.randomBelow(9999));
    }

    private Effect(int index) {
        setIndex(index);
    }

    private static final void initPool() {
        pool = new Effect[40];

        for (int i = 0; i < 40; i++) {
            pool[i] = new Effect(i);
        }
    }

    /**
     * Builds the pool only on first use; later calls keep the same Effect objects and just mark
     * every slot free.
     */
    public static final void resetPool() {
        if (pool == null || pool[0] == null) {
            initPool();
        }

        count = 0;
    }

    /**
     * Unlike resetPool() this never allocates, so the pool must already exist before the next
     * spawn.
     */
    public static final void resetState() {
        count = 0;
        suppressed = false;
        cutscenePlaying = false;
    }

    /**
     * Walks from the top slot down, so a remove() inside update() only shifts entries already
     * aged; effects spawned during the loop are first aged on the next tick.
     */
    public static final void tick(int currentTime) {
        int delta = currentTime - lastTime;
        int i = count;

        while (--i >= 0) {
            pool[i].update(delta);
        }

        lastTime = currentTime;
    }

    public static final void dispatchAll() {
        int i = count;

        while (--i >= 0) {
            pool[i].dispatch();
        }
    }

    /**
     * Returns the slot used or -1. Example: with 40 live effects, a new type 5 overwrites the
     * highest-indexed type 2 or 3 and keeps that slot's index; a new burst or spiral is dropped,
     * as is any effect when nothing is replaceable.
     */
    private static int add(int type, int x, int y, int range, int extra, int ticksLeft, int aux, int aux2) {
        if (count >= 40) {
            if (isReplaceableType(type)) {
                return -1;
            }

            int i = count;

            while (--i >= 0) {
                if (pool[i].isReplaceable()) {
                    pool[i].setup(type, x, y, range, extra, ticksLeft, aux, aux2);
                    return i;
                }
            }

            return -1;
        } else {
            pool[count].setup(type, x, y, range, extra, ticksLeft, aux, aux2);
            // Keeps the packed index equal to the slot, which remove() reads to find where
            // shifting starts.
            pool[count].setIndex(count);
            count++;
            return count - 1;
        }
    }

    private final void setup(int type, int x, int y, int range, int extra, int ticksLeft, int aux, int aux2) {
        setAge(0);
        setType(type);
        this.x = x;
        this.y = y;
        this.range = range;
        this.extra = extra;
        this.ticksLeft = ticksLeft;
        this.aux = aux;
        this.aux2 = aux2;
    }

    private void setAge(int age) {
        // Keeps the low 16 bits (index and type); getAge() reads with an unsigned shift, so ages
        // up to 65535 round-trip.
        flags = flags & 0xffff | age << 16;
    }

    public final int getAge() {
        return flags >>> 16;
    }

    private void setIndex(int index) {
        flags = flags & ~0xff00 | index << 8;
    }

    private int getIndex() {
        return flags >> 8 & 0xff;
    }

    private void setType(int type) {
        flags = flags & ~0xff | type;
    }

    private int getType() {
        return flags & 0xff;
    }

    private boolean isReplaceable() {
        return isReplaceableType(getType());
    }

    private static boolean isReplaceableType(int type) {
        switch (type) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shifts every later effect down one slot, keeping their order and indices, and parks the
     * removed object in the freed last slot for reuse. Example: count 5, remove slot 1: slots 1..3
     * take the old 2..4, slot 4 gets the removed object, count becomes 4.
     */
    public final void remove() {
        int index = getIndex();
        Effect tmp = pool[index];

        while (index < count - 1) {
            pool[index] = pool[index + 1];
            pool[index].setIndex(index);
            ++index;
        }

        pool[index] = tmp;
        pool[index].setIndex(index);
        count--;
    }

    /**
     * Type 11 never expires by age because it removes itself on its first update.
     */
    private boolean isTimed() {
        switch (getType()) {
            case 11:
                return false;
            default:
                return true;
        }
    }

    /**
     * Compared with the age summed from tick() deltas; types 2, 3, 9 and 4 use the caller's range,
     * and types without a case fall back to 1000.
     */
    public final int getDuration() {
        switch (getType()) {
            case 1:
                return 1000;
            case 2:
            case 3:
            case 9:
                return range;
            case 4:
                return range;
            case 5:
                return 800;
            case 6:
                return 5000;
            case 8:
                return 8000;
            case 10:
                return 500;
            case 12:
                return 1200;
            case 13:
                return 1500;
            case 14:
                return 10000;
            case 15:
                return 1000;
            case 16:
                return 3200;
            case 17:
                return 1000;
            case 18:
                return 1000;
            default:
                return 1000;
        }
    }

    private void update(int delta) {
        int age = getAge();
        age += delta;
        int type = getType();

        // The new age is tested before it is stored, and follow-ups are spawned before remove() so
        // they take their own slots.
        if (isTimed() && age > getDuration()) {
            switch (type) {
                case 8:
                    cutscenePlaying = false;
                    break;
                case 14:
                    if (!suppressed) {
                        spawnRisingMarker(x, y);
                    }

                    break;
                case 15:
                    spawnStreaks(x, y - 13, 10);
                    break;
                case 17:
                    spawnStreaks(x, y - 13, 10);
                    break;
            }

            remove();
            return;
        }

        setAge(age);

        switch (type) {
            case 4:
                ticksLeft--;

                if (ticksLeft < 0) {
                    // age is reused as the remaining time: while more than half remains a burst is
                    // spawned, later a spiral whose extra shrinks toward 0. Example: duration
                    // 20000, age 15000 leaves 5000, under half (10000), so extra = (5000 << 10) /
                    // 10000 = 512.
                    if ((age = getDuration() - age) > getDuration() >> 1) {
                        spawnBurst(x, y, 2700, 15);
                    } else {
                        spawnSpiral(x, y, 2700, (age << 10) / (getDuration() >> 1), 13);
                    }

                    // ticksLeft is decremented before the test, so the next spawn comes 21 updates
                    // later.
                    ticksLeft = 20;
                }

                break;
            case 11:
                // range is the number of children spaced evenly by angle and must be positive; for
                // range 8, spin is 45 and the angles run 45, 90, ... up to 360 mod 360 = 0.
                int spin = 360 / range;
                int i = 0;
                int angle = 0;

                while (i < range) {
                    angle = (angle + spin) % 360;
                    // Each child gets its own random magnitude below extra, used on both axes with
                    // angles 90 apart; spawnTimed() then shifts the resulting coordinates by 12
                    // bits.
                    age = AppTHQdahc.randomBelow(extra);
                    spawnTimed(x + AppTHQdahc.sinScaled(angle, age), y + AppTHQdahc.sinScaled(angle + 90, age), 15000 + AppTHQdahc.randomBelow(15000));
                    ++i;
                }

                remove();
                break;
        }
    }

    /**
     * Each type appears in at most one of the two switches, so it gets one draw call; types 4 and
     * 11 and any unlisted type get none.
     */
    private void dispatch() {
        switch (getType()) {
            case 2:
                ScriptInterpreter.smoke(this);
                break;
            case 3:
                ScriptInterpreter.reseed(this);
                break;
            case 5:
                ScriptInterpreter.drawRing(this);
                break;
            case 9:
                ScriptInterpreter.drawPuffs(this);
                break;
            case 10:
                ScriptInterpreter.drawStreaks(this);
                break;
            case 12:
                ScriptInterpreter.sparks(this);
                break;
            case 13:
                ScriptInterpreter.sunAndRays(this);
                break;
            case 17:
                ScriptInterpreter.drawRisingPickup(this);
                break;
            case 18:
                ScriptInterpreter.drawSpray(this);
                break;
        }

        switch (getType()) {
            case 6:
                ScriptInterpreter.pulseRings(this);
                break;
            case 8:
                ScriptInterpreter.drawCutscene(this);
                break;
            case 14:
                ScriptInterpreter.glow(this);
                break;
            case 15:
                ScriptInterpreter.drawRisingMarker(this);
                break;
            case 16:
                ScriptInterpreter.rings(this);
                break;
        }
    }
}
