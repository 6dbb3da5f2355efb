// Stand-in for the shared service centre's SLA time info of one task (no member is read here).
package kd.sdk.hr.ssc.common.dto;

public class SLATimeInfoDTO {
}
