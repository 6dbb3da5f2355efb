// Stand-in for the HR file app's licence validation service: it always refuses, naming the request.
package kd.hr.hpfs.business.application.service.cert;

import standin.Recorder;

public class HRCertValidateServiceHelper {

    /** Returns the refusal message; no licence is ever granted here. */
    public static String getLicenseMsg(long employeeId, String scene) {
        String msg = "No licence available for " + (scene == null ? "this operation" : scene) + " (employee " + employeeId + ").";
        Recorder.record("hpfs", "getLicenseMsg(" + employeeId + ", " + scene + ") -> " + msg);
        return msg;
    }
}
