// Stand-in for the version checker's request callback (com.allenliu.versionchecklib.v2, not served):
// gets the body of the version URL on the main thread and answers with the dialog's content (or null
// for no dialog), or gets the failure.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result);

    void onRequestVersionFailure(String message);
}
