/*
 * Declares field-only holder classes, with no behaviour, for headers, tables, meter readings, time
 * values, addresses and plot geometry. Every nested class except FlagData and FlagLink is an inner
 * class, so creating one needs an OhcoCommonHeader instance, as in header.new CRect(). The class
 * extends Macros, so its static state and nested types are reachable here, and it implements
 * FPVConstants. Array sizes in field initialisers fix capacities, such as five channels per wave
 * sample. Arrays of objects start with null elements and must be filled before use.
 */
package com.syrirel.bluetooth;

import java.util.LinkedList;

public class OhcoCommonHeader extends Macros implements FPVConstants
{
    /**
     * Package-private and defaulting to 0, so only code in com.syrirel.bluetooth can set them.
     */
    int magic;
    int body_lth;
    short msg_type;

    public class ANNOTATION
    {
        public short AnnotationType;
        public long DateTimeStamp;
        public String VariableData;

    }

    /**
     * The three longs are independent fields; nothing ties QuadPart to LowPart and HighPart, so
     * code that sets one must update the others itself.
     */
    public class LARGE_INTEGER
    {
        public long LowPart;
        public long HighPart;
        public long QuadPart;
    };

    public  class SYSTEMTIME
    {
        public short wYear;
        public short wMonth;
        public short wDayOfWeek;
        public short wDay;
        public short wHour;
        public short wMinute;
        public short wSecond;
        public short wMilliseconds;
        
    } 
    
    public class DATA_SUM
    {
        public short dSum1;
        public short dSum2;
        public short dSum3;
        public short dSum4;
    };
    
    
    public class TIME_STAMP
    {
        public short tStamp1;
        public short tStamp2;
        public short tStamp3;
        public short tStamp4;
    } ;
    
    /**
     * IPA_ADDR, IPA_NET and IPA_GATE have identical fields but are distinct types, so an instance
     * of one cannot be assigned to a variable of another.
     */
    public class IPA_ADDR
    {
        public short nAddr1;
        public short nAddr2;
        public short nAddr3;
        public short nAddr4;
    };
    
    public class IPA_NET
    {
        public short nAddr1;
        public short nAddr2;
        public short nAddr3;
        public short nAddr4;
    } ;
    
    public class IPA_GATE
    {
        public short nAddr1;
        public short nAddr2;
        public short nAddr3;
        public short nAddr4;
    } ;
    /**
     * NominalVolt_Frequency below carries the same three defaults as a separate type; changing a
     * default here does not change it there.
     */
    public class NOMINAL_VOLT_FREQ
    {
        /**
         * The two voltage defaults agree: 120 × √3 ≈ 207.8, given as 208. The package-private
         * constructor lets only code in com.syrirel.bluetooth create one.
         */
        public float NominalLine_Line=208.0f;
        public float NominalLine_Neutral=120.0f;
        public float NominalFrequency=60.0f;

        NOMINAL_VOLT_FREQ()
        {
        }
    }

    public class NominalVolt_Frequency
    {
        public float NominalLine_Line=208.0f;
        public float NominalLine_Neutral=120.0f;
        public float NominalFrequency=60.0f;

        NominalVolt_Frequency()
        {
        }
    }

    /**
     * Nothing orders the edges; width is right - left and height is bottom - top, so left 10 and
     * right 110 give 100, while swapped edges give a negative size.
     */
    public class CRect
    {
        public int left;
        public int top;
        public int right;
        public int bottom;
    };
    
    public class MECPoint
    {
        public double x;
        public double y;
    }
    
    /* This is Including Milli seconds */
    public class HighTimeFormat
    {
        public int nYear;
        public int nMonth;
        public int nDay;
        public int nDayOfYear;
        public int nHour;
        public int nMinute;
        public int nSecond;
        public int nDayOfWeek;
        public int nMilli;
        public int nMicro;
        public int nNano;
    };

    /**
     * Status codes 0, 1 and 2 held as instance fields, so reading them needs an object.
     */
    public class HighTimeStatus
    {
        public int valid=0;
        public int invalid=1;
        public int null1=2;
    }

    public class CTime
    {
        
        public int nYear;
        public int nMonth;
        public int nDay;
        public int nHour;
        public int nMin;
        public int nSec;
    }

    public class RmsAvgValue
    {
        public float Vavg[]=new float[3];
        public float Aavg[]=new float[3];
    };

