/*
 * Renders page bitmaps for a document whose pages may be spread over several cores. Each page
 * number is looked up through the SplitePdf and drawn by the core that holds it, at that core's
 * local index. Pages at or beyond the current count get a blank bitmap instead. The count is
 * raised by setFormFlag(true) or set with refershCount, so it must cover a page before that page
 * shows real content.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;

public class MuPDFPageView extends PageView implements MuPDFView {
    /**
     * Number of pages that may be rendered; any page index equal to or above it is drawn blank.
     */
    private int count;
    public void setFormFlag(boolean formFlag) {
        if (formFlag) {
            count++;
        }
    }
    public boolean isFormFlag() {
        return ToolBox.getInstance().isTrueFormFlag();
        
    }
	public MuPDFPageView(Context c, SplitePdf splitePdf,Point parentSize) {
		super(c, parentSize);
		this.splitePdf = splitePdf;
	}
	public void refershCount(int count) {
        this.count = count;
    }
	
	@Override
	protected Bitmap drawPage(int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
	    int pageNumber = mPageNumber;
	    Bitmap bitmap =null;
	    // Example: with count 3, page 3 gets an empty ARGB_8888 bitmap of patchWidth by
	    // patchHeight.
	    if (pageNumber>count-1) {
	        bitmap = Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_8888);
        }else{
            SplitePdf.PdfModel pdfModel = splitePdf.findCore(pageNumber);
            // Subtracting startPage turns the global page number into the core's own index; page 7
            // in a model starting at 5 is local page 2.
            PointF pointF = pdfModel.core.getPageSize(pageNumber-pdfModel.startPage);
            float s=1;
            // For landscape pages the vertical size passed to the core is scaled by the inherited
            // screenWidth over the page width; portrait pages keep s at 1.
            if(pointF.x>pointF.y){
                s = screenWidth/pointF.x;
            }
             bitmap = 
            	pdfModel.core.drawPage(pageNumber-pdfModel.startPage, 
            			sizeX, (int)(s*sizeY), patchX, patchY, patchWidth, patchHeight);
        }
		return bitmap;
	}

	@Override
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		Bitmap bitmap = null;
		int pageNumber = mPageNumber;
		// Both branches return the holder's current bitmap without redrawing.
		if(pageNumber>count-1){
			bitmap = h.getBm();
		}else{
			bitmap = h.getBm();
		}
		return bitmap;
	}


    public SplitePdf getPdf() {
        return splitePdf;
    }

}
