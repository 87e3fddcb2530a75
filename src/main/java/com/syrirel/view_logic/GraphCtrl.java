/*
 * Static drawing helpers for an Android Canvas: direction arrows with labels, an oscilloscope
 * polyline, six stacked RMS traces, a scrolling multi-channel trend chart with its frame and
 * legend, and a linked list of annotation flags. Scale factors are kept in Macros fields that the
 * range setters compute from the plot size and the draw methods read and overwrite. Channel state
 * lives in static fields shared with an OhcoParser instance. Callers should call setNGraphs before
 * setVoltCurrentStatus, setPhaseNames or appendPointDouble, since those loops use its count.
 * invalidateCtrl resets the trend history seed and band height, and appendPointDouble then feeds
 * one sample per channel through drawPoints.
 */
package com.syrirel.view_logic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.TrendActivity;

/**
 * Static fields hold the drawing state, so every caller and every canvas sees the same plot
 * rectangle, counters and point buffers.
 */
public class GraphCtrl implements FPVConstants {

    private static final String TAG1 = "GraphCtrl";
    /**
     * Its m_CurrPt, m_PrevPt and m_PhaseDetails arrays are taken by reference below, so the writes
     * made here land in the parser's own arrays.
     */
    public static OhcoParser ohcop = new OhcoParser();
    public static OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
    public static OhcoCommonHeader OHCO_obj;
    public static OhcoCommonHeader.FlagData m_StartFlag1;
    public static OhcoCommonHeader.FlagData CurrFlag1;
    /**
     * drawAnnotationFlags replaces this with TouchFlag.Internal_Memory_rect before using it.
     */
    public static OhcoCommonHeader.CRect m_internal_rect = pCommonHdr.new CRect();

    public static OhcoCommonHeader.Lpoint testdat;
    /**
     * The tip and two base corners of the arrow head; drawArrow allocates fresh points into it on
     * every call.
     */
    public static OhcoCommonHeader.Lpoint[] aptPoly = new OhcoCommonHeader.Lpoint[3];

    public static OhcoCommonHeader.Ipoint[] Trianglepts = new OhcoCommonHeader.Ipoint[3];
    public static OhcoCommonHeader.Ipoint testdata;


    private static OhcoCommonHeader.MECPoint[] m_CurrPt = ohcop.m_CurrPt;

    private static OhcoCommonHeader.MECPoint[] m_PrevPt = ohcop.m_PrevPt;

    /**
     * One history buffer per channel, created on the first drawPoints call; its x and y arrays are
     * indexed by trend_loop, which reaches 516, so each needs at least 517 entries.
     */
    public static OhcoCommonHeader.TrendPlot[] trend_plot = new OhcoCommonHeader.TrendPlot[10];
    public static OhcoCommonHeader.TrendPlot trenddata;


    /**
     * Scratch points reused on every drawPoints call; pt is also passed to drawTrendTriangle,
     * which moves its x by 3.
     */
    public static OhcoCommonHeader.Ipoint pt = pCommonHdr.new Ipoint();
    public static OhcoCommonHeader.Ipoint prevpt = pCommonHdr.new Ipoint();

    /**
     * appendPointDouble wraps it from 516 back to 2, not to 0, so indices 0 and 1 are written only
     * during the first two samples.
     */
    public static int trend_loop = 0;//declared to track the number of values appended in the plot
    private static String[] m_PhaseName = new String[10];
    /**
     * Number of active bands, set by setCurrNGraphs; it divides both the plot height into bands
     * and the vertical scale in drawPoints.
     */
    public static int m_GraphCount;
    /**
     * Band height in pixels; drawPoints lifts the n-th enabled channel by n times this value.
     */
    public static double m_Offset;
    /**
     * Zero means the next drawPoints starts each channel's previous y at its current y;
     * invalidateCtrl resets it and appendPointDouble counts it up.
     */
    public static int m_nLastIndexPoint = 0;

    public static double m_TrendNominalVolt;

    /**
     * Per channel, compared against TrendActivity.VOLTAGE and TrendActivity.CURRENT to pick which
     * Macros scale drawPoints uses.
     */
    public static boolean[] m_bSetVoltCurrentStatus = new boolean[10];
    /**
     * drawRMSSample replaces this with the caller's rectangle, and invalidateCtrl copies only the
     * left edge from TrendActivity.Trend_rect.
     */
    public static OhcoCommonHeader.CRect m_rectPlot = pCommonHdr.new CRect();
    /**
     * Loop bound for the per-channel arrays; arrays here are sized 10, so it must not exceed 10.
     */
    public static int m_NGraphs;
    private OhcoCommonHeader.PhaseDetails[] m_PhaseDetails = ohcop.m_PhaseDetails;
    public static OhcoCommonHeader.TrendPlot[] Pointdat = new OhcoCommonHeader.TrendPlot[8];
    public static boolean graphtrend_initialisation = true;

    public static boolean flag = true;
    /**
     * Per-channel y captured when trend_loop is 2; it is the starting y of the oldest segment in
     * the trend polyline.
     */
    public static float prev_value[] = new float[10];

