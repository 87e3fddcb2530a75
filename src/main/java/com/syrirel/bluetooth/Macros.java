/*
 * Holds application-wide settings and display state as public static fields, so any class can read
 * or overwrite them directly and every reader sees the last value written. The nested classes and
 * enums define phase indexes, recording choices, user-comment slots and flag placement. Two
 * parallel tables give the labels for nine phase positions.
 */
package com.syrirel.bluetooth;

public class Macros {
    /***
    ID's allocated for PHASES
     */
    public class PHASEID
    {
        public short PHASE_1=0;
        public short PHASE_2=1;
        public short PHASE_3=2;
        public short PHASE_4=3;
        public short PHASE_5=4;
    }

    /**
     * Ten flags each, all false until set; an index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean[] Phase_selection =new boolean[10];

    public static boolean[] Phase_updation =new boolean[10];
    /**
     * Power Type index is used to store the selected power_type
     */
    public static int power_type=0;
    /**
     * Starts at -1, which no zero-based index takes, so it differs from power_type until something
     * copies power_type into it.
     */
    public static int prev_power_type=-1;
    public static boolean chk_power_config=true;
    public static int No_ofPhaseSelected=1;
    public static int No_ofVoltPhaseSelected=0;
    public static int No_ofCurrPhaseSelected=0;
    public static boolean deviceconnected =false;
    public static boolean Selected_phase_info=true;
    public static boolean Shutdown_received=false;
    enum EPhasename
    {
        USA,
        EU,
        PHASENAME_COUNT
    }

    public static boolean Internal_mem_pdialog=true;
    /**
     * Nine slots, the same length as the two label tables below, and null until filled.
     */
    public static String[] Selected_Phase=new String[9];
    /**
     * Parallel to L1L2L3_Phase: index i names the same position in both schemes, for example index
     * 0 is AN or L1N and index 3 is NG in both.
     */
    public static String[] ABC_Phase={"AN","BN","CN","NG","A","B","C","N","G"};
    public static String[] L1L2L3_Phase={"L1N","L2N","L3N","NG","L1","L2","L3","N","G"};

    public class RECORDING_DETAILS{
        public Macros.WAVEFORM_CAPTURE Waveform;
        public Macros.RECORDING_PERIOD RecPeriod;
    }
   public static int currentselected_topology=0;
    public static String devicename="";
    public static String topology="";
    public static  boolean bvoltselecetd=false;
    public static  boolean bcurrentselecetd=true;

    public static boolean m_bWaveformDataAvailable =false;
    public static boolean m_PhaseDetails_Init =true;
    public static boolean Annotation_onResume=false;
    public static int waveform_capture_value=0;

    public static boolean Application_start=true;
    public static boolean one_time_error=true;

    public static boolean not_found=false;
    public static boolean passwordspinnername=false;
    public static boolean clocktimezone=true;

    public static float ARangeScale=0;
    public static float VRangeScale=0;

    public static boolean Phasor_current=true;

    public static float TrendScaleA=0;
    public static float TrendScaleV=0;

    /**
     * Three arrays of 50 entries each, null until written.
     */
    public static String[] SD_filename= new String[50];
    public static String[] SD_filedate=new String[50];
    public static String[] SD_filesize=new String[50];
    public static String NewFilename="";
    public static String Spinnerestore="";
    public static boolean finishoff=false;

    public static boolean stop_popup=false;

    public static int TimeZone_index=4;
    public static double  m_dVerticalFactor =0;
    public static double m_dHorizontalFactor=0;
    public static double m_dVerticalFactorVoltage=0;
    public static double m_dVerticalFactorCurrent=0;
    public static double m_dXUpper;
    public static double m_dXLower;
    public static long m_dXUpperRMS;
    public static long m_dXLowerRMS;
    public static long m_dXRangeRMS;
    public static double m_dYUpperLimit, m_dYLowerLimit;
    public static double m_dYUpperLimitVoltage,m_dYLowerLimitVoltage,m_dYRange;
    public static double m_dHorizontalFactorRMS;
    public static int m_nPlotWidth;
    public static int m_nPlotHeight;
    public static double  m_dYUpperLimitCurrent;
    public static double  m_dYLowerLimitCurrent;

    public static boolean stopconnect=false;
    public static boolean remote_device =true;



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

    /**
     * USER_COMMENTS_MAX is 6, one past the last slot, so it can bound a loop over slots 0 to 5;
     * the fields are instance ints, so an object is needed to read them.
     */
    public class USER_COMMENTS_TYPE
    {
        int USER_COMMENTS_COMPANY=0;
        int USER_COMMENTS_DEPARTMENT=1;
        int USER_COMMENTS_LINE=2;
        int USER_COMMENTS_TRANSFORMER=3;
        int USER_COMMENTS_REFERENCE=4;
        int USER_COMMENTS_MEAS_CODE=5;
        int USER_COMMENTS_MAX=6;
    }

    /**
     * Compile-time constants are allowed in an inner class, so these read as
     * Macros.FlagDirection.LEFT without any instance, unlike the fields of PHASEID and
     * USER_COMMENTS_TYPE.
     */
    public class FlagDirection
    {
        public static final int LEFT=1;
        public static final int RIGHT=0;
    }

    public class FlagPosition
    {
        public static final int BOTTOM=0;
        public static final int TOP=1;
    }
}
