/*
 * Carries one preview frame from capture to the decoding threads. QrDecodeThread reads x, y, data,
 * index and captureIndex from it and skips a frame whose data is null. The class has no logic, and
 * each field keeps its Java default until its setter runs.
 */
package com.pelvarex.scanner.camera;

import java.util.Date;

/**
 * One captured preview frame: its NV21 data, its size (x by y), its place in the capture round
 * (captureIndex, index), when it was taken (date, time in ms) and whether it was taken in focus.
 */
public class TagImage {

	private int x;
	private int y;
	/**
	 * The array is stored and returned as is, with no copy, so changing it through either side
	 * changes the frame.
	 */
	private byte[] data;
	private int index;
	private int captureIndex;
	private Date date;
	private long time;
	private boolean focusFlag;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCaptureIndex() {
		return captureIndex;
	}

	public void setCaptureIndex(int captureIndex) {
		this.captureIndex = captureIndex;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean getFocusFlag() {
		return focusFlag;
	}

	public void setFocusFlag(boolean focusFlag) {
		this.focusFlag = focusFlag;
	}
}
