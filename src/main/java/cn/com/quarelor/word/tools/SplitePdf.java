/*
 * Presents several MuPDFCore documents as one run of global page numbers. Each PdfModel records
 * the global page where its document begins, normally right after the previous model's last page.
 * findCore maps a global page back to its model, and countPage adds up page counts. Stamps parsed
 * from a document's JSON are stored per global page and copied into a ShapesHistory by showStamp.
 * A SpinLock guards the list, but findByIndex and showStamp do not take it.
 */
package cn.com.quarelor.word.tools;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;

import com.artifex.mupdfdemo.MuPDFCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplitePdf {

    /**
     * Global page of the first document; it only takes effect if set before the first append.
     */
    private int                         mStart;
    private List<PdfModel>              pdfList  = new ArrayList<SplitePdf.PdfModel>();
    private SpinLock                    spinLock = new SpinLock();
    private Map<String, List<StampShape>> stampMap = new HashMap<String, List<StampShape>>();

    public void showStamp( ShapesHistory sh , int pageNum )
    {
        // Stamps are keyed by the page number as a string, and a page without stamps adds nothing.
        List<StampShape> shapes = stampMap.get( String.valueOf( pageNum ) );
        if (shapes != null && shapes.size() > 0) {
            for (StampShape stampShape : shapes) {
                sh.addShape( stampShape );
            }
        }
    }

    public int getStartPage()
    {
        return mStart;
    }

    public void setmStart( int start )
    {
        mStart = start;
    }

    public void bindData( JSONArray seals )
    {
    }

    /**
     * Adds the model as given, without computing its startPage.
     */
    public void addCore( PdfModel pdf )
    {
        try {
            spinLock.lock();
            pdfList.add( pdf );

        } finally {
            spinLock.unlock();
        }
    }

    public void appendPdf( MuPDFCore core , String pdfPath , boolean isAttch )
    {
        try {
            spinLock.lock();
            int start = mStart;
            if (pdfList.size() > 0) {
                // Example: if the last model starts at 0 with 5 pages, the new document starts at
                // global page 5.
                start = pdfList.get( pdfList.size() - 1 ).startPage + pdfList.get( pdfList.size() - 1 ).core.countPages();
            }

            PdfModel pdf = new PdfModel();
            pdf.startPage = start;
            pdf.core = core;
            pdf.typeName = pdfPath;
            pdf.isNotEnd = isAttch;
            pdfList.add( pdf );
        } finally {
            spinLock.unlock();
        }
    }

    public void appendCopyPdf( MuPDFCore core , int copyPage )
    {
        try {
            spinLock.lock();

            PdfModel pdf = new PdfModel();
            pdf.startPage = copyPage;
            pdf.core = core;
            // copyPage serves as both the start page and the list index, so it must be at most the
            // list size. Every later model's startPage grows by one.
            pdfList.add( copyPage, pdf );

            for (int i = copyPage + 1; i < pdfList.size(); i++) {
                PdfModel pdftmp = pdfList.get( i );
                pdftmp.startPage++;
            }
        } finally {
            spinLock.unlock();
        }
    }

    public void appendPdf( MuPDFCore core , JSONObject jsonObject , String pdfName )
    {
        try {
            spinLock.lock();
            int start = mStart;
            if (pdfList.size() > 0) {
                start = pdfList.get( pdfList.size() - 1 ).startPage + pdfList.get( pdfList.size() - 1 ).core.countPages();
            }

            PdfModel pdf = new PdfModel();
            pdf.startPage = start;
            pdf.core = core;
            pdf.typeName = pdfName;
            pdfList.add( pdf );

            try {
                // Expects msg.seal as an array of {page, datas:[{x, y}]}, plus a comma-separated
                // size whose two integers go to every StampShape with the seal string. Pages are
                // relative to this document: start 5 and page 2 store under "7", replacing any
                // earlier list. A parse error is only printed and keeps the model and any stamps
                // already stored.
                JSONArray stamps = jsonObject.getJSONObject( "msg" ).getJSONArray( "seal" );
                String mins = jsonObject.getString( "size" );
                String img = jsonObject.getString( "seal" );
                for (int j = 0; j < stamps.length(); j++) {
                    JSONObject stampobj = stamps.getJSONObject( j );
                    int page = stampobj.getInt( "page" );
                    JSONArray datas = stampobj.getJSONArray( "datas" );
                    List<StampShape> stampList = new ArrayList<StampShape>();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject data = datas.getJSONObject( i );
                        int mx = data.getInt( "x" );
                        int my = data.getInt( "y" );
                        StampShape sh = new StampShape();
                        sh.setData( Integer.parseInt( mins.split( "," )[0] ), Integer.parseInt( mins.split( "," )[1] ), mx, my, img );
                        stampList.add( sh );
                    }
                    stampMap.put( String.valueOf( start + page ), stampList );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            spinLock.unlock();
        }
    }

    /**
     * Destroys and drops every core but leaves stampMap and mStart unchanged; the lock's own clear
     * runs after it is released.
     */
    public void clear()
    {
        try {
            spinLock.lock();
            for (int i = 0; i < pdfList.size(); i++) {
                PdfModel core = pdfList.get( i );
                if (core.core != null) {
                    core.core.onDestroy();
                    core.core = null;
                }
            }
            pdfList.clear();
        } finally {
            spinLock.unlock();
        }
        spinLock.clear();
    }

    public PdfModel findCore( int pageNum )
    {
        try {
            spinLock.lock();
            for (int i = 0; i < pdfList.size(); i++) {
                PdfModel core = pdfList.get( i );
                // Returns the first model with start <= page < start + pageCount, and null when no
                // model covers the page. The finally block releases the lock on this return too.
                if (core.startPage <= pageNum && pageNum < core.startPage + core.core.countPages()) {
                    return core;
                }
            }
        } finally {
            spinLock.unlock();
        }
        return null;
    }

    public int countPage()
    {
        // Sums the pages of every model and ignores mStart.
        int count = 0;
        try {
            spinLock.lock();
            for (int i = 0; i < pdfList.size(); i++) {
                PdfModel core = pdfList.get( i );
                count += core.core.countPages();
            }

        } finally {
            spinLock.unlock();
        }
        return count;
    }

    public PdfModel findByIndex( int index )
    {
        // Looks up by list position, not page number.
        if (index < pdfList.size()) {
            return pdfList.get( index );
        }
        return null;
    }

    public static class PdfModel {
        public String    pdfPath;
        public MuPDFCore core;
        public int       startPage;
        public String    typeName;
        public boolean   isNotEnd;
    }
}