    /**
     * Draws a line from the centre to a point rad pixels away at angle radians, measured
     * counter-clockwise from the +x axis, and puts the text just beyond the tip.
     */
    public static void arrowDraw(Canvas canvas, String ArrowText, float angle,
            float rad, int centerX, int centerY, int ArrowHyp,
            float ArrowHalfWidth, Paint paint, boolean bFill) {
        int textHeight;
        double doubleCenterY    = centerY;
        double doubleRad        = rad;
        double doubleAngle      = angle;
        try {
            // Canvas y grows downward, so the sine term is subtracted. With centre (200,200), rad
            // 100 and angle 0, the tip is (300,200).
            int y1 = (int) (doubleCenterY - (doubleRad * Math.sin(doubleAngle)));
            int x1 = (int) (rad * Math.cos(angle) + centerX);
            //call to function, which draws arrows,ArrowHyp is length of hypotenuse
            //ArrowHalfWidth is half of arrow_width
            drawArrow(canvas, centerX, centerY, x1, y1, ArrowHyp, ArrowHalfWidth, angle, rad, paint, bFill);

            Rect bounds = new Rect();
            paint.getTextBounds(ArrowText, 0, ArrowText.length(), bounds);
            textHeight = bounds.height();
            int nLeft = 0, nTop = 0;
            int textWidth = bounds.width();
            // The text centre sits 5 px plus half the text width past the tip along the same
            // direction. With rad 100, angle 0, centre x 200 and width 20, nLeft is 315, so
            // drawing starts at x 305.
            nLeft = (int) ((5 + rad + textWidth / 2) * Math.cos(angle) + centerX);
            nTop = (int) (centerY - (5 + rad + textWidth / 2) * Math.sin(angle));
            // drawText takes a baseline, so adding half the text height centres the text
            // vertically on nTop.
            canvas.drawText(ArrowText, nLeft - (textWidth / 2), (textHeight / 2 + nTop), paint);
        } catch (Exception e) {
            Log.e(TAG1, "ArrowDraw");
        }

    }

    /**
     * Draws the shaft from the centre to (x1,y1) and a triangular head whose sides are ArrowHyp
     * long and whose base is 2*ArrowHalfWidth wide. The head corners are found in polar form
     * around the centre, using LineRadius and LineAngle rather than the integer tip.
     */
    public static void drawArrow(Canvas canvas, int centerX, int centerY, int
            x1, int y1, int ArrowHyp, float ArrowHalfWidth, float LineAngle,
            float LineRadius, Paint paint, boolean bFill) {
        try {
            float DistOfArrowBaseFromEndPt, //Distance of base of arrow from endpoint of arrow around line
                    RadiusArrowBase, //Radius of the base of the arrow, measured from the line's centre point
                    LineToArrowBaseAngle,AnglePt1, AnglePt2;
            paint.setStrokeWidth(2);
            // Distance along the shaft from the tip back to the head's base, by Pythagoras. With
            // ArrowHyp 15 and half width 9 it is 12.
            DistOfArrowBaseFromEndPt = (float) Math.sqrt(
                    (ArrowHyp * ArrowHyp) - (ArrowHalfWidth * ArrowHalfWidth));
            // Nothing, not even the shaft, is drawn unless the head is shorter than the shaft. If
            // ArrowHalfWidth exceeds ArrowHyp the square root is NaN, the test is false, and
            // nothing is drawn.
            if (DistOfArrowBaseFromEndPt < Math.sqrt(
                    Math.abs((centerX - x1) * (centerX - x1)) + Math.abs((centerY - y1) * (centerY - y1)))) {
                // Each base corner is LineRadius-d along the line and half width across it. With
                // LineRadius 100, d 12 and half width 9, the radius is sqrt(88²+81), about 88.5,
                // and the angle offset is atan(9/88), about 0.10 rad.
                RadiusArrowBase = (float) Math.sqrt(((LineRadius - DistOfArrowBaseFromEndPt)
                        * (LineRadius - DistOfArrowBaseFromEndPt)) + (ArrowHalfWidth * ArrowHalfWidth));
                LineToArrowBaseAngle = (float) Math.atan(ArrowHalfWidth /
                        (LineRadius - DistOfArrowBaseFromEndPt));
                //Get Angles of both the arrows
                AnglePt1 = LineAngle - LineToArrowBaseAngle;
                AnglePt2 = LineAngle + LineToArrowBaseAngle;
                OHCO_obj = new OhcoCommonHeader();
                for (int i = 0; i < 3; i++) {
                    testdat = OHCO_obj.new Lpoint();
                    aptPoly[i] = testdat;
                }
                //Arrow Point
                aptPoly[0].x = x1;
                aptPoly[0].y = y1;
                //Triangle Point

                aptPoly[1].x = (long) (centerX + (RadiusArrowBase * Math.cos(AnglePt1)));
                aptPoly[1].y = (long) (centerY - (RadiusArrowBase * Math.sin(AnglePt1)));

                //Triangle Point

                aptPoly[2].x = (long) (centerX + (RadiusArrowBase * Math.cos(AnglePt2)));
                aptPoly[2].y = (long) (centerY - (RadiusArrowBase * Math.sin(AnglePt2)));

                // The filled variant leaves the paint in FILL style afterwards; the outline
                // variant draws the three head edges as separate lines.
                if (bFill) {
                    canvas.drawLine(centerX, centerY, aptPoly[0].x, aptPoly[0].y, paint);
                    Path ARROW_PATH = new Path();

                    paint.setStyle(Paint.Style.FILL);
                    ARROW_PATH.setLastPoint(aptPoly[0].x, aptPoly[0].y);
                    ARROW_PATH.lineTo(aptPoly[1].x, aptPoly[1].y);
                    ARROW_PATH.lineTo(aptPoly[2].x, aptPoly[2].y);
                    ARROW_PATH.close();
                    canvas.drawPath(ARROW_PATH, paint);
                } else {
                    canvas.drawLine(centerX, centerY, aptPoly[0].x, aptPoly[0].y, paint);
                    canvas.drawLine(aptPoly[0].x, aptPoly[0].y, aptPoly[1].x, aptPoly[1].y, paint);
                    canvas.drawLine(aptPoly[1].x, aptPoly[1].y, aptPoly[2].x, aptPoly[2].y, paint);
                    canvas.drawLine(aptPoly[2].x, aptPoly[2].y, aptPoly[0].x, aptPoly[0].y, paint);
                }

            }

        }
        catch (Exception e){
            Log.e(TAG1, "DrawArrow");
        }
           // This runs after the catch, so the stroke width goes back to 1 even when drawing
           // failed.
           paint.setStrokeWidth(1);
    }//plotting the scope data
    //Point is object storing voltage and current values

