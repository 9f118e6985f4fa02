// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXImageObject.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
