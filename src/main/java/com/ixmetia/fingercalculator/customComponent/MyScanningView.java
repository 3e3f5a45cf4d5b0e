/*
 * Stacks three full-size ImageViews (back image, front image and scanner bar) and wipes the front
 * image away while a finger is held on it, exposing the back image beneath. After the first layout
 * the view size is recorded, and if all four bitmaps are set they are scaled to that size. A touch
 * down slides the scanner down the view, and each animation frame masks the front bitmap with a
 * mask that moves along with the scanner. Lifting the finger or leaving the view bounds resets the
 * front image. Once the scanner passes 90% of the height, the front and scanner are hidden,
 * scanning is disabled and the ID is reported to the finish listener.
 */
package com.ixmetia.fingercalculator.customComponent;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixmetia.fingercalculator.interfaces.OnScanningFinishedListener;
import com.ixmetia.fingercalculator.interfaces.OnTreeViewObserverListener;

public class MyScanningView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener, OnTreeViewObserverListener {
	Bitmap bmpResult=null,bmpBack=null,bmpFront=null,bmpMask=null,bmpScanner=null;
	ImageView imgBack, imgFront, imgScanner;
	Canvas canvas;
	
	Paint paint;
	
	private Context mContext; 
	private int viewWidth;
	private int viewHeight;
	/**
	 * Stays true while the current touch remains inside the view. This keeps a later ACTION_UP
	 * from resetting a scan that a move outside has already reset.
	 */
	private boolean inside;
	private int ID;
		
	private long duration=2000;
	
	private OnTreeViewObserverListener mOnTreeViewObserverListener;
	private OnScanningFinishedListener mOnScanningFinishedListener;
	
	/**
	 * Cleared once a scan completes; after that, every touch is consumed and ignored.
	 */
	private boolean canScan=true;
	
	Toast mToast;
	
	public MyScanningView(Context context) {
		super(context);
		mContext=context;
		Init();
	}

