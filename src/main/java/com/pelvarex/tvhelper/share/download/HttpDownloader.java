/*
 * Downloads an image over HTTP on the calling thread and hands the result to an Android Handler.
 * downloadPath decodes the image, writes it as a PNG under shareCache on external storage and
 * posts the absolute file path as a DOWNLOAD_TYPE_IMAGE message. downloadBitmap keeps the decoded
 * Bitmap in memory and posts it under a message code the caller chooses. Failures are only logged,
 * so the handler gets no message for them.
 */
package com.pelvarex.tvhelper.share.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.pelvarex.tvhelper.share.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloader{
	 /**
	  * Each download call replaces these three fields, so between calls they hold the objects of
	  * the most recent request.
	  */
	 private HttpGet get = null;
	    private HttpClient client=null;
	    private HttpResponse response = null;

	    /**该方法下载图片，并获取图片存放到本地路径（这里为SD卡）*/
	    public void downloadPath(String url,Handler mHandler){
	    	
	            // A null URL returns at once with no message and no log.
	            if (url !=null) {
	            	
	                get = new HttpGet(url);
	                client = new DefaultHttpClient();
	                try{

	                    response = client.execute(get);
	                    // Only status 200 goes on; for any other status this method sends nothing
	                    // and logs nothing.
	                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

	                    	HttpEntity entity = response.getEntity();
	                        //获取流
	                        InputStream is = entity.getContent();

	                        //读入流

	                        Bitmap b = BitmapFactory.decodeStream(is);

	                        //存储图片，组件图片名称
	                            Date date = new Date(); 

	                            //图片目录
	                             File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/shareCache/");
	                            //创建文件
	                             File file = new File(dir+"/img_"+date.getTime()+".png");

	                           // The name is img_ plus the current time in milliseconds.
	                           // createNewFile throws IOException if shareCache does not exist,
	                           // and the catch below logs it.
	                           file.createNewFile();
	                            //创建流（文件）
	                          FileOutputStream fos = new FileOutputStream(file);

	                            //写入文件
	                            if(b != null){          
	                            		
	                            		 // The decoded bitmap is re-encoded, so the saved file is
	                            		 // PNG whatever format the server sent; Android ignores
	                            		 // the quality argument for PNG.
	                            		 b.compress(Bitmap.CompressFormat.PNG, 70, fos);
	                            		 fos.close();
	                                     // The path is read after fos is closed, so the file is
	                                     // fully written before any handler opens it.
	                                     String path = file.getAbsolutePath();

	                                     is.close();

	                                     Log.d("sharedbg", "下载图片路径是："+path);
	                                   // With no handler the file is still saved, but no caller is
	                                   // told its path.
	                                   if (mHandler != null&&path!=null) {
	                                     // DOWNLOAD_TYPE_IMAGE carries the absolute file path, which
	                                     // QQShare's handler turns into an image share.
	                                     mHandler.obtainMessage(Constants.DOWNLOAD_TYPE_IMAGE, path).sendToTarget();
	                                 	}
	                            	
	                            }
	                            else{
	                                // When decoding fails, both streams are closed and no message
	                                // is posted.
	                                is.close();
	                                fos.close();
	                            }                

	                    }
	                    
	                    }
	                    
	                catch (ClientProtocolException e) {
	                	// Exceptions are only logged, so a caller waiting for DOWNLOAD_TYPE_IMAGE
	                	// never gets it.
	                	Log.d("sharedbg", "Client异常");
	                }

	                catch (IOException e) {
	                	Log.d("sharedbg", "IO异常");
	                	}
	            }
	            }
	    
	     /**该方法下载图片，将bitmap对象传到指定的UI界面*/
	    public void downloadBitmap(String url,Handler mHandler,int downloadBitmapType){
	    	// Unlike downloadPath, nothing here touches storage.
	    	Log.d("sharedbg", "进入图片下载，图片地址是："+url);
	    	
	            if (url !=null) {
	            	
	                get = new HttpGet(url);
	                client = new DefaultHttpClient();
	                try{

	                    response = client.execute(get);
	                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                    	HttpEntity entity = response.getEntity();
	                        //获取流
	                        InputStream is = entity.getContent();

	                        // The stream is closed right after decoding because the bitmap then
	                        // lives in memory.
	                        Bitmap b = BitmapFactory.decodeStream(is);
	                        is.close();
	                        
	                		if (mHandler != null&&b != null) {
	                			Log.d("sharedbg", "发送数据");
	                            // The message carries the Bitmap itself as obj, under the code the
	                            // caller passed.
	                            mHandler.obtainMessage(downloadBitmapType,b).sendToTarget();
	                        	}
	                        
	                    }
	                    else {
	                    	// Non-200 responses are logged here, unlike in downloadPath.
	                    	Log.d("sharedbg", "下载请求失败");
	                    	}
	                    }
	               
	                catch (ClientProtocolException e) {
	                	Log.d("sharedbg", "Client异常");
	                }

	                catch (IOException e) {
	                	Log.d("sharedbg", "IO异常");
	                	}
	            }
	            }

	}
