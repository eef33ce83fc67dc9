/*
 * Describes one piece of a source file split for upload: its position, the total piece count, its
 * size, the path of the piece file, and the name and length of the source. UpLoaderData reads
 * chunkFileName to locate and name each piece. It reads chunkNum to detect the last piece.
 */
package com.obverel.welike.uploader;

public class FileItem {
	private int chunckIndex;
	/**
	 * Total number of pieces; a piece at list index chunkNum - 1 is treated as the last one.
	 */
	private int chunkNum;
	private long chunkSize;
	private long srcFileLength;
	/**
	 * Full path of the piece file on disk, not just its name.
	 */
	private String chunkFileName;
	private String srcFileName;
	
	public int getChunckIndex() {
		return chunckIndex;
	}
	public void setChunckIndex(int chunckIndex) {
		this.chunckIndex = chunckIndex;
	}
	public int getChunkNum() {
		return chunkNum;
	}
	public void setChunkNum(int chunkNum) {
		this.chunkNum = chunkNum;
	}
	public long getChunkSize() {
		return chunkSize;
	}
	public void setChunkSize(long chunkSize) {
		this.chunkSize = chunkSize;
	}
	public String getChunkFileName() {
		return chunkFileName;
	}
	public void setChunkFileName(String chunkFileName) {
		this.chunkFileName = chunkFileName;
	}
	public long getSrcFileLength() {
		return srcFileLength;
	}
	public void setSrcFileLength(long srcFileLength) {
		this.srcFileLength = srcFileLength;
	}
	public String getSrcFileName() {
		return srcFileName;
	}
	public void setSrcFileName(String srcFileName) {
		this.srcFileName = srcFileName;
	}

}
