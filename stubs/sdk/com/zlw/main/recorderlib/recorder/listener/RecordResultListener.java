// Stand-in for the recorder library's result callback (com.zlw.main.recorderlib, not served): called
// with the finished recording after RecordManager.stop().
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
