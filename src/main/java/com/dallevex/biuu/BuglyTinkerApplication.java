/*
 * Tinker entry Application that enables all patch types and hands app logic to the MyApplication
 * delegate named by its class string.
 */
package com.dallevex.biuu;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class BuglyTinkerApplication extends TinkerApplication{
  public BuglyTinkerApplication() {
    super(ShareConstants.TINKER_ENABLE_ALL,
        "com.dallevex.biuu.MyApplication",
        "com.tencent.tinker.loader.TinkerLoader",
        false);
  }
}
