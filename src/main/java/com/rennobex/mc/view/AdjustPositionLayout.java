/*
 * Lays out children like a RelativeLayout, but lets each child set its margins as fractions of the
 * measured size of another view, named by id in XML. The child LayoutParams constructor that reads
 * XML attributes stores the reference id and four fractions. onMeasure first measures normally so
 * the reference view has a size, then turns each nonzero fraction into pixels and measures again.
 * checkLayoutParams and both generateLayoutParams overrides make children carry this LayoutParams
 * subclass, which the cast in onMeasure needs.
 */
package com.rennobex.mc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennobex.mc.R;

import java.util.Arrays;

public class AdjustPositionLayout extends RelativeLayout {
	
	static TextView mTextView;
	
	public AdjustPositionLayout(Context context) {
		super(context);
	}

	public AdjustPositionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustPositionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass gives the reference view its measured width and height, which the
		// fractions below are scaled by.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// An id of 0 means no reference view, so the child keeps its ordinary margins.
			if (params.marginSizeSpecifierId != 0) {
				View marginSizeSpecifier = findViewById(params.marginSizeSpecifierId);
				if (marginSizeSpecifier != null) {
					final int w = marginSizeSpecifier.getMeasuredWidth();
					final int h = marginSizeSpecifier.getMeasuredHeight();
					boolean isChanged = false;
					// Slots are LEFT 0, TOP 1, RIGHT 2, BOTTOM 3; a zero fraction leaves that
					// margin as it was.
					for (int j = 0; j < 4; j++) {
						if (params.marginFractions[j] != 0) {
							isChanged = true;
							switch (j) {
							case LayoutParams.LEFT:
								// The cast truncates: a fraction of 0.3 with a width of 333 gives
								// 99.9, so the left margin becomes 99.
								params.leftMargin =  (int) (params.marginFractions[LayoutParams.LEFT] * w);
								break;
							case LayoutParams.TOP:
								params.topMargin = (int) (params.marginFractions[LayoutParams.TOP] * h);
								break;
							case LayoutParams.RIGHT:
								params.rightMargin = (int) (params.marginFractions[LayoutParams.RIGHT] * w);
								break;
							case LayoutParams.BOTTOM:
								params.bottomMargin = (int) (params.marginFractions[LayoutParams.BOTTOM] * h);
								break;
							default:
								break;
							}
						}
					}
					// Another pass is needed so RelativeLayout places children with the new
					// margins; it runs once for each child whose margins changed.
					if (isChanged) {
						child.setLayoutParams(params);
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					}
				}
			}
		}
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this subclass is accepted, so the cast in onMeasure does not fail.
		return p instanceof LayoutParams;
    }
	
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
	
	
	
    public static class LayoutParams extends RelativeLayout.LayoutParams {
    	
    	public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
    		super(context, attrs);
    		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdjustPositionLayout_Layout);
    		// With both bases 1, "25%" and "25%p" each give 0.25.
    		marginSizeSpecifierId = a.getResourceId(
    				R.styleable.AdjustPositionLayout_Layout_layout_marginBase, 0);
    		// A missing attribute falls back to 0, which onMeasure skips.
    		marginFractions[LEFT] =  a.getFraction(
    				R.styleable.AdjustPositionLayout_Layout_layout_marginFraction1Left, 1, 1, 0);
    		marginFractions[TOP] = a.getFraction(
    				R.styleable.AdjustPositionLayout_Layout_layout_marginFraction2Top, 1, 1, 0);
    		marginFractions[RIGHT] = a.getFraction(
    				R.styleable.AdjustPositionLayout_Layout_layout_marginFraction3Right, 1, 1, 0);
    		marginFractions[BOTTOM] = a.getFraction(
    				R.styleable.AdjustPositionLayout_Layout_layout_marginFraction4Bottom, 1, 1, 0);
    		Log.i(getClass().getSimpleName(), String.valueOf(marginSizeSpecifierId));
    		Log.i(getClass().getSimpleName(), Arrays.deepToString(marginFractions));
    		// The TypedArray is recycled only after every attribute has been read.
    		a.recycle();
    	}

        /**
         * The copy constructors leave the id at 0 and the fractions null, so onMeasure never reads
         * those null entries.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * These indices pick the marginFractions slot; onMeasure switches on the same values.
         */
        private static final int LEFT = 0;
    	private static final int RIGHT = 2;
    	private static final int TOP = 1;
    	private static final int BOTTOM = 3;
    	
    	int marginSizeSpecifierId = 0;
    	/**
    	 * Boxed Float entries stay null until the attribute constructor fills all four.
    	 */
    	Float[] marginFractions = new Float[4];
    	
    }
	
}
