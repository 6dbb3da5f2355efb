// Stand-in for the host platform's schedule manager: disabling a job or schedule is recorded.
package kd.bos.schedule.api;

import standin.Recorder;

public class ScheduleManager {

    public void disableJob(String jobId) {
        Recorder.record("Schedule", "disableJob " + jobId);
    }

    public void disableSchedule(String scheduleId) {
        Recorder.record("Schedule", "disableSchedule " + scheduleId);
    }
}
