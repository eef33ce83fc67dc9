package com.obverel.welike.uploader;

import java.util.List;

public interface ChunckFileService {
    /**
     * 
     * @param srcFilePath 原文件地址
     * @param chunckTmpDir 分片输出目录
     * @param srcFileName 原文件名
     */
    public List<FileItem> chunkFile(String srcFilePath, String chunckTmpDir, String srcFileName);
}