    /**
     *
     * @param canvas The canvas onto which the plot will be drawn Plot Scope data
     * @param paint the paint to use in drawing
     * @param m_Point the oscilloscope data
     * @param scope_left the left edge of the scope
     * @param scope_bottom the bottom edge of the scope
     * @param max upper limit of the Y range
     * @param min lower limit of the Y range
     * @param width of the scope
     */

    public static void plotScopeData(Canvas canvas,Paint paint,OhcoCommonHeader.MECPoint[] m_Point,int scope_left,int scope_bottom,String max,String min,float width) {
        double cur_maxY, cur_minY; //scope purposes
        float cur_x,cur_y;//current x,y value
        float prev_x,prev_y;
        int color=paint.getColor();
        try {
            int i;
            // Point x values are treated as positions from 0 to 425, stretched to the given width.
            float horizontal_factor = width / 425.0F;
            cur_maxY = Double.parseDouble(max);

            cur_minY = Double.parseDouble(min);

            cur_x = (float) m_Point[0].x;//x co-ordinate of the 0th point
            cur_x=scope_left+(horizontal_factor*cur_x);//left to right
            // Maps max to y 0 and min to scope_bottom. With max 10, min -10 and bottom 400, a
            // value of 0 lands at 200 and a value of 10 at 0.
            cur_y = (float) ((cur_maxY - (float) m_Point[0].y) * (scope_bottom / (cur_maxY - cur_minY)));
            prev_x=cur_x;
            prev_y=cur_y;
            Log.i(TAG1, "Plot_ScopeData");
            for(i=1; i<425; i++)
            {
                //plotting the oscilloscope data

                cur_x = (float) m_Point[i].x; //co ordinate of (i)th point.
                cur_x=scope_left+(horizontal_factor*cur_x);
                cur_y = (float) ((cur_maxY - (float) m_Point[i].y) * (scope_bottom / (cur_maxY - cur_minY)));
               canvas.drawLine(prev_x,prev_y,cur_x,cur_y,paint);
                prev_x=cur_x;
                prev_y=cur_y;
                paint.setColor(color);
            }


        }
        catch (Exception e){
            Log.e(TAG1, "Plot_ScopeData");
        }
    }

    public static int getCurTextLengthInPixels(Paint this_paint, String this_text) {
        Rect rect = new Rect();
        this_paint.getTextBounds(this_text, 0, this_text.length(), rect);
        return rect.width();
    }

    //drawing rms sample
    public static void drawRMSSample(int TableNo, OhcoCommonHeader.RmsTbl pRmsTbl, OhcoCommonHeader.RmsAvgValue pRmsValLastSample, Canvas canvas, Paint paint, OhcoCommonHeader.CRect rect){
        try{
            m_rectPlot=rect;
        // An empty table draws nothing, which also keeps the interval division from dividing by
        // zero.
        if(pRmsTbl.NumSamples > 0){
            // Integer division of the time span. Start 0, end 600 and 60 samples give a slot of
            // 10, so sample 0 is placed at time 10.
            long Interval=((pRmsTbl.EndTime-pRmsTbl.StartTime)  /  pRmsTbl.NumSamples);
            int i, j;
            // Each trace gets a sixth of the plot height and is lifted by j of these slices.
            float memory_Offset = (m_rectPlot.bottom - m_rectPlot.top) / 6;
            OhcoCommonHeader.MECPoint internal_mem_CurrPoint = pCommonHdr.new MECPoint();
            OhcoCommonHeader.MECPoint[] PrevPoint = new OhcoCommonHeader.MECPoint[6];
            internal_mem_CurrPoint.x = 0.0;
            internal_mem_CurrPoint.y = 0.0;
            for(i=0;i<6;i++){
                PrevPoint[i]=pCommonHdr.new MECPoint();
            }
            // Every trace, current included, uses the voltage factor divided by 6. This overwrites
            // the shared Macros.m_dVerticalFactor that drawPoints also sets.
            Macros.m_dVerticalFactor=Macros.m_dVerticalFactorVoltage;
            Macros.m_dVerticalFactor /= 6.0;
            for(i=0;i<pRmsTbl.NumSamples;i++){
                for(j=0;j<6;j++){
                    internal_mem_CurrPoint.x=(double)(pRmsTbl.StartTime)+(i+1)*Interval;//x co-ordinate of current point
                    if(j<3){//for Voltage
                    internal_mem_CurrPoint.y=pRmsTbl.pStartSamples[i].Vavg[j];//y co-ordinate of current point
                    }
                    else {//for current
                        internal_mem_CurrPoint.y=pRmsTbl.pStartSamples[i].Aavg[j-3];
                    }
                    internal_mem_CurrPoint.x=(m_rectPlot.left+((internal_mem_CurrPoint.x-Macros.m_dXLowerRMS)*Macros.m_dHorizontalFactorRMS));
                    internal_mem_CurrPoint.y=(m_rectPlot.bottom-1)-((internal_mem_CurrPoint.y-Macros.m_dYLowerLimit)*Macros.m_dVerticalFactor);
                    internal_mem_CurrPoint.y-=(memory_Offset*j);//for plotting the trace one up the other.
                    // Colour follows the phase, j mod 3: black, red, blue.
                    switch(j){
                        case 0:
                        case 3:
                            paint.setColor(Color.BLACK);  // Phase 1
                            break;
                        case 1:
                        case 4:
                            paint.setColor(Color.RED);  // Phase 2
                            break;
                        case 2:
                        case 5:
                            paint.setColor(Color.BLUE);  // Phase 3
                            break;
                        default:
                            break;

                    }
                    // In both branches the previous y then becomes the current pixel y. With a
                    // last sample, the lead-in segment runs flat from one slot to the left;
                    // without one, the first segment has zero length.
                    if(i==0){//if the first sample, move to last point from previous sample provided, if not go to the first point of the current sample
                        if(pRmsValLastSample != null){
                            if(j<3){//j<3 means Voltage is to be drawn
                                PrevPoint[j].x=internal_mem_CurrPoint.x-(Interval*Macros.m_dHorizontalFactorRMS);
                                PrevPoint[j].y=pRmsValLastSample.Vavg[j];
                            }else {//means current is to be drawn
                                PrevPoint[j].x=internal_mem_CurrPoint.x-(Interval*Macros.m_dHorizontalFactorRMS);
                                PrevPoint[j].y=pRmsValLastSample.Aavg[j-3];
                            }
                        }else{
                            PrevPoint[j].x=internal_mem_CurrPoint.x;
                        }
                        PrevPoint[j].y=internal_mem_CurrPoint.y;
                    }
                    paint.setStrokeWidth(2);
                    canvas.drawLine((float)(PrevPoint[j].x),(float)(PrevPoint[j].y),(float)(internal_mem_CurrPoint.x),(float)(internal_mem_CurrPoint.y),paint);
                    PrevPoint[j].x=internal_mem_CurrPoint.x;
                    PrevPoint[j].y=internal_mem_CurrPoint.y;
                }
            }
        }
            // This is inside the try, so after an exception the paint keeps stroke width 2 and the
            // last trace colour.
            paint.setStrokeWidth(1);
        }
        catch (Exception e){
            Log.e(TAG1, "DrawRMSSample");
        }
    }

