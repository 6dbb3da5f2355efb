/*
 * Extension point for attachments: lets a plugin replace the address an attachment is previewed
 * or downloaded from. A plugin sets the result on the event arguments; the defaults leave it
 * unset, so the original address is used.
 */
package kd.sdk.hr.hlcm.business.extpoint;

import kd.sdk.hr.hlcm.business.args.HLCMAttachmentOnGetRealDownloadUrlEventArgs;
import kd.sdk.hr.hlcm.business.args.HLCMAttachmentOnGetRealPreviewUrlEventArgs;

public interface IHLCMAttachmentExtPlugin {

    /**
     * 附件空间扩展：获取真实的文件预览地址
     */
    default void onGetRealPreviewUrl(HLCMAttachmentOnGetRealPreviewUrlEventArgs args) {
    }

    /**
     * 附件空间扩展：获取真实的文件下载地址
     */
    default void onGetRealDownloadUrl(HLCMAttachmentOnGetRealDownloadUrlEventArgs args) {
    }
}
