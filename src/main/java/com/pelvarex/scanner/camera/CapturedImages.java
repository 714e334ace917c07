/*
 * Singleton buffer between the preview callback and the consumers. putTagImage queues frames.
 * getImagesList and selectImages then drain the whole queue into tagImages and pick frames from
 * it. A frame is preferred when it is marked focused and is at most 2000 ms old. Every public
 * method locks this object, so a drain never overlaps a put.
 */
package com.pelvarex.scanner.camera;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 预览抓取的图片
 */
public class CapturedImages {
	
    private static volatile CapturedImages instance = null;
	private LinkedBlockingQueue<TagImage> imagesQueue = new LinkedBlockingQueue<TagImage>();
	private LinkedBlockingQueue<TagImage> selectedImageList = new LinkedBlockingQueue<TagImage>();
	private TagImage tagImages[];
	/**
	 * Set to true by a drain that found the queue empty and to false by one that found frames;
	 * other threads read it without the lock.
	 */
	private boolean sleepFlag = false;
	
	private CapturedImages(){}
	
	public boolean isSleepFlag() {
		return sleepFlag;
	}
	
    private static class LazyHolder {
        private static final CapturedImages INSTANCE = new CapturedImages();
    }

    public static final CapturedImages getInstance() {
        return LazyHolder.INSTANCE;
    }

	 
	public void putTagImage(TagImage tagImage){
		synchronized(this) {
			try {
				imagesQueue.put(tagImage);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getSize(){
		synchronized(this) {
			return imagesQueue.size();
		}
	}
	
	/**
	 * Called only while holding the lock, so the array sized from the queue is filled exactly.
	 * tagImages is left null when nothing was queued.
	 */
	private void pullTagImages(){
		int i = 0;
		TagImage tagImage;
		tagImages = null;
		
		if (null != imagesQueue) {
			if (imagesQueue.size() > 0){
				sleepFlag = false;
				tagImages = new TagImage[imagesQueue.size()];
				while (true) {
					tagImage = imagesQueue.poll();
					if (null == tagImage) {
						break;
					}
					tagImages[i++] = tagImage;
				}
			} else {
				sleepFlag = true;
			}	
		}
		
	}
	
	/**
	 * Returns null when nothing was queued. Otherwise it returns the shared selectedImageList,
	 * which the next call clears. Example: three unfocused frames, the newest 500 ms old, give a
	 * list holding just that newest frame; if it were 2500 ms old, the list would be empty.
	 */
	public LinkedBlockingQueue<TagImage> getImagesList(){
		
		synchronized(this) {
			
			int length;
			LinkedBlockingQueue<TagImage> images = null;
			//获得图片总数
			selectedImageList.clear();
			pullTagImages();
			
			// Keeps, in queue order, every focused frame that is at most 2000 ms old.
			if (tagImages != null){
				length = tagImages.length;
				
				//过滤未对焦的图片
				for (int i = 0; i < tagImages.length; i++){

					if (tagImages[i].getFocusFlag()){
						long curTime = System.currentTimeMillis();
						long tagTime = tagImages[i].getTime();

						if (curTime - tagTime <= 2000){
							try {
								selectedImageList.put(tagImages[i]);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// The fallback applies only when no focused frame qualified; the newest frame must
				// still be within 2000 ms.
				if (selectedImageList.size() == 0 && length > 0){
					long curTime = System.currentTimeMillis();
					long tagTime = tagImages[length - 1].getTime();

					if (curTime - tagTime <= 2000){
						try {
							selectedImageList.put(tagImages[length - 1]);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}			
					}
				}			
				
				images = selectedImageList;
			}
			return images;
		
		}
		
	}
	
	//选择对焦帧
	public TagImage selectImages(){
		// Searches from the newest frame back and returns the first focused one at most 2000 ms
		// old. Like getImagesList, it drains the whole queue.
		synchronized (this) {
			
			int length;
			TagImage cImage = null;
			
			//获得图片总数
			pullTagImages();
			if (tagImages != null){
				
				length = tagImages.length;
				
				//从尾部搜索
				for(int i = length - 1; i>= 0; i--){
					
					//判断对焦事件是否在阈值内
					if (tagImages[i].getFocusFlag()){
						long curTime = System.currentTimeMillis();
						long tagTime = tagImages[i].getTime();
						
						if (curTime - tagTime <= 2000){
							cImage = tagImages[i];
							break;
						}
					}
				}
				
				// The fallback is the newest frame, whatever its age. tagImages is non-null only
				// when at least one frame was drained, so index length - 1 exists.
				if (cImage == null){
					cImage = tagImages[length - 1];
				}
				
			}
			
			return cImage;
		
		}
		
	}

	/**
	 * Drops queued frames and the last drained array; selectedImageList and sleepFlag are left as
	 * they are.
	 */
	public void clear(){
		synchronized(this) {
			
			if (null != imagesQueue) {
				imagesQueue.clear();					
			}
			
			if (tagImages != null){
				tagImages = null;
			}
			
		}
		
	}
	
}