    /**
     * NumSamples is a short, capped at 32767, and is not tied to pStartSamples.length; the array
     * is null until assigned.
     */
    public class RmsTbl
    {
        public long StartTime;
        public long EndTime;
        public RmsAvgValue pStartSamples[];
        public short NumSamples;
    }

    /**
     * Both the inherited LinkedList contents and the Next field can chain tables; they are
     * independent, so adding through one does not update the other.
     */
    public class RmsTblLinkList extends LinkedList
    {
        public RmsTbl  RmsTblPtr;
        public RmsTblLinkList Next;
    };

    /**
     * msg is null until assigned, and msg_lth is kept apart from msg.length.
     */
    public class OHCO_TBL_ERROR
    {
        OHCO_TABLE_HEADER hdr;
        char msg[];
        short reserved;
        short msg_lth;
        long status;
    } ;

    /**
     * Data holds 300 samples and is package-private, while the readings beside it are public.
     */
    public class HOME_DATA
    {
        float[] Data=new float[300];
        public float RMSValue,Frequency;
        public float PeakToPeakVolt,PeakToPeakCurrent;
        public float Angle;
    }

    /**
     * Same layout as HOME_DATA without Angle, with every field package-private.
     */
    public class SCOPE_DATA
    {
        float[] Data=new float[300];
        float RMSValue,Frequency;
        float PeakToPeakVolt,PeakToPeakCurrent;
    }
    public class METER_DATA
    {
        public float RMSVolt;
        public float RMSCurrent;
        public float VPeak;
        public float APeak;
        public float THDVolt;
        public float THDCurrent;
        public float ACF;
        public float VCF;
        public float KVAR;
        public float KiloVoltAmp;
        public float KiloWatts;
        public float PowerFactor;
    }
    public class PHASOR_DATA
    {
        float Angle;
        float Frequency;
        float RMSValue;
    }
    public class USERCOMMENTS
    {
        public String UserCommentsTxt;
        public String UserCommentsType;
    }

    public class Complex
    {
        public float re;
        public float im;
    }
    /**
     * Ipoint, Lpoint and Dpoint differ only in coordinate type: int, long and float.
     */
    public class Ipoint
    {
        public int x;
        public int y;
    }
    public class Lpoint
    {
        public long x;
        public long y;
    }
    public class Dpoint
    {
        public float x;
        public float y;
    }
    public class Polar
    {
        public float mg;
        public float angle;
    }

    public class MinMaxAvg
    {
        float mn;
        float mx;
        float av;
    } ;


    /**
     * Same single five-element field as Ohco_scale_factors_t; the two are separate types.
     */
    public class OHCO_SCALE_FACTORS
    {
        float ph[]=new float[5];
    } ;

    public class Ohco_scale_factors_t
    {
        float ph[]=new float[5];
    }

    /**
     * Its id array holds longs, while OHCO_CT_INFO further down holds ints, so copying ids into
     * OHCO_CT_INFO needs a narrowing cast.
     */
    public class Ohco_ct_info_t
    {
        public float scale[]=new float[5];
        public long id[]=new long[5];
    } ;


    public class Ohco_input_to_phase_t
    {
        public byte map[]=new byte[5];
    } ;

    /**
     * chdr refers to another OhcoCommonHeader object; xhdr is null until assigned.
     */
    public class OHCO_HEADER
    {
        OhcoCommonHeader chdr;
        char  xhdr[];
    };

    public class OHCO_TABLE_HEADER
    {
        short tbl_type;
        short tbl_lth;
        OHCO_TIMESTAMP stamp;
    };

    /**
     * Five voltage and five current channel values per sample, the same count as the five-entry
     * scale and map arrays in the CT and input-to-phase classes.
     */
    public class OHCO_WAVE_SAMPLE
    {
        public float v_ch[]=new float[5];
        public float i_ch[]=new float[5];
    };


    /**
     * sample starts null and num_points is a separate short, so code that fills one must set the
     * other to match.
     */
    public class OHCO_TBL_WAVEFORM
    {
        OHCO_TABLE_HEADER hdr;
        short num_points;
        short phase_lock;
        OHCO_WAVE_SAMPLE sample[];
    } ;

