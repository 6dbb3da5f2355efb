// Stand-in for the host platform's history-model delete answer (no member is read here; the deletion is recorded).
package kd.hr.hbp.common.model.history.param;

public class HisDeleteReturnData {
}
