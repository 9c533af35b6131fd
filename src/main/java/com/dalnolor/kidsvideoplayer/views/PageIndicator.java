package com.dalnolor.kidsvideoplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class provides a page indicator.
 * It works like a ProgressBar but in place of a bar, it dynamically draws rectangle for the page number.
 */

public class PageIndicator extends View {

    //This Paint is what is used to fill each page rectangle
    private Paint paint;

    //total number of pages
    private int noOfPages;

    //the current page number
    private int currentPage;

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(178);//70%
        // Defaults describe a single page, so the rectangle covers the full width until set
        // otherwise.
        currentPage = 1;
        noOfPages = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        //get the pageWidth width
        int pageWidth = width/noOfPages;

        //Determine the position for the current rectangle
        int toPos = pageWidth * currentPage;
        // Pages are 1-based, so page n spans ((n-1)*pageWidth, n*pageWidth). With width 300 and 3
        // pages, pageWidth is 100 and page 2 fills 100 to 200. Integer division drops the
        // remainder, so 301 px still gives 100 px pages.
        int fromPos = toPos - pageWidth;

        //Finally draw the rectangle in place
        canvas.drawRect(fromPos, 0, toPos, height, paint);
    }

    /**
     * Change the current page. Will do nothing if the current page
     * is already the page specified
     *
     * @param currentPage the new value of currentPage
     */
    public void setCurrentPage(int currentPage) {
        if (currentPage != this.currentPage) {
            //we do not allow value less than 1
            this.currentPage = Math.max(1,currentPage);
            invalidate();
        }
    }
    
    /**
     * Change the number of pages. Will do nothing if the no of pages
     * is equal to the number specified
     *
     * @param noOfPages the new number of pages
     */

    public void setNoOfPages(int noOfPages) {
        if (noOfPages != this.noOfPages) {
            // Clamping to at least 1 keeps the division in onDraw from ever dividing by zero.
            this.noOfPages = Math.max(1,noOfPages);
            invalidate();
        }
    }
}