    public class OHCO_TIMESTAMP
    {
        public long high;
        public long low;
    }  ;

/**
 * serial_number is fixed at 20 bytes.
 */
public class OHCO_MSG_WHOAMI
        {
        OhcoCommonHeader chdr;
        short password_required;
        short reserved;
        byte serial_number[]=new byte[20];
        } ;

/**
 * The eight Polar slots start null; each needs its own Polar, itself an inner class needing an
 * outer instance.
 */
public class OHCO_HARMONIC
{
    public Polar ch[]=new Polar[8];
} ;

public class OHCO_TBL_HARMONICS
{
    OHCO_TABLE_HEADER hdr;
    short num_harmonics;
    short reserved;
    OHCO_HARMONIC harm[];
};

/**
 * Each three-element array starts with null MinMaxAvg entries.
 */
public class OHCO_RMS_SUMMARY_SAMPLE
{
    MinMaxAvg v_rms[]=new MinMaxAvg[3];
    MinMaxAvg i_rms[]=new MinMaxAvg[3];
} ;

/**
 * The byte fields are signed, so values above 127 read back negative unless masked with 0xFF;
 * timestamp starts null.
 */
public class OHCO_MSG_LIVE_DATA
{
    OhcoCommonHeader chdr;
    byte num_cycles;
    byte update_freq;
    byte num_harmonics;
    byte save_flag;
    OHCO_TIMESTAMP timestamp;
    short type[]=new short[6];
}  ;


/**
 * Pairs three-element per-phase arrays with single three-phase totals, for example power_SH per
 * phase beside power_SeH; all fields are package-private.
 */
public class IEEE_1459_Power
{
    float Ve;		// Effective (rms) 3-phase voltage [V]
    float Ve1;		// Effective (rms) voltage of positive-sequence fundamental system [V]
    float Ie;		// Effective (rms) 3-phase current [A]
    float Ie1;
    float load_unbalance;	// Load unbalance
    float total_harmonic_pollution;
    float total_power_db;
    float total_power_qb;
    float total_power_s;
    float total_power_p;
    float total_power_qfund;
    float total_power_sfund;
    float total_power_pfund;
    float total_dpf;         //Displacement power factor
    float total_power_sa;
    float total_power_na;
    float total_power_n;
    float total_pf;
    float total_power_sv;
    float[] power_SN=new float[3];		// 1-phase Arithmetic apparent power - SN
    float power_SeN;		// 3-phase Arithmetic apparent power - SeN
    float[] pf=new float[3];				// Power factor PF
    float[] power_SH=new float[3];		// 1-phase Harmonic apparent power - SH
    float power_SeH;		// 3-phase Harmonic apparent power - SeH
    float power_SU1;
    float power_Se1;		// 3-phase Apparent power of positive-sequence fundamental system [VA]

    float power_PeH;
    float[] power_PH=new float[3];		// Harmonic power - PH
    float power_DeV;
    float[] power_DV=new float[3];		// Voltage distortion power - DV
    float power_DeI;
    float[] power_DI=new float[3];		// Current distortion power - DI
    float power_DeH;
    float[] power_DH=new float[3];
    float thd_eV;
    float[] thd_V=new float[3];			// Total harmonic distortion - voltage THDv [%]
    float thd_eI;			// Total effective harmonic distortion - current [%]
    float[] thd_I=new float[3];
    float[] dpf=new float[3];
    float[] harmonic_pollution=new float[3];
};

public class SymmComponents
        {
        Polar neg;
        Polar pos;
        Polar zero;
        } ;
/**
 * Static, so it can be created without an OhcoCommonHeader instance; link forms a singly linked
 * chain ending at null, separate from the inherited LinkedList contents.
 */
public static class FlagData extends LinkedList
{
    public int Type;
    public int Direction;
    public int Position;
    public long Color;
    public int startx;
    public int endx;
    public int starty;
    public int endy;
    public FlagData link;
} ;

/**
 * Static like FlagData, with the same two independent ways of chaining: through link or through
 * the inherited list.
 */
public static class FlagLink extends LinkedList

{
    public  long AnnotationTime;
    public  short AnnotationType;
    public FlagLink link;
    };

/**
 * Addresses default to 0 and AutoIp to false; the constructor is package-private.
 */
public  class NetworkAddress
{
    public long IpAddress=0;
    public long Gateway=0;
    public long Netmask=0;
    public boolean AutoIp=false;

