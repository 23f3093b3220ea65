/*
 * Static stroke helpers like InkStrokeTool, but computing width locally. calPointParam sets a
 * point's velocity from its distance to the previous point, and getPenSize turns that velocity
 * into a width below a zoom-dependent maximum. The result is then divided by a scale derived from
 * the requested pen width. The Bezier sampling matches InkStrokeTool's, and dtime here also feeds
 * InkStrokeTool's velocity.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.Paint;

import cn.com.quarelor.word.shapes.InkPoint;
import cn.com.quarelor.word.view.InkStroke;
import cn.com.quarelor.word.shapes.Shape;

import java.util.ArrayList;
import java.util.List;

public class StrokeTool {
    
    private static Paint    strokePaint;
    public static float     minPenWidth = 2;
    public static int       alpha       = 255;
    //时间间隔
    public static int dtime = 10;

    /**
     * 根据速度计算点的笔宽
     * 
     * @param stroke
     *            　inkstroke
     * @param pos
     *            目前点索引
     */
    public static float getPenSize( InkStroke stroke , int pos ,
                                   float maxWidth )
    {
        // 单个点
        if (pos == 0 || stroke.getPointList().size() <= 1) {
            // With zero velocity getPenWidth returns its maxSize argument, which is 0 here, so the
            // first point of a stroke gets width 0.
            return getPenWidth( 0, 0, 0 );
        }
        InkPoint cpt = stroke.getPointList().get( pos );
        InkPoint pt = stroke.getPointList().get( pos - 1 );
        
        // The previous point's width is passed as lastSize; when calPointParam set it, it is
        // already divided by gcScale.
        float size = getPenWidth( cpt.velocity, pt.width, maxWidth );
        // When called from calPointParam, this undivided size is overwritten right after the
        // return.
        cpt.width = size;
        return size;
    }

    public static float getPenWidth( float velocity , float lastSize , float maxSize )
    {
        if (velocity == 0)
            return maxSize;
        
        // Example: maxSize 26, velocity 104 and lastSize 4 subtract sqrt(100) = 10, giving 16. A
        // result below minPenWidth is raised to minPenWidth truncated to int.
        float panWidth = (float) (  maxSize - Math.sqrt( Math.abs( velocity - lastSize )) );
        
        if (panWidth < minPenWidth)
            panWidth = (int) minPenWidth;
        
        return panWidth;
    }

    /**
     * 获取画笔
     * 
     * @return 画笔
     */
    public static Paint getPaint()
    {
        if (strokePaint == null) {
            strokePaint = new Paint();
            // 抗锯齿
            strokePaint.setAntiAlias( true );
            
            strokePaint.setColor( Color.BLACK );
            
            strokePaint.setStrokeJoin( Paint.Join.ROUND );
            strokePaint.setDither( true );
            strokePaint.setStrokeCap( Paint.Cap.ROUND );
        }
        return strokePaint;
    }

    /**
     * 点图形参数 如宽度、速度
     * 
     * @param stroke
     *            　tobegraphic
     * @param pos
     *            目前点索引
     */
    public static void calPointParam( InkStroke stroke , int pos ,
                                      float penwidth , int snumber ,
                                      float m_scaleFactor )
    {
        if (stroke == null || pos >= stroke.getPointList().size() || pos < 0) {
            return;
        }
        
        // Final width is size * penwidth / (11 * m_scaleFactor), with size at most 26 *
        // m_scaleFactor. For example, penwidth 5.5 at factor 1 gives gcScale 2 and a widest line
        // of 13.
        float gcScale = 11 * m_scaleFactor
                / penwidth;
        float width = 26 * m_scaleFactor;
        InkPoint cpt = stroke.getPointList().get( pos );
        if (pos == 0 || stroke.getPointList().size() <= 1) {
            cpt.width = getPenSize(stroke, 0, width)/gcScale;
            return;
        }
        InkPoint pt = stroke.getPointList().get( pos - 1 );
        float distance = 0;
        // snumber 1 measures distance at Shape.FACTOR and any other value at m_scaleFactor.
        // Velocity is then distance * 100 / dtime, for example 3 * 100 / 10 = 30, with no
        // smoothing.
        if (snumber == 1) {
            distance = pt.distance( cpt ) * Shape.FACTOR;
        } else {
            distance = pt.distance( cpt ) * m_scaleFactor;
        }
        cpt.velocity = distance * 100
                / StrokeTool.dtime;
        cpt.width = getPenSize(stroke, pos,width)/gcScale;
    }

    public static List<InkPoint> getRealtimePoints( InkStroke  s1, InkStroke temstroke, int isFullscreen ) {
        List<InkPoint> res_list = new ArrayList<InkPoint>();
       
            // Chooses control points as InkStrokeTool does. isFullscreen 2 samples the whole
            // curve, and fewer than three points give output only in that mode.
            if (s1.getPointList().size() >= 3) {
                int mIdx = s1.getPointList().size() - 1;
                InkPoint pt0 = s1.getPointList().get(0);
                // 三个控制点坐标
                InkPoint pt1 = temstroke.getPointList().size() <= 0 ? s1.getPointList().get(mIdx - 2)
                        : temstroke.getPointList().get(temstroke.getPointList().size()-1);
                InkPoint pt2 = s1.getPointList().get(mIdx - 1);
                InkPoint pt3 = s1.getPointList().get(mIdx);
                
                if (isFullscreen == 2) {
                    res_list = bezierPoints(pt1, pt2, pt3, 1, 0.8f);
                } else {
                    res_list = bezierPoints(pt1, pt2, pt3, 0.5f, 0.8f);
                }
            } else {
                if (isFullscreen == 2) {
                    if (s1.getPointList().size() == 1) {
                        res_list.add(s1.getPointList().get(0));
                    } else if (s1.getPointList().size() >= 2) {
                        res_list = bezierPoints(s1.getPointList().get(0), s1.getPointList().get(0),
                                s1.getPointList().get(1), 1, 0.8f);
                        res_list.add(s1.getPointList().get(1));
                    }
                }
            }
        return res_list;
    }
    //三点法插值
    public static ArrayList<InkPoint> bezierPoints( InkPoint pt1, InkPoint pt2,
            InkPoint pt3, float ratio, float thres) {
        
        ArrayList<InkPoint> list = new ArrayList<InkPoint>();
        // t steps by one pixel of the dominant axis span, ratio limits how far along the curve it
        // goes, and endpoints less than a pixel apart give an empty list.
        int d = (int) Math.max(Math.abs(pt3.x - pt1.x), Math.abs(pt3.y - pt1.y));
        
        float dt = 1.0f / d;
        d = (int) (d * ratio + 0.45);//调整线段粒度
        // 索引按thres累加，取整后作为当前步
        float step = 0;
        InkPoint prePoint = new InkPoint();
        int i = 0;
        while (i < d) {
            InkPoint cpt = new InkPoint();
            float t = i * dt;
            cpt.x = calBezierMeta(pt1.x, pt2.x, pt3.x, t);
            cpt.y = calBezierMeta(pt1.y, pt2.y, pt3.y, t);
            
            // Drops samples on the same integer pixel as the last kept one, since the 0.8 index
            // step can repeat an index.
            if ((((int) (cpt.x) == (int) (prePoint.x)) && ((int) (cpt.y) == (int) (prePoint.y)))) {
                step += thres;
                i = (int) step;
                continue;
            }
            
            cpt.width = calBezierMeta(pt1.width, pt2.width, pt3.width, t);
            cpt.velocity = calBezierMeta(pt1.velocity, pt2.velocity, pt3.velocity, t);
            list.add(cpt);
            step += thres;
            i = (int) step;
            prePoint = cpt;
        }
        return list;
    }
    
    public static float calBezierMeta( float pt1, float pt2, float pt3 ,
            float t) {
        // Quadratic Bezier weights: values 0, 10 and 20 at t = 0.5 give 0.25*0 + 0.5*10 + 0.25*20
        // = 10.
        return (((1 - t) * (1 - t) * pt1 + 2 * t * (1 - t) * pt2 + (t * t) * pt3));
    }
}