    //set y range for voltage
    public static void setYRangeVoltage(double dLower, double dUpper){
        // Sets the voltage limits and pixels per volt. A range of 0..300 on a 600 px plot gives 2.
        // A zero range gives an infinite factor through double division instead of an exception.
        try{
            Macros.m_dYLowerLimitVoltage=dLower;
            Macros.m_dYUpperLimitVoltage=dUpper;
            // m_dYRange is shared with setYRangeCurrent, so whichever of the two ran last decides
            // its value.
            Macros.m_dYRange=Macros.m_dYUpperLimitVoltage-Macros.m_dYLowerLimitVoltage;
            Macros.m_dVerticalFactorVoltage=Macros.m_nPlotHeight/Macros.m_dYRange;
        }
        catch (Exception e){
            Log.e(TAG1, "SetYRangeVoltage");
        }
    }

    public static void setTrendYRangeVoltage(double dLower,double dUpper){
        try {
            Macros.m_dYLowerLimitVoltage = dLower;
            Macros.m_dYUpperLimitVoltage = dUpper;
            // Unlike setYRangeVoltage, this keeps the shared m_dYRange; the factor comes from this
            // voltage range.
            Macros.m_dVerticalFactorVoltage = Macros.m_nPlotHeight /(Macros.m_dYUpperLimitVoltage-Macros.m_dYLowerLimitVoltage);
        }
        catch (Exception e){
            Log.e(TAG1, "setTrendYRangeVoltage");
        }
    }
    //set Yrang from current
    public static void setYRangeCurrent(double dLower, double dUpper){
        // Same as setYRangeVoltage for the current limits, and it also overwrites the shared
        // m_dYRange.
        try{
            Macros.m_dYLowerLimitCurrent=dLower;
            Macros.m_dYUpperLimitCurrent=dUpper;
            Macros.m_dYRange=(Macros.m_dYUpperLimitCurrent-Macros.m_dYLowerLimitCurrent);
            Macros.m_dVerticalFactorCurrent=Macros.m_nPlotHeight/Macros.m_dYRange;
        }
        catch (Exception e){
            Log.e(TAG1, "SetYRangeCurrent");
        }
    }
    public static void setTrendYRangeCurrent(double dLower,double dUpper){
        try{
            Macros.m_dYLowerLimitCurrent=dLower;
            Macros.m_dYUpperLimitCurrent=dUpper;
            // Keeps the shared m_dYRange; the factor comes from this current range.
            Macros.m_dVerticalFactorCurrent=Macros.m_nPlotHeight/(Macros.m_dYUpperLimitCurrent-Macros.m_dYLowerLimitCurrent);
        }
        catch (Exception e){
            Log.e(TAG1, "setTrendYRangeCurrent");
        }
    }
    //set x range rms
    public static void setXRangeRMS(long dLower,long dUpper){
        // Sets the RMS time axis. It also overwrites m_dHorizontalFactor, which the trend plot
        // uses to space its samples. A range of 0..600000 on a 600 px plot gives 0.001 px per
        // unit.
        try{
            Macros.m_dXLowerRMS=dLower;
            Macros.m_dXUpperRMS=dUpper;
            Macros.m_dXRangeRMS=(Macros.m_dXUpperRMS-Macros.m_dXLowerRMS);
            Macros.m_dHorizontalFactor=((double)Macros.m_nPlotWidth/Macros.m_dXRangeRMS);
            Macros.m_dHorizontalFactorRMS=((double)Macros.m_nPlotWidth/Macros.m_dXRangeRMS);
        }
        catch (Exception e){
            Log.e(TAG1, "SetXRangeRMS");
        }
    }


    //set xRange
    public static void setXRange(double dLower, double dUpper){
        // Only the lower and upper bounds and m_dHorizontalFactor are stored; the range itself
        // stays local. Bounds 0..100 on a 500 px plot give 5 px per unit.
        try{
            Macros.m_dXLower=dLower;
            Macros.m_dXUpper=dUpper;
            double m_dXRange=(Macros.m_dXUpper-Macros.m_dXLower);
            Macros.m_dHorizontalFactor=(Macros.m_nPlotWidth/m_dXRange);
        }
        catch (Exception e){
            Log.e(TAG1, "SetXRange");
        }
    }

    //returns probe max current
    public static float getProbeMax(){
        // Starts at 1, so the result is never below 1. Scale 100 with Iscale {1, 0.5, 2, 1, 1}
        // gives 200.
        float probe_max=1;
        int i;
        try{
            for(i=0;i<5;i++){
                probe_max=Math.max(probe_max,(OhcoParser.m_MaxCurrentScale*OhcoParser.m_Iscale[i]));

            }
        }catch (Exception e){
            Log.e(TAG1, "getProbeMax");
        }
        return probe_max;
    }

