/*
 * Callback interface whose single method receives one MediaInfo.
 */
package com.dalnolor.kidsvideoplayer;

public interface AddToDbCallBack {
    void addToDt(MediaInfo mediaInfo);
}
