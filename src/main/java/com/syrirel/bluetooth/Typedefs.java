/*
 * Declares enums and field-only classes for power topology, phase selection, recording options,
 * storage listings, clock data and plot state. Several classes share names and fields with ones in
 * Macros and OhcoCommonHeader but are separate types, so values pass between them only by copying
 * fields. Apart from the enums and PHASE_DETAILS, each nested class is an inner class and needs a
 * Typedefs instance to create.
 */
package com.syrirel.bluetooth;

import java.util.Date;
import java.util.LinkedList;

public class Typedefs {
    
    /**
     * Ordinals run 0 to 10 in declaration order, for example POWER_DELTA is 2; inserting a
     * constant shifts every later ordinal.
     */
    public enum POWER_TYPE
    {
        POWER_SINGLE_PHASE,
        POWER_WYE,
        POWER_DELTA,
        POWER_SPLIT_SINGLE_PHASE,
        POWER_SINGLE_PHASE_IT,
        POWER_WYE_IT,
        POWER_HIGH_LEG_DELTA,
        POWER_OPEN_DELTA,
        POWER_CORNER_GROUNDED,
        POWER_TWO_ELEMENT,
        POWER_TWO_HALF_ELEMENT
    };

    /***
     ID's allocated for PHASES
     */
    public class PHASEID
    {
        /**
         * Same values as Macros.PHASEID but held as int rather than short.
         */
        int PHASE_1=0;
        int PHASE_2=1;
        int PHASE_3=2;
        int PHASE_4=3;
        int PHASE_5=4;
    }
    public enum PHASE_SELECTION_STATUS{
        PHASE_SELECTED,
        PHASE_NOTSELECTED,
        PHASE_NOTAVAILABLE
    }
    public enum RECORDING_PERIOD
    {
        ONE_WEEK,
        TWO_WEEKS,
        ONE_MONTH,
        
    }
    public enum WAVEFORM_CAPTURE
    {
        NO_WAVEFORM,
        CAPTURE_WAVEFORM_10MTS,
        CAPTURE_WAVEFORM_30MTS,
        CAPTURE_WAVEFORM_1HR,
    }
    public static class PHASE_DETAILS
    {
        /**
         * Each new object starts as PHASE_SELECTED.
         */
        public PHASE_SELECTION_STATUS PhaseStatus= PHASE_SELECTION_STATUS.PHASE_SELECTED;
        public String PhaseName="";
        /**
         * Static, so one value is shared by every PHASE_DETAILS and an assignment through any
         * instance changes it for all; it starts null.
         */
        public static POWER_TYPE PowerType;

        PHASE_DETAILS()
        {
        }
    }
    
    public class PHASE_SWAP_DETAILS
    {
        public PHASEID PhaseID;
        public boolean PolarityInverted;
        
    }
    
    public class PHASE_SCALING_VALUES
    {
        public float PhaseScaleValue=1.0f;

        PHASE_SCALING_VALUES()
        {
        }
    }
    public class PROBE_DETECT_STRING
    {
        public String PROBESTR_PHASE1;
        public String PROBESTR_PHASE2;
        public String PROBESTR_PHASE3;
        public String PROBESTR_NEUTRAL;
        public String PROBESTR_GROUND;
    };
    
    
    public class RECORDING_DETAILS{
        public WAVEFORM_CAPTURE Waveform;
        public RECORDING_PERIOD RecPeriod;
    }
    public class SDCARD_FILE_DETAILS
    {
        public String StoredFileName;
        public String StoredFileSize;
        public String StoredFileDate;
    }
    
    public class SDCARD_MEMORY
    {
        public String StartDate;
        public String EndDate;
        public String DownloadFileName;
        public String DownloadFileSize;
        
        public SDCARD_FILE_DETAILS pStoredFiles;
        
    }
    
    public class USERCOMMENTS
    {
        public String UserCommentsTxt;
        public String UserCommentsType;
    }
    
    public class CLOCK_DATA
    {
        public long Time;
        public String GMTStd;
        public Date Date;
    }
    
    public class PLOT_DETAILS_HDR
    {
        float CurrentVal;
        float VoltVal;
        boolean Plotted;
    }
    
    /**
     * All five headers start null; PLOT_DETAILS_HDR.Plotted defaults to false.
     */
    public class PLOT_DETAILS
    {
        PLOT_DETAILS_HDR HomeViewDetails ;
        PLOT_DETAILS_HDR PhasorViewDetails ;
        PLOT_DETAILS_HDR ScopeViewDetails;
        PLOT_DETAILS_HDR TrendViewDetails;
        PLOT_DETAILS_HDR HarmonicsViewDetails ;
    }

public class ANNOTATION
{
    public short AnnotationType;
    public long DateTimeStamp;
    public String VariableData;

}

/**
 * An inner class here, unlike the static FlagLink in OhcoCommonHeader, so it needs a Typedefs
 * instance.
 */
public class FlagLink extends LinkedList
{
    public long AnnotationTime;
    public short AnnotationType;
    public FlagLink link;
}

public class NOMINAL_VOLT_FREQ
{
    public float NominalLine_Line=208.0f;
    public float NominalLine_Neutral=120.0f;
    public float NominalFrequency=60.0f;

    NOMINAL_VOLT_FREQ()
    {
    }
}

/**
 * Its ids are ints, as in OhcoCommonHeader.OHCO_CT_INFO.
 */
public class OHCO_CT_INFO
{
    public float scale[]=new float[5];
    public int id[]=new int[5];
}

public class OHCO_INPUT_TO_PHASE
{
    byte map[]=new byte[5];
}

public class OHCO_SCALE_FACTORS
{
    float ph[]=new float[5];
}
}
