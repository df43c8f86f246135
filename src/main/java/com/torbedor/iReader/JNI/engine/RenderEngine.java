/*
 * Drives a native page-rendering engine through a handle created in the constructor. Callers set
 * the page size and margins, open a book, then step forward or back through pages. drawPage
 * renders the current page onto an Android Canvas through an AndroidVDC adapter. The handle is
 * released when the object is finalized.
 */
package com.torbedor.iReader.JNI.engine;

import android.graphics.Canvas;

import com.torbedor.iReader.JNI.graphics.AndroidVDC;

public class RenderEngine {
	
	private long mHandler = 0;
	private AndroidVDC mVDC = null;
	
	public RenderEngine(){
		// One VDC is created and reused for the object's whole life; only its canvas changes
		// between draws.
		mVDC  = new AndroidVDC();
		mHandler = createHandler();
	}
	
	public void setLayoutPageSize(float pw, float ph){
		setLayoutPageSize(mHandler, pw, ph);
	}
	
	public void setLayoutPageEdge(float l, float t, float r, float b){
		setLayoutPageEdge(mHandler, l, t, r, b);
	}

	// 该接口暂时不使用
	public void setResDownloader(ResDownloader downloader){
	}
	
	public void notifyResDownloadOver() {
	}
	
	public boolean openBook(String fileName){
		return openBook(mHandler, fileName);
	}
	
	public boolean gotoNextPage(){
		return gotoNextPage(mHandler);
	}
	
	public boolean gotoPrevPage(){
		return gotoPrevPage(mHandler);
	}
	
	public void drawPage(Canvas canvas){
		// The canvas must be attached before the native draw, or the page would be drawn onto the
		// canvas from the previous call.
		mVDC.setCanvas(canvas);
		drawPage(mHandler, mVDC);
	}
	
	@Override
	protected void finalize() throws Throwable {
		releaseHandler(mHandler);
		super.finalize();
	}
	
	private native static long createHandler();
	private native static void releaseHandler(long handler);
	
	private native static void setLayoutPageSize(long handler, float pw, float ph);
	private native static void setLayoutPageEdge(long handler, float l, float t, float r, float b);
	private native static boolean openBook(long handler, String fileName);
	private native static boolean gotoNextPage(long handler);
	private native static boolean gotoPrevPage(long handler);
	private native static void drawPage(long handler, AndroidVDC vdc);

}
