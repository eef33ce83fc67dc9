// Stand-in for the version checker's forced update callback (com.allenliu.versionchecklib.v2, not
// served): called when the user turns down an update that must be taken.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
