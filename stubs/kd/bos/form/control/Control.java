// Stand-in for the host platform's form control: a key; what is set on a control is recorded.
package kd.bos.form.control;

import standin.Recorder;

public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    protected void record(String what) {
        Recorder.record("form", "control " + key + " " + what);
    }
}