	public MyScanningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		Init();
	}
	
	public  void Init()
	{
		mOnTreeViewObserverListener=this;
			
		setLayerType(LAYER_TYPE_HARDWARE, null);
		
		imgBack= new ImageView(mContext);
		imgFront = new ImageView(mContext);
		imgScanner = new ImageView(mContext);
		
		RelativeLayout.LayoutParams layoutParamsBack = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParamsBack.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	RelativeLayout.LayoutParams layoutParamsFront = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	layoutParamsFront.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	RelativeLayout.LayoutParams layoutParamsScanner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	layoutParamsScanner.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	addView(imgBack,layoutParamsBack);  	
    	addView(imgFront,layoutParamsFront);
    	addView(imgScanner,layoutParamsScanner);
    	  	
    	imgScanner.setVisibility(View.INVISIBLE);
    	
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    paint.setAntiAlias(true);
        paint.setDither(true);  

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		    // Runs once because the listener removes itself. It stores the measured size used for
		    // scaling, for the result bitmap and for the bounds check.
		    getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    viewWidth = getWidth();    
		    viewHeight = getHeight();
		    mOnTreeViewObserverListener.OnTreeViewObserverFinished();
		  }
		});  
		
		imgFront.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(canScan)
				{
					// Masking drops the pointer-index bits, so multi-touch events fall into the
					// plain action cases.
					switch (event.getAction() &MotionEvent.ACTION_MASK) {					
						case MotionEvent.ACTION_DOWN:
							AnimateScanner();
							inside=true;
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							break;
						case MotionEvent.ACTION_POINTER_UP:
							break;
						case MotionEvent.ACTION_UP:
							if(inside)
								ResetScanner();
							inside=true;
							break;
						case MotionEvent.ACTION_MOVE:
							// Any coordinate outside 0..viewWidth or 0..viewHeight counts as
							// leaving the view.
							if(inside&&(event.getX()>viewWidth||event.getX()<0||event.getY()>viewHeight||event.getY()<0))
							{				
								ResetScanner();
								inside=false;
							}
							break;
					}
				}
				return true;
			 }
		});
	}
	
	private void ResetScanner(){
		imgScanner.clearAnimation();
		imgScanner.animate().cancel();	
		imgFront.setImageBitmap(bmpFront);
    	imgScanner.setVisibility(View.INVISIBLE);
    	imgScanner.setTranslationY(0);
	}

	private void FinishAnimation(){
		imgScanner.clearAnimation();
		imgScanner.animate().cancel();	
		imgFront.setVisibility(View.INVISIBLE);
		imgScanner.setVisibility(View.INVISIBLE);
		imgScanner.setTranslationY(0);
		canScan=false;		
		mOnScanningFinishedListener.onScanningFinished(ID);
	}

	private void AnimateScanner(){
    	imgScanner.setVisibility(View.VISIBLE);
    	// A new ARGB_8888 bitmap is created on each touch so the masked front image keeps its
    	// transparency.
    	bmpResult=Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
    	canvas = new Canvas(bmpResult);
    	try
    	{
	    	imgScanner.animate()
	        .translationY(viewHeight)
	        .setDuration(duration)
	        .setUpdateListener(this);
    	}
    	catch(Throwable e)
    	{
    		FinishAnimation();
    	}
    }
	
	private void ScaleBitmaps(){
		// The mask is twice the view height, so it can slide down by up to one full height and
		// still cover the view.
		bmpMask = Bitmap.createScaledBitmap(bmpMask,viewWidth, 2*viewHeight, true);
		bmpBack = Bitmap.createScaledBitmap(bmpBack,viewWidth, viewHeight, true);
		bmpFront = Bitmap.createScaledBitmap(bmpFront,viewWidth, viewHeight, true);
		bmpScanner = Bitmap.createScaledBitmap(bmpScanner,viewWidth, viewHeight, true);
	}


	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {		
		// getY is the scanner's top plus its translation, so frames at the very start are skipped.
		if(imgScanner.getY()>1)
		{
			canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
			// The mask's top is drawn at scannerY minus viewHeight. With viewHeight 1000 and
			// scanner Y 400 it lands at -600, so mask rows 600 to 1599 cover the view. SRC_IN then
			// keeps front pixels only where the mask is opaque.
			canvas.drawBitmap(bmpMask, 0f, -viewHeight+imgScanner.getY(), null);
			canvas.drawBitmap(bmpFront, 0, 0, paint);

			imgFront.setImageBitmap(bmpResult);
		}
		// The scan completes at 90% of the height, for example past 900 in a 1000-pixel view.
		if(imgScanner.getY()>0.9*viewHeight)
		{
			FinishAnimation();
		}
	}

	@Override
	public void OnTreeViewObserverFinished() {
		// Scaling waits until all four bitmaps are set. A setter called after this callback leaves
		// its bitmap at its own size.
		if(bmpBack==null||bmpFront==null||bmpScanner==null||bmpMask==null)
			return;

		ScaleBitmaps();
		imgBack.setImageBitmap(bmpBack);
		imgFront.setImageBitmap(bmpFront);	
		imgScanner.setImageBitmap(bmpScanner);
	}
	
	public void SetMask(Bitmap _MaskImg){
		bmpMask= Bitmap.createScaledBitmap(_MaskImg,_MaskImg.getWidth(),_MaskImg.getHeight(), true);	
	}
	
	public void SetBackImage(Bitmap _backImg){
		bmpBack= Bitmap.createScaledBitmap(_backImg,_backImg.getWidth(),_backImg.getHeight(), true);
		imgBack.setImageBitmap(bmpBack);
	}
	
	public void SetFrontImage(Bitmap _frontImg){
		bmpFront= Bitmap.createScaledBitmap(_frontImg,_frontImg.getWidth(),_frontImg.getHeight(), true);
		imgFront.setImageBitmap(bmpFront);
	}

	public void SetScanner(Bitmap _scannerImg){
		bmpScanner= Bitmap.createScaledBitmap(_scannerImg,_scannerImg.getWidth(),_scannerImg.getHeight(),true);
		imgScanner.setImageBitmap(bmpScanner);
	}

	public void SetID(int _ID){
		ID= _ID;
	}
	
	/**
	 * Must be set before a scan can complete, because FinishAnimation calls it without a null
	 * check.
	 */
	public void SetOnScanningFinishedListener(OnScanningFinishedListener _mOnScanningFinishedListener){
		mOnScanningFinishedListener=_mOnScanningFinishedListener;
	} 

}
