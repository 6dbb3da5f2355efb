/*
 * Arguments of IHLCMAttachmentExtPlugin.onGetRealDownloadUrl: the attachment's address, and the
 * real download address a plugin sets as the result (null when no plugin sets one).
 */
package kd.sdk.hr.hlcm.business.args;

public class HLCMAttachmentOnGetRealDownloadUrlEventArgs {
    private final String attachmentUrl;
    private String result;

    public HLCMAttachmentOnGetRealDownloadUrlEventArgs(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
