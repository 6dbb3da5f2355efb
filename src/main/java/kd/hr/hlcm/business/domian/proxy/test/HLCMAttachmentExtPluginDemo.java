/*
 * Sample attachment extension that answers preview and download URL requests with fixed strings
 * and never reads anything from the event arguments.
 */
package kd.hr.hlcm.business.domian.proxy.test;

import kd.sdk.hr.hlcm.business.args.HLCMAttachmentOnGetRealDownloadUrlEventArgs;
import kd.sdk.hr.hlcm.business.args.HLCMAttachmentOnGetRealPreviewUrlEventArgs;
import kd.sdk.hr.hlcm.business.extpoint.IHLCMAttachmentExtPlugin;

public class HLCMAttachmentExtPluginDemo implements IHLCMAttachmentExtPlugin{
    /**
     * 附件空间扩展：获取真实的文件预览地址
     */
    @Override
    public void onGetRealPreviewUrl(HLCMAttachmentOnGetRealPreviewUrlEventArgs args) {
        // The result is set unconditionally, so every attachment gets the same preview address,
        // and the same holds for downloads below.
        args.setResult("test_Preview_URL");
    }

    /**
     * 附件空间扩展：获取真实的文件下载地址
     */
    @Override
    public void onGetRealDownloadUrl(HLCMAttachmentOnGetRealDownloadUrlEventArgs args) {
        args.setResult("test_Download_URL");
    }
}
