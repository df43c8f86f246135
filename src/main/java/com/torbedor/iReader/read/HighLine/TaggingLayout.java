/*
 * Draws a bubble-shaped container: a nine-patch background stretched over the view, with a small
 * triangle pointer above or below it at a chosen horizontal offset. setPadding and onDraw both
 * read mTriangleDown to reserve mTriangleH pixels on the pointer's side, so setTriangle must come
 * before setPadding for the padding to fall on the right side. recycle frees the two triangle
 * bitmaps.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

public class TaggingLayout extends LinearLayout {
	private Bitmap mTriangleBitmapDown;
	private Bitmap mTriangleBitmapUp;
	private NinePatch mNinePatch;
	private Rect mRect;
	
	private int mTriangleW, mTriangleH;
	private int mTriangleX;
	private int mSpace;
	
	private boolean mTriangleDown = false;
	
	public TaggingLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mTriangleBitmapDown = VolleyLoader.getInstance().get(this.getContext(), R.drawable.magnifier_triangle_down);
		mTriangleBitmapUp = VolleyLoader.getInstance().get(this.getContext(), R.drawable.magnifier_triangle_on);
		
		Bitmap bitmap = VolleyLoader.getInstance().get(this.getContext(), R.drawable.tagging);
		// The chunk read from the decoded drawable tells NinePatch which areas stretch.
		byte[] chunk = bitmap.getNinePatchChunk();
		
		mRect = new Rect();
		mNinePatch = new NinePatch(bitmap, chunk, null);
		mSpace = Util.dipToPixel(context, 10);
		
		mTriangleW = mTriangleBitmapDown.getWidth();
		mTriangleH = mTriangleBitmapDown.getHeight();
	}
	
	public void setTriangle(int x, boolean bDown) {
		mTriangleX = x;
		mTriangleDown = bDown;
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {		
		// The given top or bottom on the pointer's side is replaced by the opposite padding plus
		// the triangle height; for example, bottom 8 with height 12 gives top 20 when the pointer
		// points up.
		if(!mTriangleDown) {
			top = bottom + mTriangleH;
		} else {
			bottom = top + mTriangleH;
		}
		super.setPadding(left, top, right, bottom);
	}
	
	public int getTriangleWidth() {
		return mTriangleW;
	}
	
	public int getTriangleHeight() {
		return mTriangleH;
	}
	
	@Override
	 protected void onDraw(Canvas canvas)
	 {	
		getDrawingRect(mRect);
		if(!mTriangleDown) {
			mRect.top +=  mTriangleH;
		} else {
			mRect.bottom -= mTriangleH;
		}
		
		 mNinePatch.draw(canvas,  mRect);
		 
		 super.onDraw(canvas);
		 
		 int width = mRect.width();
		 // Clamps the pointer and keeps the result in mTriangleX: with width 300, space 30 and
		 // triangle 20, an x of 290 becomes 250, and a negative x becomes 30.
		 if(mTriangleX + mTriangleBitmapDown.getWidth() > (width - mSpace)) {
			 mTriangleX = width - mSpace - mTriangleBitmapDown.getWidth();
		 }else if(mTriangleX < 0) {
			 mTriangleX = mSpace;
		 }
		 
		 if(mTriangleDown) {
			 canvas.drawBitmap(mTriangleBitmapDown, mTriangleX, mRect.bottom - 4, null);//向下开口
		 } else {
			 canvas.drawBitmap(mTriangleBitmapUp, mTriangleX, mRect.top - mTriangleH + 3, null);//向上开口
		 }
	 }
	
	public void recycle(){
		if(!BM.isRecycle(mTriangleBitmapDown)){
			mTriangleBitmapDown.recycle();
		}
		if(!BM.isRecycle(mTriangleBitmapUp)){
			mTriangleBitmapUp.recycle();
		}
	}
}