    //scale step for the given arrow direction and peak value
    public static double getScaleValueFromRange(boolean IsUpArrow,double PeakValue){
        // Up returns a negative step from the first upper bound the peak does not exceed; down
        // returns a positive step from the first lower bound it reaches. The edges differ: 300
        // gives -10 going up but 50 going down. A negative peak going down returns 0.0, and NaN
        // returns -500.0 going up.
        double ScaleValue=0.0;
        if(IsUpArrow== true){
            if(PeakValue<=10.0)
                ScaleValue=-1.0;
            else if(PeakValue<=300.0)
                ScaleValue=-10.0;
            else if(PeakValue<=500.0)
                ScaleValue=-50.0;
            else if(PeakValue<=1000.0)
                ScaleValue=-100.0;
            else if(PeakValue<=2500.0)
                ScaleValue=-250.0;
            else
                ScaleValue=-500.0;
        }
        else {
            if(PeakValue >= 2500.0)
                ScaleValue=500.0;
            else if(PeakValue >= 1000.0)
                ScaleValue=250.0;
            else if(PeakValue >= 500.0)
                ScaleValue=100.0;
            else if(PeakValue >= 300.0)
                ScaleValue=50.0;
            else if(PeakValue >= 10.0)
                ScaleValue=10.0;
            else if(PeakValue >= 0.0)
                ScaleValue=1.0;
        }
        return ScaleValue;
    }


    /**
     * Copies the first m_NGraphs flags, so the caller's array must be at least that long.
     */
    public static void  setVoltCurrentStatus(boolean[] b_SetVoltCurrentStatus){
        for(int i=0;i< m_NGraphs;i++){
            m_bSetVoltCurrentStatus[i]=b_SetVoltCurrentStatus[i];
        }
    }

    /**
     *
     * @param NomVolt set the current nominal voltage equivalent
     */

    public static void setTrendNominalVolt(double NomVolt){
        m_TrendNominalVolt=NomVolt;
    }

    /**
     * Loads one sample per channel into the shared current points and redraws the trend. A channel
     * whose x is -1 is skipped by drawPoints.
     */
    public static void appendPointDouble(Canvas canvas,Paint paint,OhcoCommonHeader.MECPoint[] Point){
        try {
            int i;
            for(i=0;i< m_NGraphs;i++){
                m_CurrPt[i].x=Point[i].x;
                m_CurrPt[i].y=Point[i].y;

            }
            drawPoints(canvas, paint);
            if(trend_loop >= 516){
                trend_loop = 2;
            } else {
                trend_loop++;
            }
            // After the first sample this is non-zero, so later calls keep each channel's previous
            // y instead of reseeding it.
            m_nLastIndexPoint++;
        }
        catch (Exception e){
            // Failures here are logged at info level, unlike most of this file's other helpers,
            // which log at error level.
            Log.i(TAG1, "AppendPointDouble");
        }
    }

