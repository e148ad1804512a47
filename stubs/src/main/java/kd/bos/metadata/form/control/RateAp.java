// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.Rate;
import kd.bos.metadata.form.ControlAp;

public class RateAp extends ControlAp {
    private String lock;

    /** The lock state of the rate control as the client takes it. */
    public void setLock(String lock) { this.lock = lock; }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("lock", lock);
        return control;
    }

    @Override
    public Control buildRuntimeControl() {
        Rate rate = new Rate();
        rate.setKey(getKey());
        return rate;
    }
}
