/*
 * Static helpers for variable-width ink. calPointParam derives each point's velocity from its
 * distance to the previous point, smooths it, and asks PenSizeModel for the width.
 * getRealtimePoints turns the latest points into quadratic Bezier samples through bezierPoints,
 * interpolating width and velocity along with position. The tuning values are public static fields
 * shared by every caller, and the velocity formula reads StrokeTool.dtime, not this class's dtime.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.Paint;

import cn.com.quarelor.word.shapes.InkPoint;
import cn.com.quarelor.word.view.InkStroke;
import cn.com.quarelor.word.view.PenSizeModel;

import java.util.ArrayList;
import java.util.List;

public class InkStrokeTool {

    private static Paint    strokePaint;
    public static float     minPenWidth  = 3;
    public static int       alpha        = 255;
    // 移动速度平滑次数
    public static int       voSmoonNum   = 2;
    // 时间间隔
    public static int       dtime        = 15;
    public static float     dianTh       = 150;

    /**
     * Base width is myPenWidth * scale truncated to int, and a zero velocity returns a third of
     * it. Otherwise sqrt(|velocity - lastSize|) is subtracted, with a floor of minPenWidth.
     * Example: 10 at scale 1.5 gives 15, and velocity 40 with lastSize 4 subtracts 6, leaving 9.
     */
    public static int getPenWidth( float velocity , float lastSize , final int myPenWidth , float scale )
    {
        int panWidth = (int) ( myPenWidth * scale );

        if (velocity == 0) {
            return panWidth / 3;
        }

        panWidth = (int) ( panWidth - Math.sqrt( Math.abs( velocity - lastSize ) ) );

        if (panWidth < minPenWidth) {
            panWidth = (int) minPenWidth;
        }

        return panWidth;
    }

    /**
     * 获取画笔
     * 
     * @return 画笔
     */
    public static Paint getPaint()
    {
        // Created lazily and shared, so any setting a caller makes on it carries over to every
        // later user.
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
     *            　inkstroke
     * @param pos
     *            目前点索引
     */
    public static void calPointParam( InkStroke stroke , int pos , int penWidth , int drawSpeed , float scale , int biggerFlag )
    {
        if (stroke == null || pos >= stroke.getPointList().size() || pos < 0) {
            return;
        }

        InkPoint cpt = stroke.getPointList().get( pos );

        int pointCount = stroke.getPointList().size();
        if (pos == 0 || pointCount <= 1) {
            // The first point only gets a width; its velocity is filled in when the second point
            // arrives.
            cpt.width = PenSizeModel.getPenSize( stroke,
                    0,
                    penWidth,
                    drawSpeed,
                    scale );
            return;
        }

        InkPoint pt = stroke.getPointList().get( pos - 1 );

        float distance = pt.distance( cpt );
        // Velocity is distance * 100 / dtime, multiplied by scale unless biggerFlag is 2. Distance
        // 5 with dtime 10 gives 50, or 100 at scale 2.
        if (biggerFlag == 2) {
            cpt.velocity = distance * 100 / StrokeTool.dtime;
        } else {
            cpt.velocity = distance * 100 / StrokeTool.dtime * scale;
        }

        if (pos == 1) {
            pt.velocity = cpt.velocity;
        }

        // 对移动速度平滑处理，即取当前点及之前几个点的速度平均值作为此点速度
        float vSum = 0;
        int vCount = 0;

        // With voSmoonNum 2 the loop sums this point and the previous one, and the current value
        // is added once more, so the result is (2 * v[pos] + v[pos-1]) / 3. The bounds check
        // matters only when voSmoonNum exceeds pos + 1.
        for (int i = 0; i < voSmoonNum; i++) {
            if (pos - i >= 0) {
                vSum += stroke.getPointList().get( pos - i ).velocity;
                vCount++;
            }
        }

        vSum += cpt.velocity;
        vCount++;

        // 设置速度
        cpt.velocity = vSum / vCount;

        // 根据当前点移动速度进行调整宽度,每个点的宽度都是不一样的
        cpt.width = PenSizeModel.getPenSize( stroke,
                pos,
                penWidth,
                drawSpeed,
                scale );

    }

    public static List<InkPoint> getRealtimePoints( InkStroke s1 ,
                                                    InkStroke tempStroke1 ,
                                                    int biggerFlag )
    {
        List<InkPoint> res_list = new ArrayList<InkPoint>();
        if (s1.getPointList().size() >= 3) {
            // 三个控制点坐标
            int mIdx = s1.getPointList().size() - 1;
            InkPoint pt0 = s1.getPointList().get( 0 );
            // The curve starts at the last point already emitted into tempStroke1, or at the
            // third-last point when that list is empty. It bends toward the second-last point and
            // ends at the last. Ratio 0.5 emits about the first half of the curve, while
            // biggerFlag 2 emits it whole.
            InkPoint pt1 = tempStroke1.getPointList().size() <= 0 ? s1.getPointList().get( mIdx - 2 )
                    : tempStroke1.getPointList().get( tempStroke1.getPointList().size() - 1 );
            InkPoint pt2 = s1.getPointList().get( mIdx - 1 );
            InkPoint pt3 = s1.getPointList().get( mIdx );

            float ratio = 0.5f;
            if (biggerFlag == 2) {
                ratio = 1f;
            }
            float thres = 0.8f;

            res_list = bezierPoints( pt1, pt2, pt3, ratio, thres );
        } else {
            if (biggerFlag == 2) {
                // Short strokes give output only when biggerFlag is 2. One point is returned as
                // is. Two points give a straight run with the end point appended, because sampling
                // stops before t = 1.
                if (s1.getPointList().size() == 1) {
                    res_list.add( s1.getPointList().get( 0 ) );
                } else if (s1.getPointList().size() >= 2) {
                    res_list = bezierPoints( s1.getPointList().get( 0 ),
                            s1.getPointList().get( 0 ),
                            s1.getPointList().get( 1 ),
                            1f,
                            0.8f );
                    res_list.add( s1.getPointList().get( 1 ) );
                }
            }
        }
        return res_list;
    }

    public static ArrayList<InkPoint> bezierPoints( InkPoint pt1 , InkPoint pt2 , InkPoint pt3 , float ratio , float thres )
    {

        ArrayList<InkPoint> list = new ArrayList<InkPoint>();
        // d is the larger axis span, so t advances one pixel along the dominant axis, and d *
        // ratio + 0.45 rounds the step count. Example: pt1 (0,0) and pt3 (10,4) with ratio 0.5
        // give dt = 0.1 and 5 steps, t = 0 to 0.4. Endpoints less than a pixel apart give d = 0
        // and an empty list.
        int d = (int) Math.max( Math.abs( pt3.x - pt1.x ),
                Math.abs( pt3.y - pt1.y ) );
        float dt = 1.0f / d;

        d = (int) ( d * ratio + 0.45 );// 调整线段粒度
        // 索引按thres累加，取整后作为当前步
        float step = 0;
        InkPoint prePoint = new InkPoint();
        int i = 0;
        while (i < d) {

            InkPoint cpt = new InkPoint();

            float t = i * dt;

            cpt.x = calBezierMeta( pt1.x, pt2.x, pt3.x, t );
            cpt.y = calBezierMeta( pt1.y, pt2.y, pt3.y, t );
            // i advances by truncating a running sum of thres, so an index can repeat. Samples on
            // the same integer pixel as the last kept one are skipped, including a first sample
            // that matches a fresh InkPoint.
            if (( (int) cpt.x == (int) prePoint.x ) && ( (int) cpt.y == (int) prePoint.y )) {
                step += thres;
                i = (int) step;
                continue;
            }

            cpt.width = calBezierMeta( pt1.width, pt2.width, pt3.width, t );
            cpt.velocity = calBezierMeta( pt1.velocity, pt2.velocity, pt3.velocity, t );

            list.add( cpt );
            step += thres;
            i = (int) step;
            prePoint = cpt;
        }
        return list;
    }

    public static float calBezierMeta( float pt1 , float pt2 , float pt3 , float t )
    {
        return ( ( 1 - t ) * ( 1 - t ) * pt1 + 2 * t * ( 1 - t ) * pt2 + ( t * t ) * pt3 );
    }
}