    /**
     * For each enabled channel, scales the new y into its band, marks it with a triangle at the
     * right edge, stores it at index trend_loop and redraws the whole history, newest at the right
     * edge and older samples further left.
     */
    public static void drawPoints(Canvas canvas,Paint paint){

        try {
            int i;
            String test = Integer.toString(trend_loop);
            Log.i("TrendActivity", test);
            int TempI = 0;//index of the enabled channel, used for its vertical offset
            if(graphtrend_initialisation == true) {
                OHCO_obj = new OhcoCommonHeader();
                for ( i = 0; i < 10; i++){
                    trenddata = OHCO_obj.new TrendPlot();
                    trend_plot[i] = trenddata;
                }
                graphtrend_initialisation = false;
            }
            // Colour follows the channel index mod 5: green, dark grey, blue, red, black.
            for(i=0;i< m_NGraphs;i++){
                switch(i){
                    case 0:
                    case 5:
                        paint.setColor(Color.GREEN);
                        break;
                    case 1:
                    case 6:
                        paint.setColor(Color.DKGRAY);
                        break;
                    case 2:
                    case 7:
                        paint.setColor(Color.BLUE);
                        break;
                    case 3:
                    case 8:
                        paint.setColor(Color.RED);
                        break;
                    case 4:
                    case 9:
                        paint.setColor(Color.BLACK);
                        break;
                    default:
                        break;
                }
                if (m_CurrPt[i].x != -1 ){//only if channel is enabled and if ch is voltage or current based on that calc y value else leave y as it was
                    if(m_bSetVoltCurrentStatus[i] == TrendActivity.VOLTAGE ){

                        Macros.m_dVerticalFactor=Macros.m_dVerticalFactorVoltage;
                        Macros.m_dYLowerLimit=Macros.m_dYLowerLimitVoltage;
                        Macros.m_dYUpperLimit=Macros.m_dYUpperLimitVoltage;

                    }
                    if(m_bSetVoltCurrentStatus[i] == TrendActivity.CURRENT){
                        Macros.m_dVerticalFactor=Macros.m_dVerticalFactorCurrent;
                        Macros.m_dYLowerLimit=Macros.m_dYLowerLimitCurrent;
                        Macros.m_dYUpperLimit=Macros.m_dYUpperLimitCurrent;

                    }
                    // The range's pixel factor is shared across m_GraphCount bands. Voltage 0..300
                    // on 600 px gives 2, and with 3 bands 0.667.
                    Macros.m_dVerticalFactor/=m_GraphCount;
                    m_CurrPt[i].y*=Macros.m_dVerticalFactor;

                    m_CurrPt[i].x=m_rectPlot.right - 1;
                    m_PrevPt[i].x=m_rectPlot.right - 1;
                    // Equivalent to bottom minus (y - lower) times factor. With bottom 600, lower
                    // 0, a factor of 0.667 and y 150, the pixel y is 500.
                    m_CurrPt[i].y=m_rectPlot.bottom-(m_CurrPt[i].y-(Macros.m_dYLowerLimit*Macros.m_dVerticalFactor));

                    if(m_nLastIndexPoint == 0){
                        m_PrevPt[i].y=m_CurrPt[i].y;//Y co-ordinate of previous point
                    }


                    pt.x = (int) (m_CurrPt[i].x);
                    // TempI counts enabled channels already drawn, so the second enabled channel
                    // with m_Offset 200 moves from 500 to 300.
                    pt.y = (int)((int)(m_CurrPt[i].y)- m_Offset*TempI);
                    prevpt.x = (int) (m_CurrPt[i].x);
                    prevpt.y = (int)((m_PrevPt[i].y) - m_Offset*TempI);

                    drawTrendTriangle(canvas,paint, pt);//triangle formed at the first point of the trend graph

                    // Stored x positions depend only on the index: x[k] = right - k*factor.
                    m_CurrPt[i].x=m_rectPlot.right - trend_loop * Macros.m_dHorizontalFactor;

                    float x1 = (float)(m_PrevPt[i].x);
                    float y1;
                    int trend;

                    if(trend_loop == 2){
                        prev_value[i] = (float)((m_PrevPt[i].y)- m_Offset*TempI);
                    }
                    y1 = prev_value[i];

                    trend_plot[i].x[trend_loop] = (float)(m_CurrPt[i].x);
                    trend_plot[i].y[trend_loop] = (float)((m_CurrPt[i].y) - m_Offset*TempI);
                    paint.setStrokeWidth(2);

                                x1 = trend_plot[i].x[trend_loop];
                                // x is read backwards while y is read forwards. With trend_loop 4,
                                // factor 1 and right 500, the segments run (498,y[2])-(496,prev),
                                // (499,y[3])-(498,y[2]) and (500,y[4])-(499,y[3]). The newest
                                // sample therefore lands on the right edge and each older one a
                                // step to the left.
                                for (trend = 2; trend <= trend_loop ; trend ++) {

                                    float x2 = trend_plot[i].x[trend_loop-trend];
                                    float y2 = trend_plot[i].y[trend];

                                    canvas.drawLine(x2, y2, x1, y1, paint);
                                    x1 = x2;
                                    y1 = y2;

                                }

                    TempI++;
                    // The point just drawn becomes the previous point for this channel's next
                    // sample.
                    m_PrevPt[i].y=m_CurrPt[i].y;//previous point updated


                }
            }

            paint.setStrokeWidth(1);

            paint.setColor(Color.BLACK);
            flag = false;
        }
        catch (Exception e){
                    Log.i("GraphCtrl", "DrawPoints");
        }
    }
    /**
     * When a device is connected, moves the start point 3 px right, in place on the caller's
     * object, and fills a left-pointing triangle there. Its base is 15 px to the right and 7 px
     * above and below. A start of (500,300) gives (503,300), (518,307) and (518,293).
     */
    public static void drawTrendTriangle(Canvas canvas,Paint paint,OhcoCommonHeader.Ipoint StartPt){
        int TRIANGLE_HEIGHT=15;
        try {
            OHCO_obj = new OhcoCommonHeader();
            for(int i = 0; i < 3; i++){
                testdata = OHCO_obj.new Ipoint();
                Trianglepts[i] = testdata;
            }
            if(Macros.deviceconnected){
                StartPt.x+=3;
                Trianglepts[0].x=StartPt.x;
                Trianglepts[0].y=StartPt.y;
                Trianglepts[1].x=StartPt.x+TRIANGLE_HEIGHT;
                Trianglepts[1].y=StartPt.y+(TRIANGLE_HEIGHT/2);
                Trianglepts[2].x=StartPt.x+TRIANGLE_HEIGHT;
                Trianglepts[2].y=StartPt.y-(TRIANGLE_HEIGHT/2);
                paint.setStrokeWidth(1);
                Path ARROW_PATH = new Path();

                // The paint is left in FILL style after this.
                paint.setStyle(Paint.Style.FILL);
                ARROW_PATH.setLastPoint(Trianglepts[0].x, Trianglepts[0].y);
                ARROW_PATH.lineTo(Trianglepts[1].x, Trianglepts[1].y);
                ARROW_PATH.lineTo(Trianglepts[2].x, Trianglepts[2].y);
                ARROW_PATH.close();
                canvas.drawPath(ARROW_PATH, paint);
                ARROW_PATH.reset();
            }


        }
        catch (Exception e){
            Log.i(TAG1, "DrawTrendTriangle");
        }
    }

