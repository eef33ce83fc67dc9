/*
 * Splits a file in one sequential read, copying up to CHUNK_SIZE bytes into each numbered chunk
 * file. Each chunk is recorded as a FileItem holding its index, the chunk count, its real size and
 * the source length. An IOException anywhere turns the whole result into an empty list.
 */
package com.obverel.welike.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a file into chunks of CHUNK_SIZE bytes (the last one shorter), written to the chunk
 * directory under their index, "0", "1", ..., which is the chunk number the uploader sends.
 */
public class ChunckFileServiceImpl implements ChunckFileService {

    public static final int CHUNK_SIZE = 1024 * 1024;

    private static ChunckFileServiceImpl instance;

    public static synchronized ChunckFileServiceImpl getInstance() {
        if (instance == null) {
            instance = new ChunckFileServiceImpl();
        }
        return instance;
    }

    /**
     * An unreadable source gives an empty list.
     */
    @Override
    public List<FileItem> chunkFile(String srcFilePath, String chunckTmpDir, String srcFileName) {
        List<FileItem> list = new ArrayList<>();
        File src = new File(srcFilePath);
        File dir = new File(chunckTmpDir);
        dir.mkdirs();
        long length = src.length();
        // Ceiling division: a 2,500,000-byte file gives 3,548,575 / 1,048,576 = 3 chunks, of sizes
        // 1,048,576, 1,048,576 and 402,848. An empty or missing file gives 0, which the max raises
        // to 1.
        int chunkNum = (int) Math.max(1, (length + CHUNK_SIZE - 1) / CHUNK_SIZE);
        byte[] buffer = new byte[CHUNK_SIZE];
        try (InputStream in = new FileInputStream(src)) {
            for (int i = 0; i < chunkNum; i++) {
                File chunk = new File(dir, String.valueOf(i));
                int size = 0;
                try (OutputStream out = new FileOutputStream(chunk)) {
                    int n;
                    // Asking for at most CHUNK_SIZE minus size bytes keeps a read from crossing
                    // the chunk boundary. The loop repeats because read may return fewer bytes
                    // than requested.
                    while (size < CHUNK_SIZE && (n = in.read(buffer, 0, CHUNK_SIZE - size)) > 0) {
                        out.write(buffer, 0, n);
                        size += n;
                    }
                }
                FileItem item = new FileItem();
                item.setChunckIndex(i);
                item.setChunkNum(chunkNum);
                // This is the count actually written, which is below CHUNK_SIZE for the last
                // chunk, or for any chunk when the file ends early.
                item.setChunkSize(size);
                item.setSrcFileLength(length);
                item.setChunkFileName(chunk.getAbsolutePath());
                item.setSrcFileName(srcFileName);
                list.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing makes a partial split look the same as a failed one to the caller, though
            // chunk files already written stay in the directory.
            list.clear();
        }
        return list;
    }
}
