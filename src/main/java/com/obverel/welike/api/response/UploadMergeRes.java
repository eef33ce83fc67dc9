package com.obverel.welike.api.response;

import com.obverel.welike.model.sys.FileUrl;

import java.util.List;

/**
 * Reply of the chunk merge: the addresses of the merged file.
 */
public class UploadMergeRes extends BasicRes {

    private List<FileUrl> urls;//合并后的文件地址

    public List<FileUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<FileUrl> urls) {
        this.urls = urls;
    }
}
