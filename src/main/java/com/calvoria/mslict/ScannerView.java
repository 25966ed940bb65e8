/*
 * A transparent SurfaceView, drawn above the window, that animates a scan frame on its own thread.
 * surfaceCreated starts a LoopThread, which first blanks the surface and then calls doDraw once
 * per frame until surfaceDestroyed clears its running flag and joins it. Each frame draws a white
 * border, four green corner squares and a green line. The line's height is kept in layout_offsetY,
 * which moves down one pixel per frame and wraps at the view height.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ScannerView extends SurfaceView implements SurfaceHolder.Callback {

	private boolean isDestroyed = false;
	private SurfaceHolder mHolder;
	private LoopThread thread;
	/**
	 * Vertical position of the scan line. Only the draw thread reads and advances it, so it keeps
	 * its position across surface re-creations.
	 */
	private int layout_offsetY = 0;
	private Path mPath;

	public ScannerView(Context context) {
		this(context, null);
	}

	public ScannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	private void initialize() {
		isDestroyed = false;
		mHolder = getHolder();// 获得句柄
		// Together with the transparent pixel format, this lets content beneath show through
		// wherever a frame leaves pixels cleared.
		setZOrderOnTop(true);
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mHolder.addCallback(this);

		mPath = new Path();
	}

	public class LoopThread extends Thread {
		volatile boolean isRunning;
		Paint paint;
		private SurfaceHolder mHolder;
		private final Surface mSurface;

		public LoopThread(SurfaceHolder holder) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.GREEN);
			mHolder = holder;
			isRunning = false;

			mSurface = holder.getSurface();
		}

		@Override
		public void run() {
			super.run();

			// Fill with black while the lock covers the whole surface; stop once only the small dirty rect is locked
			Canvas c;
			while (true) {
				Rect rect = new Rect(0, 0, 1, 1);
				c = mHolder.lockCanvas(rect);
				if (c == null)
					break;
				if (getWidth() != c.getClipBounds().width()
						|| getHeight() != c.getClipBounds().height()) {
					break;
				} else {
					c.drawColor(Color.BLACK);
					mHolder.unlockCanvasAndPost(c);
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The iteration that broke out of the loop still holds its locked canvas, which must
			// be posted before the drawing loop can lock again.
			if (c != null)
				mHolder.unlockCanvasAndPost(c);

			// Each pass locks the whole surface. The pace comes from the sleep at the end of
			// doDraw, not from this loop.
			while (isRunning) {
				try {
					// Drawing and posting are skipped when no canvas is returned.
					synchronized (mSurface) {
						// create a canvas that can be used to draw on
						Canvas canvas = mHolder.lockCanvas(null);
						if (canvas != null)
							doDraw(canvas, paint);

						// 如果canvas不等于null，就执行mHolder.unlockCanvasAndPost(canvas);函数
						if (canvas != null)
							mHolder.unlockCanvasAndPost(canvas);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs only after isRunning turns false, so the surface taken in the constructor is
			// released once the drawing has stopped.
			mSurface.release();
		}
	}

	private void doDraw(Canvas canvas, Paint paint) {

		// clear the screen to transparent
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// draw the white frame around the whole view
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		// The border is rebuilt from the four view corners every frame. The reset further down
		// empties mPath, so frames never stack rectangles.
		mPath.moveTo(0, 0);
		mPath.lineTo(viewWidth, 0);
		mPath.lineTo(viewWidth, viewHeight);
		mPath.lineTo(0, viewHeight);
		mPath.close();
		canvas.drawPath(mPath, paint);

		// 开始绘制基于layout_offsetY的绿色线

		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(40, layout_offsetY - 1, viewWidth - 40,
				layout_offsetY + 1, paint);
		layout_offsetY++;
		// The line wraps to the top. For a view 300 px high, the offset cycles 0..299, a sweep of
		// 300 frames.
		if (viewHeight <= layout_offsetY)
			layout_offsetY = 0;
		mPath.reset();
		// Four filled 20x20 squares mark the corners, using the green fill paint set for the line.
		canvas.drawRect(0, 0, 20, 20, paint);
		canvas.drawRect(viewWidth - 20, 0, viewWidth, 20, paint);
		canvas.drawRect(viewWidth - 20, viewHeight - 20,
				viewWidth, viewHeight, paint);
		canvas.drawRect(0, viewHeight - 20, 20, viewHeight, paint);
		try {
			// 1000/60 is 16 ms in integer division. The sleep happens while the canvas is still
			// locked, so each frame is posted only after this pause.
			Thread.sleep(1000 / 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 当surfaceView创建的时候，开启一个绘制线程。
	// 通过LoopThread类来实例化。详情请看LoopThread类
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isDestroyed = false;
		// A new thread is made on every creation. isRunning is set before start so that run does
		// not skip its drawing loop.
		thread = new LoopThread(holder);
		/** 设置线程运行状态为true */
		thread.isRunning = true;
		/** 开启线程 ，执行LoopThread里面的run（）方法之中的代码*/
		thread.start();

	}

	// 当surfaceView的大小发生改变的时候会调用这个方法 其中有四个参数 包含 surface的大小
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	// 当surface被销毁的时候 调用这个方法
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 停掉线程
		thread.isRunning = false;
		isDestroyed = true;
		try {
			// 阻塞等待,真正让线程停掉并释放资源
			thread.join();
			
		} catch (Exception e) {
		}

	}

}
