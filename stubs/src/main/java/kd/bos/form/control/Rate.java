// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RateEvent;
import kd.bos.form.control.events.RateListener;

public class Rate extends Control {
    private final List<RateListener> rateListeners = new ArrayList<>();

    public Rate() { }
    public void setRateScore(BigDecimal score) { }
    public void addRateListener(RateListener listener) { rateListeners.add(listener); }

    /** Stand-in only: a user gives the score. */
    public void rate(Number score) {
        for (RateListener listener : new ArrayList<>(rateListeners)) {
            listener.update(new RateEvent(this, score));
        }
    }
}
