// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RateEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private Number rateScore;

    public RateEvent(Object source, Number rateScore) {
        super(source);
        this.rateScore = rateScore;
    }
    public Number getRateScore() { return rateScore; }
}