    /**
     * An array shorter than m_NGraphs throws out of this method, because it has no try. The band
     * height here uses the bottom edge alone; invalidateCtrl later recomputes it from bottom minus
     * top.
     */
    public static void setCurrNGraphs(int N, int[] PhaseNames){
        m_GraphCount = N;
        int[] m_CurrNPhase = new int[m_NGraphs];;
        for(int i=0; i< m_NGraphs; i++){
            m_CurrNPhase[i] = PhaseNames[i];
        }
        if(m_GraphCount>0){
            // With bottom 600 and 3 graphs each band is 200 px; zero or negative counts use the
            // whole bottom value.
            m_Offset = (m_rectPlot.bottom)/m_GraphCount;
        }else{
            m_Offset = m_rectPlot.bottom;
        }
    }
    /**
     * Redraws the trend frame: baseline, time labels, band separators, dashed mid-band lines and
     * the channel legend. It also resets m_nLastIndexPoint, so the next sample starts a fresh
     * trace.
     */
    public static void invalidateCtrl(Canvas canvas,Paint paint){
        OhcoCommonHeader.CRect m_rectClient;
        try {

            int i, j;
            pCommonHdr.new CRect();
            int TRIANGLE_HEIGHT=8;
            m_nLastIndexPoint=0;
            int TREND_UNITSPACE=10;

            Paint dash_paint=new Paint();
            dash_paint.setColor(Color.BLACK);
            DashPathEffect dashPath = new DashPathEffect( new float[]{5,2}, 1 );
            dash_paint.setPathEffect(dashPath);
            dash_paint.setStrokeWidth(1);

            m_rectClient=TrendActivity.Trend_rect;

            m_rectPlot.left=m_rectClient.left;
            int plotWidth=m_rectPlot.right-m_rectPlot.left;
            int plotHeight=m_rectPlot.bottom-m_rectPlot.top;


            // Drawn with whatever colour the paint already has; black is set only afterwards.
            canvas.drawLine(m_rectPlot.left,m_rectPlot.bottom+1,m_rectPlot.right+1,m_rectPlot.bottom+1,paint);
            paint.setColor(Color.BLACK);
            // The text size stays at 25 on the caller's paint after this method.
            paint.setTextSize(25);
            //5 minutes left of trend plot
            String label="5";
            canvas.drawText(label,  m_rectPlot.left, m_rectPlot.bottom +30, paint);
            //0 minutes right of trend plot
            label="0";
            canvas.drawText(label, m_rectPlot.right - TREND_UNITSPACE, m_rectPlot.bottom + 30, paint);

            //the mid word - minutes
            label=TrendActivity.MINUTES;
            canvas.drawText(label,((m_rectPlot.left+(m_rectPlot.right))/2)-40,m_rectPlot.bottom+30,paint);

            if(m_GraphCount>0){//Graphcount references current number of active channel
                // With top 0, bottom 600 and 3 graphs, solid separators fall at y 399 and 199 and
                // dashed mid-band lines at 499, 299 and 99.
                m_Offset=(m_rectPlot.bottom - m_rectPlot.top)/m_GraphCount;

            }
            // separation lines between each trend function range

            for(i=1;i<m_GraphCount;i++){//horizontal lines

                canvas.drawLine(m_rectPlot.left,(float)(m_rectPlot.bottom-(i*m_Offset)-1.0),m_rectPlot.right,(float)(m_rectPlot.bottom-(i*m_Offset)-1.0),paint);


            }
            for(i=1;i<=m_GraphCount;i++){//horizontal dotted lines

                canvas.drawLine(m_rectPlot.left,(float)(m_rectPlot.bottom-(i*m_Offset)+(m_Offset/2))-1,m_rectPlot.right,(int)(m_rectPlot.bottom-(i*m_Offset)+(m_Offset/2))-1,dash_paint);


            }

            canvas.drawLine(m_rectPlot.left,m_rectPlot.top,m_rectPlot.right,m_rectPlot.top,paint);//top line
            i=0;
            // Legend entries count up from the bottom band while j counts down. The highest
            // selected channel index is labelled in the bottom band's middle and lower indices in
            // the bands above.
            if(m_GraphCount>0)
            for (j = m_NGraphs - 1; j >= 0; j--) {//Set different colour for each channel
                // Legend colour follows j mod 5: black, red, blue, dark grey, green.
                switch (j) {
                    case 0:
                    case 5:
                        paint.setColor(Color.BLACK);
                        break;
                    case 1:
                    case 6:
                        paint.setColor(Color.RED);
                        break;
                    case 2:
                    case 7:
                        paint.setColor(Color.BLUE);
                        break;
                    case 3:
                    case 8:
                        paint.setColor(Color.DKGRAY);
                        break;
                    case 4:
                    case 9:
                        paint.setColor(Color.GREEN);
                        break;

                }
                // Voltage mode labels only channels 0-4 and current mode only channels 5-9, and
                // only those selected in Macros.Phase_selection.
                if(TrendActivity.m_bVoltFlag ) {// voltage uses the first five channels
                        if(j< 5 && Macros.Phase_selection[j]) {
                        label = OhcoParser.m_PhaseDetails[j].PhaseName;
                        canvas.drawText(label,m_rectPlot.right+TRIANGLE_HEIGHT+15,(float)(m_rectPlot.bottom-(++i*m_Offset)+(m_Offset/2)-1),paint);
                        if(!Macros.deviceconnected){//draw a triangle
                            Path ARROW_PATH = new Path();
                            paint.setStyle(Paint.Style.FILL);
                            // Path.setLastPoint replaces the path's last point, so the triangle
                            // starts at the second call's point. Its vertices end up 25, 10 and 25
                            // px right of the label start and 40, 50 and 60 px below its baseline.
                            ARROW_PATH.setLastPoint(m_rectPlot.right + TRIANGLE_HEIGHT + 15, (float) (m_rectPlot.bottom - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.setLastPoint(m_rectPlot.right + TRIANGLE_HEIGHT + 15+25, (float) (m_rectPlot.bottom + 50 - 10 - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.lineTo(m_rectPlot.right + TRIANGLE_HEIGHT + 15+10, (float) (m_rectPlot.bottom + 50 - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.lineTo(m_rectPlot.right + TRIANGLE_HEIGHT + 15+25, (float) (m_rectPlot.bottom + 10+50 - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.close();
                            canvas.drawPath(ARROW_PATH, paint);
                            ARROW_PATH.reset();
                        }
                    }
                }
                else {
                        if(j>= 5 && Macros.Phase_selection[j]) {
                        label = OhcoParser.m_PhaseDetails[j].PhaseName;
                        canvas.drawText(label,m_rectPlot.right+TRIANGLE_HEIGHT+15,(float)(m_rectPlot.bottom-(++i*m_Offset)+(m_Offset/2)-1),paint);
                        if(!Macros.deviceconnected){
                            Path ARROW_PATH = new Path();
                            paint.setStyle(Paint.Style.FILL);
                            ARROW_PATH.setLastPoint(m_rectPlot.right + TRIANGLE_HEIGHT + 15, (float)(m_rectPlot.bottom-(i*m_Offset)+(m_Offset/2)-1));
                            ARROW_PATH.setLastPoint(m_rectPlot.right + TRIANGLE_HEIGHT + 15+25, (float) (m_rectPlot.bottom + 50 - 10 - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.lineTo(m_rectPlot.right + TRIANGLE_HEIGHT + 15+10, (float) (m_rectPlot.bottom + 50 - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.lineTo(m_rectPlot.right + TRIANGLE_HEIGHT + 15+25, (float) (m_rectPlot.bottom + 10+50 - (i * m_Offset) + (m_Offset / 2) - 1));
                            ARROW_PATH.close();
                            canvas.drawPath(ARROW_PATH, paint);
                            ARROW_PATH.reset();
                        }
                    }
                }


            }

            paint.setColor (Color.BLACK);




        }
        catch (Exception e){
            Log.e(TAG1, "InvalidateCtrl");
        }
    }
    /**
     * Sets the channel count and zeroes both point buffers for those channels. A zeroed x counts
     * as enabled in drawPoints until a sample with x of -1 arrives.
     */
    public static void setNGraphs(int NGraphs){//Set the number of active graphs
        m_NGraphs = NGraphs;
        for(int i=0; i<m_NGraphs; i++){
            m_PrevPt[i].x = 0;
            m_PrevPt[i].y = 0;
            m_CurrPt[i].x = 0;
            m_CurrPt[i].y = 0;
        }
    }
    /**
     * Needs m_NGraphs of at most 10 and an input at least that long.
     */
    public static void setPhaseNames(String[] PhaseName){
        for(int i=0; i<m_NGraphs; i++){
            m_PhaseName[i] = PhaseName[i];
        }
    }
   /**
    * Appends a flag to the singly linked list whose head is m_StartFlag1. CurrFlag1 is a cursor
    * that walks forward to the tail, so flags stay in insertion order.
    */
   public static void addFlag(int startx,int starty,int endx,int endy,long color,int Type,int Direction,int Position){
        try {
            OhcoCommonHeader.FlagData TempFlag = new OhcoCommonHeader.FlagData();
            TempFlag.startx = startx;
            TempFlag.starty = starty;
            TempFlag.endx = endx;
            TempFlag.endy = endy;
            TempFlag.Color = color;
            TempFlag.Type = Type;
            TempFlag.Direction = Direction;
            TempFlag.Position = Position;
            TempFlag.link = null;
            // The first flag is stored as a field-by-field copy in a new head node, not as
            // TempFlag itself.
            if (m_StartFlag1 == null) { //for the first time of the flag list
                m_StartFlag1 = new OhcoCommonHeader.FlagData();
                m_StartFlag1.startx = TempFlag.startx;
                m_StartFlag1.starty = TempFlag.starty;
                m_StartFlag1.endx = TempFlag.endx;
                m_StartFlag1.endy = TempFlag.endy;
                m_StartFlag1.Color = TempFlag.Color;
                m_StartFlag1.Type = TempFlag.Type;
                m_StartFlag1.Direction = TempFlag.Direction;
                m_StartFlag1.Position = TempFlag.Position;
                m_StartFlag1.link = null;
            } else {
                // CurrFlag1 is null only while the list has just its head, so linking onto the
                // head is correct then. Later calls walk from the old tail to the current one.
                if (CurrFlag1 != null) {
                    while (CurrFlag1.link != null)
                    CurrFlag1 = CurrFlag1.link;
                } else
                    CurrFlag1 = m_StartFlag1;
                CurrFlag1.link = TempFlag;
            }
        }catch (Exception e){
            Log.e(TAG1, "AddFlag");
        }
    }


    /**
     * Draws every flag from head to tail through FlagLineCtrl, then a black line along the bottom
     * of the internal-memory rectangle. That line is drawn even when the list is empty.
     */
    public static void drawAnnotationFlags(Canvas canvas,Paint paint){
        try{
            m_internal_rect=TouchFlag.Internal_Memory_rect;
            // This local hides the static cursor, so drawing does not move the append position
            // used by addFlag.
            OhcoCommonHeader.FlagData CurrFlag1;
            if(m_StartFlag1!=null){
                CurrFlag1=new OhcoCommonHeader.FlagData();
                CurrFlag1 = m_StartFlag1;
                //Draw annotation for current request
                while(CurrFlag1!=null){
                    FlagLineCtrl.cFlagLineCtrlDrawFlag(canvas,CurrFlag1.startx,CurrFlag1.starty,CurrFlag1.endx,CurrFlag1.endy,CurrFlag1.Color,CurrFlag1.Type,CurrFlag1.Direction,CurrFlag1.Position);
                    CurrFlag1= CurrFlag1.link;

                }
            }

            paint.setColor(Color.BLACK);
            canvas.drawLine(0,m_internal_rect.bottom-1,m_internal_rect.right-1,m_internal_rect.bottom-1,paint);


        }
        catch (Exception e){
            Log.e(TAG1, "DrawAnnotationFlags");
        }
    }

    /**
     * Setting both the head and the cursor to null is what empties the list; the next addFlag then
     * builds a new head.
     */
    public static void deleteAnnotFlagsList(){
        try {
            OhcoCommonHeader.FlagData CurrFlag;
            CurrFlag=new OhcoCommonHeader.FlagData();


            CurrFlag = m_StartFlag1;
            OhcoCommonHeader.FlagData TempLink=new OhcoCommonHeader.FlagData();
            while(CurrFlag!=null){
                TempLink=CurrFlag.link;
                CurrFlag= TempLink;

            }
            m_StartFlag1= null;
            CurrFlag1 = null;
        }catch (Exception e){
            Log.e(TAG1, "DeleteAnnotFlagsList");
        }
    }
    /**
     * Zero-pads to two digits: 5 gives "05" and 12 gives "12". A negative value such as -3 gives
     * "0-3".
     */
    public static String pad(int c){
        String padding;
        Log.i(TAG1, "padding is Called");
        if(c>=10)
            padding=String.valueOf(c);
        else
            padding="0"+String.valueOf(c);

        return padding;
    }






}