    NetworkAddress()
    {
    }
}

/**
 * PhaseID refers to a PHASEID holder object inherited from Macros, not to a number, and is null
 * until set.
 */
public class PhaseSwapDetails
{
    public PHASEID PhaseID;
    public boolean PolarityInverted;

}

/**
 * PHASE_SELECTION_STATUS here is an int, unlike the enum of the same name in Typedefs.
 */
public class PhaseDetails
{
    public int PHASE_SELECTION_STATUS=0;
    public String PhaseName="";
    public float PowerType;
    public long PhaseColor=0xff;
}

/**
 * PHASE_SCALING_VALUES keeps its factor package-private and PhaseScalingValues makes it public;
 * both default to 1.0.
 */
public class PHASE_SCALING_VALUES
{
    float PhaseScaleValue=1.0f;

    PHASE_SCALING_VALUES()
    {
    }
}

public class PhaseScalingValues
{
    public float PhaseScaleValue=1.0f;

    PhaseScalingValues()
    {
    }
}
public class SDCARD_FILE_DETAILS
{
    String StoredFileName;
    String StoredFileDate;
    String StoredFileSize;
}

public class SDCARD_MEMORY
{
    String StartDate;
    String EndDate;
    String DownloadFileName;
    String DownloadFileSize;

    SDCARD_FILE_DETAILS pStoredFiles;

}
public class PROBE_DETECT_STRING
{
    String PROBESTR_PHASE1;
    String PROBESTR_PHASE2;
    String PROBESTR_PHASE3;
    String PROBESTR_NEUTRAL;
    String PROBESTR_GROUND;

};
/**
 * x and y hold 600 floats each.
 */
public class TrendPlot
{
    public float[] x=new float[600];
    public float[] y=new float[600];
}
public class tm
{
    public int tm_sec;
    public int tm_min;
    public int tm_hour;
    public int tm_mday;
    public int tm_mon;
    public int tm_year;
    public int tm_wday;
    public int tm_yday;
    public int tm_isdst;
} ;

    /**
     * Same as Ohco_ct_info_t except that id holds ints.
     */
    public class OHCO_CT_INFO
    {
        public float scale[]=new float[5];
        public int id[]=new int[5];
    };

    public class OHCO_INPUT_TO_PHASE
    {
        byte map[]=new byte[5];
    };

    public class OHCO_TBL_FIN
    {
        OHCO_TABLE_HEADER hdr;
        long inuse_size;
        long body_lth;
        OHCO_TIMESTAMP  end;
        long reserved1;
        long reserved2;
        byte[] reserved3=new byte[28];
    };

    public class OHCO_TBL_VERSION
    {
        OHCO_TABLE_HEADER hdr;
        char extra[];
        long version;
    } ;


    /**
     * The nested scale, CT and input objects start null; power_type is a short here, while
     * Macros.power_type is an int.
     */
    public class OHCO_TBL_POWER_SETTINGS
    {
        OHCO_TABLE_HEADER hdr;
        short power_type;
        float        nom_freq;
        float        nom_voltage;
        byte ct_polarity[]=new byte[5];
        byte reserved[]=new byte[5];
        float i_load[]=new float[3];
        OHCO_SCALE_FACTORS v_scale;
        OHCO_SCALE_FACTORS i_scale;
        OHCO_CT_INFO       ct_info;
        OHCO_INPUT_TO_PHASE i_input;
        OHCO_INPUT_TO_PHASE v_input;
    };

    public class OHCO_TBL_RMS_SUMMARY
    {
        OHCO_TABLE_HEADER hdr;
        OHCO_TIMESTAMP interval;
        short num_samples;
        short reserved;
        OHCO_RMS_SUMMARY_SAMPLE sample[];

    };

/**
 * Array sizes differ by quantity: 14 voltage, 5 current, 8 for each sos array, 9 phasors and 7 for
 * each power array; the Complex and SymmComponents arrays and ieee1459 start null.
 */
public class OHCO_TBL_METERS
{
    OHCO_TABLE_HEADER hdr;
    float frequency;

    float[] v_rms=new float[14];
    float[] v_peak=new float[14];
    float[] i_rms=new float[5];
    float[] i_peak=new float[5];
    float[] hg_sos=new float[8];
    float[] hsg_sos=new float[8];
    Complex phasor[]=new Complex[9];
    float[] active_power=new float[7];
    float[] apparent_power=new float[7];
    float[] nonactive_power=new float[7];

    float[] active_power_fund=new float[7];
    float[] apparent_power_fund=new float[7];
    float[] reactive_power_fund=new float[7];
    SymmComponents symm_comp[]=new SymmComponents[3];
    float[] budeanu_reactive_power=new float[7];
    float[] budeanu_distortion_power=new float[7];
    IEEE_1459_Power ieee1459;
};
}
