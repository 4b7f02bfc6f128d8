/*
 * Draws a filled pie chart from an array of values. Each value becomes its share of 360 degrees,
 * and the slices are drawn one after another from angle 0. setDataPoints stores the array and
 * triggers a redraw; nothing is drawn before it has been called.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChartView extends View {

	private float[] datapoints;
	private int[] sliceClrs = { Color.parseColor("#ff669900"),Color.parseColor("#ff0099cc"),Color.WHITE };
	private Paint slicePaint;
	private RectF rectf;
	
	public PieChartView(Context context,AttributeSet attrs) {
		super(context,attrs);		
		slicePaint = new Paint();
	    slicePaint.setAntiAlias(true);
		slicePaint.setDither(true);
		slicePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Shrinks to a square of the smaller measured side, so 300x200 becomes 200x200; this is
		// why onDraw can use the height for both sides of the oval's bounds.
		int minimalDim = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(minimalDim, minimalDim);
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
				
		if(datapoints != null){
			
			int dim = 0;
			rectf = new RectF(dim,dim,getHeight(),getHeight());			
			float[] scaledData = scale();			  			  
			float lastEnd = 0.0f;
			for(int i=0; i<scaledData.length; i++){
				
				// Slice i takes colour sliceClrs[i] and starts where slice i-1 ended.
				slicePaint.setColor(sliceClrs[i]);			
			    canvas.drawArc(rectf, lastEnd, scaledData[i], true, slicePaint);
			    lastEnd += scaledData[i];
			    
			}
			
		}
	}
	
	public void setDataPoints(float[] dataMap) {

		this.datapoints = dataMap;
		invalidate();
	
	}
	
	private float[] scale(){
		
		float[] scaledData = new float[datapoints.length];		
		float totalSum = getTotal();		
		for (int i=0; i<datapoints.length; i++){
			
			// Values {1, 1, 2} sum to 4 and scale to sweeps of 90, 90 and 180 degrees.
			scaledData[i] = (datapoints[i]/totalSum)*360;
			
		}		
		return scaledData;
	}
	
	private float getTotal() {

		float partialSum = 0f;
		
        for (float f : datapoints)
            partialSum += f;
        
        return partialSum;
    }
	
	
}
