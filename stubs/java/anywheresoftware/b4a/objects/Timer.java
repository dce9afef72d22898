// Replacement for the B4J runtime's Timer (own code, written from the host's callers).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

/** Raises "<eventname>_tick" every Interval ms on the loop of the BA passed to Initialize. */
public class Timer {
    private BA ba;
    private String eventName;
    private long interval;
    private boolean enabled;
    /** Bumped on every (re)start/stop; a scheduled tick of an older generation does nothing. */
    private long generation;

    public void Initialize(BA ba, String eventName, long interval) {
        synchronized (this) {
            this.enabled = false;
            this.generation++;
            this.ba = ba;
            this.eventName = eventName.toLowerCase() + "_tick";
            this.interval = interval;
        }
    }

    public synchronized boolean IsInitialized() {
        return ba != null;
    }

    public synchronized boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        synchronized (this) {
            if (value == enabled) {
                return;
            }
            if (value && ba == null) {
                throw new RuntimeException("Timer should first be initialized.");
            }
            enabled = value;
            generation++;
            if (value) {
                schedule(generation, interval);
            }
        }
    }

    public synchronized long getInterval() {
        return interval;
    }

    /** Changing the interval of a running timer restarts it. */
    public void setInterval(long value) {
        synchronized (this) {
            if (value == interval) {
                return;
            }
            interval = value;
            if (enabled) {
                generation++;
                schedule(generation, interval);
            }
        }
    }

    // called with the lock held
    private void schedule(long gen, long delay) {
        final BA target = ba;
        target.postDelayed(() -> tick(gen), Math.max(1, delay));
    }

    private void tick(long gen) {
        BA target;
        String ev;
        synchronized (this) {
            if (!enabled || gen != generation) {
                return;
            }
            target = ba;
            ev = eventName;
        }
        try {
            target.raiseEvent2(this, false, ev, false);
        } finally {
            synchronized (this) {
                // the next tick is queued only after this one ran, so ticks never pile up
                if (enabled && gen == generation) {
                    schedule(gen, interval);
                }
            }
        }
    }
}
